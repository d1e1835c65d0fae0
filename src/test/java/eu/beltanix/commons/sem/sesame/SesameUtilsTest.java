/*
 * Exercises the Sesame helpers on a memory repository created afresh for each test. The tests
 * cover opening and shutting down repositories and connections, loading RDF/XML and Turtle from
 * files, URLs and streams with optional contexts, and exporting to files, streams, strings and
 * handlers. They also cover counting and listing, copying with kept or given contexts, and
 * clearing contexts or the whole store. Both fixtures hold two statements, so most expected counts
 * are sums of twos, and one test checks that loads which fail to parse add nothing.
 */
package eu.beltanix.commons.sem.sesame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openrdf.model.Model;
import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.impl.LinkedHashModel;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.base.RepositoryWrapper;
import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.RDFParseException;
import org.openrdf.rio.Rio;
import org.openrdf.rio.helpers.StatementCollector;
import org.openrdf.rio.turtle.TurtleWriter;
import org.openrdf.sail.memory.MemoryStore;

public class SesameUtilsTest {

	/**
	 * One subject with a name literal and a knows link, which gives two statements.
	 */
	private static final String RDF_XML = "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'"
			+ " xmlns:ex='http://example.org/'>"
			+ "<rdf:Description rdf:about='http://example.org/alice'><ex:name>Alice</ex:name>"
			+ "<ex:knows rdf:resource='http://example.org/bob'/></rdf:Description></rdf:RDF>";
	/**
	 * Replacing the closing tag leaves the XML unterminated, so parsing it fails.
	 */
	private static final String BROKEN = RDF_XML.replace("</rdf:RDF>", "<oops");
	/**
	 * Two statements with different subjects and the same predicate.
	 */
	private static final String TURTLE = "<urn:a> <urn:p> \"one\" . <urn:b> <urn:p> \"two\" .";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Each test gets its own empty repository; the two context URIs are made by its value factory.
	 */
	private final Repository repo = SesameUtils.createTempRepository();
	private final URI ctx1 = repo.getValueFactory().createURI("urn:ctx1");
	private final URI ctx2 = repo.getValueFactory().createURI("urn:ctx2");

	/**
	 * temp.newFile picks a unique name, so several fixture files can exist in one test.
	 */
	private File file(String content) throws Exception {
		File file = temp.newFile();
		FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
		return file;
	}

