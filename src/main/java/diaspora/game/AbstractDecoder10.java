/*
 * Reads one saved game from the input stream, overriding some of the superclass readers and adding
 * readers for government metrics, pending legislation, news and conquest claims. Each reader takes
 * its fields strictly in stored order, so reading one field more or less shifts every later value.
 * Where a stored name becomes an enum constant, all fields of that entry are read before the name
 * is parsed, so an unknown name drops only that entry and the stream stays aligned. readFaction
 * calls most of the others: its header, relations and variable sets come first, then the AI
 * contexts, the player-only blocks, and last the fleets through readFleet.
 */
package diaspora.game;

import diaspora.agent.condition.Condition;
import diaspora.agent.postcondition.BeliefChangeSet;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceDescriptor;
import diaspora.agent.service.ServiceState;
import diaspora.agent.service.ServiceType;
import diaspora.agent.task.AgentTask;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.Term;
import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.FactionColours;
import diaspora.faction.FactionGovernmentMetrics;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Government;
import diaspora.faction.GovernmentMetric;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.DefaultFactionRelation;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.LegislationType;
import diaspora.faction.diplomacy.OpinionModifier;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.PossibleTreaty;
import diaspora.faction.diplomacy.Treaty;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.diplomacy.news.NewsCategory;
import diaspora.faction.diplomacy.news.RecoveredNewsItem;
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;
import diaspora.faction.variable.global.FactionGlobalVariableSet;
import diaspora.faction.variable.system.FactionSystemVariableSet;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.galactic.GalacticModelSaveData;
import diaspora.settings.SettingsManager;
import diaspora.solar.PlayerRouteConstraint;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.InhabitantDatum;
import diaspora.solar.object.fleet.RecoverableOrbitingConfiguration;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.motion.MotionSegment;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.storyline.Storyline;
import diaspora.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Field formats of version 10, the version AbstractEncoder writes today. On top of version 9 it
 * reads the nine stored settings, a faction's government metrics, pending legislation and (for
 * the player) news, both the flags and the influence of a faction relation, the current tail of a
 * fleet, a service's type and fleets, and the conquest claims of the galactic model.
 */
public class AbstractDecoder10 extends AbstractDecoder9 {

    /**
     * Passes the stream and the progress dialog on to the superclass, which provides the primitive
     * readers such as readInt and readString.
     */
    public AbstractDecoder10(InputStream inputStream, GameProgressDialog progressDialog) {
        super(inputStream, progressDialog);
    }

    // Nine fixed fields, in the order AbstractEncoder writes them.
    @Override
    protected SettingsManager readSettingsManager() throws IOException {
        // Each recover call consumes one field as soon as it runs, so the order of these
        // statements is the stored layout: six doubles and three ints, mixed as shown.
        SettingsManager manager = new SettingsManager();
        manager.recoverPlayerBuildRate(readDouble());
        manager.recoverAIBuildRate(readDouble());
        manager.recoverStorylineProgressionRate(readDouble());
        manager.recoverFlags(readInt());
        manager.recoverAISupportFactor(readDouble());
        manager.recoverAIInfluenceFactor(readDouble());
        manager.recoverResearchRate(readDouble());
        manager.recoverInteriorHostility(readInt());
        manager.recoverOutcastHostility(readInt());
        return manager;
    }

