package diaspora.solar.object.fleet.engagement;

import static org.junit.jupiter.api.Assertions.assertFalse;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.faction.FleetDesign;
import diaspora.faction.FleetDesignMember;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.LightweightMobileFleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The loot that follows a won engagement.
 */
class EngagementDialogTest {

	@Test
	void lootOfABeatenFleetWithADisabledShipLeftClosesTheEngagement() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Fleet winner = context.getFactionManager().getPlayerFaction().getFleetsList().get(0);
		Faction privateer = context.getFactionManager().getPrivateerFaction();
		EngagementDialog[] dialog = new EngagementDialog[1];
		NewGame.locked(() -> {
			// The player has sighted a stationary foreign fleet, as when its system is monitored.
			Fleet base = context.getFactionManager().getFactions().stream().filter(f -> !f.isPlayerFaction())
					.flatMap(f -> f.getFleets().stream()).filter(f -> !f.isMobile()).findFirst().get();
			base.getSolarModel().getVolume().monitoredFleetAdded(base);
			// Only a design with cargo capacity leaves commodities to loot.
			MobileHullDesign design = privateer.getShipDesignsList().stream().filter(d -> d.getCargoCapacity() > 0).findFirst().get();
			Fleet beaten = new FleetDesign(Designation.None, List.of(new FleetDesignMember(design))).create(privateer, null, context);
			// A third of the hull lost: disabled, with cargo modules gone, but never destroyed.
			LightweightMobileFleetMember disabled = (LightweightMobileFleetMember) beaten.getConstituents().get(0);
			// Integer division: a hull of volume 900 takes 300 damage.
			disabled.setDamage(disabled.getVolume() / 3);
			dialog[0] = new EngagementDialog(null, winner, beaten, context);
			dialog[0].pack();
			dialog[0].startLoot();
		});
		// The capture offer, where the chance gives one, then the commodities, each closed with Ok.
		for (int i = 0; i < 2; i++) {
			// There are at most two Ok clicks, for the capture offer and the commodities. A pass
			// finding the dialog already closed clicks nothing, so a missing offer does no harm.
			SwingUtilities.invokeAndWait(() -> {
				if (dialog[0].isDisplayable())
					NewGame.find(dialog[0], AbstractButton.class, "Ok").doClick();
			});
		}
		// The dialog must have closed within those two passes.
		assertFalse(dialog[0].isDisplayable());
	}
}
