package weblogic.utils.zip;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The handler of <code>zip:</code> URLs (<code>zip:/path/archive.zip!/entry</code>).
 * The JDK finds it with <code>-Djava.protocol.handler.pkgs=weblogic.utils</code>.
 */
public class Handler extends URLStreamHandler {
	protected URLConnection openConnection(URL u) {
		return new ZipURLConnection(u);
	}
}
