/*
 * Shows a faction's occupied solar systems as a three-column Swing table of name, brief type and
 * remarks. It registers itself as a listener on the faction when built, and only the
 * occupied-system events change its rows. Those events may arrive on any thread, so each one posts
 * its list change and the matching table event to the Swing event thread. The backing list is read
 * and written only inside those posted tasks and by the table's own calls. Call dispose to
 * unregister from the faction.
 */
package diaspora.faction;

import diaspora.agent.Agent;
import diaspora.alliance.Alliance;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.correspondence.Message;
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

public class FactionOccupiedSystemsView extends AbstractTableModel implements FactionListener 
 {
 private final Faction         faction;
 /**
  * Row order is arrival order and rows are addressed by model index. An image event replaces the
  * whole list, while add and remove events change it in place.
  */
 private ArrayList<SolarModel> systems = new ArrayList<SolarModel>();

 /**
  * Model column indices used by the switches below and by the panel's sorter, so they must stay in
  * step with getColumnCount.
  */
 public static final int COL_NAME    = 0;
 public static final int COL_TYPE    = 1;
 public static final int COL_REMARKS = 2;

 /**
  * Registers at once, so events can reach this model before any table is attached to it.
  */
 public FactionOccupiedSystemsView(Faction faction)
  {
  this.faction = faction;
  faction.addFactionListener(this);
  }

 /**
  * Takes a model index, so callers working from a sorted or filtered table must convert the view
  * row first.
  */
 public SolarModel getSystem(int index)        {  return systems.get(index); }
 public void       dispose()                   {  faction.removeFactionListener(this); }
 public int        getRowCount()               {  return systems.size(); }
 public int        getColumnCount()            {  return 3; }
 
 @Override
 public String getColumnName(int column)
  {
  switch(column)
   {
   case COL_NAME:
    return "Name";
   case COL_TYPE:
    return "Type";
   case COL_REMARKS:
    return "Remarks";
   // A label is returned for out-of-range columns so that a stray index does not throw.
   default:
    return "col " + column;
   }
  }
 
 @Override
 public Class<?> getColumnClass(int column)
  {
  switch(column)
   {
   case COL_NAME: 
    return String.class;
   case COL_TYPE:
    return String.class;
   case COL_REMARKS:
    return String.class;
   default:
    return Object.class;
   }
  }
 
 @Override
 public Object getValueAt(int row, int column) 
  {
  // Throws IndexOutOfBoundsException if the row is past the current list size.
  SolarModel model = systems.get(row);
  switch(column)
   {
   case COL_NAME: 
    return model.getName();
   case COL_TYPE:
    return model.getBriefSystem();
   case COL_REMARKS:
    return model.getAllRemarks();
   default:
    return null;
   }
  }

 /**
  * The events from here to factionNameChanged do not affect this table and are ignored.
  */
 @Override
 public void factionFleetImage(Faction faction, Collection<Fleet> fleets) {}
 
 @Override
 public void factionFleetAdded(Faction faction, Fleet fleet) {}
 
 @Override
 public void factionFleetRemoved(Faction faction, Fleet fleet, SolarModel loc) {}

 @Override
 public void factionAgentImage(Faction faction, Collection<Agent> agents) {}

 @Override
 public void factionAgentAdded(Faction faction, Agent agent) {}

 @Override
 public void factionAgentRemoved(Faction faction, Agent agent) {}
 
 @Override
 public void factionShipDesignImage(Faction faction, Collection<MobileHullDesign> designs) {}

 @Override
 public void factionShipDesignAdded(Faction faction, MobileHullDesign design) {}

 @Override
 public void factionShipDesignUpdated(Faction faction, MobileHullDesign design) {}

 @Override
 public void factionShipDesignRemoved(Faction faction, MobileHullDesign design) {}

 @Override
 public void factionDramsUpdated(Faction faction, BigInteger drams) {}

 @Override
 public void factionStructureDesignImage(Faction faction, Collection<StaticHullDesign> designs) {}

 @Override
 public void factionStructureDesignAdded(Faction faction, StaticHullDesign design) {}

 @Override
 public void factionStructureDesignUpdated(Faction faction, StaticHullDesign design) {}

 @Override
 public void factionStructureDesignRemoved(Faction faction, StaticHullDesign design) {}
 
 @Override
 public void factionDemandImage(Faction faction, Collection<FactionDemand> demands) {}

 @Override
 public void factionDemandAdded(Faction faction, FactionDemand demand) {}

 @Override
 public void factionDemandRemoved(Faction faction, FactionDemand demand) {}

 @Override
 public void factionMessageImage(Faction faction, Collection<Message> messages) {}

 @Override
 public void factionMessageAdded(Faction faction, Message message) {}

 @Override
 public void factionMessageRemoved(Faction faction, Message message) {}

 @Override
 public void factionNewsImage(Faction faction, Collection<NewsItem> news) {}

 @Override
 public void factionNewsItemAdded(Faction faction, NewsItem item) {}

 @Override
 public void factionNewsItemRemoved(Faction faction, NewsItem item) {}

 @Override
 public void factionAllianceUpdated(Faction faction, Alliance alliance) {}

 @Override
 public void factionNameChanged(Faction faction, String name) {}
 
 /**
  * A full snapshot of the occupied systems, which discards any rows built up from earlier add and
  * remove events.
  */
 @Override
 public void factionOccupiedSystemImage(Faction faction, final Collection<SolarModel> sys) 
  {
  SwingUtilities.invokeLater
   (
   new Runnable()
    {
    @Override
    public void run()
     {
     // The collection is copied so that later changes the caller makes to it do not reach the
     // table.
     systems = new ArrayList<SolarModel>(sys);
     fireTableDataChanged();
     }
    }
   );
  }
 
 @Override
 public void factionOccupiedSystemAdded(Faction faction, final SolarModel system) 
  {
  SwingUtilities.invokeLater
   (
   new Runnable()
    {
    @Override
    public void run()
     {
     // The new row index is the size before the add, so with 3 rows the system lands at index 3
     // and rows 3 to 3 are reported as inserted.
     int row = systems.size();
     systems.add(system);
     fireTableRowsInserted(row, row);
     }
    }
   );
  }
 
 @Override
 public void factionOccupiedSystemRemoved(Faction faction, final SolarModel system) 
  {
  SwingUtilities.invokeLater
   (
   new Runnable()
    {
    @Override
    public void run()
     {
     // Found by equals. When the system is absent the result is -1 and nothing fires; when it is
     // listed twice, only the first copy is removed.
     int row = systems.indexOf(system);
     if (row >= 0)
      {
      systems.remove(row);
      fireTableRowsDeleted(row, row);
      }
     }
    }
   );
  }
  
 @Override
 public void factionPendingLegislationImage(Faction faction, Collection<PendingLegislation> legislation) {}
 
 @Override
 public void governmentUpdated(Faction faction, Government government) {}
 }
