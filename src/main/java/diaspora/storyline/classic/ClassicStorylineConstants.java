/*
 * Holds the integer codes the classic storyline uses for tags, fleet purposes, fleet states and
 * cluster view modes, and turns tag codes and tag values into display text. When the class loads,
 * reflection over the public fields builds a reverse lookup from each code back to its constant
 * name, grouped by the text before the first underscore. getTagName reads the TAG group of that
 * lookup. The getTagValue overloads read the FLEETPURPOSE and FLEETSTATE groups and format time
 * tags through TimeUtil. They also resolve system and faction UIDs through the context's galactic
 * model and faction manager.
 */
package diaspora.storyline.classic;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.SolarModel;
import diaspora.storyline.StorylineConstants;
import diaspora.time.TimeUtil;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Every TAG_ constant, whether a storyline, system, preference or fleet tag, falls into the single
 * TAG group of the reverse lookup. TAG_ values must therefore stay unique across all four blocks,
 * or one name hides another. A new constant gets a display name only if it is public and contains
 * an underscore.
 */
public class ClassicStorylineConstants implements StorylineConstants
{
    // Storyline demands
    public static final int STORYLINE_DEMAND_NeutralZoneContainment = 1;

    // Storyline tags
    public static final int TAG_NeutralZoneDissolved = 1;
    /**
     * A time tag is shown as formatted time only if it is listed among the cases of the long
     * getTagValue overload; a tag left out of that list prints as its raw number.
     */
    public static final int TAG_PlayerContainmentTickTimeMillans = 2;
    public static final int TAG_InteriorCommonKnowledgeSystems = 3;
    public static final int TAG_NeutralZoneDissolutionTimeMillans = 4;
    public static final int TAG_FleetRemnantTimeMillans = 5;
    public static final int TAG_FleetRemnantsRemaining = 6;
    public static final int TAG_RoamerFactionsDestroyed = 7;
    public static final int TAG_InteriorFactionsDestroyed = 8;
    public static final int TAG_OutcastFactionsDestroyed = 9;
    public static final int TAG_RoamerAllianceTickTimeMillans = 10;
    public static final int TAG_PrivateerBaseDiscoveryTickTimeMillans = 11;
    public static final int TAG_ConflictEscalationTimeMillans = 12;
    public static final int TAG_ConflictStage = 13;
    public static final int TAG_InteriorAllianceTickTimeMillans = 14;
    public static final int TAG_EmpireInteriorWars = 15;
    
    // System tags
    public static final int TAG_PeakMobileFleetThreat = 50;
    
    // Player preferences
    public static final int TAG_AutoShuffle = 51;
    public static final int TAG_AutoDeploy = 52;
    public static final int TAG_AutoTarget = 53;
    public static final int TAG_AutoPacifyAlert = 54;
    public static final int TAG_ClusterViewMode = 55;
    public static final int TAG_ClusterViewParameters = 56;
    public static final int TAG_StartingFleetSize = 57;
    public static final int TAG_SchwarzschildFleets = 58;
    public static final int TAG_BottleneckThreshold = 59;
    
