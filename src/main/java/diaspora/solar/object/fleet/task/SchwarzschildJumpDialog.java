/*
 * Modal dialog that asks for a target UUID for a Schwarzschild jump. On Ok it checks the text and
 * saves the fleet toward that target through GameFactory.saveFleet. Callers show the dialog and
 * then read isCancelled. The flag starts true and becomes false only after a successful save, so
 * closing the window, Cancel and every failed check all count as cancelled.
 */
package diaspora.solar.object.fleet.task;

import diaspora.game.GameFactory;
import diaspora.solar.object.fleet.Fleet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class SchwarzschildJumpDialog extends JDialog {

	private boolean cancelled = true;
	private final Fleet fleet;
	private final String fleetUUID;
	private final String clusterUUID;
	private final JTextField tfUUID = new JTextField(40);
	
	public SchwarzschildJumpDialog(Window parent, Fleet fleet, String fleetUUID, String clusterUUID) {
		super(parent, "Schwarzschild Jump", Dialog.ModalityType.APPLICATION_MODAL);
		this.fleet = fleet;
		this.fleetUUID = fleetUUID;
		this.clusterUUID = clusterUUID;
		setLayout(new BorderLayout());
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(tfUUID, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder("Target Schwarzschild UUID"));
		add(panel, BorderLayout.CENTER);
		add(getButtonsPanel(), BorderLayout.SOUTH);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
	
	private Component getButtonsPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				cancelled = true;
				setVisible(false);
				dispose();
			}
		});
		
		JButton btnOk = new JButton("Ok");
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				String uuid = tfUUID.getText().trim();
				// Only the first four dash-separated parts are checked, each parsed as
				// hexadecimal; for example "1a-2b-3c-4d" passes, while "1a-2b-3c" fails the length
				// test.
				String[] uuidParts = uuid.split("-");
				if (uuidParts.length < 4) {
					JOptionPane.showMessageDialog(SchwarzschildJumpDialog.this, "Target UUID invalid", "Unable to jump", JOptionPane.ERROR_MESSAGE);
					return;
				}
				try {
					new BigInteger(uuidParts[0], 16);
					new BigInteger(uuidParts[1], 16);
					new BigInteger(uuidParts[2], 16);
					new BigInteger(uuidParts[3], 16);
					// The check is a plain prefix test on the trimmed text against the current
					// cluster UUID.
					if (uuid.startsWith(clusterUUID)) {
						JOptionPane.showMessageDialog(SchwarzschildJumpDialog.this, "Cannot jump within this cluster; not enough curvature", "Unable to jump", JOptionPane.ERROR_MESSAGE);
						return;
					}
					// A false return keeps the dialog open with cancelled still true; saveFleet
					// gets the dialog as its parent component.
					if (!GameFactory.saveFleet(SchwarzschildJumpDialog.this, fleet, fleetUUID, uuid)) {
						return;
					}
				}
				catch (NumberFormatException e) {
					JOptionPane.showMessageDialog(SchwarzschildJumpDialog.this, "Target UUID invalid", "Unable to jump", JOptionPane.ERROR_MESSAGE);
					return;
				}
				cancelled = false;
				setVisible(false);
				dispose();
			}
		});
		panel.add(btnOk);
		panel.add(btnCancel);
		return panel;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
}
