/*
 * Read-only two-column table model listing one FacilityDesign, each with one module, for every
 * specialization option of each facility type. The rows are built once in the constructor, in enum
 * order and then option order, and never change afterwards. FacilityDesignDialog reads them back
 * by model row through getDesign.
 */
package diaspora.installation.research;

import diaspora.faction.Proficiency;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class FacilityDesignWizardTableModel extends AbstractTableModel
{
    private ArrayList<FacilityDesign> designs;
    
    /**
     * Column indices that FacilityDesignDialog also uses to set up its row sorter.
     */
    public final static int COL_TYPE = 0;
    public final static int COL_SPECIALIZATION = 1;
    
    public FacilityDesignWizardTableModel( boolean includeNullDesign )
    {
        designs = new ArrayList<>();
        for( FacilityType type : FacilityType.values() )
        {
            // Vacant's options array is null, so it is handled apart from the others: it gets one
            // row with a null specialization, and only when the caller asks for it.
            if( type == FacilityType.Vacant )
            {
                if( includeNullDesign )
                {
                    designs.add( new FacilityDesign( type, 1, null ) );
                }
            }
            else
            {
                // Each option of the other types becomes its own row. Incremental and Xenoanalysis
                // list 24 options each, giving 48 rows, or 49 when Vacant is included.
                for( Proficiency specialization : type.getSpecializationOptions() )
                {
                    designs.add( new FacilityDesign( type, 1, specialization ) );
                }
            }
        }
    }
    
    public List<FacilityDesign> getDesigns()
    {
        return designs;
    }
    
    public FacilityDesign getDesign( int row )
    {
        return designs.get( row );
    }

    @Override
    public int getRowCount()
    {
        return designs.size();
    }

    @Override
    public int getColumnCount()
    {
        return 2;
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
            // Unexpected column indices fall back to a generic label here, to Object as the class
            // and to null as the value.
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
            default:
                return null;
        }
    }
}
