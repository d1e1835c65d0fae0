/*
 * Builds a directory holding a top-level file, a nested file and an empty subdirectory. It zips
 * that directory both to a file and into a caller's ZipOutputStream and checks that both archives
 * hold the same entries, with paths relative to the directory. It also checks that a path which is
 * not a directory is refused with a message that names it and that no archive is left behind.
 */
package eu.beltanix.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * writeStringToFile creates the missing sub folder for inner.txt, while sub/empty is made
	 * explicitly so that one directory holds no files.
	 */
	private File directory() throws Exception {
		File dir = temp.newFolder("content");
		FileUtils.writeStringToFile(new File(dir, "top.txt"), "top", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(dir, "sub/inner.txt"), "inner", StandardCharsets.UTF_8);
		new File(dir, "sub/empty").mkdirs();
		return dir;
	}

	/**
	 * Reads the entry names, checks that the nested file's content survived, closes the zip in
	 * finally, and sorts the names so the comparison ignores the order in which entries were
	 * written.
	 */
	private static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		ZipFile zipFile = new ZipFile(zip);
		try {
			for (ZipEntry entry : Collections.list(zipFile.entries())) {
				names.add(entry.getName());
			}
			assertEquals("inner", IOUtils.toString(zipFile.getInputStream(zipFile.getEntry("sub/inner.txt")), StandardCharsets.UTF_8));
		} finally {
			zipFile.close();
		}
		Collections.sort(names);
		return names;
	}

	@Test
	public void zipsFilesAndEmptyDirectoriesRelativeToTheDirectory() throws Exception {
		File dir = directory();
		// The out folder does not exist yet, so this passes only if zipDirectoryContent creates
		// the target's parent directories.
		File zip = new File(temp.getRoot(), "out/content.zip");
		ZipUtils.zipDirectoryContent(dir, zip);
		// There is no entry for the root folder "content" and none of its own for sub, which holds
		// a file; the empty directory appears as a name ending in a slash, the zip form of a
		// directory entry.
		List<String> expected = Arrays.asList("sub/empty/", "sub/inner.txt", "top.txt");
		assertEquals(expected, entries(zip));

		File streamed = temp.newFile("streamed.zip");
		ZipOutputStream stream = new ZipOutputStream(new FileOutputStream(streamed));
		ZipUtils.writeDirectoryContentToZipStream(dir, stream);
		// The caller owns the stream and closes it; closing writes the zip's central directory,
		// which ZipFile needs in order to read the archive.
		stream.close();
		assertEquals(expected, entries(streamed));
	}

	@Test
	public void aPathThatIsNotADirectoryIsRefused() throws Exception {
		File file = temp.newFile("plain.txt");
		try {
			ZipUtils.zipDirectoryContent(file, new File(temp.getRoot(), "never.zip"));
			fail("expected a RuntimeException");
		} catch (RuntimeException e) {
			// The message quotes the absolute path of the rejected file.
			assertEquals("Specified directory argument is not an existing directory: '" + file.getAbsolutePath() + "'", e.getMessage());
		}
		// The check happens before any output is written, so no archive file is created.
		assertFalse(new File(temp.getRoot(), "never.zip").exists());
	}
}