	private static ByteArrayInputStream stream(String content) {
		return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Parses exported text into an in-memory Model with an empty base URI; its size counts what an
	 * export wrote.
	 */
	private static Model parse(String text, RDFFormat format) throws Exception {
		return Rio.parse(stream(text), "", format);
	}

	/** Two statements in ctx1 and two in ctx2. */
	private void loadTwoContexts() {
		// The two loadInto overloads order their arguments differently. This one takes stream,
		// base, format, repository and context; the one below takes stream, repository, base and
		// context and has no format, yet it reads the RDF/XML fixture.
		SesameUtils.loadInto(stream(TURTLE), "", RDFFormat.TURTLE, repo, ctx1);
		SesameUtils.loadInto(stream(RDF_XML), repo, "", ctx2);
	}

	@Test
	public void repositoriesAndConnections() throws Exception {
		Repository memory = SesameUtils.createRepository(new MemoryStore());
		RepositoryConnection conn = SesameUtils.getConnection(memory);
		// An explicit transaction, so the rollback below can discard the adds.
		conn.begin();
		conn.add(parse(TURTLE, RDFFormat.TURTLE));
		SesameUtils.rollbackQuietly(conn);
		// The rollback discarded both uncommitted statements.
		assertEquals(0, conn.size());
		conn.begin();
		conn.add(parse(TURTLE, RDFFormat.TURTLE));
		SesameUtils.commit(conn);
		SesameUtils.closeQuietly(conn);
		// Once committed, the two statements are seen by count, which opens its own connection.
		assertEquals(2, SesameUtils.count(memory));
		SesameUtils.shutdown(memory);
		SesameUtils.shutDownQuietly(repo);
		// After either form of shutdown, asking for a connection ends in an unchecked exception.
		for (Repository shut : new Repository[] { memory, repo }) {
			try {
				SesameUtils.getConnection(shut);
				fail("a shut down repository gives no connection");
			} catch (RuntimeException expected) {
			}
		}
	}

	@Test
	public void loadsFilesUrlsAndStreams() throws Exception {
		// Adding by File reads RDF/XML, which gives 2 statements.
		SesameUtils.add(repo, file(RDF_XML));
		assertEquals(2, SesameUtils.count(repo));
		// Renaming alice to carol gives a new subject, so these statements differ from the first
		// load's and the count reaches 4.
		SesameUtils.add(repo, file(RDF_XML.replace("alice", "carol")).toURI().toURL());
		assertEquals(4, SesameUtils.count(repo));
		// The file-based overload takes the format, then the repository, base and context; the
		// next line checks that both Turtle statements landed in ctx1.
		SesameUtils.loadInto(file(TURTLE), RDFFormat.TURTLE, repo, "", ctx1);
		assertEquals(2, repo.getConnection().size(ctx1));
		SesameUtils.loadInto(stream(RDF_XML.replace("alice", "dave")), repo, "");
		// 2 + 2 + 2 + 2 = 8: the RDF/XML fixture, the carol copy, the Turtle and the dave copy.
		assertEquals(8, SesameUtils.count(repo));
	}

	@Test
	public void dataThatFailsToParseLeavesTheRepositoryAsItWas() throws Exception {
		SesameUtils.add(repo, file(RDF_XML));
		File broken = file(BROKEN);
		try {
			SesameUtils.add(repo, broken);
			fail("expected a RuntimeException");
		} catch (RuntimeException e) {
			// The message names the file, and the next assertion shows it also carries the cause's
			// message.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Exception while adding file " + broken + " to rdf store: "));
			assertTrue(e.getMessage(), e.getMessage().contains(e.getCause().getMessage()));
		}
		try {
			SesameUtils.add(repo, broken.toURI().toURL());
			fail("expected a RuntimeException");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(e.getCause().getMessage()));
		}
		try {
			// The first two Turtle statements are complete and only a third is cut off, so this
			// load would raise the count to 4 if statements parsed before the error were kept.
			SesameUtils.loadInto(stream(TURTLE + " <urn:c> <urn:p"), "", RDFFormat.TURTLE, repo);
			fail("expected a RuntimeException");
		} catch (RuntimeException e) {
			// The cause is the parser's RDFParseException itself, wrapped once.
			assertTrue(e.getCause().getClass().getName(), e.getCause() instanceof RDFParseException);
		}
		// Only the first file's two statements remain: none of the three failed loads added
		// anything, not even the two complete Turtle statements.
		assertEquals(2, SesameUtils.count(repo));
	}

	@Test
	public void exportsInEveryForm() throws Exception {
		loadTwoContexts();
		// The sub folder does not exist yet, so output to a File must create it.
		File out = new File(temp.getRoot(), "sub/out.rdf");
		SesameUtils.output(repo, out);
		// The RDF/XML export holds all four statements, taken from both contexts.
		assertEquals(4, parse(FileUtils.readFileToString(out, StandardCharsets.UTF_8), RDFFormat.RDFXML).size());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		SesameUtils.output(repo, bytes);
		assertEquals(4, parse(bytes.toString("UTF-8"), RDFFormat.RDFXML).size());

		final List<RepositoryConnection> opened = new ArrayList<RepositoryConnection>();
		// Records every connection that write opens, so the test can afterwards check that write
		// closed it.
		Repository watched = new RepositoryWrapper(repo) {
			@Override
			public RepositoryConnection getConnection() throws RepositoryException {
				RepositoryConnection conn = super.getConnection();
				opened.add(conn);
				return conn;
			}
		};
		assertEquals(4, parse(SesameUtils.write(watched, TurtleWriter.class, false), RDFFormat.TURTLE).size());
		// The connection write opened is closed by the time write returns.
		assertFalse(opened.get(0).isOpen());
		RepositoryConnection conn = repo.getConnection();
		// Restricting the pattern to graph ctx1 selects only the two Turtle statements.
		String construct = "CONSTRUCT { ?s ?p ?o } WHERE { GRAPH <urn:ctx1> { ?s ?p ?o } }";
		assertEquals(2, parse(SesameUtils.writeGraph(conn, construct, RDFFormat.NTRIPLES), RDFFormat.NTRIPLES).size());
		bytes.reset();
		SesameUtils.outputGraph(conn, construct, RDFFormat.TURTLE, bytes);
		assertEquals(2, parse(bytes.toString("UTF-8"), RDFFormat.TURTLE).size());

		// convertToList drains the statement iteration into a list, which is reused for the three
		// outputs below.
		List<Statement> statements = SesameUtils.convertToList(conn.getStatements(null, null, null, false));
		SesameUtils.output(out, conn.getNamespaces().asList(), statements);
		assertEquals(4, parse(FileUtils.readFileToString(out, StandardCharsets.UTF_8), RDFFormat.RDFXML).size());
		bytes.reset();
		// The namespace list may be null; the export still holds all four statements.
		SesameUtils.output(bytes, null, statements);
		assertEquals(4, parse(bytes.toString("UTF-8"), RDFFormat.RDFXML).size());
		Model collected = new LinkedHashModel();
		// Given an RDFHandler, output reports the statements to it, and the collector gathers them
		// into a Model.
		SesameUtils.output(new StatementCollector(collected), null, statements);
		assertEquals(4, collected.size());
		conn.close();
	}

