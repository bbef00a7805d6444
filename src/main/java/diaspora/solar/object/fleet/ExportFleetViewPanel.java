package diaspora.solar.object.fleet;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.info.InfoPanel;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.DoubleProperty;
import diaspora.renderer.DoublePropertyRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressMaxOnlyRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

/**
 * The ships another faction's fleet offers for export, with their prices.
 */
public class ExportFleetViewPanel extends InfoPanel {

	private final DiasporaContext context;
	private final ExportFleetView memberView;

	/** Periodic refresh task to cancel when the frame is no longer shown. */
	private ScheduledFuture<?> renderFuture;

	private final Runnable renderRunnable = new Runnable() {
		public void run() {
			memberView.update();
		}
	};

	public ExportFleetViewPanel(final Fleet fleet, final DiasporaContext context) {
		super("Exports");
		this.context = context;
		setLayout(new BorderLayout());

		memberView = new ExportFleetView(fleet);
		final JTable table = new JTable(memberView);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		final TableRowSorter<ExportFleetView> sorter = new TableRowSorter<ExportFleetView>(memberView);
		sorter.setSortsOnUpdates(true);
		sorter.toggleSortOrder(ExportFleetView.COL_MEMBER);
		table.setRowSorter(sorter);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(Designation.class, new DesignationRenderer());
		table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
		table.setDefaultRenderer(Long.class, new LongRenderer());
		table.setDefaultRenderer(LongProgress.class, new LongProgressMaxOnlyRenderer());
		table.setDefaultRenderer(DoubleProperty.class, new DoublePropertyRenderer());
		add(new JScrollPane(table), BorderLayout.CENTER);

		final JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);
		final JButton properties = new JButton(IconLoader.getIcon("diaspora/icons/dias_information.png"));
		properties.setToolTipText("show member properties");
		properties.setEnabled(false);
		properties.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final int row = table.getSelectedRow();
				if (row >= 0) {
					context.getFrameManager().getFleetMemberFrame().showInfo(
							memberView.getMember(table.convertRowIndexToModel(row)).getInfoGenerator());
				}
			}
		});
		toolBar.add(properties);
		toolBar.setFloatable(false);
		add(toolBar, BorderLayout.EAST);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					properties.setEnabled(table.getSelectedRow() >= 0);
				}
			}
		});
		setPreferredSize(new Dimension(600, 300));
	}

	@Override
	public void dispose() {
		setParentFrameVisible(false);
		memberView.dispose();
	}

	/**
	 * While the frame is shown, the table is refreshed every 100 ms.
	 */
	@Override
	public void setParentFrameVisible(boolean active) {
		final ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			if (active) {
				if (renderFuture == null || renderFuture.isCancelled()) {
					renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {
						public void run() {
							try {
								SwingUtilities.invokeAndWait(renderRunnable);
							} catch (Exception e) {
							}
						}
					}, 100, 100, TimeUnit.MILLISECONDS);
				}
			} else if (renderFuture != null) {
				renderFuture.cancel(false);
				renderFuture = null;
			}
		} finally {
			lock.unlock();
		}
	}
}
