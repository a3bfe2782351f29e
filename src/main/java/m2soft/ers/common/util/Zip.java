/*
 * Writes a zip at archive holding one entry, named by the source file's bare name and holding its
 * bytes, overwriting any existing archive.
 */
package m2soft.ers.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs one file into a zip archive.
 */
public class Zip {
	private final File file;
	private final File archive;

	public Zip(String file, String archive) {
		this.file = new File(file);
		this.archive = new File(archive);
	}

	public File doZip() throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive));
		try {
			out.putNextEntry(new ZipEntry(file.getName()));
			Files.copy(file.toPath(), out);
			out.closeEntry();
		} finally {
			// Closing here finishes the archive and frees the file handle even when copying fails.
			out.close();
		}
		return archive;
	}
}
