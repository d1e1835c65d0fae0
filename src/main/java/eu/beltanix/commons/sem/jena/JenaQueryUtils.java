/*
 * Runs SPARQL SELECT queries against a Jena model and passes the ResultSet to a
 * JenaResultSetExtractor. By default each solution row becomes a map from variable name to bound
 * node. The query execution lives only while executeQuery runs, so an extractor must read
 * everything it needs before returning.
 */
package eu.beltanix.commons.sem.jena;

import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

public abstract class JenaQueryUtils
{
	private static final Logger log = LoggerFactory.getLogger(JenaQueryUtils.class);

	public static List<Map<String, RDFNode>> executeQuery(Model model, String sparql)
	{
		return executeQuery(model, sparql, JenaResultSetExtractor.listOfMapsResolver);
	}

	public static <T> T executeQuery(Model model, String sparql, JenaResultSetExtractor<T> resultSetResolver)
	{
		QueryExecution queryExecution = null;
		try
		{
			// Parsing happens inside the try, so a syntax error is wrapped with the query text
			// like any execution error.
			queryExecution = newQueryExecutionFrom(model, sparql);
			ResultSet resultSet = queryExecution.execSelect();
			// Extraction has to run here, while the execution is still open, because the result
			// set belongs to the execution that finally closes.
			return resultSetResolver.extractData(resultSet);
        }
        catch (Exception e)
        {
            String msg = MessageFormatter.format("Error while executing sparql query [{}] : {}", sparql, e.getMessage()).getMessage();
            throw new RuntimeException(msg, e);
        }
        finally
        {
            if (queryExecution != null)
                try
                {
                    // A close failure is only logged as a warning, so it never replaces the
                    // returned value or an exception already being thrown.
                    queryExecution.close();
                }
                catch (RuntimeException e)
                {
                    if (log != null)
                        log.warn(MessageFormatter.format("Error while closing query execution: {}", e.getMessage()).getMessage(), e);
                }
        }
    }

    public static List<Map<String, RDFNode>> convertToListOfMaps(ResultSet resultSet)
    {
        List<Map<String, RDFNode>> result = new ArrayList<Map<String, RDFNode>>();
        while (resultSet.hasNext())
        {
            QuerySolution querySolution = resultSet.next();
            result.add(convertRowToMap(querySolution));
        }
        return result;
    }

    public static Map<String, RDFNode> convertRowToMap(QuerySolution querySolution)
    {
        Map<String, RDFNode> result = new HashMap<String, RDFNode>();
        // Each row gets its own HashMap keyed by variable name. The list built by
        // convertToListOfMaps keeps the rows in the order the result set delivers them.
        Iterator<String> varNames = querySolution.varNames();
        while (varNames.hasNext())
        {
            String varName = varNames.next();

            RDFNode rdfNode = querySolution.get(varName);
            result.put(varName, rdfNode);
        }
        return result;
    }

    private static QueryExecution newQueryExecutionFrom(Model model, String sparql)
    {
        return QueryExecutionFactory.create(QueryFactory.create(sparql), model);
    }
}
