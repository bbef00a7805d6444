package diaspora.solar.object.fleet.member;

import diaspora.hardpoint.MountingList;
import diaspora.installation.InstallationConstruction;
import diaspora.installation.InstallationDesign;
import diaspora.installation.equipment.EquipmentCapabilities;

import java.util.List;

/**
 * A ship design: a mobile hull of a type and class, with drives among its equipment. Ships are
 * built from it in shipyards, or created whole by the storyline, either as full fleet members or
 * as lightweight members that keep only a reference to the design.
 */
public class MobileHullDesign extends AbstractHullDesign {

	private String type;
	private FleetMemberNameFactory nameFactory;
	private long exportPrice = 0L;

	/**
	 * The name prefix is the type and class, as in "Frigate-A 3".
	 */
	public MobileHullDesign(String uid, String type, String typeClass,
			InstallationDesign installationDesign, MountingList mountings, AttributeModel attributeModel) {
		// With type "Frigate" and class "A" the prefix is "Frigate-A".
		this(uid, type, typeClass, type + "-" + typeClass, installationDesign, mountings, attributeModel);
	}

	public MobileHullDesign(String uid, String type, String typeClass, String namePrefix,
			InstallationDesign installationDesign, MountingList mountings, AttributeModel attributeModel) {
		super(uid, typeClass, namePrefix, installationDesign, mountings, attributeModel);
		this.type = type;
	}

	public synchronized String getType() {
		return type;
	}

	/**
	 * Changes the type, class and name prefix; the layout stays as it is.
	 */
	public synchronized void setDescription(String type, String typeClass, String namePrefix) {
		this.type = type;
		// The type is stored here; the base class stores the class and the name prefix.
		setDescription(typeClass, namePrefix);
	}

	@Override
	public String getDisplayName() {
		return getType() + " " + getTypeClass();
	}

	public double getAccelerationInG() {
		// Same figure as the "Acceleration (g)" row in getProperties, from this design's
		// capabilities and volume.
		return getCapabilities().getWarpAccelerationG(getVolume(), 0);
	}

	public double getJumpDriveRange() {
		return getCapabilities().getJumpDriveRange(getVolume());
	}

	/**
	 * Names the lightweight members created from the design; without one they are named by class
	 * number.
	 */
	public synchronized void setNameFactory(FleetMemberNameFactory nameFactory) {
		this.nameFactory = nameFactory;
	}

	public synchronized FleetMemberNameFactory getNameFactory() {
		return nameFactory;
	}

	/**
	 * The price a faction asks for a ship of this design; 0 when they are not for sale.
	 */
	public synchronized void setExportPrice(long exportPrice) {
		this.exportPrice = exportPrice;
	}

	public synchronized long getExportPrice() {
		return exportPrice;
	}

	/**
	 * A new design with the same layout under another UID.
	 */
	public MobileHullDesign copy(String uid) {
		// The installation design, mountings and attribute model are copied, so editing either
		// design leaves the other unchanged.
		MobileHullDesign design = new MobileHullDesign(uid, getType(), getTypeClass(), getNamePrefix(),
				copyInstallationDesign(), getMountings().copy(), getAttributeModel().copy());
		// The designation and faction knowledge carry over; only the UID differs.
		design.setDesignation(getDesignation());
		design.setFactionKnowledge(getFactionKnowledge());
		return design;
	}

	/**
	 * Whether both designs would build the same ship, whatever their names and UIDs.
	 */
	public boolean designEquals(MobileHullDesign design) {
		// Compares layout only, so a renamed copy still counts as equal.
		return layoutEquals(design);
	}

	/**
	 * A complete ship of this design, named by the next class number.
	 */
	public DefaultFleetMember createDefaultFleetMember(long uid, SkillModel skillModel) {
		// The member gets a complete hull model and the next class-numbered name.
		DefaultFleetMember member = new DefaultFleetMember(uid, obtainHullName(), createHullModel(skillModel), null);
		// The designation is set on the member itself, not just left on the design.
		member.setDesignation(getDesignation());
		return member;
	}

	/**
	 * A lightweight ship of this design, which keeps only a reference to the design.
	 */
	public LightweightMobileFleetMember createLightweightFleetMember(long uid, SkillModel skillModel) {
		return new LightweightMobileFleetMember(uid, this, skillModel, null);
	}

	/**
	 * A shipyard order for a ship of this design: the installation to build and the mountings to
	 * fit, named by the next class number.
	 */
	public MobileHullConstruction createHullConstruction(long shipUID) {
		InstallationConstruction construction = new InstallationConstruction();
		// The construction holds both the design and a fresh installation made from it.
		construction.setInstallationDesign(getInstallationDesign());
		construction.setInstallation(getInstallationDesign().createInstallation());
		// Mountings are copied as pending, so they wait to be fitted in the yard.
		MobileHullConstruction hull = new MobileHullConstruction(shipUID, getType(), getTypeClass(), obtainHullName(),
				getVolume(), construction, getMountings().copyPending(), getAttributeModel().copy());
		hull.setDesignation(getDesignation());
		return hull;
	}

	/**
	 * A complete hull model of this design, for a lightweight member that becomes a full one.
	 */
	MobileFleetMemberHullModel createHullModel(SkillModel skillModel) {
		// Unlike a shipyard order, this builds a complete installation and a fresh munition
		// supply.
		return new MobileFleetMemberHullModel(getType(), getTypeClass(), getVolume(), createCompleteInstallation(),
				getMountings().copy(), new MunitionSupply(), getAttributeModel().copy(), skillModel);
	}

	/**
	 * The name of a new lightweight member: from the name factory, else by class number.
	 */
	String obtainMemberName(FleetMember member) {
		FleetMemberNameFactory factory = getNameFactory();
		// A missing factory, or a factory that returns null, falls back to the class-numbered hull
		// name.
		String name = factory == null ? null : factory.getName(member);
		return name != null ? name : obtainHullName();
	}

	@Override
	protected List<Object[]> getProperties(EquipmentCapabilities capabilities) {
		List<Object[]> rows = super.getProperties(capabilities);
		// The type goes above the base rows; acceleration and jump range go at the end.
		rows.add(0, new Object[] { "Type", getType() });
		// Both figures are shown to two decimal places.
		rows.add(new Object[] { "Acceleration (g)", String.format("%.2f", capabilities.getWarpAccelerationG(getVolume(), 0)) });
		rows.add(new Object[] { "Jump range", String.format("%.2f", capabilities.getJumpDriveRange(getVolume())) });
		return rows;
	}
}
