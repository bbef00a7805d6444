/*
 * Fixed record of one research run: its trial count, the material proficiency and complexity it
 * uses, and its timing. Progress is computed from a given time against the stored duration and
 * completion time. Completing the task hands it back to the facility through researchComplete.
 */
package diaspora.installation.research;

import diaspora.renderer.TimeProgress;

import java.math.BigDecimal;

public class FacilityResearchTask implements FacilityTask
{
    private final long trials;
    private final BigDecimal materialProficiency;
    private final double complexity;
    private final long taskDurationMillans;
    private final long completionTimeMillans;
    
    public FacilityResearchTask( long trials, BigDecimal materialProficiency, double complexity, long taskDurationMillans, long completionTimeMillans )
    {
        this.trials = trials;
        this.materialProficiency = materialProficiency;
        this.complexity = complexity;
        this.taskDurationMillans = taskDurationMillans;
        this.completionTimeMillans = completionTimeMillans;
    }
    
    public long getTrials()
    {
        return trials;
    }
    
    public double getComplexity()
    {
        return complexity;
    }
    
    public BigDecimal getMaterialProficiency()
    {
        return materialProficiency;
    }

    @Override
    public TimeProgress getProgress( long timeMillans )
    {
        // Delegates to TimeProgress with the duration and end time that were fixed at
        // construction.
        return TimeProgress.getProgress( timeMillans, taskDurationMillans, completionTimeMillans );
    }

    @Override
    public long getTaskDurationMillans()
    {
        return taskDurationMillans;
    }

    @Override
    public long getCompletionTimeMillans()
    {
        return completionTimeMillans;
    }

    @Override
    public String getDescription()
    {
        // Shows the trial count; twelve trials gives "Researching [12]".
        return "Researching [" + trials + "]";
    }

    @Override
    public boolean isValid()
    {
        // Always valid, unlike a specialization task, which needs a pending specialization.
        return true;
    }

    @Override
    public void complete( Facility facility )
    {
        facility.researchComplete( this );
    }
    
}
