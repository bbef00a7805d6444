/*
 * Lets the target of a relation pick one legislation item that the owner's controller can offer,
 * and pay influence from the relation to put it before the owner's legislature. The constructor
 * reads the candidates once under BigLock and builds the influence label, table and buttons.
 * Selecting exactly one row enables Propose, which calls propose and closes the dialog only if
 * that succeeds. propose checks the influence, spends it and adds the legislation within one hold
 * of the lock, so other code taking the same lock cannot change the influence between the check
 * and the spend.
 */
package diaspora.faction.diplomacy;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.FactionController;
import diaspora.renderer.IntegerPercentRenderer;
import diaspora.renderer.LegislationTypeRenderer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Modal dialog in which the target of a relation picks legislation to propose to the owner's
 * legislature, paying for it with the influence it holds there. The choice is the legislation the
 * owner's controller reports as possible when the dialog opens.
 */
@SuppressWarnings("serial")
public class ProposeLegislationDialog extends JDialog {

	/**
	 * Proposing costs as much influence as moving the proposal's probability by this many points.
	 */
	public static final int PROPOSAL_POINTS = 10;

	/**
	 * Groups thousands, so 12345 is shown as "12,345".
	 */
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

	private final FactionRelation relation;
	/**
	 * A fixed copy taken when the dialog opens; it is not refreshed while the dialog is shown.
	 */
	private final List<PendingLegislation> candidates;

	public ProposeLegislationDialog(Window parent, final FactionRelation relation, final DiasporaContext context) {
		// APPLICATION_MODAL blocks setVisible(true) until the dialog closes.
		super(parent, "Propose legislation to " + relation.getOwner().getName(), Dialog.ModalityType.APPLICATION_MODAL);
		this.relation = relation;

		FactionController controller = relation.getOwner().getFactionController();
		Collection<PendingLegislation> possible;
		// The controller's list is read under the game-wide lock so it is not built while game
		// code changes the owner.
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// With no controller the table has no rows, so no row can be selected and Propose
			// stays disabled.
			possible = controller != null ? controller.getPossiblePendingLegislation() : new ArrayList<PendingLegislation>();
		}
		finally {
			lock.unlock();
		}
		// Copied into a list so that each row index keeps naming the same item for the table model
		// and the Propose action.
		candidates = new ArrayList<PendingLegislation>(possible);

		setLayout(new BorderLayout());

		// Shows the influence at opening only; propose reads it again under the lock.
		final JLabel influenceLabel = new JLabel("Available influence: " + DECIMAL_FORMAT.format(relation.getInfluence()));
		JPanel influencePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		influencePanel.add(influenceLabel);
		add(influencePanel, BorderLayout.NORTH);

		final JTable table = new JTable(new CandidateView());
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		// Single selection lets getSelectedRow name the one item to propose.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(LegislationType.class, new LegislationTypeRenderer());
		table.getColumnModel().getColumn(0).setPreferredWidth(400);
		// Column 2 is the probability, shown as a percent.
		table.getColumnModel().getColumn(2).setCellRenderer(new IntegerPercentRenderer());
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(700, 250));
		scrollPane.setBorder(new TitledBorder("Possible legislation"));
		add(scrollPane, BorderLayout.CENTER);

		final JButton proposeButton = new JButton("Propose");
		// Stays disabled until the selection listener sees exactly one selected row.
		proposeButton.setEnabled(false);
		proposeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedRow = table.getSelectedRow();
				if (selectedRow < 0)
					return;
				// Maps the view row to the model row, so the right item is taken even if the table
				// is sorted or filtered.
				PendingLegislation legislation = candidates.get(table.convertRowIndexToModel(selectedRow));
				// On failure the dialog stays open, so the user can pick a cheaper item.
				if (propose(legislation))
					close();
			}
		});
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Waits until the selection has settled, so the button is not toggled on every
				// step of a drag.
				if (!e.getValueIsAdjusting())
					proposeButton.setEnabled(table.getSelectedRowCount() == 1);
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
		buttonPane.add(proposeButton);
		buttonPane.add(cancelButton);
		add(buttonPane, BorderLayout.SOUTH);

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setLocationRelativeTo(parent);
	}

	/**
	 * Influence needed to propose the legislation.
	 */
	private static int getProposalCost(PendingLegislation legislation) {
		// For example, with resistance 3 this is 10 * 3 * 100 = 3000 influence.
		return legislation.getInfluenceCost(PROPOSAL_POINTS);
	}

	/**
	 * Pays for the legislation and puts it before the owner's legislature. Returns false, after
	 * telling the user, when the influence does not suffice.
	 */
	private boolean propose(PendingLegislation legislation) {
		// Worked out before taking the lock; it depends only on the final resistance.
		int cost = getProposalCost(legislation);
		int available;
		// The lock is released before any message is shown, so the game is not held up while the
		// user reads it.
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Read again here because the label may be stale by the time the button is pressed.
			available = relation.getInfluence();
			if (available >= cost) {
				// The influence is charged and the legislation added in the same hold of the lock,
				// so it cannot be spent twice on one check.
				relation.incrementInfluence(-cost);
				relation.getOwner().addPendingLegislation(legislation);
				return true;
			}
		}
		finally {
			lock.unlock();
		}
		// For example, if the cost is 3,000 and only 1,200 is available, both figures appear in
		// the message.
		JOptionPane.showMessageDialog(this, "Proposing this legislation needs " + DECIMAL_FORMAT.format(cost)
				+ " influence; only " + DECIMAL_FORMAT.format(available) + " is available.",
				"Not enough influence", JOptionPane.ERROR_MESSAGE);
		return false;
	}

	private void close() {
		// Hiding the dialog ends the blocking setVisible(true) call of whoever opened it; dispose
		// frees its window.
		setVisible(false);
		dispose();
	}

	private ReentrantLock getLock() {
		// The same lock that game code shares, so the dialog's reads and writes never interleave
		// with game updates.
		return BigLock.getLock();
	}

	/**
	 * Reads straight from the outer dialog's candidates list; column 3 repeats the proposal cost
	 * used by propose.
	 */
	private final class CandidateView extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return candidates.size();
		}

		@Override
		public int getColumnCount() {
			return 4;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
				case 0:
					return "Policy";
				case 1:
					return "Type";
				case 2:
					return "Probability";
				case 3:
					return "Influence Cost";
			}
			return "col " + column;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			switch (column) {
				case 0:
					return String.class;
				case 1:
					return LegislationType.class;
				case 2:
				case 3:
					return Integer.class;
			}
			return Object.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			PendingLegislation legislation = candidates.get(rowIndex);
			switch (columnIndex) {
				case 0:
					return legislation.getPolicy();
				case 1:
					return legislation.getType();
				case 2:
					return legislation.getProbability();
				case 3:
					return getProposalCost(legislation);
			}
			return null;
		}
	}
}
