/*
 * Modal dialog that collects how many identical hardpoints to add and the emplacement each will
 * carry: its type, number of mounts and effector volume. The constructor picks the type list for a
 * mobile or static host (only the mobile list offers Warp), lays out the fields and applies the
 * per-type limits once. Later changes to type, mounts or volume rerun updateRestrictions, which
 * narrows the spinner ranges. The caller shows the dialog, which blocks until Ok, Cancel or window
 * close, then reads isCancelled and, if false, getCount and createHardpoint.
 */
package diaspora.hardpoint;

import diaspora.DiasporaContext;
import diaspora.swing.DiasporaSwingUtilities;
import diaspora.swing.IntegerSpinnerNumberModel;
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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HardpointDialog extends JDialog {
	private static final Logger logger = Logger.getLogger(HardpointDialog.class.getName());

	private final DiasporaContext context;
	/**
	 * Starts true so that closing the window, which only disposes, reads as a cancel; only the Ok
	 * button sets it false.
	 */
	private boolean cancelled = true;
	
	private final JSpinner spinCount;
	
	private static final EmplacementType[] TYPES_MOBILE = {
		EmplacementType.NovaEmission, EmplacementType.AntiMatter, EmplacementType.PhysicalDissociator, EmplacementType.ElectroMagnetic,
		EmplacementType.Sensor, EmplacementType.Extractor, EmplacementType.Infrastructure, EmplacementType.Warp
	};
	private static final EmplacementType[] TYPES_STATIC = {
		EmplacementType.NovaEmission, EmplacementType.AntiMatter, EmplacementType.PhysicalDissociator, EmplacementType.ElectroMagnetic,
		EmplacementType.Sensor, EmplacementType.Extractor, EmplacementType.Infrastructure
	};
	private final JComboBox<EmplacementType>	cbType;
	
	/**
	 * Mounts start fixed at 1..1; updateRestrictions raises the maximum to 16 for AntiMatter,
	 * ElectroMagnetic and NovaEmission.
	 */
	private final IntegerSpinnerNumberModel spmUnits = new IntegerSpinnerNumberModel(1, 1, 1);
	private final JSpinner spinUnits = DiasporaSwingUtilities.createIntegerJSpinner(spmUnits);
	/**
	 * The upper bound comes from the model's MAX_UNIT_VOLUME, while the minimum is replaced by the
	 * selected type's minimum size in updateRestrictions.
	 */
	private final IntegerSpinnerNumberModel spmUnitVolume = new IntegerSpinnerNumberModel(1, 1, HardpointModel.MAX_UNIT_VOLUME);
	private final JSpinner spinUnitVolume = DiasporaSwingUtilities.createIntegerJSpinner(spmUnitVolume);
	
	/**
	 * Re-entry guard, so a listener fired while updateRestrictions adjusts the models returns at
	 * once instead of recursing.
	 */
	private boolean updating = false;
	
	public HardpointDialog(Window owner, int maxCount, boolean mobile, DiasporaContext context) {
		super(owner, "New Mountings", Dialog.ModalityType.APPLICATION_MODAL);

		// cbType must be assigned before getMainPanel runs, because getTitledComponent attaches a
		// listener to it.
		if (mobile) {
			cbType = new JComboBox<EmplacementType>(TYPES_MOBILE);
		} else {
			cbType = new JComboBox<EmplacementType>(TYPES_STATIC);
		}
		// Allows 1 to maxCount copies; e.g. maxCount 4 gives 1..4. As maxCount is an int,
		// getCount's narrowing back to int loses nothing.
		spinCount = DiasporaSwingUtilities.createLongJSpinner(new LongSpinnerNumberModel(1L, 1L, (long) maxCount));
		this.context = context;
		setLayout(new BorderLayout());
		add(getMainPanel(), BorderLayout.CENTER);
		add(getButtonsPanel(), BorderLayout.SOUTH);
		// Applies the first listed type's limits, since no selection event has fired yet.
		updateRestrictions();
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);
	}
	
	/**
	 * Wraps a component in a panel with a titled border. Each call also attaches new listeners to
	 * the type box and both emplacement spinner models, so with four calls from getMainPanel a
	 * change reaches updateRestrictions several times, each pass reapplying the same limits.
	 */
	private final Component getTitledComponent(Component component, String title) {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(component, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder(title));
		cbType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Reacts only to the newly selected item, skipping the matching deselection event.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					updateRestrictions();
				}
			}
		});
		spmUnits.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updateRestrictions();
			}
		});
		spmUnitVolume.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updateRestrictions();
			}
		});

		return panel;
	}
	
	/**
	 * Sets the volume minimum to the selected type's minimum size and caps mounts at 16 for
	 * AntiMatter, ElectroMagnetic and NovaEmission, and at 1 for every other type; e.g. switching
	 * from NovaEmission to Sensor drops the mounts maximum from 16 to 1.
	 */
	private final void updateRestrictions() {
		if (updating) {
			return;
		}
		updating = true;
		try {
			final EmplacementType selectedItem = (EmplacementType) cbType.getSelectedItem();
			spmUnitVolume.setMinimum(selectedItem.getMinSize());
			switch(selectedItem) {
			case AntiMatter:
			case ElectroMagnetic:
			case NovaEmission:
				spmUnits.setMaximum(16);
				break;
			case Extractor:
			case Infrastructure:
			case PhysicalDissociator:
			case Sensor:
			case Warp:
			default:
				spmUnits.setMaximum(1);
				break;
			}
		} finally {
			updating = false;
		}
	}
	
	/**
	 * Stacks Count above an Emplacement group holding Type, Mounts and Effector Volume; placing
	 * both at NORTH keeps the fields at their preferred height.
	 */
	private final Component getMainPanel() {
		final JPanel mainPanel = new JPanel(new BorderLayout());
		final JPanel columnPanel = new JPanel();
	    columnPanel.setLayout(new BoxLayout(columnPanel, BoxLayout.Y_AXIS));
		columnPanel.add(getTitledComponent(spinCount, "Count"));
		final JPanel emplacementPanel = new JPanel(new BorderLayout());
		{
			final JPanel fieldsPanel = new JPanel();
			fieldsPanel.setLayout(new BoxLayout(fieldsPanel, BoxLayout.Y_AXIS));
			fieldsPanel.add(getTitledComponent(cbType, "Type"));
			fieldsPanel.add(getTitledComponent(spinUnits, "Mounts"));
			fieldsPanel.add(getTitledComponent(spinUnitVolume, "Effector Volume"));
			emplacementPanel.setBorder(new TitledBorder("Emplacement"));
			emplacementPanel.add(fieldsPanel, BorderLayout.NORTH);
		}
		columnPanel.add(emplacementPanel);
		mainPanel.add(columnPanel, BorderLayout.NORTH);
		return mainPanel;
	}

	public boolean isCancelled() {
		return cancelled;
	}
	
	public int getCount() {
		// The spinner holds a Long, so it is unboxed and then narrowed to int.
		return (int) (long) ((Long) spinCount.getValue());
	}
	
	/**
	 * Builds a Pending hardpoint from the current selections; the Emplacement receives the
	 * effector volume before the mount count.
	 */
	public HardpointModel createHardpoint() {
		final EmplacementType selectedItem = (EmplacementType) cbType.getSelectedItem();
		return new HardpointModel(new Emplacement(selectedItem,
				spmUnitVolume.getValue(),
				spmUnits.getValue()), HardpointStatus.Pending);
	}
	
	private Component getButtonsPanel() {
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		final JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Hiding and disposing ends the modal wait of the caller's setVisible call.
				cancelled = true;
				setVisible(false);
				dispose();
			}
		});
		final JButton okButton = new JButton("Ok");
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
