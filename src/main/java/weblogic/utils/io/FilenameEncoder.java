package weblogic.utils.io;

import java.io.File;
import java.io.IOException;

import weblogic.utils.StringUtils;
import weblogic.utils.UnsyncStringBuffer;

/**
 * Utility class for encoding filenames. Encoded names only consist of digits
 * and upper-case letters, so that they are not case sensitive.
 */
public final class FilenameEncoder {
	private final static boolean debug = false;
	private final static boolean verbose = false;
	/** The OS name. */
	private static String OS_NAME = null; // "Windows 2000"
	/** Are we running on Windows. */
	private static boolean windowsOS = false;
	/** Current user directory... used to resolve relative classpath elements */
	private static String USER_DIR = null;
	static {
		if (OS_NAME == null) {
			OS_NAME = System.getProperty("os.name");
			if (OS_NAME == null) {
				OS_NAME = "null"; // prevent NPE in "startWith" methods below
			}
		}

		if (OS_NAME.startsWith("Windows")) {
			windowsOS = true;
		}
		USER_DIR = System.getProperty("user.dir");
	}

	/**
	 * The set of legal characters used to encode filenames. These characters
	 * are valid in any filesystems.
	 */
	private static final char[] LEGAL_FILE_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUV"
			.toCharArray();
	/**
	 * Base character of the prefix that records the input length modulo 5.
	 */
	private static final char SPECIAL = 'Z';

	/**
	 * Encode a filename.
	 */
	public static String encode(String name) {
		return encode(name.getBytes());
	}

	/**
	 * Encode a filename.
	 */
	public static String encode(byte[] data) {
		StringBuffer output = new StringBuffer();

		int pad = data.length % 5;

		output.append((char) (SPECIAL - pad));

		for (int i = 0, len = data.length; i < len;) {
			long chunk = 0;
			for (int k = 4; k >= 0; k--) {
				chunk |= (i < len) ? ((data[i++] & 255L) << (8 * k)) : 0L;
			}

			for (int j = 7; j >= 0; j--) {
				output.append(LEGAL_FILE_CHARS[(int) ((chunk >> (5 * j)) & 31L)]);
			}
		}

		return output.toString();
	}

	/**
	 * Decode an encoded filename.
	 */
	public static byte[] decode(String input) {
		char[] chars = input.toCharArray();
		int j = 0;
		int pad = (SPECIAL - chars[0]);
		byte[] output = new byte[(pad == 0) ? ((chars.length - 1) / 8 * 5)
				: ((chars.length - 1) / 8 * 5 - (5 - pad))];

		for (int i = 1, len = chars.length; i < len;) {
			long chunk = 0;
			for (int k = 7; k >= 0; k--) {
				chunk |= ((reverseMap(chars[i++]) & 31L) << (5 * k));
			}

			for (int k = 4; k >= 0; k--) {
				if (j < output.length)
					output[j++] = (byte) (chunk >> (8 * k));
			}
		}
		return output;
	}

	/**
	 * Reverses the character mapping.
	 */
	private static int reverseMap(char c) {
		return ((c < 'A') ? (c - 48) : (c - 'A' + 10));
	}

	/**
	 * Check if a character is a valid filename character.
	 */
	private static boolean isLegalChar(char c) {
		return true;
	}

	/**
	 * Thrown by {@link #getSafeFile(String, String)} when the file would be
	 * created outsize of the public document root.
	 */
	public static class UnsafeFilenameException extends Exception {
		private static final long serialVersionUID = -244946124352757151L;

		public UnsafeFilenameException(String msg) {
			super(msg);
		}
	}

	/**
	 * Verify that we are not going to allow people to create files anywhere
	 * they please: the resulting file must stay under the document root.
	 * 
	 * @return a safe file, if it is safe. If not, crashola!
	 * @throws NullPointerException
	 *             If one or more of the params is <code>null</code>.
	 */
	public static File getSafeFile(String documentRoot, String relativeFilePath)
			throws IOException, UnsafeFilenameException {
		// Let's create the canonical filepath, which resolves ".." and such
		final String separator = File.separator;
		UnsyncStringBuffer buf = new UnsyncStringBuffer(documentRoot);
		final boolean endsWithSep = documentRoot.endsWith(separator);
		if (endsWithSep) {
			if (relativeFilePath.startsWith(separator)) {
				buf.append(relativeFilePath.substring(1));
			} else {
				buf.append(relativeFilePath);
			}
		} else {
			if (relativeFilePath.startsWith(separator)) {
				buf.append(relativeFilePath);
			} else {
				buf.append(separator).append(relativeFilePath);
			}
		}
		String path = buf.toString();

		String canonicalPath = null;

		// if we see a null-character lets assume the filename is trying
		// to use the infamous '../../../blah.txt%00index.jsp' trick in
		// an attempt to bypass our file security
		if (path.indexOf(0) != -1) {
			throw new UnsafeFilenameException(
					"Filename contains illegal NULL-character \\u0000");
		}

		// avoid doing unix canonical path because the path might contain ~ like
		// c:/Documents
		// and Settings~1
		if ((path.indexOf("~") != -1) && !windowsOS) {
			path = new File(path).getCanonicalPath();
			if (!isUnderRoot(path, documentRoot)) {
				throw new UnsafeFilenameException(path + " not under: "
						+ documentRoot);
			}
		}

		// avoid c:/Winnt/java/file.txt and paths with "." on Windows platform
		// because .
		// gets ignored, and could result in opening a file c:/Winnt.ejb
		char c = path.charAt(path.length() - 1);
		if ((c < '!' || c == '.') && windowsOS) {
			throw new UnsafeFilenameException(path
					+ " ends with illegal character");
		}

		if (path.indexOf("..") != -1) {
			path = resolveRelativeFilePath(path);
			if (!isUnderRoot(path, documentRoot)) {
				throw new UnsafeFilenameException(path + " not under: "
						+ documentRoot);
			}
		}

		return new File(path);
	}

