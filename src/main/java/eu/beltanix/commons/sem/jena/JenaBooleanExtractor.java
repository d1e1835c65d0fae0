/*
 * Converts the boolean result of an ASK query into a type the caller chooses. Two ready-made
 * constants return it either as a Boolean or as the string "true" or "false".
 */
package eu.beltanix.commons.sem.jena;

public interface JenaBooleanExtractor<T>
{
	JenaBooleanExtractor<Boolean> booleanAskResultExtractor = new JenaBooleanExtractor<Boolean>()
	{
		@Override
		public Boolean extractData(boolean askResult)
		{
			return askResult;
		}
	};

	JenaBooleanExtractor<String> stringAskResultExtractor = new JenaBooleanExtractor<String>()
	{
		@Override
		public String extractData(boolean askResult)
		{
			return String.valueOf(askResult);
		}
	};

	T extractData(boolean askResult);
}
