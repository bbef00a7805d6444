package diaspora.storyline.classic.factions.empire;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.resource.IndigenousLife;
import diaspora.resource.ResourceType;
import diaspora.settings.SettingsListener;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.storyline.classic.AbstractClassicFactionController;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Empire faction controller of the Classic storyline.
 */
public class EmpireClassicFactionController extends AbstractClassicFactionController implements SettingsListener
{
	/**
	 * Ordinary hub store limits.
	 */
	private final FreightStoreLimits HUB_LIMITS = new FreightStoreLimits();

	/**
	 * Hub store limits while taking on refugees.
	 */
	private final FreightStoreLimits HUB_LIMITS_REFUGEES = new FreightStoreLimits();

	/**
	 * Fleet tick event.
	 */
	private final class FleetFreightTick implements Runnable
	{
		/**
		 * Fleet body.
		 */
		private final Fleet fleet;

		/**
		 * Constructs tick event.
		 *
		 * @param fleet fleet.
		 */
		public FleetFreightTick(final Fleet fleet)
		{
			this.fleet = fleet;
		}

		/**
		 * Returns a random amount between half and the whole of the given amount.
		 *
		 * @param  amount base amount.
		 * @return new amount. 
		 */
		private long randomAmount(long amount)
		{
			// Result lies in [amount/2, amount]; e.g. 1000 gives 500 up to just under 1000, and
			// amounts of 0 or 1 give 0 or at most 0, so small capacities yield nothing.
			return amount / 2 + (long)(context.getRandomizer().nextDouble() * (amount / 2.0));
		}

