/*
 * Immutable bundle of six munition amounts, one per stock kind in MunitionModel, set once through
 * the constructor and read through getters.
 */
package diaspora.solar.object.fleet.member;

public class MunitionSupply {
	private final long nova;
	private final long complexNova;
	private final long antimatter;
	private final long collapsedAntimatter;
	private final long mirrorField;
	private final long ablativeArmour;

	/**
	 * The no-argument form gives an empty supply with every amount zero.
	 */
	public MunitionSupply() {
		this(0, 0, 0, 0, 0, 0);
	}

	/**
	 * Arguments are stored as given, with no range check, so negative amounts are kept.
	 */
	public MunitionSupply(
			long nova, long complexNova, long antimatter,
			long collapsedAntimatter, long mirrorField,
			long ablativeArmour) {
		this.nova = nova;
		this.complexNova = complexNova;
		this.antimatter = antimatter;
		this.collapsedAntimatter = collapsedAntimatter;
		this.mirrorField = mirrorField;
		this.ablativeArmour = ablativeArmour;
	}

	public long getNova() {
		return nova;
	}

	public long getComplexNova() {
		return complexNova;
	}

	public long getAntimatter() {
		return antimatter;
	}

	public long getCollapsedAntimatter() {
		return collapsedAntimatter;
	}

	public long getMirrorField() {
		return mirrorField;
	}

	public long getAblativeArmour() {
		return ablativeArmour;
	}
}
