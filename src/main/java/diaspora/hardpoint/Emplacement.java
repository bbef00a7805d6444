/*
 * Describes one fitted emplacement: a type, a unit size and a count of units, with volume equal to
 * units times unit size. From these it derives display text, construction materials, weapon class
 * and base impact, and it draws ammunition from a fleet member's MunitionModel. Everything is
 * fixed at construction, so instances can be compared, sorted and shared. Ordering goes by type,
 * then unit size, then unit count, and equality checks the same three fields.
 */
package diaspora.hardpoint;

import diaspora.freight.ManifestItem;
import diaspora.renderer.LongProgress;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MunitionModel;

public class Emplacement implements Comparable<Emplacement>
{
  private final EmplacementType type;
  private final int unitSize;
  private final int units;
  private final String verboseDescription;
  private final String briefDescription;
  private final ManifestItem materials;

  /**
   * Builds text such as "3x10 Antimatter (kAM)" for 3 units of size 10, and scales the type's
   * per-unit materials by the volume, 30 in that example.
   */
  public Emplacement(EmplacementType type, int unitSize, int units)
  {
    this.type = type;
    this.unitSize = unitSize;
    this.units = units;
    verboseDescription = String.format("%dx%d %s", units, unitSize, type.getVerboseDescription());
    briefDescription = String.format("%dx%d %s", units, unitSize, type.getBriefDescription());
    this.materials = type.getConstructionParameters().getMaterials().multiply(getVolume());
  }

  public EmplacementType getType()
  {
    return type;
  }

  public int getUnits()
  {
    return units;
  }

  public int getUnitSize()
  {
    return unitSize;
  }

  public String getBriefDescription()
  {
    return briefDescription;
  }

  public String getVerboseDescription()
  {
    return verboseDescription;
  }

  @Override
  public String toString()
  {
    return verboseDescription;
  }

  /**
   * The product is worked out in int arithmetic and then widened to long.
   */
  public long getVolume()
  {
    return units * unitSize;
  }

  public ManifestItem getMaterials()
  {
    return materials;
  }

  /**
   * Types compare by their declaration order in EmplacementType, so e.g. every AntiMatter mount
   * sorts before any Sensor mount, whatever its size.
   */
  @Override
  public int compareTo(Emplacement emplacement)
  {
    int typeComparison = type.compareTo(emplacement.type);
    if (typeComparison != 0)
      return typeComparison;
    int unitSizeComparison = Long.compare(unitSize, emplacement.unitSize);
    if (unitSizeComparison != 0)
      return unitSizeComparison;
    return Integer.compare(units, emplacement.units);
  }

  @Override
  public boolean equals(Object o)
  {
    if (o instanceof Emplacement)
    {
      final Emplacement emplacement = (Emplacement) o;
      return emplacement.type == type && emplacement.units == units && emplacement.unitSize == unitSize;
    }
    return false;
  }

  /**
   * Only the four weapon types have an impact. For unitSize 6 and 2 units, (6/3)^2 = 4, times 2 is
   * 8, plus 1 gives 9. PhysicalDissociator also divides by 10, giving 1.8, which truncates to 1.
   * Every other type returns 0.
   */
  public long getBaseImpact()
  {
    switch (type)
    {
      case AntiMatter:
      case ElectroMagnetic:
      case NovaEmission:
        return (long) (1 + Math.pow(unitSize / 3.0, 2.0) * units);
      case PhysicalDissociator:
        return (long) (1 + Math.pow(unitSize / 3.0, 2.0) / 10 * units);
      default:
        return 0;
    }
  }

  /**
   * Each band of 25 sizes is one class: sizes 1 to 25 give 1 and 26 to 50 give 2, and integer
   * division truncates toward zero, so size 0 also gives 1.
   */
  public int getWeaponClass()
  {
    return 1 + (unitSize - 1) / 25;
  }

  /**
   * Only AntiMatter and NovaEmission draw ammunition, asking for the full volume. Every other type
   * reports 1.0 without touching the munition model.
   */
  public double acquireAmmunition(FleetMember member)
  {
    final MunitionModel munitionModel = member.getMunitionModel();
    switch (type)
    {
      case AntiMatter:
        return munitionModel.acquireAntimatter(unitSize * units);
      case NovaEmission:
        return munitionModel.acquireNova(unitSize * units);
      default:
        return 1.0;
    }
  }

  /**
   * Works like acquireAmmunition but calls the model's check methods, and non-ammunition types
   * again report 1.0.
   */
  public double checkAmmunition(FleetMember member)
  {
    final MunitionModel munitionModel = member.getMunitionModel();
    switch (type)
    {
      case AntiMatter:
        return munitionModel.checkAntimatter(unitSize * units);
      case NovaEmission:
        return munitionModel.checkNova(unitSize * units);
      default:
        return 1.0;
    }
  }

  /**
   * Divides the stored and desired amounts by this mount's volume, so 120 antimatter across volume
   * 12 shows as 10. Types without ammunition return null, which callers must handle.
   */
  public LongProgress getAmmo(FleetMember member)
  {
    final MunitionModel munitionModel = member.getMunitionModel();
    final long volume = unitSize * units;
    switch (type)
    {
      case AntiMatter:
        return new LongProgress(munitionModel.getAntimatter() / volume, munitionModel.getDesiredAntimatter() / volume);
      case NovaEmission:
        return new LongProgress(munitionModel.getNova() / volume, munitionModel.getDesiredNova() / volume);
      default:
        return null;
    }
  }

  /**
   * Compares the same three fields as equals, but takes an Emplacement argument directly.
   */
  public boolean designEquals(Emplacement emplacement)
  {
    return type == emplacement.type && units == emplacement.units && unitSize == emplacement.unitSize;
  }
}
