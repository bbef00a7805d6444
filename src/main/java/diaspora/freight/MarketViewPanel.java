/*
 * Builds the "Market" info panel: a sortable, multi-select table over a FreightStoreMarketView
 * created from the given store. Renderers are chosen by the column class the model reports.
 * dispose marks the panel closed and releases the market view.
 */
package diaspora.freight;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.info.InfoPanel;
import diaspora.renderer.FreightClassRenderer;
import diaspora.renderer.FreightTypeRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.solar.object.fleet.Fleet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.DecimalFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

public class MarketViewPanel
extends InfoPanel {
    /**
     * Static, so a single renderer instance is shared by every panel's Long columns.
     */
    private static final TableCellRenderer LONG_RENDERER =
        new LongRenderer();

    private static final DecimalFormat PCT_FORMAT =
        new DecimalFormat("#,##0.00");
 

    /**
     * True from construction until dispose clears it.
     */
    public boolean open = true;
    
    private final Fleet fleet;
    private final Faction faction;
    private final FreightStore store;
    private final DiasporaContext context;

    private FreightStoreMarketView marketView;
    private TableRowSorter<FreightStoreMarketView> tableSorter;

    public MarketViewPanel(Fleet fleet,
                           Faction faction,
                           FreightStore store,
                           DiasporaContext context) {
        super("Market");
        setLayout(new BorderLayout());
        this.fleet = fleet;
        this.faction = faction;
        this.store = store;
        this.context = context;
        // Builds the table here, so marketView is non-null before dispose can run.
        add(createMarketPanel(), BorderLayout.CENTER);
    }

    public JPanel createMarketPanel() {
        JPanel p =
            new JPanel(new BorderLayout());
        p.setName("Market");
        marketView = new FreightStoreMarketView(store);
        JTable t =
            new JTable(marketView);
        t.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        t.getTableHeader().setReorderingAllowed(false);
        // Automatic sorter creation is off because an explicit typed sorter is installed below.
        t.setAutoCreateRowSorter(false);
        t.getSelectionModel()
            .setSelectionMode
            (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // These defaults only apply if the model's getColumnClass reports Long, FreightType or
        // FreightClass for a column.
        t.setDefaultRenderer(Long.class,
                             LONG_RENDERER);
        t.setDefaultRenderer(FreightType.class, 
                             new FreightTypeRenderer());
        t.setDefaultRenderer(FreightClass.class, 
                             new FreightClassRenderer());
        
        tableSorter = new TableRowSorter<>(marketView);
        // Re-sorts after row updates so the order stays correct when market values change.
        tableSorter.setSortsOnUpdates(true);
        t.setRowSorter(tableSorter);
        p.add(new JScrollPane(t),
              BorderLayout.CENTER);
        p.setPreferredSize(new Dimension(400, 200));
        return p;
    }

    public FreightStore getFreightStore() {
        return store;
    }

    /**
     * Relies on createMarketPanel having set marketView, which the constructor guarantees.
     */
    @Override
    public void dispose() {
        open = false;
        marketView.dispose();
    }
}
