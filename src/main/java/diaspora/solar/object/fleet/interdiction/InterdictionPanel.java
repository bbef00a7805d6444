/*
 * Builds a Swing panel where the player picks one of several friendly forces, compares it with a
 * single opposing force, and then chooses to skip or interdict. The constructor sorts the friendly
 * forces by fleet threat and fills a combo box with them. It creates four tables backed by
 * participant and effector views and lays out the friendly and opposing halves side by side above
 * a button row. Selecting rows in a fleet table loads the matching effector view with those
 * participants, and changing the combo selection reloads the friendly participants and clears the
 * friendly effectors. Interdict closes the dialog and hands both fleets to the abstract
 * doInterdiction that subclasses supply.
 */
package diaspora.solar.object.fleet.interdiction;

import diaspora.DiasporaContext;
import diaspora.renderer.BriefEmplacementRenderer;
import diaspora.renderer.DeploymentRenderer;
import diaspora.renderer.DeploymentStringRenderer;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.EffectorResultString;
import diaspora.renderer.EffectorResultStringRenderer;
import diaspora.renderer.EffectorStateString;
import diaspora.renderer.EffectorStateStringRenderer;
import diaspora.renderer.EmplacementStringRenderer;
import diaspora.renderer.LongFieldProgress;
import diaspora.renderer.LongFieldProgressRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressPercentageRenderer;
import diaspora.renderer.LongProgressRenderer;
import diaspora.renderer.LongProgressValueOnlyRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.solar.object.fleet.Fleet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public abstract class InterdictionPanel extends JPanel {
	/**
	 * The renderers are static, so every panel of every subclass shares these instances. Four of
	 * them are registered on the participant tables and three on the effector tables below, and
	 * the rest are available to subclasses.
	 */
	protected final static TableCellRenderer LONG_RENDERER = new LongRenderer();
	protected final static TableCellRenderer LONG_PROGRESS_VALUE_RENDERER = new LongProgressValueOnlyRenderer();
	protected final static TableCellRenderer LONG_PROGRESS_RENDERER = new LongProgressRenderer();
	protected final static TableCellRenderer LONG_PROGRESS_PCT_RENDERER = new LongProgressPercentageRenderer();
	protected final static TableCellRenderer LONG_FIELD_PROGRESS_RENDERER = new LongFieldProgressRenderer();
	protected final static TableCellRenderer DESIGNATION_RENDERER = new DesignationRenderer();
	protected final static TableCellRenderer DESIGNATED_STRING_RENDERER = new DesignatedStringRenderer();
	protected final static TableCellRenderer PARTICIPANT_RENDERER = new ParticipantRenderer();
	protected final static TableCellRenderer EFFECTOR_RENDERER = new EffectorRenderer();
	protected final static TableCellRenderer DEPLOYMENT_STRING_RENDERER = new DeploymentStringRenderer();
	protected final static TableCellRenderer DEPLOYMENT_RENDERER = new DeploymentRenderer();
	protected final static TableCellRenderer EMPLACEMENT_RENDERER = new BriefEmplacementRenderer();
	protected final static TableCellRenderer EMPLACEMENT_STRING_RENDERER = new EmplacementStringRenderer();
	protected final static TableCellRenderer EFFECTOR_STATE_STRING_RENDERER = new EffectorStateStringRenderer();
	protected final static TableCellRenderer EFFECTOR_RESULT_STRING_RENDERER = new EffectorResultStringRenderer();
	
	protected final JDialog dialog;
	/**
	 * This is the caller's own list, which the constructor sorts in place, so the caller sees the
	 * new order too.
	 */
	protected final List<Force> friendlyForces;
	protected final Force opposingForce;
	protected final DiasporaContext context;

	protected final JTable tabFriendly;
	protected final JTable tabOpposing;
	protected final JTable tabFriendlyEffectors;
	protected final JTable tabOpposingEffectors;
	
	/**
	 * These are the table models: the participant views feed the two fleet tables, and each
	 * effector view shows what is selected in the fleet table on the same side.
	 */
	protected final ParticipantView friendlyParticipantView = new ParticipantView();
	protected final ParticipantView opposingParticipantView = new ParticipantView();
	protected final EffectorView friendlyEffectorView = new EffectorView();
	protected final EffectorView opposingEffectorView = new EffectorView();

	/**
	 * Built from an array copied out of the list at construction, so later changes to
	 * friendlyForces do not show up in the combo box.
	 */
	protected final JComboBox<Force> cbFriendlyForces;
	protected final JLabel friendlyMembers = new JLabel("--");
	protected final JLabel friendlyVolume = new JLabel("--");
	
	/**
	 * Puts c in the centre of a BorderLayout panel with a titled border around it.
	 */
	protected final JPanel getTitledPanel(final Component c, final String title)
	{
		final JPanel p = new JPanel(new BorderLayout());
		p.add(c, BorderLayout.CENTER);
		p.setBorder(new TitledBorder(title));
		return p;
	}
	
	public InterdictionPanel(final JDialog dialog, final List<Force> friendlyForce, final Force enemyForce, final DiasporaContext context) {
		this.dialog = dialog;
		this.context = context;
		
		// The comparator passes f2 before f1, which gives descending threat. For example, threats
		// 3.0 and 7.5 order as 7.5 then 3.0, so the combo's default selection is the
		// highest-threat force.
		Collections.sort(friendlyForce, new Comparator<Force>() {
			@Override
			public int compare(final Force f1, final Force f2)
			{
				return Double.compare(f2.getFleet().getThreat(), f1.getFleet().getThreat());
			}
		});

		this.friendlyForces = friendlyForce;
		this.opposingForce = enemyForce;

		this.cbFriendlyForces = new JComboBox<Force>(friendlyForce.toArray(new Force[friendlyForce.size()]));
		this.cbFriendlyForces.setEditable(false);
		
		setLayout(new BorderLayout());
		
		// The tables must exist before getFriendlyPanel and getOpposingPanel run, because those
		// wrap them in scroll panes and attach selection listeners to them.
		this.tabFriendly = createParticipantViewTable(friendlyParticipantView);
		this.tabOpposing = createParticipantViewTable(opposingParticipantView);
		this.tabFriendlyEffectors = createEffectorViewTable(friendlyEffectorView);
		this.tabOpposingEffectors = createEffectorViewTable(opposingEffectorView);

		// The friendly table starts out showing the combo's default item, which is the first force
		// after sorting.
		friendlyParticipantView.setParticipants(((Force)this.cbFriendlyForces.getSelectedItem()).getParticipants());
		opposingParticipantView.setParticipants(this.opposingForce.getParticipants());

		final JPanel fleets = new JPanel();
		fleets.setLayout(new BoxLayout(fleets, BoxLayout.X_AXIS));
		// Besides building the layout, getFriendlyPanel registers the combo listener and fills in
		// the summary labels the first time.
		fleets.add(getFriendlyPanel());
		fleets.add(getOpposingPanel());

		add(fleets, BorderLayout.CENTER);
		
		// Add skip and interdict buttons.
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		final JButton skip = new JButton("Skip");
		skip.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Skip only hides and disposes the dialog; doInterdiction is never called on this
				// path.
				dialog.setVisible(false);
				dialog.dispose();
			}
		});
		buttons.add(skip);
		final JButton interdict = new JButton("Interdict");
		interdict.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The selected force is read before the dialog is disposed, and doInterdiction
				// runs only after the dialog is gone.
				final Force f = (Force)InterdictionPanel.this.cbFriendlyForces.getSelectedItem();
				dialog.setVisible(false);
				dialog.dispose();
				final Fleet fleet = f.getFleet();
				final Fleet enemy = opposingForce.getFleet();
				doInterdiction(fleet, enemy);
			}
		});
		buttons.add(interdict);
		
		add(buttons, BorderLayout.SOUTH);
	}
	
	protected final Component getFriendlyPanel()
	{
		final JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder("Your Forces"));
		
		final JPanel summary = new JPanel();
		summary.setLayout(new BoxLayout(summary, BoxLayout.Y_AXIS));
		cbFriendlyForces.setAlignmentX(Component.LEFT_ALIGNMENT);
		friendlyMembers.setAlignmentX(Component.LEFT_ALIGNMENT);
		friendlyVolume.setAlignmentX(Component.LEFT_ALIGNMENT);
		summary.add(cbFriendlyForces);
		summary.add(friendlyMembers);
		summary.add(friendlyVolume);
		
		// The effector view is cleared because its participants came from the previous force's
		// rows. The table's selection listener refills it only when the selection changes again.
		cbFriendlyForces.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final Force f = (Force)InterdictionPanel.this.cbFriendlyForces.getSelectedItem();
				friendlyParticipantView.setParticipants(f.getParticipants());
				friendlyEffectorView.clear();
				updateFriendlySummary();
			}
		});
		
		// Fills the labels for the initial selection, since the combo listener fires only on later
		// changes.
		updateFriendlySummary();
		p.add(summary, BorderLayout.NORTH);
		p.add(getFriendlyFleetPanel(), BorderLayout.CENTER);
		p.add(getFriendlyEffectorPanel(), BorderLayout.EAST);
		
		return p;
	}
	
	protected final void updateFriendlySummary()
	{
		final Force f = (Force)cbFriendlyForces.getSelectedItem();
		
		// f is null only when the combo is empty, and then the labels fall back to "--".
		if (f != null) {
			final int members = f.getFleet().getNumberOfMembers();
			// One member gives "1 member". Other counts use locale grouping, so 12345 gives
			// "12,345 members" and 0 gives "0 members".
			friendlyMembers.setText(members == 1 ? (members + " member") : String.format("%,d members", members));
			// %.3g keeps three significant digits and switches to scientific notation at 1000 or
			// more. For example, 12.345 prints as "12.3 SCU" and 1234.5 as "1.23e+03 SCU".
			friendlyVolume.setText(String.format("%.3g SCU", f.getFleet().getVolume()));
		} else {
			friendlyMembers.setText("--");
			friendlyVolume.setText("--");
		}
	}
	
	private final JLabel newLabel(final String text)
	{
		final JLabel label = new JLabel(text);
		label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		return label;
	}
	
	protected final Component getOpposingPanel()
	{
		final JPanel p = new JPanel(new BorderLayout());
		// Unlike the friendly side, the title comes from the opposing fleet's name.
		p.setBorder(new TitledBorder(opposingForce.getFleet().getName()));
		
		final JPanel summary = new JPanel();
		summary.setLayout(new BoxLayout(summary, BoxLayout.Y_AXIS));
		// The opposing summary counts participants and sums their volumes instead of reading the
		// fleet's totals. It is computed once here and is not refreshed later.
		final int opposingMembers = opposingForce.getParticipants().size();
		double opposingVolume = 0;
		for (final Participant part : opposingForce.getParticipants()) {
			opposingVolume += part.getVolume();
		}
		summary.add(newLabel(opposingForce.getFleet().getFaction().getName()));
		summary.add(newLabel(opposingMembers == 1 ? (opposingMembers + " member") : String.format("%,d members", opposingMembers)));
		summary.add(newLabel(String.format("%.3g SCU", opposingVolume)));
			
		p.add(summary, BorderLayout.NORTH);
		p.add(getOpposingFleetPanel(), BorderLayout.CENTER);
		// Friendly effectors sit to the EAST and opposing effectors to the WEST, so the two
		// effector tables end up next to each other in the middle of the row.
		p.add(getOpposingEffectorPanel(), BorderLayout.WEST);
		
		return p;
	}
	
	protected final Component getFriendlyFleetPanel()
	{
		final JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder("Fleet"));
		p.add(new JScrollPane(this.tabFriendly), BorderLayout.CENTER);
		
		this.tabFriendly.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e)
			{
				// Only act once the selection has settled
				if (e.getValueIsAdjusting())
					return;
				
				final List<Participant> selectedFrom1stSide = new LinkedList<Participant>();
				
				// getSelectedRows returns view indices. Because the table is sorted, each index
				// must go through convertRowIndexToModel, or the wrong participants would be
				// picked.
				final int[] selected1 = InterdictionPanel.this.tabFriendly.getSelectedRows();
				for (int i = 0; i < selected1.length; ++i)
					selectedFrom1stSide.add(friendlyParticipantView.getParticipant(InterdictionPanel.this.tabFriendly.convertRowIndexToModel(selected1[i])));

				// Clearing the selection passes an empty list, which empties the effector view.
				friendlyEffectorView.setParticipants(selectedFrom1stSide);
			}
		});
		
		// Each of the four sub-panels asks for 300 by 500 pixels, so the two halves split the
		// width evenly.
		p.setPreferredSize(new Dimension(300, 500));
		
		return p;
	}

	protected final Component getOpposingFleetPanel()
	{
		final JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder("Fleet"));
		p.add(new JScrollPane(this.tabOpposing), BorderLayout.CENTER);
		
		this.tabOpposing.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e)
			{
				// Only act once the selection has settled
				if (e.getValueIsAdjusting())
					return;
				
				final List<Participant> selectedFromOtherSide = new LinkedList<Participant>();
				// This mirrors the friendly listener: sorted view rows are mapped to model rows
				// before the participants are looked up.
				final int[] selected2 = InterdictionPanel.this.tabOpposing.getSelectedRows();
				for (int i2 = 0; i2 < selected2.length; ++i2)
					selectedFromOtherSide.add(opposingParticipantView.getParticipant(InterdictionPanel.this.tabOpposing.convertRowIndexToModel(selected2[i2])));

				opposingEffectorView.setParticipants(selectedFromOtherSide);
			}
		});
		
		p.setPreferredSize(new Dimension(300, 500));

		return p;
	}

	protected final Component getFriendlyEffectorPanel()
	{
		final JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder("Effectors"));
		p.add(new JScrollPane(this.tabFriendlyEffectors), BorderLayout.CENTER);
		// The effector panels use the same preferred size as the fleet panels, so all four columns
		// line up.
		p.setPreferredSize(new Dimension(300, 500));
		return p;
	}

	protected final Component getOpposingEffectorPanel()
	{
		final JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder("Effectors"));
		p.add(new JScrollPane(this.tabOpposingEffectors), BorderLayout.CENTER);
		p.setPreferredSize(new Dimension(300, 500));
		return p;
	}
	
	protected final JTable createParticipantViewTable(final ParticipantView model)
	{
		final JTable tab = new JTable(model);
		// The auto row sorter must be enabled first, because getRowSorter returns null without it
		// and the setSortKeys call would fail.
		tab.setAutoCreateRowSorter(true);
		tab.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		tab.getTableHeader().setReorderingAllowed(false);
		
		// Sort by the first column, descending
		final List<RowSorter.SortKey> sortKeys = new LinkedList<RowSorter.SortKey>();
		// Column 0 starts out sorted in descending order. Clicking a header still re-sorts,
		// because the sorter stays active.
		sortKeys.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
		tab.getRowSorter().setSortKeys(sortKeys);
		
		// Configure selection
		tab.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// Set custom renderers for some fields
		tab.setDefaultRenderer(Participant.class, PARTICIPANT_RENDERER);
		// Renderers are chosen by each column's declared class in the model, so a column only uses
		// one of these if its model reports that class.
		tab.setDefaultRenderer(Long.class, LONG_RENDERER);
		tab.setDefaultRenderer(LongProgress.class, LONG_PROGRESS_PCT_RENDERER);
		tab.setDefaultRenderer(LongFieldProgress.class, LONG_FIELD_PROGRESS_RENDERER);
		
		// Make rows more spacious
		tab.setRowHeight(tab.getRowHeight() * 4);

		// Give the first column more of the width
		tab.getColumnModel().getColumn(0).setPreferredWidth(200);

		return tab;
	}
	
	protected final JTable createEffectorViewTable(final EffectorView model)
	{
		final JTable tab = new JTable(model);
		// The effector table needs the same sorter setup as the participant table before its sort
		// keys can be set.
		tab.setAutoCreateRowSorter(true);
		tab.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		tab.getTableHeader().setReorderingAllowed(false);
		
		// Sort by the first column, descending
		final List<RowSorter.SortKey> sortKeys = new LinkedList<RowSorter.SortKey>();
		sortKeys.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
		tab.getRowSorter().setSortKeys(sortKeys);
		
		// Configure selection
		tab.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// Set custom renderers for some fields
		tab.setDefaultRenderer(Effector.class, EFFECTOR_RENDERER);
		tab.setDefaultRenderer(EffectorStateString.class, EFFECTOR_STATE_STRING_RENDERER);
		// Only three column classes get custom renderers here; other classes fall back to JTable's
		// defaults.
		tab.setDefaultRenderer(EffectorResultString.class, EFFECTOR_RESULT_STRING_RENDERER);
		
		// Make rows a little more spacious
		tab.setRowHeight(tab.getRowHeight() * 3);

		// Give the first column more of the width
		tab.getColumnModel().getColumn(0).setPreferredWidth(100);

		return tab;
	}
	
	/**
	 * Called from the Interdict button after the dialog is disposed. friendly is the fleet of the
	 * force selected in the combo box, and opposing is the fleet of opposingForce.
	 */
	protected abstract void doInterdiction(final Fleet friendly,
										   final Fleet opposing);
	
}
