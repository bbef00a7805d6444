/*
 * Pairs a construction duration with the list of materials a facility type needs; FacilityType
 * builds one of these for each buildable type.
 */
package diaspora.installation.research;

import diaspora.freight.ManifestItem;

import java.util.LinkedList;
import java.util.List;

public class FacilityConstructionParameters
{
    private final long constructionTimeMillans;
    private final List<ManifestItem> materials;
    
    public FacilityConstructionParameters( long constructionTimeMillans, ManifestItem... manifestItems )
    {
        this.constructionTimeMillans = constructionTimeMillans;
        // The varargs are copied in order into a new list, so later writes to the caller's array
        // do not reach it; getMaterials hands out this list itself.
        materials = new LinkedList<>();
        for( ManifestItem item : manifestItems )
        {
            materials.add( item );
        }
    }
    
    public List<ManifestItem> getMaterials()
    {
        return materials;
    }
    
    public long getConstructionTimeMillans()
    {
        return constructionTimeMillans;
    }
}
