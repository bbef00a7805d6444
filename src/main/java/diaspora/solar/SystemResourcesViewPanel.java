/*
 * Builds, once at construction, a fixed list of rows for a solar model: one per resource zone,
 * carrying the zone, and one per kind of indigenous life, without a zone. The rows are filled only
 * in wizard mode or when the volume has been player scanned; otherwise the table stays empty until
 * the panel is built again. The table model answers each cell from that list, leaving the numeric
 * cells null for life rows. A row sorter orders the rows by the column the user picks.
 */
package diaspora.solar;

import diaspora.DiasporaContext;
import diaspora.info.InfoPanel;
import diaspora.renderer.LongRenderer;
import diaspora.renderer.SystemResourceRenderer;
import diaspora.resource.IndigenousLife;
import diaspora.resource.ResourceZone;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Panel listing what a system offers: one row per resource zone, with its yield, abundance and
 * daily extraction, and one per kind of indigenous life. Details stay hidden until the player
 * has scanned the system, except in wizard mode.
 */
@SuppressWarnings("serial")
public class SystemResourcesViewPanel extends InfoPanel {

  /**
   * Column indexes shared by getColumnName, getColumnClass and getValueAt; getColumnCount returns
   * 4, which must match them.
   */
  private static final int COL_RESOURCE = 0;
  private static final int COL_YIELD = 1;
  private static final int COL_ABUNDANCE = 2;
  private static final int COL_EXTRACTION = 3;

  /**
   * Read by the ResourcesView constructor, so both fields must be assigned before that model is
   * created.
   */
  private final DiasporaContext context;
  private final SolarModel solarModel;

  /**
   * Each row is a resource and, for mined resources, its zone; life rows have no zone.
   */
  private static final class Row {
    private final SystemResource resource;
    /**
     * Null for indigenous life rows, which have no yield, abundance or extraction.
     */
    private final ResourceZone zone;

    private Row(SystemResource resource, ResourceZone zone) {
      this.resource = resource;
      this.zone = zone;
    }
  }

  /**
   * An inner class, so its constructor reads the panel's context and solarModel directly.
   */
  private final class ResourcesView extends AbstractTableModel {
    private final List<Row> rows = new ArrayList<Row>();

    private ResourcesView() {
      // Scan state is checked only here; a system scanned after the panel is built does not gain
      // rows.
      if (context.isWizardMode() || solarModel.getVolume().isPlayerScanned()) {
        for (ResourceZone zone : solarModel.getResourceZones().values()) {
          // Zone rows come in the order of the map's values; the sorter can reorder them on
          // screen.
          rows.add(new Row(new SystemResource(zone.getType()), zone));
        }
        for (IndigenousLife life : solarModel.getIndigenousLife()) {
          rows.add(new Row(new SystemResource(life), null));
        }
      }
    }

    @Override
    public int getRowCount() {
      return rows.size();
    }

    @Override
    public int getColumnCount() {
      return 4;
    }

    @Override
    public String getColumnName(int col) {
      switch (col) {
      case COL_RESOURCE: return "Resource";
      case COL_YIELD: return "Yield";
      case COL_ABUNDANCE: return "Abundance";
      case COL_EXTRACTION: return "Daily Extraction (SCU)";
      default: return null;
      }
    }

    @Override
    public Class<?> getColumnClass(int col) {
      switch (col) {
      case COL_RESOURCE: return SystemResource.class;
      case COL_EXTRACTION: return Long.class;
      // Yield and abundance fall to the default and are reported as Integer, matching the Integer
      // values getValueAt builds.
      default: return Integer.class;
      }
    }

    @Override
    public Object getValueAt(int row, int col) {
      Row r = rows.get(row);
      switch (col) {
      case COL_RESOURCE: return r.resource;
      // Life rows return null in the three numeric columns instead of a number.
      case COL_YIELD: return r.zone == null ? null : Integer.valueOf(r.zone.getYield());
      case COL_ABUNDANCE: return r.zone == null ? null : Integer.valueOf(r.zone.getAbundance());
      case COL_EXTRACTION: return r.zone == null ? null : Long.valueOf(r.zone.getMaxDailyExtraction());
      default: return null;
      }
    }
  }

  public SystemResourcesViewPanel(final DiasporaContext context, final SolarModel solarModel) {
    super("Resources");
    this.context = context;
    this.solarModel = solarModel;
    setLayout(new BorderLayout());
    // The model is created only after both fields are set, since its constructor reads them.
    ResourcesView view = new ResourcesView();
    JTable table = new JTable(view);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    table.getTableHeader().setReorderingAllowed(false);
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setDefaultRenderer(SystemResource.class, new SystemResourceRenderer());
    table.setDefaultRenderer(Long.class, new LongRenderer());
    // The sorter compares values of the reported column class; resource cells compare by resource
    // name through SystemResource.compareTo.
    table.setRowSorter(new TableRowSorter<ResourcesView>(view));
    add(new JScrollPane(table), BorderLayout.CENTER);
  }

  /**
   * Nothing to release: the model is a fixed list and no listener was registered.
   */
  @Override
  public void dispose() {
  }
}
