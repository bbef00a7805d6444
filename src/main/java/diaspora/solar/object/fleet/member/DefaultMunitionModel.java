/*
 * Tracks a fleet member's offensive charges (nova and antimatter, each with a second higher-grade
 * pool) and defensive munitions (mirror field and ablative armour), together with target levels
 * for each. calcDesires derives every target from the hull's active hardpoints and its
 * installation's equipment bay. Changes to offensive stock refresh the magazine view, and changes
 * to defensive stock refresh the defensive view. The acquire methods consume stock and the check
 * methods report the same outcome without consuming anything.
 */
package diaspora.solar.object.fleet.member;

import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.HardpointModel;
import diaspora.installation.InstallationDefensiveMunitionView;
import diaspora.installation.InstallationMagazineView;

public class DefaultMunitionModel implements MunitionModel {

	/**
	 * munition charges per SCU
	 */
	public static final long MUNITION_CHARGES_PER_SCU = 512;

	/**
	 * magazine capacity per unit of active Nova or antimatter emplacement
	 */
	public static final long MAGAZINE_CAPACITY_PER_VOL = 10000;

	/**
	 * ablative armour capacity per armour module
	 */
	public static final long ABLATIVE_ARMOUR_CAPACITY_PER_VOL = 16;

	/**
	 * mirror field capacity per deflector module
	 */
	public static final long MIRROR_FIELD_CAPACITY_PER_VOL = 16;

	private final FleetMemberHullModel hullModel;
	/**
	 * Both views are built while field initialisers run, which is before the constructor body
	 * assigns hullModel, so each view receives this model before construction finishes.
	 */
	private final InstallationMagazineView magazineView = new InstallationMagazineView(this);
	private final InstallationDefensiveMunitionView defensiveView = new InstallationDefensiveMunitionView(this);

	private long nova = 0;
	private long complexNova = 0;
	private long antimatter = 0;
	private long collapsedAntimatter = 0;
	/**
	 * The desired values are written only by calcDesires and stay 0 until it is first called.
	 */
	private long desiredNova = 0;
	private long desiredAntimatter = 0;
	
	// defense emplacement munition
	private long mirrorField = 0;
	private long desiredMirrorField = 0;
	private long ablativeArmour = 0;
	private long desiredAblativeArmour = 0;

	public DefaultMunitionModel(FleetMemberHullModel hullModel) {
		this.hullModel = hullModel;
	}

	@Override
	public long getNova() {
		return nova;
	}

	@Override
	public long getAntimatter() {
		return antimatter;
	}

	@Override
	public long getDesiredNova() {
		return desiredNova;
	}

	@Override
	public long getDesiredAntimatter() {
		return desiredAntimatter;
	}

