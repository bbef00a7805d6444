/*
 * Task that reconfigures a facility to a pending specialization over a span of time. If it is
 * cancelled, completing it does nothing; otherwise completion reports back through
 * specializationComplete. The description is rebuilt each time the pending specialization is set.
 */
package diaspora.installation.research;

import diaspora.faction.Proficiency;
import diaspora.renderer.TimeProgress;

public class FacilitySpecializationTask implements FacilityTask
{
    private Proficiency pendingSpecialization;
    private long taskDurationMillans;
    private long completionTimeMillans;
    private String description;
    private boolean cancelled = false;
    
    /**
     * With this constructor the description stays null and isValid is false until
     * setPendingSpecialization is called.
     */
    public FacilitySpecializationTask()
    {
        
    }
    
    public FacilitySpecializationTask( Proficiency pendingSpecialization, long taskDurationMillans, long completionTimeMillans )
    {
        // The setter is used so the description is derived the same way as in later updates.
        setPendingSpecialization( pendingSpecialization );
        setTaskDurationMillans( taskDurationMillans );
        setCompletionTimeMillans( completionTimeMillans );
    }
    
    public Proficiency getPendingSpecialization()
    {
        return pendingSpecialization;
    }

    public void setPendingSpecialization( Proficiency pendingSpecialization )
    {
        this.pendingSpecialization = pendingSpecialization;
        // Uses the proficiency's string form, so a null specialization gives "Configuring [null]".
        description = "Configuring [" + pendingSpecialization + "]";
    }
    
    @Override
    public TimeProgress getProgress( long timeMillans )
    {
        return TimeProgress.getProgress( timeMillans, taskDurationMillans, completionTimeMillans );
    }

    @Override
    public long getTaskDurationMillans()
    {
        return taskDurationMillans;
    }

    public void setTaskDurationMillans( long taskDurationMillans )
    {
        this.taskDurationMillans = taskDurationMillans;
    }

    @Override
    public long getCompletionTimeMillans()
    {
        return completionTimeMillans;
    }
    
    public void setCompletionTimeMillans( long completionTimeMillans )
    {
        this.completionTimeMillans = completionTimeMillans;
    }

    @Override
    public String getDescription()
    {
        return description;
    }
    
    /**
     * Cancellation is one-way; nothing here resets the flag.
     */
    public void cancel()
    {
        cancelled = true;
    }

    @Override
    public void complete( Facility facility )
    {
        // A cancelled task still finishes from the caller's point of view but skips the facility
        // callback.
        if( !cancelled )
        {
            facility.specializationComplete( this );
        }
    }

    @Override
    public boolean isValid()
    {
        return pendingSpecialization != null;
    }
}
