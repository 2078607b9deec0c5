/*
 * Tests Dokk's query URL and SPARQL escaping. The URL is decoded, then checked for the endpoint
 * prefix, the paging clause, the built-in domain filter, and the absence of the first argument.
 */
package community.peers.internetradio.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DokkTest {
	@Test
	public void theQueryPagesOverTheBuiltInDomains() {
		String url = URLDecoder.decode(Dokk.buildQuery("ignored.example", 200), StandardCharsets.UTF_8);
		assertTrue(url.startsWith(Dokk.SPARQL_ENDPOINT + "?format=json&query="));
		assertTrue(url.contains("ORDER BY ?name OFFSET 200 LIMIT 100"));
		assertTrue(url.contains("FILTER REGEX (?image, \"radioaswat.ma|atlanticradio.ma|"));
		assertFalse(url.contains("ignored.example"));
	}

	@Test
	public void literalsEscapeQuotesAndBackslashes() {
		// Leaving Java escapes aside, a"b'c\d must come out with a backslash before each quote and
		// the backslash doubled.
		assertEquals("a\\\"b\\'c\\\\d", Dokk.escapeSparqlLiteral("a\"b'c\\d"));
	}
}
