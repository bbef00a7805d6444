/*
 * Swing panel for an installation's research facilities: a titled summary with a real-estate table
 * on top, a sortable facility table in the center, and a vertical toolbar on the east whose
 * buttons act on the selected rows. Each editing action pauses the game clock with its own named
 * PauseLock while its dialog is open and releases it in a finally block. A selection listener
 * turns the buttons on and off to match what is selected. While the parent frame is visible, a
 * task scheduled every 50 ms refreshes both table models on the event thread while holding the
 * shared big lock.
 */
package diaspora.installation;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.faction.Proficiency;
import diaspora.info.InfoPanel;
import diaspora.installation.research.Facility;
import diaspora.installation.research.FacilityDesign;
import diaspora.installation.research.FacilityDesignDialog;
import diaspora.installation.research.FacilityType;
import diaspora.installation.research.FacilityView;
import diaspora.installation.research.ResearchInputParameters;
import diaspora.renderer.Efficiency;
import diaspora.renderer.EfficiencyRenderer;
import diaspora.renderer.FacilityTypeRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.renderer.ResearchInputParametersRenderer;
import diaspora.renderer.TaskDescriptor;
import diaspora.renderer.TaskDescriptorRenderer;
import diaspora.renderer.TimeProgress;
import diaspora.renderer.TimeProgressRenderer;
import diaspora.renderer.TimedTaskProgress;
import diaspora.renderer.TimedTaskProgressRenderer;
import diaspora.time.PauseLock;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

public class InstallationResearchConfigurationPanel extends InfoPanel {

	/**
	 * Shared by every instance of the panel and used only for Long columns of the real-estate
	 * table.
	 */
	private static TableCellRenderer LONG_RENDERER = new LongRenderer();

	private JLabel getLabel(String s) {
		JLabel l = new JLabel(s);
		l.setFont(l.getFont().deriveFont(Font.ITALIC));
		return l;
	}

	private Installation installation;

	private InstallationResearchModel researchModel;

	private final DiasporaContext context;

	public InstallationResearchConfigurationPanel(final Installation installation_, DiasporaContext context) {
		super("Research");
		this.installation = installation_;
		// The model is captured once; the add button, the resize dialog and the extension
		// permitter all read the free module count from it.
		this.researchModel = installation.getResearchModel();
		this.context = context;
		setLayout(new BorderLayout());
		// Besides building the summary, this call assigns realEstateTableModel, which
		// renderRunnable and fireTaskUpdated rely on.
		JComponent summary = createSummaryPanel();
		add(summary, BorderLayout.NORTH);
		facilities = new FacilityView(installation);
		final JTable table = new JTable(facilities);
		table.setDefaultRenderer(LongProgress.class, new LongProgressRenderer());
		table.setDefaultRenderer(TimeProgress.class, new TimeProgressRenderer());
		table.setDefaultRenderer(TimedTaskProgress.class, new TimedTaskProgressRenderer());
        table.setDefaultRenderer(FacilityType.class, new FacilityTypeRenderer());
        table.setDefaultRenderer(TaskDescriptor.class, new TaskDescriptorRenderer());
        table.setDefaultRenderer(Efficiency.class, new EfficiencyRenderer());
        table.setDefaultRenderer(ResearchInputParameters.class, new ResearchInputParametersRenderer());

		TableRowSorter<FacilityView> sorter = new TableRowSorter<>(facilities);
		// Each toggle on a new column inserts it as the primary ascending key, so the rows end up
		// sorted by column 0, with column 1 breaking ties.
		sorter.toggleSortOrder(1);
		sorter.toggleSortOrder(0);
		// The model is refreshed every 50 ms while visible, so re-sorting on updates keeps the
		// order current.
		sorter.setSortsOnUpdates(true);
		table.setRowSorter(sorter);
		// The sorter reorders rows, so every action below converts view indices with
		// convertRowIndexToModel before looking up a facility.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane scroll = new JScrollPane(table);
		add(scroll, BorderLayout.CENTER);

		JToolBar toolbar = new JToolBar(SwingConstants.VERTICAL);

		JButton addFacility = new JButton(IconLoader.getIcon("diaspora/icons/dias_add.png"));

		addFacility.addActionListener(new ActionListener() {

			private final PauseLock pauseLock = new PauseLock("construction");

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// With no free modules the error message is shown and the clock is never paused.
				if(researchModel.getSpecifiedFreeModules() > 0) {
					context.getClock().pause(pauseLock);
					try {
						FacilityDesignDialog designDialog =
							new FacilityDesignDialog(
								SwingUtilities.getWindowAncestor(InstallationResearchConfigurationPanel.this),
								context,
								false
							);

						designDialog.pack();
						designDialog.setLocationRelativeTo(InstallationResearchConfigurationPanel.this);
						designDialog.setVisible(true);
						// A cancelled dialog adds nothing, even if designs were chosen.
						if (!designDialog.isCancelled()) {
							for(FacilityDesign design : designDialog.getFacilityDesigns()) {
								// Each design is checked against the free count at that moment, so
								// a design that does not fit is skipped on its own rather than
								// failing the whole batch.
								if(
									researchModel.getSpecifiedFreeModules() >= design.getModules()
								) {
									researchModel.addFacility(design.createFacility());
								}
							}
						}
					} finally {
						// Releasing in finally lets the clock run again even if the dialog or
						// addFacility throws.
						context.getClock().release(pauseLock);
					}
				} else {
					JOptionPane.showMessageDialog(
							InstallationResearchConfigurationPanel.this,
							"No free space for new facility",
							"Unable to comply",
							JOptionPane.ERROR_MESSAGE
					);
				}
			}
		});

