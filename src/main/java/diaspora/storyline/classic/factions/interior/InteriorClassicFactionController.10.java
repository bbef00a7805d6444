package diaspora.storyline.classic.factions.interior;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.hardpoint.Emplacement;
import diaspora.resource.IndigenousLife;
import diaspora.resource.ResourceType;
import diaspora.settings.SettingsListener;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.storyline.classic.AbstractClassicFactionController;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The logic for controlling the Interior faction of a Classic storyline game.
 */
public class InteriorClassicFactionController extends AbstractClassicFactionController
                                                                     implements SettingsListener
{
  //// Inner Classes
  private final class FleetFreightTick implements Runnable
  {
    private final Fleet fleet;

    public FleetFreightTick(Fleet aFleet)
    {
      this.fleet = aFleet;
    }

    /**
     * Returns a value from 0 up to but never including aMaxAmount, truncated toward zero. For
     * example, with aMaxAmount 50 it gives 0 to 49, and with aMaxAmount 0 it always gives 0.
     */
    private long randomAmount(long aMaxAmount)
    {
      return (long)(InteriorClassicFactionController.this.context.getRandomizer().nextDouble()
          * aMaxAmount);
    }

    @Override
    public void run()
    {
      // Every tick runs under the controller's lock, and the finally block releases it on every
      // path, including the early returns and any exception thrown by the freight store.
      ReentrantLock lock = InteriorClassicFactionController.this.getLock();

      lock.lock();

      try
      {
        // Early exit if the fleet is destroyed
        if (this.fleet.isDestroyed()) return;
        SolarModel current = this.fleet.getSolarModel();
        // A fleet outside any solar model gets no tick and no rescheduling, so its ticks stop
        // here.
        if (current == null) return;
        // Find the fleet capacity
        long capacity = this.fleet.getFreightStore().getCapacity();
        // Freight depends on type of fleet (AI value 100 holds the fleet behaviour)
        Long behaviour = this.fleet.getAIIntegerValue(100);
        if (behaviour != null)
        {
          // In this behaviour the holds are reshaped each tick: refugees first, then pirates,
          // prisoners and xenotech are cleared, merchandise follows the local life and resources,
          // and refined goods are loaded last.
          switch (behaviour.intValue())
          {
            // Behaviour 16 is the only one with freight handling. Any other value falls through to
            // the default case, which still schedules the next tick.
            case 16 :
              // AI value 130 holds the refugees still to be collected
              long refugeesToPick = this.fleet.getAIIntegerValue(130, 0L);
              // Limits are compared by reference, so only the exact HUB_LIMITS_REFUGEES instance
              // counts as being in refugee mode; an equal but separate FreightStoreLimits object
              // would not.
              boolean isRefugeeLimits =
                  this.fleet.getFreightStore().getLimits()
                      == InteriorClassicFactionController.this.HUB_LIMITS_REFUGEES;
              // While refugees remain to collect, the store is switched to refugee limits, some
              // refugees are dumped and a fresh batch is loaded, so the load churns rather than
              // only growing.
              if (refugeesToPick > 0L)
              {
                if (!isRefugeeLimits)
                  this.fleet.getFreightStore().setLimits(
                      InteriorClassicFactionController.this.HUB_LIMITS_REFUGEES);
                // Dump some of the refugees
                this.fleet.getFreightStore().dump(FreightType.LIVE_REFUGEES,
                    1L + randomAmount(capacity / 5000L));
                // Pick some up
                long amountToPick = 1L + randomAmount(refugeesToPick);
                // Store as much as possible
                long unloaded =
                    this.fleet.getFreightStore().addUpdate(
                        new FreightItem(FreightType.LIVE_REFUGEES, amountToPick));
                // Update records
                if (unloaded > 0L)
                  this.fleet.putAIIntegerValue(130, refugeesToPick - unloaded);
              }
              else
              {
                // Once collection is finished, a fleet still in refugee mode sheds refugees
                // gradually and only returns to HUB_LIMITS when its refugee load reaches zero. A
                // fleet that is not in refugee mode dumps every refugee at once.
                boolean isRemovingRefugees = isRefugeeLimits;
                if (isRemovingRefugees)
                {
                  this.fleet.getFreightStore().dump(FreightType.LIVE_REFUGEES,
                      1L + this.randomAmount(capacity / 5000L));
                  // The limits are restored only after the refugee load is empty, so a fleet may
                  // spend several ticks in refugee mode after its collection target reaches zero.
                  if (this.fleet.getFreightStore().getLoad(FreightType.LIVE_REFUGEES) == 0L)
                    this.fleet.getFreightStore().setLimits(
                        InteriorClassicFactionController.this.HUB_LIMITS);
                }
                else
                {
                  // Dump all refugees
                  this.fleet.getFreightStore().dump(FreightType.LIVE_REFUGEES, capacity);
                }
              }
              // Other live freight and xenotech are dumped
              this.fleet.getFreightStore().dump(FreightType.LIVE_PIRATES, capacity);
              this.fleet.getFreightStore().dump(FreightType.LIVE_PRISONERS, capacity);
              // Each xenotech type is dumped by a separate random amount below capacity/100, so a
              // single tick clears only part of the hold.
              this.fleet.getFreightStore().dump(FreightType.XENOTECH_WARP_INDUCTORS,
                  randomAmount(capacity / 100L));
              this.fleet.getFreightStore().dump(FreightType.XENOTECH_JUMP_ACTUATORS,
                  randomAmount(capacity / 100L));
              this.fleet.getFreightStore().dump(FreightType.XENOTECH_WEAPON_SYSTEMS,
                  randomAmount(capacity / 100L));
              this.fleet.getFreightStore().dump(FreightType.XENOTECH_COMMAND_SYSTEMS,
                  randomAmount(capacity / 100L));
              this.fleet.getFreightStore().dump(
                  FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, randomAmount(capacity / 100L));
              this.fleet.getFreightStore().dump(
                  FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, randomAmount(capacity / 100L));
              this.fleet.getFreightStore().dump(FreightType.XENOTECH_HULL_PLATING,
                  randomAmount(capacity / 100L));
              this.fleet.getFreightStore().dump(FreightType.XENOTECH_EPM_SYSTEMS,
                  randomAmount(capacity / 100L));
              this.fleet.getFreightStore().dump(FreightType.XENOTECH_DREDGE_COMPONENTS,
                  randomAmount(capacity / 100L));
              // Merchandise depends on the local life and resources
              if (current.hasLife(IndigenousLife.BEVERAGE))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_BEVERAGE, randomAmount(capacity / 100L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_BEVERAGE,
                    randomAmount(capacity / 250L));
              // Each life-based good follows the same rule: it is loaded where that life exists
              // and dumped elsewhere at a smaller rate. For example, fruit loads up to
              // capacity/100 but dumps up to capacity/250.
              if (current.hasLife(IndigenousLife.FRUIT))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_FRUIT, randomAmount(capacity / 100L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_FRUIT,
                    randomAmount(capacity / 250L));
              if (current.hasLife(IndigenousLife.SPICE))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_SPICES, randomAmount(capacity / 200L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_SPICES,
                    randomAmount(capacity / 500L));
              if (current.hasLife(IndigenousLife.PSYCHOACTIVE))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_PSYCHOACTIVE,
                        randomAmount(capacity / 500L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_PSYCHOACTIVE,
                    randomAmount(capacity / 1250L));
              if (current.hasLife(IndigenousLife.PETS))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_PETS, randomAmount(capacity / 1000L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_PETS,
                    randomAmount(capacity / 2500L));
              if (current.hasLife(IndigenousLife.FLOWERS))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_FLOWERS, randomAmount(capacity / 100L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_FLOWERS,
                    randomAmount(capacity / 250L));
              if (current.hasLife(IndigenousLife.OILS))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_ESSENTIAL_OILS,
                        randomAmount(capacity / 100L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_ESSENTIAL_OILS,
                    randomAmount(capacity / 250L));
              // Mineral merchandise depends on local resources rather than local life, and it is
              // loaded or dumped in smaller fractions of the capacity than most life-based goods.
              if (current.hasResource(ResourceType.MERCHANDISE_MINERALS_ORNAMENTAL))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL,
                        randomAmount(capacity / 400L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL,
                    randomAmount(capacity / 1000L));
              if (current.hasResource(ResourceType.MERCHANDISE_GEMSTONES))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_GEMSTONES,
                        randomAmount(capacity / 500L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_GEMSTONES,
                    randomAmount(capacity / 1250L));
              // Dumped foreign aid is added to the faction's AI value 150
              long aidDumped =
                  this.fleet.getFreightStore().dump(FreightType.SUPPLIES_FOREIGN_AID,
                      randomAmount(capacity / 100L));
              // Only the amount actually dumped is credited to the faction, and only when it is
              // positive, so an empty foreign aid hold changes nothing.
              if (aidDumped > 0L) InteriorClassicFactionController.this.faction
                  .incAIIntegerValue(150, aidDumped);
              // Load refined metals
              this.fleet.getFreightStore().addUpdate(
                  new FreightItem(FreightType.REFINED_METALS_FERROUS, randomAmount(capacity / 20L)));
              this.fleet.getFreightStore().addUpdate(
                  new FreightItem(FreightType.REFINED_METALS_NONFERROUS,
                      randomAmount(capacity / 20L)));
              this.fleet.getFreightStore().addUpdate(
                  new FreightItem(FreightType.REFINED_METALS_PRECIOUS,
                      randomAmount(capacity / 20L)));
              // Load refined industrial
              this.fleet.getFreightStore().addUpdate(
                  new FreightItem(FreightType.REFINED_INDUSTRIAL, randomAmount(capacity / 50L)));
              // Load refined compounds and organics
              this.fleet.getFreightStore().addUpdate(
                  new FreightItem(FreightType.REFINED_COMPOUNDS_ORGANIC,
                      randomAmount(capacity / 50L)));
              this.fleet.getFreightStore().addUpdate(
                  new FreightItem(FreightType.REFINED_COMPOUNDS_INORGANIC,
                      randomAmount(capacity / 50L)));
              // Load water
              this.fleet.getFreightStore().addUpdate(
                  new FreightItem(FreightType.REFINED_WATER, randomAmount(capacity / 30L)));
              // Load K Filaments
              this.fleet.getFreightStore().addUpdate(
                  new FreightItem(FreightType.REFINED_K_FILAMENTS, randomAmount(capacity / 20L)));
              // Special refined metals depend on the local resources
              if (current.hasResource(ResourceType.METALS_RARE))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.REFINED_METALS_RARE, randomAmount(capacity / 50L)));
              else
                this.fleet.getFreightStore().dump(FreightType.REFINED_METALS_RARE,
                    randomAmount(capacity / 50L));
              if (current.hasResource(ResourceType.METALS_SUPERHEAVY))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.REFINED_METALS_SUPERHEAVY,
                        randomAmount(capacity / 50L)));
              else
                this.fleet.getFreightStore().dump(FreightType.REFINED_METALS_SUPERHEAVY,
                    randomAmount(capacity / 50L));
              // Special compound commodities depend on the local resources
              if (current.hasResource(ResourceType.Q_FILAMENTS))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.REFINED_Q_FILAMENTS,
                        randomAmount(capacity / 50L)));
              else
                this.fleet.getFreightStore().dump(FreightType.REFINED_Q_FILAMENTS,
                    randomAmount(capacity / 50L));
              if (current.hasResource(ResourceType.E_FILAMENTS))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.REFINED_E_FILAMENTS,
                        randomAmount(capacity / 50L)));
              else
                this.fleet.getFreightStore().dump(FreightType.REFINED_E_FILAMENTS,
                    randomAmount(capacity / 50L));
              // Refined metals, industrial goods, compounds, water and K filaments are always
              // loaded. The rare and special kinds are loaded only where the resource exists and
              // are dumped elsewhere at the same rate.
              break;
            default :
              break;
          }
          // Schedule the next tick and record its time in AI value 116
          long nextTime =
              InteriorClassicFactionController.this.context.getClock().getTimeInMillans()
                  + InteriorClassicFactionController.this.getFreightTickDurationMillans();
          // The next tick's time is stored on the fleet in AI value 116 before it is scheduled. A
          // fleet with no behaviour value skips this, so it is never rescheduled and its ticks
          // stop.
          this.fleet.putAIIntegerValue(116, nextTime);
          InteriorClassicFactionController.this.context.getTaskManager().scheduleAbsolute(this,
              nextTime);
        }
      }
      finally
      {
        lock.unlock();
      }
    }
  };

  private static final class MilitaryTypeTemplate
  {
    //// Properties
    private final List<Emplacement> mountingProportions;

    public MilitaryTypeTemplate(List<Emplacement> aProportions)
    {
      this.mountingProportions = aProportions;
    }
  }

  //// Properties
  private final FreightStoreLimits HUB_LIMITS = new FreightStoreLimits();

  /**
   * HUB_LIMITS_REFUGEES marks a refugee-carrying fleet by identity, so it has to remain a single
   * shared instance.
   */
  private final FreightStoreLimits HUB_LIMITS_REFUGEES = new FreightStoreLimits();
}
