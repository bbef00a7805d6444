package diaspora.faction.diplomacy;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.renderer.DeadlineProgress;
import diaspora.swing.DiasporaSwingUtilities;
import diaspora.swing.LongSpinnerNumberModel;
import diaspora.time.TimeUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal dialog in which the target of a relation spends the influence it holds with the owner to
 * raise (support) or lower (oppose) the chance that a pending piece of the owner's legislation
 * passes. Each point costs influence in proportion to the legislation's resistance.
 */
@SuppressWarnings("serial")
public class InfluenceLegislationDialog extends JDialog {

	/**
	 * "#,##0" groups thousands and drops fractions, so 12345 shows as "12,345".
	 */
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

	private final FactionRelation relation;
	private final PendingLegislation legislation;
	private final LongSpinnerNumberModel pointsModel;
	private final JLabel costLabel = new JLabel(" ");

	public InfluenceLegislationDialog(Window parent, final FactionRelation relation, final PendingLegislation legislation, final DiasporaContext context) {
		// APPLICATION_MODAL blocks setVisible(true) until the dialog closes.
		super(parent, "Influence legislation", Dialog.ModalityType.APPLICATION_MODAL);
		this.relation = relation;
		this.legislation = legislation;

		setLayout(new BorderLayout());

		// At 30% the spinner runs from -30, lowering the chance to 0, up to +70, raising it to
		// 100.
		int probability = legislation.getProbability();
		// The change runs from taking the chance down to 0 up to taking it up to 100.
		pointsModel = new LongSpinnerNumberModel(0L, -probability, 100 - probability);

		JPanel details = new JPanel(new GridLayout(0, 2, 8, 2));
		details.setBorder(new TitledBorder(legislation.getPolicy()));
		details.add(new JLabel("Type"));
		details.add(new JLabel(legislation.getType().toString()));
		details.add(new JLabel("Probability"));
		details.add(new JLabel(probability + "%"));
		details.add(new JLabel("Resistance"));
		details.add(new JLabel(Integer.toString(legislation.getResistance())));
		details.add(new JLabel("Influence spent"));
		details.add(new JLabel(DECIMAL_FORMAT.format(legislation.getInfluenceSpent())));
		details.add(new JLabel("Decided"));
		// Only the expiry is used. Once the deadline has passed the row reads "now".
		DeadlineProgress deadline = DeadlineProgress.getProgress(context.getClock().getTimeInMillans(),
				legislation.getDeadlineMillans() - legislation.getCreatedMillans(), legislation.getDeadlineMillans());
		details.add(new JLabel(deadline.isExpired() ? "now" : TimeUtil.timeToString(legislation.getDeadlineMillans())));
		details.add(new JLabel("Available influence"));
		// This is the influence at opening only. apply checks it again under the lock.
		details.add(new JLabel(DECIMAL_FORMAT.format(relation.getInfluence())));
		details.add(new JLabel("Change in probability (points)"));
		details.add(DiasporaSwingUtilities.createLongJSpinner(pointsModel));
		details.add(new JLabel("Influence cost"));
		details.add(costLabel);
		add(details, BorderLayout.CENTER);

		pointsModel.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				updateCost();
			}
		});
		updateCost();

		JButton okButton = new JButton("Ok");
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (apply(context))
					close();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		JPanel buttonPane = new JPanel(new FlowLayout());
		buttonPane.add(okButton);
		buttonPane.add(cancelButton);
		add(buttonPane, BorderLayout.SOUTH);

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setLocationRelativeTo(parent);
	}

	private void updateCost() {
		// Opposing points are negative and are priced by getInfluenceCost as well.
		costLabel.setText(DECIMAL_FORMAT.format(legislation.getInfluenceCost(pointsModel.getValue().intValue())));
	}

	/**
	 * Spends the influence and moves the probability. Returns false, after telling the user, when
	 * the legislation has been decided meanwhile or the influence does not suffice.
	 */
	private boolean apply(DiasporaContext context) {
		int points = pointsModel.getValue().intValue();
		// Zero points closes the dialog without taking the lock or spending anything.
		if (points == 0)
			return true;
		int cost = legislation.getInfluenceCost(points);
		int available;
		// The lock is released before any message is shown, so the game is not held up while the
		// user reads it.
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// The value -1 marks legislation decided meanwhile, for the message shown after the
			// lock is released.
			if (!relation.getOwner().getPendingLegislation().contains(legislation))
				available = -1;
			else {
				available = relation.getInfluence();
				if (available >= cost) {
					// The pending check, the influence check and the spending share one lock hold,
					// so the legislation cannot be decided between them.
					relation.incrementInfluence(-legislation.influence(points));
					return true;
				}
			}
		}
		finally {
			lock.unlock();
		}
		if (available < 0) {
			JOptionPane.showMessageDialog(this, "This legislation is no longer pending.", "Legislation decided", JOptionPane.INFORMATION_MESSAGE);
			// Returns true so the dialog closes, since there is nothing left to influence.
			return true;
		}
		JOptionPane.showMessageDialog(this, "This change needs " + DECIMAL_FORMAT.format(cost)
				+ " influence; only " + DECIMAL_FORMAT.format(available) + " is available.",
				"Not enough influence", JOptionPane.ERROR_MESSAGE);
		// Returns false to keep the dialog open, so the user can lower the points.
		return false;
	}

	/**
	 * Hides first so the modal setVisible call returns, then releases native resources.
	 */
	private void close() {
		setVisible(false);
		dispose();
	}

	/**
	 * The same game lock every other view uses.
	 */
	private ReentrantLock getLock() {
		return BigLock.getLock();
	}
}