		addFacility.setToolTipText("Add new facility...");

		toolbar.add(addFacility);

		JButton changeSize = new JButton(IconLoader.getIcon("diaspora/icons/dias_brick_edit.png"));
		changeSize.addActionListener(new ActionListener() {

			private final PauseLock pauseLock = new PauseLock("construction");

			@Override
			public void actionPerformed(ActionEvent arg0) {
				int [] convertedSelection = table.getSelectedRows();
				if(convertedSelection.length > 0) {
					context.getClock().pause(pauseLock);
					try {
						// Starting at Long.MAX_VALUE makes the first facility set the minimum,
						// which also becomes the spinner's initial value.
						long minSpecifiedModules = Long.MAX_VALUE;
						long sumSpecifiedModules = 0L;
						for(int i : convertedSelection) {
							sumSpecifiedModules += facilities.getFacility(table.convertRowIndexToModel(i)).getSpecifiedModules();
							minSpecifiedModules =
								Math.min(
									minSpecifiedModules,
									facilities.getFacility(table.convertRowIndexToModel(i)).getSpecifiedModules()
								);
						}
						// The same value is applied to every selected facility, so the upper bound is
						// their current total plus the free modules, shared equally; together they
						// grow by at most the free amount. Max keeps the bound at or above the
						// minimum when the free count is negative. Example: sizes 4 and 7 with 3 free
						// gives range 0..7, starting at 4; sizes 4 and 4 with 3 free gives 0..5.
						long maxSpecifiedModules = Math.max(minSpecifiedModules, (sumSpecifiedModules + researchModel.getSpecifiedFreeModules()) / convertedSelection.length);
						SpinnerNumberModel model = new SpinnerNumberModel(minSpecifiedModules, 0, maxSpecifiedModules, 1L);
						JSpinner spinner = new JSpinner(model);
						int answer = JOptionPane.showOptionDialog(
							InstallationResearchConfigurationPanel.this,
							spinner,
							"Enter number of desired modules",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							null,
							null
						);
						if(answer == JOptionPane.OK_OPTION) {
							// The spinner holds a Number, so the value is read generically and
							// widened to long.
							long updatedValue = ((Number)model.getValue()).longValue();
							// Every selected facility receives the same value; the research model
							// is notified once afterwards for the whole batch.
							for(int i : convertedSelection) {
								facilities
									.getFacility(table.convertRowIndexToModel(i))
									.updateSpecifiedModules(updatedValue)
									;
							}
							researchModel.fireTaskUpdated();
						}
					} finally {
						context.getClock().release(pauseLock);
					}
				}
			}

		});
		changeSize.setToolTipText("change size of facility");
		// Stays disabled until the selection listener sees at least one selected row.
		changeSize.setEnabled(false);

		toolbar.add(changeSize);

		// extensionButtons is a field initializer, so it already exists when this constructor body
		// runs.
		toolbar.add(extensionButtons.getButton1());
		toolbar.add(extensionButtons.getButton2());
		extensionButtons.setEnabled(false);

		JButton manufacturingSettings = new JButton(IconLoader.getIcon("diaspora/icons/dias_cog.png"));