    // Fleet tags
    public static final int TAG_FleetPurpose = 100;
    /**
     * Code 101 is not assigned, so getTagName(101) falls back to the text "101".
     */
    public static final int TAG_FleetShipyardTickTimeMillans = 102;
    public static final int TAG_FleetShipyardShipModulesBuilt = 103;
    public static final int TAG_FactionDiscoveredPlayerSystems = 104;
    public static final int TAG_SpecialistFleetTickTimeMillans = 105;
    public static final int TAG_TributeDemands = 106;
    public static final int TAG_FleetLastSystem = 107;
    public static final int TAG_FleetReturnTimeMillans = 108;
    public static final int TAG_FleetHomeSystem = 109;
    public static final int TAG_FactionAssaultTickTimeMillans = 110;
    public static final int TAG_FleetTargetSystem = 111;
    public static final int TAG_FleetSeedTickTimeMillans = 112;
    public static final int TAG_FleetSpecificBuildDesignUID = 113;
    public static final int TAG_FleetPendingTargetSystem = 114;
    public static final int TAG_FleetGeneration = 115;
    public static final int TAG_FleetFreightTickTimeMillans = 116;
    public static final int TAG_FactionTreatyOpinionTickTimeMillans = 117;
    public static final int TAG_PlayerTradeTurnoverRemainder = 118;
    public static final int TAG_FactionPlayerEncroachmentTickTimeMillans = 119;
    public static final int TAG_FleetSeedTargetObject = 120;
    public static final int TAG_FactionDemandTickTimeMillans = 121;
    public static final int TAG_FactionThreatHistory = 122;
    public static final int TAG_FactionDailyTickTimeMillans = 123;
    public static final int TAG_PlayerAidRemainder = 124;
    public static final int TAG_FactionPotentialSeedSystem = 125;
    public static final int TAG_FactionDiscoveredRemarkableSystems = 126;
    public static final int TAG_FactionFleetSpawnTickTimeMillans = 127;
    public static final int TAG_NotifyingFaction = 128;
    public static final int TAG_FactionBaseSpawnTickTimeMillans = 129;
    public static final int TAG_Refugees = 130;
    public static final int TAG_FactionWarFooting = 131;
    public static final int TAG_DesiredGuardThreat = 132;
    public static final int TAG_InterWarPeriod = 133;
    public static final int TAG_FleetState = 134;
    public static final int TAG_FleetStateChangeTimeMillans = 135;
    public static final int TAG_SystemThreatTickTimeMillans = 136;
    public static final int TAG_FactionDefenceTickTimeMillans = 137;
    public static final int TAG_AllianceJoinTickTimeMillans = 138;
    public static final int TAG_MarketBaseFluctuationTickTimeMillans = 139;
    public static final int TAG_MarketSpreadFluctuationTickTimeMillans = 140;
    public static final int TAG_MarketBaseFluctuationMap = 141;
    public static final int TAG_MarketBidFluctuationMap = 142;
    public static final int TAG_MarketOfferFluctuationMap = 143;
    public static final int TAG_PlayerCulturalInfluence = 144;
    public static final int TAG_PendingRoamerTargetFaction = 145;
    public static final int TAG_WarWeariness = 146;
    public static final int TAG_FleetSparesShortfallTickTimeMillans = 147;
    public static final int TAG_FleetSparesShortfallFailureChance = 148;
    public static final int TAG_FactionNewLegislationTickTimeMillans = 149;
    public static final int TAG_FactionForeignAid = 150;
    
    // Fleet purposes
    public static final int FLEETPURPOSE_PlanetaryBase = 1;
    /**
     * A TAG_FleetPurpose value is mapped through this group by getTagValue, so 15 prints as Seed
     * while an unknown 99 prints as 99.
     */
    public static final int FLEETPURPOSE_BeltBase = 2;
    public static final int FLEETPURPOSE_SystemDefenceGuard = 3;
    public static final int FLEETPURPOSE_SystemDefenceGuardTransfer = 4;
    public static final int FLEETPURPOSE_SystemDefenceTackle = 5;
    public static final int FLEETPURPOSE_SystemDefenceTackleTransfer = 6;
    public static final int FLEETPURPOSE_Scout = 7;
    public static final int FLEETPURPOSE_FactionAssault = 8;
    public static final int FLEETPURPOSE_FactionAssaultTransfer = 9;
    public static final int FLEETPURPOSE_SystemDefenceInterdiction = 10;
    public static final int FLEETPURPOSE_SystemDefenceInterdictionTransfer = 11;
    public static final int FLEETPURPOSE_FilamentBase = 12;
    public static final int FLEETPURPOSE_InterSystemTransport = 13;
    public static final int FLEETPURPOSE_InterSystemTransportTransfer = 14;
    public static final int FLEETPURPOSE_Seed = 15;
    public static final int FLEETPURPOSE_OrbitalHub = 16;
    public static final int FLEETPURPOSE_GeneralTransport = 17;
    public static final int FLEETPURPOSE_PlanetaryHub = 18;
    public static final int FLEETPURPOSE_PlanetaryMine = 19;
    public static final int FLEETPURPOSE_AggressiveSeed = 20;
    public static final int FLEETPURPOSE_Colony = 21;
    public static final int FLEETPURPOSE_MajorOutpost = 22;
    public static final int FLEETPURPOSE_MinorOutpost = 23;
    public static final int FLEETPURPOSE_Filament = 24;
    public static final int FLEETPURPOSE_FilamentTransfer = 25;
    public static final int FLEETPURPOSE_Marauder = 26;
    public static final int FLEETPURPOSE_Raider = 27;
    public static final int FLEETPURPOSE_IntraSystemTransport = 28;
    public static final int FLEETPURPOSE_Contact = 29;
    public static final int FLEETPURPOSE_ContactTransfer = 30;
    public static final int FLEETPURPOSE_SVTransit = 31;
    public static final int FLEETPURPOSE_Core = 32;
    public static final int FLEETPURPOSE_CoreGuard = 33;
    public static final int FLEETPURPOSE_FactionDefence = 34;
    public static final int FLEETPURPOSE_Freighter = 35;
    
