/*
 * Writes a directory's content into a zip archive, recursing into subdirectories. Each entry name
 * is the file's path with the top directory's path cut off and leading separators stripped. Empty
 * subdirectories become entries ending in "/". zipDirectoryContent opens and closes its own output
 * stream, while writeDirectoryContentToZipStream writes into a stream the caller keeps open.
 */
package eu.beltanix.commons;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class ZipUtils
{

	public static void zipDirectoryContent(File directory, File zipOutputFile)
	{
		ExceptionUtils.exceptionWhen(!directory.isDirectory(), "Specified directory argument is not an existing directory: '{}'", directory.getAbsolutePath());

		ZipOutputStream zipOutputStream = null;
		try
		{
			zipOutputStream = new ZipOutputStream(FileUtils.openOutputStream(zipOutputFile));
			writeDirectoryContentToZipStream(directory, zipOutputStream);
			// Closing here finishes the archive and lets a close failure surface as an exception.
			// The quiet close in finally only matters when writing failed earlier.
			zipOutputStream.close();
		}
		catch (IOException e)
		{
			ExceptionUtils.runtimeException(e, e.getMessage());
		}
		finally
		{
			IOUtils.closeQuietly(zipOutputStream);
		}
	}

	public static void writeDirectoryContentToZipStream(File directory, ZipOutputStream zipOutputStream)
	{
		ExceptionUtils.exceptionWhen(!directory.isDirectory(), "Specified directory argument is not an existing directory: '{}'", directory.getAbsolutePath());

		String[] entries = directory.list();

		// go no further, there is nothing to zip
		if (entries.length == 0)
			return;

		// The top directory's path is cut from every entry name, so the directory itself never
		// appears as an entry.
		String path = directory.getPath();
		writeToZipStream(directory, zipOutputStream, path);
	}

	private static void writeToZipStream(File directory, ZipOutputStream zipOutputStream, String baseName)
	{
		int BUFFER = 4096;
		try
		{
			String[] entries = directory.list();
			if (entries.length == 0)
			{
				// An empty subdirectory still gets an entry: with base "data", the directory
				// "data/e" becomes "e/", and the trailing slash marks it as a directory.
				String path = StringUtils.stripStart(StringUtils.substringAfter(directory.getPath(), baseName), "/\\");
				zipOutputStream.putNextEntry(new ZipEntry(path+"/"));
			}
			else
			{
				byte data[] = new byte[BUFFER];

				// iterate over all subfiles/directory
				for (String entry : entries)
				{
					File subFile = new File(directory, entry);

					// go recursive when subfile is a directory
					if (subFile.isDirectory())
						writeToZipStream(subFile, zipOutputStream, baseName);
					else
					{
						// omit file separators at the beginning after substring
						String path = StringUtils.stripStart(StringUtils.substringAfter(subFile.getPath(), baseName), "/\\");

						ZipEntry zipEntry = new ZipEntry(path);
						// putNextEntry closes any still-open previous entry, so no explicit
						// closeEntry is needed between files.
						zipOutputStream.putNextEntry(zipEntry);

						InputStream inputStream = null;
						try
						{
							inputStream = new BufferedInputStream(new FileInputStream(subFile), BUFFER);
							int bytes_read;
							while ((bytes_read = inputStream.read(data)) != -1)
								zipOutputStream.write(data, 0, bytes_read);
						}
						finally
						{
							IOUtils.closeQuietly(inputStream);
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			ExceptionUtils.runtimeException(e, e.getMessage());
		}
	}

}
