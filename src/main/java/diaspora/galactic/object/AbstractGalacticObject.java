/*
 * Keeps a galactic object's coordinates and context, fixed at construction, and answers position
 * queries from them; subclasses load icons through IconLoader.
 */
package diaspora.galactic.object;

import diaspora.DiasporaContext;
import diaspora.IconLoader;

import javax.swing.ImageIcon;

/**
 * A galactic object fixed at one place in the galaxy.
 */
public abstract class AbstractGalacticObject implements GalacticObject {
	/**
	 * Galactic coordinates.
	 */
	protected final double x, y;

	protected final DiasporaContext context;

	public AbstractGalacticObject(double x, double y, DiasporaContext context) {
		this.x = x;
		this.y = y;
		this.context = context;
	}

	@Override
	public double getGalacticX() {
		return x;
	}

	@Override
	public double getGalacticY() {
		return y;
	}

	/**
	 * Resolves the resource name through IconLoader.
	 */
	protected ImageIcon getIcon(String resource) {
		return IconLoader.getIcon(resource);
	}
}
