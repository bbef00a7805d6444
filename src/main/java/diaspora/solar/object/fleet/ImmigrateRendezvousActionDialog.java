/*
 * A modal dialog for choosing which inhabitants of fleet2 move to fleet1. Two InhabitantsView
 * tables are edited instead of the fleets: fleet1's side starts empty, fleet2's side starts as a
 * copy of fleet2's age arrays, and the < and > buttons shift counts between them. Only fleet1's
 * side goes into the resulting ImmigrateRendezvousAction, so the action holds exactly the counts
 * picked to move. Ok clears the cancelled flag; Cancel or closing the window leaves it true.
 */
package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.swing.DiasporaSwingUtilities;
import diaspora.swing.LongSpinnerNumberModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * Transfer inhabitants fleet1 <---> fleet2
 */
public class ImmigrateRendezvousActionDialog extends JDialog {
	private final Fleet fleet1;
	private final Fleet fleet2;
	private InhabitantsView inhabFleet1;
	private InhabitantsView inhabFleet2; 
	
	private final DiasporaContext context; 
	
	/**
	 * True until Ok is pressed; the window close button only hides the dialog under HIDE_ON_CLOSE
	 * and leaves it true.
	 */
	private boolean cancelled = true;

	private final JPanel getTitledPanel(Component comp, final String title) {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(comp, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder(title));
		return panel;
	}

