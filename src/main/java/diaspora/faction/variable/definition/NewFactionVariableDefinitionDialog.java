/*
 * Modal dialog that asks for a new faction variable's key and type. Edits to the key field and
 * changes of the chosen type both run checkOk. checkOk stores the trimmed key and the type, and
 * enables Ok only for a non-empty key. After the dialog closes, the caller reads isCancelled, then
 * getKey and getTermType.
 */
package diaspora.faction.variable.definition;

import diaspora.DiasporaContext;
import diaspora.agent.term.TermType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NewFactionVariableDefinitionDialog extends JDialog {
	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(NewFactionVariableDefinitionDialog.class.getName());
	private final DiasporaContext context;

	/**
	 * Choices shown in the type box, in this order.
	 */
	private final static TermType[] types = new TermType[] { TermType.AsteroidBeltType, TermType.Attitude, TermType.Designation,
	        TermType.Faction, TermType.Fleet, TermType.FleetList, TermType.FreightType, TermType.FreightTypeSet, TermType.Manifest,
	        TermType.MiningResourceType, TermType.Number, TermType.Orbitable, TermType.String, TermType.System, TermType.SystemList };

	/**
	 * Starts as true, so closing the window from its frame counts as cancelled. Only Ok sets it to
	 * false.
	 */
	private boolean cancelled = true;

	private final JTextField tfKey = new JTextField(20);
	private final JComboBox<TermType> cbType = new JComboBox<TermType>(types);
	private boolean updating = false;
	private final JButton ok = new JButton("Ok");

	private String key;
	private TermType type;

	public NewFactionVariableDefinitionDialog(Window p, DiasporaContext context) {
		// Application-modal, so setVisible(true) blocks the caller until the dialog closes.
		super(p, "New Variable", ModalityType.APPLICATION_MODAL);
		setLayout(new BorderLayout());
		this.context = context;

		add(getMainPanel(), BorderLayout.CENTER);
		add(getButtonsPanel(), BorderLayout.SOUTH);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

	}

	private final Component getTitledComponent(Component comp, String title) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(comp, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder(title));
		return panel;
	}

	private final Component getMainPanel() {

		JPanel panel = new JPanel(new BorderLayout());

		JPanel configPanel = new JPanel();
		configPanel.setLayout(new BoxLayout(configPanel, BoxLayout.Y_AXIS));
		configPanel.add(getTitledComponent(tfKey, "Key"));
		configPanel.add(getTitledComponent(cbType, "Type"));

		tfKey.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				checkOk();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				checkOk();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				checkOk();
			}
		});

		cbType.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent arg0) {
				checkOk();
			}
		});

		panel.add(configPanel, BorderLayout.NORTH);

		return panel;
	}

	/**
	 * Key and type are read here rather than when Ok is pressed, so the getters return the values
	 * last checked. Ok is enabled only after this has run, so closing with Ok always leaves a
	 * non-empty key.
	 */
	private final void checkOk() {
		key = tfKey.getText().trim();
		type = (TermType) cbType.getSelectedItem();
		// A key made only of spaces trims to empty and keeps Ok disabled.
		ok.setEnabled(key.length() > 0 && type != null);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public String getKey() {
		return key;
	}

	public TermType getTermType() {
		return type;
	}

	private Component getButtonsPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cancelled = true;
				// Hiding and disposing the dialog ends the modal wait of a caller blocked in
				// setVisible(true).
				setVisible(false);
				dispose();
			}
		});

		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cancelled = false;
				setVisible(false);
				dispose();
			}
		});

		// Stays disabled until checkOk sees a non-empty key.
		ok.setEnabled(false);

		panel.add(ok);
		panel.add(cancel);

		return panel;
	}
}
