/*
 * Pairs the construction time an emplacement type needs with the materials one unit of it takes;
 * Emplacement multiplies those materials by its volume.
 */
package diaspora.hardpoint;

import diaspora.freight.ManifestItem;

public class EmplacementConstructionParameters
{
  private final long constructionTimeMillans;
  private final ManifestItem materials;

  public EmplacementConstructionParameters(long constructionTimeMillans, ManifestItem materials)
  {
    this.constructionTimeMillans = constructionTimeMillans;
    this.materials = materials;
  }

  public ManifestItem getMaterials()
  {
    return materials;
  }

  public long getConstructionTimeMillans()
  {
    return constructionTimeMillans;
  }
}
