/*
 * Shows a faction's proficiency map as a two-column Swing table of name and level, copying each
 * map entry into a row list when it is built. The table reads only that row list, never the map.
 * refresh rebuilds the rows from FactionKnowledge.getProficiencies() and fires row deleted,
 * inserted and updated events that match the change in size. update only repaints the rows already
 * held. Both defer their work to the event dispatch thread with SwingUtilities.invokeLater, so the
 * change shows after the current event finishes.
 */
package diaspora.faction;

import java.util.ArrayList;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ProficienciesView extends AbstractTableModel
{
    private final FactionKnowledge model;
    /**
     * Row order follows the iteration order of the proficiency map's entry set, and rows are
     * addressed by their position in this list.
     */
    private ArrayList<KnowledgeValue> factors = new ArrayList<>();
    
    public static final int
        COL_NAME = 0,
        COL_VALUE = 1;
    
    private static class KnowledgeValue
    {
        private Proficiency factor;
        private ProficiencyLevel value;
        
        public KnowledgeValue(Proficiency factor, ProficiencyLevel value)
        {
            this.factor = factor;
            this.value = value;
        }
    }
    
    public ProficienciesView(FactionKnowledge knowledge)
    {
        model = knowledge;
        
        for (Map.Entry<Proficiency, ProficiencyLevel> e : model.getProficiencies().entrySet())
        {
            factors.add(new KnowledgeValue(e.getKey(), e.getValue()));
        }
    }
    
    public FactionKnowledge getModel()
    {
        return model;
    }
    
    /**
     * A row outside 0 to getRowCount() - 1 makes ArrayList.get throw IndexOutOfBoundsException.
     */
    public ProficiencyLevel getValue(int row)
    {
        return factors.get(row).value;
    }
    
    @Override
    public int getRowCount()
    {
        return factors.size();
    }

    @Override
    public int getColumnCount()
    {
        return 2;
    }
    
    @Override
    public String getColumnName(int column)
    {
        switch(column)
        {
            case COL_NAME:
                return "Name";
                
            case COL_VALUE:
                return "Value";
                
            default:
                // Only reached for a column index beyond the two declared ones.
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
                
            case COL_VALUE:
                return ProficiencyLevel.class;
                
            default:
                return Object.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        final KnowledgeValue v = factors.get(row);
        
        switch(col)
        {
            case COL_NAME:
                // Proficiency.toString returns its display label, not the constant name.
                return v.factor.toString();
                
            case COL_VALUE:
                return v.value;
                
            default:
                return null;
        }
    }

    /**
     * The row list is cleared and refilled on the event dispatch thread, which is the same thread
     * the table reads it from.
     */
    public void refresh()
    {
        final Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                int s0 = factors.size();
                factors.clear();
                
                for (Map.Entry<Proficiency, ProficiencyLevel> k : model.getProficiencies().entrySet())
                {
                    factors.add(new KnowledgeValue(k.getKey(), k.getValue()));
                }
                
                int s1 = factors.size();
                
                // For example, shrinking from 5 to 3 rows deletes rows 3..4 and updates rows 0..2,
                // and growing from 2 to 4 inserts rows 2..3 and updates rows 0..1. Equal non-zero
                // sizes update every row. When both sizes are 0 no event fires, because an update
                // over 0..-1 would be an empty range.
                if (s0 > s1)
                {
                    fireTableRowsDeleted(s1, s0 - 1);
                    
                    if (s1 > 0)
                    {
                        fireTableRowsUpdated(0, s1 - 1);
                    }
                }
                else if (s0 < s1)
                {
                    fireTableRowsInserted(s0, s1 - 1);
                    
                    if (s0 > 0)
                    {
                        fireTableRowsUpdated(0, s0 - 1);
                    }
                }
                else if (s0 > 0)
                {
                    fireTableRowsUpdated(0, s0 - 1);
                }
            }
        };
        
        SwingUtilities.invokeLater(r);
    }
    
    /**
     * The map is not read again, so rows added to or removed from the model since the last refresh
     * stay out of the table.
     */
    public void update()
    {
        final Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                int s0 = getRowCount();
                
                if (s0 > 0)
                {
                    fireTableRowsUpdated(0, s0 - 1);
                }
            }
        };
        
        SwingUtilities.invokeLater(r);
    }
    
}
