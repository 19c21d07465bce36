/*
 * Holds which derivations are blocked and writes them in the XML Schema attribute form.
 */
package weblogic.xml.schema.model;

/**
 * A set of blocked derivations, as in a schema's blockDefault.
 */
public class BlockSet {
	private final boolean extension;
	private final boolean restriction;
	private final boolean substitution;

	public BlockSet(boolean extension, boolean restriction, boolean substitution) {
		this.extension = extension;
		this.restriction = restriction;
		this.substitution = substitution;
	}

	public String toXMLString() {
		// All three blocked collapses to "#all".
		if (extension && restriction && substitution)
			return "#all";
		// Otherwise the set names are written in this fixed order, e.g. extension and substitution
		// give "extension substitution", and none gives "".
		return join(new boolean[] { extension, restriction, substitution },
				new String[] { "extension", "restriction", "substitution" });
	}

	/**
	 * The two arrays are read by the same index; a space goes before every name but the first.
	 */
	static String join(boolean[] set, String[] names) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < set.length; i++)
			if (set[i])
				sb.append(sb.length() == 0 ? "" : " ").append(names[i]);
		return sb.toString();
	}
}
