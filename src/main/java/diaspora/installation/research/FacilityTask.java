/*
 * Timed unit of work run by a facility; complete hands control back to that facility through a
 * callback specific to the task type.
 */
package diaspora.installation.research;

import diaspora.renderer.TimeProgress;

public interface FacilityTask
{
    public String getDescription();
    
    public long getTaskDurationMillans();

    public long getCompletionTimeMillans();
    
    public void complete( Facility facility );
    
    public TimeProgress getProgress( long timeMillans );

    public boolean isValid();
}
