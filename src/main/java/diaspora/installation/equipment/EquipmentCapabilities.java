package diaspora.installation.equipment;

import diaspora.faction.DefaultFactionKnowledge;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Proficiency;
import diaspora.hardpoint.EmplacementType;
import diaspora.renderer.DoubleProperty;
import diaspora.renderer.LongProperty;

/**
 * The sum "technical" capabilities of a series of
 * equipment.
 */
public class EquipmentCapabilities {
	/**
	 * Shared by every instance built with the no-argument constructor, so one knowledge object
	 * backs all default capability sets.
	 */
	private static final FactionKnowledge DEFAULT_FACTION_KNOWLDEGE=
		new DefaultFactionKnowledge();
	/**
	 * Not final: every proficiency-scaled getter reads it at call time, so replacing it changes
	 * all later results at once.
	 */
	private FactionKnowledge factionKnowledge;
	private final DoubleProperty warp=new DoubleProperty();
	private final DoubleProperty jump=new DoubleProperty();
	private final LongProperty deflector=new LongProperty();
	private final LongProperty epm=new LongProperty();
	private final LongProperty armour=new LongProperty();
	private final LongProperty deflectorStabilizer=new LongProperty();
	private final LongProperty epmAgency=new LongProperty();
	
	/**
	 * Construct a new, default, EquipmentCapabilities
	 */
	public EquipmentCapabilities() {
		this(DEFAULT_FACTION_KNOWLDEGE);
	}
	
	/**
	 * Construct a new, default, EquipmentCapabilites
	 * based on the given FactionKnowledge
	 */
	public EquipmentCapabilities(final FactionKnowledge factionKnowledge) {
		this.factionKnowledge=factionKnowledge;
	}
	
	/**
	 * Change the faction knowledge. This
	 * will immediately impact all techological
	 * values provided by this
	 * EquipmentCapabilities instance.
	 * 
	 * The default is the standard metagame.
	 * This can be modified to create an alternative
	 * metagame (e.g. "sandbox")
	 */
	public void setFactionKnowledge(final FactionKnowledge factionKnowledge) {
		this.factionKnowledge=factionKnowledge;
	}
	
	/**
	 * Clears the summed current and desired values of every property, so capabilities can be
	 * re-accumulated from scratch without double counting.
	 */
	public void reset() {
		warp.clear();
		jump.clear();
		deflector.clear();
		epm.clear();
		armour.clear();
		deflectorStabilizer.clear();
		epmAgency.clear();
	}

	/**
	 * Each inc method adds one equipment's contribution; current reflects usable modules, desired
	 * the full specified modules.
	 */
	public void incWarp(double current,double desired) {
		warp.inc(current,desired);
	}
	
	public void incJump(double current,double desired) {
		jump.inc(current,desired);
	}
	
	public void incDeflector(long current,long desired) {
		deflector.inc(current,desired);
	}
	
	public void incDeflectorStabiliser(long current,long desired) {
		deflectorStabilizer.inc(current,desired);
	}
	
	public void incEPMAgency(long current,long desired) {
		epmAgency.inc(current,desired);
	}
	
	public void incEPM(long current,long desired) {
		epm.inc(current,desired);
	}
	
	public void incArmour(long current,long desired) {
		armour.inc(current,desired);
	}
	
	/**
	 * Zero modules or no current jump capability gives range zero, which also keeps the division
	 * by the module power from running with a zero divisor.
	 */
	public double getJumpDriveRange(final long modules) {
		if (modules == 0)
			return 0;
		
		if (jump.getCurrent() == 0)
			return 0;
		
		// Range shrinks as modules grow: 1000 modules give a divisor of 1000^1.24, about 5248.
		return getJumpDriveRange(jump.getCurrent(),Math.pow(modules,1.240));
	}
	
	public DoubleProperty getJumpDriveRangeProperty(final long modules) {
		if (modules == 0)
			return DoubleProperty.ZERO;
		
		// Returns ZERO only when both values are zero; if just one is zero the private helper
		// yields 0 for that side.
		if (jump.getCurrent() == 0.0 &&
			jump.getDesired() == 0.0)
			return DoubleProperty.ZERO;
		
		final double delta=
			Math.pow(modules,1.240);
		
		return new DoubleProperty(
				getJumpDriveRange(jump.getCurrent(),delta),
				getJumpDriveRange(jump.getDesired(),delta)
				);
	}
	
	/**
	 * A zero value yields 0 rather than the 0.1 base, so no drive never reports a small nonzero
	 * range.
	 */
	private double getJumpDriveRange(final double jumpRangeValue,final double delta) {
		if (jumpRangeValue == 0)
			return 0;
		
		// Example: value 1000 with factor 1.0 and divisor 10 gives 0.1 + 10*1000/10 = 1000.1.
		return 
			0.100 +
			(10.000 *
				jumpRangeValue *
				getProficiencyFactor(Proficiency.JumpRange) /
				delta);
	}
	
