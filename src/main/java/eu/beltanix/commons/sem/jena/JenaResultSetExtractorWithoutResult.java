/*
 * Adapts ResultSet processing that produces no value to the extractor interface: subclasses
 * implement the void method, and executeQuery then returns null.
 */
package eu.beltanix.commons.sem.jena;

import com.hp.hpl.jena.query.ResultSet;

public abstract class JenaResultSetExtractorWithoutResult implements JenaResultSetExtractor<Object>
{
	@Override
	public Object extractData(ResultSet resultSet)
	{
		extractDataWithoutResult(resultSet);
		return null;
	}

	protected abstract void extractDataWithoutResult(ResultSet resultSet);
}
