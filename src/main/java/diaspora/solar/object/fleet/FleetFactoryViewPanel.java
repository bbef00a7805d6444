/*
 * Shows one fleet's factory view in a table titled "Factories", first sorted on the member column,
 * with a renderer for each value type its columns can hold. While the frame is shown,
 * FleetTableViewPanel calls updateView every 100 ms on the Swing thread. Its dispose stops that
 * refresh before disposeView detaches the view.
 */
package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.installation.factory.FactoryType;
import diaspora.installation.factory.ManufacturingParameters;
import diaspora.renderer.FactoryTypeRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressRenderer;
import diaspora.renderer.ManufacturingParametersRenderer;
import diaspora.renderer.TaskDescriptor;
import diaspora.renderer.TaskDescriptorRenderer;
import diaspora.renderer.TimeProgress;
import diaspora.renderer.TimeProgressRenderer;
import diaspora.renderer.TimedTaskProgress;
import diaspora.renderer.TimedTaskProgressRenderer;

/**
 * The factories on all the members of a fleet, with what each is making.
 */
public class FleetFactoryViewPanel extends FleetTableViewPanel<FleetFactoryView> {

	public FleetFactoryViewPanel(final Fleet fleet, final DiasporaContext context) {
		super("Factories", context, new FleetFactoryView(fleet), FleetFactoryView.COL_MEMBER);
		// The base constructor already set the DesignatedString renderer. These add the factory,
		// manufacturing, progress and task types, which JTable picks by the class the view gives
		// for each column.
		table.setDefaultRenderer(FactoryType.class, new FactoryTypeRenderer());
		table.setDefaultRenderer(ManufacturingParameters.class, new ManufacturingParametersRenderer());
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
