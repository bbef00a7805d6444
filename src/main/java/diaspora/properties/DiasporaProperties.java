/*
 * Loads the version and wizard flag once, at class initialisation, from a resource in this
 * package; any failure while loading leaves the defaults in place.
 */
package diaspora.properties;

import java.util.Properties;

public class DiasporaProperties {
	private static String version = "???";
	private static boolean wizardCapable = false;

	static {
		Properties properties = new Properties();
		try {
			properties.load(DiasporaProperties.class
					.getResourceAsStream("diaspora.properties"));
			version = properties.getProperty("version", "???");
			// Boolean.valueOf yields true only for "true" in any letter case, and any other text
			// gives false.
			wizardCapable = Boolean.valueOf(properties.getProperty(
					"wizardCapable", "false"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getVersion() {
		return version;
	}

	public static boolean isWizardCapable() {
		return wizardCapable;
	}

}
