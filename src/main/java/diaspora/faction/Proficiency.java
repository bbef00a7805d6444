/*
 * Lists the proficiencies a faction can hold, each with a display label returned by toString, a
 * ProficiencyType and a research increment. Constants built with the one-argument constructor
 * become Factor proficiencies with an increment of 0.0001. Evasion, FleetCoordination,
 * HullArchitecture and Targetting are Absolute, with an increment of 0.01.
 */
package diaspora.faction;

import java.math.BigDecimal;

public enum Proficiency
{
    AntiMatterYield    ("AM Yield"),
    EMYield            ("EM Yield"),
    NovaYield          ("Nova Yield"),
    DissociatorYield   ("PD Yield"),
    ExtractionYield    ("Extraction Yield"),
    EPMAgency          ("EPM Agency"),
    EPMStrength        ("EPM Strength"),
    DeflectorAntiMatterResistance("Deflector AM Resistance"),
    DeflectorDissociatorResistance("Deflector PD Resistance"),
    DeflectorNovaResistance("Deflector Nova Resistance"),
    
    DeflectorStabilization("Deflector Stablization"),
    DeflectorStrength  ("Deflector Strength"),
    
    ArmourAntiMatterResistance("Armour AM Resistance"),
    ArmourNovaResistance("Armour Nova Resistance"),
    ArmourStrength     ("Armour Strength"),
    HullAntiMatterResistance("Hull AM Resistance"),
    HullDissociatorResistance("Hull PD Resistance"),
    HullNovaResistance ("Hull Nova Resistance"),
    /**
     * BigDecimal.valueOf(1, 2) is unscaled 1 with scale 2, that is 0.01. Being Absolute, these
     * levels print as plain numbers rather than percentages.
     */
    Evasion            ("Evasion Modifier", ProficiencyType.Absolute, BigDecimal.valueOf(1, 2)),
    FleetCoordination  ("Fleet Coordination", ProficiencyType.Absolute, BigDecimal.valueOf(1, 2)),
    HullArchitecture   ("Hull Architecture", ProficiencyType.Absolute, BigDecimal.valueOf(1, 2)),
    Targetting         ("Targetting Modifier", ProficiencyType.Absolute, BigDecimal.valueOf(1, 2)),
    
    JumpRange          ("Jump Range"),
    WarpAcceleration   ("Warp Acceleration");
    
    private final String description;
    private final ProficiencyType type;
    private final BigDecimal researchIncrement;
    
    Proficiency(String description)
    {
        // BigDecimal.valueOf(1, 4) is 0.0001, which ProficiencyLevel.toString shows as "0.01%" for
        // a Factor proficiency.
        this(description, ProficiencyType.Factor, BigDecimal.valueOf(1, 4));
    }
    
    Proficiency(String description, ProficiencyType type, BigDecimal res)
    {
        this.description = description;
        this.type = type;
        this.researchIncrement = res;
    }
    
    /**
     * BigDecimal is immutable, so callers cannot change the stored increment through this
     * reference.
     */
    public BigDecimal getResearchIncrement()
    {
        return researchIncrement;
    }
    
    public ProficiencyType getType()
    {
        return type;
    }
    
    @Override
    public String toString()
    {
        return this.description;
    }
}
