/*
 * Holds a text value tagged with a fleet Designation for colouring. Equality and ordering look
 * only at the text, so two entries with the same string but different designations compare as
 * equal.
 */
package diaspora.renderer;

import diaspora.solar.object.fleet.member.Designation;

public class DesignatedString implements Comparable<DesignatedString> {

	private final String value;
	private final Designation designation;
	
	public DesignatedString(String value, Designation designation) {
		super();
		this.value = value;
		this.designation = designation;
	}

	public String getValue() {
		return value;
	}
	
	public Designation getDesignation() {
		return designation;
	}

	public int compareTo(DesignatedString other) {
		// Null strings sort after every non-null string, and non-null strings use String's
		// case-sensitive natural order, so "Z" comes before "a".
		if(value == null) {
			if(other.value == null)
				return 0;
			else
				return 1;
		} else {
			if(other.value == null)
				return -1;
			else
				return value.compareTo(other.value);
		}
	}

	@Override
	public boolean equals(Object object) {
		if(object instanceof DesignatedString) {
			DesignatedString other = (DesignatedString) object;
			return equals(other.value, value);
		} else {
			return false;
		}
	}

	private static boolean equals(Object A, Object B) {
		if(A == null)
			return B == null;
		else if(B == null)
			return false;
		else
			return A.equals(B);
	}
	
}
