package diaspora.solar.object.fleet.member;

import diaspora.hardpoint.MountingList;
import diaspora.installation.InstallationDesign;

/**
 * A structure design: an immobile hull of a class, such as a station or a base, that a faction
 * applies to the structures it builds.
 */
public class StaticHullDesign extends AbstractHullDesign {

	public StaticHullDesign(String uid, String typeClass, String namePrefix,
			InstallationDesign installationDesign, MountingList mountings, AttributeModel attributeModel) {
		super(uid, typeClass, namePrefix, installationDesign, mountings, attributeModel);
	}

	@Override
	public String getDisplayName() {
		return getTypeClass();
	}

	/**
	 * Changes the class and name prefix; the layout stays as it is.
	 */
	@Override
	public synchronized void setDescription(String typeClass, String namePrefix) {
		super.setDescription(typeClass, namePrefix);
	}

	/**
	 * A new design with the same layout under another UID.
	 */
	public StaticHullDesign copy(String uid) {
		StaticHullDesign design = new StaticHullDesign(uid, getTypeClass(), getNamePrefix(),
				copyInstallationDesign(), getMountings().copy(), getAttributeModel().copy());
		design.setDesignation(getDesignation());
		design.setFactionKnowledge(getFactionKnowledge());
		return design;
	}

	/**
	 * Whether both designs would build the same structure, whatever their names and UIDs.
	 */
	public boolean designEquals(StaticHullDesign design) {
		return layoutEquals(design);
	}
}
