/*
 * Builds the modal window for a deep space interdiction. It copies the friendly forces, keeps the
 * opposing force and context, and fills its area with a DeepSpaceInterdictionPanel, passing along
 * the next deep space region, arrival time and arrival point the panel is built with.
 */
package diaspora.solar.object.fleet.interdiction;

import diaspora.DiasporaContext;
import diaspora.galactic.object.DeepSpace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class DeepSpaceInterdictionDialog extends JDialog {

	private final List<Force> friendlyForces = new LinkedList<Force>();
	private final Force opposingForce;
    private final DiasporaContext context;

    private final JPanel getTitledPanel(Component component, String title) {
		JPanel utilityPanel = new JPanel(new BorderLayout());
		utilityPanel.add(component, BorderLayout.CENTER);
		utilityPanel.setBorder(new TitledBorder(title));
		return utilityPanel;
	}

	public DeepSpaceInterdictionDialog(Window parent, List<Force> friendlyForces, Force opposingForce, DeepSpace nextSpace,
									   long arrivalTime, Point2D.Double arrivalPoint, DiasporaContext context) {
		// Application modality blocks input to every other window of the application while this
		// dialog is showing.
		super(parent, "Deep Space Interdiction", Dialog.ModalityType.APPLICATION_MODAL);

        this.context = context;

        this.friendlyForces.addAll(friendlyForces);
		this.opposingForce = opposingForce;
		
		setLayout(new BorderLayout());

		add(new DeepSpaceInterdictionPanel(this, friendlyForces, opposingForce, nextSpace, arrivalTime, arrivalPoint, context), BorderLayout.CENTER);

		// Closing through the window control is disabled; dismissal is left to code holding this
		// dialog, such as the panel.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setPreferredSize(new Dimension(1200, 800));
	}
}
