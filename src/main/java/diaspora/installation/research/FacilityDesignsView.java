/*
 * Table model over a private list of facility designs, showing each design's type, specialization
 * and module count. Adds and removes are deferred to the Swing event thread with invokeLater.
 * There the list changes and the matching row event fires together, after the calling method has
 * already returned. Only the module column can be edited, and only when the model was built as
 * editable; edits write directly into the FacilityDesign objects, which are shared with the
 * caller.
 */
package diaspora.installation.research;

import diaspora.faction.Proficiency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FacilityDesignsView extends AbstractTableModel
{
    private ArrayList<FacilityDesign> designs;
    
    private static final int COL_TYPE = 0;
    private static final int COL_SPECIALIZATION = 1;
    private static final int COL_MODULES = 2;
    
    private final boolean editable;
    
    public FacilityDesignsView( Collection<FacilityDesign> designs, boolean editable )
    {
        // The list is copied but the designs inside it are not, so adds and removes leave the
        // caller's collection alone while the design objects stay shared.
        this.designs = new ArrayList<>();
        this.designs.addAll( designs );
        this.editable = editable;
    }
    
    public List<FacilityDesign> getDesigns()
    {
        return designs;
    }
    
    public FacilityDesign getDesign( int row )
    {
        return designs.get( row );
    }
    
    public void addFacilityDesign( FacilityDesign design )
    {
        SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run()
            {
                // The size is read inside the runnable, so the inserted index matches the list as
                // it is at that moment, even after other queued adds have run.
                int row = designs.size();
                designs.add( design );
                fireTableRowsInserted( row, row );
            }} );
    }

    public void removeFacilityDesign( FacilityDesign design )
    {
        SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run()
            {
                // FacilityDesign defines no equals, so indexOf matches only this exact object; a
                // design that is not present is silently ignored.
                int row = designs.indexOf( design );
                if( row >= 0 )
                {
                    designs.remove( row );
                    fireTableRowsDeleted( row, row );
                }
            }} );
    }

    @Override
    public int getRowCount()
    {
        return designs.size();
    }

    @Override
    public int getColumnCount()
    {
        return 3;
    }

    @Override
    public String getColumnName( int column )
    {
        switch( column )
        {
            case COL_TYPE:
                return "Type";
            case COL_SPECIALIZATION:
                return "Specialization";
            case COL_MODULES:
                return "Modules";
            default:
                return "col " + column;
        }
    }

    @Override
    public Class<?> getColumnClass( int columnIndex )
    {
        switch( columnIndex )
        {
            case COL_TYPE:
                return FacilityType.class;
            case COL_SPECIALIZATION:
                return Proficiency.class;
            case COL_MODULES:
                return Long.class;
            default:
                return Object.class;
        }
    }

    @Override
    public Object getValueAt( int rowIndex, int columnIndex )
    {
        FacilityDesign design = designs.get( rowIndex );
        
        switch( columnIndex )
        {
            case COL_TYPE:
                return design.getType();
            case COL_SPECIALIZATION:
                return design.getSpecialization();
            case COL_MODULES:
                return design.getModules();
            default:
                return null;
        }
    }

    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
        return editable && ( columnIndex == COL_MODULES );
    }

    @Override
    public void setValueAt( Object value, final int rowIndex, int columnIndex )
    {
        FacilityDesign design = designs.get( rowIndex );
        
        // Non-numeric values and other columns are ignored. The module count changes at once,
        // while the update event is posted later on the event thread.
        if( ( columnIndex == COL_MODULES ) && ( value instanceof Number ) )
        {
            design.setModules( ((Number)value).longValue() );
            SwingUtilities.invokeLater( new Runnable() {
                @Override
                public void run()
                {
                    fireTableRowsUpdated( rowIndex, rowIndex );
                }});
        }
    }

}
