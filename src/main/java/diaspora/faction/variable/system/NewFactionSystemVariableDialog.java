/*
 * Shows a modal dialog where the user picks one faction variable definition and one solar system
 * for a new variable. The definitions come from the faction, while the systems are read from the
 * galactic model and filtered by a case-insensitive name prefix typed into a text field. Each
 * change to the combo box, the filter or the list selection runs checkOk, which records the
 * current definition and system and enables Ok when both are set. Once the dialog closes, callers
 * read isCancelled, getDefinition and getSolarModel.
 */
package diaspora.faction.variable.system;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.solar.SolarModel;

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
import java.util.List;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog to define a new faction system variable
 */
@SuppressWarnings("serial")
public class NewFactionSystemVariableDialog extends JDialog {

	/**
	 * logger
	 */
	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(NewFactionSystemVariableDialog.class.getName());

	/**
	 * context
	 */
	private final DiasporaContext context;
	
	/**
	 * cancelled
	 */
	private boolean cancelled = true;
	
	/**
	 * key field
	 */
	private final JComboBox<FactionVariableDefinition> cbKey;
	
	
	/**
	 * Solar model filter field and list
	 */
	private final JTextField tfSolarModel = new JTextField(20);
	private final JList<SolarModel> lSolarModel = new JList<SolarModel>();
	private boolean updating = false;
	
	/**
	 * Ready?
	 */
	private final JButton ok = new JButton("Ok");
	
	
	/**
	 * definition
	 */
	private FactionVariableDefinition definition;

	
	/**
	 * solarModel
	 */
	private SolarModel solarModel;


	/**
	 * Constructor
	 */
	public NewFactionSystemVariableDialog(Window window, DiasporaContext context,
			Faction faction) {
		// With APPLICATION_MODAL, setVisible(true) blocks the caller until the dialog is hidden.
		super(window, "New Variable", Dialog.ModalityType.APPLICATION_MODAL);
		setLayout(new BorderLayout());
		
		this.context = context;
		
		// The combo box gets an array of the definitions taken at construction, so definitions
		// added later do not appear in it.
		Collection<FactionVariableDefinition> definitions = faction.getFactionVariableDefinitions().getDefinitions();
		cbKey = new JComboBox<FactionVariableDefinition>(definitions.toArray(new FactionVariableDefinition[definitions.size()]));
		
		// getMainPanel calls updateSolarModelList, which ends in checkOk and reads cbKey, so cbKey
		// must be built before this line.
		add(getMainPanel(), BorderLayout.CENTER);
		add(getButtonsPanel(), BorderLayout.SOUTH);
		
		// Closing through the window frame disposes without touching cancelled, so the caller sees
		// the dialog as cancelled.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}


	/**
	 * getTitledComponent
	 */
	private final Component getTitledComponent(Component c, String title) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(c, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder(title));
		return panel;
	}

	
	/**
	 * getMainPanel
	 */
	private final Component getMainPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		
		panel.add(getTitledComponent(cbKey, "Key"), BorderLayout.NORTH);
		// An ItemListener fires on both select and deselect, and each event calls checkOk.
		cbKey.addItemListener(new ItemListener() { public void itemStateChanged(ItemEvent e) {
			checkOk();			
		}});
		
		JPanel sp = new JPanel(new BorderLayout());
		sp.setBorder(new TitledBorder("System"));
		sp.add(tfSolarModel, BorderLayout.NORTH);
		sp.add(new JScrollPane(lSolarModel), BorderLayout.CENTER);
		// Each insert or removal of filter text rebuilds the list model from scratch.
		tfSolarModel.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				updateSolarModelList();
			}
			public void insertUpdate(DocumentEvent e) {
				updateSolarModelList();
			}
			public void changedUpdate(DocumentEvent e) {
				updateSolarModelList();
			}});
		lSolarModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lSolarModel.getSelectionModel().addListSelectionListener(new ListSelectionListener() { public void valueChanged(ListSelectionEvent e) {
			// Waits until the selection has settled, so a drag across the list runs checkOk once
			// at the end.
			if (!e.getValueIsAdjusting())
				checkOk();
		}});
		updateSolarModelList();
		panel.add(sp, BorderLayout.CENTER);
		
		return panel;
	}


	/**
	 * Update the list of systems
	 */
	private final void updateSolarModelList() {
		// The selection is read before the model is replaced, because JList.setModel clears the
		// selection.
		SolarModel sel = lSolarModel.getSelectedValue();
		ListModel<SolarModel> lm = getSystemListModel();
		updating = true;
		lSolarModel.setModel(lm);
		updating = false;
		// A filter that leaves exactly one system selects it at once; if a definition is also
		// chosen, checkOk then enables Ok.
		if (lm.getSize() == 1)
			lSolarModel.setSelectedIndex(0);
		else if (sel != null) {
			// The earlier selection is restored only if its name still starts with the prefix; for
			// example, after typing "so" a selected "Sol" is kept but a selected "Vega" is not.
			String pattern = tfSolarModel.getText().toLowerCase();
			if (sel.getName().toLowerCase().startsWith(pattern))
				lSolarModel.setSelectedValue(sel, true);
		} else
			lSolarModel.clearSelection();
		// Runs after every rebuild so that the recorded system and the Ok state follow the new
		// selection.
		checkOk();
	}


	/**
	 * Returns the list of systems matching tfSolarModel
	 */
	private final ListModel<SolarModel> getSystemListModel() {
		// An empty pattern keeps every system, and the filtered list keeps the order of the sorted
		// source list.
		String pattern = tfSolarModel.getText().toLowerCase();
		List<SolarModel> large = context.getFrameManager().getGalaxyFrame().getGalacticModel().getSolarModelSortedList();
		DefaultListModel<SolarModel> small = new DefaultListModel<SolarModel>();
		for (SolarModel s: large)
			if (pattern.length() > 0) {
				if (s.getName().toLowerCase().startsWith(pattern))
					small.addElement(s);
			} else
				small.addElement(s);
		return small;
	}


	/**
	 * check ok
	 */
	private final void checkOk() {
		// getSelectedItem returns Object, hence the cast; the fields follow the live selection
		// instead of being set only when Ok is pressed.
		definition = (FactionVariableDefinition) cbKey.getSelectedItem();
		solarModel = lSolarModel.getSelectedValue();	
		ok.setEnabled(definition != null && solarModel != null);
	}

	
	/**
	 * Is the dialog cancelled.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	
	/**
	 * Get the definition.
	 */
	public FactionVariableDefinition getDefinition() {
		return definition;
	}

	
	/**
	 * Get the solarModel.
	 */
	public SolarModel getSolarModel() {
		return solarModel;
	}


	/**
	 * getButtonsPanel
	 */
	private Component getButtonsPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			// cancelled is set again here, so pressing Cancel reports a cancel even after other
			// changes in the dialog.
			cancelled = true;
			setVisible(false);
			dispose();
		}});
		
		ok.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
			// cancelled is cleared before hiding, because hiding ends the modal wait and the
			// caller reads the flag right after.
			cancelled = false;
			setVisible(false);
			dispose();
		}});
		ok.setEnabled(false);

		panel.add(ok);
		panel.add(cancel);
		
		return panel;
	}
}
