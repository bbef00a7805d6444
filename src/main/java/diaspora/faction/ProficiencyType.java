/*
 * Chooses how a ProficiencyLevel prints: Factor as a percentage, anything else as a plain number.
 */
package diaspora.faction;

public enum ProficiencyType
{
    Absolute,
    Factor;
}
