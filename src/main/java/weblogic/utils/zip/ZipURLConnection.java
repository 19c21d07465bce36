package weblogic.utils.zip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ZipURLConnection extends URLConnection {
	// ==> Constructors <==
	/** Creates a connection to the supplied URL */
	public ZipURLConnection(URL url) {
		super(url);
	}

	// ==> Public <==
	/** Opens a stream on the URL. */
	public InputStream getInputStream() throws IOException {
		ZipFile zipFile = null;
		ZipEntry zipEntry = null;
		String file = url.getFile();

		// Find the boundary between the zip file and its entry name
		int zipEntryPosition = file.indexOf("!/");
		// Only the first "!/" splits the archive path from the entry name; without it no entry is
		// looked up and the call fails as not found.
		if (zipEntryPosition != -1) {
			// Get the zip file
			zipFile = new ZipFile(new File(file.substring(0, zipEntryPosition)
					.replace('/', File.separatorChar)));

			// Get the zip file entry
			zipEntry = zipFile.getEntry(file.substring(zipEntryPosition + 2,
					file.length()));
		}

		if (zipEntry == null) {
			if (zipFile != null) {
				// No stream will take the archive, so close it here before failing.
				zipFile.close();
			}
			throw new FileNotFoundException(url.toString());
		}

		return new SafeZipFileInputStream(zipFile, zipEntry);
	}

	/**
	 * Does nothing; the zip file is opened in {@link #getInputStream()}.
	 */
	public void connect() throws IOException {
	}
}