	@Test
	public void countsAndLists() throws Exception {
		loadTwoContexts();
		assertEquals(4, SesameUtils.count(repo));
		RepositoryConnection conn = repo.getConnection();
		// Counting an iteration counts only what it yields, here the two statements of ctx1.
		assertEquals(2, SesameUtils.count(conn.getStatements(null, null, null, false, ctx1)));
		// Exactly two context IDs come back, one for each loaded context.
		List<Resource> contexts = SesameUtils.convertToList(conn.getContextIDs());
		assertEquals(2, contexts.size());
		assertTrue(contexts.contains(ctx1) && contexts.contains(ctx2));
		conn.close();
	}

	@Test
	public void copyKeepsContextsOrPutsStatementsIntoTheGivenOne() throws Exception {
		loadTwoContexts();
		URI target = repo.getValueFactory().createURI("urn:target");
		List<Statement> statements = SesameUtils.convertToList(repo.getConnection().getStatements(null, null, null, false));

		Repository kept = SesameUtils.createTempRepository();
		// Without a target context each statement keeps its own, so ctx1 and ctx2 get 2 each.
		SesameUtils.copyInto(statements, kept);
		RepositoryConnection keptConn = kept.getConnection();
		assertEquals(2, keptConn.size(ctx1));
		assertEquals(2, keptConn.size(ctx2));
		// Every statement is added to each given context. target gets 4; ctx1 already held the 2
		// Turtle statements and gains only the 2 RDF/XML ones, so it has 4, not 6.
		SesameUtils.copyInto(statements, keptConn, target, ctx1);
		assertEquals(4, keptConn.size(target));
		assertEquals(4, keptConn.size(ctx1));
		keptConn.close();

		Repository one = SesameUtils.createTempRepository();
		// Copying a whole repository with a context puts all four statements into that context.
		SesameUtils.copyInto(repo, one, target);
		assertEquals(4, SesameUtils.count(one));
		RepositoryConnection oneConn = one.getConnection();
		assertEquals(4, oneConn.size(target));
		SesameUtils.copyInto(repo, oneConn, ctx1);
		SesameUtils.copyInto(statements, one, ctx2);
		// The statements repeat ones already in ctx2, so it stays at 4; the total of 12 is four
		// statements in each of target, ctx1 and ctx2.
		SesameUtils.copyInto(statements, oneConn, one.getValueFactory(), ctx2);
		assertEquals(4, oneConn.size(ctx1));
		assertEquals(4, oneConn.size(ctx2));
		assertEquals(12, oneConn.size());
		oneConn.close();
	}

	@Test
	public void clearEmptiesTheGivenContextsOrAll() throws Exception {
		loadTwoContexts();
		// Only the named context is emptied; ctx2 keeps its 2 statements.
		SesameUtils.clear(repo, ctx1);
		RepositoryConnection conn = repo.getConnection();
		assertEquals(0, conn.size(ctx1));
		assertEquals(2, conn.size(ctx2));
		// With no context given, every statement goes, which the already open connection sees at
		// once.
		SesameUtils.clear(repo);
		assertEquals(0, conn.size());

		loadTwoContexts();
		// The connection overloads act like the repository ones: 4 drops to 2, then to 0.
		SesameUtils.clear(conn, ctx2);
		assertEquals(2, conn.size());
		SesameUtils.clear(conn);
		assertEquals(0, conn.size());
		conn.close();
	}
}