	/**
	 * Checks that a path is the root itself or lies below it, matching whole
	 * path components only.
	 */
	private static boolean isUnderRoot(String path, String root) {
		if (path.equals(root)) {
			return true;
		}
		if (!path.startsWith(root)) {
			return false;
		}
		if (root.endsWith(File.separator)) {
			return true;
		}
		return path.startsWith(File.separator, root.length());
	}

	/**
	 * Resolve any relative paths in a URI value.
	 */
	public static String resolveRelativeURIPath(String uriPath) {
		return resolveRelativePath(uriPath, '/');
	}

	/**
	 * Resolve any relative paths in a path string
	 */
	public static String resolveRelativeFilePath(String filePath) {
		return resolveRelativePath(filePath, File.separatorChar);
	}

	/**
	 * Resolve any relative paths in a path string
	 */
	private static String resolveRelativePath(String path, char sepChar) {
		int pathlen = path.length();
		char[] normalized = new char[pathlen];
		int i;
		int j;
		i = j = 0;
		while (i < pathlen) {
			if (((i + 1) < pathlen) && (path.charAt(i) == sepChar)) {
				if (path.charAt(i + 1) == '.') {
					// case(sep, .)
					if ((i + 2) >= pathlen || path.charAt(i + 2) == sepChar) {
						i = i + 2;
						continue;
					} else if (((i + 2) < pathlen)
							&& (path.charAt(i + 2) == '.')
							&& ((i + 3) >= pathlen || path.charAt(i + 3) == sepChar)) {
						// case (sep,.,.,sep)
						// delete the previous path component
						int k = j - 1;
						while ((k > -1) && (normalized[k] == sepChar)) {
							--k;
						}
						while ((k > -1) && (normalized[k] != sepChar)) {
							--k;
						}
						if (k > -1) {
							j = k;
						} else {
							// Nothing is left to delete: an absolute path stays
							// at its root, a relative one starts afresh, and the
							// separator after ".." is dropped.
							j = 0;
							if (path.charAt(0) == sepChar) {
								normalized[j++] = sepChar;
							}
							if ((i + 3) < pathlen) {
								i++;
							}
						}
						i = i + 3;
						continue;
					}
					// else: we have (sep, ., nonsep)
					/*
					 * intentionally fall through
					 */
				} else if (path.charAt(i + 1) == sepChar) {
					i = i + 1;
					continue;
				}
				/*
				 * intentionally fall through
				 */
			}
			/*
			 * intentionally fall through copy actual character and increment
			 * pointers
			 */
			normalized[j++] = path.charAt(i++);
		}

		// Create the normalized string
		String s = "";
		try {
			s = new String(normalized, 0, j);
		} catch (StringIndexOutOfBoundsException re) {
			// if things go bad just return "" as if the path was empty
			// So, if we get any err, we just lose out on a nice canonical path
			s = "";
		}
		return s;
	}
	
    /**
     * Mends the classpath: 
     * 1) replaces '/' with the platform file separator 
     * 2) Resolves paths like '.' and '..' 
     * 3) Removes duplicate elements
     */
    public static String cleanClasspath(String classpath) {
        if (classpath == null || classpath.length() == 0)
            return null;
        final String[] classpathArr = StringUtils.splitCompletely(classpath.replace('/',
                File.separatorChar), File.pathSeparator, false);

        StringBuffer newClasspath = new StringBuffer();

        for (int i = 0; i < classpathArr.length; i++) {
            boolean addKey = true;
            if (classpathArr[i].startsWith("." + File.separatorChar)
                    || classpathArr[i].startsWith(".." + File.separatorChar)) {
                classpathArr[i] = USER_DIR + File.separatorChar + classpathArr[i];
            }
            classpathArr[i] = resolveRelativeFilePath(classpathArr[i]);
            for (int j = 0; j < i; j++) {
                if (classpathArr[i].equals(classpathArr[j])) {
                    addKey = false;
                    break;
                }
            }
            if (addKey) {
                newClasspath.append(classpathArr[i]).append(File.pathSeparator);
            }
        }
        if (newClasspath.length() > 0) {
            newClasspath.setLength(newClasspath.length() - File.pathSeparator.length());
        }
        return newClasspath.toString();
    }

	public static void main(String[] args) {
		for (int i = 0; i < args.length; i++) {
			String filePath = args[i];
			System.out.println("resolveRelativeFilePath(filePath='" + filePath
					+ "' -> " + resolveRelativeFilePath(filePath));
		}
	}

}
