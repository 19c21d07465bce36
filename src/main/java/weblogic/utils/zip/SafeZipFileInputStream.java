package weblogic.utils.zip;

import java.io.FilterInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads one entry of a zip file and closes the zip file when it is closed.
 */
public class SafeZipFileInputStream extends FilterInputStream {
	private final ZipFile zipFile;

	public SafeZipFileInputStream(ZipFile zipFile, ZipEntry entry) throws IOException {
		super(zipFile.getInputStream(entry));
		this.zipFile = zipFile;
	}

	public void close() throws IOException {
		try {
			super.close();
		} finally {
			zipFile.close();
		}
	}
}
