/*
 * Exercises Participant, the engagement wrapper around a single fleet member. One test checks that
 * an EM effector keeps its lock through two integrity checks after losing half its EPM capacity.
 * Another checks that a PhysicalDissociator hit stronger than the deflector field reaches the
 * hull. The last checks that hull damage pulls the adjusted threat below the active threat.
 */
package diaspora.solar.object.fleet.engagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.faction.FleetDesign;
import diaspora.faction.FleetDesignMember;
import diaspora.hardpoint.EmplacementType;
import diaspora.installation.StartedFleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A warship in an engagement: its effectors, and the hits it takes.
 */
class ParticipantTest {

	@Test
	void lockedEffectorKeepsItsLockWhileRecoveringFromPartialEPMDamage() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		// The player's warship is deployed Forward; the target below is a privateer ship built
		// from its first design and wrapped in its own Participant under the lock.
		Participant participant = new Participant(StartedFleet.create(context, Designation.Military));
		participant.setDeployment(DeploymentArea.Forward);
		Faction privateer = context.getFactionManager().getPrivateerFaction();
		Participant[] target = new Participant[1];
		NewGame.locked(() -> target[0] = new Participant(new FleetDesign(Designation.None,
				List.of(new FleetDesignMember(privateer.getShipDesignsList().get(0)))).create(privateer, null, context)
				.getConstituents().get(0)));
		// The EM emplacement needs no munitions, so it can report its lock.
		Effector effector = participant.getEffectors().stream()
				.filter(e -> e.getEmplacement().getType() == EmplacementType.ElectroMagnetic).findFirst().get();
		// The target is set and committed before any damage, so the later assertion shows the lock
		// being kept, not gained.
		effector.setTarget(target[0], null);
		effector.commitTargetting();
		// Half of what remains is hit, e.g. 50 of a remaining 100.
		effector.incEPMDamage(effector.getRemainingEPMCapacity() / 2);
		// Two turns of recovery, each leaving the EPM short of full.
		participant.checkIntegrity();
		participant.checkIntegrity();
		assertEquals(EffectorState.Locked, effector.getState());
	}

	@Test
	void dissociatorHitBeyondTheDeflectorFieldReachesTheHull() throws Exception {
		DiasporaContext context = NewGame.start();
		FleetMember member = StartedFleet.create(context, Designation.Military);
		Participant participant = new Participant(member);
		// The strength is 100 times the deflector field strength plus 100; with a field strength
		// of 2 the hit carries 300.
		participant.receiveHit(new EffectorImpact(EmplacementType.PhysicalDissociator,
				(long) (100 * member.getDeflectorFieldStrength()) + 100, 1d, 1d, 1d));
		assertTrue(member.getDamage() > 0L);
	}

	@Test
	void hullDamageLowersTheAdjustedThreat() throws Exception {
		DiasporaContext context = NewGame.start();
		FleetMember member = StartedFleet.create(context, Designation.Military);
		Participant participant = new Participant(member);
		// A tenth of the member's volume, e.g. 100 of 1000, is dealt as damage before the two
		// threat values are compared.
		member.receiveDamage(member.getVolume() / 10);
		assertTrue(participant.getAdjustedThreatValue() < participant.getActiveThreatValue());
	}
}
