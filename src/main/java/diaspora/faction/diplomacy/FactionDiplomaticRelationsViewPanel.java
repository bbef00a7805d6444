/*
 * Shows one faction's relation to another in two stacked halves. The top half has a summary of the
 * opinion value and a sortable table of the opinion modifiers behind it. The bottom half has a
 * table of the faction's attitude, opinion and principal treaty towards each listed faction.
 * Modifier rows are pushed: the relation calls the registered listener, and ModifierView swaps in
 * a copy on the Swing event thread. The summary and the lower table are pulled: while the frame is
 * visible, a timed task runs renderRunnable on the event thread. The attached flag keeps the
 * listener registered at most once across repeated showings.
 */
package diaspora.faction.diplomacy;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.faction.FactionIdentifier;
import diaspora.info.InfoPanel;
import diaspora.renderer.AttitudeRenderer;
import diaspora.renderer.FactionIdentifierRenderer;
import diaspora.renderer.OpinionDescriptorRenderer;
import diaspora.renderer.TreatyRenderer;
import diaspora.time.TimeUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

/**
 * How a faction regards another: the opinion it holds and the causes behind it, and, beneath, how
 * it stands with every other faction the other has seen, with the principal treaty in force.
 */
@SuppressWarnings("serial")
public class FactionDiplomaticRelationsViewPanel extends InfoPanel {

	/**
	 * Treaty types from the most to the least telling, for the principal treaty column.
	 */
	private static final TreatyType[] TREATY_PRECEDENCE = { TreatyType.War, TreatyType.Armistice, TreatyType.NonAggressionPact,
			TreatyType.Trade, TreatyType.CulturalExchange };

	/**
	 * Supplies the renderer executor, the faction manager and the wizard-mode switch that reload
	 * and setParentFrameVisible use.
	 */
	private final DiasporaContext context;
	private final Faction faction;
	private final Faction other;
	private final FactionRelation relation;
	private final ModifierView modifierView = new ModifierView();
	private final RelationsView relationsView = new RelationsView();
	private final JLabel summaryLabel = new JLabel(" ");

	/**
	 * Acts only on the modifier calls, because treaties and influence are not shown here. An
	 * update carries the whole modifier collection, so it is handled like an image. The old and
	 * new opinion values are ignored because the summary is refreshed by the timed task.
	 */
	private final FactionRelationListener listener = new FactionRelationListener() {

		@Override
		public void opinionModifierImage(FactionRelation relation, Collection<OpinionModifier> modifiers) {
			modifierView.setModifiers(modifiers);
		}

		@Override
		public void opinionModifierUpdated(FactionRelation relation, Collection<OpinionModifier> modifiers, int oldOpinion, int newOpinion) {
			modifierView.setModifiers(modifiers);
		}

		@Override
		public void treatyImage(FactionRelation relation, Collection<Treaty> activeTreaties, Collection<PossibleTreaty> possibleTreaties) {
		}

		@Override
		public void influenceImage(FactionRelation relation, int influence) {
		}

		@Override
		public void influenceUpdated(FactionRelation relation, int oldInfluence, int newInfluence) {
		}
	};

	/**
	 * Runs on the event thread through invokeAndWait, so both the label and the table model change
	 * on the thread that paints them.
	 */
	private final Runnable renderRunnable = new Runnable() {

		@Override
		public void run() {
			updateSummary();
			relationsView.reload();
		}
	};

	/**
	 * Is null whenever no refresh is scheduled. It is read and written only while the BigLock is
	 * held in setParentFrameVisible.
	 */
	private ScheduledFuture<?> renderFuture;

	/**
	 * Whether the listener is registered with the relation. The panel is cached by the faction and
	 * may be shown again after its frame has closed and disposed it.
	 */
	private boolean attached = false;