    // Fleet states
    public static final int FLEETSTATE_CalledOut = 1;
    
    // Cluster view modes
    public static final int VIEWMODE_Attitude = 1;
    public static final int VIEWMODE_Faction = 2;
    public static final int VIEWMODE_Alliance = 3;
    public static final int VIEWMODE_Remarkable = 4;
    public static final int VIEWMODE_Scanned = 5;
    
    /**
     * Maps the relevant values to names using reflection on the above fields,
     * grouped by the prefix before the first underscore.
     */
    private static final Map<String, Map<String, String>> fieldReverseLookup = reflectConstants();
    
    /**
     * Renders a long tag value. Null gives "--", fleet purpose and fleet state codes become
     * constant names, listed time tags go through TimeUtil.timeToString, and anything else prints
     * as the plain number. For example, TAG_FleetState with 1 gives CalledOut, and with 2 gives
     * "2" through getValueName's fallback.
     */
    @Override
    public String getTagValue(int tag, Long value, DiasporaContext context)
    {
        if (value == null)
        {
            return "--";
        }
        
        switch (tag)
        {
            case TAG_FleetPurpose:
                // The lookup keys were built from the Integer field values as text, so
                // value.toString() of 15L yields "15" and finds the matching key.
                return getValueName("FLEETPURPOSE", value.toString());
                
            case TAG_FleetShipyardTickTimeMillans: case TAG_SpecialistFleetTickTimeMillans:
            case TAG_FleetReturnTimeMillans: case TAG_FleetSeedTickTimeMillans:
            case TAG_FleetFreightTickTimeMillans: case TAG_FactionTreatyOpinionTickTimeMillans:
            case TAG_FactionPlayerEncroachmentTickTimeMillans: case TAG_FactionDemandTickTimeMillans:
            case TAG_FactionDailyTickTimeMillans: case TAG_RoamerAllianceTickTimeMillans:
            case TAG_FactionAssaultTickTimeMillans: case TAG_PrivateerBaseDiscoveryTickTimeMillans:
            case TAG_FleetStateChangeTimeMillans: case TAG_SystemThreatTickTimeMillans:
            case TAG_FactionDefenceTickTimeMillans: case TAG_ConflictEscalationTimeMillans:
            case TAG_AllianceJoinTickTimeMillans: case TAG_PlayerContainmentTickTimeMillans:
            case TAG_MarketBaseFluctuationTickTimeMillans: case TAG_MarketSpreadFluctuationTickTimeMillans:
            case TAG_FleetRemnantTimeMillans: case TAG_FleetSparesShortfallTickTimeMillans:
            case TAG_NeutralZoneDissolutionTimeMillans: case TAG_FactionFleetSpawnTickTimeMillans:
            case TAG_FactionBaseSpawnTickTimeMillans: case TAG_FactionNewLegislationTickTimeMillans:
                return TimeUtil.timeToString(value);
                
            case TAG_FleetState:
                return getValueName("FLEETSTATE", value.toString());
                
            default:
                return Long.toString(value);
        }
    }

    /**
     * Renders a String tag value. System-UID tags show the system's name, and the pending roamer
     * target shows the faction's full name. When the lookup finds nothing, each falls back to the
     * raw UID, so a UID with no matching system or faction still displays.
     */
    @Override
    public String getTagValue(int tag, String value, DiasporaContext context)
    {
        if (value == null)
        {
            return "--";
        }
        
        switch (tag)
        {
            case TAG_FleetTargetSystem: case TAG_FleetHomeSystem:
            case TAG_FactionPotentialSeedSystem: case TAG_FleetLastSystem: case TAG_FleetPendingTargetSystem:
            {
                SolarModel model = context.getGalacticModel().getSolarModelByUID(value);
                return (model != null) ? model.getName() : value;
            }
            
            case TAG_PendingRoamerTargetFaction:
            {
                Faction faction = context.getFactionManager().getFactionByUID(value);
                return (faction != null) ? faction.getFullName(true) : value;
            }
        }
        
        // Tags with no case in the switch are shown as the text itself.
        return value;
    }

