/*
 * Builds a Swing panel for an installation's hull model. A single row holds a static real-estate
 * table, a one-cell hull-construction progress table, a resize button and a suspend/resume button.
 * Both tables read the model when they repaint, so renderTick must be called to refresh them, and
 * it queues that refresh on the event thread. Resizing pauses the game clock while a spinner
 * dialog is open, then sets the hull's allocated modules. The suspend button flips the model's
 * construction flag and swaps its icon and tooltip to match the new state.
 */
package diaspora.installation;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.renderer.TimedTaskProgress;
import diaspora.renderer.TimedTaskProgressRenderer;
import diaspora.time.PauseLock;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Shows an installation's hull (real estate) modules, free modules, integrity and construction,
 * with buttons to resize the hull and to suspend or resume its construction.
 */
public class InstallationRealEstateModelControlPanel extends JPanel
{
	private final DiasporaContext context;
	private final Installation installation;
	private final InstallationRealEstateModel model;
	private final AbstractTableModel tableModel;
	private final AbstractTableModel constructionTableModel;

	public InstallationRealEstateModelControlPanel(final DiasporaContext context, final Installation installation, final InstallationRealEstateModel model)
	{
		this.context = context;
		this.installation = installation;
		this.model = model;
		this.tableModel = new InstallationStaticRealEstateTableModel(model);
		// This single cell returns the model's construction progress each time it is asked, so
		// repaints always show the current object.
		this.constructionTableModel = new AbstractTableModel()
		{
			@Override
			public int getRowCount()
			{
				return 1;
			}

			@Override
			public int getColumnCount()
			{
				return 1;
			}

			@Override
			public String getColumnName(int column)
			{
				return "Hull Construction";
			}

			@Override
			public Class<?> getColumnClass(int column)
			{
				return TimedTaskProgress.class;
			}

			@Override
			public Object getValueAt(int row, int column)
			{
				return model.getConstructionProgress();
			}
		};

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		final FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
		final JPanel row = new JPanel(layout);

		final JTable table = new JTable(tableModel);
		// Renderers are chosen by column class, so any column that declares Long or LongProgress
		// is drawn by these.
		table.setDefaultRenderer(Long.class, new LongRenderer());
		table.setDefaultRenderer(LongProgress.class, new LongProgressRenderer());
		row.add(wrap(table, 400));

		final JTable constructionTable = new JTable(constructionTableModel);
		constructionTable.setDefaultRenderer(TimedTaskProgress.class, new TimedTaskProgressRenderer());
		row.add(wrap(constructionTable, 200));

		row.add(createResizeButton());
		row.add(createSuspendButton());

		// Caps the row's height at the flow layout's vertical gap above and below, plus the header
		// and the table rows, so the vertical box layout does not stretch it. With the default gap
		// of 5, a 20-pixel header and a 16-pixel body give 46.
		row.setMaximumSize(new Dimension(1000, layout.getVgap() * 2 + table.getTableHeader().getPreferredSize().height + table.getPreferredSize().height));
		row.setAlignmentX(LEFT_ALIGNMENT);
		add(row);
		setAlignmentX(LEFT_ALIGNMENT);
	}

	/**
	 * Stacks a table under its header at a fixed width, so the box layout does not stretch it.
	 */
	private static JPanel wrap(JTable table, int width)
	{
		// The width is fixed, and the height follows the table's preferred height, which grows
		// with its rows. Making preferred equal to maximum stops the table from asking for more
		// room.
		table.setMaximumSize(new Dimension(width, table.getPreferredSize().height));
		table.setPreferredSize(table.getMaximumSize());
		final JPanel holder = new JPanel();
		holder.setLayout(new BoxLayout(holder, BoxLayout.Y_AXIS));
		// The header is added by hand because the table is not inside a JScrollPane, which would
		// otherwise show it.
		holder.add(table.getTableHeader());
		holder.add(table);
		holder.setMaximumSize(table.getMaximumSize());
		return holder;
	}

	/**
	 * The hull can be set to any size that still holds the modules the types are specified with.
	 */
	private JButton createResizeButton()
	{
		final JButton button = new JButton(IconLoader.getIcon("diaspora/icons/dias_brick_edit.png"));
		button.setToolTipText("resize hull");
		button.addActionListener(new ActionListener()
		{
			// The same lock object both pauses and releases the clock, so each release matches
			// this button's pause.
			private final PauseLock pauseLock = new PauseLock("construction");

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The clock stays paused while the modal dialog is open. The finally block
				// releases it even if the dialog or the update throws.
				context.getClock().pause(pauseLock);
				try
				{
					// The floor is the total modules specified across the installation's types, so
					// the hull cannot be set smaller than they need. If the hull's own
					// specification is lower, the spinner starts at the floor instead. For
					// example, a floor of 40 with 30 specified starts at 40, and with 50 specified
					// it starts at 50.
					final long minimum = installation.getTotalSpecifiedModules();
					final long current = Math.max(minimum, model.getSpecifiedModules());
					final SpinnerNumberModel spinnerModel = new SpinnerNumberModel(Long.valueOf(current), Long.valueOf(minimum), Long.valueOf(Long.MAX_VALUE), Long.valueOf(1L));
					final int result = JOptionPane.showOptionDialog(InstallationRealEstateModelControlPanel.this,
							new JSpinner(spinnerModel), "Enter number of hull modules", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
					// Only OK applies the value; Cancel or closing the dialog leaves the hull
					// unchanged. The spinner's Number is taken as a long and set as the
					// allocation.
					if(result == JOptionPane.OK_OPTION)
						model.updateAllocatedModules(((Number)spinnerModel.getValue()).longValue());
				}
				finally
				{
					context.getClock().release(pauseLock);
				}
			}
		});
		return button;
	}

	private JButton createSuspendButton()
	{
		final JButton button = new JButton();
		updateSuspendButton(button);
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The flag is flipped from the model's current value and then read back to set the
				// icon, so the button shows whatever state the model ends in.
				model.updateConstructionSuspended(!model.isConstructionSuspended());
				updateSuspendButton(button);
			}
		});
		return button;
	}

	private void updateSuspendButton(JButton button)
	{
		// The icon and tooltip name the action a press will take: resume while suspended, suspend
		// while running.
		if(model.isConstructionSuspended())
		{
			button.setIcon(IconLoader.getIcon("diaspora/icons/dias_brick_go.png"));
			button.setToolTipText("resume hull construction");
		}
		else
		{
			button.setIcon(IconLoader.getIcon("diaspora/icons/dias_brick_error.png"));
			button.setToolTipText("suspend hull construction");
		}
	}

	/**
	 * Refreshes the tables on the Swing event thread.
	 */
	public void renderTick()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// Each table has only row 0, so refreshing that row repaints all of it. Posting to
				// the event thread lets any thread call renderTick.
				tableModel.fireTableRowsUpdated(0, 0);
				constructionTableModel.fireTableRowsUpdated(0, 0);
			}
		});
	}
}
