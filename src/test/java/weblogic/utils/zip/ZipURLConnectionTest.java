/*
 * Sets the URL handler package prefix so that zip: URLs resolve to a handler in this package tree,
 * then writes a one-entry zip and reads that entry through a zip:path!/entry URL. A name missing
 * from the archive must give FileNotFoundException.
 */
package weblogic.utils.zip;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class ZipURLConnectionTest {

	@Test
	void entryIsReadThroughZipUrl() throws Exception {
		// The JDK looks up a class named Handler in the zip package under each prefix listed in
		// this property.
		System.setProperty("java.protocol.handler.pkgs", "weblogic.utils");
		File zip = new File("target", "test.zip").getAbsoluteFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("dir/entry.txt"));
			out.write("zipped text".getBytes(StandardCharsets.US_ASCII));
		}
		// Separators become '/' so the file path forms a valid URL on every platform.
		String base = "zip:" + zip.getPath().replace(File.separatorChar, '/');
		try (InputStream in = new URL(base + "!/dir/entry.txt").openStream()) {
			assertEquals("zipped text", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
		}
		assertThrows(FileNotFoundException.class, () -> new URL(base + "!/missing.txt").openStream());
	}
}
