package diaspora.storyline.classic.factions.involved;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.resource.IndigenousLife;
import diaspora.resource.ResourceType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.storyline.classic.AbstractClassicFactionController;
import java.util.concurrent.locks.ReentrantLock;

public class InvolvedClassicFactionController extends AbstractClassicFactionController {

	/**
	 * Per-fleet freight task that reschedules itself under the controller lock until the fleet is
	 * destroyed, leaves a solar model or loses AI value 100.
	 */
	private final class FleetFreightTick implements Runnable {

		private final Fleet fleet;

		public FleetFreightTick(final Fleet fleet) {
			this.fleet = fleet;
		}

		/**
		 * Returns a random amount from half of base up to just under base. For base 100 that is 50
		 * to 99; any base of 0 or 1 gives 0.
		 */
		private long randomAmount(final long base) {
			return (base / 2)
					+ (long) ((InvolvedClassicFactionController.this.context.getRandomizer().nextDouble() * base) / 2D);
		}

		@Override
		public void run() {
			// The whole tick, including rescheduling, runs under the controller lock, and the
			// finally block releases it on every return path.
			final ReentrantLock lock = InvolvedClassicFactionController.this.getLock();
			lock.lock();
			try {
				// These early returns skip rescheduling, so a destroyed fleet or one with no solar
				// model stops ticking for good.
				if (this.fleet.isDestroyed())
					return;
				final SolarModel solarModel = this.fleet.getSolarModel();
				if (solarModel == null)
					return;
				final long capacity = this.fleet.getFreightStore().getCapacity();
				// With no value under key 100 nothing is traded and the task is not rescheduled.
				// Any value other than 16 skips the trade but still reschedules.
				final Long aiIntegerValue = this.fleet.getAIIntegerValue(100);
				if (aiIntegerValue != null) {
					switch (aiIntegerValue.intValue()) {
						case 16:
							// Live cargo is dumped with the full capacity as the amount, unlike
							// the randomised amounts used for every other type.
							this.fleet.getFreightStore().dump(FreightType.LIVE_REFUGEES, capacity);
							this.fleet.getFreightStore().dump(FreightType.LIVE_PIRATES, capacity);
							this.fleet.getFreightStore().dump(FreightType.LIVE_PRISONERS, capacity);
							// Divisions are integer ones. With capacity 10000, capacity / 100 is
							// 100, so each xenotech dump is 50 to 99.
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_WARP_INDUCTORS,
									this.randomAmount(capacity / 100));
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_JUMP_ACTUATORS,
									this.randomAmount(capacity / 100));
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_WEAPON_SYSTEMS,
									this.randomAmount(capacity / 100));
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_COMMAND_SYSTEMS,
									this.randomAmount(capacity / 100));
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS,
									this.randomAmount(capacity / 100));
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS,
									this.randomAmount(capacity / 100));
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_HULL_PLATING,
									this.randomAmount(capacity / 100));
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_EPM_SYSTEMS,
									this.randomAmount(capacity / 100));
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_DREDGE_COMPONENTS,
									this.randomAmount(capacity / 100));
							// Where the system has the matching life, goods are loaded at capacity
							// / 100. Otherwise a smaller amount, capacity / 250, is dumped.
							if (solarModel.hasLife(IndigenousLife.BEVERAGE))
								this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_BEVERAGE,
										this.randomAmount(capacity / 100)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_BEVERAGE,
										this.randomAmount(capacity / 250));
							if (solarModel.hasLife(IndigenousLife.FRUIT))
								this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_FRUIT,
										this.randomAmount(capacity / 100)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_FRUIT,
										this.randomAmount(capacity / 250));
							if (solarModel.hasLife(IndigenousLife.SPICE))
								this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_SPICES,
										this.randomAmount(capacity / 100)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_SPICES,
										this.randomAmount(capacity / 250));
							if (solarModel.hasLife(IndigenousLife.PSYCHOACTIVE))
								this.fleet.getFreightStore().addUpdate(
										new FreightItem(FreightType.MERCHANDISE_PSYCHOACTIVE,
										this.randomAmount(capacity / 100)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_PSYCHOACTIVE,
										this.randomAmount(capacity / 250));
							// Pets use a tenth of the usual scale: capacity / 1000 to load,
							// capacity / 2500 to dump.
							if (solarModel.hasLife(IndigenousLife.PETS))
								this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_PETS,
										this.randomAmount(capacity / 1000)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_PETS,
										this.randomAmount(capacity / 2500));
							if (solarModel.hasLife(IndigenousLife.FLOWERS))
								this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_FLOWERS,
										this.randomAmount(capacity / 100)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_FLOWERS,
										this.randomAmount(capacity / 250));
							if (solarModel.hasLife(IndigenousLife.OILS))
								this.fleet.getFreightStore().addUpdate(
										new FreightItem(FreightType.MERCHANDISE_ESSENTIAL_OILS,
												this.randomAmount(capacity / 100)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_ESSENTIAL_OILS,
										this.randomAmount(capacity / 250));
							// Ornamental minerals and gemstones depend on the system's resources
							// rather than its life, and use the pet-sized amounts.
							if (solarModel.hasResource(ResourceType.MERCHANDISE_MINERALS_ORNAMENTAL))
								this.fleet.getFreightStore().addUpdate(
										new FreightItem(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL,
												this.randomAmount(capacity / 1000)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL,
										this.randomAmount(capacity / 2500));
							if (solarModel.hasResource(ResourceType.MERCHANDISE_GEMSTONES))
								this.fleet.getFreightStore().addUpdate(new FreightItem(
										FreightType.MERCHANDISE_GEMSTONES, this.randomAmount(capacity / 1000)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_GEMSTONES,
										this.randomAmount(capacity / 2500));
							// The value returned by dump, not the requested amount, is what gets
							// credited to the faction.
							final long foreignAid = this.fleet.getFreightStore().dump(FreightType.SUPPLIES_FOREIGN_AID,
									this.randomAmount(capacity / 100));
							// The faction's value 150 rises only when dump returned a positive
							// amount.
							if (foreignAid > 0)
								InvolvedClassicFactionController.this.faction.incAIIntegerValue(150, foreignAid);
							// Refined goods below are always loaded, whatever the system holds.
							this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_FERROUS,
									this.randomAmount(capacity / 20)));
							this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_NONFERROUS,
									this.randomAmount(capacity / 20)));
							this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_PRECIOUS,
									this.randomAmount(capacity / 20)));
							this.fleet.getFreightStore().addUpdate(
									new FreightItem(FreightType.REFINED_INDUSTRIAL, this.randomAmount(capacity / 50)));
							this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_COMPOUNDS_ORGANIC,
									this.randomAmount(capacity / 50)));
							this.fleet.getFreightStore().addUpdate(new FreightItem(
									FreightType.REFINED_COMPOUNDS_INORGANIC, this.randomAmount(capacity / 50)));
							this.fleet.getFreightStore().addUpdate(
									new FreightItem(FreightType.REFINED_WATER, this.randomAmount(capacity / 30)));
							this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_K_FILAMENTS,
									this.randomAmount(capacity / 20)));
							// For these four types, loading and dumping use the same capacity / 50
							// scale.
							if (solarModel.hasResource(ResourceType.METALS_RARE))
								this.fleet.getFreightStore().addUpdate(
										new FreightItem(FreightType.REFINED_METALS_RARE,
												this.randomAmount(capacity / 50)));
							else
								this.fleet.getFreightStore().dump(FreightType.REFINED_METALS_RARE,
										this.randomAmount(capacity / 50));
							if (solarModel.hasResource(ResourceType.METALS_SUPERHEAVY))
								this.fleet.getFreightStore().addUpdate(
										new FreightItem(FreightType.REFINED_METALS_SUPERHEAVY,
												this.randomAmount(capacity / 50)));
							else
								this.fleet.getFreightStore().dump(FreightType.REFINED_METALS_SUPERHEAVY,
										this.randomAmount(capacity / 50));
							if (solarModel.hasResource(ResourceType.Q_FILAMENTS))
								this.fleet.getFreightStore().addUpdate(
										new FreightItem(FreightType.REFINED_Q_FILAMENTS,
												this.randomAmount(capacity / 50)));
							else
								this.fleet.getFreightStore().dump(FreightType.REFINED_Q_FILAMENTS,
										this.randomAmount(capacity / 50));
							if (solarModel.hasResource(ResourceType.E_FILAMENTS))
								this.fleet.getFreightStore().addUpdate(
										new FreightItem(FreightType.REFINED_E_FILAMENTS,
												this.randomAmount(capacity / 50)));
							else
								this.fleet.getFreightStore().dump(FreightType.REFINED_E_FILAMENTS,
										this.randomAmount(capacity / 50));
							break;
					}
					// The next tick is an absolute time, the current clock plus the freight tick
					// duration.
					final long tickTime = InvolvedClassicFactionController.this.context.getClock().getTimeInMillans()
							+ InvolvedClassicFactionController.this.getFreightTickDurationMillans();
					// The fleet stores the next tick time under key 116 before the same task
					// instance is scheduled for that time.
					this.fleet.putAIIntegerValue(116, tickTime);
					InvolvedClassicFactionController.this.context.getTaskManager().scheduleAbsolute(this, tickTime);
				}
			} finally {
				lock.unlock();
			}
		}
	}
}
