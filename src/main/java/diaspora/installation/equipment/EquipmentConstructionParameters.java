/*
 * Holds a fixed construction time and the material manifest items needed to build one equipment
 * type. The constructor copies the varargs into its own linked list, and getMaterials returns that
 * same list, so any change a caller makes to it is seen by every later caller.
 */
package diaspora.installation.equipment;

import diaspora.freight.ManifestItem;

import java.util.LinkedList;
import java.util.List;

/**
 * The materials and time required
 * to manufacture a particular equipment
 * type from prefab 
 */
public class EquipmentConstructionParameters {
	private final long constructionTimeMillans;
	private final List<ManifestItem> materials;
	
	public EquipmentConstructionParameters(final long constructionTimeMillans,final ManifestItem...materials) {
		this.constructionTimeMillans=constructionTimeMillans;
		this.materials=new LinkedList<ManifestItem>();
		for (ManifestItem m:materials)
			this.materials.add(m);
	}
	
	public List<ManifestItem> getMaterials() {
		return materials;
	}
	
	public long getConstructionTimeMillans() {
		return constructionTimeMillans;
	}
}
