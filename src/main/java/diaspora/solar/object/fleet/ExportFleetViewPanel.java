/*
 * Shows the export view of one fleet as a table through the shared FleetTableViewPanel, registers
 * renderers for its cell classes, and adds a fixed vertical tool bar on the east side with a
 * single properties button. The button is enabled only while a row is selected, and it opens the
 * selected member's info in the fleet member frame. Updating and disposing are passed straight to
 * the view.
 */
package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.DoubleProperty;
import diaspora.renderer.DoublePropertyRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressMaxOnlyRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The ships another faction's fleet offers for export, with their prices.
 */
public class ExportFleetViewPanel extends FleetTableViewPanel<ExportFleetView> {

	public ExportFleetViewPanel(final Fleet fleet, final DiasporaContext context) {
		super("Exports", context, new ExportFleetView(fleet), ExportFleetView.COL_MEMBER);
		table.setDefaultRenderer(Designation.class, new DesignationRenderer());
		table.setDefaultRenderer(Long.class, new LongRenderer());
		table.setDefaultRenderer(LongProgress.class, new LongProgressMaxOnlyRenderer());
		table.setDefaultRenderer(DoubleProperty.class, new DoublePropertyRenderer());

		final JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);
		final JButton properties = new JButton(IconLoader.getIcon("diaspora/icons/dias_information.png"));
		properties.setToolTipText("show member properties");
		// Starts disabled because nothing is selected until the selection listener below first
		// fires.
		properties.setEnabled(false);
		properties.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final int row = table.getSelectedRow();
				// The selected row is a view index; converting it to the model index keeps the
				// right member if the table is sorted.
				if (row >= 0) {
					context.getFrameManager().getFleetMemberFrame().showInfo(
							view.getMember(table.convertRowIndexToModel(row)).getInfoGenerator());
				}
			}
		});
		toolBar.add(properties);
		toolBar.setFloatable(false);
		add(toolBar, BorderLayout.EAST);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Events sent while a selection is still being dragged are skipped, so the button
				// changes once per finished selection.
				if (!e.getValueIsAdjusting()) {
					properties.setEnabled(table.getSelectedRow() >= 0);
				}
			}
		});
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
