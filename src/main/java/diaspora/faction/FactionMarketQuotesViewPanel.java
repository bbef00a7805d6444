/*
 * Trading window for the player's view of the market. A merchandise list sits on the left, a quote
 * table in the centre and the faction's drams at the top. Picking a merchandise type replaces the
 * table's model with a new FactionMarketQuotesView for that type and fills it at once. While the
 * frame is visible, a task run every 10 seconds under BigLock refreshes whichever view is current,
 * and a faction listener keeps the drams label up to date.
 */
package diaspora.faction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.freight.FreightType;
import diaspora.info.InfoPanel;
import diaspora.renderer.FactionIdentifierRenderer;
import diaspora.renderer.GroupRenderer;
import diaspora.renderer.LongRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FactionMarketQuotesViewPanel extends InfoPanel {
    /**
     * Whole numbers with grouping separators, for example 1234567 as 1,234,567 with English locale
     * symbols.
     */
    private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
    private final DiasporaContext context;
    private final Faction faction;
    private final JList<FreightType> merchandiseList = new JList<FreightType>();
    private final JTable table;
    /**
     * Replaced on each selection; r reads the field when it runs, so polling always follows the
     * current view.
     */
    private FactionMarketQuotesView quotesView;
    private final JLabel dramsLabel = new JLabel("--");
    /**
     * Guards against a null view.
     */
    private final Runnable r = new Runnable() {
        @Override
        public void run() {
            if (quotesView != null) {
                quotesView.update();
            }
        }
    };
    private ScheduledFuture<?> future;

    /**
     * FactionAdapter lets only the drams callback be overridden; Swing components must be changed
     * on the event thread, so the label update is queued there.
     */
    private final FactionListener factionListener = new FactionAdapter() {
        @Override
        public void factionDramsUpdated(Faction faction, final BigInteger drams) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    dramsLabel.setText(DECIMAL_FORMAT.format(drams));
                }
            });
        }
    };

    public FactionMarketQuotesViewPanel(DiasporaContext context, Faction faction) {
        super("Mercantile Exchange");
        this.context = context;
        this.faction = faction;
        // Paired with the removal in dispose.
        faction.addFactionListener(factionListener);

        setLayout(new BorderLayout());
        // A view with a null market stays empty until the user picks a merchandise type.
        quotesView = new FactionMarketQuotesView(null, context);
        table = new JTable(quotesView);
        JScrollPane scrollPane = new JScrollPane(table);
        add(scrollPane, BorderLayout.CENTER);
        add(createListPanel(), BorderLayout.WEST);

        // Renderers are keyed by the column classes that FactionMarketQuotesView reports.
        table.setDefaultRenderer(Group.class, new GroupRenderer(""));
        table.setDefaultRenderer(FactionIdentifier.class, new FactionIdentifierRenderer(""));
        table.setDefaultRenderer(Long.class, new LongRenderer(""));
        table.getTableHeader().setReorderingAllowed(false);

        // A fixed set of nine merchandise markets, in this display order.
        DefaultListModel<FreightType> ml = new DefaultListModel<FreightType>();
        ml.addElement(FreightType.MERCHANDISE_BEVERAGE);
        ml.addElement(FreightType.MERCHANDISE_ESSENTIAL_OILS);
        ml.addElement(FreightType.MERCHANDISE_FLOWERS);
        ml.addElement(FreightType.MERCHANDISE_FRUIT);
        ml.addElement(FreightType.MERCHANDISE_GEMSTONES);
        ml.addElement(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL);
        ml.addElement(FreightType.MERCHANDISE_PETS);
        ml.addElement(FreightType.MERCHANDISE_PSYCHOACTIVE);
        ml.addElement(FreightType.MERCHANDISE_SPICES);

        merchandiseList.setModel(ml);

        dramsLabel.setFont(dramsLabel.getFont().deriveFont(16F));
        add(getTitledComponent(dramsLabel, "Drams"), BorderLayout.NORTH);
        // Starting value read from the faction; later changes come through factionListener.
        dramsLabel.setText(DECIMAL_FORMAT.format(faction.getDrams()));

        setPreferredSize(new Dimension(400, 200));
    }

    private JPanel createListPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder("Merchandise"));
        panel.setPreferredSize(new Dimension(400, 400));
        panel.add(new JScrollPane(merchandiseList), BorderLayout.CENTER);
        // With a single selection, getSelectedValue names exactly the chosen market.
        merchandiseList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        merchandiseList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events are skipped, so only one model is built per finished
                // selection.
                if (!e.getValueIsAdjusting()) {
                    FreightType selection = merchandiseList.getSelectedValue();
                    // Clearing the selection leaves the current model in place.
                    if (selection != null) {
                        quotesView = new FactionMarketQuotesView(selection, context);
                        // setModel rebuilds the table's columns, and the class-keyed renderers set
                        // on the table still apply.
                        table.setModel(quotesView);
                        // Fills the new table now instead of waiting up to 10 seconds for the next
                        // poll.
                        quotesView.update();
                    }
                }
            }
        });
        return panel;
    }

    @Override
    public void setParentFrameVisible(boolean visible) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (visible) {
                if (future == null || future.isCancelled()) {
                    // Same start and stop pattern as the knowledge panel, but with a 10-second
                    // fixed delay.
                    future = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // r runs on the event thread, and the update it calls queues the
                                // rebuild with invokeLater; exceptions are swallowed so that later
                                // runs still happen.
                                SwingUtilities.invokeAndWait(r);
                            } catch (Exception e) {
                            }
                        }
                    }, 10L, 10L, TimeUnit.SECONDS);
                }
            } else {
                if (future != null) {
                    // Lets a running refresh finish; the null lets the next visible call schedule
                    // again.
                    future.cancel(false);
                    future = null;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private final ReentrantLock getLock() {
        return BigLock.getLock();
    }

    @Override
    public void dispose() {
        faction.removeFactionListener(factionListener);
    }

    /**
     * Wraps a component in a panel with a titled border.
     */
    private final Component getTitledComponent(Component c, String title) {
        JPanel p = new JPanel(new BorderLayout());
        p.add(c, BorderLayout.CENTER);
        p.setBorder(new TitledBorder(title));
        return p;
    }

}
