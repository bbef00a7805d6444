package diaspora.storyline.classic.factions.outcast;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.Government;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.TributeFactionDemandModel;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.galactic.GalacticModel;
import diaspora.game.RecoveryYellowPages;
import diaspora.settings.SettingsListener;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.fleet.Fleet;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.ClassicFactionMerchandisePrices;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

public class OutcastClassicFactionController extends AbstractClassicFactionController implements SettingsListener
{
    // Fleets we know about which are connected to filaments
    private final Set<Fleet> filamentFleets = new HashSet<Fleet>();
    private final ClassicFactionMerchandisePrices merchandisePrices;
    private final double factionDemandMultiplier;
    private final FreightStoreLimits HUB_LIMITS = new FreightStoreLimits();

    private final class NewLegislationTick implements Runnable
    {
        public NewLegislationTick()
        {}

        @Override
        public void run()
        {
            // The next run is timed from when this run started, not from when the legislation work
            // finishes. It is stored in slot 149 before that work, so a reload resumes the cycle
            // even if the work throws.
            long prevTick = context.getClock().getTimeInMillans();
            long nextTick = prevTick + getLegislativeTickDurationMillans();

            faction.putAIIntegerValue(149, nextTick);

            try
            {
                addPendingLegislation(prevTick);
            }
            finally
            {
                // Rescheduling sits in finally so an exception in addPendingLegislation cannot end
                // the legislation cycle.
                context.getTaskManager().scheduleAbsolute(this, nextTick);
            }
        }
    }

    private final class FactionDemandTick implements Runnable
    {
        public FactionDemandTick()
        {}

        @Override
        public void run()
        {
            try
            {
                considerDemand();
            }
            finally
            {
                // Unlike the legislation tick, the next demand time is measured after
                // considerDemand returns. It is stored in slot 121 so init can resume from it.
                long millans = context.getClock().getTimeInMillans();
                long nextTick = millans + getDemandTickDurationMillans();

                faction.putAIIntegerValue(121, nextTick);
                context.getTaskManager().scheduleAbsolute(this, nextTick);
            }
        }
    }

