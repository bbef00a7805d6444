package diaspora.resource;

import diaspora.freight.FreightType;

/**
 * The resources that can be mined from a resource zone. Saves store a type by its name. Rare
 * resources are remarked upon in the descriptions of the bodies that hold them. Mining a resource
 * yields its freight type: the raw type, or the merchandise itself for gemstones and minerals.
 */
public enum ResourceType {
	/**
	 * Saves store constants by name, so renaming one breaks older saves, while descriptions can
	 * change freely.
	 */
	METALS_FERROUS("Ferrous Metals", false, FreightType.RAW_METALS_FERROUS),
	METALS_NONFERROUS("Non-ferrous Metals", false, FreightType.RAW_METALS_NONFERROUS),
	METALS_PRECIOUS("Precious Metals", false, FreightType.RAW_METALS_PRECIOUS),
	METALS_RARE("Rare Metals", true, FreightType.RAW_METALS_RARE),
	METALS_SUPERHEAVY("Superheavy Metals", true, FreightType.RAW_METALS_SUPERHEAVY),
	MINERALS_INDUSTRIAL("Industrial Minerals", false, FreightType.RAW_INDUSTRIAL),
	MINERALS_ORGANIC("Organic Minerals", false, FreightType.RAW_COMPOUNDS_ORGANIC),
	MINERALS_INORGANIC("Inorganic Minerals", false, FreightType.RAW_COMPOUNDS_INORGANIC),
	WATER("Water", false, FreightType.RAW_WATER),
	E_FILAMENTS("E-Filaments", true, FreightType.RAW_E_FILAMENTS),
	Q_FILAMENTS("Q-Filaments", true, FreightType.RAW_Q_FILAMENTS),
	/**
	 * Gemstones and ornamental minerals map straight to merchandise freight, and no
	 * RefineryFactory recipe takes them.
	 */
	MERCHANDISE_GEMSTONES("Gemstones", true, FreightType.MERCHANDISE_GEMSTONES),
	MERCHANDISE_MINERALS_ORNAMENTAL("Ornamental Minerals", true, FreightType.MERCHANDISE_MINERALS_ORNAMENTAL);

	private final String description;
	private final boolean rare;
	private final FreightType freightType;

	private ResourceType(String description, boolean rare, FreightType freightType) {
		this.description = description;
		this.rare = rare;
		this.freightType = freightType;
	}

	/**
	 * The freight that mining this resource produces.
	 */
	public FreightType getFreightType() {
		return freightType;
	}

	public boolean isRare() {
		return rare;
	}

	@Override
	public String toString() {
		// Gives the display label. Code that needs the constant's name must use name().
		return description;
	}
}
