/*
 * Enumerates the kinds of facility that can fill an installation slot. Each carries a display
 * name, an associated skill, its construction time and materials, and the proficiencies it may
 * specialize in. Incremental and Xenoanalysis have identical construction parameters and option
 * lists and differ only in name and skill. Vacant stands for an empty slot and carries null for
 * everything except its name, so callers must check for it before using those values, as
 * FacilityDesign and FacilityDesignWizardTableModel do.
 */
package diaspora.installation.research;

import diaspora.faction.Proficiency;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.solar.object.fleet.member.Skill;

public enum FacilityType
{
    /**
     * Each buildable type gets its own FacilityConstructionParameters instance. The eight manifest
     * entries ask for 4 prefab, 2 heavy machinery, 2 power supplies, 5 scientific, 2 control
     * systems, 2 tools, 2 droids and 1 sensor, quantities that sum to 20. The type offers 24
     * specialization options.
     */
    Incremental( "incremental",
            Skill.ResearchOperations,
            new FacilityConstructionParameters( 50331648l,
                    new ManifestItem( FreightType.PRODUCTS_PREFAB, 4 ),
                    new ManifestItem( FreightType.PRODUCTS_HEAVY_MACHINERY, 2 ),
                    new ManifestItem( FreightType.PRODUCTS_POWER_SUPPLIES, 2 ),
                    new ManifestItem( FreightType.PRODUCTS_SCIENTIFIC, 5 ),
                    new ManifestItem( FreightType.PRODUCTS_CONTROL_SYSTEMS, 2 ),
                    new ManifestItem( FreightType.PRODUCTS_TOOLS, 2 ),
                    new ManifestItem( FreightType.PRODUCTS_DROIDS, 2 ),
                    new ManifestItem( FreightType.PRODUCTS_SENSORS, 1 ) ),
            new Proficiency[]
                    {
                        Proficiency.AntiMatterYield,
                        Proficiency.ArmourAntiMatterResistance,
                        Proficiency.ArmourNovaResistance,
                        Proficiency.ArmourStrength,
                        Proficiency.DeflectorAntiMatterResistance,
                        Proficiency.DeflectorDissociatorResistance,
                        Proficiency.DeflectorNovaResistance,
                        Proficiency.DeflectorStrength,
                        Proficiency.DeflectorStabilization,
                        Proficiency.DissociatorYield,
                        Proficiency.EMYield,
                        Proficiency.EPMAgency,
                        Proficiency.EPMStrength,
                        Proficiency.Evasion,
                        Proficiency.ExtractionYield,
                        Proficiency.FleetCoordination,
                        Proficiency.HullAntiMatterResistance,
                        Proficiency.HullDissociatorResistance,
                        Proficiency.HullNovaResistance,
                        Proficiency.HullArchitecture,
                        Proficiency.JumpRange,
                        Proficiency.NovaYield,
                        Proficiency.Targetting,
                        Proficiency.WarpAcceleration
                    } ),
    /**
     * Same materials and the same 24 options as Incremental, in the same order, but held in a
     * separate array and parameters object; tied to the Xenoanalysis skill.
     */
    Xenoanalysis( "xenoanalysis", 
            Skill.Xenoanalysis,
            new FacilityConstructionParameters( 50331648l,
                    new ManifestItem( FreightType.PRODUCTS_PREFAB, 4 ),
                    new ManifestItem( FreightType.PRODUCTS_HEAVY_MACHINERY, 2 ),
                    new ManifestItem( FreightType.PRODUCTS_POWER_SUPPLIES, 2 ),
                    new ManifestItem( FreightType.PRODUCTS_SCIENTIFIC, 5 ),
                    new ManifestItem( FreightType.PRODUCTS_CONTROL_SYSTEMS, 2 ),
                    new ManifestItem( FreightType.PRODUCTS_TOOLS, 2 ),
                    new ManifestItem( FreightType.PRODUCTS_DROIDS, 2 ),
                    new ManifestItem( FreightType.PRODUCTS_SENSORS, 1 ) ),
            new Proficiency[] 
                    {
                        Proficiency.AntiMatterYield,
                        Proficiency.ArmourAntiMatterResistance,
                        Proficiency.ArmourNovaResistance,
                        Proficiency.ArmourStrength,
                        Proficiency.DeflectorAntiMatterResistance,
                        Proficiency.DeflectorDissociatorResistance,
                        Proficiency.DeflectorNovaResistance,
                        Proficiency.DeflectorStrength,
                        Proficiency.DeflectorStabilization,
                        Proficiency.DissociatorYield,
                        Proficiency.EMYield,
                        Proficiency.EPMAgency,
                        Proficiency.EPMStrength,
                        Proficiency.Evasion,
                        Proficiency.ExtractionYield,
                        Proficiency.FleetCoordination,
                        Proficiency.HullAntiMatterResistance,
                        Proficiency.HullDissociatorResistance,
                        Proficiency.HullNovaResistance,
                        Proficiency.HullArchitecture,
                        Proficiency.JumpRange,
                        Proficiency.NovaYield,
                        Proficiency.Targetting,
                        Proficiency.WarpAcceleration
                    } ),
    /**
     * Skill, parameters and options are all null, so iterating getSpecializationOptions for Vacant
     * throws NullPointerException; this is why the wizard model never iterates them.
     */
    Vacant( "vacant", null, null, null );
    
    private final Skill skill;
    private final String name;
    private final FacilityConstructionParameters constructionParameters;
    private final Proficiency[] specializationOptions;
    
    FacilityType( String name, Skill skill, FacilityConstructionParameters constructionParameters, Proficiency[] specializationOptions )
    {
        this.name = name;
        this.skill = skill;
        this.constructionParameters = constructionParameters;
        this.specializationOptions = specializationOptions;
    }
    
    public Skill getSkill()
    {
        return skill;
    }
    
    /**
     * Null for Vacant; for the other types, holds the construction time and materials needed to
     * build one.
     */
    public FacilityConstructionParameters getConstructionParameters()
    {
        return constructionParameters;
    }
    
    public Proficiency[] getSpecializationOptions()
    {
        // Returns the internal array itself, so a caller that writes into it changes the options
        // seen by every later reader.
        return specializationOptions;
    }
    
    @Override
    public String toString()
    {
        // Returns the lower-case name, such as "incremental", while name() still returns
        // "Incremental". String concatenation uses this form too, as in FacilityDesign's error
        // message.
        return name;
    }
}
