package diaspora.agent.belief;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.Agent;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermEditorContainer;
import diaspora.agent.term.TermEditorUtil;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.AsteroidBeltTypeConstant;
import diaspora.agent.term.constant.AttitudeConstant;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.agent.term.constant.DesignationConstant;
import diaspora.agent.term.constant.FactionConstant;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.FleetListConstant;
import diaspora.agent.term.constant.FreightTypeConstant;
import diaspora.agent.term.constant.FreightTypeSetConstant;
import diaspora.agent.term.constant.LocalSystemConstant;
import diaspora.agent.term.constant.ManifestConstant;
import diaspora.agent.term.constant.MiningResourceTypeConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.agent.term.constant.StringConstant;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.agent.term.constant.SystemListConstant;
import diaspora.agent.term.function.orbitable.SystemPrimaryStar;
import diaspora.command.ToolAction;
import diaspora.freight.FreightType;
import diaspora.freight.Manifest;
import diaspora.info.InfoPanel;
import diaspora.resource.ResourceType;
import diaspora.solar.ResourceBeltType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Tab that lists an agent's beliefs and lets the user add and delete them and set their values: a
 * click on the value of a belief opens the menu of constants of its type.
 */
public class BeliefSetViewPanel extends InfoPanel implements TermEditorContainer {

	private final Agent agent;

	private final BeliefSetView view;

	private final JTable table;

	/**
	 * The table model listens to the belief set from construction until dispose.
	 */
	public BeliefSetViewPanel( final DiasporaContext context, final Agent agent ) {
		super( "Beliefs" );

		this.agent = agent;
		// The table model listens to the belief set, so it must be released through dispose().
		this.view = new BeliefSetView( agent.getBeliefSet() );
		this.table = new JTable( view );
		// Single selection, because delete acts on exactly one belief.
		table.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

		setLayout( new BorderLayout() );

		final JPanel panel = new JPanel( new BorderLayout() );
		final JScrollPane scrollPane = new JScrollPane( table );
		scrollPane.setPreferredSize( new Dimension( 400, 200 ) );
		panel.add( scrollPane, BorderLayout.CENTER );

		final JToolBar bar = new JToolBar( SwingConstants.VERTICAL );

		final ToolAction addAction = new ToolAction( IconLoader.getIcon( "diaspora/icons/dias_add.png" ), "add belief" ) {
			public void actionPerformed( final ActionEvent event ) {
				addBelief();
			}
		};

		final ToolAction deleteAction = new ToolAction( IconLoader.getIcon( "diaspora/icons/dias_delete.png" ), "delete belief" ) {
			public void actionPerformed( final ActionEvent event ) {
				final int row = table.getSelectedRow();
				if ( row < 0 ) {
					return;
				}
				// The view row is converted to a model index, so sorting the table cannot select
				// the wrong belief.
				final String key = view.getBelief( table.convertRowIndexToModel( row ) ).getKey();
				// A belief that a behaviour or service reads stays, so no term is left without its
				// value.
				final String user = agent.depends( key );
				if ( user != null ) {
					JOptionPane.showMessageDialog( BeliefSetViewPanel.this, "Belief \"" + key + "\" is used by " + user + ".", "Delete belief", JOptionPane.WARNING_MESSAGE );
					return;
				}
				// The table follows the removal through its view; nothing is refreshed here.
				if ( JOptionPane.showConfirmDialog( BeliefSetViewPanel.this, "Really delete belief \"" + key + "\"?", "Confirm belief deletion", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) {
					agent.getBeliefSet().remove( key );
				}
			}
		};
		// Starts disabled, because nothing is selected yet.
		deleteAction.setEnabled( false );

		table.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
			public void valueChanged( final ListSelectionEvent event ) {
				// Waits until the selection settles, so a drag does not toggle the action at each
				// step.
				if ( !event.getValueIsAdjusting() ) {
					deleteAction.setEnabled( table.getSelectedRow() >= 0 );
				}
			}
		} );

		// A click in the value column opens the menu that replaces the belief's value.
		table.addMouseListener( new MouseAdapter() {
			public void mouseClicked( final MouseEvent event ) {
				final int row = table.rowAtPoint( event.getPoint() );
				final int column = table.columnAtPoint( event.getPoint() );
				// View column index 2 is taken as the value column; clicks anywhere else are
				// ignored.
				if ( row < 0 || column != 2 ) {
					return;
				}
				final Belief belief = view.getBelief( table.convertRowIndexToModel( row ) );
				final JPopupMenu popup = TermEditorUtil.getTermPopupMenu( context, BeliefSetViewPanel.this, agent, getEditor( belief ), BeliefSetViewPanel.this, table, false );
				// No menu appears when none is returned for the belief.
				if ( popup != null ) {
					popup.show( table, event.getX(), event.getY() );
				}
			}
		} );

