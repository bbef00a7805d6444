package diaspora.uid;

/*
 * Things that need simulation UIDs should implement this interface
 */
public interface Identifiable {
	/**
	 * Returns the UID handed out for this object, formed as a type prefix followed by a counter
	 * value.
	 */
	public String getUID();
}
