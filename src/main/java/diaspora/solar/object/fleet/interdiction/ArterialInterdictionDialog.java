/*
 * Builds the modal window for an arterial interdiction: it keeps its own copy of the friendly
 * forces and the opposing force, and fills its whole area with an ArterialInterdictionPanel that
 * is handed this dialog as its parent.
 */
package diaspora.solar.object.fleet.interdiction;

import diaspora.DiasporaContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ArterialInterdictionDialog extends JDialog {

	private final List<Force> friendlyForces = new LinkedList<Force>();
	private final Force opposingForce;
	
	private final JPanel getTitledPanel(Component component, String title) {
		JPanel utilityPanel = new JPanel(new BorderLayout());
		utilityPanel.add(component, BorderLayout.CENTER);
		utilityPanel.setBorder(new TitledBorder(title));
		return utilityPanel;
	}

    private final DiasporaContext context;
	
	public ArterialInterdictionDialog(Window parent, List<Force> friendlyForces, Force opposingForce, DiasporaContext context) {
		super(parent, "Arterial Interdiction", Dialog.ModalityType.APPLICATION_MODAL);
        this.context = context;

        this.friendlyForces.addAll(friendlyForces);
		this.opposingForce = opposingForce;

		setLayout(new BorderLayout());

		add(new ArterialInterdictionPanel(this, friendlyForces, opposingForce, context), BorderLayout.CENTER);

		// The window's close control does nothing, so closing is left to code holding a reference
		// to this dialog, such as the panel it was handed to.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setPreferredSize(new Dimension(1200, 800));
	}
}
