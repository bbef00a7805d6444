/*
 * A left-aligned panel holding a single table that shows the base's module progress, drawn with
 * LongProgressRenderer. Callers run renderTick periodically, and each call fires an update for row
 * 0 so the table reads the member's current values again.
 */
package diaspora.solar.object.fleet.member;

import diaspora.DiasporaContext;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressRenderer;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class LightweightBaseControlPanel extends JPanel {

	  private final DiasporaContext context;
	  private final LightweightBaseFleetMember member;
	  
	  private AbstractTableModel modulesTableModel;

	  public LightweightBaseControlPanel( final DiasporaContext context, final LightweightBaseFleetMember member ) {
	    this.context = context;
	    this.member = member;
	    initPanel();
	  }

	  private void initPanel() {
	    modulesTableModel = new LightweightBaseRealEstateTableModel( member );

	    this.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
	    final FlowLayout propertiesLayout = new FlowLayout( FlowLayout.LEFT );
		{
	      final JPanel propertiesPanel = new JPanel( propertiesLayout );
		  final JTable table = new JTable( modulesTableModel );
		  // The model declares column 0 as LongProgress, so this renderer draws that column.
		  table.setDefaultRenderer( LongProgress.class, new LongProgressRenderer() );
		    
		  // The width is capped at 800, and the height is fixed at the preferred height measured
		  // here. Since the model always has one row, that height does not change later.
		  table.setMaximumSize( new Dimension( 800, table.getPreferredSize().height ) );
		  table.setPreferredSize( table.getMaximumSize() );

		  JPanel ijp = new JPanel();
		  ijp.setLayout( new BoxLayout( ijp, BoxLayout.Y_AXIS ) );
		  ijp.add( table.getTableHeader() );
		  ijp.add( table );
		  ijp.setMaximumSize( table.getMaximumSize() );
		    
	      propertiesPanel.add( ijp );
	      // The maximum height is two FlowLayout vertical gaps (5 each by default, so 10) plus the
	      // header and table heights. This keeps the vertical BoxLayout from stretching this row
	      // when extra space is available.
	      propertiesPanel.setMaximumSize( new Dimension( 1000, propertiesLayout.getVgap() * 2 + table.getTableHeader().getPreferredSize().height + table.getPreferredSize().height ) );
	      this.add( propertiesPanel );
	      propertiesPanel.setAlignmentX( JPanel.LEFT_ALIGNMENT );
	      table.setAlignmentX( JTable.LEFT_ALIGNMENT );
	      table.getTableHeader().setAlignmentX( JTable.LEFT_ALIGNMENT );
	    }
	    this.setAlignmentX( JPanel.LEFT_ALIGNMENT );
	  }

	  public void renderTick() {
	    // The update is posted with invokeLater so table events fire on the event thread whatever
	    // thread calls renderTick, and it is deferred even when the caller is already on that
	    // thread.
	    SwingUtilities.invokeLater( new Runnable() {
	        public void run() {
	          // Only row 0 is refreshed because the model has exactly one row.
	          modulesTableModel.fireTableRowsUpdated( 0,  0 );
		}
		    } );
	  }	
}
