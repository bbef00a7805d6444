/*
 * Builds a scrolling Swing view of one fleet member: a mind section with attribute and capability
 * tables on the left and a skill table in the centre, followed by the member's hull configuration
 * panel when the member supplies one. The constructor registers this panel as a listener on the
 * member, and dispose() unregisters it and disposes the hull panel. Parent-frame visibility
 * changes are passed on to the hull panel. For extensible members with a hull panel, a toolbar on
 * the east side scales all modules by 2 or 5.
 */
package diaspora.solar.object.fleet.member;

import diaspora.DiasporaContext;
import diaspora.info.InfoPanel;
import diaspora.installation.factory.Factory;
import diaspora.installation.research.Facility;
import diaspora.solar.object.fleet.Fleet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

public class FleetMemberViewPanel extends InfoPanel implements FleetMemberListener {
	private final static Logger logger = Logger.getLogger( FleetMemberViewPanel.class.getName() );

	private final DiasporaContext context;
	private final FleetMember member;
	private final JLabel labName = new JLabel();

	private final InfoPanel hullConfigurationPanel;


	public FleetMemberViewPanel( final DiasporaContext context, final FleetMember member ) {
		super( "Configuration" );
		this.context = context;
		this.member = member;
		this.setLayout( new BorderLayout() );
		

		// This must be assigned before getMainPanel() runs in the constructor, because
		// getMainPanel reads this field; if it were assigned later, the field would still be null
		// and the hull section and toolbar would be left out.
		hullConfigurationPanel = member.getConfigurationPanel();
		

		// This registration is undone only in dispose(); until then the member keeps a reference
		// to this panel.
		member.addFleetMemberListener( this );

		// The scroll pane fills the centre region; getMainPanel may also add a toolbar to this
		// panel's EAST region as a side effect.
		this.add( new JScrollPane( getMainPanel(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED ) );
		this.setPreferredSize( new Dimension( 800,800 ) );
	}

	private Component getMainPanel() {
		final JPanel panel = new JPanel();
		panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
		
		panel.add( getMindPanel() );
		
		// Members without a hull configuration panel show only the mind section, and they get no
		// scale toolbar even if they are extensible.
		if ( null != hullConfigurationPanel ) {
			panel.add( hullConfigurationPanel );
			if ( member.isExtensible() ) {
				// The toolbar goes on the outer panel rather than the scrolled content, so it
				// stays in view while the content scrolls.
				final JToolBar jToolBar = new JToolBar( JToolBar.VERTICAL );
				final JButton button2 = new JButton( "x2" );
				button2.addActionListener( new ActionListener() {
					public void actionPerformed( ActionEvent e ) {
						member.scale( 2 );
					}
				} );
				button2.setToolTipText( "all modules x2" );

				jToolBar.add( button2 );

				final JButton button5 = new JButton( "x5" );
				button5.addActionListener( new ActionListener() {
					public void actionPerformed( ActionEvent e ) {
						member.scale( 5 );
					}
				} );
				button5.setToolTipText( "all modules x5" );

				jToolBar.add( button5 );
				// A non-floatable toolbar stays fixed at the east edge and cannot be dragged into
				// its own window.
				jToolBar.setFloatable( false );
				this.add( jToolBar, BorderLayout.EAST );
			}
		}

		return panel;
	}

	private Component getMindPanel() {
		final JPanel mindPanel = new JPanel( new BorderLayout() );
		mindPanel.add( getWestMindPanel(), BorderLayout.WEST );
		mindPanel.add( getSkillPanel(), BorderLayout.CENTER );
		
		final Dimension dim = new Dimension(400,300);
		mindPanel.setPreferredSize( dim );
		return mindPanel;
	}
	
	private Component getWestMindPanel() {
		JPanel panel = new JPanel();
		
		panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
	
		final JComponent attrPanel = getAttributePanel();
		attrPanel.setAlignmentX( JComponent.LEFT_ALIGNMENT );
		panel.add( attrPanel );
		JComponent extraPanel; 
		extraPanel = getCapabilitiesPanel();
		extraPanel.setAlignmentX( JComponent.LEFT_ALIGNMENT );
		panel.add( extraPanel );
		
		return panel;
	}

	private JComponent getAttributePanel() {
		final JPanel jp = new JPanel();
		jp.setLayout( new BoxLayout(jp,BoxLayout.Y_AXIS) );
		{
			// The header is added by hand because a JTable shows its header automatically only
			// when it sits inside a JScrollPane.
			final JTable table = new JTable( member.getAttributeModel().getView() );
			// The view must have at least two columns; getColumn throws if an index is missing.
			table.getColumnModel().getColumn( 0 ).setPreferredWidth( 250 );
			table.getColumnModel().getColumn( 1 ).setPreferredWidth( 100 );
			jp.add( table.getTableHeader() );
			jp.add( table );
		}
		jp.setBorder( new TitledBorder( "Attributes" ) );
		return jp;
	}

	private JComponent getCapabilitiesPanel() {
		final JPanel jp = new JPanel();
		jp.setLayout( new BoxLayout(jp,BoxLayout.Y_AXIS) );
		{
			final JTable table = new JTable( member.getCapabilitiesView() );
			table.getColumnModel().getColumn( 0 ).setPreferredWidth( 250 );
			table.getColumnModel().getColumn( 1 ).setPreferredWidth( 100 );
			jp.add( table.getTableHeader() );
			jp.add( table );
		}
		jp.setBorder( new TitledBorder( "Capabilities" ) );
		return jp;
	}

	private Component getSkillPanel() {
		final JPanel panel = new JPanel();
		panel.setLayout( new BoxLayout(panel,BoxLayout.Y_AXIS) );
		{
			final JTable table = new JTable( member.getSkillModel().getView() );
			table.getColumnModel().getColumn( 0 ).setPreferredWidth( 250 );
			table.getColumnModel().getColumn( 1 ).setPreferredWidth( 100 );
			// The skill view needs three columns, one more than the attribute and capability
			// views.
			table.getColumnModel().getColumn( 2 ).setPreferredWidth( 50 );
			panel.add( table.getTableHeader() );
			panel.add( table );
		}
		panel.setBorder( new TitledBorder( "Skills" ) );
		
		final Dimension dim = new Dimension(400,200);
		panel.setPreferredSize( dim );
		
		
		return panel;
	}

	
	/**
	 * Undoes the constructor's listener registration and releases the hull panel; call it when the
	 * panel is discarded.
	 */
	public void dispose() {
		member.removeFleetMemberListener( this );
		if ( null != hullConfigurationPanel ) {
			hullConfigurationPanel.dispose();			
		}
	}


	/**
	 * Only the name event changes state here; the other listener callbacks are empty.
	 */
	public void fleetMemberNameChanged( FleetMember fleetMember, String newName ) {
		labName.setText( newName );
	}


	public void fleetMemberFleetChanged( FleetMember fleetMember, Fleet newFleet ) {
	}

	public void fleetMemberDesignationChanged( FleetMember fleetMember, Designation newDesignation ) {
	}

	public void fleetMemberHullModelUpdated( FleetMember fleetMember, FleetMemberHullModel currentHullModel ) {
	}

	public void fleetMemberMountsUpdated( FleetMember fleetMember ) {
	}

	public void fleetMemberEquipmentUpdated( FleetMember fleetMember ) {
	}

	/* (non-Javadoc)
	 * @see diaspora.info.InfoPanel#setParentFrameVisible(boolean)
	 */
	public void setParentFrameVisible( boolean parentFrameVisible ) {
		// The hull panel may run its own timed work, so it has to see the same visibility as this
		// panel.
		super.setParentFrameVisible( parentFrameVisible );
		if ( null != hullConfigurationPanel ) {
			hullConfigurationPanel.setParentFrameVisible( parentFrameVisible );
		}
	}

	public void fleetMemberFactoryAdded( FleetMember fleetMember, Factory factory ) {
		// NOOP
	}
	public void fleetMemberFactoryRemoved( FleetMember fleetMember, Factory factory ) {
		// NOOP
	}

    public void fleetMemberFacilityAdded( FleetMember fleetMember, Facility facility ) {
    	// NOOP
	}

    public void fleetMemberFacilityRemoved( FleetMember fleetMember, Facility facility ) {
    	// NOOP
	}
}