	/**
	 * The offset is added to both the current and desired warp power before scaling by proficiency
	 * and dividing by modules^1.26.
	 */
	public DoubleProperty getWarpAccelerationGProperty(final long modules,final double offset) {
		if (modules == 0)
			return DoubleProperty.ZERO;
		
		final double delta=
			Math.pow(modules,1.260);
		final double proficiencyFactor=
					getProficiencyFactor(Proficiency.WarpAcceleration);

		return new DoubleProperty(
				30.000 * (warp.getCurrent()+offset) * proficiencyFactor  / delta ,
				30.000 * (warp.getDesired()+offset) * proficiencyFactor / delta
				);
	}
	
	
	/**
	 * Only the current half of the property is used here.
	 */
	public double getWarpAccelerationG(final long modules,final double offset) {
		// TODO NOT SURE THIS IS AGAINST THE CURRENT VALUE...
		return getWarpAccelerationGProperty(modules,offset).getCurrent();
	}
	
	public double getDeflectorFieldStrength(final long modules) {
		if (modules == 0)
			return 0;
		
		// Strength values are divided by this area, so the same equipment spreads thinner on a
		// larger hull.
		final double hullSurfaceArea=
			getHullSurfaceArea(modules);
		
		// Example: current 1000, factor 1.0, 1000 modules gives area 5*1000^0.666, about 499, so
		// about 64.1.
		return
			32.0 *
			deflector.getCurrent() *
			getProficiencyFactor(Proficiency.DeflectorStrength) /
			hullSurfaceArea;
	}
	
	public double getDesiredDeflectorFieldStrength(final long modules) {
		if (modules == 0)
			return 0;
		
		final double hullSurfaceArea=
			getHullSurfaceArea(modules);
		
		return
			32.0 *
			deflector.getDesired() *
			getProficiencyFactor(Proficiency.DeflectorStrength) /
			hullSurfaceArea;
	}
	
	public double getDeflectorStabiliserBoost(final long modules) {
		if (modules == 0)
			return 0;
		
		final double hullSurfaceArea=
			getHullSurfaceArea(modules);
		
		return
			12.000 *
			deflectorStabilizer.getCurrent() *
			getProficiencyFactor(Proficiency.DeflectorStabilization) /
			hullSurfaceArea;
	}
	
	public double getEPMAgencyBoost(final long modules) {
		if (modules == 0)
			return 0;
		
		final double hullSurfaceArea=
			getHullSurfaceArea(modules);
		
		return
			32.0 *
			epmAgency.getCurrent() *
			getProficiencyFactor(Proficiency.EPMAgency) /
			hullSurfaceArea;
	}
	
	public double getEPMStrength(final long modules) {
		if (modules == 0)
			return 0;
		
		final double hullSurfaceArea=
			getHullSurfaceArea(modules);
		
		return
			32.0 *
			epm.getCurrent() *
			getProficiencyFactor(Proficiency.EPMStrength) /
			hullSurfaceArea;
	}
	
	public double getDesiredEPMStrength(final long modules) {
		if (modules == 0)
			return 0;
		
		final double hullSurfaceArea=
			getHullSurfaceArea(modules);
		
		return
			32.0 *
			epm.getDesired() *
			getProficiencyFactor(Proficiency.EPMStrength) /
			hullSurfaceArea;
	}
	
	// TODO SHOULD THIS BE A SPHERE SURFACE ??
	public static double getHullSurfaceArea(long modules) {
		// Roughly a two-thirds power of module count, scaled by 5; zero modules give area 0, which
		// is why callers return early on zero.
		return 5.000 * Math.pow(modules,0.666);
	}
	
	public double getArmourStrength(long modules) {
		if (modules == 0)
			return 0;
		
		final double hullSurfaceArea=
			getHullSurfaceArea(modules);
		
		return
			32.0 *
			armour.getCurrent() *
			getProficiencyFactor(Proficiency.ArmourStrength) /
			hullSurfaceArea;
	}
	
	public double getDesiredArmourStrength(long modules) {
		if (modules == 0)
			return 0;
		
		final double hullSurfaceArea=
			getHullSurfaceArea(modules);
		
		return
			32.0 *
			armour.getDesired() *
			getProficiencyFactor(Proficiency.ArmourStrength) /
			hullSurfaceArea;
	}
	
	public double getNovaYieldMultiplier() {
		return getProficiencyFactor(Proficiency.NovaYield);
	}
	
	public double getAntiMatterYieldMultiplier() {
		return getProficiencyFactor(Proficiency.AntiMatterYield);
	}
	
	public double getEMYieldMultiplier() {
		return getProficiencyFactor(Proficiency.EMYield);
	}
	
