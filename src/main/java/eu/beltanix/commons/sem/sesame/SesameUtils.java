package eu.beltanix.commons.sem.sesame;

import eu.beltanix.commons.ExceptionUtils;

import info.aduna.iteration.CloseableIteration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.openrdf.model.Namespace;
import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.ValueFactory;
import org.openrdf.query.GraphQuery;
import org.openrdf.query.MalformedQueryException;
import org.openrdf.query.QueryEvaluationException;
import org.openrdf.query.QueryLanguage;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.RepositoryResult;
import org.openrdf.repository.sail.SailRepository;
import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.RDFHandler;
import org.openrdf.rio.RDFHandlerException;
import org.openrdf.rio.RDFWriter;
import org.openrdf.rio.Rio;
import org.openrdf.rio.rdfxml.RDFXMLWriter;
import org.openrdf.sail.Sail;
import org.openrdf.sail.memory.MemoryStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

/**
 * Static helpers around Sesame repositories. Most of them turn checked Sesame and IO exceptions
 * into RuntimeException.
 */
public class SesameUtils {
	private static final Logger log = LoggerFactory.getLogger(SesameUtils.class);

	/**
	 * The constructor is private, so the class cannot be instantiated.
	 */
	private SesameUtils() {
	}

	/**
	 * Same as {@link RepositoryConnection#add(File, String, RDFFormat, org.openrdf.model.Resource...)}
	 * but with managed connection, rollback and exception handling
	 *
	 * @param repo
	 * @param file
	 */
	public static void add(Repository repo, final File file) {
		RepositoryAction.call(new RepositoryAction<Object>(repo) {
			@Override
			public Object run(RepositoryConnection conn) throws Exception {
				add(conn, file);
				return null; // no value to return
			}
		});
	}

	/**
	 * Same as {@link RepositoryConnection#add(URL, String, RDFFormat, org.openrdf.model.Resource...)}
	 * but with managed connection, rollback and exception handling
	 *
	 * @param repo
	 * @param url
	 */
	public static void add(Repository repo, final URL url) {
		RepositoryAction.call(new RepositoryAction<Object>(repo) {
			@Override
			public Object run(RepositoryConnection conn) throws Exception {
				add(conn, url);
				return null; // no value to return
			}
		});
	}

	/**
	 * Same as {@link RepositoryConnection#add(File, String, RDFFormat, org.openrdf.model.Resource...)}
	 * but with rollback and exception handling and without closing the connection
	 *
	 * @param conn
	 * @param file
	 */
	public static void add(RepositoryConnection conn, File file) {
		ExceptionUtils.exceptionWhen(conn == null || file == null, "");
		try {
			// The format is always RDF/XML whatever the file extension, and the base URI is null.
			// A file in another syntax fails to parse and ends in the catch below.
			conn.add(file, null, RDFFormat.RDFXML);
			// The commit follows the add directly so the statements from the file take effect
			// together. On failure, the rollback below discards whatever was added.
			conn.commit();
		} catch (final Exception e) {
			// The rollback comes before the rethrow. rollbackQuietly only logs its own failures,
			// so the exception thrown is always the one that caused the failure.
			rollbackQuietly(conn);
			throw new RuntimeException(MessageFormatter.format("Exception while adding file {} to rdf store: {}", file, e.getMessage())
					.getMessage(), e);
		}
	}

	/**
	 * Load a file from an URL into the triple store with rollback and exception handling.
	 *
	 * @param conn
	 * @param url
	 */
	public static void add(RepositoryConnection conn, URL url) {
		ExceptionUtils.exceptionWhen(conn == null || url == null, "");
		try {
			conn.add(url, null, RDFFormat.RDFXML);
			conn.commit();
		} catch (final Exception e) {
			rollbackQuietly(conn);
			throw new RuntimeException(MessageFormatter.format("Exception while adding file {} to rdf store: {}", url, e.getMessage())
					.getMessage(), e);
		}
	}

