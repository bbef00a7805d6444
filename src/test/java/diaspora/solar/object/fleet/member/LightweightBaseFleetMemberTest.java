/*
 * Grows an Empire naval base from 1000 to 1100 modules through the running game. It then checks
 * that the base's desired armour and deflector strengths equal those of a base constructed
 * directly at 1100 modules, so growing and building compute strength the same way.
 */
package diaspora.solar.object.fleet.member;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.faction.Group;
import diaspora.installation.StartedFleet;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.storyline.classic.factions.empire.EmpireClassicFactionController;
import diaspora.storyline.classic.factions.empire.EmpireGroupStaticData;

import org.junit.jupiter.api.Test;

class LightweightBaseFleetMemberTest {

	@Test
	void aBaseGrownByAConstructionStepIsAsStrongAsOneBuiltAtThatSize() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Faction empire = context.getFactionManager().getFactions().stream().filter(f -> f.getGroup() == Group.Empire).findFirst().get();
		Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), "Base"));
		// A one-element array lets the locked lambda hand the created base back out.
		LightweightBaseFleetMember[] base = new LightweightBaseFleetMember[1];
		NewGame.locked(() -> {
			fleet.init(context);
			fleet.setFaction(empire);
			base[0] = ((EmpireClassicFactionController) empire.getFactionController()).addNavalBaseFleetMember(context, fleet, 1000L);
			// One step grows 1000 modules by more than 100.
			base[0].setDesiredModules(1100L);
		});
		// The count must reach exactly 1100 within the 15000 limit given to runUntil, or the
		// assertion fails.
		assertTrue(StartedFleet.runUntil(context, () -> base[0].getModules() == 1100L, 15000L));
		// The reference base uses the same naval base template and a fresh Empire skill model at
		// 1100 modules, and is never put in a fleet.
		LightweightBaseFleetMember built = new LightweightBaseFleetMember(0L, 1100L, EmpireGroupStaticData.STATION_NAVALBASE_TEMPLATE, EmpireGroupStaticData.createSkillModel());
		assertEquals(built.getDesiredArmourStrength(), base[0].getDesiredArmourStrength());
		assertEquals(built.getDesiredDeflectorFieldStrength(), base[0].getDesiredDeflectorFieldStrength());
	}
}
