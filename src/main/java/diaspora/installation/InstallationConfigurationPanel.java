/*
 * A Swing info panel for an installation's hull. The real-estate control panel sits at the top, a
 * table of module models in the centre, and a vertical toolbar on the right for reallocating or
 * extending the selected model. While the parent frame is visible, a repeating task refreshes the
 * control panel and the table every 50 ms on the Swing event thread, and hiding the frame cancels
 * it. The toolbar buttons are enabled only while exactly one table row is selected.
 */
package diaspora.installation;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.info.InfoPanel;
import diaspora.renderer.ConstructionRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressRenderer;
import diaspora.renderer.TimedTaskProgress;
import diaspora.renderer.TimedTaskProgressRenderer;
import diaspora.time.PauseLock;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class InstallationConfigurationPanel extends InfoPanel
{
	private Installation installation;
	private final DiasporaContext context;
	private ScheduledFuture<?> renderFuture;
	private InstallationRealEstateModelControlPanel realEstateControlPanel;
	/**
	 * Runs on the event thread through invokeAndWait. It reads modules, which is assigned in the
	 * constructor before any render task can be scheduled.
	 */
	private final Runnable renderRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			realEstateControlPanel.renderTick();
			modules.update();
		}
	};
	private final InstallationModulesView modules;

	/**
	 * Extension is allowed only if the free specified real-estate modules cover the request. Built
	 * modules beyond the specified count are first subtracted from the request: with 5 built, 3
	 * specified and a request of 4, only 2 free modules are needed.
	 */
	private final ExtensionButtonPair extensionButtons = new ExtensionButtonPair(new ExtensionPermitter()
	{
		@Override
		public boolean canExtend(Extendable x, long by)
		{
			if(x.getSpecifiedModules() >= x.getModules())
				return installation.getRealEstateModel().getSpecifiedFreeModules() >= by;
			by -= x.getModules() - x.getSpecifiedModules();
			return installation.getRealEstateModel().getSpecifiedFreeModules() >= by;
		}
	});

	public InstallationConfigurationPanel(Installation installation, final DiasporaContext context)
	{
		super("Configuration");
		this.installation = installation;
		this.context = context;
		setLayout(new BorderLayout());
		setBorder(new TitledBorder("Hull"));

		realEstateControlPanel = installation.getRealEstateModel().getControlPanel();
		add(realEstateControlPanel, BorderLayout.NORTH);

		modules = new InstallationModulesView(installation);

		final JTable table = new JTable(modules);
		table.setDefaultRenderer(LongProgress.class, new LongProgressRenderer());
		table.setDefaultRenderer(TimedTaskProgress.class, new TimedTaskProgressRenderer());
		table.setDefaultRenderer(Construction.class, new ConstructionRenderer());
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		final JScrollPane modulesScroll = new JScrollPane(table);
		modulesScroll.setPreferredSize(new Dimension(400, 200));
		add(modulesScroll, BorderLayout.CENTER);

		// Desired Sidebar [ +- ]
		final JToolBar sideToolbar = new JToolBar(JToolBar.VERTICAL);
		// Opens a spinner dialog for the selected row's specified module count. The clock is
		// paused while the dialog is open.
		final JButton changeDesired = new JButton(IconLoader.getIcon("diaspora/icons/dias_brick_edit.png"));
		changeDesired.addActionListener(new ActionListener()
		{
			// One pause lock per listener, reused on every click and always released in the
			// finally block.
			private final PauseLock pauseLock = new PauseLock("construction");

			@Override
			public void actionPerformed(ActionEvent e)
			{
				final int selectedModule = table.getSelectedRow();
				if(selectedModule >= 0)
				{
					context.getClock().pause(pauseLock);
					try
					{
						InstallationGenericModel cur = modules.getModule(table.convertRowIndexToModel(selectedModule));
						final long currentValue = cur.getSpecifiedModules();
						// The upper bound is the current specified count plus the free specified
						// real estate. The Math.max keeps it at least the current value if the
						// free count is negative: specified 3 with 2 free gives 5, and with -1
						// free gives 3.
						final long maxValue = Math.max(cur.getSpecifiedModules(), cur.getSpecifiedModules() + installation.getRealEstateModel().getSpecifiedFreeModules());
						final SpinnerNumberModel spinnerModel = new SpinnerNumberModel(currentValue, 0, maxValue, 1);
						final JSpinner numModules = new JSpinner(spinnerModel);
						final int result = JOptionPane.showOptionDialog(InstallationConfigurationPanel.this,
								numModules, "Enter number of desired modules", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
						if(result == JOptionPane.OK_OPTION)
							cur.updateSpecifiedModules(((Number)spinnerModel.getValue()).longValue());
					}
					finally
					{
						context.getClock().release(pauseLock);
					}
				}
			}
		});
		// Stays disabled until the selection listener sees exactly one selected row.
		changeDesired.setEnabled(false);
		changeDesired.setToolTipText("reallocate modules");
		sideToolbar.add(changeDesired);
		sideToolbar.add(extensionButtons.getButton1());
		sideToolbar.add(extensionButtons.getButton2());
		extensionButtons.setEnabled(false);
		sideToolbar.setFloatable(false);
		add(sideToolbar, BorderLayout.EAST);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Intermediate events during a drag are ignored; only the final selection updates
				// the buttons.
				if(e.getValueIsAdjusting())
					return;
				final int[] selectedModules = table.getSelectedRows();
				if(selectedModules.length == 1)
				{
					final InstallationGenericModel cur = modules.getModule(table.convertRowIndexToModel(selectedModules[0]));
					changeDesired.setEnabled(true);
					extensionButtons.setEnabled(true);
					extensionButtons.setExtendable(cur);
				}
				else
				{
					// Clearing the extendable keeps the extension buttons from acting on a
					// previously selected model.
					extensionButtons.setExtendable(null);
					changeDesired.setEnabled(false);
					extensionButtons.setEnabled(false);
				}
			}
		});
		
		setPreferredSize(new Dimension(300, 400));
	}

	/**
	 * Deliberately empty; the render task stops only through setParentFrameVisible(false).
	 */
	@Override
	public void dispose()
	{
		
	}
	
	/**
	 * All panels share the one global lock from BigLock.
	 */
	private final ReentrantLock getLock()
	{
		return BigLock.getLock();
	}

	@Override
	public void setParentFrameVisible(boolean visible)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// A new task starts only if none is active, so repeated show calls do not stack
			// timers. It waits 50 ms first and then 50 ms between runs. invokeAndWait blocks the
			// executor thread until the event thread finishes the refresh, and any exception it
			// throws is swallowed.
			if(visible)
			{
				if(renderFuture == null || renderFuture.isCancelled())
					renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable(){public void run(){try{SwingUtilities.invokeAndWait(renderRunnable);}catch(Exception e){}}},
						50, 50, TimeUnit.MILLISECONDS);
			}
			else
			{
				if(renderFuture != null)
				{
					// cancel(false) lets a refresh already running finish. Clearing the field lets
					// a later show start a fresh task.
					renderFuture.cancel(false);
					renderFuture = null;
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}
}
