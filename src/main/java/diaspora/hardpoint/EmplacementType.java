/*
 * Lists every kind of emplacement along with its long and short names, two display colours,
 * construction time, per-unit material and minimum size. The declaration order here is also the
 * sort order Emplacement.compareTo uses first, so reordering the entries changes how mounts sort.
 */
package diaspora.hardpoint;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

import java.awt.Color;

public enum EmplacementType
{
  /**
   * Math.pow gives exact results for powers of two, so the cast to long loses nothing. The value
   * 50331648 used by two other entries lies between the 2^25 and 2^26 times.
   */
  AntiMatter("Antimatter (kAM)", "kAM", new Color(250, 160, 250), Color.BLACK,
          new EmplacementConstructionParameters((long) Math.pow(2, 25),
                  new ManifestItem(FreightType.PRODUCTS_WEAPON_SYSTEMS, 1L)), 1),
  NovaEmission("Nova Emission (kNE)", "kNE", new Color(248, 185, 129), Color.BLACK,
          new EmplacementConstructionParameters(50331648L, new ManifestItem(FreightType.PRODUCTS_WEAPON_SYSTEMS, 1L)), 1),
  ElectroMagnetic("Electromagnetic (kEM)", "kEM", new Color(120, 240, 250), Color.BLACK,
          new EmplacementConstructionParameters((long) Math.pow(2, 26), new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 1L)), 1),
  /**
   * PhysicalDissociator and Sensor have a minimum size of 10; every other type has 1.
   */
  PhysicalDissociator("Physical Dissociator (kPD)", "kPD", new Color(180, 210, 160), Color.BLACK,
          new EmplacementConstructionParameters(50331648L, new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 1L)), 10),
  Sensor("Spatial Early Warning (SEW)", "SEW", new Color(70, 70, 250), Color.WHITE,
          new EmplacementConstructionParameters((long) Math.pow(2, 26), new ManifestItem(FreightType.PRODUCTS_SENSORS, 1L)), 10),
  Extractor("Dredge (DRG)", "DRG", new Color(255, 200, 50), Color.BLACK,
          new EmplacementConstructionParameters((long) Math.pow(2, 25), new ManifestItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 1L)), 1),
  Infrastructure("Infrastructure (INF)", "INF", new Color(255, 50, 50), Color.BLACK,
          new EmplacementConstructionParameters((long) Math.pow(2, 25), new ManifestItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 1L)), 1),
  Warp("Warp Booster (WRP)", "WRP", new Color(20, 10, 140), Color.WHITE,
          new EmplacementConstructionParameters((long) Math.pow(2, 26), new ManifestItem(FreightType.PRODUCTS_WARP_INDUCTOR, 1L)), 1);

  /**
   * toString returns this long name as well.
   */
  private final String verboseDescription;
  private final String briefDescription;
  private final EmplacementConstructionParameters constructionParameters;
  private final Color primaryColor;
  private final Color secondaryColor;
  private final long minSize;

  private EmplacementType(String verboseDescription, String briefDescription, Color primaryColor, Color secondaryColor, EmplacementConstructionParameters constructionParameters, long minSize)
  {
    this.briefDescription = briefDescription;
    this.verboseDescription = verboseDescription;
    this.primaryColor = primaryColor;
    this.secondaryColor = secondaryColor;
    this.constructionParameters = constructionParameters;
    this.minSize = minSize;
  }

  public Color getPrimaryColor()
  {
    return primaryColor;
  }

  public Color getSecondaryColor()
  {
    return secondaryColor;
  }

  public EmplacementConstructionParameters getConstructionParameters()
  {
    return constructionParameters;
  }

  public String getBriefDescription()
  {
    return briefDescription;
  }

  public String getVerboseDescription()
  {
    return verboseDescription;
  }

  public long getMinSize()
  {
    return minSize;
  }

  @Override
  public String toString()
  {
    return verboseDescription;
  }
}