		manufacturingSettings.addActionListener(new ActionListener() {

			private final PauseLock pauseLock = new PauseLock("specialization");

			@Override
			public void actionPerformed(ActionEvent arg0) {
				int [] rows = table.getSelectedRows();
				if(rows.length > 0) {
					context.getClock().pause(pauseLock);
					try {
						// The options come from the first selected row only. The button is enabled
						// only when every selected facility has the same type, and the chosen
						// proficiency is then applied to all selected rows.
						Facility facility = facilities.getFacility(table.convertRowIndexToModel(rows[0]));
						Proficiency [] proficiencies = facility.getResearchOptions();
						// Null or empty options mean no dialog is shown and nothing changes, but
						// the clock is still released.
						if(proficiencies != null && proficiencies.length > 0) {
							JComboBox<Proficiency> box = new JComboBox<>(proficiencies);
							int answer = JOptionPane.showOptionDialog(
									InstallationResearchConfigurationPanel.this,
									box,
									"Change specialization",
									JOptionPane.OK_CANCEL_OPTION,
									JOptionPane.QUESTION_MESSAGE,
									null,
									null,
									null
							);
							if(answer == JOptionPane.OK_OPTION) {
								Proficiency selected = (Proficiency) box.getSelectedItem();
								for(int i : rows) {
									facilities.getFacility(table.convertRowIndexToModel(i)).updateDesiredSpecialization(selected);
								}
							}
						}
					} finally {
						context.getClock().release(pauseLock);
					}
				}
			}
		});

		manufacturingSettings.setEnabled(false);
		manufacturingSettings.setToolTipText("change specialization");
		toolbar.add(manufacturingSettings);

		final JButton resume = new JButton(IconLoader.getIcon("diaspora/icons/dias_control_play_blue.png"));
		final JButton suspend = new JButton(IconLoader.getIcon("diaspora/icons/dias_control_pause_blue.png"));

