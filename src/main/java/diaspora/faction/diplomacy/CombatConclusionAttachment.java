package diaspora.faction.diplomacy;

import diaspora.solar.SolarModel;

/**
 * An attachment to the CombatConclusion DiplomaticEvent
 *
 */
public class CombatConclusionAttachment
{
  /**
   * Holds the combat details carried by a CombatConclusion event; all fields are fixed at
   * construction.
   */
  private final SolarModel          location;
  private final double              damage;
  private final boolean             sovereign;

  public CombatConclusionAttachment(SolarModel location, double damage, boolean sovereign)
  {
    this.location = location;
    this.damage = damage;
    this.sovereign = sovereign;
  }

  /**
   * @return the location
   */
  public SolarModel getLocation()
  {
    return location;
  }

  /**
   * @return the damage
   */
  public double getDamage()
  {
    return damage;
  }

  /**
   * @return the sovereign
   */
  public boolean isSovereign()
  {
    return sovereign;
  }
}
