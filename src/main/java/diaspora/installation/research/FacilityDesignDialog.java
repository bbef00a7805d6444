/*
 * Modal dialog that lets the user pick one or more facility designs from a table of type and
 * specialization pairs, plus one shared module count. The table is backed by
 * FacilityDesignWizardTableModel. After the dialog closes, the caller checks isCancelled and, if
 * it is false, calls getFacilityDesigns, which writes the spinner's module count onto each
 * selected row's design. Both buttons hide and dispose the dialog, and closing the window disposes
 * it; only Ok clears the cancelled flag.
 */
package diaspora.installation.research;

import diaspora.DiasporaContext;
import diaspora.faction.Proficiency;
import diaspora.renderer.FacilityTypeRenderer;
import diaspora.renderer.ProficiencyRenderer;
import diaspora.swing.DiasporaSwingUtilities;
import diaspora.swing.LongSpinnerNumberModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

public class FacilityDesignDialog extends JDialog
{
    private final static Logger logger = Logger.getLogger( FacilityDesignDialog.class.getName() );

    private final DiasporaContext context;
    private final FacilityDesignWizardTableModel tableModel;
    private final JTable table;
    private final JSpinner spinModules;
    
    /**
     * Starts true, so closing the window without pressing a button counts as a cancel.
     */
    private boolean cancelled = true;
    
    public FacilityDesignDialog( Window window, DiasporaContext context, boolean includeNullType )
    {
        // APPLICATION_MODAL blocks the rest of the application while the dialog is shown, so the
        // caller's setVisible(true) returns only once it is hidden.
        super( window, "New Facility", ModalityType.APPLICATION_MODAL );
        
        this.tableModel = new FacilityDesignWizardTableModel( includeNullType );
        this.table = new JTable( tableModel );
        
        setLayout( new BorderLayout() );
        
        this.context = context;
        
        // getFacilityDesigns casts this spinner's value to long, which works only while the model
        // yields Long values.
        spinModules = DiasporaSwingUtilities.createLongJSpinner( new LongSpinnerNumberModel( 1l, 1l, Integer.MAX_VALUE ) );

        add( getMainPanel(), BorderLayout.CENTER );
        add( getButtonsPanel(), BorderLayout.SOUTH );
        
        setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
        setPreferredSize( new Dimension( 600, 800 ) );
    }
    
    private Component getFacilitiesTablePanel()
    {
        JPanel panel = new JPanel( new BorderLayout() );

        panel.add( new JScrollPane( table ), BorderLayout.CENTER );
        
        // Multiple-interval selection lets one dialog return several designs at once.
        table.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        table.setDefaultRenderer( FacilityType.class, new FacilityTypeRenderer() );
        table.setDefaultRenderer( Proficiency.class, new ProficiencyRenderer() );
        table.setAutoCreateRowSorter( true );
        // Each toggleSortOrder call makes its column the primary ascending key. Because type is
        // toggled last, rows sort by type first, and specialization breaks ties.
        table.getRowSorter().toggleSortOrder( FacilityDesignWizardTableModel.COL_SPECIALIZATION );
        table.getRowSorter().toggleSortOrder( FacilityDesignWizardTableModel.COL_TYPE );
        
        panel.setPreferredSize( new Dimension( 400, 300 ) );
        
        return panel;
    }
    
    private final Component getTitledComponent( Component comp, String title )
    {
        JPanel panel = new JPanel( new BorderLayout() );
        
        panel.add( comp, BorderLayout.CENTER );
        panel.setBorder( new TitledBorder( title ) );
        
        return panel;
    }
    
    private final Component getMainPanel()
    {
        JPanel panel = new JPanel( new BorderLayout() );
        
        panel.add( getTitledComponent( getFacilitiesTablePanel(), "Facilities" ), BorderLayout.CENTER );
        panel.add( getTitledComponent( spinModules, "Modules" ), BorderLayout.SOUTH );
        
        return panel;
    }
    
    public boolean isCancelled()
    {
        return cancelled;
    }
    
    /**
     * View rows are converted to model rows because sorting reorders the display. The returned
     * designs are the model's own objects, not copies, so setting their module count also changes
     * the model's entries. With nothing selected the list is empty.
     */
    public List<FacilityDesign>getFacilityDesigns()
    {
        List<FacilityDesign> designs = new LinkedList<>();
        
        for( int row : table.getSelectedRows() )
        {
            int rowModel = table.convertRowIndexToModel( row );
            FacilityDesign design = tableModel.getDesign( rowModel );
            design.setModules( (long)spinModules.getValue() );
            designs.add( design );
        }
        
        return designs;
    }
    
    private Component getButtonsPanel()
    {
        JPanel panel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
        
        JButton cancelButton = new JButton( "Cancel" );
        cancelButton.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                cancelled = true;
                FacilityDesignDialog.this.setVisible( false );
                FacilityDesignDialog.this.dispose();
            }});
        
        JButton okButton = new JButton( "Ok" );
        okButton.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Only this path marks the dialog as accepted.
                cancelled = false;
                FacilityDesignDialog.this.setVisible( false );
                FacilityDesignDialog.this.dispose();
            }} );

        panel.add( okButton );
        panel.add( cancelButton );
        
        return panel;
    }
}
