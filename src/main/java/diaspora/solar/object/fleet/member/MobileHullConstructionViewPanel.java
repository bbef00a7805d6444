/*
 * A Swing info panel showing a mobile hull under construction: read-only type, class and volume
 * fields, then stacked tables for design and modules, plus equipment, factories and surface
 * mountings when those lists are non-empty. The constructor builds the table models from the
 * construction's installation and hardpoints, lays out the tables and queues a first refresh.
 * While the parent frame is visible, a task on the context's renderer executor hands a refresh of
 * the four models to the event thread every 50 ms. That refresh runs under the shared global lock,
 * and hiding the frame cancels the task.
 */
package diaspora.solar.object.fleet.member;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.HardpointStatus;
import diaspora.hardpoint.HardpointView;
import diaspora.info.InfoPanel;
import diaspora.installation.Construction;
import diaspora.installation.InstallationConstruction;
import diaspora.installation.equipment.EquipmentType;
import diaspora.installation.equipment.EquipmentView;
import diaspora.installation.factory.FactoryConstructionView;
import diaspora.installation.factory.FactoryType;
import diaspora.renderer.ConstructionRenderer;
import diaspora.renderer.EmplacementRenderer;
import diaspora.renderer.EquipmentTypeRenderer;
import diaspora.renderer.FactoryTypeRenderer;
import diaspora.renderer.HardpointStatusRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.renderer.TaskDescriptor;
import diaspora.renderer.TaskDescriptorRenderer;
import diaspora.renderer.TimeProgress;
import diaspora.renderer.TimeProgressRenderer;
import diaspora.renderer.TimedTaskProgress;
import diaspora.renderer.TimedTaskProgressRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class MobileHullConstructionViewPanel extends InfoPanel
{
	/**
	 * Groups thousands with commas and shows no fraction digits, so 1234567.8 is shown as
	 * "1,234,568".
	 */
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
	@SuppressWarnings("unused")
	private final int PROGRESS_MAX = 10000;

	private final DiasporaContext context;
	private final MobileHullConstruction construction;
	private final JTextField tfType = new JTextField(20);
	private final JTextField tfTypeClass = new JTextField(20);
	private final JTextField tfVolume = new JTextField(20);
	/**
	 * Table models, each wrapped by one JTable in the builders below and refreshed through
	 * update().
	 */
	private MobileHullModulesConstructionView moduleConstructions;
	private FactoryConstructionView factoryConstructions;
	private EquipmentView equipmentConstructions;
	private HardpointView hardpointConstructions;

	/**
	 * The models must be assigned before getTablesPanel runs, because the table builders read
	 * these fields.
	 */
	public MobileHullConstructionViewPanel(DiasporaContext context, MobileHullConstruction construction)
	{
		super("Construction");

		this.context = context;
		this.construction = construction;
		tfType.setText(construction.getType());
		tfType.setEditable(false);
		tfTypeClass.setText(construction.getTypeClass());
		tfTypeClass.setEditable(false);
		tfVolume.setText(DECIMAL_FORMAT.format(construction.getVolume()));
		tfVolume.setEditable(false);

		InstallationConstruction installationConstruction = construction.getInstallationConstruction();
		moduleConstructions = new MobileHullModulesConstructionView(installationConstruction);
		equipmentConstructions = new EquipmentView(construction.getInstallationConstruction().getInstallation());
		factoryConstructions = new FactoryConstructionView(installationConstruction.getInstallation());
		hardpointConstructions = new HardpointView(construction.getHardpoints());

		setLayout(new BorderLayout());
		// Only the vertical bar can appear; with horizontal scrolling off, the tables are squeezed
		// to the viewport width instead.
		add(new JScrollPane(getTablesPanel(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		setPreferredSize(new Dimension(800, 400));
		setMinimumSize(new Dimension(800, 400));

		// Queued with invokeLater, so the first refresh runs on the event thread after the
		// constructor has returned.
		constructionUpdated();
	}

	/**
	 * Wraps a component in a BorderLayout panel so it fills the centre, under a titled border.
	 */
	private static Component getTitledComponent(Component component, String title)
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(component, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder(title));
		return panel;
	}

	/**
	 * Stacks the sections top to bottom. Every child is left-aligned because a vertical BoxLayout
	 * lines children up by their alignmentX, and mixed values would shift sections sideways.
	 */
	private JComponent getTablesPanel()
	{
		JPanel tablesPanel = new JPanel();
		tablesPanel.setLayout(new BoxLayout(tablesPanel, BoxLayout.Y_AXIS));

		JComponent designViewComponent = getDesignViewTablePanel();
		designViewComponent.setAlignmentX(Component.LEFT_ALIGNMENT);
		tablesPanel.add(designViewComponent);

		JComponent modulesViewComponent = getModulesViewTablePanel();
		modulesViewComponent.setAlignmentX(Component.LEFT_ALIGNMENT);
		tablesPanel.add(modulesViewComponent);

		// With no equipment designs the section is left out, although its model is still built and
		// refreshed.
		if (construction.getInstallationConstruction().getEquipmentDesigns().size() > 0)
		{
			JComponent equipmentComponent = getEquipmentTablePanel();
			equipmentComponent.setAlignmentX(Component.LEFT_ALIGNMENT);
			tablesPanel.add(equipmentComponent);
		}

		if (construction.getInstallationConstruction().getFactoryDesigns().size() > 0)
		{
			JComponent factoriesComponent = getFactoriesTablePanel();
			factoriesComponent.setAlignmentX(Component.LEFT_ALIGNMENT);
			tablesPanel.add(factoriesComponent);
		}

		if (construction.getHardpoints().size() > 0)
		{
			JComponent hardpointComponent = getHardpointsTablePanel();
			hardpointComponent.setAlignmentX(Component.LEFT_ALIGNMENT);
			tablesPanel.add(hardpointComponent);
		}

		// The glue takes any extra height, so the sections stay packed at the top.
		tablesPanel.add(Box.createVerticalGlue());
		tablesPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		return tablesPanel;
	}

	private JComponent getDesignViewTablePanel()
	{
		JTable designViewTable = new JTable(new MobileHullConstructionDesignView(construction));
		designViewTable.setDefaultRenderer(Long.class, new LongRenderer());


		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// The header is added by hand: a JTable places its own header only when it is the direct
		// view of a JScrollPane, and here the scroll pane views the whole stack.
		panel.add(designViewTable.getTableHeader());
		panel.add(designViewTable);
		panel.setBorder(new TitledBorder("Design"));

		return panel;
	}

	private JComponent getModulesViewTablePanel()
	{
		// The renderers are chosen by column class, so they apply only to columns whose model
		// reports one of these classes.
		JTable modulesViewTable = new JTable(moduleConstructions);
		modulesViewTable.setDefaultRenderer(Long.class, new LongRenderer());
		modulesViewTable.setDefaultRenderer(LongProgress.class, new LongProgressRenderer());
		modulesViewTable.setDefaultRenderer(TimeProgress.class, new TimeProgressRenderer());
		modulesViewTable.setDefaultRenderer(TimedTaskProgress.class, new TimedTaskProgressRenderer());
		modulesViewTable.setDefaultRenderer(Construction.class, new ConstructionRenderer());

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(modulesViewTable.getTableHeader());
		panel.add(modulesViewTable);
		panel.setBorder(new TitledBorder("Modules"));

		return panel;
	}

	private JComponent getEquipmentTablePanel()
	{
		JTable equipmentViewTable = new JTable(equipmentConstructions);
		equipmentViewTable.setDefaultRenderer(Long.class, new LongRenderer());
		equipmentViewTable.setDefaultRenderer(LongProgress.class, new LongProgressRenderer());
		equipmentViewTable.setDefaultRenderer(TimeProgress.class, new TimeProgressRenderer());
		equipmentViewTable.setDefaultRenderer(TimedTaskProgress.class, new TimedTaskProgressRenderer());
		equipmentViewTable.setDefaultRenderer(EquipmentType.class, new EquipmentTypeRenderer());
		equipmentViewTable.setDefaultRenderer(TaskDescriptor.class, new TaskDescriptorRenderer());
		equipmentViewTable.setAutoCreateRowSorter(true);
		// A freshly created sorter sorts ascending on its first toggle, so the table opens ordered
		// by column 0; a second toggle would reverse it.
		equipmentViewTable.getRowSorter().toggleSortOrder(0);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(equipmentViewTable.getTableHeader());
		panel.add(equipmentViewTable);
		panel.setBorder(new TitledBorder("Equipment"));

		return panel;
	}

	private JComponent getFactoriesTablePanel()
	{
		JTable factoryViewTable = new JTable(factoryConstructions);
		factoryViewTable.setDefaultRenderer(Long.class, new LongRenderer());
		factoryViewTable.setDefaultRenderer(LongProgress.class, new LongProgressRenderer());
		factoryViewTable.setDefaultRenderer(TimeProgress.class, new TimeProgressRenderer());
		factoryViewTable.setDefaultRenderer(TimedTaskProgress.class, new TimedTaskProgressRenderer());
		factoryViewTable.setDefaultRenderer(FactoryType.class, new FactoryTypeRenderer());
		factoryViewTable.setDefaultRenderer(TaskDescriptor.class, new TaskDescriptorRenderer());
		factoryViewTable.setAutoCreateRowSorter(true);
		factoryViewTable.getRowSorter().toggleSortOrder(0);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(factoryViewTable.getTableHeader());
		panel.add(factoryViewTable);
		panel.setBorder(new TitledBorder("Factories"));

		return panel;
	}

	private JComponent getHardpointsTablePanel()
	{
		JTable hardpointViewTable = new JTable(hardpointConstructions);
		hardpointViewTable.setDefaultRenderer(Long.class, new LongRenderer());
		hardpointViewTable.setDefaultRenderer(LongProgress.class, new LongProgressRenderer());
		hardpointViewTable.setDefaultRenderer(TimeProgress.class, new TimeProgressRenderer());
		hardpointViewTable.setDefaultRenderer(TimedTaskProgress.class, new TimedTaskProgressRenderer());
		hardpointViewTable.setDefaultRenderer(Emplacement.class, new EmplacementRenderer());
		hardpointViewTable.setDefaultRenderer(HardpointStatus.class, new HardpointStatusRenderer());
		hardpointViewTable.setAutoCreateRowSorter(true);
		// Same initial ascending sort on column 0 as the equipment and factory tables.
		hardpointViewTable.getRowSorter().toggleSortOrder(0);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(hardpointViewTable.getTableHeader());
		panel.add(hardpointViewTable);
		panel.setBorder(new TitledBorder("Surface Mountings"));

		return panel;
	}

	@Override
	public void dispose()
	{
	}

	/**
	 * Can be called from any thread; it queues a refresh of the modules, factories and hardpoint
	 * models and returns without waiting. Unlike renderRunnable it takes no lock and does not
	 * touch the equipment model.
	 */
	public void constructionUpdated()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				moduleConstructions.update();
				factoryConstructions.update();
				hardpointConstructions.update();
			}
		});
	}

	/**
	 * Handle to the periodic refresh task; null while none is scheduled. It is read and written
	 * only under the global lock.
	 */
	private ScheduledFuture<?> renderFuture;

	@Override
	public void setParentFrameVisible(boolean visible)
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if (visible)
			{
				// A new task is scheduled when there is none or when the old one was cancelled but
				// the field was not cleared.
				if (renderFuture == null || renderFuture.isCancelled())
				{
					renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// Blocking until the event thread finishes means refreshes never
								// queue up behind each other. The catch matters: a task that
								// throws stops all later runs of a fixed-delay schedule, and an
								// interruption or a failure inside the refresh would otherwise do
								// just that.
								SwingUtilities.invokeAndWait(renderRunnable);
							} catch (Exception e)
							{

							}
						}
					}, 50, 50, TimeUnit.MILLISECONDS);
				}
			} else
			{
				if (renderFuture != null)
				{
					// Passing false lets a refresh already in progress finish instead of
					// interrupting it; clearing the field lets the next show schedule afresh.
					renderFuture.cancel(false);
					renderFuture = null;
				}
			}
		} finally
		{
			lock.unlock();
		}
	}

	/**
	 * Runs on the event thread. Holding the shared lock keeps other holders of that lock out while
	 * the four models refresh, and the lock is reentrant, so a thread that already holds it does
	 * not block itself.
	 */
	private final Runnable renderRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			ReentrantLock lock = getLock();
			lock.lock();
			try
			{
				moduleConstructions.update();
				equipmentConstructions.update();
				factoryConstructions.update();
				hardpointConstructions.update();
			} finally
			{
				lock.unlock();
			}
		}
	};

	/**
	 * Every lock taken in this panel is this single shared instance.
	 */
	private ReentrantLock getLock()
	{
		return BigLock.getLock();
	}

}
