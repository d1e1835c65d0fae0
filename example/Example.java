import java.io.File;

import org.openrdf.repository.Repository;

import eu.beltanix.commons.sem.sesame.SesameUtils;

/**
 * Loads the RDF/XML file named on the command line into a temporary repository, prints the
 * statement count and writes the repository back as RDF/XML to standard output.
 */
public class Example {
	public static void main(String[] args) {
		Repository repository = SesameUtils.createTempRepository();
		try {
			SesameUtils.add(repository, new File(args[0]));
			System.out.println("Statements: " + SesameUtils.count(repository));
			SesameUtils.output(repository, System.out);
		} finally {
			SesameUtils.shutdown(repository);
		}
	}
}
