package diaspora.installation;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

/**
 * Test fixture: a player fleet of one ship of the first design of a designation, built as the
 * initial fleet screen builds it, with a little of each munition, product and supply on board.
 */
public final class StartedFleet {

	private StartedFleet() {
	}

	public static FleetMember create(DiasporaContext context, Designation designation) {
		Faction player = context.getFactionManager().getPlayerFaction();
		// Picks the first design of the designation in list order. If there is none, design stays
		// null and the next line throws.
		MobileHullDesign design = null;
		for (MobileHullDesign d : player.getShipDesignsList()) {
			if (design == null && d.getDesignation() == designation)
				design = d;
		}
		FleetMember member = design.createDefaultFleetMember(context.getUIDManager().obtainShipUID(), player.createSkillModel());
		Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), "Test"));
		ReentrantLock lock = BigLock.getLock();
		lock.lock();
		// All wiring and loading happens under the big lock. The steps follow the order the
		// initial fleet screen uses.
		try {
			fleet.init(context);
			member.setFleet(fleet);
			member.init(context);
			member.recover();
			fleet.setFaction(player);
			for (FreightType type : FreightType.values()) {
				switch (type.getFreightClass()) {
				case MUNITIONS:
				case PRODUCTS:
				case SUPPLIES:
					// Loads one hundredth of the available capacity per type, rounded down by
					// integer division. For example, 250 gives 2, and anything under 100 gives 0.
					fleet.getFreightStore().addUpdate(new FreightItem(type, fleet.getFreightStore().getAvailableCapacity(type) / 100));
					break;
				default:
					break;
				}
			}
		} finally {
			lock.unlock();
		}
		return member;
	}

	/**
	 * Runs the game clock fast until the condition holds or the timeout passes, then pauses it.
	 */
	public static boolean runUntil(DiasporaContext context, BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		// 1 << 20 is 1,048,576.
		context.getClock().setRate(1 << 20);
		context.getClock().release();
		long deadline = System.currentTimeMillis() + timeoutMillis;
		try {
			// The condition is checked before the deadline, so one that already holds returns true
			// at once.
			while (!condition.getAsBoolean()) {
				if (System.currentTimeMillis() > deadline)
					return false;
				Thread.sleep(20);
			}
			return true;
		} finally {
			// The clock is paused on every exit, including a timeout and an exception thrown by
			// the condition.
			context.getClock().pause();
		}
	}
}