		/**
		 * Each tick runs under the controller lock and reschedules itself, so one instance keeps a
		 * fleet's freight cycling until the fleet is destroyed, leaves its solar model or loses
		 * its key 100 value.
		 */
		@Override
		public void run()
		{
			final ReentrantLock lock = getLock();
			lock.lock();
			try {
				// A destroyed fleet or one outside a solar model drops out without rescheduling,
				// which stops its tick chain for good.
				if (fleet.isDestroyed()) {
					return;
				}
				final SolarModel solarModel = fleet.getSolarModel();
				if (solarModel == null) {
					return;
				}
				final long capacity = fleet.getFreightStore().getCapacity();
				// The AI value at key 100 selects behaviour; a fleet without it is never processed
				// or rescheduled, so its tick chain ends here.
				final Long aiIntegerValue = fleet.getAIIntegerValue(100);
				if (aiIntegerValue != null) {
					switch (aiIntegerValue.intValue()) {
						case 16:
							// standard processing!
							long fleetRefugees = fleet.getAIIntegerValue(130, 0L);
							// Reference comparison: the store counts as taking on refugees only
							// while it holds this exact limits instance.
							boolean withRefugees = (fleet.getFreightStore().getLimits() == HUB_LIMITS_REFUGEES);
							if (fleetRefugees > 0) {
								if (!withRefugees) {
									fleet.getFreightStore().setLimits(HUB_LIMITS_REFUGEES);
								}
								// empty one slot first
								fleet.getFreightStore().dump(FreightType.LIVE_REFUGEES, 1 + randomAmount(capacity / 5000));
								// add refugees
								long refugeeAmount = 1 + randomAmount(fleetRefugees);
								// The returned amount is treated as the part that could not be
								// stored; only that amount is kept pending at key 130.
								long errorAmount = fleet.getFreightStore().addUpdate(new FreightItem(FreightType.LIVE_REFUGEES, refugeeAmount));
								if (errorAmount > 0) {
									// reduce the pending refugees by the amount taken on
									fleet.putAIIntegerValue(130, fleetRefugees - errorAmount);
								}
							} else {
								if (withRefugees) {
									// go back to normal settings
									fleet.getFreightStore().dump(FreightType.LIVE_REFUGEES, 1 + randomAmount(capacity / 5000));
									// Limits revert to ordinary only once every refugee is gone,
									// so a hub may stay on refugee limits over several ticks while
									// it drains.
									if (fleet.getFreightStore().getLoad(FreightType.LIVE_REFUGEES) == 0) {
										// switch to ordinary store
										fleet.getFreightStore().setLimits(HUB_LIMITS);
									}
								} else {
									// purge all refugees
									fleet.getFreightStore().dump(FreightType.LIVE_REFUGEES, capacity);
								}
							}
							// purge all pirates
							fleet.getFreightStore().dump(FreightType.LIVE_PIRATES, capacity);
							// purge all prisoners
							fleet.getFreightStore().dump(FreightType.LIVE_PRISONERS, capacity);
							// purge xenotech
							fleet.getFreightStore().dump(FreightType.XENOTECH_WARP_INDUCTORS, randomAmount(capacity / 100));
							// Each xenotech type loses between 0.5% and 1% of capacity per tick.
							fleet.getFreightStore().dump(FreightType.XENOTECH_JUMP_ACTUATORS, randomAmount(capacity / 100));
							fleet.getFreightStore().dump(FreightType.XENOTECH_WEAPON_SYSTEMS, randomAmount(capacity / 100));
							fleet.getFreightStore().dump(FreightType.XENOTECH_COMMAND_SYSTEMS, randomAmount(capacity / 100));
							fleet.getFreightStore().dump(FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, randomAmount(capacity / 100));
							fleet.getFreightStore().dump(FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, randomAmount(capacity / 100));
							fleet.getFreightStore().dump(FreightType.XENOTECH_HULL_PLATING, randomAmount(capacity / 100));
							fleet.getFreightStore().dump(FreightType.XENOTECH_EPM_SYSTEMS, randomAmount(capacity / 100));
							fleet.getFreightStore().dump(FreightType.XENOTECH_DREDGE_COMPONENTS, randomAmount(capacity / 100));
							// produce merchandise based on life
							if (solarModel.hasLife(IndigenousLife.BEVERAGE)) {
								// Merchandise is produced when the local life exists and otherwise
								// slowly dumped at a lower rate, so stock drifts toward what the
								// system can supply.
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_BEVERAGE, randomAmount(capacity / 100)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_BEVERAGE, randomAmount(capacity / 250));
							}
							if (solarModel.hasLife(IndigenousLife.FRUIT)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_FRUIT, randomAmount(capacity / 100)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_FRUIT, randomAmount(capacity / 250));
							}
							if (solarModel.hasLife(IndigenousLife.SPICE)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_SPICES, randomAmount(capacity / 200)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_SPICES, randomAmount(capacity / 500));
							}
							if (solarModel.hasLife(IndigenousLife.PSYCHOACTIVE)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_PSYCHOACTIVE, randomAmount(capacity / 1000)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_PSYCHOACTIVE, randomAmount(capacity / 2500));
							}
							if (solarModel.hasLife(IndigenousLife.PETS)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_PETS, randomAmount(capacity / 500)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_PETS, randomAmount(capacity / 1250));
							}
							if (solarModel.hasLife(IndigenousLife.FLOWERS)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_FLOWERS, randomAmount(capacity / 100)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_FLOWERS, randomAmount(capacity / 500));
							}
							if (solarModel.hasLife(IndigenousLife.OILS)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_ESSENTIAL_OILS, randomAmount(capacity / 100)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_ESSENTIAL_OILS, randomAmount(capacity / 250));
							}
							if (solarModel.hasResource(ResourceType.MERCHANDISE_MINERALS_ORNAMENTAL)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL, randomAmount(capacity / 400)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL, randomAmount(capacity / 1000));
							}
							if (solarModel.hasResource(ResourceType.MERCHANDISE_GEMSTONES)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_GEMSTONES, randomAmount(capacity / 400)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_GEMSTONES, randomAmount(capacity / 1000));
							}
							// supply freight from stores if any
							long errorSupplies = fleet.getFreightStore().dump(FreightType.SUPPLIES_FOREIGN_AID, randomAmount(capacity / 100));
							// The amount returned by the foreign aid dump is added to the
							// faction's key 150 value, tying hub supplies to faction accounting.
							if (errorSupplies > 0) {
								faction.incAIIntegerValue(150, errorSupplies);
							}
							// produce any refined resources
							fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_FERROUS, randomAmount(capacity / 20)));
							fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_NONFERROUS, randomAmount(capacity / 20)));
							fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_PRECIOUS, randomAmount(capacity / 20)));
							fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_INDUSTRIAL, randomAmount(capacity / 50)));
							fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_COMPOUNDS_ORGANIC, randomAmount(capacity / 50)));
							fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_COMPOUNDS_INORGANIC, randomAmount(capacity / 50)));
							fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_WATER, randomAmount(capacity / 30)));
							fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_K_FILAMENTS, randomAmount(capacity / 20)));
							// Refined rare and exotic goods are produced only where the matching
							// resource exists and dumped at the same rate otherwise.
							if (solarModel.hasResource(ResourceType.METALS_RARE)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_RARE, randomAmount(capacity / 50)));
							} else {
								fleet.getFreightStore().dump(FreightType.REFINED_METALS_RARE, randomAmount(capacity / 50));
							}
							if (solarModel.hasResource(ResourceType.METALS_SUPERHEAVY)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_SUPERHEAVY, randomAmount(capacity / 50)));
							} else {
								fleet.getFreightStore().dump(FreightType.REFINED_METALS_SUPERHEAVY, randomAmount(capacity / 50));
							}
							if (solarModel.hasResource(ResourceType.Q_FILAMENTS)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_Q_FILAMENTS, randomAmount(capacity / 50)));
							} else {
								fleet.getFreightStore().dump(FreightType.REFINED_Q_FILAMENTS, randomAmount(capacity / 50));
							}
							if (solarModel.hasResource(ResourceType.E_FILAMENTS)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_E_FILAMENTS, randomAmount(capacity / 50)));
							} else {
								fleet.getFreightStore().dump(FreightType.REFINED_E_FILAMENTS, randomAmount(capacity / 50));
							}
							break;
						default:
							// do nothing!
							break;
					}
					// The next tick time is stored at key 116 before scheduling, so the pending
					// tick can be found again from the fleet's own values.
					final long nextTickMillans = context.getClock().getTimeInMillans() + getFreightTickDurationMillans();
					fleet.putAIIntegerValue(116, nextTickMillans);
					context.getTaskManager().scheduleAbsolute(this, nextTickMillans);
				}
			} finally {
				// Releasing in finally keeps the lock balanced on every early return and on any
				// exception raised by the store or scheduler.
				lock.unlock();
			}
		}
	}
}
