/*
 * Mutable blueprint of a facility: its type, a module count and an optional specialization.
 * createFacility turns it into a concrete facility and copy duplicates it. designEquals compares
 * it field by field, and the specialization may be null.
 */
package diaspora.installation.research;

import diaspora.faction.Proficiency;
import diaspora.util.Equals;

public class FacilityDesign
{
    private FacilityType type;
    private long modules;
    private Proficiency specialization;
    
    /**
     * This leaves type null, so set a type before calling createFacility, whose switch on a null
     * enum throws NullPointerException.
     */
    public FacilityDesign( )
    {
        
    }
    
    public FacilityDesign( FacilityType type, long modules )
    {
        this( type, modules, null );
    }
    
    public FacilityDesign( FacilityType type, long modules, Proficiency specialization )
    {
        this.type = type;
        this.modules = modules;
        this.specialization = specialization;
    }
    
    public FacilityType getType()
    {
        return type;
    }
    
    public void setType( FacilityType type )
    {
        this.type = type;
    }
    
    public Proficiency getSpecialization()
    {
        return specialization;
    }
    
    public void setSpecialization( Proficiency specialization )
    {
        this.specialization = specialization;
    }

    public long getModules()
    {
        return modules;
    }

    public void setModules( long modules )
    {
        this.modules = modules;
    }
    
    /**
     * Picks the concrete class from the type, then sets the specified module count and desired
     * specialization on it. Vacant yields null rather than a facility, and any type without a case
     * here throws IllegalArgumentException.
     */
    public Facility createFacility()
    {
        AbstractFacility facility;
        
        switch( type )
        {
            case Xenoanalysis:
                facility = new XenoanalysisFacility();
                break;
            case Incremental:
                facility = new IncrementalResearchFacility();
                break;
            case Vacant :
                return null;
            default:
                throw new IllegalArgumentException( "Could not create facility for type " + type );
        }
        
        facility.setSpecifiedModules( modules );
        facility.setDesiredSpecialization( specialization );
        
        return facility;
    }
    
    public FacilityDesign copy()
    {
        return new FacilityDesign( type, modules, specialization );
    }
    
    /**
     * Types are enum constants, so identity comparison is exact, and specialization goes through
     * Equals.safeEquals; the argument itself must be non-null.
     */
    public boolean designEquals( FacilityDesign design )
    {
        return ( type == design.type ) && ( modules == design.modules ) && Equals.safeEquals( specialization, design.specialization ); 
    }
}
