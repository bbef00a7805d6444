/*
 * Holds the fixed statistics shared by privateer groups: one attribute model, one faction
 * knowledge table, one skill model and the base templates keyed by template ID. Everything is
 * built in static initialisers when the class loads, and their textual order matters. Each map is
 * filled before the model wrapping it is constructed, and the station template exists before it is
 * registered. Callers share the same instances, so nothing here varies per group.
 */
package diaspora.storyline.classic.factions.privateer;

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

public class PrivateerGroupStaticData
{

    /**
     * Each of the five attributes starts at 12. ATTRIBUTES wraps this map only after it is filled,
     * which holds because this static block precedes that field.
     */
    private static final EnumMap<Attribute, AttributeLevel> defaultAttributes = new EnumMap<Attribute, AttributeLevel>(
            Attribute.class);
    static {
        defaultAttributes.put(Attribute.Perception, new AttributeLevel(12));
        defaultAttributes.put(Attribute.Reaction,   new AttributeLevel(12));
        defaultAttributes.put(Attribute.Prediction, new AttributeLevel(12));
        defaultAttributes.put(Attribute.Planning,   new AttributeLevel(12));
        defaultAttributes.put(Attribute.Creativity, new AttributeLevel(12));
    }


    public static final AttributeModel ATTRIBUTES = new StaticAttributeModel(defaultAttributes);

    /**
     * As written, the values are of two kinds: multipliers near 1, such as 1.05 and 1.2, and
     * larger figures of 8, 250 and 30 for targetting, evasion, fleet coordination and hull
     * architecture.
     */
    public final static FactionKnowledge factionKnowledge;

    private static EnumMap<Skill, SkillLevel>            SKILLS;
    static final SkillModel                              SKILL_MODEL;

    static {

        factionKnowledge = new DefaultFactionKnowledge();
        
        factionKnowledge.set(Proficiency.AntiMatterYield, 1.05);
        factionKnowledge.set(Proficiency.NovaYield, 1.05);
        factionKnowledge.set(Proficiency.EMYield, 1.05);
        factionKnowledge.set(Proficiency.DissociatorYield, 1.05);
        
        factionKnowledge.set(Proficiency.Targetting, 8);
        factionKnowledge.set(Proficiency.Evasion, 8);
        
        factionKnowledge.set(Proficiency.FleetCoordination, 250);
        
        factionKnowledge.set(Proficiency.ArmourAntiMatterResistance, 1.05);
        factionKnowledge.set(Proficiency.ArmourNovaResistance, 1.05);
        factionKnowledge.set(Proficiency.ArmourStrength, 1.05);
        factionKnowledge.set(Proficiency.DeflectorDissociatorResistance, 1.05);
        factionKnowledge.set(Proficiency.DeflectorAntiMatterResistance, 1.05);
        factionKnowledge.set(Proficiency.DeflectorNovaResistance, 1.05);
        factionKnowledge.set(Proficiency.DeflectorStabilization, 1.05);
        factionKnowledge.set(Proficiency.DeflectorStrength, 1.05);
        factionKnowledge.set(Proficiency.EPMAgency, 1.05);
        factionKnowledge.set(Proficiency.EPMStrength, 1.05);

        factionKnowledge.set(Proficiency.HullArchitecture, 30);
        factionKnowledge.set(Proficiency.HullAntiMatterResistance, 1.05);
        factionKnowledge.set(Proficiency.HullNovaResistance, 1.05);
        factionKnowledge.set(Proficiency.HullDissociatorResistance, 1.05);
        
        factionKnowledge.set(Proficiency.JumpRange, 1.2);
        factionKnowledge.set(Proficiency.WarpAcceleration, 1.2);
        
        // Extraction yield is set explicitly to 1.0 rather than raised like the weapon yields
        // above.
        factionKnowledge.set(Proficiency.ExtractionYield, 1.0);

        // Only seven skills get levels: 50 for Command, 70 for Construction and 75 for the rest.
        // SKILL_MODEL is built only after all seven are put.
        PrivateerGroupStaticData.SKILLS = new EnumMap<Skill, SkillLevel>(Skill.class);
        PrivateerGroupStaticData.SKILLS.put(Skill.Construction, new SkillLevel(70));
        PrivateerGroupStaticData.SKILLS.put(Skill.Command, new SkillLevel(50));
        PrivateerGroupStaticData.SKILLS.put(Skill.Barrage, new SkillLevel(75));
        PrivateerGroupStaticData.SKILLS.put(Skill.Evasion, new SkillLevel(75));
        PrivateerGroupStaticData.SKILLS.put(Skill.DeflectorModulation, new SkillLevel(75));
        PrivateerGroupStaticData.SKILLS.put(Skill.EM, new SkillLevel(75));
        PrivateerGroupStaticData.SKILLS.put(Skill.EPM, new SkillLevel(75));
        SKILL_MODEL = new StaticSkillModel(PrivateerGroupStaticData.SKILLS);
    }


