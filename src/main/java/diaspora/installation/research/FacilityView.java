/*
 * Adapts an installation's research facilities to a Swing table model. Each row is one facility,
 * and the six columns show its type, input parameters, module count against target, construction
 * progress, current task and task progress. Rows come from a private list seeded from the research
 * model when the view is built. After that the list changes only through addFacility and
 * removeFacility. Those two methods, like update, post their work to the Swing event thread, so
 * each list edit and its table event run together there, in call order. Cell values are read live
 * from each Facility whenever the table asks.
 */
package diaspora.installation.research;

import diaspora.installation.Installation;
import diaspora.renderer.LongProgress;
import diaspora.renderer.TaskDescriptor;
import diaspora.renderer.TimeProgress;
import diaspora.renderer.TimedTaskProgress;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FacilityView extends AbstractTableModel
{
    /**
     * Column indices shared by getColumnName, getColumnClass and getValueAt. getColumnCount
     * returns 6, so a new column needs a new constant here and a higher count there.
     */
    public static final int COL_TYPE = 0;
    public static final int COL_SPECIALIZATION = 1;
    public static final int COL_MODULES = 2;
    public static final int COL_CONSTRUCTION = 3;
    public static final int COL_TASK = 4;
    public static final int COL_PROGRESS = 5;

    private final Installation installation;
    /**
     * Rows in display order: index i is table row i. This is the view's own list, so facilities
     * added to the research model later show up only if addFacility is called.
     */
    private final List<Facility> facilities = new ArrayList<>();

    public FacilityView (Installation installation)
    {
        this.installation = installation;

        facilities.addAll(installation.getResearchModel().getFacilities());
    }

    public Facility getFacility (int index)
    {
        // The row index maps straight into the list; an index outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return facilities.get(index);
    }

    public void update()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // An empty list would give the row range 0..-1, so no event is fired then.
                if (facilities.size() > 0)
                {
                    fireTableRowsUpdated(0, facilities.size() - 1);
                }
            }
        });
    }

    public void addFacility (final Facility facility)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // The append and the insert event run together on the event thread, so the new row
                // is always the last index. For example, a list of 3 becomes 4 and row 3 is
                // announced.
                facilities.add(facility);
                int size = facilities.size();
                fireTableRowsInserted(size - 1, size - 1);
            }
        });
    }

    public void removeFacility (final Facility facility)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // A facility not in the list, or one already removed by an earlier queued call,
                // gives -1 and is ignored. indexOf matches by equals.
                int index = facilities.indexOf(facility);
                if (index >= 0)
                {
                    facilities.remove(index);
                    fireTableRowsDeleted(index, index);
                }
            }
        });
    }

    @Override
    public int getRowCount()
    {
        return facilities.size();
    }

    @Override
    public int getColumnCount()
    {
        return 6;
    }

    @Override
    public String getColumnName (int col)
    {
        String str = null;
        switch (col)
        {
        case COL_TYPE:
            str = "Type";
            break;
        case COL_SPECIALIZATION:
            str = "Specialization";
            break;
        case COL_MODULES:
            str = "Modules";
            break;
        case COL_CONSTRUCTION:
            str = "Construction";
            break;
        case COL_TASK:
            str = "Task";
            break;
        case COL_PROGRESS:
            str = "Task Progress";
            break;
        default:
            str = "col " + col;
        }
        return str;
    }

    @Override
    public Class<?> getColumnClass (int col)
    {
        Class<?> cls = null;
        switch (col)
        {
        case COL_TYPE:
            cls = FacilityType.class;
            break;
        case COL_SPECIALIZATION:
            cls = ResearchInputParameters.class;
            break;
        case COL_MODULES:
            cls = LongProgress.class;
            break;
        case COL_CONSTRUCTION:
            cls = TimedTaskProgress.class;
            break;
        case COL_TASK:
            cls = TaskDescriptor.class;
            break;
        case COL_PROGRESS:
            cls = TimeProgress.class;
            break;
        default:
            cls = Object.class;
        }
        return cls;
    }

    @Override
    public Object getValueAt (int row, int col)
    {
        Object o = null;

        // Once the installation is destroyed, every cell reads as null and the facilities are not
        // touched.
        if (!installation.isDestroyed())
        {
            Facility facility = facilities.get(row);
            switch (col)
            {
            case COL_TYPE:
                o = facility.getFacilityType();
                break;
            case COL_SPECIALIZATION:
                o = facility.getResearchInputParameters();
                break;
            case COL_MODULES:
                // A new LongProgress pairing the current and specified module counts is built on
                // every call, for example 3 of 5 modules.
                o = new LongProgress(facility.getModules(), facility
                        .getSpecifiedModules());
                break;
            case COL_CONSTRUCTION:
                o = facility.getConstructionProgress();
                break;
            case COL_TASK:
                o = facility.getTaskDescriptor();
                break;
            case COL_PROGRESS:
                o = facility.getTaskProgress();
                break;
            default:
                o = null;
            }
        }

        return o;
    }

}