	/**
	 * @param faction
	 *          the faction whose relations are shown
	 * @param other
	 *          the faction looking at them
	 */
	public FactionDiplomaticRelationsViewPanel(final DiasporaContext context, final Faction faction, final Faction other) {
		super("Relations");
		this.context = context;
		this.faction = faction;
		this.other = other;
		// The faction's own relation to the other; its opinion value and modifiers fill the top
		// half.
		this.relation = faction.getRelationTo(other);

		setLayout(new BorderLayout());

		JPanel opinionPanel = new JPanel(new BorderLayout());
		JPanel summaryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		summaryLabel.setFont(summaryLabel.getFont().deriveFont(16f));
		summaryPanel.add(summaryLabel);
		opinionPanel.add(summaryPanel, BorderLayout.NORTH);
		JTable modifierTable = new JTable(modifierView);
		modifierTable.setAutoCreateRowSorter(true);
		modifierTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		modifierTable.getTableHeader().setReorderingAllowed(false);
		modifierTable.getColumnModel().getColumn(ModifierView.COL_CAUSE).setPreferredWidth(300);
		opinionPanel.add(new JScrollPane(modifierTable), BorderLayout.CENTER);
		opinionPanel.setBorder(new TitledBorder("Opinion of " + other.getName()));

		JTable relationsTable = new JTable(relationsView);
		relationsTable.setAutoCreateRowSorter(true);
		relationsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		relationsTable.getTableHeader().setReorderingAllowed(false);
		// These renderers are keyed by the classes that RelationsView.getColumnClass returns, so
		// each column picks its renderer by type.
		relationsTable.setDefaultRenderer(FactionIdentifier.class, new FactionIdentifierRenderer());
		relationsTable.setDefaultRenderer(Attitude.class, new AttitudeRenderer());
		relationsTable.setDefaultRenderer(OpinionDescriptor.class, new OpinionDescriptorRenderer());
		relationsTable.setDefaultRenderer(Treaty.class, new TreatyRenderer());
		relationsTable.getColumnModel().getColumn(RelationsView.COL_FACTION).setPreferredWidth(300);
		JScrollPane relationsPane = new JScrollPane(relationsTable);
		relationsPane.setBorder(new TitledBorder("Relations"));

		JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, opinionPanel, relationsPane);
		// Splits extra height equally between the opinion half and the relations half.
		pane.setResizeWeight(0.5);
		pane.setOneTouchExpandable(true);
		add(pane, BorderLayout.CENTER);

		// Fills both halves at once rather than waiting for the first timed refresh one second
		// later. attach comes last, and its registration delivers the current modifiers.
		updateSummary();
		relationsView.reload();
		attach();

