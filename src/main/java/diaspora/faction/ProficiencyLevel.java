/*
 * Holds one numeric level of a proficiency as a BigDecimal with trailing zeros stripped, and
 * formats it by the proficiency's type. Factor values are multiplied by 100 and shown as a
 * percentage, while other types are shown as a plain number. Ordering compares the decimal values,
 * and equality compares their double conversions.
 */
package diaspora.faction;

import java.math.BigDecimal;

public class ProficiencyLevel implements Comparable<ProficiencyLevel>
{
    private static final BigDecimal ONE_HUNDRED = BigDecimal.valueOf(100L);

    private final Proficiency proficiency;
    private BigDecimal value = BigDecimal.ZERO;
    
    public ProficiencyLevel(Proficiency p, double value)
    {
        this(p, BigDecimal.valueOf(value));
    }
    
    public ProficiencyLevel(Proficiency p, int value)
    {
        this(p, BigDecimal.valueOf(value));
    }
    
    public ProficiencyLevel(Proficiency p, BigDecimal value)
    {
        this.proficiency = p;
        // Stripping trailing zeros gives 1.50 and 1.5 the same scale. A null value throws
        // NullPointerException here.
        this.value = value.stripTrailingZeros();
    }
    
    public BigDecimal get()
    {
        return this.value;
    }
    
    public double doubleValue()
    {
        return this.value.doubleValue();
    }
    
    public long longValue()
    {
        return this.value.longValue();
    }
    
    public int intValue()
    {
        return this.value.intValue();
    }
    
    public Proficiency getProficiency()
    {
        return this.proficiency;
    }
    
    @Override
    public String toString()
    {
        switch(proficiency.getType())
        {
            case Factor:
                // toPlainString avoids exponent output such as "1E+2" after stripping. For
                // example, 0.0001 times 100 gives 0.0100, which strips to 0.01 and prints "0.01%".
                return value.multiply(ONE_HUNDRED).stripTrailingZeros().toPlainString() + "%";
                
            default:
                return value.toPlainString();
        }
    }

    @Override
    public int compareTo(ProficiencyLevel o)
    {
        // Only the values are compared, ignoring which proficiency each level belongs to, so 1.5
        // and 1.50 rank equal.
        return value.compareTo(o.value);
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof ProficiencyLevel)
        {
            // Levels of different proficiencies with the same numeric value count as equal.
            return ((ProficiencyLevel)obj).doubleValue() == this.doubleValue();
        }
        
        return false;
    }
}