    // As in version 1, with the government metrics and pending legislation after the variable
    // sets and, for the player faction, the news after the correspondence.
    @Override
    protected Faction readFaction(boolean isPlayerFaction, Map<String, Alliance> alliances, Storyline storyline) throws IOException {
        // The header fields are held in locals until the Faction can be built, because the
        // constructor needs the variable sets, metrics and legislation that follow the relations
        // and knowledge.
        String uid = readString();
        long seed = readLong();
        String name = readString();
        // Group.valueOf and Government.valueOf have no fallback here, so an unknown name throws
        // IllegalArgumentException out of this method.
        Group group = Group.valueOf(readString());
        Government government = Government.valueOf(readString());
        FactionColours colours = readFactionColours();
        // The alliance UID is only kept as a string now and resolved against the alliances map
        // once the faction exists.
        String allianceUID = readString();
        Map<String, FactionRelation> factionRelations = readFactionRelations();
        FactionKnowledge knowledge = readFactionKnowledge();

        // The global and system variable sets are read against the definition set just read, so
        // the definitions have to come first.
        FactionVariableDefinitionSet factionVariableDefinitions = readFactionVariableDefinitionSet();
        FactionGlobalVariableSet factionGlobalVariables = readFactionGlobalVariableSet(factionVariableDefinitions);
        FactionSystemVariableSet factionSystemVariables = readFactionSystemVariableSet(factionVariableDefinitions);
        FactionGovernmentMetrics governmentMetrics = readFactionGovernmentMetrics();
        List<PendingLegislation> pendingLegislation = readPendingLegislation();

        Faction faction = new Faction(storyline, uid, seed, name, group, government, colours, isPlayerFaction, knowledge,
            factionVariableDefinitions, factionGlobalVariables, factionSystemVariables, governmentMetrics, pendingLegislation);

        // A null UID, or a UID missing from the alliances map, leaves the faction without an
        // alliance and raises no error.
        if (allianceUID != null) {
            Alliance alliance = alliances.get(allianceUID);
            if (alliance != null) {
                faction.setAlliance(alliance);
            }
        }
        // The relations were read before the knowledge and variable sets but can only be attached
        // now, once the Faction has been constructed.
        faction.setRecoveredRelations(factionRelations);
        // All six AI context blocks are stored for every faction, player or not, so they are read
        // before the player-only check.
        faction.setAIStringContext(readAIStringContext());
        faction.setAIIntegerContext(readAIIntegerContext());
        faction.setAIStringSetContext(readAIStringSetContext());
        faction.setAIIntegerMapContext(readAIIntegerMapContext());
        faction.setAIIntegerListContext(readAIIntegerListContext());
        faction.setAIDoubleListContext(readAIDoubleListContext());
        // Only the player faction stores route constraints, freight limits, designs, sightings,
        // drams, demands, correspondence and news; reading them for any other faction would
        // misread its fleets.
        if (isPlayerFaction) {
            faction.setRouteConstraints(readFactionRouteConstraints());
            faction.setFreightStoreLimits(readFactionFreightStoreLimits());
            faction.setShipDesigns(readShipDesigns());
            faction.setStructureDesigns(readStructureDesigns());
            faction.setRecoveredFleetSystemSightings(readFleetSystemSightings());
            faction.setDrams(readBigInteger());
            faction.setRecoveredFactionDemands(readFactionDemands());
            faction.setRecoveredCorrespondence(readFactionCorrespondence());
            faction.setRecoveredNews(readFactionNews());
        }
        // Fleets are read after the route constraints and freight store limits have been set,
        // because readFleet looks both up on the faction by name.
        faction.setFleets(readFleets(faction));
        faction.setAgents(readAgents());

        return faction;
    }

