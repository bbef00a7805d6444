package diaspora;

import java.awt.Image;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

/**
 * Loads the game's icons (resources under diaspora/icons/) from the class path. Each icon is
 * loaded once and then shared; a resource that cannot be found gives null.
 */
public final class IconLoader {
	private static final Map<String, ImageIcon> icons = new ConcurrentHashMap<String, ImageIcon>();

	private IconLoader() {
	}

	/**
	 * @param resource
	 *            class path resource name, such as "diaspora/icons/dias_flag_blue.png"
	 * @return the icon, or null if the resource is missing
	 */
	public static ImageIcon getIcon(String resource) {
		// A null name returns null before reaching the map, since ConcurrentHashMap rejects null
		// keys.
		if (resource == null)
			return null;

		ImageIcon icon = icons.get(resource);
		if (icon == null) {
			URL url = IconLoader.class.getClassLoader().getResource(resource);
			// A missing resource is never cached, so every later call for it searches the class
			// path again.
			if (url == null)
				return null;

			icon = new ImageIcon(url);
			icons.put(resource, icon);
		}
		return icon;
	}

	/**
	 * @param resource
	 *            class path resource name
	 * @return the icon's image, or null if the resource is missing
	 */
	public static Image getImage(String resource) {
		ImageIcon icon = getIcon(resource);

		return icon == null ? null : icon.getImage();
	}
}
