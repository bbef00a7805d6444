/*
 * Holds the fixed data for Roamer groups: a flat attribute model, proficiency values in a shared
 * FactionKnowledge, a skill model, word lists for random faction names and one station template
 * looked up by its ID. Everything is built in static blocks that run once, top to bottom, when the
 * class loads. Because of that order, each model is created only after its map is filled, and the
 * template table is filled only after the template field is assigned. Callers read the fields or
 * call the static getters.
 */
package diaspora.storyline.classic.factions.roamer;

import diaspora.faction.DefaultFactionKnowledge;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Proficiency;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Attribute;
import diaspora.solar.object.fleet.member.AttributeLevel;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.Skill;
import diaspora.solar.object.fleet.member.SkillLevel;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.member.StaticAttributeModel;
import diaspora.solar.object.fleet.member.StaticSkillModel;

import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class RoamerGroupStaticData {
    /**
     * Attribute model returned by the station template below; it is built at the end of the next
     * static block from defaultAttributes.
     */
    public static final AttributeModel ATTRIBUTES;
    /**
     * Public and mutable; the values set in the block below are the only ones this class writes.
     */
    public static final FactionKnowledge factionKnowledge;
    static final SkillModel SKILL_MODEL;

    /**
     * All five attributes listed here start at level 12, and the map is handed to
     * StaticAttributeModel at the end of the same block.
     */
    private static final EnumMap<Attribute,AttributeLevel> defaultAttributes = new EnumMap<>(Attribute.class);
    static {
        defaultAttributes.put(Attribute.Perception,new AttributeLevel(12));
        defaultAttributes.put(Attribute.Reaction,new AttributeLevel(12));
        defaultAttributes.put(Attribute.Prediction,new AttributeLevel(12));
        defaultAttributes.put(Attribute.Planning,new AttributeLevel(12));
        defaultAttributes.put(Attribute.Creativity,new AttributeLevel(12));
        ATTRIBUTES = new StaticAttributeModel(defaultAttributes);
    }

    static {
        // The values come in two kinds as written: factors near 1, such as 1.05 for
        // AntiMatterYield or 1.20 for JumpRange, and larger figures, such as 10 for Targetting and
        // Evasion, 40 for HullArchitecture and 250 for FleetCoordination.
        factionKnowledge = new DefaultFactionKnowledge();
        factionKnowledge.set(Proficiency.AntiMatterYield,1.05);
        factionKnowledge.set(Proficiency.NovaYield,1.05);
        factionKnowledge.set(Proficiency.EMYield,1.10);
        factionKnowledge.set(Proficiency.DissociatorYield,1.10);
        factionKnowledge.set(Proficiency.Targetting,10);
        factionKnowledge.set(Proficiency.Evasion,10);
        factionKnowledge.set(Proficiency.FleetCoordination,250);
        factionKnowledge.set(Proficiency.ArmourAntiMatterResistance,1.10);
        factionKnowledge.set(Proficiency.ArmourNovaResistance,1.10);
        factionKnowledge.set(Proficiency.ArmourStrength,1.10);
        factionKnowledge.set(Proficiency.DeflectorDissociatorResistance,1.10);
        factionKnowledge.set(Proficiency.DeflectorAntiMatterResistance,1.10);
        factionKnowledge.set(Proficiency.DeflectorNovaResistance,1.10);
        factionKnowledge.set(Proficiency.DeflectorStabilization,1.10);
        factionKnowledge.set(Proficiency.DeflectorStrength,1.10);
        factionKnowledge.set(Proficiency.EPMAgency,1.10);
        factionKnowledge.set(Proficiency.EPMStrength,1.10);
        factionKnowledge.set(Proficiency.HullArchitecture,40);
        factionKnowledge.set(Proficiency.HullAntiMatterResistance,1.10);
        factionKnowledge.set(Proficiency.HullNovaResistance,1.10);
        factionKnowledge.set(Proficiency.HullDissociatorResistance,1.10);
        factionKnowledge.set(Proficiency.JumpRange,1.20);
        factionKnowledge.set(Proficiency.WarpAcceleration,1.20);
        factionKnowledge.set(Proficiency.ExtractionYield,1.10);
    }

    /**
     * Only seven skills get levels: Construction 70, Command 50, and five combat-related skills at
     * 75.
     */
    private static EnumMap<Skill,SkillLevel> SKILLS = new EnumMap<>(Skill.class);
    static {
        SKILLS.put(Skill.Construction, new SkillLevel(70));
        SKILLS.put(Skill.Command, new SkillLevel(50));

        SKILLS.put(Skill.Barrage, new SkillLevel(75));
        SKILLS.put(Skill.Evasion, new SkillLevel(75));
        SKILLS.put(Skill.DeflectorModulation, new SkillLevel(75));
        SKILLS.put(Skill.EM, new SkillLevel(75));
        SKILLS.put(Skill.EPM, new SkillLevel(75));

        // Built after the puts, so the model receives the filled map.
        SKILL_MODEL = new StaticSkillModel(SKILLS);
    }

    /**
     * Holds 21 plural nouns; getRandomFactionName pairs one of them with a FACTION_TAIL phrase.
     */
    private static final List<String> FACTION_HEAD = new LinkedList<>();
    static {
        FACTION_HEAD.add("Navigators");
        FACTION_HEAD.add("Keepers");
        FACTION_HEAD.add("Stewards");
        FACTION_HEAD.add("Guardians");
        FACTION_HEAD.add("Rangers");
        FACTION_HEAD.add("Champions");
        FACTION_HEAD.add("Shepherds");
        FACTION_HEAD.add("Wardens");
        FACTION_HEAD.add("Itinerants");
        FACTION_HEAD.add("Roamers");
        FACTION_HEAD.add("Drifters");
        FACTION_HEAD.add("Wayfarers");
        FACTION_HEAD.add("Explorers");
        FACTION_HEAD.add("Pilgrims");
        FACTION_HEAD.add("Strays");
        FACTION_HEAD.add("Vagrants");
        FACTION_HEAD.add("Nomads");
        FACTION_HEAD.add("Derelicts");
        FACTION_HEAD.add("Vagabonds");
        FACTION_HEAD.add("Sinners");
        FACTION_HEAD.add("Stalkers");
    }

    /**
     * Holds 45 phrases, each starting with a space so plain concatenation separates the words,
     * giving 21 × 45 = 945 possible faction names.
     */
    private static final List<String> FACTION_TAIL = new LinkedList<>();
    static {
        FACTION_TAIL.add(" of the Rim");
        FACTION_TAIL.add(" from the Rim");
        FACTION_TAIL.add(" in the Rim");
        FACTION_TAIL.add(" between Two Fires");
        FACTION_TAIL.add(" beyond the Pale");
        FACTION_TAIL.add(" of the Deep");
        FACTION_TAIL.add(" on the Edge");
        FACTION_TAIL.add(" of the Outer Reach");
        FACTION_TAIL.add(" beyond the Lost Temple");
        FACTION_TAIL.add(" of Devotion");
        FACTION_TAIL.add(" of Iron");
        FACTION_TAIL.add(" of the Cataclysm");
        FACTION_TAIL.add(" of the Lost");
        FACTION_TAIL.add(" of the Unreachable");
        FACTION_TAIL.add(" of the Refused");
        FACTION_TAIL.add(" of the Disordered");
        FACTION_TAIL.add(" of Liberty");
        FACTION_TAIL.add(" of Chaos");
        FACTION_TAIL.add(" of the Apocalypse");
        FACTION_TAIL.add(" of Ruin");
        FACTION_TAIL.add(" of Woe");
        FACTION_TAIL.add(" of Doom");
        FACTION_TAIL.add(" of Blight");
        FACTION_TAIL.add(" of the Withered");
        FACTION_TAIL.add(" of the Abandoned");
        FACTION_TAIL.add(" of the Wolf");
        FACTION_TAIL.add(" of the Disgraced");
        FACTION_TAIL.add(" of the Remnant");
        FACTION_TAIL.add(" of the Vanquished");
        FACTION_TAIL.add(" of the Last Age");
        FACTION_TAIL.add(" of the Betrayed");
        FACTION_TAIL.add(" of the Dispossessed");
        FACTION_TAIL.add(" of the Refugees");
        FACTION_TAIL.add(" of the Broken");
        FACTION_TAIL.add(" of the New Age");
        FACTION_TAIL.add(" of the Rebellion");
        FACTION_TAIL.add(" of Ages Past");
        FACTION_TAIL.add(" of the Forgotten");
        FACTION_TAIL.add(" without Cause");
        FACTION_TAIL.add(" of the Homeless");
        FACTION_TAIL.add(" of Anarchy");
        FACTION_TAIL.add(" of the Lion");
        FACTION_TAIL.add(" of the Stout");
        FACTION_TAIL.add(" of the Feeble");
        FACTION_TAIL.add(" of the Ruined");
    }

    /**
     * Returns the one shared SKILL_MODEL instead of building a new model, so every caller receives
     * the same object.
     */
    public static SkillModel createSkillModel() {
        return SKILL_MODEL;
    }

    /**
     * Draws the head index before the tail index, so a Random seeded the same way yields the same
     * name. Example: draws 1 and 10 give "Keepers" + " of Iron" = "Keepers of Iron".
     */
    public static String getRandomFactionName(Random random) {
        int head = random.nextInt(FACTION_HEAD.size());
        int tail = random.nextInt(FACTION_TAIL.size());
        return FACTION_HEAD.get(head) + FACTION_TAIL.get(tail);
    }

    /**
     * The only template registered in BASE_TEMPLATES: a Manufacturing station of type class Camp,
     * keyed as Roamer/Station/Manufacturing.
     */
    static final LightweightBaseTemplate STATION_BELT_TEMPLATE = new LightweightBaseTemplate() {
        @Override
        public AttributeModel getAttributeModel() {
            return ATTRIBUTES;
        }

        // The five equipment shares, 0.3, 0.4, 0.15, 0.1 and 0.05, add up to 1.0.
        @Override
        public double getEquipmentArmourProportion() {
            return 0.3;
        }

        @Override
        public double getEquipmentDeflectorFieldProportion() {
            return 0.4;
        }

        @Override
        public double getEquipmentDeflectorStabiliserProportion() {
            return 0.15;
        }

        @Override
        public double getEquipmentEPMShellProportion() {
            return 0.1;
        }

        @Override
        public double getEquipmentEPMAgencyProportion() {
            return 0.05;
        }

        // Returns the same duration whatever fleet is passed in.
        @Override
        public long getConstructionTimeMillans(Fleet fleet) {
            return 167772160L;
        }

        @Override
        public Designation getDesignation() {
            return Designation.Manufacturing;
        }

        @Override
        public String getTypeClass() {
            return "Camp";
        }

        @Override
        public String getType() {
            return "Station";
        }

        @Override
        public String getTemplateID() {
            return "Roamer/Station/Manufacturing";
        }

        // The seven space shares add up to 1.0: cargo 0.30, dock 0.05, shipyard 0.15, equipment
        // 0.10, accommodation 0.10, recreation 0.10 and industrial 0.2.
        @Override
        public double getCargoProportion() {
            return 0.30;
        }

        @Override
        public double getDockProportion() {
            return 0.05;
        }

        @Override
        public double getShipyardProportion() {
            return 0.15;
        }

        @Override
        public double getEquipmentProportion() {
            return 0.10;
        }

        @Override
        public double getAccommodationProportion() {
            return 0.10;
        }

        @Override
        public double getRecreationProportion() {
            return 0.10;
        }

        @Override
        public double getIndustrialProportion() {
            return 0.2;
        }

        // Every base built from this template is named Camp; the member argument is not read.
        @Override
        public String getName(LightweightBaseFleetMember baseFleetMember) {
            return "Camp";
        }
    };

    /**
     * Sorted map from template ID to template. A TreeMap with natural ordering rejects a null key
     * with NullPointerException, so getBaseTemplate(null) throws rather than returning null.
     */
    private static final Map<String,LightweightBaseTemplate> BASE_TEMPLATES = new TreeMap<>();
    static {
        // This block must stay below STATION_BELT_TEMPLATE. Static initialisers run in source
        // order, and moving it above would call getTemplateID on a field that is still null,
        // throwing NullPointerException during class loading.
        BASE_TEMPLATES.put(STATION_BELT_TEMPLATE.getTemplateID(),STATION_BELT_TEMPLATE);
    }

    /**
     * Returns null for any ID that is not registered; the only registered ID is
     * Roamer/Station/Manufacturing.
     */
    static LightweightBaseTemplate getBaseTemplate(String id) {
        return BASE_TEMPLATES.get(id);
    }
}