	public ImmigrateRendezvousActionDialog(Window frame, 
			Fleet fleet1, Fleet fleet2, DiasporaContext context) {
		super(frame, "Rendezvous",
				ModalityType.APPLICATION_MODAL);
		this.context = context;
		this.fleet1 = fleet1;
		this.fleet2 = fleet2;
		
		setLayout(new BorderLayout());
		
		add(getInhabitantsTransferPanel(), BorderLayout.CENTER);
		JPanel btnPanel = new JPanel(new FlowLayout());
		JButton okButton = new JButton("Ok");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				cancelled = false;
				close();
			}
		});
		btnPanel.add(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				cancelled = true;
				close();
			}
		});
		btnPanel.add(cancelButton);
		add(btnPanel, BorderLayout.SOUTH);

		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setPreferredSize(new Dimension(1200,600));
	}

	private Component getInhabitantsTransferPanel() {
		final JPanel inhabitantsPanel = new JPanel(new BorderLayout());

		// Fleet1's side is a blank 256-slot pair, so it records only moved counts; fleet2's arrays
		// are cloned, so editing the table leaves the fleet itself untouched until the action
		// runs.
		this.inhabFleet1 = new InhabitantsView(
				new long[256], new long[256]);
		this.inhabFleet2 = new InhabitantsView( 
				(long[]) fleet2.getMaleInhabitants().clone(), 
				(long[]) fleet2.getFemaleInhabitants().clone()); 

		final InhabitantsViewPanel panFleet1 = new InhabitantsViewPanel(
				inhabFleet1);
		final InhabitantsViewPanel panFleet2 = new InhabitantsViewPanel(
				inhabFleet2); 
		
		// Multiple interval selection lets one transfer cover several age rows at once.
		panFleet1.getTable().getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		panFleet2.getTable().getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// Fleet2 sits on the east edge and fleet1 in the centre, with the transfer buttons between
		// them, so each arrow points toward the side that receives people.
		inhabitantsPanel.add(getTitledPanel(panFleet2,fleet2.getName()), 
				BorderLayout.EAST);

		final JPanel transferPanel = new JPanel(new BorderLayout());	
		transferPanel.add(getTitledPanel(panFleet1,fleet1.getName()), 
				BorderLayout.CENTER);
		
		final JPanel buttonPanel = new JPanel(); 
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
	    buttonPanel.add(Box.createVerticalGlue());		
		
		final JButton immigrateButton = new JButton("<");
		immigrateButton.setToolTipText("immigrate");
		immigrateButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				int[] rows = panFleet2.getTable().getSelectedRows();
				if (rows.length > 0) {
					
					// Spinners range from zero to Long.MAX_VALUE, so a negative transfer cannot be
					// entered.
					final LongSpinnerNumberModel malesSpinnerModel = 
						new LongSpinnerNumberModel(0L,0L,Long.MAX_VALUE);
					final LongSpinnerNumberModel femalesSpinnerModel = 
						new LongSpinnerNumberModel(0L,0L,Long.MAX_VALUE);
					
					JSpinner malesSpinner = DiasporaSwingUtilities.createLongJSpinner(malesSpinnerModel);
					JSpinner femalesSpinner = DiasporaSwingUtilities.createLongJSpinner(femalesSpinnerModel);

					final JPanel spinnerPanel = new JPanel (new FlowLayout());
					spinnerPanel.add(getTitledPanel(malesSpinner,"Males"));
					spinnerPanel.add(getTitledPanel(femalesSpinner,"Females"));
					
					// With null options, JOptionPane shows its standard Ok and Cancel buttons; any
					// other answer, including closing the pane, moves nobody.
					int result = JOptionPane.showOptionDialog(
							ImmigrateRendezvousActionDialog.this, 
							spinnerPanel,
							"Transfer inhabitants",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null, 
							null, 
							null);

					if (result == JOptionPane.OK_OPTION) {
						final long maleTransferNum = malesSpinnerModel.getValue();
						final long femaleTransferNum = femalesSpinnerModel.getValue();		
						// The entered numbers cap each row, not the total: with 10 males entered
						// and rows holding 4, 25 and 12 males, 4, 10 and 10 move, 24 in all.
						for (int row : rows) {
							int age = panFleet2.getAge(row);
							long males = Math.min(panFleet2.getMales(row), maleTransferNum);
							long females = Math.min(panFleet2.getFemales(row), femaleTransferNum);
							// The same amounts are added on one side and subtracted on the other,
							// so the combined count per age stays constant.
							inhabFleet1.add(age,males,females);
							inhabFleet2.add(age, -males,-females);
						}
					}
				}
			}
		});
		buttonPanel.add(immigrateButton);

		final JButton recallButton = new JButton(">");
		recallButton.setToolTipText("recall");
		recallButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				int[] rows = panFleet1.getTable().getSelectedRows();
				if (rows.length > 0) {
					final LongSpinnerNumberModel malesSpinnerModel = 
						new LongSpinnerNumberModel(0L,0L,Long.MAX_VALUE);
					final LongSpinnerNumberModel femalesSpinnerModel = 
						new LongSpinnerNumberModel(0L,0L,Long.MAX_VALUE);
					
					JSpinner malesSpinner = DiasporaSwingUtilities.createLongJSpinner(malesSpinnerModel);
					JSpinner femalesSpinner = DiasporaSwingUtilities.createLongJSpinner(femalesSpinnerModel);

					final JPanel spinnerPanel = new JPanel (new FlowLayout());
					spinnerPanel.add(getTitledPanel(malesSpinner,"Males"));
					spinnerPanel.add(getTitledPanel(femalesSpinner,"Females"));
					
					int result = JOptionPane.showOptionDialog(
							ImmigrateRendezvousActionDialog.this, 
							spinnerPanel,
							"Transfer inhabitants",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null, 
							null, 
							null);

					if (result == JOptionPane.OK_OPTION) {
						final long maleTransferNum = malesSpinnerModel.getValue();
						final long femaleTransferNum = femalesSpinnerModel.getValue();		
						// Mirror of the immigrate handler: counts leave fleet1's side and return
						// to fleet2's, each row again capped by its own counts and by the entered
						// numbers.
						for (int row : rows) {
							int age = panFleet1.getAge(row);
							long males = Math.min(panFleet1.getMales(row), maleTransferNum);
							long females = Math.min(panFleet1.getFemales(row), femaleTransferNum);
							inhabFleet1.add(age,-males,-females);
							inhabFleet2.add(age, males,females);
						}
					}
				}
			}
		});
		buttonPanel.add(recallButton); 
	    buttonPanel.add(Box.createVerticalGlue());			
		transferPanel.add(buttonPanel, BorderLayout.EAST);
			
		inhabitantsPanel.add(transferPanel, BorderLayout.CENTER);
		
		return inhabitantsPanel;
	}

	private void close() {
		inhabFleet1.dispose();
		inhabFleet2.dispose();
		setVisible(false);
		dispose();		
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public RendezvousAction getRendezvousAction() {
		// Uses fleet1's side, which holds only what was moved across, as the per-age amounts the
		// action will take from fleet2.
		return new ImmigrateRendezvousAction(inhabFleet1.getMaleInhabitants(), inhabFleet1.getFemaleInhabitants());
	}
}
