/*
 * Builds the HTTP GET URL for a SPARQL query that pages through schema.org radio channels, keeps
 * those whose image matches a fixed pattern, sorts them by name and asks for JSON.
 */
package community.peers.internetradio.network;

import java.net.URLEncoder;

public class Dokk {
	/**
	 * Read once when the class loads; a dokk.endpoint system property set before then replaces the
	 * default.
	 */
	public static final String SPARQL_ENDPOINT = System.getProperty("dokk.endpoint", "https://sparql.dokk.org");
	public static final int LOAD_LIMIT = 100;		

    // The filter always uses the built-in list of station domains.
    public static String buildQuery(String relevantDomains, int offset) {
		// With offset 200 the query asks for names 201 to 300. The pipes in the pattern act as
		// regex alternation, and REGEX's "i" flag makes the match case-insensitive.
		String query = String.format(
			" PREFIX schema: <http://schema.org/> " +
			"SELECT * WHERE { " +
			"  [] a schema:RadioChannel ; " +
			"     schema:name ?name ; " +
			"     schema:image ?image ; " +
			"     schema:url ?url . " +
			"  FILTER REGEX (?image, \"%s\", \"i\") " +
			"} " +
			"ORDER BY ?name " +
            "OFFSET %d " +
			"LIMIT %d", 
		escapeSparqlLiteral("radioaswat.ma|atlanticradio.ma|119810099029f409b0|radio_chaine_inter|hitradio.ma|medradio.ma|medi1.com|medina-fm|mfmradio.ma|674924427029663744|radioaswat.ma|3754004424282775331|7181564815997140462|249264321881161_37|mvB-6TUr9GQ|radio-mars|e2e55f0d4e580c3af2bc01|snrtlive.ma"),
		offset, LOAD_LIMIT);
		try {
			return SPARQL_ENDPOINT + "?format=json&query=" + URLEncoder.encode(query,"UTF-8");
        } catch (Exception e) {
			// Callers receive null instead of an exception if encoding fails.
			return null;
		}
    }

    /**
     * Prefixes each quote, apostrophe, backslash or listed control character with a backslash, so
     * a"b becomes a\"b; pipes and dots pass through.
     */
    protected static String escapeSparqlLiteral(String value) {
        // Escape supported characters. Regex:           [\t\b\n\r\f"'\]
        return value.replaceAll("([\t\b\n\r\f\"'\\\\])", "\\\\$1");
    }
}