	@Override
	public double acquireNova(long charges) {
		// Draws the whole request from the complex pool first (result 2), else from the basic pool
		// (result 1), and never splits it across pools: with complexNova 3 and nova 10, a request
		// of 5 takes 5 from nova and returns 1, while a request of 12 takes nothing and returns 0.
		if (complexNova >= charges) {
			complexNova -= charges;
			magazineView.update();
			return 2;
		} else if (nova >= charges) {
			nova -= charges;
			magazineView.update();
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public double checkNova(long charges) {
		// Returns the same grade acquireNova would for this request, but leaves both pools and the
		// view untouched.
		if (complexNova >= charges) {
			return 2;
		} else if (nova >= charges) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public double acquireAntimatter(long charges) {
		// Same all-or-nothing preference as acquireNova, with collapsedAntimatter as the
		// higher-grade pool returning 2.
		if (collapsedAntimatter >= charges) {
			collapsedAntimatter -= charges;
			magazineView.update();
			return 2;
		} else if (antimatter >= charges) {
			antimatter -= charges;
			magazineView.update();
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public double checkAntimatter(long charges) {
		if (collapsedAntimatter >= charges) {
			return 2;
		} else if (antimatter >= charges) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public void setNova(long nova) {
		// Setters overwrite a pool with no bounds check and then refresh the magazine view so
		// displays match the new stock.
		this.nova = nova;
		magazineView.update();
	}

	@Override
	public void setAntimatter(long antimatter) {
		this.antimatter = antimatter;
		magazineView.update();
	}

	@Override
	public void setComplexNova(long nova) {
		this.complexNova = nova;
		magazineView.update();
	}

	@Override
	public void setCollapsedAntimatter(long antimatter) {
		this.collapsedAntimatter = antimatter;
		magazineView.update();
	}

	@Override
	public void calcDesires() {
		long numNova = 0;
		long numAntimatter = 0;

		// Only hardpoints that are active and have an emplacement count, and each adds unit size
		// times units to its type's total; all other emplacement types are ignored.
		for (HardpointModel hdpm : hullModel.getHardpoints()) {
			Emplacement e = hdpm.getEmplacement();
			if (e != null && hdpm.isActive()) {
				switch (e.getType()) {
				case AntiMatter:
					numAntimatter += e.getUnitSize() * e.getUnits();
					break;
				case NovaEmission:
					numNova += e.getUnitSize() * e.getUnits();
					break;
				default:
					break;
				}
			}
		}

		// Example: one active nova emplacement with unit size 2 and 3 units gives numNova 6, so
		// desiredNova is 60000.
		desiredNova = numNova * MAGAZINE_CAPACITY_PER_VOL;
		desiredAntimatter = numAntimatter * MAGAZINE_CAPACITY_PER_VOL;
		// Defensive targets come from the specified module counts rather than hardpoints; for
		// example, 4 armour modules give a desired ablative armour of 64.
		desiredMirrorField = hullModel.getInstallation().getEquipmentBayModel().getSpecifiedDeflectorModules() * MIRROR_FIELD_CAPACITY_PER_VOL;
		desiredAblativeArmour = hullModel.getInstallation().getEquipmentBayModel().getSpecifiedArmourModules() * ABLATIVE_ARMOUR_CAPACITY_PER_VOL;
		// Both views are refreshed because this method changes the targets shown by each.
		magazineView.update();
		defensiveView.update();
	}

	@Override
	public InstallationMagazineView getMagazineView() {
		return magazineView;
	}

	@Override
	public long getComplexNova() {
		return complexNova;
	}

	@Override
	public long getCollapsedAntimatter() {
		return collapsedAntimatter;
	}

	@Override
	public long getMirrorField() {
		return mirrorField;
	}

	@Override
	public long getDesiredMirrorField() {
		return desiredMirrorField;
	}

	@Override
	public boolean acquireMirrorField(long munitions) {
		// All-or-nothing: the stock is reduced only when it covers the whole request, and the
		// defensive view is refreshed only on success.
		if (mirrorField >= munitions) {
			mirrorField -= munitions;
			defensiveView.update();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean checkMirrorField(long munitions) {
		return mirrorField >= munitions;
	}

	@Override
	public void setMirrorField(long mirrorField) {
		this.mirrorField = mirrorField;
		defensiveView.update();
	}

	@Override
	public long getAblativeArmour() {
		return ablativeArmour;
	}

	@Override
	public long getDesiredAblativeArmour() {
		return desiredAblativeArmour;
	}

	@Override
	public boolean acquireAblativeArmour(long munitions) {
		// Same rule as acquireMirrorField, applied to ablative armour.
		if (ablativeArmour >= munitions) {
			ablativeArmour -= munitions;
			defensiveView.update();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean checkAblativeArmour(long munitions) {
		return ablativeArmour >= munitions;
	}

	@Override
	public void setAblativeArmour(long ablativeArmour) {
		this.ablativeArmour = ablativeArmour;
		defensiveView.update();
	}

	@Override
	public InstallationDefensiveMunitionView getDefensiveMunitionView() {
		return defensiveView;
	}

}
