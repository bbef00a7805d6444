/*
 * Builds a modal dialog that lists a faction's fleets that are not destroyed, optionally narrowed
 * by a FleetFilter, in a single-selection table sorted on the fleet column. Typing in the name or
 * system field reruns setFilter. It rebuilds the row filter and writes the texts and the time to
 * the static fields, so a dialog opened within a minute starts with the same filter. Ok is enabled
 * only while one row is selected. Ok or a double click closes with cancelled false, and Cancel or
 * the window's close box leaves it true. Callers read isCancelled and getFleet after the modal
 * dialog returns.
 */
package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

/**
 * Modal dialog for picking one of a faction's fleets, optionally limited to those a
 * {@link FleetFilter} accepts. The name and system filter texts are shared through the static
 * fields with the other fleet dialogs, and reused when they were set under a minute ago.
 */
public class FleetSelectionDialog extends JDialog {

    /**
     * Last name filter text typed in a fleet dialog.
     */
    public static String filterName = null;

    /**
     * Last system filter text typed in a fleet dialog.
     */
    public static String filterSystem = null;

    /**
     * When the filter texts were last set, in System.currentTimeMillis() terms.
     */
    public static long filterTimeMillis = 0L;

    /**
     * Starts true so that any way of closing other than close(false) counts as a cancel.
     */
    private boolean cancelled = true;
    private final FleetListView tableModel;
    private final TableRowSorter<FleetListView> tableSorter;
    private final JTable table;
    /**
     * Created as a field, before the constructor body, because the selection listener and
     * getButtonsPanel both use it.
     */
    private final JButton ok = new JButton("Ok");
    private final JTextField tfName = new JTextField(15);
    private final JTextField tfSystem = new JTextField(20);

    /**
     * Lists the faction's fleets that the filter accepts; a null filter accepts every fleet.
     */
    public FleetSelectionDialog(final Window parent, final String title, final DiasporaContext context, final Faction faction, final FleetFilter filter) {
        this(parent, title, context, faction, filter, null);
    }

    /**
     * Lists all the faction's fleets, with the given fleet (if listed) selected.
     */
    public FleetSelectionDialog(final Window parent, final String title, final DiasporaContext context, final Faction faction, final Fleet selectedFleet) {
        this(parent, title, context, faction, null, selectedFleet);
    }

