/*
 * A MunitionModel whose supplies never run out. Stock and desired levels are fixed at 1000 * 10000
 * = 10,000,000, the setters and calcDesires do nothing, and acquire calls give the same result as
 * check calls, with nothing used up. The constructor arguments decide what is returned: nova and
 * antimatter calls return their impact modifiers, while mirror field and ablative armour report
 * either the full amount or 0 according to their flags. The no-argument constructor sets both
 * modifiers to 1.0 and both flags to false. The two views are each built once and reused.
 */
package diaspora.solar.object.fleet.member;

import diaspora.installation.InstallationDefensiveMunitionView;
import diaspora.installation.InstallationMagazineView;

public class InfiniteMunitionModel implements MunitionModel {
	/**
	 * Both views get this model while the fields are being initialised, which happens before the
	 * constructor body assigns the modifiers and flags.
	 */
	private final InstallationMagazineView magazineView = new InstallationMagazineView( this );
	private final InstallationDefensiveMunitionView defensiveView = new InstallationDefensiveMunitionView( this );

	private final double novaImpactModifier;
	private final double amImpactModifier;

	private final boolean hasMirrorField;
	private final boolean hasAblativeArmour;

	public InfiniteMunitionModel() {
		this( 1.0, 1.0, false, false );
	}
	
	public InfiniteMunitionModel( final double novaImpactModifier, final double amImpactModifier, final boolean hasMirrorField, final boolean hasAblativeArmour ) {
		this.novaImpactModifier = novaImpactModifier;
		this.amImpactModifier = amImpactModifier;
		this.hasMirrorField = hasMirrorField;
		this.hasAblativeArmour = hasAblativeArmour;
	}

	/* (non-Javadoc)
	 * @see diaspora.solar.object.fleet.member.MunitionModel#setNova(long)
	 */
	public void setNova( final long newNova ) {
		// NOOP
	}

	/* (non-Javadoc)
	 * @see diaspora.solar.object.fleet.member.MunitionModel#setAntimatter(long)
	 */
	public void setAntimatter( long newAntimatter ) {
		// NOOP
	}

	/* (non-Javadoc)
	 * @see diaspora.solar.object.fleet.member.MunitionModel#getNova()
	 */
	public long getNova() {
		return 1000 * 10000l;
	}
	
	  public long getComplexNova() {
			// Complex nova is reported only when the modifier is strictly above 1.0. With the
			// default of 1.0 this returns 0; with 1.5 it returns 10,000,000.
			return novaImpactModifier > 1.0 ? 1000 * 10000l : 0;
	  }
	/* (non-Javadoc)
	 * @see diaspora.solar.object.fleet.member.MunitionModel#getDesiredNova()
	 */
	public long getDesiredNova() {
		return 1000 * 10000l;
	}

	/* (non-Javadoc)
	 * @see diaspora.solar.object.fleet.member.MunitionModel#getDesiredAntimatter()
	 */
	public long getDesiredAntimatter() {
		return 1000 * 10000l;
	}

	/* (non-Javadoc)
	 * @see diaspora.solar.object.fleet.member.MunitionModel#getAntimatter()
	 */
	public long getAntimatter() {
		return 1000 * 10000l;
	}

	public long getCollapsedAntimatter() {
		// Same rule as complex nova: for example, a modifier of 1.0 gives 0 and a modifier of 2.0
		// gives 10,000,000.
		return amImpactModifier > 1.0 ? 1000 * 10000l : 0;	  
	}

	/* (non-Javadoc)
	 * @see diaspora.solar.object.fleet.member.MunitionModel#calcDesires()
	 */
	public void calcDesires() {
		// NOOP
	}

	/* (non-Javadoc)
	 * @see diaspora.solar.object.fleet.member.MunitionModel#acquireNova(long)
	 */
	public double acquireNova( long amount ) {
		// The requested amount is ignored and the nova impact modifier is always returned, so the
		// default model gives 1.0 for any amount.
		return novaImpactModifier;
	}

	/* (non-Javadoc)
	 * @see diaspora.solar.object.fleet.member.MunitionModel#acquireAntimatter(long)
	 */
	public double acquireAntimatter( long amount ) {
		return amImpactModifier;
	}

	/* (non-Javadoc)
	 * @see diaspora.solar.object.fleet.member.MunitionModel#checkNova(long)
	 */
	public double checkNova( long amount ) {
		// Returns the same value as acquireNova, because acquiring uses nothing up.
		return novaImpactModifier;
	}

	/* (non-Javadoc)
	 * @see diaspora.solar.object.fleet.member.MunitionModel#checkAntimatter(long)
	 */
	public double checkAntimatter( long amount ) {
		return amImpactModifier;
	}

	/* (non-Javadoc)
	 * @see diaspora.solar.object.fleet.member.MunitionModel#getMagazineView()
	 */
	public InstallationMagazineView getMagazineView() {
		return magazineView;
	}

	  public void setComplexNova( long newNova ) {
	    // NOOP
	  }

	  public void setCollapsedAntimatter( long newAntimatter ) {
	    // NOOP  
	  }

	public long getMirrorField() {
		// With the flag off this returns 0, even though getDesiredMirrorField still reports
		// 10,000,000.
		return hasMirrorField ? 1000 * 10000l : 0l;
	}

	public long getDesiredMirrorField() {
		return 1000 * 10000l;
	}

	public boolean acquireMirrorField( long desired ) {
		// The desired amount is ignored; success depends only on the constructor flag.
		return hasMirrorField;
	}

	public boolean checkMirrorField( long desired ) {
		return hasMirrorField;
	}

	public void setMirrorField( long value ) {
		//NOOP
	}

	public long getAblativeArmour() {
		// Works like the mirror field: 10,000,000 when the flag is set, otherwise 0.
		return hasAblativeArmour ? 1000 * 10000l : 0l;
	}

	public long getDesiredAblativeArmour() {
		return 1000 * 10000l;
	}

	public boolean acquireAblativeArmour( long desired ) {
		return hasAblativeArmour;
	}

	public boolean checkAblativeArmour( long desired ) {
		return hasAblativeArmour;
	}

	public void setAblativeArmour( long value ) {
		//NOOP
	}

	public InstallationDefensiveMunitionView getDefensiveMunitionView() {
		return defensiveView;
	}
}
