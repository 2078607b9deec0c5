// Stand-in for the Dokk SPARQL endpoint and for the radio stations' own servers (logos and ICY
// streams), on localhost:8642. Jena runs the app's SPARQL over the stations of a Turtle file.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.ResultSetFormatter;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.riot.RDFDataMgr;

public class StationServer {
	static final int METAINT = 1024;
	private static HttpServer server;

	/** Starts the server once per JVM, with the stations of turtleFile; a second call does nothing. */
	public static synchronized void start(String turtleFile) throws IOException {
		if (server != null) {
			return;
		}
		Model stations = RDFDataMgr.loadModel(turtleFile);
		Path logo = Paths.get(turtleFile).resolveSibling("logo.png");
		server = HttpServer.create(new InetSocketAddress("localhost", 8642), 0);
		server.createContext("/sparql", exchange -> {
			ByteArrayOutputStream results = new ByteArrayOutputStream();
			try (QueryExecution execution = QueryExecutionFactory.create(parameter(exchange, "query"), stations)) {
				ResultSetFormatter.outputAsJSON(results, execution.execSelect());
			}
			answer(exchange, results.toByteArray());
		});
		server.createContext("/logo/", exchange -> answer(exchange, Files.readAllBytes(logo)));
		server.createContext("/stream/", exchange -> {
			// Silence, then one metadata block: its length in 16-byte units, then the padded text.
			byte[] title = ("StreamTitle='" + parameter(exchange, "title") + "';").getBytes(StandardCharsets.UTF_8);
			int blocks = (title.length + 15) / 16;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			stream.write(new byte[METAINT]);
			stream.write(blocks);
			stream.write(Arrays.copyOf(title, blocks * 16));
			exchange.getResponseHeaders().add("icy-metaint", String.valueOf(METAINT));
			answer(exchange, stream.toByteArray());
		});
		server.start();
	}

	private static String parameter(HttpExchange exchange, String name) {
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static void answer(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
