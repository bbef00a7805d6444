/*
 * Keeps a one-column Swing table model of a faction's messages in step with that faction by
 * listening to its events. The constructor registers the model as a listener on the faction, and
 * dispose must be called to unregister it. Of the listener callbacks, only the three message ones
 * act: a full image replaces the list, an added message is appended, and a removed message is
 * looked up and dropped, each firing the matching table event. These callbacks may arrive on any
 * thread, so each one moves to the Swing event thread before touching the list, and the list is
 * changed only there.
 */
package diaspora.faction.diplomacy.correspondence;

import diaspora.agent.Agent;
import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.FactionListener;
import diaspora.faction.Government;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.news.NewsItem;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FactionMessageView extends AbstractTableModel implements FactionListener {
  private final Faction faction;
  /**
   * Model row i is messages.get(i), in the order images and additions arrive; any sorting happens
   * in the table's row sorter, not here. An image reassigns this field rather than clearing the
   * old list.
   */
  private ArrayList<Message> messages = new ArrayList<Message>();
  
  /**
   * Index of the only column; the panel also uses it for its sort key and column width.
   */
  public static final int COL_INBOX = 0;
  
  public FactionMessageView(Faction faction) {
    this.faction = faction;
    
    faction.addFactionListener(this);
  }
  
  /**
   * Takes a model index, not a view index, so callers behind a sorted table must convert first; an
   * index past the end throws IndexOutOfBoundsException.
   */
  public Message getMessage(int idx) {
    return messages.get(idx);
  }
  
  /**
   * Without this, the faction keeps this model reachable and keeps calling it after its panel is
   * gone.
   */
  public void dispose() {
    faction.removeFactionListener(this);
  }
  
  @Override
  public int getRowCount() {
    return messages.size();
  }
  
  /**
   * Scans every message on each call, so it costs time in proportion to the inbox size; the panel
   * calls it on every table event to relabel its tab.
   */
  public int getUnreadCount() {
    int count = 0;
    for (Message msg : messages) {
      if (!msg.isRead()) {
        count++;
      }
    }
    
    return count;
  }
  
  @Override
  public int getColumnCount() {
    return 1;
  }

  @Override
  public String getColumnName(int col) {
    switch(col) {
      case COL_INBOX:
        return "Inbox";

      default:
        return "col " + col;
    }
  }
  
  /**
   * Reporting Message.class lets the table pick the renderer registered for Message, and lets the
   * row sorter order rows through Message's compareTo, which compares timestamps.
   */
  @Override
  public Class<?> getColumnClass(int col) {
    switch(col) {
      case COL_INBOX:
        return Message.class;

      default:
        return Object.class;
    }
  }

  @Override
  public Object getValueAt(int row, int col) {
    // The row is not range-checked, so an invalid row throws before the column is looked at.
    Message message = messages.get(row);
    
    switch(col) {
      case COL_INBOX:
        return message;
     
      default: 
        return null;
    }
  }

  /**
   * This and the other non-message callbacks are empty because this model reflects only messages.
   */
  @Override
  public void factionFleetImage(Faction faction, Collection<Fleet> fleets) {
  }

  @Override
  public void factionFleetAdded(Faction faction, Fleet fleet) {
  }

  @Override
  public void factionFleetRemoved(Faction faction, Fleet fleet, SolarModel solarModel) {
  }

  @Override
  public void factionAgentImage(Faction faction, Collection<Agent> agents) {
  }

  @Override
  public void factionAgentAdded(Faction faction, Agent agent) {
  }

  @Override
  public void factionAgentRemoved(Faction faction, Agent agent) {
  }

  @Override
  public void factionShipDesignImage(Faction faction, Collection<MobileHullDesign> shipDesigns) {
  }

  @Override
  public void factionShipDesignAdded(Faction faction, MobileHullDesign shipDesign) {
  }

  @Override
  public void factionShipDesignUpdated(Faction faction, MobileHullDesign shipDesign) {
  }

  @Override
  public void factionShipDesignRemoved(Faction faction, MobileHullDesign shipDesign) {
  }

  @Override
  public void factionDramsUpdated(Faction faction, BigInteger drams) {
  }

  @Override
  public void factionStructureDesignImage(Faction faction, Collection<StaticHullDesign> structureDesigns) {
  }

  @Override
  public void factionStructureDesignAdded(Faction faction, StaticHullDesign structureDesign) {
  }

  @Override
  public void factionStructureDesignUpdated(Faction faction, StaticHullDesign structureDesign) {
  }

  @Override
  public void factionStructureDesignRemoved(Faction faction, StaticHullDesign structureDesign) {
  }

  @Override
  public void factionDemandImage(Faction faction, Collection<FactionDemand> demands) {
  }

  @Override
  public void factionDemandAdded(Faction faction, FactionDemand demand) {
  }

  @Override
  public void factionDemandRemoved(Faction faction, FactionDemand demand) {
  }

  @Override
  public void factionMessageImage(final Faction faction, final Collection<Message> messages) {
    // On the event thread the update runs at once; from any other thread it is queued with
    // invokeLater, so the list and the table events are only ever touched on the event thread.
    if (SwingUtilities.isEventDispatchThread()) {
      factionMessageImageImpl(faction, messages);
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          factionMessageImageImpl(faction, messages);
        }
      });
    }
  }
  
  private void factionMessageImageImpl(Faction faction, final Collection<Message> messages) {
    // Copying keeps the rows fixed even if the passed collection later changes without a matching
    // event.
    this.messages = new ArrayList<Message>(messages);

    // A whole-table event is used because the row count and every row may differ from before.
    fireTableDataChanged();
  }

  @Override
  public void factionMessageAdded(final Faction faction, final Message message) {
    if (SwingUtilities.isEventDispatchThread()) {
      factionMessageAddedImpl(faction, message);
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          factionMessageAddedImpl(faction, message);
        }
      });
    }
  }
  
  private void factionMessageAddedImpl(Faction faction, Message message) {
    // The size taken before the add is the new row's index; for example, with 3 messages the new
    // one becomes row 3 and rows 3 to 3 are reported inserted.
    int idx = messages.size();
    messages.add(message);

    fireTableRowsInserted(idx, idx);
  }

  @Override
  public void factionMessageRemoved(final Faction faction, final Message message) {
    if (SwingUtilities.isEventDispatchThread()) {
      factionMessageRemovedImpl(faction, message);
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          factionMessageRemovedImpl(faction, message);
        }
      });
    }
  }
  
  private void factionMessageRemovedImpl(Faction faction, Message message) {
    // indexOf relies on Message.equals, which is identity, so only the same object is removed; a
    // message that is not in the list, such as one removed twice, is ignored and no event is
    // fired.
    int idx = messages.indexOf(message);
    if (idx >= 0) {
      messages.remove(idx);
      fireTableRowsDeleted(idx, idx);
    }
  }

  @Override
  public void factionOccupiedSystemImage(Faction faction, Collection<SolarModel> solarModels) {
  }

  @Override
  public void factionOccupiedSystemAdded(Faction faction, SolarModel solarModel) {
  }

  @Override
  public void factionOccupiedSystemRemoved(Faction faction, SolarModel solarModel) {
  }

  @Override
  public void factionAllianceUpdated(Faction faction, Alliance alliance) {
  }

  @Override
  public void factionNameChanged(Faction faction, String name) {
  }

  @Override
  public void factionPendingLegislationImage(Faction faction, Collection<PendingLegislation> pendingLegislation) {
  }

  @Override
  public void governmentUpdated(Faction faction, Government government) {
  }

  @Override
  public void factionNewsImage(Faction faction, Collection<NewsItem> newsItems) {
  }

  @Override
  public void factionNewsItemAdded(Faction faction, NewsItem newsItem) {
  }

  @Override
  public void factionNewsItemRemoved(Faction faction, NewsItem newsItem) {
  }
}