	/**
	 * Export the repository using an RDFHandler class that has a constructor taking a Writer
	 */
	public static String write(Repository repository, Class clazz, boolean sort) {
		try {
			StringWriter stringWriter = new StringWriter();
			// clazz must implement RDFHandler and declare a constructor taking exactly one Writer,
			// as RDFXMLWriter does. A class without such a constructor ends as a wrapped
			// NoSuchMethodException, and a class that is not an RDFHandler fails the cast with an
			// unwrapped ClassCastException.
			RDFHandler w = (RDFHandler) clazz.getDeclaredConstructor(Writer.class).newInstance(stringWriter);
			// The whole repository is exported into the StringWriter, so the full serialization is
			// held in memory as one String.
			RepositoryConnection conn = repository.getConnection();
			try {
				conn.export(w);
			} finally {
				closeQuietly(conn);
			}
			return stringWriter.toString();
		} catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException
				| RepositoryException | RDFHandlerException e) {
			throw new RuntimeException(e);
		}
	}

	public static String writeGraph(RepositoryConnection con, String sparql, RDFFormat format) {
		try {
			// sparql must be a graph query such as CONSTRUCT or DESCRIBE. Parse errors arrive as a
			// MalformedQueryException wrapped in a RuntimeException.
			GraphQuery q = con.prepareGraphQuery(QueryLanguage.SPARQL, sparql);
			StringWriter stringWriter = new StringWriter();
			RDFWriter w = Rio.createWriter(format, stringWriter);
			// evaluate drives the writer from startRDF to endRDF, so the text is complete when it
			// returns.
			q.evaluate(w);
			return stringWriter.toString();
		} catch (RepositoryException | RDFHandlerException | QueryEvaluationException | MalformedQueryException e) {
			throw new RuntimeException(e);
		}
	}

	public static void outputGraph(RepositoryConnection con, String sparql, RDFFormat format, OutputStream stream) {
		try {
			GraphQuery q = con.prepareGraphQuery(QueryLanguage.SPARQL, sparql);
			// The stream is neither flushed nor closed here; the caller owns it.
			RDFWriter w = Rio.createWriter(format, stream);
			q.evaluate(w);
		} catch (RepositoryException | RDFHandlerException | QueryEvaluationException | MalformedQueryException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Output statements to a file
	 *
	 * @param file
	 * @param statements
	 */
	public static void output(File file, Iterable<Namespace> namespaces, Iterable<Statement> statements) {
		FileOutputStream fout = null;
		try {
			// openOutputStream creates missing parent directories and overwrites an existing file.
			fout = FileUtils.openOutputStream(file);
			output(new RDFXMLWriter(fout), namespaces, statements);
			fout.flush();
		} catch (IOException e) {
			ExceptionUtils.runtimeException(e, "Failed to open/write stream for file: {}", file.getAbsolutePath());
		} finally {
			// This runs on failure too, and closeQuietly accepts null when the file could not be
			// opened.
			IOUtils.closeQuietly(fout);
		}
	}

	/**
	 * Output statements to an outputstream
	 *
	 * @param stream
	 * @param statements
	 */
	public static void output(final OutputStream stream, Iterable<Namespace> namespaces,
							  Iterable<Statement> statements) {
		try {
			output(new RDFXMLWriter(stream), namespaces, statements);
			// The stream is flushed but left open for the caller.
			stream.flush();
		} catch (IOException e) {
			ExceptionUtils.runtimeException(e, "Failed to write statements to stream");
		}
	}

	/**
	 * @param handler
	 * @param statements
	 */
	public static void output(RDFHandler handler, Iterable<Namespace> namespaces, Iterable<Statement> statements) {
		try {
			// The order is fixed: startRDF, then all namespaces before any statement, then endRDF
			// to finish the document. Null namespaces or statements are treated as empty, so the
			// output is still a complete empty document.
			handler.startRDF();
			if (namespaces != null) {
				for (Namespace n : namespaces) {
					handler.handleNamespace(n.getPrefix(), n.getName());
				}
			}
			if (statements != null) {
				for (Statement s : statements) {
					handler.handleStatement(s);
				}
			}
			handler.endRDF();
		} catch (RDFHandlerException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Output a repository to a file
	 *
	 * @param repository
	 * @param outputFile
	 */
	public static void output(Repository repository, File outputFile) {
		OutputStream fout = null;

		try {
			fout = FileUtils.openOutputStream(outputFile);
			SesameUtils.output(repository, fout);
		} catch (IOException e) {
			throw new RuntimeException(MessageFormatter.format("Failed to output the repository to the file '{}'", outputFile)
					.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(fout);
		}
	}

	/**
	 * Output a repository to an OutputStream
	 *
	 * @param repository
	 * @param outputStream
	 */
	public static void output(Repository repository, final OutputStream outputStream) {
		RepositoryAction.call(new RepositoryAction<Object>(repository) {
			@Override
			public Object run(RepositoryConnection conn) throws IOException, RepositoryException,
					MalformedQueryException, RDFHandlerException, QueryEvaluationException {
				RDFXMLWriter rdfXmlWriter = new RDFXMLWriter(outputStream);
				// Namespaces are handed to the writer before the query runs so that they can
				// appear as prefix declarations in the output.
				for (Namespace n : conn.getNamespaces().asList()) {
					rdfXmlWriter.handleNamespace(n.getPrefix(), n.getName());
				}
				// This SeRQL pattern matches every statement in the store, so the whole repository
				// is written. RDF/XML has no named graphs, so the contexts of the statements are
				// not kept.
				GraphQuery query = conn.prepareGraphQuery(QueryLanguage.SERQL, "CONSTRUCT * FROM {x} p {y}");
				query.evaluate(rdfXmlWriter);
				// The stream is flushed but not closed. output(Repository, File) closes its own
				// file stream afterwards.
				outputStream.flush();
				return null;
			}
		});
	}

	/**
	 * Method for instantiating Repositories. Wraps the given Sail in a SailRepository and initializes it.
	 * <p>
	 * This method will rethrow resulting exceptions
	 *
	 * @param sailBase
	 * @return a new Repository created based on the sailBase object.
	 */
	public static Repository createRepository(Sail sailBase) {
		try {
			Repository repository = new SailRepository(sailBase);
			// A SailRepository must be initialized before a connection can be taken from it.
			repository.initialize();
			return repository;
		} catch (RepositoryException e) {
			throw new RuntimeException(e);
		}
	}

	public static Repository createTempRepository() {
		// The MemoryStore has no data directory, so its contents exist only in memory and are lost
		// on shutdown.
		return createRepository(new MemoryStore());
	}

	/**
	 * Get a connection to a repository
	 */
	public static RepositoryConnection getConnection(Repository repository) {

		try {
			// The caller owns the returned connection and must close it, for example with
			// closeQuietly.
			return repository.getConnection();

		} catch (RepositoryException e) {
			throw new RuntimeException("Failed to open a connection to the repository", e);
		}
	}

	/**
	 * Commit the repository connection
	 */
	public static void commit(RepositoryConnection repositoryConnection) {
		try {
			repositoryConnection.commit();

		} catch (RepositoryException e) {
			throw new RuntimeException("Failed to open a commit the repositoryConnection", e);
		}
	}

	/**
	 * Shutdown a repository
	 */
	public static void shutdown(Repository repository) {
		try {
			// A null repository is ignored.
			if (repository != null) {
				repository.shutDown();
			}

		} catch (RepositoryException e) {
			throw new RuntimeException("Failed to shutdown the repository", e);
		}
	}

	public static void shutDownQuietly(Repository repository) {
		try {
			if (repository != null) {
				repository.shutDown();
			}
		} catch (RepositoryException e) {
			if (log != null) {
				log.warn(MessageFormatter.format("Error while shutting down repository: {}", e.getMessage()).getMessage(), e);
			}
		}
	}

	public static void closeQuietly(RepositoryConnection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (RepositoryException e) {
			if (log != null) {
				log.warn(MessageFormatter.format("Error while closing repository connection: {}", e.getMessage()).getMessage(), e);
			}
		}
	}

	/**
	 * Any Exception is caught and logged at error level and never rethrown, so a caller inside a
	 * catch block keeps its original exception.
	 */
	public static void rollbackQuietly(RepositoryConnection conn) {
		try {
			if (conn != null) {
				conn.rollback();
			}
		} catch (Exception e) {
			if (log != null) {
				log.error(MessageFormatter.format("Error while performing rollback: {}", e.getMessage()).getMessage(), e);
			}
		}
	}

	public static void clear(Repository repo, final Resource... contexts) {
		RepositoryAction.call(new RepositoryAction<Object>(repo) {
			@Override
			public Object run(RepositoryConnection conn) throws Exception {
				clear(conn, contexts);
				return null; //no value to return
			}
		});
	}

	public static void clear(RepositoryConnection conn, Resource... resources) {
		// A null connection makes this a silent no-op.
		if (null == conn) {
			return;
		}
		try {
			// An empty resources array clears every context. Unlike clear(RepositoryConnection),
			// this variant does not commit.
			conn.clear(resources);
		} catch (RepositoryException e) {
			throw new RuntimeException("Failed to clear the repository", e);
		}
	}

	public static void clear(Repository repo) {
		RepositoryAction.call(new RepositoryAction<Object>(repo) {
			@Override
			public Object run(RepositoryConnection conn) throws Exception {
				clear(conn);
				return null; //no value to return
			}
		});
	}

	public static void clear(RepositoryConnection conn) {
		if (null == conn) {
			return;
		}
		try {
			conn.clear();
			// The commit follows the clear; this variant clears every context.
			conn.commit();
		} catch (RepositoryException e) {
			throw new RuntimeException("Failed to clear the repository", e);
		}
	}

	/**
	 * Close a CloseableIteration and catch any exceptions that would be thrown
	 *
	 * @param iteration
	 */
	public static void closeQuietly(CloseableIteration iteration) {
		if (iteration != null) {
			try {
				iteration.close();
			} catch (Exception e) {
				if (log != null) {
					log.warn(MessageFormatter.format("Error while closing iteration: {}", e.getMessage())
							.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Count all statements in a given repository.
	 * <p>
	 * Don't use this method on big repositories !! use {{@link #count(RepositoryResult)} instead. A RepositoryResult
	 * holds it's database connection
	 * <p>
	 * until the CloseableIteration is closed (or empty).
	 */
	public static long count(Repository repo) {
		return RepositoryAction.call(new RepositoryAction<Long>(repo) {
			@Override
			public Long run(RepositoryConnection conn) throws Exception {
				// size() with no context counts the statements in all contexts.
				return conn.size();
			}
		});
	}

	/**
	 * Method that counts the number of triples in a repositoryResult. The repositoryResult is closed.
	 */
	public static <T> long count(RepositoryResult<T> repositoryResult) {
		long total = 0;
		try {
			// Counting walks every element, so the cost grows with the size of the result. The
			// result is closed in the finally block, even on failure, and cannot be reused
			// afterwards.
			while (repositoryResult.hasNext()) {
				total += 1;
				repositoryResult.next();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			closeQuietly(repositoryResult);
		}
		return total;
	}

	/**
	 * Convert a repository result to a java List
	 *
	 * @param repositoryResult
	 * @param <T>
	 */
	public static <T> List<T> convertToList(RepositoryResult<T> repositoryResult) {
		// 100 is only the initial capacity; the list grows as needed.
		List<T> result = new ArrayList<T>(100); //start with size 100
		try {
			// Every element is read into the list, and the result is closed in the finally block,
			// even when reading fails.
			while (repositoryResult.hasNext()) {
				result.add(repositoryResult.next());
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			closeQuietly(repositoryResult);
		}
		return result;
	}

	/**
	 * Copy all statements from one repository into another repository
	 *
	 * @param source             The source repository from which to copy
	 * @param destination        The destination repository to which the statements should be copied
	 * @param destinationContext The context on the destination repository to which the statements should be copied
	 */
	public static void copyInto(Repository source, Repository destination, Resource destinationContext) {
		RepositoryConnection destinationConnection = SesameUtils.getConnection(destination);
		// The destination ValueFactory is passed along for fixStatement.
		try {
			copyInto(source, destinationConnection, destination.getValueFactory(), destinationContext);
		} finally {
			closeQuietly(destinationConnection);
		}
	}

	/**
	 * Copy all statements from one repository into another repository
	 *
	 * @param source                The source repository from which to copy
	 * @param destinationConnection The destination repository to which the statements should be copied
	 * @param destinationContext    The context on the destination repository to which the statements should be copied
	 */
	public static void copyInto(Repository source, RepositoryConnection destinationConnection,
								Resource destinationContext) {
		copyInto(source, destinationConnection, destinationConnection.getRepository().getValueFactory(),
				destinationContext);
	}

	/**
	 * Copy all statements from one repository into another repository
	 *
	 * @param source                The source repository from which to copy
	 * @param destinationConnection The destination repository to which the statements should be copied
	 * @param destinationContext    The context on the destination repository to which the statements should be copied
	 */
	public static void copyInto(Repository source, RepositoryConnection destinationConnection,
								ValueFactory valueFactory, Resource destinationContext) {
		RepositoryConnection sourceConn = getConnection(source);
		try {
			// Passing true includes inferred statements, which are then written to the destination
			// as ordinary statements.
			RepositoryResult<Statement> sourceIterable = sourceConn.getStatements(null, null, null, true);
			// asList reads every source statement into memory before any of them reaches the
			// destination.
			copyInto(sourceIterable.asList(), destinationConnection, valueFactory, destinationContext);
		} catch (RepositoryException e) {
			throw new RuntimeException("Failed to copy all statements from one repository to another", e);
		} finally {
			closeQuietly(sourceConn);
		}
	}

	/**
	 * Copy an iterable with statements into another repository. This method will open a repositoryconnection to the
	 * specified repository and close it right afterwards.
	 *
	 * @param source             The iterable containing the statements to be copied
	 * @param destination        The destination repository to which the statements should be copied
	 * @param destinationContext The context on the destination repository to which the statements should be copied
	 */
	public static void copyInto(Iterable<? extends Statement> source, Repository destination,
								Resource destinationContext) {
		RepositoryConnection repositoryConnection = getConnection(destination);
		try {
			copyInto(source, repositoryConnection, destination.getValueFactory(), destinationContext);
		} finally {
			closeQuietly(repositoryConnection);
		}
	}

	/**
	 * Copy an iterable with statements into another repository. This method will open a repositoryConnection to the
	 * specified repository and close it right afterwards.
	 *
	 * @param source             The iterable containing the statements to be copied
	 * @param destination        The destination repository to which the statements should be copied
	 * @param destinationContext The context on the destination repository to which the statements should be copied
	 */
	public static void copyInto(Iterable<? extends Statement> source, Repository destination,
								Resource... destinationContext) {
		RepositoryConnection repositoryConnection = getConnection(destination);
		try {
			copyInto(source, repositoryConnection, destinationContext);
		} finally {
			closeQuietly(repositoryConnection);
		}
	}

	/**
	 * Copy an iterable with statements into another repository.
	 *
	 * @param source                The iterable containing the statements to be copied
	 * @param destinationConnection The destination repository connection to which the statements should be copied
	 * @param destinationContext    The context on the destination repository to which the statements should be copied
	 */
	public static void copyInto(Iterable<? extends Statement> source, RepositoryConnection destinationConnection,
								Resource... destinationContext) {
		try {
			// With no destinationContext given, each statement keeps its own context. With one or
			// more given, each statement goes into every context listed.
			destinationConnection.add(source, destinationContext);
		} catch (RepositoryException e) {
			throw new RuntimeException("Failed to copy all statements to the repository", e);
		}
	}

	/**
	 * Copy an iterable with statements into another repository.
	 *
	 * @param source                The iterable containing the statements to be copied
	 * @param destinationConnection The destination repository connection to which the statements should be copied
	 * @param destinationContext    The context on the destination repository to which the statements should be copied
	 */
	// always specify one destination context.
	public static void copyInto(Iterable<? extends Statement> source, RepositoryConnection destinationConnection,
								ValueFactory valueFactory, Resource destinationContext) {
		try {
			for (Statement s : source) {
				// Every statement is written into destinationContext, which replaces its own
				// context. A null destinationContext puts every statement into the default context
				// instead of keeping the original ones.
				destinationConnection.add(fixStatement(s, valueFactory, destinationContext), destinationContext);
			}
		} catch (RepositoryException e) {
			throw new RuntimeException("Failed to copy all statements to the repository", e);
		}
	}

	/**
	 * Load a file into a repository with managed connection, rollback and exception handling
	 *
	 * @param repo
	 * @param file
	 * @param contexts
	 */
	public static void loadInto(File file, RDFFormat rdfFormat, Repository repo, String baseURI,
								final Resource... contexts) {
		FileInputStream fis = null;
		try {
			// A missing file, a directory or an unreadable file leads to an IOException here.
			fis = FileUtils.openInputStream(file);
		} catch (IOException e) {
			IOUtils.closeQuietly(fis);
			throw ExceptionUtils.runtimeException(e, "Failed to open stream from {}", file.getAbsolutePath());
		}
		try {
			loadInto(fis, baseURI, rdfFormat, repo, contexts);
		} finally {
			IOUtils.closeQuietly(fis);
		}
	}

	/**
	 * Load an inputstream into a repository with managed connection, rollback and exception handling
	 *
	 * @param inputStream the inputStream to be loaded
	 * @param repo
	 * @param contexts
	 */
	public static void loadInto(final InputStream inputStream, Repository repo, String baseURI,
								final Resource... contexts) {
		// The format is always RDF/XML.
		loadInto(inputStream, baseURI, RDFFormat.RDFXML, repo, contexts);
	}

	/**
	 * Load an inputstream into a repository with managed connection, rollback and exception handling
	 *
	 * @param inputStream the inputStream to be loaded
	 * @param repo
	 * @param contexts
	 */
	public static void loadInto(final InputStream inputStream, final String baseURI, final RDFFormat format,
								Repository repo, final Resource... contexts) {
		RepositoryAction.call(new RepositoryAction<Object>(repo) {
			@Override
			public Object run(RepositoryConnection conn) throws Exception {
				// With no contexts given, the statements go into the contexts the parsed data
				// assigns, or into the default context.
				conn.add(inputStream, baseURI, format, contexts);
				// The commit makes the statements from the whole stream take effect together.
				conn.commit();
				return null; //no value to return
			}
		});
	}

	/**
	 * Hook for adjusting statements when copying them.
	 * Currently just returns the statement unchanged.
	 */
	public static Statement fixStatement(Statement s, ValueFactory valueFactory, Resource destinationContext) {
		// copyInto with a ValueFactory calls this for every statement, so any change here affects
		// all copies into a single context.
		return s;
	}
}
