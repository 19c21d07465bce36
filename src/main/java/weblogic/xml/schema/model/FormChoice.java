package weblogic.xml.schema.model;

import java.util.Locale;

/**
 * The form of local names: qualified or unqualified.
 */
public enum FormChoice {
	QUALIFIED, UNQUALIFIED;

	public String toString() {
		return name().toLowerCase(Locale.ROOT);
	}
}
