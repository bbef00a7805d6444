/*
 * Shows the assets of one solar model in an info panel: a sortable JTable over a SolarAssetView
 * plus a vertical toolbar of fleet actions. Each action converts selected view rows to model
 * indexes before fetching fleets, because the row sorter reorders the view. A selection listener
 * enables the single-fleet actions for exactly one row and the others for one or more. While the
 * parent frame is visible, a task on the context's renderer executor refreshes the table every 50
 * ms; hiding the frame cancels it.
 */
package diaspora.solar;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.DoubleRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressRenderer;
import diaspora.renderer.LongProgressValueOnlyRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SolarAssetViewPanel extends InfoPanel {
    private final DiasporaContext context;

    private final SolarModel solarModel;

    private final SolarAssetView view;

    /**
     * Set false by dispose; not read in this class.
     */
    public boolean open = true;

    private final JTable table;

    private final JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);

    /**
     * Run on the Swing thread through invokeAndWait; view.update then queues the actual row-change
     * event.
     */
    private final Runnable renderRunnable = new Runnable() {

        @Override
        public void run() {
            view.update();
        }
    };

    /**
     * Handle of the periodic refresh, non-null only while one is scheduled; read and written under
     * BigLock.
     */
    private ScheduledFuture<?> renderFuture;

    public SolarAssetViewPanel(final DiasporaContext context,
            SolarModel solarModel) {
        super("Assets");
        this.context = context;
        this.solarModel = solarModel;
        this.view = new SolarAssetView(solarModel);

        setLayout(new BorderLayout());

        table = new JTable(view);
        // The auto-created sorter lets the toggle below start the table sorted ascending by
        // designation.
        table.setAutoCreateRowSorter(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // With reordering off, the view column indexes used for the supplies and spares renderers
        // below equal the model's column constants.
        table.getTableHeader().setReorderingAllowed(false);

        table.getRowSorter().toggleSortOrder(SolarAssetView.COL_DESIGNATION);

        table.getSelectionModel().setSelectionMode(
                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        final ToolAction locateAction = new ToolAction(
                IconLoader.getIcon("diaspora/icons/dias_arrow_in.png"),
                "locate fleet") {

            @Override
            public void actionPerformed(ActionEvent e) {
                // getSelectedRow returns the first selected row, which is the only one because
                // this action is enabled only for a single-row selection.
                int row = table.getSelectedRow(); // row is sorted
                if (row >= 0) {
                    // The sorter reorders the view, so using the view row directly would fetch the
                    // wrong fleet.
                    int index = table.convertRowIndexToModel(row);
                    Fleet fleet = view.getMember(index);
                    context.getFrameManager().getGalaxyFrame()
                            .locateSolar(fleet);
                }
            }
        };
        locateAction.setEnabled(false);
        final ToolAction trackAction = new ToolAction(
                IconLoader.getIcon("diaspora/icons/dias_eye.png"), "track fleet") {

            @Override
            public void actionPerformed(ActionEvent e) {
                int row = table.getSelectedRow(); // row is sorted
                if (row >= 0) {
                    int index = table.convertRowIndexToModel(row);
                    Fleet fleet = view.getMember(index);
                    context.getFrameManager().getSolarFrame().watch(fleet);
                }
            }
        };
        trackAction.setEnabled(false);

        final ToolAction designationAction = new ToolAction(
                IconLoader
                        .getIcon("diaspora/icons/dias_chart_organisation.png"),
                "change designation") {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog offers every designation value and returns null on cancel or close,
                // which leaves all fleets unchanged.
                Designation[] designations = Designation.values();

                Designation designation = (Designation) JOptionPane
                        .showInputDialog(SolarAssetViewPanel.this,
                                "Select designation", "Change designation",
                                JOptionPane.QUESTION_MESSAGE, null, designations,
                                null);
                if (designation != null) {
                    int[] rows = table.getSelectedRows();

                    // Each selected fleet gets the new designation, and its model row is announced
                    // as updated so its cells repaint.
                    for (int row : rows) {
                        int index = table.convertRowIndexToModel(row);
                        Fleet fleet = view.getMember(index);
                        fleet.setDesignation(designation);
                        view.fireTableRowsUpdated(index, index);
                    }
                }
            }
        };
        designationAction.setEnabled(false);

        final ToolAction informationAction = new ToolAction(
                IconLoader.getIcon("diaspora/icons/dias_information.png"),
                "show fleet information") {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                int[] rows = table.getSelectedRows();

                // One info request per selected fleet goes to the fleet frame, in view order.
                for (int row : rows) {
                    int index = table.convertRowIndexToModel(row);
                    Fleet fleet = view.getMember(index);
                    InfoGenerator infoGenerator = fleet.getInfoGenerator();
                    context.getFrameManager().getFleetFrame()
                            .showInfo(infoGenerator);
                }
            }
        };
        informationAction.setEnabled(false);

        // Toolbar
        toolbar.add(new JButton(locateAction));
        toolbar.add(new JButton(trackAction));
        toolbar.add(new JButton(designationAction));
        toolbar.add(new JButton(informationAction));

        // Renderers are picked by the column classes from SolarAssetView; supplies and spares then
        // override the LongProgress default with a value-only renderer.
        table.setDefaultRenderer(Designation.class, new DesignationRenderer());
        table.setDefaultRenderer(DesignatedString.class,
                new DesignatedStringRenderer());
        table.setDefaultRenderer(Long.class, new LongRenderer());
        table.setDefaultRenderer(Double.class, new DoubleRenderer());
        table.setDefaultRenderer(LongProgress.class,
                new LongProgressRenderer());
        table.getColumnModel().getColumn(SolarAssetView.COL_SUPPLIES)
                .setCellRenderer(new LongProgressValueOnlyRenderer());
        table.getColumnModel().getColumn(SolarAssetView.COL_SPARES)
                .setCellRenderer(new LongProgressValueOnlyRenderer());

        table.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {

                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        // Adjusting events are skipped so the toolbar changes once per finished
                        // selection. Locate and track need exactly one row; designation and
                        // information accept one or more.
                        if (!e.getValueIsAdjusting()) {
                            int[] rows = table.getSelectedRows();

                            locateAction.setEnabled(rows.length == 1);
                            trackAction.setEnabled(rows.length == 1);
                            designationAction.setEnabled(rows.length > 0);
                            informationAction.setEnabled(rows.length > 0);
                        }
                    }
                });

        add(new JScrollPane(table), BorderLayout.CENTER);

        // Toolbar
        toolbar.setFloatable(false);
        add(toolbar, BorderLayout.EAST);

        setPreferredSize(new Dimension(400, 200));
    }

    @Override
    public void dispose() {
        // Marks the panel closed and unregisters the table model from the solar model.
        this.open = false;
        this.view.dispose();
    }

    @Override
    public void setParentFrameVisible(boolean visible) {
        // Holding the shared lock makes the check-and-schedule and the cancel atomic for other
        // holders of that lock, so repeated visibility calls cannot start two refresh tasks.
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (visible) {
                if ((renderFuture == null) || renderFuture.isCancelled()) {

                    // scheduleWithFixedDelay waits 50 ms before the first run and 50 ms after each
                    // run ends. invokeAndWait holds the executor thread until renderRunnable has
                    // run, so runs cannot pile up on the event queue. Exceptions from the wait are
                    // caught because an exception escaping a scheduled task would stop its later
                    // runs.
                    renderFuture = context.getRendererExecutorService()
                            .scheduleWithFixedDelay(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        SwingUtilities
                                                .invokeAndWait(renderRunnable);
                                    } catch (Exception e) {
                                        // Refresh failures are ignored
                                    }
                                }
                            }, 50, 50, TimeUnit.MILLISECONDS);
                }
            } else {
                if (renderFuture != null) {
                    // cancel(false) lets a refresh already running finish; clearing the field lets
                    // the next show schedule a new task.
                    renderFuture.cancel(false);
                    renderFuture = null;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private final ReentrantLock getLock() {
        return BigLock.getLock();
    }
}
