/*
 * Table model showing an order book for one freight market. Columns 0 to 2 show bids and columns 3
 * to 5 show offers, and the two sides are sorted separately, so row i pairs the i-th best bid with
 * the i-th best offer. update rebuilds both lists on the Swing event thread from the quotes of
 * every faction the player has seen that has a controller. It then fires either a full data change
 * or a row update, depending on whether the row count moved.
 */
package diaspora.faction;

import diaspora.DiasporaContext;
import diaspora.freight.FreightType;
import diaspora.storyline.classic.FactionMarketQuote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FactionMarketQuotesView extends AbstractTableModel {
    /**
     * One faction's price on one side of the book.
     */
    private static final class BookEntry {
        private final Faction faction;
        private final long price;

        public BookEntry(Faction faction, long price) {
            this.faction = faction;
            this.price = price;
        }

        public Faction getFaction() {
            return faction;
        }

        public long getPrice() {
            return price;
        }
    }

    /**
     * Highest bid first, with ties broken by ascending faction UID so the order is stable: bids of
     * 120 from B, 100 from C and 100 from A sort as B, A, C.
     */
    private static final Comparator<BookEntry> BID_COMPARATOR = new Comparator<BookEntry>() {
        @Override
        public int compare(BookEntry a, BookEntry b) {
            if (a == b) {
                return 0;
            }
            int compare = Long.compare(b.price, a.price);
            if (compare != 0) {
                return compare;
            }
            return a.faction.getUID().compareTo(b.faction.getUID());
        }
    };

    /**
     * Lowest offer first, with the same UID tie-break as bids.
     */
    private static final Comparator<BookEntry> OFFER_COMPARATOR = new Comparator<BookEntry>() {
        @Override
        public int compare(BookEntry a, BookEntry b) {
            if (a == b) {
                return 0;
            }
            int compare = Long.compare(a.price, b.price);
            if (compare != 0) {
                return compare;
            }
            return a.faction.getUID().compareTo(b.faction.getUID());
        }
    };

    /**
     * Bid columns run outward from the centre and offer columns mirror them: group, faction, price
     * | price, faction, group.
     */
    public static final int COL_BID_FACTION_GROUP = 0;
    public static final int COL_BID_FACTION = 1;
    public static final int COL_BID_PRICE = 2;
    public static final int COL_OFFER_PRICE = 3;
    public static final int COL_OFFER_FACTION = 4;
    public static final int COL_OFFER_FACTION_GROUP = 5;

    private final FreightType market;
    private final DiasporaContext context;
    /**
     * Changed only inside update's event-thread runnable, which is also where JTable reads them.
     */
    private ArrayList<BookEntry> bids = new ArrayList<BookEntry>();
    private ArrayList<BookEntry> offers = new ArrayList<BookEntry>();
    /**
     * Row count given with the last notification; used to choose which event to fire.
     */
    private int lastRows = 0;

    public FactionMarketQuotesView(FreightType market, DiasporaContext context) {
        this.market = market;
        this.context = context;
    }

    public void dispose() {

    }

    @Override
    public int getRowCount() {
        // The longer side sets the row count: with 3 bids and 1 offer there are 3 rows, and the
        // offer cells of rows 1 and 2 are null.
        return Math.max(bids.size(), offers.size());
    }

    @Override
    public int getColumnCount() {
        // Must agree with the six column constants 0 to 5.
        return 6;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case COL_BID_FACTION_GROUP:
                return "Group";
            case COL_BID_FACTION:
                return "Faction";
            case COL_BID_PRICE:
                return "Bid Price";
            case COL_OFFER_PRICE:
                return "Offer Price";
            case COL_OFFER_FACTION:
                return "Faction";
            case COL_OFFER_FACTION_GROUP:
                return "Group";
            default:
                return "col " + columnIndex;
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case COL_BID_FACTION:
            case COL_OFFER_FACTION:
                return FactionIdentifier.class;
            case COL_BID_PRICE:
            case COL_OFFER_PRICE:
                return Long.class;
            case COL_BID_FACTION_GROUP:
            case COL_OFFER_FACTION_GROUP:
                return Group.class;
        }
        // Any index outside 0 to 5 reports Object.
        return Object.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case COL_BID_FACTION_GROUP:
                if (rowIndex < bids.size()) {
                    return bids.get(rowIndex).getFaction().getGroup();
                }
                break;
            case COL_BID_FACTION:
                if (rowIndex < bids.size()) {
                    return bids.get(rowIndex).getFaction().getFactionIdentifier();
                }
                break;
            case COL_BID_PRICE:
                if (rowIndex < bids.size()) {
                    return bids.get(rowIndex).getPrice();
                }
                break;
            case COL_OFFER_PRICE:
                if (rowIndex < offers.size()) {
                    return offers.get(rowIndex).getPrice();
                }
                break;
            case COL_OFFER_FACTION:
                if (rowIndex < offers.size()) {
                    return offers.get(rowIndex).getFaction().getFactionIdentifier();
                }
                break;
            case COL_OFFER_FACTION_GROUP:
                if (rowIndex < offers.size()) {
                    return offers.get(rowIndex).getFaction().getGroup();
                }
                break;
        }
        // Reached for rows beyond the end of the shorter side, so renderers get null there.
        return null;
    }

    public void update() {
        // Deferring to the event thread keeps list changes off the thread that calls update; a
        // call made on the event thread is still queued rather than run inline.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                bids.clear();
                offers.clear();

                // With a null market both lists stay empty and the table shows 0 rows.
                if (market != null) {
                    for (Faction faction : context.getFactionManager().getFactions()) {
                        FactionController controller = faction.getFactionController();
                        if (controller == null) {
                            continue;
                        }
                        // Only factions the player has seen are listed.
                        if (faction.hasPlayerSeen()) {
                            FactionMarketQuote quote = controller.getQuote(market);
                            if (quote != null) {
                                Long bid = quote.getBid();
                                Long offer = quote.getOffer();
                                // A quote can have only one side; each side is added on its own.
                                if (bid != null) {
                                    bids.add(new BookEntry(faction, bid));
                                }
                                if (offer != null) {
                                    offers.add(new BookEntry(faction, offer));
                                }
                            }
                        }
                    }

                    Collections.sort(bids, BID_COMPARATOR);
                    Collections.sort(offers, OFFER_COMPARATOR);
                }

                int rows = getRowCount();
                // A changed row count needs a full change event, for example 3 rows down to 2;
                // with the same 3 rows only rows 0 to 2 are repainted, and with 0 rows both times
                // nothing fires.
                if (lastRows != rows) {
                    fireTableDataChanged();
                } else if (rows > 0) {
                    fireTableRowsUpdated(0, rows - 1);
                }
                lastRows = rows;
            }
        });

    }

}
