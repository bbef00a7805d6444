/*
 * Pairs a construction time in millans with the manifest items that a factory build needs; the
 * varargs materials are copied, in their given order, into a list owned by this object.
 */
package diaspora.installation.factory;

import diaspora.freight.ManifestItem;

import java.util.LinkedList;
import java.util.List;

/**
 * Construction time and materials required to build a factory.
 */
public class FactoryConstructionParameters {
	
	private final long constructionTimeMillans;
	private final List<ManifestItem> materials;

	public FactoryConstructionParameters(long constructionTimeMillans, ManifestItem...materials) {
		super();
		this.constructionTimeMillans = constructionTimeMillans;
		this.materials = new LinkedList<ManifestItem>();
		for (ManifestItem material: materials) {
			this.materials.add(material);
		}
	}

	public List<ManifestItem> getMaterials() {
		// Returns the internal list itself, so changes made by a caller reach this object.
		return materials;
	}

	public long getConstructionTimeMillans() {
		return constructionTimeMillans;
	}

}