		setPreferredSize(new Dimension(800, 400));
	}

	private void updateSummary() {
		summaryLabel.setText("Opinion of " + other.getName() + ": " + relation.getOpinionValue());
	}

	/**
	 * Registers the listener unless already registered; registering delivers the current
	 * modifiers at once.
	 */
	private void attach() {
		if (!attached) {
			attached = true;
			relation.addFactionRelationListener(listener);
		}
	}

	@Override
	public void dispose() {
		// Clearing the flag lets attach register the listener again if the cached panel is shown
		// once more.
		attached = false;
		relation.removeFactionRelationListener(listener);
	}

	/**
	 * Refreshes the panel once a second while its frame is visible.
	 */
	@Override
	public void setParentFrameVisible(final boolean visible) {
		// Guards renderFuture so that a show and a hide cannot both act on the schedule at once.
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (visible) {
				attach();
				// A refresh is scheduled only when none is live, so showing the panel twice does
				// not start two timers.
				if (renderFuture == null || renderFuture.isCancelled()) {
					renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {

						@Override
						public void run() {
							// A fixed delay counts from the end of each run. Because invokeAndWait
							// blocks until the event thread has finished, refreshes never overlap
							// or pile up. An exception escaping run would stop all later
							// executions, which is why it is caught.
							try {
								SwingUtilities.invokeAndWait(renderRunnable);
							}
							catch (Exception e) {
								// Refresh failures are ignored; the next run tries again.
							}
						}
					}, 1, 1, TimeUnit.SECONDS);
				}
			}
			else if (renderFuture != null) {
				// Passing false lets a refresh that is already running finish. Resetting to null
				// makes the next call with visible true schedule a fresh timer.
				renderFuture.cancel(false);
				renderFuture = null;
			}
		}
		finally {
			lock.unlock();
		}
	}

	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}

	/**
	 * The opinion modifiers of the relation; changed only on the Swing event thread.
	 */
	private final class ModifierView extends AbstractTableModel {
		public static final int COL_CAUSE = 0;
		public static final int COL_MODIFIER = 1;
		public static final int COL_CHANGED = 2;

		private List<OpinionModifier> modifiers = new ArrayList<OpinionModifier>();

		/**
		 * May be called off the event thread, by the relation's listener calls.
		 */
		public void setModifiers(Collection<OpinionModifier> image) {
			// The values are copied, since the relation goes on changing the modifiers it holds.
			final List<OpinionModifier> copy = new ArrayList<OpinionModifier>();
			for (OpinionModifier modifier : image)
				copy.add(new OpinionModifier(modifier.getTrigger(), modifier.getModifier(), modifier.getLastChangedMillans()));
			// Replaces the whole list on the event thread, so getRowCount and getValueAt never see
			// it while it is being filled.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					modifiers = copy;
					fireTableDataChanged();
				}
			});
		}

		@Override
		public int getRowCount() {
			return modifiers.size();
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
				case COL_CAUSE:
					return "Cause";
				case COL_MODIFIER:
					return "Modifier";
				case COL_CHANGED:
					return "Last Changed";
			}
			return "col " + column;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			switch (column) {
				case COL_CAUSE:
					return String.class;
				case COL_MODIFIER:
					// An Integer column lets the row sorter order modifiers by numeric value
					// rather than as text.
					return Integer.class;
				case COL_CHANGED:
					return String.class;
			}
			return Object.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// With the row sorter on, JTable converts view rows to model rows before calling, so
			// rowIndex always indexes modifiers.
			OpinionModifier modifier = modifiers.get(rowIndex);
			switch (columnIndex) {
				case COL_CAUSE:
					return modifier.getTrigger().toString();
				case COL_MODIFIER:
					return modifier.getModifier();
				case COL_CHANGED:
					return TimeUtil.timeToString(modifier.getLastChangedMillans());
			}
			return null;
		}
	}

	/**
	 * The faction's relations with the factions the other has seen, itself excepted.
	 */
	private final class RelationsView extends AbstractTableModel {
		public static final int COL_FACTION = 0;
		public static final int COL_ATTITUDE = 1;
		public static final int COL_OPINION = 2;
		public static final int COL_TREATY = 3;

		private List<Faction> factions = new ArrayList<Faction>();

		/**
		 * Rebuilds the rows, as factions are seen or destroyed; must run on the Swing event thread.
		 */
		public void reload() {
			// The list is built away from the field and assigned only after the lock is released,
			// so the table keeps its old rows until the new list is complete.
			List<Faction> seen = new ArrayList<Faction>();
			ReentrantLock lock = getLock();
			lock.lock();
			try {
				// The faction itself is never listed, and the other always is. Example: with
				// wizard mode off, a faction in a non-diplomatic group is listed only if it is the
				// other; with wizard mode on, every faction except this one is listed.
				for (Faction f : context.getFactionManager().getFactions())
					if (f != faction && (f == other || (f.getGroup().isDiplomatic() && other.hasSeen(f)) || context.isWizardMode()))
						seen.add(f);
			}
			finally {
				lock.unlock();
			}
			factions = seen;
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return factions.size();
		}

		@Override
		public int getColumnCount() {
			return 4;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
				case COL_FACTION:
					return "Faction";
				case COL_ATTITUDE:
					return "Attitude";
				case COL_OPINION:
					return "Opinion";
				case COL_TREATY:
					return "Treaty";
			}
			return "col " + column;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			switch (column) {
				case COL_FACTION:
					return FactionIdentifier.class;
				case COL_ATTITUDE:
					return Attitude.class;
				case COL_OPINION:
					return OpinionDescriptor.class;
				case COL_TREATY:
					return Treaty.class;
			}
			return Object.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Faction f = factions.get(rowIndex);
			switch (columnIndex) {
				case COL_FACTION:
					return f.getFactionIdentifier();
				case COL_ATTITUDE:
					return faction.getAttitudeTowards(f);
				case COL_OPINION:
					// Reads the faction's relation towards the row's faction, not the reverse.
					return faction.getRelationTo(f).getOpinionDescriptor();
				case COL_TREATY:
					FactionRelation r = faction.getRelationTo(f);
					// Returns the first active treaty in precedence order. Example: if both Trade
					// and an Armistice are in force, the Armistice is shown. With no treaty of
					// these types in force, the cell is null.
					for (TreatyType type : TREATY_PRECEDENCE) {
						Treaty treaty = r.getActiveTreaty(type);
						if (treaty != null)
							return treaty;
					}
					return null;
			}
			return null;
		}
	}
}
