/*
 * Enumerates the equipment kinds, each carrying a display name returned by toString, construction
 * parameters and a minimum module count. Every constant is built from a single 12-unit material
 * item and the same construction time, and only the jump drive has a minimum above 1. isValidFor
 * limits warp and jump drives to installations whose container is mobile and allows every other
 * type anywhere.
 */
package diaspora.installation.equipment;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.installation.Installation;

/**
 * Equipment classifications
 *
 */
public enum EquipmentType {
	//							NAME						CONSTRUCTION_PARAMETERS																			MIN_SIZE
	WarpDrive(					"warp drive",				new EquipmentConstructionParameters(16777216L,new ManifestItem(FreightType.PRODUCTS_WARP_INDUCTOR,		 12)), 	1),
	/**
	 * The design dialog's spinner enforces the 1000-module minimum, and EquipmentDesign's jump
	 * capability returns zero below it.
	 */
	JumpDrive(					"jump drive",				new EquipmentConstructionParameters(16777216L,new ManifestItem(FreightType.PRODUCTS_JUMP_ACTUATOR,	 12)), 	1000),
	Armour(						"armour",					new EquipmentConstructionParameters(16777216L,new ManifestItem(FreightType.PRODUCTS_PREFAB,			 12)), 	1),
	DeflectorField(				"deflector field",			new EquipmentConstructionParameters(16777216L,new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 12)),	1),
	DeflectorStabliser(			"deflector stabiliser",		new EquipmentConstructionParameters(16777216L,new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 12)),	1),
	EPMShell(					"EPM shell",				new EquipmentConstructionParameters(16777216L,new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS,	 12)),	1),
	EPMAgency(					"EPM agency",				new EquipmentConstructionParameters(16777216L,new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS,	 12)),	1);
	
	private final String name;
	private final EquipmentConstructionParameters constructionParameters;
	private final long minSize;
	
	private EquipmentType(final String name,final EquipmentConstructionParameters constructionParameters,long minSize) {
		this.name=name;
		this.constructionParameters=constructionParameters;
		this.minSize = minSize;
	}
	
	public long getMinSize() {
		return minSize;
	}
	
	/**
	 * Each constant holds one parameters instance, so its materials list is shared by every
	 * caller.
	 */
	public EquipmentConstructionParameters getConstructionParameters() {
		return constructionParameters;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public boolean isValidFor(Installation installation) {
		switch (this) {
		case WarpDrive:
		case JumpDrive:
			return installation.getInstallationContainer().isMobile();

		default:
			return true;
		}
	}
}
