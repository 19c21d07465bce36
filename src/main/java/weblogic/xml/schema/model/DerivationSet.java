/*
 * Holds which derivation methods are final and writes them in the XML Schema attribute form.
 */
package weblogic.xml.schema.model;

/**
 * A set of derivation methods, as in a schema's finalDefault.
 */
public class DerivationSet {
	private final boolean extension;
	private final boolean restriction;
	private final boolean list;
	private final boolean union;

	public DerivationSet(boolean extension, boolean restriction, boolean list, boolean union) {
		this.extension = extension;
		this.restriction = restriction;
		this.list = list;
		this.union = union;
	}

	public String toXMLString() {
		if (extension && restriction && list && union)
			return "#all";
		// Example: restriction and list give "restriction list"; with all four set, the check
		// above returns "#all" instead.
		return BlockSet.join(new boolean[] { extension, restriction, list, union },
				new String[] { "extension", "restriction", "list", "union" });
	}
}
