/*
 * Runs one SELECT over a two-statement model through three forms of executeQuery: the default,
 * which returns one map per row keyed by variable name; one that returns whatever a given
 * extractor builds; and one that takes an extractor with no result. It also checks that a
 * malformed query or an extractor that throws ends in a RuntimeException whose message names the
 * query.
 */
package eu.beltanix.commons.sem.jena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;

public class JenaQueryUtilsTest {

	/**
	 * ORDER BY ?name fixes the row order as Alice then Bob, which the index-based checks below
	 * rely on.
	 */
	private static final String NAMES = "SELECT ?s ?name WHERE { ?s <http://example.org/name> ?name } ORDER BY ?name";

	/**
	 * Two N-Triples statements are read from a string; the base URI is null because every IRI is
	 * absolute.
	 */
	private final Model model = ModelFactory.createDefaultModel().read(new StringReader(
			"<urn:a> <http://example.org/name> \"Alice\" . <urn:b> <http://example.org/name> \"Bob\" ."), null, "N-TRIPLES");

	@Test
	public void selectGivesOneMapPerRowOrWhatTheExtractorMakes() {
		// Each map holds the row's bindings as nodes, which callers convert with asResource or
		// asLiteral.
		List<Map<String, RDFNode>> rows = JenaQueryUtils.executeQuery(model, NAMES);
		assertEquals(2, rows.size());
		assertEquals("urn:a", rows.get(0).get("s").asResource().getURI());
		assertEquals("Bob", rows.get(1).get("name").asLiteral().getString());

		// The extractor receives the result set and returns the count of SELECT variables, s and
		// name, which gives 2.
		assertEquals(Integer.valueOf(2), JenaQueryUtils.executeQuery(model, NAMES, new JenaResultSetExtractor<Integer>() {
			@Override
			public Integer extractData(ResultSet resultSet) {
				return resultSet.getResultVars().size();
			}
		}));

		final List<String> names = new ArrayList<String>();
		// With the no-result extractor, executeQuery returns null, and the extractor consumes the
		// rows itself; here it gathers both names into the outer list.
		assertNull(JenaQueryUtils.executeQuery(model, NAMES, new JenaResultSetExtractorWithoutResult() {
			@Override
			protected void extractDataWithoutResult(ResultSet resultSet) {
				while (resultSet.hasNext()) {
					names.add(resultSet.next().getLiteral("name").getString());
				}
			}
		}));
		assertEquals(2, names.size());
	}

	@Test
	public void aBadQueryOrAFailingExtractorEndsInAnExceptionNamingTheQuery() {
		// The query ends in the middle of a pattern, so it fails to parse.
		String bad = "SELECT ?s WHERE { ?s";
		try {
			JenaQueryUtils.executeQuery(model, bad);
			fail("expected a RuntimeException");
		} catch (RuntimeException e) {
			// Only the prefix is checked, since the rest of the message comes from the query
			// engine.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error while executing sparql query [" + bad + "] : "));
		}
		final IllegalStateException failure = new IllegalStateException("extractor broke");
		try {
			JenaQueryUtils.executeQuery(model, NAMES, new JenaResultSetExtractor<Object>() {
				@Override
				public Object extractData(ResultSet resultSet) {
					throw failure;
				}
			});
			fail("expected a RuntimeException");
		} catch (RuntimeException e) {
			// The extractor's own message follows " : " and its exception becomes the cause, so
			// failures inside the extractor are wrapped in the same form as query errors.
			assertEquals("Error while executing sparql query [" + NAMES + "] : extractor broke", e.getMessage());
			assertSame(failure, e.getCause());
		}
	}
}
