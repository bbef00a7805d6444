package diaspora.solar.object.fleet.member;

import diaspora.hardpoint.MountingList;
import diaspora.installation.Installation;
import diaspora.installation.InstallationDesign;
import diaspora.resource.ResourceType;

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
		// The installation design, mountings and attribute model are copied, so the two designs
		// share none of them.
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

	/**
	 * A new structure of this design, to be built up from its foundations: the hull is allocated
	 * and every part specified, but nothing is built yet, and its mountings wait to be fitted.
	 *
	 * @param resourceType the resource the structure works, or null
	 * @param base true for a base on a planet, false for a station
	 */
	public DefaultFleetMember createDefaultFleetMember(long uid, SkillModel skillModel, ResourceType resourceType, boolean base) {
		Installation installation = getInstallationDesign().createInstallation();
		// Hull modules are allocated before any part is built, so the structure has its full size
		// from the start.
		installation.getRealEstateModel().setAllocatedModules(getHullModules());
		BaseFleetMemberHullModel hullModel;
		// A station hull model is a base hull model, so this variable holds either kind.
		if (base) {
			// Pending mountings, a fresh munition supply and a copied attribute model, so the
			// member shares nothing with the design.
			hullModel = new BaseFleetMemberHullModel(resourceType, getTypeClass(), installation, getMountings().copyPending(),
					new MunitionSupply(), getAttributeModel().copy(), skillModel);
		} else {
			hullModel = new StationFleetMemberHullModel(resourceType, getTypeClass(), installation, getMountings().copyPending(),
					new MunitionSupply(), getAttributeModel().copy(), skillModel);
		}
		DefaultFleetMember member = new DefaultFleetMember(uid, obtainHullName(), hullModel);
		// The designation is set on the member itself.
		member.setDesignation(getDesignation());
		return member;
	}
}
