/*
 * Builds one FactionKnowledge when the class loads and fills it with the Federation's starting
 * proficiencies in a static block, so every reader of the field gets that same instance.
 */
package diaspora.storyline.classic.factions.federation;

import diaspora.faction.DefaultFactionKnowledge;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Proficiency;

/**
 * Shared static data of the Federation: the knowledge its factions start with.
 */
public class FederationGroupStaticData {

	/**
	 * Public and mutable: a later set through this field changes the values seen by every
	 * Federation faction that reads it.
	 */
	public static final FactionKnowledge factionKnowledge = new DefaultFactionKnowledge();
	static {
		// Each value sits a step above the interior group's: 1.35 against 1.3 on the multiplier
		// proficiencies, 22 against 20 for targetting and evasion, and 240 against 225 for fleet
		// coordination.
		factionKnowledge.set(Proficiency.AntiMatterYield, 1.35);
		factionKnowledge.set(Proficiency.NovaYield, 1.35);
		factionKnowledge.set(Proficiency.EMYield, 1.35);
		factionKnowledge.set(Proficiency.DissociatorYield, 1.35);
		factionKnowledge.set(Proficiency.Targetting, 22);
		factionKnowledge.set(Proficiency.Evasion, 22);
		factionKnowledge.set(Proficiency.FleetCoordination, 240);
		factionKnowledge.set(Proficiency.ArmourAntiMatterResistance, 1.35);
		factionKnowledge.set(Proficiency.ArmourNovaResistance, 1.35);
		factionKnowledge.set(Proficiency.ArmourStrength, 1.35);
		factionKnowledge.set(Proficiency.DeflectorDissociatorResistance, 1.35);
		factionKnowledge.set(Proficiency.DeflectorAntiMatterResistance, 1.35);
		factionKnowledge.set(Proficiency.DeflectorNovaResistance, 1.35);
		factionKnowledge.set(Proficiency.DeflectorStabilization, 1.35);
		factionKnowledge.set(Proficiency.DeflectorStrength, 1.35);
		factionKnowledge.set(Proficiency.EPMAgency, 1.35);
		factionKnowledge.set(Proficiency.EPMStrength, 1.35);
		factionKnowledge.set(Proficiency.HullArchitecture, 42);
		factionKnowledge.set(Proficiency.HullAntiMatterResistance, 1.35);
		factionKnowledge.set(Proficiency.HullNovaResistance, 1.35);
		factionKnowledge.set(Proficiency.HullDissociatorResistance, 1.35);
		// Jump range 1.15 and extraction 1.25 stand against the interior 1.1 and 1.2, as hull
		// architecture 42 does against 40, while warp acceleration stays at 1.1 in both.
		factionKnowledge.set(Proficiency.JumpRange, 1.15);
		factionKnowledge.set(Proficiency.WarpAcceleration, 1.1);
		factionKnowledge.set(Proficiency.ExtractionYield, 1.25);
	}
}
