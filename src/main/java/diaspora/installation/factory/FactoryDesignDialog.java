/*
 * Modal dialog in which the user picks one or more factory designs from a sortable table of
 * candidates, plus a single module count that applies to all of them.
 * FactoryDesignWizardTableModel fills the table from the installation's extraction parameters and
 * may include a vacant entry. After the dialog closes, callers check isCancelled and then call
 * getFactoryDesigns. That method maps the selected view rows back to model rows and stamps each
 * chosen design with the spinner's value.
 */
package diaspora.installation.factory;

import diaspora.DiasporaContext;
import diaspora.freight.FreightType;
import diaspora.renderer.FactoryTypeRenderer;
import diaspora.renderer.FreightTypeRenderer;
import diaspora.swing.DiasporaSwingUtilities;
import diaspora.swing.LongSpinnerNumberModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

public class FactoryDesignDialog extends JDialog {

	private static final Logger logger = Logger.getLogger(FactoryDesignDialog.class.getName());

	private final DiasporaContext context;
	private final FactoryDesignWizardTableModel tableModel;
	private final JTable table;
	private final JSpinner spinModules;
	
	/**
	 * Starts true so that closing the window without pressing either button counts as a cancel;
	 * only the Ok button sets it to false.
	 */
	private boolean cancelled = true;

	public FactoryDesignDialog(Window owner, DiasporaContext context, 
			InstallationExtractionParameters extractionParameters, boolean allowVacant) {
		super(owner, "New Factory", Dialog.ModalityType.APPLICATION_MODAL);
		this.tableModel = new FactoryDesignWizardTableModel(extractionParameters, allowVacant);				
		this.table = new JTable(tableModel);		
		this.setLayout(new BorderLayout());
		this.context = context;		
		// The module count starts at 1 and ranges from 1 up to Integer.MAX_VALUE.
		this.spinModules = DiasporaSwingUtilities.createLongJSpinner(new LongSpinnerNumberModel(1L, 1L, (long) Integer.MAX_VALUE));				
		this.add(getMainPanel(), BorderLayout.CENTER);
		this.add(getButtonsPanel(), BorderLayout.SOUTH);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setPreferredSize(new Dimension(600, 800));
	}
	
	private Component getFactoriesTablePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setDefaultRenderer(FactoryType.class, new FactoryTypeRenderer());
		table.setDefaultRenderer(FreightType.class, new FreightTypeRenderer());
		table.setAutoCreateRowSorter(true);
		// The row sorter exists only because auto-creation was enabled on the line above. A single
		// toggle on column 0 starts the table sorted by factory type in ascending order.
		table.getRowSorter().toggleSortOrder(0);		
		panel.setPreferredSize(new Dimension(400, 300));		
		return panel;
	}
	
	private final Component getTitledComponent(Component component, String title) {		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(component, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder(title));
		return panel;
	}
	
	private final Component getMainPanel() {				
		JPanel panel = new JPanel(new BorderLayout());
	
		panel.add(getTitledComponent(getFactoriesTablePanel(), "Factories"), BorderLayout.CENTER);
		panel.add(getTitledComponent(spinModules, "Modules"), BorderLayout.SOUTH);
		
		return panel;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public List<FactoryDesign> getFactoryDesigns() {
		final List<FactoryDesign> designs = new LinkedList<FactoryDesign>();
		for (int viewIndex : table.getSelectedRows()) {
			// Selected indices follow the sorted view order, so each one is converted to a model
			// index before the design is looked up.
			int modelIndex = table.convertRowIndexToModel(viewIndex);
			FactoryDesign design = tableModel.getDesign(modelIndex);			
			// This sets the modules on the model's own design object, not on a copy. The table's
			// row therefore changes too, and repeated calls return the same objects.
			design.setModules((Long) spinModules.getValue());
			designs.add(design);			
		}
		return designs;
	}
	
	private Component getButtonsPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelled = true;
				setVisible(false);
				dispose();				
			}
		});
		JButton okButton = new JButton("Ok");
		okButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelled = false;
				setVisible(false);
				dispose();				
			}
		});
		panel.add(okButton);
		panel.add(cancelButton);		
		return panel;
	}	
	
}