		bar.add( new JButton( addAction ) );
		bar.add( new JButton( deleteAction ) );
		bar.setFloatable( false );
		panel.add( bar, BorderLayout.EAST );
		panel.setBorder( new TitledBorder( "Beliefs" ) );

		add( panel, BorderLayout.CENTER );
	}

	/**
	 * Asks for the key and type of a new belief, which starts without a value.
	 */
	private void addBelief() {
		final String key = JOptionPane.showInputDialog( this, "Belief name", "Create new belief", JOptionPane.QUESTION_MESSAGE );
		// Cancel (null) and blank input add nothing. The key is stored trimmed, so " fuel " and
		// "fuel" are the same key.
		if ( key == null || key.trim().length() == 0 ) {
			return;
		}
		final List<TermType> types = new ArrayList<TermType>();
		for ( final TermType type : TermType.values() ) {
			// Predicates are not values, so no belief holds one.
			if ( type != TermType.Predicate ) {
				types.add( type );
			}
		}
		// The first offered type is preselected, so the order of TermType decides the default.
		final Object type = JOptionPane.showInputDialog( this, "Belief type", "Create new belief", JOptionPane.QUESTION_MESSAGE, null, types.toArray(), types.get( 0 ) );
		if ( type == null ) {
			return;
		}
		try {
			// A key the set refuses comes back as IllegalArgumentException; its message is shown
			// to the user.
			agent.getBeliefSet().add( key.trim(), (TermType) type, null );
		} catch ( final IllegalArgumentException e ) {
			JOptionPane.showMessageDialog( this, e.getMessage(), "Create new belief", JOptionPane.WARNING_MESSAGE );
		}
	}

	/**
	 * Editor of a belief's value. A belief holds constants only, so any other term is refused.
	 */
	private TermEditor getEditor( final Belief belief ) {
		// A new editor is built for each click, bound to the clicked belief.
		return new TermEditor() {
			@Override
			public void set( final Term term ) {
				if ( term instanceof ConstantTerm ) {
					// The term is initialised for this agent before the belief set holds it.
					term.init( agent );
					agent.getBeliefSet().put( belief.getKey(), (ConstantTerm) term );
				} else {
					JOptionPane.showMessageDialog( BeliefSetViewPanel.this, "A belief holds a constant value only.", "Set belief", JOptionPane.WARNING_MESSAGE );
				}
			}

			@Override
			public TermType getType() {
				// The belief's declared type, which holds even when no value is set.
				return belief.getType();
			}

			@Override
			public Term get() {
				// A belief without a value offers a blank constant, which the menus can read.
				final Term value = agent.getBeliefSet().get( belief.getKey() );
				return value != null ? value : getBlankTerm( belief.getType() );
			}
		};
	}

	/**
	 * A term of the type without a value (a blank constant), to start a value from; null for no
	 * type.
	 */
	public static Term getBlankTerm( final TermType type ) {
		if ( type == null ) {
			return null;
		}
		switch ( type ) {
			case AsteroidBeltType: return new AsteroidBeltTypeConstant((ResourceBeltType)null);
			case Attitude: return new AttitudeConstant();
			case Designation: return new DesignationConstant();
			case Faction: return new FactionConstant();
			case Fleet: return new FleetConstant();
			case FleetList: return new FleetListConstant();
			case FreightType: return new FreightTypeConstant((FreightType)null);
			case FreightTypeSet: return new FreightTypeSetConstant();
			// Manifest and Orbitable get a built value rather than a null one: an empty manifest,
			// and the primary star of a blank system constant.
			case Manifest: return new ManifestConstant(new Manifest());
			case MiningResourceType: return new MiningResourceTypeConstant((ResourceType)null);
			case Number: return new NumberConstant();
			case Orbitable: return new SystemPrimaryStar(new LocalSystemConstant());
			case String: return new StringConstant();
			case System: return new SystemConstant();
			case SystemList: return new SystemListConstant();
			// Predicate, and any type not listed above, has no blank term and gives null.
			default: return null;
		}
	}

	/**
	 * The table follows the belief set through its view, so only a repaint is needed.
	 */
	@Override
	public void refreshTermEditor( final Object termContext ) {
		table.repaint();
	}

	@Override
	public void dispose() {
		// Ends the table model's listening to the belief set.
		view.dispose();
	}
}