    @Override
    public void init(DiasporaContext context)
    {
        super.init(context);

        // The hub market is registered and every base price is set before updateMarkets runs once
        // at the end.
        merchandisePrices.init(context);
        merchandisePrices.addMarket(HUB_LIMITS);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_BEVERAGE, 21L);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_FRUIT, 11L);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_SPICES, 14L);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_PSYCHOACTIVE, 13L);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_GEMSTONES, 75L);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_PETS, 27L);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_FLOWERS, 11L);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_ESSENTIAL_OILS, 11L);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL, 53L);
        merchandisePrices.updateMarkets();

        faction.getGovernment().initMetrics(faction.getGovernmentMetrics(), context.getRandomizer());

        // The daily tick is only restored when a time was stored in slot 123. Without one, init
        // schedules no daily tick.
        Long dailyTickMillans = faction.getAIIntegerValue(123);

        if (dailyTickMillans != null)
            context.getTaskManager().scheduleAbsolute(DAILY_TICK, dailyTickMillans);

        Long factionOpinionMillans = faction.getAIIntegerValue(117);

        // The first run after a fresh start comes one full period from now. A stored time is
        // reused as is, so a reload keeps the original timing.
        if (factionOpinionMillans == null) {
            factionOpinionMillans = context.getClock().getTimeInMillans() + getTreatyOpinionTickDurationMillans();
            faction.putAIIntegerValue(117, factionOpinionMillans);
        }

        context.getTaskManager().scheduleAbsolute(new FactionTreatyOpinionTick(), factionOpinionMillans);

        Long factionDemandAtMillans = faction.getAIIntegerValue(121);

        if (factionDemandAtMillans == null) {
            factionDemandAtMillans = context.getClock().getTimeInMillans() + getDemandTickDurationMillans();
            faction.putAIIntegerValue(121, factionDemandAtMillans);
        }

        context.getTaskManager().scheduleAbsolute(new FactionDemandTick(), factionDemandAtMillans);

        // Check pending legislation at its earliest deadline.
        if (faction.getPendingLegislationCount() > 0) {
            // -1 marks "no deadline seen yet". This assumes every deadline is non-negative.
            long scheduleAtMillans = -1;

            for (PendingLegislation l : faction.getPendingLegislation()) {
                if (scheduleAtMillans < 0 || l.getDeadlineMillans() < scheduleAtMillans)
                    scheduleAtMillans = l.getDeadlineMillans();
            }

            context.getTaskManager().scheduleAbsolute(new CheckPendingLegislationTick(), scheduleAtMillans);
        }
        else {
            context.getTaskManager().scheduleAbsolute(new CheckPendingLegislationTick(),
                context.getClock().getTimeInMillans() + getPendingLegislationTickTimeMillans());
        }

        Long newLegislationAtMillans = faction.getAIIntegerValue(149);

        if (newLegislationAtMillans == null) {
            newLegislationAtMillans = context.getClock().getTimeInMillans() + getLegislativeTickDurationMillans();
            faction.putAIIntegerValue(149, newLegislationAtMillans);
        }

        context.getTaskManager().scheduleAbsolute(new NewLegislationTick(), newLegislationAtMillans);

        // Traffic timing is never stored, so after every init it restarts one full period from
        // now.
        long trafficAtMillans = context.getClock().getTimeInMillans() + getLocalTrafficTickDurationMillans();
        context.getTaskManager().scheduleAbsolute(new FactionTrafficTick(), trafficAtMillans);

        context.getSettingsManager().addSettingsListener(this);
    }

    @Override
    public void recover(RecoveryYellowPages readypoint)
    {
        super.recover(readypoint);

        // Animosity is rebuilt from current settings and state after the base recovery.
        updateAnimosity();

        // No fleets left: rebuild.
        if (hubFleets.size() == 0 && filamentFleets.size() == 0)
            allOutAssault();
    }

    protected void updatePlayerAnimosity()
    {
        Faction player = context.getFactionManager().getPlayerFaction();

        // The player gets -10 only when hostility is at least 4 and the government is aggressive
        // and not allied. Every other case resets the modifier to 0, clearing any earlier value.
        if (context.getSettingsManager().getOutcastHostility() >= 4) {
            if (faction.getGovernment().isAggressive() && !faction.isAlliedWith(player))
                faction.getRelationTo(player).setOpinionModifier(OpinionModifierTrigger.Animosity, -10);
            else
                faction.getRelationTo(player).setOpinionModifier(OpinionModifierTrigger.Animosity, 0);
        }
        else
            faction.getRelationTo(player).setOpinionModifier(OpinionModifierTrigger.Animosity, 0);
    }

    protected void updateAnimosity()
    {
        updatePlayerAnimosity();

        for (Faction f : context.getFactionManager().getFactions()) {
            if (f == null || f.isPlayerFaction())
                continue;

            // Before the neutral zone dissolves, every non-player faction gets -10. Afterwards it
            // is 0, except that Autocracy and Dictatorship governments keep -10 towards
            // non-Outcast factions.
            if (isNeutralZoneDissolved() && (!isDemanding(faction.getGovernment()) || f.getGroup() == Group.Outcast)) {
                faction.getRelationTo(f).setOpinionModifier(OpinionModifierTrigger.Animosity, 0);
            }
            else
                faction.getRelationTo(f).setOpinionModifier(OpinionModifierTrigger.Animosity, -10);
        }
    }

    private boolean isSeedCandidate(SolarModel model)
    {
        // A system is a seed candidate if it has a free planet or satellite, an unsettled resource field,
        // or no settlement of ours at its primary.
        Set<OrbitalResourceField> available = new HashSet<OrbitalResourceField>();

        OrbitalResourceField field;
        field = model.getFilamentField();
        if (field != null)
            available.add(field);

        field = model.getInnerAsteroidField();
        if (field != null)
            available.add(field);

        field = model.getOuterAsteroidField();
        if (field != null)
            available.add(field);

        for (OrbitalResourceField ring : model.getPlanetaryRings())
            available.add(ring);

        // A free candidate planet or satellite settles the question at once, whatever the resource
        // fields hold.
        for (RockyPlanet planet : model.getRockyPlanets())
            if (OutcastGroupStaticData.isPlanetSeedCandidate(model, planet))
                if (planet.getLinkedFleet() == null)
                    return true;

        for (Satellite satellite : model.getSatellites())
            if (OutcastGroupStaticData.isSatelliteSeedCandidate(model, satellite))
                if (satellite.getLinkedFleet() == null)
                    return true;

        boolean hasPrimary = false;

        // Only stationary fleets count. Each one takes its orbited field out of the free set, and
        // one at the primary, by orbit or by link, sets hasPrimary.
        for (Fleet f : model.getFactionFleets(faction)) {
            if (!f.isMobile()) {
                field = f.getOrbitingResourceField();
                if (field != null)
                    available.remove(field);

                if (f.getOrbiting() == model.getPrimaryOrbitable() || f.getLinkedPlanet() == model.getPrimaryOrbitable())
                    hasPrimary = true;
            }
        }

        if (available.size() > 0 || !hasPrimary)
            return true;

        return false;
    }

    private void dispatchSeed(Fleet seedFleet)
    {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            SolarModel model = seedFleet.getSolarModel();
            if (model == null)
                return;

            Set<SystemNeighbour> targets = new HashSet<SystemNeighbour>();
            Set<Faction> adjacentRoamers = new HashSet<Faction>();

            for (SystemNeighbour neighbour : getNeighbouringSystems(model)) {
                SolarModel candidateModel = neighbour.neighbour;
                // Stay outside the neutral zone unless it has been dissolved.
                if (isNeutralZoneDissolved() || candidateModel.getProportionalDistanceFromCentre() > 1.0) {
                    // The system is skipped as a target if another faction holds it, if the player
                    // holds it and it is not our recent conquest, or if we are player-hostile and
                    // want threat there. In those cases we only look at who occupies it.
                    if (isNonPlayerOccupied(candidateModel) || (candidateModel.isPlayerOccupied() && !candidateModel.isRecentConquest(faction)) || faction.isPlayerHostile() && getDesiredThreat(candidateModel) != 0.0) {
                        for (Faction f : candidateModel.getOccupyingFactions()) {
                            if (f.isPlayerFaction()) {
                                if (context.getSettingsManager().getOutcastHostility() >= 3 && faction.getGovernment().isAggressive() && !faction.isAlliedWith(f)) {
                                    // The 5% roll makes border tension build one point at a time
                                    // over many dispatches rather than all at once.
                                    if (context.getRandomizer().nextInt(100) < 5) {
                                        faction.getRelationTo(f).incrementOpinionModifier(OpinionModifierTrigger.BorderTension, -1);
                                    }
                                }
                            }
                            else if (f.getGroup() == Group.Roamer)
                                adjacentRoamers.add(f);
                        }
                    }
                    else if (isSeedCandidate(candidateModel))
                        targets.add(neighbour);
                }
            }

            // The remembered destination is consumed on read. It is only used when no neighbour
            // qualified, and it is re-checked against the same occupancy and threat rules first.
            String destinationUID = faction.removeAIStringValue(125);
            if (targets.size() == 0 && destinationUID != null) {
                SolarModel destinationModel = context.getGalacticModel().getSolarModelByUID(destinationUID);

                if (destinationModel != null)
                    if (isSeedCandidate(destinationModel))
                        if (!isNonPlayerOccupied(destinationModel) && !destinationModel.isPlayerOccupied())
                            if (!faction.isPlayerHostile() || getDesiredThreat(destinationModel) == 0.0)
                                targets.add(new SystemNeighbour(model, destinationModel));
            }

            if (targets.size() > 0) {
                // A TreeSet needs SolarModel to be comparable. It ensures each system gets at most
                // one seed fleet per call.
                Set<SolarModel> dispatchedTo = new TreeSet<SolarModel>();
                for (SystemNeighbour neighbour : targets) {
                    if (dispatchedTo.contains(neighbour.neighbour))
                        continue;

                    Fleet idleSeedFleet = getNearestIdleSeedFleet(neighbour.neighbour);

                    // When no idle seed fleet is near the target, a new one is built from the
                    // dispatching fleet. That may also yield null.
                    if (idleSeedFleet == null)
                        idleSeedFleet = createSeedFleet(seedFleet);

                    if (idleSeedFleet != null) {

                        // Remember where the seed set out from
                        idleSeedFleet.putAIStringValue(109, idleSeedFleet.getSolarModel().getUID());

                        // A fleet already in the target system seeds it directly and does not
                        // jump.
                        if (neighbour.neighbour == idleSeedFleet.getSolarModel()) {
                            seed(idleSeedFleet, idleSeedFleet.getSolarModel());
                        }
                        else {
                            // This will be where it goes
                            idleSeedFleet.putAIStringValue(111, neighbour.neighbour.getUID());
                            idleSeedFleet.sacrificeForJump();
                            idleSeedFleet.generalJump(neighbour.neighbour, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
                        }

                        dispatchedTo.add(neighbour.neighbour);

                        if (destinationUID != null)
                            if (destinationUID.equals(neighbour.neighbour.getUID()))
                                faction.removeAIStringValue(125);
                    }
                    else {
                        if (isSeedTarget(neighbour.neighbour.getUID()))
                            continue;

                        // With no fleet to send, the target is remembered in slot 125 for a later
                        // dispatch. Only the last such target survives, and systems that are
                        // already seed targets are not stored.
                        faction.putAIStringValue(125, neighbour.neighbour.getUID());
                    }
                }
            }
            else if (getConflictStage() > 0 && adjacentRoamers.size() > 0) {
                if (faction.getGovernment().isAggressive()) {
                    Iterator<Faction> it = adjacentRoamers.iterator();
                    // The roamer picked is whichever the HashSet yields first, which is
                    // effectively arbitrary. If we are already hostile to it, the whole dispatch
                    // ends here.
                    Faction roamer = it.next();
                    if (faction.isHostileTowards(roamer))
                        return;

                    if (context.getRandomizer().nextDouble() < 0.1)
                        if (faction.getThreat() + roamer.getHostileThreat() > roamer.getAlliedThreat() + faction.getHostileThreat()) {
                            faction.putAIStringValue(145, roamer.getUID());
                        }
                }
            }
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public void resetScout(Fleet scout)
    {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (scout.isDestroyed())
                return;

            if (!scout.isJumpCapable())
                return;

            orbitRandom(scout);
        }
        finally {
            lock.unlock();
        }
    }

    private void initiateDemand()
    {
        Fleet sovereignFleet = null;
        SolarModel sovereignFleetModel = null;

        Faction player = context.getFactionManager().getPlayerFaction();

        for (Fleet fx : player.getFleets()) {
            SolarModel fxModel = fx.getSolarModel();
            if (fxModel == null)
                continue;

            if (fx.isSovereign()) {
                // The largest sovereign fleet that is in a system is chosen. On equal volume the
                // first one found is kept.
                if (sovereignFleet == null || sovereignFleet.getVolume() < fx.getVolume()) {
                    sovereignFleet = fx;
                    sovereignFleetModel = fxModel;
                }
            }
        }

        // Both early returns leave the iteration count in slot 106 unchanged.
        if (sovereignFleetModel == null)
            return;

        SolarModel nearestSystem = null;
        double distance = 0;

        for (SolarModel model : faction.getOccupiedSystemsSet()) {
            double parsecDistance = GalacticModel.getParsecDistance(sovereignFleetModel.getVolume(), model.getVolume());

            if (nearestSystem == null || parsecDistance < distance) {
                nearestSystem = model;
                distance = parsecDistance;
            }
        }

        if (nearestSystem == null)
            return;

        Long iterationCount = faction.getAIIntegerValue(106);
        if (iterationCount == null)
            iterationCount = 1L;
        else
            iterationCount++;

        long currentTime = context.getClock().getTimeInMillans();
        long deadline = currentTime + 34359738368L;

        isNeutralZoneDissolved();
        FreightType freightId;

        // Seeding from the faction seed plus the iteration count makes a given iteration always
        // draw the same freight and amounts.
        Random r = new Random(faction.getSeed() + iterationCount);

        // K filaments are demanded unless the neutral zone is dissolved while filament fleets remain.
        boolean demandsKFilaments = !(isNeutralZoneDissolved() && filamentFleets.size() != 0);

        if (demandsKFilaments) {
            initiateDemandKFilaments(nearestSystem, iterationCount, currentTime, deadline, r);
        }

        Set<FreightType> availableRares = getAvailableRares(player);

        // && binds tighter than ||. Rares are rolled after 7 iterations when K filaments are not
        // demanded, and always after 21.
        if (!demandsKFilaments && iterationCount > 7 || iterationCount > 21) {
            // There are 20 outcomes. Rare metals, superheavy metals, E filaments and gemstones
            // each take 3, Q filaments and pets take 2, and the other four merchandise types take
            // 1 each.
            switch (r.nextInt(20)) {
            case 0:
            case 1:
            case 2:
                freightId = FreightType.REFINED_METALS_RARE;
                break;
            case 3:
            case 4:
            case 5:
                freightId = FreightType.REFINED_METALS_SUPERHEAVY;
                break;
            case 6:
            case 7:
                freightId = FreightType.REFINED_Q_FILAMENTS;
                break;
            case 8:
            case 9:
            case 10:
                freightId = FreightType.REFINED_E_FILAMENTS;
                break;
            case 11:
            case 12:
            case 13:
                freightId = FreightType.MERCHANDISE_GEMSTONES;
                break;
            case 14:
                freightId = FreightType.MERCHANDISE_SPICES;
                break;
            case 15:
                freightId = FreightType.MERCHANDISE_FRUIT;
                break;
            case 16:
                freightId = FreightType.MERCHANDISE_PSYCHOACTIVE;
                break;
            case 17:
                freightId = FreightType.MERCHANDISE_MINERALS_ORNAMENTAL;
                break;
            default:
                freightId = FreightType.MERCHANDISE_PETS;
                break;
            }

            if (freightId != null) {
                long demandVolume;

                // A smaller divisor means a bigger demand, so freight the player already has is
                // asked for in five times the amount.
                if (availableRares.contains(freightId))
                    demandVolume = 100000L;
                else
                    demandVolume = 500000L;

                // Halving the divisor doubles the demand. This happens when this is the only
                // demand of the iteration.
                if (!demandsKFilaments)
                    demandVolume /= 2;

                initiateDemandRare(nearestSystem, freightId, currentTime, deadline, demandVolume, r);
            }
        }
        else if ((!demandsKFilaments || iterationCount > 7) && availableRares.size() > 0) {
            List<FreightType> rarePool = new ArrayList<FreightType>(availableRares);
            Collections.shuffle(rarePool, r);

            long demandVolume = 200000L;
            // Here halving applies when the K filament demand is also being made, so each of the
            // two demands doubles.
            if (demandsKFilaments)
                demandVolume /= 2;

            initiateDemandRare(
                nearestSystem, rarePool.get(0),
                currentTime, deadline,
                demandVolume,
                r
                );
        }

        // The count advances even when a sub-demand returned early because its volume was zero.
        faction.putAIIntegerValue(106, iterationCount);

        nearestSystem.getVolume().setPlayerScanned(true);
    }

    private void initiateDemandRare(SolarModel demandModel, FreightType freightId, long currentTime, long deadline, long baseVolume, Random r)
    {
        double availableRares = 0;

        for (Fleet fx : hubFleets) {
            availableRares += fx.getFreightStore().getAvailableCapacity(freightId) / 2.0;
        }

        Faction player = context.getFactionManager().getPlayerFaction();

        // Example: with a base of 500000 and a multiplier of 1, a player asset volume of 1,000,000
        // gives a minimum of 2. The random step then adds up to half of that, giving a value below
        // 3.
        double minVolume = factionDemandMultiplier * (player.getAssetVolume() / baseVolume);
        minVolume += r.nextDouble() * minVolume * 0.5;

        // The demand is capped at half the combined available capacity of the hub fleets for that
        // freight. With no hub fleets the cap is 0 and no demand is made.
        minVolume = Math.min(minVolume, availableRares);

        if (minVolume <= 0)
            return;

        BigDecimal demandVolume = BigDecimal.valueOf(minVolume);
        // This rounds to two significant digits. 12345.678 has precision 8 and scale 3, so the new
        // scale is -3 and the value becomes 1.2E4. toBigInteger then truncates, so 0.46 becomes 0.
        demandVolume = demandVolume.setScale(2 - demandVolume.precision() + demandVolume.scale(), RoundingMode.HALF_UP);
        BigInteger demandBigVolume = demandVolume.toBigInteger();

        player.addDemand(new FactionDemand(
            context,
            0,
            currentTime,
            deadline,
            faction,
            new TributeFactionDemandModel(freightId, demandBigVolume, demandBigVolume),
            null,
            demandModel
        ));
    }

    private void initiateDemandKFilaments(SolarModel demandModel, long iterationCount, long currentTime, long deadline, Random r)
    {
        double availableKFilaments = 0;

        for (Fleet fx : hubFleets) {
            availableKFilaments += fx.getFreightStore().getAvailableCapacity(FreightType.REFINED_K_FILAMENTS) / 2.0;
        }

        Faction player = context.getFactionManager().getPlayerFaction();

        // The ramp adds 0.1 per iteration and reaches its full 1.0 from iteration 10 on. For
        // example, iteration 3 gives 0.3.
        double iterationMultiplier = (Math.min(10.0, iterationCount) / 10.0);

        double minVolume = factionDemandMultiplier * (player.getAssetVolume() / 2000.0) * iterationMultiplier;
        minVolume += r.nextDouble() * minVolume * 0.5;

        // Do our best with what we have.
        minVolume = Math.min(minVolume, availableKFilaments);

        if (minVolume <= 0)
            return;

        BigDecimal demandVolume = BigDecimal.valueOf(minVolume);
        demandVolume = demandVolume.setScale(2 - demandVolume.precision() + demandVolume.scale(), RoundingMode.HALF_UP);
        BigInteger maxVolumeBigVolume = demandVolume.toBigInteger();

        player.addDemand(new FactionDemand(
            context,
            0,
            currentTime,
            deadline,
            faction,
            new TributeFactionDemandModel(FreightType.REFINED_K_FILAMENTS, maxVolumeBigVolume, maxVolumeBigVolume),
            null,
            demandModel
        ));
    }

    private static boolean isDemanding(Government g)
    {
        switch (g) {
        case Autocracy:
        case Dictatorship:
            return true;
        default:
            return false;
        }
    }

    public void considerDemand()
    {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            // No demand is considered until the clock passes the same offset that is used as the
            // demand deadline.
            if (context.getClock().getTimeInMillans() < 34359738368L)
                return;

            if (!isDemanding(faction.getGovernment()))
                return;

            if (context.getSettingsManager().getOutcastHostility() < 2)
                return;

            boolean inPlayerSystem = false;

            // A faction already hostile to the player makes no demands.
            if (faction.isHostileTowardsPlayer())
                return;

            for (SolarModel discoveredModel : getDiscoveredPlayerSystems()) {
                Faction sov = discoveredModel.getPrimarySovereign();
                if (sov != null && sov.isPlayerFaction()) {
                    inPlayerSystem = true;
                    break;
                }
            }

            if (!inPlayerSystem)
                return;

            Faction player = context.getFactionManager().getPlayerFaction();

            FactionRelation relation = faction.getRelationTo(player);
            double hostile = player.getHostileThreat() + faction.getAlliedThreat();

            // The demand goes out only if opinion is below 10 and the player's enemies plus our
            // allies exceed half the player's threat. For example, a player threat of 100 needs
            // more than 50.
            if (relation.getOpinion() < 10 && hostile > player.getThreat() / 2.0) {
                initiateDemand();
            }
        }
        finally {
            lock.unlock();
        }
    }
}