	public double getDissociatorYieldMultiplier() {
		return getProficiencyFactor(Proficiency.DissociatorYield);
	}
	
	public int getTargettingBonus() {
		return getProficiencyAbsolute(Proficiency.Targetting);
	}
	
	public int getEvasionBonus() {
		return getProficiencyAbsolute(Proficiency.Evasion);
	}
	
	/**
	 * Returns the deflector resistance multiplier
	 * for the given weapon type, scaled by the
	 * faction's proficiency.
	 */
	public double getDeflectorResistanceMultiplier(final EmplacementType emplacementType) {
		// Types with no case here get a flat 1.0 that ignores proficiency.
		switch (emplacementType) {
		case PhysicalDissociator:
			// Actual "wash" strength is 1.0. The
			// only difference in how the deflector works
			// is the building material of the projectors.
			return 
				1.000 * 
				getProficiencyFactor(Proficiency.DeflectorDissociatorResistance);
			
		case NovaEmission:
			// Actual "wash" strength is 1.0. The
			// only difference in how the deflector works
			// is the building material of the projectors.
			return 
				1.000 * 
				getProficiencyFactor(Proficiency.DeflectorNovaResistance);
			
		case AntiMatter:
			// Deflector is twice times less effective
			// against eating sulfer.
			return 
				2.000 *
				getProficiencyFactor(Proficiency.DeflectorAntiMatterResistance);
			
		default:
			return 1.000;
		}
	}
	
	public double getEPMResistanceMultiplier() {
		// TODO Investigate if this should change based on weapon type...
		return 1.000 * getProficiencyFactor(Proficiency.EPMStrength); 
	}
	
	public double getArmourResistanceMultiplier(final EmplacementType emplacementType) {
		switch (emplacementType) {
		case AntiMatter:
			// "standard" sulfer eater
			return 
				1.000 *
				getProficiencyFactor(Proficiency.ArmourAntiMatterResistance);
			
		case NovaEmission:
			// A nova torpedo is enormously more penetrative
			// than a "standard" sulfer eater
			return
				4.000  *
				getProficiencyFactor(Proficiency.ArmourNovaResistance);
			
		default:
			return 1.000;
		}
	}
	
	public double getHullResistanceMultiplier(final EmplacementType emplacementType) {
		switch (emplacementType) {
		case PhysicalDissociator:
			// Dissociators don't have any special
			// penetrative power against an unarmoured
			// hull.
			return 
				1.000 *
				getProficiencyFactor(Proficiency.HullDissociatorResistance);
			
		case NovaEmission:
			// Nova's are twice more effective as "standard"
			// sulfer eating weapons against and unarmoured
			// hull
			return 
				2.000 *
				getProficiencyFactor(Proficiency.HullNovaResistance);
			
		case AntiMatter:
			// "standard" sulfer eater
			return 
				1.000 *
				getProficiencyFactor(Proficiency.HullAntiMatterResistance);
			
		default:
			return 1.000;
		}
	}
	
	/**
	 * Truncates the knowledge value to an int for additive bonuses, unlike getProficiencyFactor
	 * which keeps the fraction.
	 */
	private int getProficiencyAbsolute(final Proficiency p) {
		// Useful in cases where you want to apply a technology
		// that provides a bonus rather than a multiplier
		return (int)factionKnowledge.get(p).intValue();
	}
	
	private double getProficiencyFactor(final Proficiency p) {
		return factionKnowledge.get(p).doubleValue();
	}
	
	/**
	 * Cube root of modules divided by 10, rounded up: 1000 modules gives 10/10 = class 1, and 1001
	 * modules gives class 2.
	 */
	public static int getHullClass(final long hullModules) {
		// The implicit cube function for size class
		// is Size = (10*n)^3
		return 
		(int)Math.ceil(
				Math.pow(
						hullModules,
						0.333333333
				)
			/ 10.000
		);
	}
	
	public static String hullClassToString(final long hullModules) {
		final int hullClass=getHullClass(hullModules);
		// Class minus one supplies the lower bound; for class 1 this is 0, for class 2 it is 1000.
		final long minHullVolumeTCM=
			getMaxHullVolumeForHullClass(hullClass-1);
		final long maxHullVolumeTCM=
			getMaxHullVolumeForHullClass(hullClass);
		
		return String.format("%,d [%,d-%,d]",hullClass,minHullVolumeTCM,maxHullVolumeTCM);
	}
	
	public static long getMaxHullModulesForClass(long hullClass) {
		// Integer division by 30 truncates; class 1 gives 1000/30 = 33.
		return getMaxHullVolumeForHullClass(hullClass) / 30L;
	}
	
	private static long getMaxHullVolumeForHullClass(long hullClass) {
		// Multiplication in long; class 10 gives 100^3 = 1,000,000.
		final long g=hullClass * 10;
		return g * g * g;
	}

}