		resume.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
   				// Button states are flipped without rechecking, because after this loop every
   				// selected facility is running.
   				for(int row : table.getSelectedRows()) {
   					facilities.getFacility(table.convertRowIndexToModel(row)).updateSuspended(false);
   				}
   				resume.setEnabled(false);
   				suspend.setEnabled(true);
			}
		});

		resume.setEnabled(false);
		resume.setToolTipText("resume research");
		toolbar.add(resume);

		suspend.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Mirror of resume: after this loop every selected facility is suspended.
				for(int row : table.getSelectedRows()) {
   					facilities.getFacility(table.convertRowIndexToModel(row)).updateSuspended(true);
   				}
				suspend.setEnabled(false);
   				resume.setEnabled(true);
			}
		});

		suspend.setEnabled(false);
		suspend.setToolTipText("suspend research");
		toolbar.add(suspend);

		toolbar.setFloatable(false);

		add(toolbar, BorderLayout.EAST);

		table.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {

				@Override
				public void valueChanged(ListSelectionEvent arg0) {
					// Intermediate events fired while a selection is still being dragged are
					// ignored; only the final selection updates the buttons.
					if(arg0.getValueIsAdjusting()) {
						return;
					}

					int [] selection = table.getSelectedRows();
					changeSize.setEnabled(selection.length >= 1);
					extensionButtons.setEnabled(selection.length >= 1);
					Collection<Facility> list = new LinkedList<>();

					// suspendedOption becomes true if any selected facility is suspended and
					// enables resume. resumeOption becomes true if any is running and enables
					// suspend. A mixed selection enables both, and an empty one disables both.
					boolean suspendedOption = false;
					boolean resumeOption = false;
					EnumSet<FacilityType> types = EnumSet.noneOf(FacilityType.class);
					for(int i : selection) {
						Facility f = facilities.getFacility(table.convertRowIndexToModel(i));

						suspendedOption = suspendedOption || f.isSuspended();
						resumeOption = resumeOption || !f.isSuspended();

						types.add(f.getFacilityType());
						list.add(f);
					}

					// An empty selection passes an empty list.
					extensionButtons.setExtendables(list);
					// An empty selection yields zero types, which also disables the button.
					manufacturingSettings.setEnabled(types.size() == 1);

					suspend.setEnabled(resumeOption);
					resume.setEnabled(suspendedOption);
				}

			}
		);
	}

	/**
	 * Every panel takes the same global lock, so refreshes do not interleave with other code that
	 * holds it.
	 */
	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}

	/**
	 * Decides whether a facility may grow by modulesDelta, counting only what the research model
	 * reports as free.
	 */
	private final ExtensionButtonPair extensionButtons =
		new ExtensionButtonPair(
			new ExtensionPermitter() {

				@Override
				public boolean canExtend(Extendable extendable, long modulesDelta) {
					// When the specified size is at least the built size, the whole delta must
					// come from free modules.
					if(extendable.getSpecifiedModules() >= extendable.getModules()) {
						return researchModel.getSpecifiedFreeModules() >= modulesDelta;
					} else {
						// Otherwise the gap between built and specified modules is subtracted
						// first. Example: 10 built, 6 specified and a delta of 5 give 5 - 4 = 1,
						// so one free module is enough.
						long delta = modulesDelta - (extendable.getModules() - extendable.getSpecifiedModules());
						return researchModel.getSpecifiedFreeModules() >= delta;
					}
				}
			}
		);

	/**
	 * Refreshes both table models; it is run on the event thread through invokeAndWait and holds
	 * the big lock for the whole update.
	 */
	private final Runnable renderRunnable =
		new Runnable() {
			@Override
			public void run() {
				ReentrantLock lock = getLock();
				lock.lock();
				try {
					facilities.update();
					realEstateTableModel.update();
				} finally {
					lock.unlock();
				}
			}
		};

	private ScheduledFuture<?> renderFuture;

	@Override
	public void setParentFrameVisible(boolean visible) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if(visible) {
				// Schedules only when no task is active, so repeated visible calls do not stack
				// refresh tasks.
				if(renderFuture == null || renderFuture.isCancelled()) {
					renderFuture =
						context.getRendererExecutorService()
							.scheduleWithFixedDelay(
									new Runnable() {
										@Override
										public void run() {
											try {
												// invokeAndWait keeps the executor thread waiting
												// until the refresh has finished, so with a fixed
												// delay the next run starts 50 ms after the previous
												// one ends. Exceptions are caught because a
												// scheduled task that throws gets no further runs.
												SwingUtilities.invokeAndWait(renderRunnable);
											} catch (Exception e) {
											}
										}
									},
									50,
									50,
									TimeUnit.MILLISECONDS
							);
				}
			} else {
				if(renderFuture != null) {
					// cancel(false) lets a refresh already running finish. Clearing the field lets
					// the next visible call schedule a new task.
					renderFuture.cancel(false);
					renderFuture = null;
				}
			}
		} finally {
			lock.unlock();
		}
	}



	/**
	 * Assigned in createSummaryPanel rather than directly in the constructor.
	 */
	private InstallationResearchRealEstateTableModel realEstateTableModel;
	private final FacilityView facilities;

	private final JComponent createSummaryPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(new TitledBorder("Research Facilities"));

		panel.add(getLabel("Research facilities are a type of configurable module that must be further allocated into specific departments"));
		panel.add(getLabel("such as xenoanalysis"));

		realEstateTableModel = new InstallationResearchRealEstateTableModel(researchModel);
		FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
		JPanel realEstatePanel = new JPanel(layout);
		JTable realEstateTable = new JTable(realEstateTableModel);
		realEstateTable.setDefaultRenderer(Long.class, LONG_RENDERER);
		realEstateTable.setDefaultRenderer(LongProgress.class, new LongProgressRenderer());
		realEstateTable.setDefaultRenderer(TimedTaskProgress.class, new TimedTaskProgressRenderer());
		// The width is fixed at 600, and the height is the table's preferred height for its rows
		// at this moment.
		realEstateTable.setMaximumSize(new Dimension(600, realEstateTable.getPreferredSize().height));
		realEstateTable.setPreferredSize(realEstateTable.getMaximumSize());
		JPanel holder = new JPanel();
		holder.setLayout(new BoxLayout(holder, BoxLayout.Y_AXIS));
		// A JTable shows its header on its own only inside a scroll pane, so here the header is
		// added by hand above the table.
		holder.add(realEstateTable.getTableHeader());
		holder.add(realEstateTable);
		holder.setMaximumSize(realEstateTable.getMaximumSize());
		realEstatePanel.add(holder);
		// The height is the header plus the table plus the FlowLayout gap above and below. Setting
		// the minimum to the same size keeps BoxLayout from stretching or shrinking the row.
		realEstatePanel.setMaximumSize(
				new Dimension(
						800,
						layout.getVgap() * 2
							+ realEstateTable.getTableHeader().getPreferredSize().height
							+ realEstateTable.getPreferredSize().height
				)
		);
		realEstatePanel.setMinimumSize(realEstatePanel.getMaximumSize());
		// BoxLayout aligns children by alignmentX, so every component gets 0 to keep them all
		// flush left.
		realEstatePanel.setAlignmentX(0.0f);
		panel.setAlignmentX(0.0f);
		realEstateTable.setAlignmentX(0.0f);
		realEstateTable.getTableHeader().setAlignmentX(0.0f);

		this.setAlignmentX(0.0f);
		panel.add(realEstatePanel);
		return panel;
	}

	/**
	 * Changes only the facility table's model; the research model is not touched.
	 */
	public void addFacility(final Facility facility) {
		facilities.addFacility(facility);
	}

	public void removeFacility(final Facility facility) {
		facilities.removeFacility(facility);
	}

	/**
	 * The refresh is posted to the event thread, so callers may use this from any thread; it
	 * returns before the table has been redrawn.
	 */
	public void fireTaskUpdated() {
		SwingUtilities.invokeLater(
				new Runnable() {
					@Override
					public void run() {
						realEstateTableModel.fireTableDataChanged();
					}
				}
		);
	}

	/**
	 * Nothing is released here; the refresh task stops only through setParentFrameVisible(false).
	 */
	@Override
	public void dispose() {
	}
}
