/*
 * Modal dialog for planning an emigration between two fleets. The left table holds a copy of the
 * first fleet's inhabitants by age, and the right table starts empty. The > and < buttons move
 * chosen numbers of males and females, per selected age row, between the two tables. Moves only
 * change the dialog's views, never the fleets. After Ok, getRendezvousAction turns the right-hand
 * counts into an EmigrateRendezvousAction that carries out the move at rendezvous.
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

public class EmigrateRendezvousActionDialog extends JDialog {
	private final Fleet fleet1, fleet2;
	
	/**
	 * Created in getInhabitantsTransferPanel; inhabFleet2 holds the amounts planned to leave
	 * fleet1.
	 */
	private InhabitantsView inhabFleet1, inhabFleet2;

	private final DiasporaContext context;
	
	/**
	 * Creates a titled box.
	 */
	private final JPanel getTitledPanel(Component c, String title){
		JPanel p = new JPanel(new BorderLayout());
		p.add(c, BorderLayout.CENTER);
		p.setBorder(new TitledBorder(title));
		return p;
	}
	
    /**
     * Stays true if the window is closed through its frame, since HIDE_ON_CLOSE only hides the
     * dialog and close() never runs.
     */
    private boolean cancelled = true;
    public boolean isCancelled() {
        return cancelled;
    }
	public EmigrateRendezvousActionDialog(Window window, Fleet fleet1, Fleet fleet2, DiasporaContext context) {
		super(window, "Rendezvous", ModalityType.APPLICATION_MODAL);
		this.context = context;
		this.fleet1 = fleet1;
		this.fleet2 = fleet2;
		
		setLayout(new BorderLayout());

		add(getInhabitantsTransferPanel(), BorderLayout.CENTER);
		
		JButton button;
	
		JPanel botPanel = new JPanel(new FlowLayout());
		button = new JButton("Ok");
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				cancelled = false;
				close();
			}
		});
		botPanel.add(button);
		button = new JButton("Cancel");
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				cancelled = true;
				close();
			}
		});
		botPanel.add(button);
		
		add(botPanel, BorderLayout.SOUTH);
				
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		setPreferredSize(new Dimension(1200, 600));
	}

	private Component getInhabitantsTransferPanel() {
		JPanel top = new JPanel(new BorderLayout());
		// The clones keep edits made in the dialog out of fleet1's own arrays. The right side
		// starts as 256 empty age slots, the same size as EmigrateRendezvousAction's arrays.
		inhabFleet1 = new InhabitantsView((long[])fleet1.getMaleInhabitants().clone(), (long[])fleet1.getFemaleInhabitants().clone());
		inhabFleet2 = new InhabitantsView(new long[256], new long[256]);
		final InhabitantsViewPanel panFleet1 = new InhabitantsViewPanel(inhabFleet1);
		final InhabitantsViewPanel panFleet2 = new InhabitantsViewPanel(inhabFleet2);
		panFleet1.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		panFleet2.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Fleet2's panel sits at the east edge, with the transfer buttons placed between it and
		// fleet1's panel in the centre.
		top.add(getTitledPanel(panFleet2, fleet2.getName()), BorderLayout.EAST);
		
		JPanel center = new JPanel(new BorderLayout());
		center.add(getTitledPanel(panFleet1, fleet1.getName()), BorderLayout.CENTER);
		JPanel btnPan = new JPanel();
		btnPan.setLayout(new BoxLayout(btnPan, BoxLayout.Y_AXIS));
		btnPan.add(Box.createVerticalGlue());
		JButton btn; 
		btn = new JButton("<");
		btn.setToolTipText("recall");
		btn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				int[] sel = panFleet2.getTable().getSelectedRows();
				if(sel.length>0){
					// Both spinners start at 0 and accept 0 up to Long.MAX_VALUE, so confirming
					// without changing them moves nobody.
					LongSpinnerNumberModel males = new LongSpinnerNumberModel(0, 0, Long.MAX_VALUE);
					LongSpinnerNumberModel females = new LongSpinnerNumberModel(0, 0, Long.MAX_VALUE);
					JSpinner maleEd = DiasporaSwingUtilities.createLongJSpinner(males);
					JSpinner femaleEd = DiasporaSwingUtilities.createLongJSpinner(females);

					JPanel panel = new JPanel(new FlowLayout());
					panel.add(getTitledPanel(maleEd,"Males"));
					panel.add(getTitledPanel(femaleEd, "Females"));
					int rv = JOptionPane.showOptionDialog(EmigrateRendezvousActionDialog.this, 
							panel, 
							"Transfer inhabitants",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							null,
							null);
					if(rv==JOptionPane.OK_OPTION){ 
						// The entered numbers act as per-row caps. Each selected age moves the
						// smaller of its own count and the entry: entering 10 males moves 4 from a
						// row holding 4, and 10 from a row holding 25.
						long ms = males.getValue();
						long fs = females.getValue();
						for(int i : sel){
							int idx = i;
							int age = panFleet2.getAge(idx);
							long rm = panFleet2.getMales(idx);
							long rf = panFleet2.getFemales(idx);
							long movem = Math.min(rm,ms);
							long movef = Math.min(rf,fs);
							// The same amounts are added on one side and subtracted on the other,
							// so the combined count for each age stays unchanged.
							inhabFleet1.add(age, movem, movef);
							inhabFleet2.add(age, -movem, -movef);
						}
					}
				}
			}
		});
		btnPan.add(btn);
		btn = new JButton(">");
		btn.setToolTipText("emigrate");
		btn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// Emigrate mirrors recall, taking from fleet1's table and adding to the planned
				// emigrants on the right.
				int[] sel = panFleet1.getTable().getSelectedRows();
				if(sel.length>0){
					LongSpinnerNumberModel males = new LongSpinnerNumberModel(0, 0, Long.MAX_VALUE);
					LongSpinnerNumberModel females = new LongSpinnerNumberModel(0, 0, Long.MAX_VALUE);
					JSpinner maleEd = DiasporaSwingUtilities.createLongJSpinner(males);
					JSpinner femaleEd = DiasporaSwingUtilities.createLongJSpinner(females);

					JPanel panel = new JPanel(new FlowLayout());
					panel.add(getTitledPanel(maleEd,"Males"));
					panel.add(getTitledPanel(femaleEd, "Females"));
					int rv = JOptionPane.showOptionDialog(EmigrateRendezvousActionDialog.this, 
							panel, 
							"Transfer inhabitants",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							null,
							null);
					if(rv==JOptionPane.OK_OPTION){ 
						long ms = males.getValue();
						long fs = females.getValue();
						for(int i : sel){
							int idx = i;
							int age = panFleet1.getAge(idx);
							long rm = panFleet1.getMales(idx);
							long rf = panFleet1.getFemales(idx);
							long movem = Math.min(rm,ms);
							long movef = Math.min(rf,fs);
							inhabFleet1.add(age, -movem, -movef);
							inhabFleet2.add(age, movem, movef);
						}
					}
				}
			}
		});
		btnPan.add(btn);
		btnPan.add(Box.createVerticalGlue());
		center.add(btnPan, BorderLayout.EAST);
		
		top.add(center, BorderLayout.CENTER);
		return top;
	}
	
	/**
	 * Both Ok and Cancel end here, so the two views are released whichever button is pressed.
	 */
	private void close(){
		inhabFleet1.dispose();
		inhabFleet2.dispose();
		setVisible(false);
		dispose();
	}
	
	/**
	 * Built from the right-hand view's arrays, which hold the total staged for emigration at each
	 * age.
	 */
	public RendezvousAction getRendezvousAction() {
		return new EmigrateRendezvousAction(inhabFleet2.getMaleInhabitants(), inhabFleet2.getFemaleInhabitants());
	}
	
}
