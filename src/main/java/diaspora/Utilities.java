package diaspora;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.prefs.Preferences;

/**
 * Helpers for keeping window sizes, locations and column widths in the user preferences: values
 * are stored as XML written by java.beans.XMLEncoder.
 */
public final class Utilities {
	private Utilities() {
	}

	/**
	 * Encodes a bean (such as a Dimension, Point or Integer) as an XML string.
	 */
	public static String xmlEncode(Object object) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(out);
		encoder.writeObject(object);
		// close() flushes the document; reading the bytes before closing would give incomplete
		// XML.
		encoder.close();
		// XMLEncoder writes UTF-8 by default, which matches the decoding in recoverEncodedObject.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Reads back a value stored with {@link #xmlEncode(Object)}.
	 * 
	 * @return the decoded value, or null if the key is absent or its value cannot be decoded
	 */
	public static Object recoverEncodedObject(Preferences preferences, String key) {
		String encoded = preferences.get(key, null);
		if (encoded == null)
			return null;

		// A value that does not decode is treated as absent, without a report.
		try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(encoded.getBytes(StandardCharsets.UTF_8)), null, e -> { })) {
			return decoder.readObject();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
