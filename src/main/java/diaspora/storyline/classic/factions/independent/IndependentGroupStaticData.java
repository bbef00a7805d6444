/*
 * Holds the fixed data for the independent group: equal attribute levels, a shared faction
 * knowledge table, one skill level for seven skills, and a single station template found by its
 * ID. All of it is set up in static initializers, which run in textual order, so each map is
 * filled before the model or lookup that reads it is built. The attribute model, the skill model
 * and the template are each a single object shared by every caller.
 */
package diaspora.storyline.classic.factions.independent;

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
import java.util.Map;
import java.util.TreeMap;

public class IndependentGroupStaticData {

    /**
     * Every listed attribute gets level 16; the block below fills the map before ATTRIBUTES wraps
     * it.
     */
    private static final EnumMap<Attribute, AttributeLevel> defaultAttributes = new EnumMap<>(Attribute.class);

    static {
        defaultAttributes.put(Attribute.Perception, new AttributeLevel(16));
        defaultAttributes.put(Attribute.Reaction, new AttributeLevel(16));
        defaultAttributes.put(Attribute.Prediction, new AttributeLevel(16));
        defaultAttributes.put(Attribute.Planning, new AttributeLevel(16));
        defaultAttributes.put(Attribute.Creativity, new AttributeLevel(16));
    }

    public static final AttributeModel ATTRIBUTES = new StaticAttributeModel(defaultAttributes);
    /**
     * One instance shared by all callers; its proficiency values are set in the next block when
     * the class loads.
     */
    public static final FactionKnowledge factionKnowledge = new DefaultFactionKnowledge();

    static {
        // Most yield and resistance entries take 1.3, jump and warp take 1.1 and extraction takes
        // 1.2, while targetting, evasion, fleet coordination and hull architecture take larger
        // whole numbers (20, 20, 225, 40).
        factionKnowledge.set(Proficiency.AntiMatterYield, 1.3);
        factionKnowledge.set(Proficiency.NovaYield, 1.3);
        factionKnowledge.set(Proficiency.EMYield, 1.3);
        factionKnowledge.set(Proficiency.DissociatorYield, 1.3);
        factionKnowledge.set(Proficiency.Targetting, 20);
        factionKnowledge.set(Proficiency.Evasion, 20);
        factionKnowledge.set(Proficiency.FleetCoordination, 225);
        factionKnowledge.set(Proficiency.ArmourAntiMatterResistance, 1.3);
        factionKnowledge.set(Proficiency.ArmourNovaResistance, 1.3);
        factionKnowledge.set(Proficiency.ArmourStrength, 1.3);
        factionKnowledge.set(Proficiency.DeflectorDissociatorResistance, 1.3);
        factionKnowledge.set(Proficiency.DeflectorAntiMatterResistance, 1.3);
        factionKnowledge.set(Proficiency.DeflectorNovaResistance, 1.3);
        factionKnowledge.set(Proficiency.DeflectorStabilization, 1.3);
        factionKnowledge.set(Proficiency.DeflectorStrength, 1.3);
        factionKnowledge.set(Proficiency.EPMAgency, 1.3);
        factionKnowledge.set(Proficiency.EPMStrength, 1.3);
        factionKnowledge.set(Proficiency.HullArchitecture, 40);
        factionKnowledge.set(Proficiency.HullAntiMatterResistance, 1.3);
        factionKnowledge.set(Proficiency.HullNovaResistance, 1.3);
        factionKnowledge.set(Proficiency.HullDissociatorResistance, 1.3);
        factionKnowledge.set(Proficiency.JumpRange, 1.1);
        factionKnowledge.set(Proficiency.WarpAcceleration, 1.1);
        factionKnowledge.set(Proficiency.ExtractionYield, 1.2);
    }

    /**
     * Seven skills, all at level 90; skills not listed get no entry here.
     */
    private static EnumMap<Skill, SkillLevel> SKILLS = new EnumMap<>(Skill.class);

    static {
        SKILLS.put(Skill.Construction, new SkillLevel(90));
        SKILLS.put(Skill.Command, new SkillLevel(90));
        SKILLS.put(Skill.Barrage, new SkillLevel(90));
        SKILLS.put(Skill.Evasion, new SkillLevel(90));
        SKILLS.put(Skill.DeflectorModulation, new SkillLevel(90));
        SKILLS.put(Skill.EM, new SkillLevel(90));
        SKILLS.put(Skill.EPM, new SkillLevel(90));
    }

    /**
     * Built only after SKILLS is filled, because it is declared below that block.
     */
    static final SkillModel SKILL_MODEL = new StaticSkillModel(SKILLS);

    /**
     * Returns the one shared model, not a new one, so all callers hold the same object.
     */
    public static SkillModel createSkillModel() {
        return SKILL_MODEL;
    }

    /**
     * Anonymous template for an independent manufacturing station; every value is a constant, and
     * its ID string is also its lookup key in BASE_TEMPLATES.
     */
    static final LightweightBaseTemplate STATION_BELT_TEMPLATE = new LightweightBaseTemplate() {

        @Override
        public AttributeModel getAttributeModel() {
            return ATTRIBUTES;
        }

        // The five equipment shares here add to 1.0: 0.3 + 0.4 + 0.15 + 0.1 + 0.05.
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

        // Same time for every fleet; the argument is not read.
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
            return "Independent/Station/Manufacturing";
        }

        // The seven space shares (cargo 0.3, dock 0.05, shipyard 0.15, equipment 0.1,
        // accommodation 0.1, recreation 0.1, industrial 0.2) also add to 1.0.
        @Override
        public double getCargoProportion() {
            return 0.3;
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
            return 0.1;
        }

        @Override
        public double getAccommodationProportion() {
            return 0.1;
        }

        @Override
        public double getRecreationProportion() {
            return 0.1;
        }

        @Override
        public double getIndustrialProportion() {
            return 0.2;
        }

        // Every base built from this template is named Outpost; the base argument is not used.
        @Override
        public String getName(LightweightBaseFleetMember base) {
            return "Outpost";
        }
    };



    /**
     * Sorted map from template ID to template, holding a single entry.
     */
    private static final Map<String, LightweightBaseTemplate> BASE_TEMPLATES = new TreeMap<>();

    static {
        // Keying by getTemplateID keeps the map key and the template's own ID identical.
        BASE_TEMPLATES.put(STATION_BELT_TEMPLATE.getTemplateID(), STATION_BELT_TEMPLATE);
    }

    /**
     * Returns null for any ID other than Independent/Station/Manufacturing; a null ID throws
     * NullPointerException because TreeMap compares keys.
     */
    static LightweightBaseTemplate getBaseTemplate(String templateID) {
        return BASE_TEMPLATES.get(templateID);
    }

}
