/*
 * Turns a SELECT ResultSet into a result of type T. The listOfMapsResolver constant builds one map
 * per row through JenaQueryUtils and is what executeQuery uses when no extractor is given.
 */
package eu.beltanix.commons.sem.jena;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.RDFNode;

import java.util.List;
import java.util.Map;

public interface JenaResultSetExtractor<T>
{
    public static final JenaResultSetExtractor<List<Map<String, RDFNode>>> listOfMapsResolver = new JenaResultSetExtractor()
    {
        @Override
        public List<Map<String, RDFNode>> extractData(ResultSet resultSet)
        {
            return JenaQueryUtils.convertToListOfMaps(resultSet);
        }
    };

    T extractData(ResultSet resultSet);
}
