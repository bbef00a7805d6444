/*
 * Modal dialog that lets the user pick one of a faction's variable definitions. The combo box is
 * filled once from the faction's definitions; checkOk copies the selected item into m_definition
 * and enables Ok only when something is selected. Ok clears the cancelled flag, while Cancel or
 * closing the window leaves it true, and either button hides and disposes the dialog. Callers read
 * isCancelled and getDefinition after the modal setVisible(true) returns.
 */
package diaspora.solar;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.variable.definition.FactionVariableDefinition;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Simple dialog for choosing a faction variable definition.
 * 
 */
public class NewSolarFactionSystemVariableDialog extends JDialog {
	private static final Logger logger = Logger.getLogger(NewSolarFactionSystemVariableDialog.class.getName());

	private final DiasporaContext m_context;

	/**
	 * Used to determine whether the user cancelled the dialog
	 */
	private boolean m_cancelled = true;

	/**
	 * Includes a list of all the faction's variable definitions
	 */
	private final JComboBox<FactionVariableDefinition> m_cbKey;

	private boolean m_updating = false;

	private final JButton ok = new JButton("Ok");

	private FactionVariableDefinition m_definition;

	public NewSolarFactionSystemVariableDialog(Window parent, DiasporaContext context, Faction faction) {
		super(parent, "New Variable", Dialog.ModalityType.APPLICATION_MODAL);

		this.setLayout(new BorderLayout());

		this.m_context = context;

		Collection<FactionVariableDefinition> vds = faction.getFactionVariableDefinitions().getDefinitions();
		// Entries follow the collection's iteration order; an empty collection gives an empty box
		// with no selection, so Ok stays disabled.
		m_cbKey = new JComboBox<FactionVariableDefinition>(vds.toArray(new FactionVariableDefinition[vds.size()]));

		add(getMainPanel(), BorderLayout.CENTER);
		add(getButtonsPanel(), BorderLayout.SOUTH);

		// Must come after getButtonsPanel, which disables Ok; with at least one entry the box
		// preselects the first, and this call re-enables Ok.
		checkOk();

		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	private final Component getTitledComponent(Component component, String title) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(component, BorderLayout.CENTER);

		panel.setBorder(new TitledBorder(title));

		return panel;
	}

	private final Component getMainPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		panel.add(getTitledComponent(m_cbKey, "Key"), BorderLayout.CENTER);

		m_cbKey.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ev) {
				// Item events fire for both deselection and selection, so checkOk may run twice
				// per change; each call only rereads the current selection.
				checkOk();
			}
		});

		return panel;
	}

	private final void checkOk() {
		m_definition = (FactionVariableDefinition) m_cbKey.getSelectedItem();
		ok.setEnabled(m_definition != null);
	}

	public boolean isCancelled() {
		return m_cancelled;
	}

	/**
	 * Holds the last selection even after a cancel, so callers should check isCancelled first.
	 */
	public FactionVariableDefinition getDefinition() {
		return m_definition;
	}

	private Component getButtonsPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				m_cancelled = true;

				setVisible(false);
				dispose();
			}
		});

		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				m_cancelled = false;

				setVisible(false);
				dispose();
			}
		});
		// The final enabled state is set by the constructor's checkOk call.
		ok.setEnabled(false);

		panel.add(ok);
		panel.add(cancel);

		return panel;
	}

}