    public static SkillModel createSkillModel()
    {
        // Returns the single model built at class load, not a new one, so every caller sees the
        // same skill levels.
        return PrivateerGroupStaticData.SKILL_MODEL;
    }

    /**
     * The only registered base template, a manufacturing station whose type is Station and whose
     * type class is Camp.
     */
    final static LightweightBaseTemplate STATION_BELT_TEMPLATE = new LightweightBaseTemplate()
    {
        
        public AttributeModel getAttributeModel()
        {
            return PrivateerGroupStaticData.ATTRIBUTES;
        }
    
        public double getEquipmentArmourProportion()
        {
            // The five equipment proportions, 0.3, 0.4, 0.15, 0.1 and 0.05, sum to 1.
            return 0.3;
        }
    
        public double getEquipmentDeflectorFieldProportion()
        {
            return 0.4;
        }
    
        public double getEquipmentDeflectorStabiliserProportion()
        {
            return 0.15;
        }
    
        public double getEquipmentEPMShellProportion()
        {
            return 0.1;
        }
    
        public double getEquipmentEPMAgencyProportion()
        {
            return 0.05;
        }
    
        public long getConstructionTimeMillans(Fleet fleet)
        {
            // Returns a fixed construction time, the same for any fleet passed in.
            return 0xa00_0000;
        }
    
        public Designation getDesignation()
        {
            return Designation.Manufacturing;
        }
    
        public String getTypeClass()
        {
            return "Camp";
        }
    
        public String getType()
        {
            return "Station";
        }
    
        public String getTemplateID()
        {
            return "Privateer/Station/Manufacturing";
        }
    
        public double getCargoProportion()
        {
            // The seven facility proportions sum to 1: cargo 0.3, dock 0.05, shipyard 0.15,
            // equipment 0.1, accommodation 0.1, recreation 0.1 and industrial 0.2.
            return 0.3;
        }
    
        public double getDockProportion()
        {
            return 0.05;
        }
    
        public double getShipyardProportion()
        {
            return 0.15;
        }
    
        public double getEquipmentProportion()
        {
            return 0.1;
        }
    
        public double getAccommodationProportion()
        {
            return 0.1;
        }
    
        public double getRecreationProportion()
        {
            return 0.1;
        }
    
        public double getIndustrialProportion()
        {
            return 0.2;
        }
    
        public String getName(LightweightBaseFleetMember baseFleetMember)
        {
            // Names every base built from this template Outpost, whatever member is passed.
            return "Outpost";
        }
    };


    /**
     * Registry keyed by getTemplateID. Its static block must follow STATION_BELT_TEMPLATE so that
     * the template exists when it is registered.
     */
    private static final Map<String, LightweightBaseTemplate> BASE_TEMPLATES = new TreeMap<String, LightweightBaseTemplate>();
    static {
        BASE_TEMPLATES.put(STATION_BELT_TEMPLATE.getTemplateID(), STATION_BELT_TEMPLATE);
    }


    static LightweightBaseTemplate getBaseTemplate(String templateId)
    {
        // An unknown ID gets null from the map, so callers receive null rather than an exception.
        return BASE_TEMPLATES.get(templateId);
    }

}
