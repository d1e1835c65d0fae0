package eu.beltanix.commons.sem.sesame;

import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;

/**
 * A piece of work on a repository, run by {@link #call(RepositoryAction)} with a managed connection,
 * rollback and exception handling. It does not commit: a run that writes commits itself.
 */
public abstract class RepositoryAction<T> {
	private final Repository repository;

	public RepositoryAction(Repository repository) {
		this.repository = repository;
	}

	public abstract T run(RepositoryConnection conn) throws Exception;

	/**
	 * Runs the action on a fresh connection and returns its value. On failure the connection is rolled back
	 * and the exception rethrown unchecked; the connection is always closed.
	 */
	public static <T> T call(RepositoryAction<T> action) {
		RepositoryConnection conn = SesameUtils.getConnection(action.repository);
		try {
			return action.run(conn);
		} catch (Exception e) {
			SesameUtils.rollbackQuietly(conn);
			throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
		} finally {
			SesameUtils.closeQuietly(conn);
		}
	}
}