    private FleetSelectionDialog(final Window parent, final String title, final DiasporaContext context, final Faction faction, final FleetFilter filter, final Fleet selectedFleet) {
        super(parent, title, Dialog.ModalityType.APPLICATION_MODAL);
        setLayout(new BorderLayout());
        // The model copies this list once, so fleets the faction gains while the dialog is open
        // are not shown.
        final List<Fleet> fleets = new LinkedList<Fleet>();
        for (Fleet fleet : faction.getFleets()) {
            // Destroyed fleets can linger in the list until the faction drops them.
            if (!fleet.isDestroyed() && (filter == null || filter.accepts(fleet))) {
                fleets.add(fleet);
            }
        }
        tableModel = new FleetListView(fleets);
        table = new JTable(tableModel);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.getTableHeader().setReorderingAllowed(false);
        tableSorter = new TableRowSorter<FleetListView>(tableModel);
        // The first toggle on a column sorts it ascending. Column 0 is the fleet column.
        tableSorter.toggleSortOrder(0);
        table.setRowSorter(tableSorter);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setDefaultRenderer(Designation.class, new DesignationRenderer());
        table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Waits for the end of a drag so Ok is set once per change. The clearSelection in
                // setFilter also arrives here and disables Ok.
                if (!e.getValueIsAdjusting()) {
                    ok.setEnabled(table.getSelectedRowCount() == 1);
                }
            }
        });
        // A double click picks the row at once.
        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Closes with the row the first click selected. With no row selected, for instance
                // after a filter change cleared it, the double click does nothing.
                if (e.getClickCount() == 2 && table.getSelectedRow() >= 0) {
                    close(false);
                }
            }
        });
        // The selection step below, if it selects a fleet, enables Ok through the listener.
        ok.setEnabled(false);

        final JPanel main = new JPanel(new BorderLayout());
        main.setBorder(new TitledBorder(faction.getName()));
        main.add(getFilterPanel(), BorderLayout.NORTH);
        main.add(new JScrollPane(table), BorderLayout.CENTER);
        add(main, BorderLayout.CENTER);
        add(getButtonsPanel(), BorderLayout.SOUTH);
        setPreferredSize(new Dimension(600, 400));

        // Restores the shared texts only if they were saved less than 60000 ms ago. The final
        // setFilter applies both texts and renews the saved time.
        if (System.currentTimeMillis() - filterTimeMillis < 60 * 1000L) {
            // Read before tfName is filled, since any setFilter run from tfName's caret listener
            // would replace filterSystem with the still empty system field.
            final String savedSystem = filterSystem;
            if (filterName != null) {
                tfName.setText(filterName);
            }
            if (savedSystem != null) {
                tfSystem.setText(savedSystem);
            }
            setFilter();
        }
        if (selectedFleet != null) {
            // Maps the model index through the sorter and the restored filter. Nothing is selected
            // if the fleet is not listed (-1 from indexOf) or if the filter hides it (-1 from
            // convertRowIndexToView).
            final int index = tableModel.indexOf(selectedFleet);
            if (index >= 0) {
                final int viewIndex = table.convertRowIndexToView(index);
                if (viewIndex >= 0) {
                    table.getSelectionModel().setSelectionInterval(viewIndex, viewIndex);
                }
            }
        }
        // Disposing on close skips close(), so cancelled keeps its initial true.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * The fleet of the selected row, or null when nothing is selected.
     */
    public Fleet getFleet() {
        final int r = table.getSelectedRow();
        // Sorting and filtering reorder the rows, so the view row is converted to a model index
        // before the fleet is looked up.
        return r >= 0 ? tableModel.getMember(table.convertRowIndexToModel(r)) : null;
    }

    private void close(final boolean cancel) {
        // Set before hiding, so the caller blocked in setVisible(true) on this modal dialog finds
        // it when that call returns.
        cancelled = cancel;
        setVisible(false);
        dispose();
    }

    private Component getButtonsPanel() {
        final JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        final JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                close(true);
            }
        });
        ok.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                close(false);
            }
        });
        p.add(ok);
        p.add(cancel);
        return p;
    }

    private JPanel getFilterPanel() {
        final JPanel p = new JPanel(new FlowLayout());
        // One listener serves both fields. Every caret event, including a bare cursor move,
        // rebuilds the filter.
        final CaretListener listener = new CaretListener() {

            @Override
            public void caretUpdate(CaretEvent ce) {
                setFilter();
            }
        };
        p.add(wrap(tfName, "Name"));
        tfName.addCaretListener(listener);
        p.add(wrap(tfSystem, "System"));
        tfSystem.addCaretListener(listener);
        return p;
    }

    private Component wrap(final Component c, final String title) {
        final JPanel p = new JPanel(new BorderLayout());
        p.setBorder(new TitledBorder(title));
        p.add(c, BorderLayout.CENTER);
        return p;
    }

    /**
     * Saves the filter texts in the shared static fields and shows only the fleets whose name
     * and system contain them.
     */
    private void setFilter() {
        // The time and texts are saved on every call, so the constructor's minute counts from the
        // last filter update in any fleet dialog.
        filterTimeMillis = System.currentTimeMillis();
        // Trimmed, and an empty text means no condition on that field.
        filterName = tfName.getText().trim();
        filterSystem = tfSystem.getText().trim();
        // Local copies fix the texts for this filter, since another dialog can change the static
        // fields later.
        final String name = filterName;
        final String system = filterSystem;
        // The selected row may be filtered out, so the selection is cleared and the listener
        // disables Ok until a row is chosen again.
        table.clearSelection();
        tableSorter.setRowFilter(new RowFilter<FleetListView, Integer>() {

            @Override
            public boolean include(Entry<? extends FleetListView, ? extends Integer> entry) {
                final Fleet fleet = entry.getModel().getMember(entry.getIdentifier());
                // Case-sensitive substring test. For example, name "Rel" keeps "Relief" but drops
                // "relay".
                if (name.length() > 0 && !fleet.getName().contains(name)) {
                    return false;
                }
                if (system.length() > 0) {
                    final SolarModel model = fleet.getSolarModel();
                    // A fleet with no solar model fails any non-empty system text.
                    if (model == null || !model.getName().contains(system)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
