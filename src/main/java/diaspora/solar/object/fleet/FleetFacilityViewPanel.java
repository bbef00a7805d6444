/*
 * Shows the facility view of one fleet as a table through the shared FleetTableViewPanel, and
 * registers a renderer for each cell class the view's columns use. The panel adds no tool bar or
 * buttons of its own. Updating and disposing are passed straight to the view.
 */
package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.installation.research.FacilityType;
import diaspora.installation.research.ResearchInputParameters;
import diaspora.renderer.FacilityTypeRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressRenderer;
import diaspora.renderer.ResearchInputParametersRenderer;
import diaspora.renderer.TaskDescriptor;
import diaspora.renderer.TaskDescriptorRenderer;
import diaspora.renderer.TimeProgress;
import diaspora.renderer.TimeProgressRenderer;
import diaspora.renderer.TimedTaskProgress;
import diaspora.renderer.TimedTaskProgressRenderer;

/**
 * The research facilities on all the members of a fleet, with what each is doing.
 */
public class FleetFacilityViewPanel extends FleetTableViewPanel<FleetFacilityView> {

	public FleetFacilityViewPanel(final Fleet fleet, final DiasporaContext context) {
		super("Facilities", context, new FleetFacilityView(fleet), FleetFacilityView.COL_MEMBER);
		// JTable chooses a default renderer by a column's class, so a column whose class is not
		// registered here falls back to the table's own default renderer.
		table.setDefaultRenderer(FacilityType.class, new FacilityTypeRenderer());
		table.setDefaultRenderer(ResearchInputParameters.class, new ResearchInputParametersRenderer());
		table.setDefaultRenderer(LongProgress.class, new LongProgressRenderer());
		table.setDefaultRenderer(TimedTaskProgress.class, new TimedTaskProgressRenderer());
		table.setDefaultRenderer(TaskDescriptor.class, new TaskDescriptorRenderer());
		table.setDefaultRenderer(TimeProgress.class, new TimeProgressRenderer());
	}

	@Override
	protected void updateView() {
		view.update();
	}

	@Override
	protected void disposeView() {
		view.dispose();
	}
}
