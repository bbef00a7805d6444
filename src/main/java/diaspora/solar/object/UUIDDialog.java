/*
 * Shows a given UUID in an application-modal dialog with a read-only text field and an Ok button.
 * Both Ok and the window's close button dispose the dialog, and because it is modal, showing it
 * blocks the caller until then.
 */
package diaspora.solar.object;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class UUIDDialog extends JDialog {
	public UUIDDialog(Window owner, String title, String uuid) {
		// TODO: internationalize
		super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
		setLayout(new BorderLayout());
		JTextField field = new JTextField(uuid);
		// A non-editable field still lets the text be selected and copied.
		field.setEditable(false); //noneditable
		
		final JPanel centralPanel = new JPanel( new BorderLayout() );
		centralPanel.add( field, BorderLayout.CENTER );
		centralPanel.setBorder( new TitledBorder( "UUID" ) );
		add( centralPanel, BorderLayout.CENTER );
		
		JPanel buttonPanel = new JPanel( new FlowLayout() );
		JButton okButton = new JButton( "Ok" );
		okButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ae )
			{
				setVisible( false );
				dispose();
			}
		} );
		buttonPanel.add( okButton );
		add( buttonPanel, BorderLayout.SOUTH );
		
		setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
	}

}