    // Metric name and value pairs. Unknown metric names are skipped after their value has been
    // consumed.
    protected FactionGovernmentMetrics readFactionGovernmentMetrics() throws IOException {
        // The stored count comes first; a count of zero gives an empty metrics object.
        FactionGovernmentMetrics metrics = new FactionGovernmentMetrics();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String metricName = readString();
            int value = readInt();
            // The value is read before the name is parsed, so a skipped metric still consumes its
            // int and the next pair starts at the right place.
            try {
                metrics.set(GovernmentMetric.valueOf(metricName), value);
            } catch (IllegalArgumentException e) {
                //unknown metric - ignore
            }
        }
        return metrics;
    }

    // All nine fields of an item are read before its type is parsed, so an unknown legislation
    // type drops only that item.
    protected List<PendingLegislation> readPendingLegislation() throws IOException {
        // A LinkedList keeps the items in stored order, less any dropped ones.
        List<PendingLegislation> legislationQueue = new LinkedList<PendingLegislation>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            // Two longs, four strings and three ints, in that order, make one item; these are read
            // before any parsing.
            long createdMillans = readLong();
            long deadlineMillans = readLong();
            String policy = readString();
            String headlineSummary = readString();
            String typeName = readString();
            String parameter = readString();
            int resistance = readInt();
            int probability = readInt();
            int influenceSpent = readInt();
            // Example: of three stored items where the second has an unknown type, the result
            // holds the first and third and the stream ends after all nine fields of the third.
            try {
                LegislationType type = LegislationType.valueOf(typeName);
                legislationQueue.add(new PendingLegislation(createdMillans, deadlineMillans, policy, headlineSummary, type, parameter, resistance, probability, influenceSpent));
            } catch (IllegalArgumentException e) {
                //unknown legislation type - ignore
            }
        }
        return legislationQueue;
    }

    // Each item is timestamp, category, headline, message, two flags, location UID, then a count
    // of faction UIDs. Items of unknown category are dropped after all their fields are read.
    protected List<RecoveredNewsItem> readFactionNews() throws IOException {
        // Only the player faction reaches this reader, because readFaction calls it inside the
        // player-only block.
        List<RecoveredNewsItem> news = new LinkedList<RecoveredNewsItem>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            long timestampMillans = readLong();
            String categoryName = readString();
            String headline = readString();
            String message = readString();
            boolean urgent = readBoolean();
            boolean read = readBoolean();
            String locationUID = readString();
            // The faction UIDs are collected into a temporary list so they are consumed even when
            // the category turns out to be unknown.
            List<String> factionUIDs = new LinkedList<String>();
            int factionCount = readInt();
            for (int j = 0; j < factionCount; j++) {
                factionUIDs.add(readString());
            }
            try {
                NewsCategory category = NewsCategory.valueOf(categoryName);
                RecoveredNewsItem item = new RecoveredNewsItem(timestampMillans, category, headline, message, urgent, read, locationUID);
                // The UIDs are added to the item in stored order after the item is built.
                for (String factionUID : factionUIDs) {
                    item.addFactionUID(factionUID);
                }
                news.add(item);
            } catch (IllegalArgumentException e) {
                //unknown news category - ignore
            }
        }
        return news;
    }

    // As in version 1, but each relation stores its flags and its influence before the opinion
    // modifiers.
    @Override
    protected Map<String, FactionRelation> readFactionRelations() throws IOException {
        // A TreeMap keeps the relations sorted by faction UID; if one UID is stored twice, the
        // later entry replaces the earlier.
        Map<String, FactionRelation> factionRelations = new TreeMap<String, FactionRelation>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String factionUID = readString();
            // The flags and the influence come straight after the faction UID and before the
            // modifier count.
            int flags = readInt();
            int influence = readInt();
            List<OpinionModifier> modifiers = new LinkedList<OpinionModifier>();
            int modifierCount = readInt();
            for (int j = 0; j < modifierCount; j++) {
                String triggerStr = readString();
                int value = readInt();
                long lastChangedMillans = readLong();
                // The trigger name is parsed only after its value and time have been read, so an
                // unknown trigger drops just that modifier.
                try {
                    OpinionModifierTrigger trigger = OpinionModifierTrigger.valueOf(triggerStr);
                    modifiers.add(new OpinionModifier(trigger, value, lastChangedMillans));
                } catch (IllegalArgumentException e) {
                    //unknown trigger - ignore
                }
            }
            // Treaties follow the modifiers as a count and then a type name with a creation time
            // each; unknown types are dropped after both fields are read.
            List<Treaty> treaties = new LinkedList<Treaty>();
            int treatyCount = readInt();
            for (int j = 0; j < treatyCount; j++) {
                String typeStr = readString();
                long creationTimeMillans = readLong();
                try {
                    treaties.add(new Treaty(TreatyType.valueOf(typeStr), creationTimeMillans));
                } catch (IllegalArgumentException e) {
                    //unknown treaty type - ignore
                }
            }
            // Possible treaties come last in each relation, each a type name and a BigInteger cost
            // in drams.
            List<PossibleTreaty> possibleTreaties = new LinkedList<PossibleTreaty>();
            int possibleCount = readInt();
            for (int j = 0; j < possibleCount; j++) {
                String typeStr = readString();
                BigInteger costDrams = readBigInteger();
                try {
                    possibleTreaties.add(new PossibleTreaty(TreatyType.valueOf(typeStr), costDrams));
                } catch (IllegalArgumentException e) {
                    //unknown treaty type - ignore
                }
            }
            // The relation is built from the three lists even when some or all of their entries
            // were dropped, so it may hold fewer items than were stored.
            factionRelations.put(factionUID, new DefaultFactionRelation(flags, influence, modifiers, treaties, possibleTreaties));
        }
        return factionRelations;
    }

    // As in version 1 up to the AI contexts. A player fleet then stores inhabitants, supplies,
    // munition remainders, cultural factor, last spares time and luxuries; any other fleet stores
    // its tracked DIAN.
    @Override
    protected Fleet readFleet(Faction faction) throws IOException {
        // Java evaluates the arguments left to right, so the first string read is the descriptor's
        // first argument and the second string its second.
        FleetDescriptor descriptor = new FleetDescriptor(readString(), readString());
        // The route constraint is looked up by its stored name on the faction, which readFaction
        // fills before it reads the fleets.
        PlayerRouteConstraint routeConstraint = faction.getRouteConstraint(readString());
        String freightStoreLimitsName = readString();
        // The limits name is used twice: to find the faction's limits for the freight store, and,
        // passed to the Fleet constructor, to keep the name itself.
        FreightStore freightStore = readFreightStore(faction.getFreightStoreLimits(freightStoreLimitsName));
        NavigationalConfiguration navConfig = readNavigationalConfiguration();
        LinkedList<MotionSegment> segments = readMotionSegments();
        String currentSystemUID = readString();
        String linkedPlanetUID = readString();
        Designation designation = readDesignation();
        RecoverableOrbitingConfiguration orbitingConfig = readOrbitingConfiguration();
        RecoverableTask recoveredTask = readFleetTask();
        int flags = readInt();
        // Members that fail to decode are left out of this list, but the fleet is still built and
        // every later field read, so the stream stays aligned even when the method then returns
        // null.
        List<FleetMember> members = readFleetMembers(faction);
        Map<Integer, String> fleetAIContextString = readAIStringContext();
        Map<Integer, Long> fleetAIContextLong = readAIIntegerContext();
        Map<Integer, Set<String>> fleetStringSetContext = readAIStringSetContext();
        // The AI contexts and flags are set after construction because the Fleet constructor takes
        // only the motion, freight, member and task data.
        Fleet fleet = new Fleet(descriptor, freightStore, freightStoreLimitsName, navConfig, segments, members,
            currentSystemUID, orbitingConfig, recoveredTask);
        fleet.setDesignation(designation);
        fleet.setLinkedPlanetUID(linkedPlanetUID);
        fleet.setAIStringContext(fleetAIContextString);
        fleet.setAIIntegerContext(fleetAIContextLong);
        fleet.setAIStringSetContext(fleetStringSetContext);
        fleet.setRouteConstraint(routeConstraint);
        fleet.setFlags(flags);
        // This branch has to match readFaction: only the player fleets store the inhabitants, nine
        // longs, an int, a long and the luxury list, while every other fleet stores one long.
        if (faction.isPlayerFaction()) {
            Collection<InhabitantDatum> inhabitantData = readInhabitants();
            long replenishments = readLong();
            long spares = readLong();
            long munitionsNovaRemainder = readLong();
            long munitionsComplexNovaRemainder = readLong();
            long munitionsAntimatterRemainder = readLong();
            long munitionsCollapsedAntimatterRemainder = readLong();
            long munitionsMirrorFieldRemainder = readLong();
            long munitionsAblativeArmourRemainder = readLong();
            long hullRepairRemainder = readLong();
            int culturalFactor = readInt();
            long lastSparesTime = readLong();
            // An EnumMap keyed by freight type; if a type is stored twice, the later amount
            // replaces the earlier.
            Map<FreightType, Long> luxuries = new EnumMap<FreightType, Long>(FreightType.class);
            int luxuryCount = readInt();
            for (int i = 0; i < luxuryCount; i++) {
                String type = readString();
                long amount = readLong();
                // The amount has already been read, so an unknown freight type drops only that
                // luxury and the next pair is read correctly.
                try {
                    luxuries.put(FreightType.valueOf(type), amount);
                } catch (IllegalArgumentException e) {
                    //unknown freight type - ignore
                }
            }
            fleet.setInhabitantData(inhabitantData);
            fleet.setReplenishments(replenishments);
            fleet.setSpares(spares);
            fleet.setMunitionsNovaRemainder(munitionsNovaRemainder);
            fleet.setMunitionsComplexNovaRemainder(munitionsComplexNovaRemainder);
            fleet.setMunitionsAntimatterRemainder(munitionsAntimatterRemainder);
            fleet.setMunitionsCollapsedAntimatterRemainder(munitionsCollapsedAntimatterRemainder);
            fleet.setMunitionsMirrorFieldRemainder(munitionsMirrorFieldRemainder);
            fleet.setMunitionsAblativeArmourRemainder(munitionsAblativeArmourRemainder);
            fleet.setHullRepairRemainder(hullRepairRemainder);
            fleet.setCulturalFactor(culturalFactor);
            fleet.setLastSparesTime(lastSparesTime);
            fleet.setLuxuries(luxuries);
        } else {
            fleet.setTracked(readLong());
        }
        // A fleet whose members all failed to decode is dropped, as in version 1.
        return members.size() == 0 ? null : fleet;
    }

    // As in version 1, with the service type after the state and the fleets term after the
    // systems term.
    @Override
    protected List<Service> readServices() throws IOException {
        // Each service is a fixed run of fields: four plain fields, the type, four terms, a
        // condition, a task and a belief change set.
        List<Service> services = new LinkedList<Service>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String uid = readString();
            String name = readString();
            boolean suspended = readBoolean();
            String stateName = readString();
            // Unlike the state, the type name is parsed at once with no fallback, so an unknown
            // name throws IllegalArgumentException out of this method.
            ServiceType type = ServiceType.valueOf(readString());
            Term systems = readTerm();
            Term fleets = readTerm();
            Term utility = readTerm();
            Term switchingCost = readTerm();
            Condition precondition = readCondition();
            AgentTask task = readAgentTask();
            BeliefChangeSet postcondition = readBeliefChangeSet();
            // The state is parsed only after every other field of the service has been read; an
            // unknown name becomes Inactive instead of dropping the service.
            ServiceState state;
            try {
                state = ServiceState.valueOf(stateName);
            } catch (IllegalArgumentException e) {
                state = ServiceState.Inactive; //unknown state
            }
            Service service = new Service(new ServiceDescriptor(uid, name), state);
            service.setSuspended(suspended);
            service.setType(type);
            // Each term is cast to the kind its setter takes; a stored term of another kind would
            // throw ClassCastException here.
            service.setSystems((SystemListTerm)systems);
            service.setFleets((FleetListTerm)fleets);
            service.setUtility((NumberTerm)utility);
            service.setSwitchingCost((NumberTerm)switchingCost);
            service.setPrecondition(precondition);
            service.setTask(task);
            service.setPostcondition(postcondition);
            services.add(service);
        }
        return services;
    }

    // Scanned and detected systems, sovereignty claims, then conquest claims.
    @Override
    protected GalacticModelSaveData readGalacticModelSaveData() throws IOException {
        // Two UID sets come first, scanned and then detected, followed by the two claim maps, in
        // the order the GalacticModelSaveData constructor takes them.
        Set<String> scannedSystemUIDs = readUIDs();
        Set<String> detectedSystemUIDs = readUIDs();
        Map<String, Map<String, Long>> claims = readClaims();
        Map<String, Pair<String, Long>> conquestClaims = readConquestClaims();
        return new GalacticModelSaveData(scannedSystemUIDs, detectedSystemUIDs, claims, conquestClaims);
    }

    // Each entry is the system UID, then the claimant's UID and a long.
    protected Map<String, Pair<String, Long>> readConquestClaims() throws IOException {
        // A TreeMap keyed by system UID holds at most one claimant per system; if a system is
        // stored twice, the later claim replaces the earlier.
        Map<String, Pair<String, Long>> conquestClaims = new TreeMap<String, Pair<String, Long>>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String systemUID = readString();
            String claimantUID = readString();
            long value = readLong();
            // The claimant UID and the long are kept together as one Pair, in that order.
            conquestClaims.put(systemUID, new Pair<String, Long>(claimantUID, value));
        }
        return conquestClaims;
    }

}
