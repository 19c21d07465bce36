/*
 * Checks FilenameEncoder: encoding into upper-case letters and digits and decoding back, refusing
 * a truncated name, keeping getSafeFile paths under their root, resolving . and .. in URI and file
 * paths, and cleaning a classpath.
 */
package weblogic.utils.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

class FilenameEncoderTest {

	@Test
	void encodeDecodeRoundTrip() {
		String encoded = FilenameEncoder.encode("hello, world/?");
		// The encoded form may contain only digits and upper-case letters.
		assertTrue(encoded.matches("[0-9A-Z]+"));
		assertEquals("hello, world/?", new String(FilenameEncoder.decode(encoded)));
		assertEquals("", new String(FilenameEncoder.decode(FilenameEncoder.encode(""))));
	}

	@Test
	void malformedNameIsRefused() {
		String encoded = FilenameEncoder.encode("abcdef");
		// Cutting the last three characters must make the name fail to decode.
		assertThrows(RuntimeException.class,
				() -> FilenameEncoder.decode(encoded.substring(0, encoded.length() - 3)));
	}

	@Test
	void safeFileStaysUnderRoot() throws Exception {
		String root = new File("target", "docroot").getAbsolutePath();
		// The .. cancels "a", leaving root/b.txt.
		File f = FilenameEncoder.getSafeFile(root, "a/../b.txt");
		assertEquals(new File(root, "b.txt").getPath(), f.getPath());
		assertThrows(FilenameEncoder.UnsafeFilenameException.class,
				() -> FilenameEncoder.getSafeFile(root, "a/../../../etc/passwd"));
		// The path starts with the root's name as a prefix but points at a sibling directory, and
		// it must still be refused.
		assertThrows(FilenameEncoder.UnsafeFilenameException.class,
				() -> FilenameEncoder.getSafeFile(root, "../docroot2/x"));
	}

	@Test
	void relativePathsResolve() {
		assertEquals("/a/c", FilenameEncoder.resolveRelativeURIPath("/a/./b/../c"));
		assertEquals("b", FilenameEncoder.resolveRelativeURIPath("a/../b"));
		// In a relative path a .. with nothing left to cancel is kept.
		assertEquals("../b", FilenameEncoder.resolveRelativeURIPath("a/../../b"));
		// In an absolute path a .. at the root is dropped instead.
		assertEquals("/x", FilenameEncoder.resolveRelativeURIPath("/a/../../x"));
		String sep = File.separator;
		assertEquals(sep + "a" + sep + "c",
				FilenameEncoder.resolveRelativeFilePath(sep + "a" + sep + "b" + sep + ".." + sep + "c"));
	}

	@Test
	void classpathIsCleaned() {
		String ps = File.pathSeparator;
		String sep = File.separator;
		String dir = System.getProperty("user.dir");
		// The expected result shows x/.. removed, ./b.jar made absolute under user.dir, and the
		// second /lib/a.jar dropped as a duplicate.
		assertEquals(sep + "lib" + sep + "a.jar" + ps + dir + sep + "b.jar",
				FilenameEncoder.cleanClasspath("/lib/x/../a.jar" + ps + "./b.jar" + ps + "/lib/a.jar"));
		// An empty classpath gives null, not an empty string.
		assertNull(FilenameEncoder.cleanClasspath(""));
	}
}
