package diaspora.solar.object.fleet.member;

import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.hardpoint.MountingList;
import diaspora.installation.Installation;
import diaspora.renderer.DoubleProperty;
import diaspora.resource.ResourceZone;

import java.util.LinkedList;
import java.util.List;

/**
 * The hull of a ship: an installation of a type and class with drives, built to the volume of
 * its design. Its acceleration and jump range come from its warp and jump drives; it trades in no
 * resource of its own.
 */
public class MobileFleetMemberHullModel extends BaseFleetMemberHullModel {

	/**
	 * A ship's hull module also needs field projectors to hold it together under acceleration.
	 */
	private static final List<ManifestItem> MOBILE_MODULE_COST = new LinkedList<ManifestItem>();
	/**
	 * Only 2 of the 3 prefab units are refunded; the heavy machinery and field projectors are not
	 * returned.
	 */
	private static final List<FreightItem> MOBILE_MODULE_REFUND = new LinkedList<FreightItem>();

	/**
	 * Twice the time of a structure's hull module.
	 */
	private static final long MOBILE_EXTENSION_TIME_MILLANS = 4L * 16L * 1024L * 1024L;

	static {
		MOBILE_MODULE_COST.add(new ManifestItem(FreightType.PRODUCTS_PREFAB, 3));
		MOBILE_MODULE_COST.add(new ManifestItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 1));
		MOBILE_MODULE_COST.add(new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 1));
		MOBILE_MODULE_REFUND.add(new FreightItem(FreightType.PRODUCTS_PREFAB, 2));
	}

	private final String type;
	private final long designVolume;

	/**
	 * @param volume the volume of the ship's design
	 */
	public MobileFleetMemberHullModel(String type, String typeClass, long volume, Installation installation,
			MountingList hardpoints, MunitionSupply munitionSupply, AttributeModel attributeModel, SkillModel skillModel) {
		// The type is held here and returned by getType, so null is passed up for it.
		super(null, typeClass, installation, hardpoints, munitionSupply, attributeModel, skillModel);
		this.type = type;
		this.designVolume = volume;
	}

	@Override
	public String getType() {
		return type;
	}

	/**
	 * The volume of the design the ship was built to.
	 */
	@Override
	public long getSpecifiedVolume() {
		// Never less than the design's volume, even when the base model reports less.
		return Math.max(designVolume, super.getSpecifiedVolume());
	}

	@Override
	public boolean isMobile() {
		return true;
	}

	/**
	 * A ship answers to its faction but holds no territory.
	 */
	@Override
	public boolean isSovereign() {
		return false;
	}

	@Override
	public double getAccelerationInG() {
		return getCapabilities().getWarpAccelerationG(getVolume(), getWarpBoost());
	}

	@Override
	public DoubleProperty getAccelerationInGProperty() {
		return getCapabilities().getWarpAccelerationGProperty(getVolume(), getWarpBoost());
	}

	@Override
	public double getJumpDriveRange() {
		return getCapabilities().getJumpDriveRange(getVolume());
	}

	@Override
	public DoubleProperty getJumpDriveRangeProperty() {
		return getCapabilities().getJumpDriveRangeProperty(getVolume());
	}

	@Override
	public ResourceZone getResourceZone() {
		return null;
	}

	@Override
	public List<ManifestItem> getModuleExtensionCost() {
		// The same static lists are returned to every hull, so changing one changes them for all.
		return MOBILE_MODULE_COST;
	}

	@Override
	public List<FreightItem> getModuleDeconstructionRefund() {
		return MOBILE_MODULE_REFUND;
	}

	@Override
	public long getExtensionConstructionTimeMillans() {
		return MOBILE_EXTENSION_TIME_MILLANS;
	}
}
