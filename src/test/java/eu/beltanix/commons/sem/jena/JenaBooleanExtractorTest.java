/*
 * Checks the two shared ASK-result extractors: one returns the answer as a Boolean, the other as
 * the string "true" or "false".
 */
package eu.beltanix.commons.sem.jena;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.rdf.model.ModelFactory;

public class JenaBooleanExtractorTest {

	@Test
	public void askAnswersBecomeBooleansOrStrings() {
		// An ASK over an empty default model matches no triple, so the answer is false.
		boolean answer = QueryExecutionFactory.create("ASK { ?s ?p ?o }", ModelFactory.createDefaultModel()).execAsk();
		assertEquals(Boolean.FALSE, JenaBooleanExtractor.booleanAskResultExtractor.extractData(answer));
		assertEquals("false", JenaBooleanExtractor.stringAskResultExtractor.extractData(answer));
		assertEquals("true", JenaBooleanExtractor.stringAskResultExtractor.extractData(true));
	}
}
