/*
 * A modal dialog that lets the user pick an equipment type from the given array and a module
 * count, then builds an EquipmentDesign from those choices. A listener on the type combo box
 * raises the spinner's minimum to the selected type's minimum size and lifts the current value if
 * it falls below. Ok and Cancel both hide and dispose the dialog and differ only in the cancelled
 * flag. Callers should therefore check isCancelled and then call createEquipmentDesign once the
 * modal dialog has closed.
 */
package diaspora.installation.equipment;

import diaspora.DiasporaContext;
import diaspora.swing.DiasporaSwingUtilities;
import diaspora.swing.LongSpinnerNumberModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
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
import javax.swing.JSpinner;
import javax.swing.border.TitledBorder;

public class EquipmentDesignDialog extends JDialog {
	private final static Logger logger = Logger.getLogger(EquipmentDesignDialog.class.getName());
	private final DiasporaContext context;
	private final EquipmentType types[];
	/**
	 * Starts true, so closing the window from its frame, which only disposes it, counts as a
	 * cancel.
	 */
	private boolean cancelled = true;
	private final JComboBox<EquipmentType> cbType;
	private final JSpinner spinModules;
	
	public EquipmentDesignDialog(final Window w,final DiasporaContext ct,final EquipmentType types[]) {
		super(w,"New Equipment",Dialog.ModalityType.APPLICATION_MODAL);
		this.types = types;
		cbType = new JComboBox<EquipmentType>(types);
		setLayout(new BorderLayout());
		context = ct;
		
		// The spinner starts at 1 with a minimum of 1 and a maximum of Integer.MAX_VALUE. A type's
		// own minimum is applied only when the selection changes, so the type selected at
		// construction starts under this default minimum.
		final LongSpinnerNumberModel spmModules = 
				new LongSpinnerNumberModel(1,1,Integer.MAX_VALUE);
		spinModules = DiasporaSwingUtilities.createLongJSpinner(spmModules);
		
		cbType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Item events fire for both the deselected and the selected entry, but each reads
				// the current selection, so both apply the same bound. For example, switching to
				// jump drive (minimum 1000) while the value is 5 sets the minimum to 1000 and the
				// value to 1000.
				EquipmentType equipmentType = (EquipmentType)cbType.getSelectedItem();
				spmModules.setMinimum(equipmentType.getMinSize());
				if (spmModules.getValue() < equipmentType.getMinSize())
					spmModules.setValue(equipmentType.getMinSize());
			}
		});
		
		
		add(getMainPanel(),BorderLayout.CENTER);
		add(getButtonsPanel(),BorderLayout.SOUTH);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);
	}
	
	private final Component getTitledComponent(final Component c,final String title) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(c,BorderLayout.CENTER);
		panel.setBorder(new TitledBorder(title));
		return panel;
	}
	
	private final Component getMainPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new BoxLayout(fieldsPanel,BoxLayout.Y_AXIS));
		
		fieldsPanel.add(getTitledComponent(cbType,"Type"));
		fieldsPanel.add(getTitledComponent(spinModules,"Modules"));
		panel.add(fieldsPanel,BorderLayout.NORTH);
		
		return panel;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public EquipmentDesign createEquipmentDesign() {
		EquipmentDesign equipmentDesign = new EquipmentDesign();
		equipmentDesign.setType((EquipmentType)cbType.getSelectedItem());
		// The cast assumes the long spinner model yields Long values.
		equipmentDesign.setModules((Long)spinModules.getValue());
		return equipmentDesign;
	}
	
	private Component getButtonsPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelled = true;
				setVisible(false);
				dispose();
			}
		});
		
		JButton ok = new JButton("Ok");
		ok.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelled = false;
				setVisible(false);
				dispose();
			}
		});
		// Ok is added before Cancel, so Ok appears on the left in the centred flow.
		panel.add(ok);
		panel.add(cancel);
		return panel;
	}
}