    /**
     * Renders a set tag. The three system-set tags become a bracketed, comma-separated list in the
     * set's iteration order, where a known UID shows its system name and an unknown one stays as
     * the UID. Other sets use Set.toString.
     */
    @Override
    public String getTagValue(int tag, Set<String> value, DiasporaContext context)
    {
        if (value == null)
        {
            return "--";
        }
        
        switch (tag)
        {
            case TAG_InteriorCommonKnowledgeSystems: case TAG_FactionDiscoveredPlayerSystems:
            case TAG_FactionDiscoveredRemarkableSystems:
            {
                Iterator<String> iterator = value.iterator();
                if (!iterator.hasNext())
                {
                    return "[]";
                }
                
                StringBuilder builder = new StringBuilder();
                builder.append('[');
                while (iterator.hasNext())
                {
                    String uid = iterator.next();
                    SolarModel model = context.getGalacticModel().getSolarModelByUID(uid);
                    if (model != null)
                    {
                        builder.append(model.getName());
                    }
                    else
                    {
                        builder.append(uid);
                    }
                    
                    // The separator is appended only when another element follows, so the last
                    // entry is followed directly by the closing bracket.
                    if (iterator.hasNext())
                    {
                        builder.append(',').append(' ');
                    }
                }
                return builder.append(']').toString();
            }
            
            default:
                return value.toString();
        }
    }

    /**
     * Map, long-list and double-list tags get no per-tag formatting. Only null is turned into
     * "--", and everything else uses the collection's own toString.
     */
    @Override
    public String getTagValue(int tag, Map<String, Long> value, DiasporaContext context)
    {
        if (value == null)
        {
            return "--";
        }
        
        return value.toString();
    }

    @Override
    public String getLongListTagValue(int tag, List<Long> value, DiasporaContext context)
    {
        if (value == null)
        {
            return "--";
        }
        
        return value.toString();
    }

    @Override
    public String getDoubleListTagValue(int tag, List<Double> value, DiasporaContext context)
    {
        if (value == null)
        {
            return "--";
        }

        return value.toString();
    }

    /* (non-Javadoc)
     * @see diaspora.storyline.StorylineConstants#getTagName(int)
     */
    @Override
    public final String getTagName(int tag)
    {
        // When the TAG group is absent or has no entry, the method falls back to the number as
        // text. So getTagName(57) gives StartingFleetSize and getTagName(999) gives "999".
        final String tagString = Integer.toString(tag);
        
        final Map<String, String> lookup = fieldReverseLookup.get("TAG");
        
        if (lookup == null)
        {
            return tagString;
        }
        
        final String name = lookup.get(tagString);
        return (name != null) ? name : tagString;
    }
    
    /**
     * Uses the same fallback as getTagName but works for any group. Callers pass the prefix
     * without its underscore, such as FLEETPURPOSE or FLEETSTATE, and the value already turned
     * into text.
     */
    private static final String getValueName(String category, String value)
    {
        final Map<String, String> lookup = fieldReverseLookup.get(category);
        if (lookup == null)
        {
            return value;
        }
        
        final String name = lookup.get(value);
        return (name != null) ? name : value;
    }
 
    /**
     * Runs once, during static initialisation, to fill fieldReverseLookup. Class.getFields returns
     * only public fields, inherited public ones included, so private fields such as
     * fieldReverseLookup are never read here. Both the outer and inner maps are TreeMaps keyed by
     * text.
     */
    private static final Map<String, Map<String, String>> reflectConstants()
    {
        final Map<String, Map<String, String>> lookup = new TreeMap<String, Map<String, String>>();
        
        try
        {
            for (final Field field: ClassicStorylineConstants.class.getFields())
            {
                final String fieldName = field.getName();
                final int split = fieldName.indexOf('_');
                // A public field with no underscore has no group prefix and is skipped.
                if (split < 0)
                {
                    continue;
                }
                
                // Only the first underscore splits the name, so FLEETPURPOSE_SystemDefenceGuard
                // gives group FLEETPURPOSE and name SystemDefenceGuard.
                final String category = fieldName.substring(0, split);
                final String key = fieldName.substring(split + 1);
                
                Map<String, String> categoryMap = lookup.get(category);
                if (categoryMap == null)
                {
                    categoryMap = new TreeMap<String, String>();
                    lookup.put(category, categoryMap);
                }
                
                // The key is the field's value as text and the stored value is the name suffix.
                // field.get(null) relies on each public field being static. If two fields in a
                // group share a value, whichever getFields returns later wins, and that order is
                // not specified.
                categoryMap.put(field.get(null).toString(), key);
            }
        }
        catch (final Exception exception)
        {
            // Any reflection failure is rethrown unchecked. Because this runs in a static
            // initialiser, it surfaces as ExceptionInInitializerError and leaves the class
            // unusable.
            throw new RuntimeException(exception);
        }
        
        return lookup;
    }
}
