/*
 * Contract for a research facility attached to an installation, adding module counts from
 * Extendable and Destructable behaviour. A facility holds one current FacilityTask. The task types
 * in this package call back into it when they finish: FacilityResearchTask through
 * researchComplete and FacilitySpecializationTask through specializationComplete. Specialization,
 * suspension and construction progress are exposed alongside.
 */
package diaspora.installation.research;

import diaspora.DiasporaContext;
import diaspora.destructable.Destructable;
import diaspora.faction.Proficiency;
import diaspora.freight.ManifestItem;
import diaspora.installation.Extendable;
import diaspora.installation.Installation;
import diaspora.renderer.TaskDescriptor;
import diaspora.renderer.TimeProgress;
import diaspora.renderer.TimedTaskProgress;

import java.util.List;

public interface Facility extends Extendable, Destructable
{
    public void init( DiasporaContext context, Installation installation );
    
    public void recover();
    
    public FacilityType getFacilityType();
    
    @Override
    public long getModules();
    
    public long getAllocatedModules();
    
    @Override
    public long getSpecifiedModules();
    
    public FacilityTask getTask();
    
    public TaskDescriptor getTaskDescriptor();
    
    public TimeProgress getTaskProgress();
    
    public void updateAllocatedModules( long modules );
    
    public void updateSpecifiedModules( long modules );
    
    public void updateDesiredSpecialization( Proficiency specialization );
    
    /**
     * Called by FacilitySpecializationTask.complete, but only when that task has not been
     * cancelled.
     */
    public void specializationComplete( FacilitySpecializationTask specializationTask );

    /**
     * Called by FacilityResearchTask.complete with the finished task, which carries its trials,
     * complexity and material proficiency.
     */
    public void researchComplete( FacilityResearchTask task );
    
    public List<ManifestItem> getConstructionManifest();
    
    public ResearchInputParameters getResearchInputParameters( );
    
    public Proficiency getSpecialization();
    
    public Proficiency[] getResearchOptions();
    
    public boolean isSuspended();
    
    public void updateSuspended( boolean suspended );
    
    public boolean isComplete();
    
    public TimedTaskProgress getConstructionProgress();
    
    public Installation getInstallation();
    
    public void destroyModules( long count );
    
    public Facility copy();
}
