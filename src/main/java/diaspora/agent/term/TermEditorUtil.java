/*
 * Builds the Swing popup menus and value dialogs that let a user replace one term inside an
 * agent's term tree with another term of the same type. getTermPopupMenu picks a per-type builder
 * from the type the editor reports. Each builder offers up to four kinds of entry: fixed constants
 * (some opened through a dialog), variables read by key from the agent's belief set or its
 * faction's variable definitions, function or predicate templates filled with placeholder
 * constants, and a few special terms such as "this" or "local". Each selection ends by handing a
 * term to termEditor.set and then calling container.refreshTermEditor(termContext). The
 * show*ConstantDialog methods return a new constant on confirm and null on cancel, and their
 * callers change nothing on null.
 */
package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.predicate.AttitudeEqualsPredicate;
import diaspora.agent.predicate.DesignationEqualsPredicate;
import diaspora.agent.predicate.FactionEqualsPredicate;
import diaspora.agent.predicate.FleetEqualsPredicate;
import diaspora.agent.predicate.HasExportsOfTypesPredicate;
import diaspora.agent.predicate.HasExportsPredicate;
import diaspora.agent.predicate.HasTributePredicate;
import diaspora.agent.predicate.IsBehaviourTargetPredicate;
import diaspora.agent.predicate.IsFleetMemberOfPredicate;
import diaspora.agent.predicate.IsHostilePredicate;
import diaspora.agent.predicate.IsMobilePredicate;
import diaspora.agent.predicate.IsSystemMemberOfPredicate;
import diaspora.agent.predicate.IsTrackedPredicate;
import diaspora.agent.predicate.NumberEqualsPredicate;
import diaspora.agent.predicate.NumberGreaterThanEqualsPredicate;
import diaspora.agent.predicate.NumberGreaterThanPredicate;
import diaspora.agent.predicate.NumberLessThanEqualsPredicate;
import diaspora.agent.predicate.NumberLessThanPredicate;
import diaspora.agent.predicate.Predicate;
import diaspora.agent.predicate.StringEqualsPredicate;
import diaspora.agent.predicate.SystemEqualsPredicate;
import diaspora.agent.predicate.True;
import diaspora.agent.term.AsteroidBeltTypeTerm;
import diaspora.agent.term.AttitudeTerm;
import diaspora.agent.term.DesignationTerm;
import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.FreightTypeSetTerm;
import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.ManifestTerm;
import diaspora.agent.term.MiningResourceTypeTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.OrbitableTerm;
import diaspora.agent.term.StringTerm;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermEditorContainer;
import diaspora.agent.term.TermType;
import diaspora.agent.term.belief.AsteroidBeltTypeBeliefTerm;
import diaspora.agent.term.belief.AttitudeBeliefTerm;
import diaspora.agent.term.belief.DesignationBeliefTerm;
import diaspora.agent.term.belief.FactionBeliefTerm;
import diaspora.agent.term.belief.FleetBeliefTerm;
import diaspora.agent.term.belief.FleetListBeliefTerm;
import diaspora.agent.term.belief.FreightTypeBeliefTerm;
import diaspora.agent.term.belief.FreightTypeSetBeliefTerm;
import diaspora.agent.term.belief.ManifestBeliefTerm;
import diaspora.agent.term.belief.MiningResourceTypeBeliefTerm;
import diaspora.agent.term.belief.NumberBeliefTerm;
import diaspora.agent.term.belief.OrbitableBeliefTerm;
import diaspora.agent.term.belief.StringBeliefTerm;
import diaspora.agent.term.belief.SystemBeliefTerm;
import diaspora.agent.term.belief.SystemListBeliefTerm;
import diaspora.agent.term.client.FleetClient;
import diaspora.agent.term.constant.AsteroidBeltTypeConstant;
import diaspora.agent.term.constant.AttitudeConstant;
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
import diaspora.agent.term.constant.OrbitableConstant;
import diaspora.agent.term.constant.OurFactionConstant;
import diaspora.agent.term.constant.StringConstant;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.agent.term.constant.SystemListConstant;
import diaspora.agent.term.constant.ThisFleetConstant;
import diaspora.agent.term.function.attitude.FactionAttitude;
import diaspora.agent.term.function.designation.FleetDesignation;
import diaspora.agent.term.function.faction.FleetFaction;
import diaspora.agent.term.function.fleet.GetFleet;
import diaspora.agent.term.function.fleetlist.ReverseFleetList;
import diaspora.agent.term.function.fleetlist.RotateFleetList;
import diaspora.agent.term.function.fleetlist.ShuffleFleetList;
import diaspora.agent.term.function.number.Add;
import diaspora.agent.term.function.number.BehaviourTargetCount;
import diaspora.agent.term.function.number.Divide;
import diaspora.agent.term.function.number.FleetThreat;
import diaspora.agent.term.function.number.FreightLoad;
import diaspora.agent.term.function.number.FreightSpace;
import diaspora.agent.term.function.number.FreightTypeLoad;
import diaspora.agent.term.function.number.FreightTypeSpace;
import diaspora.agent.term.function.number.Max;
import diaspora.agent.term.function.number.Min;
import diaspora.agent.term.function.number.MiningOutputSpace;
import diaspora.agent.term.function.number.Multiply;
import diaspora.agent.term.function.number.NumberConditional;
import diaspora.agent.term.function.number.ReplenishmentsDays;
import diaspora.agent.term.function.number.SparesDays;
import diaspora.agent.term.function.number.Subtract;
import diaspora.agent.term.function.number.TributeTimeElapsedPct;
import diaspora.agent.term.function.orbitable.SystemPrimaryStar;
import diaspora.agent.term.function.system.FleetLocation;
import diaspora.agent.term.function.system.GetSystem;
import diaspora.agent.term.function.systemlist.ReverseSystemList;
import diaspora.agent.term.function.systemlist.RotateSystemList;
import diaspora.agent.term.function.systemlist.ShuffleSystemList;
import diaspora.agent.term.variable.global.AsteroidBeltTypeGlobalVariableTerm;
import diaspora.agent.term.variable.global.AttitudeGlobalVariableTerm;
import diaspora.agent.term.variable.global.DesignationGlobalVariableTerm;
import diaspora.agent.term.variable.global.FactionGlobalVariableTerm;
import diaspora.agent.term.variable.global.FleetGlobalVariableTerm;
import diaspora.agent.term.variable.global.FleetListGlobalVariableTerm;
import diaspora.agent.term.variable.global.FreightTypeGlobalVariableTerm;
import diaspora.agent.term.variable.global.FreightTypeSetGlobalVariableTerm;
import diaspora.agent.term.variable.global.ManifestGlobalVariableTerm;
import diaspora.agent.term.variable.global.MiningResourceTypeGlobalVariableTerm;
import diaspora.agent.term.variable.global.NumberGlobalVariableTerm;
import diaspora.agent.term.variable.global.OrbitableGlobalVariableTerm;
import diaspora.agent.term.variable.global.StringGlobalVariableTerm;
import diaspora.agent.term.variable.global.SystemGlobalVariableTerm;
import diaspora.agent.term.variable.global.SystemListGlobalVariableTerm;
import diaspora.agent.term.variable.system.AsteroidBeltTypeFactionVariableTerm;
import diaspora.agent.term.variable.system.AttitudeFactionVariableTerm;
import diaspora.agent.term.variable.system.DesignationFactionVariableTerm;
import diaspora.agent.term.variable.system.FactionFactionVariableTerm;
import diaspora.agent.term.variable.system.FleetFactionVariableTerm;
import diaspora.agent.term.variable.system.FleetListFactionVariableTerm;
import diaspora.agent.term.variable.system.FreightTypeFactionVariableTerm;
import diaspora.agent.term.variable.system.FreightTypeSetFactionVariableTerm;
import diaspora.agent.term.variable.system.ManifestFactionVariableTerm;
import diaspora.agent.term.variable.system.MiningResourceTypeFactionVariableTerm;
import diaspora.agent.term.variable.system.NumberFactionVariableTerm;
import diaspora.agent.term.variable.system.OrbitableFactionVariableTerm;
import diaspora.agent.term.variable.system.StringFactionVariableTerm;
import diaspora.agent.term.variable.system.SystemFactionVariableTerm;
import diaspora.agent.term.variable.system.SystemListFactionVariableTerm;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.faction.variable.system.SystemDialog;
import diaspora.freight.FreightType;
import diaspora.freight.FreightTypeSet;
import diaspora.freight.Manifest;
import diaspora.resource.ResourceType;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Holds only static members. Every menu builder takes the same group of arguments (context, parent
 * component, agent, editor, container and term context) and captures them in its anonymous
 * listeners, so a built menu stays bound to the one editor and container it was made for. A menu
 * must be rebuilt to reflect a changed agent, belief set or faction.
 */
public final class TermEditorUtil {
	
	/**
	 * The constructor is private and empty, so no instance can be made outside the class.
	 */
	private TermEditorUtil() {
		
	}
	
	/**
	 * Writes text as a link whose href is the key of a term editor, which is how the term views
	 * find the editor for a click. The text is escaped, so a name such as "a<b" shows as typed.
	 */
	public static final void appendLink(final StringBuilder sb, final String key, final String text) {
		// Only the visible text passes through the escaping loop below; the key is copied into the
		// href exactly as supplied, between the double quotes.
		sb.append( "<a href=\"" ).append( key ).append( "\">" );
		// A String argument resolves to the String.valueOf(Object) overload, so a null text prints
		// as the four letters "null" instead of throwing. Characters are then copied one by one,
		// with the four markup characters replaced by entities: "R&D <x>" becomes "R&amp;D
		// &lt;x&gt;".
		for( final char c : String.valueOf( text ).toCharArray() ) {
			switch( c ) {
			case '<': sb.append( "&lt;" ); break;
			case '>': sb.append( "&gt;" ); break;
			case '&': sb.append( "&amp;" ); break;
			// Escaping the double quote too means the escaped text would also stay intact inside
			// an attribute value, not just between tags.
			case '"': sb.append( "&quot;" ); break;
			default: sb.append( c );
			}
		}
		// The closing tag is written even for empty text, so an empty name yields an empty link
		// element whose href still holds the key.
		sb.append( "</a>" );
	}
	
	/**
	 * Chooses one of sixteen builders from termEditor.getType(). Only the fleet builder receives
	 * fleetClientAllowed; every other builder has no such parameter. The local starts as null and
	 * no default branch assigns it, so a type matching none of the cases makes this method return
	 * null, which callers must be ready to handle.
	 */
	public static final JPopupMenu getTermPopupMenu(final DiasporaContext context, final Component parentComponent, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext, boolean fleetClientAllowed) {
		JPopupMenu menu = null;
		// Switching on the enum constant names alone is how Java reads enum case labels, so labels
		// such as Number and String here name TermType values, not the java.lang classes.
		switch( termEditor.getType() ) {
		case Attitude:
			menu = getAttitudePopupMenu( context, parentComponent, agent, termEditor, container, termContext );
			break;
		case Designation:
			menu = getDesignationPopupMenu( context, parentComponent, agent, termEditor, container, termContext );
			break;
		case Faction:
			menu = getFactionPopupMenu( context, parentComponent, agent, termEditor, container, termContext );
			break;
		case Fleet:
			// The fleet branch is the only one that forwards fleetClientAllowed, which decides
			// whether the fleet menu gets its extra "client" entry.
			menu = getFleetPopupMenu( context, parentComponent, agent, termEditor, container, termContext, fleetClientAllowed );
			break;
		case FreightType:
			menu = getFreightTypePopupMenu( context, parentComponent, agent, termEditor, container, termContext );		
			break;
		case FreightTypeSet:
			menu = getFreightTypeSetPopupMenu( context, parentComponent, agent, termEditor, container, termContext );
			break;
		case Number:
			menu = getNumberPopupMenu( context, parentComponent, agent, termEditor, container, termContext );
			break;
		case String:
			menu = getStringPopupMenu( context, parentComponent, agent, termEditor, container, termContext );
			break;
		case System:
			menu = getSystemPopupMenu( context, parentComponent, agent, termEditor, container, termContext );
			break;
		case AsteroidBeltType:
			menu = getAsteroidBeltTypePopupMenu( context, parentComponent, agent, termEditor, container, termContext );	
			break;
		case MiningResourceType:
			menu = getMiningResourceTypePopupMenu( context, parentComponent, agent, termEditor, container, termContext );
			break;
		case Orbitable:		
			menu = getOrbitablePopupMenu( context, parentComponent, agent, termEditor, container, termContext );
			break;
		case Manifest:
			menu = getManifestPopupMenu( context, parentComponent, agent, termEditor, container, termContext );
			break;
		case Predicate:
			menu = getPredicatePopupMenu( context, parentComponent, agent, termEditor, container, termContext );
			break;
		case FleetList:
			menu = getFleetListPopupMenu( context, parentComponent, agent, termEditor, container, termContext );
			break;
		case SystemList:	
			menu = getSystemListPopupMenu( context, parentComponent, agent, termEditor, container, termContext );
			break;
		}		
		
		// Returns whatever the chosen builder produced, or the initial null when no case matched.
		return menu;
	}
	
	/**
	 * Casts the editor's current term to Predicate, so calling this for an editor whose term is
	 * not a Predicate throws ClassCastException. The first entry changes the existing predicate in
	 * place; every later entry builds a new predicate, gives it placeholder constant arguments
	 * that match its label, calls init(agent) and replaces the edited term.
	 */
	public static final JPopupMenu getPredicatePopupMenu(final DiasporaContext context, final Component parentComponent, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		// The predicate is captured once, when the menu is built; the negate listener flips this
		// very object rather than fetching the editor's term again when clicked.
		final Predicate p = (Predicate)termEditor.get();
		
		final JPopupMenu menu = new JPopupMenu();
		
		// The titled border labels the popup with the kind of term it edits; each builder sets its
		// own title the same way.
		menu.setBorder( new TitledBorder( "Predicate" ) );
		
		final JCheckBoxMenuItem negate = new JCheckBoxMenuItem( "negate" );
		// The listener toggles from the predicate's own negation flag, not from the checkbox's
		// selected state, so one click turns false into true or true into false whatever the
		// checkbox shows.
		negate.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Negation is changed on the existing object and termEditor.set is not called, so
				// the editor still holds the same term reference afterwards.
				p.setNegation( !p.isNegation() );
				
				// The refresh is needed here even though nothing was set, because the term changed
				// in place and the container shows the new negation only after it redraws the
				// editor for this context.
				container.refreshTermEditor( termContext );
			}
		});
		
		// The checkbox shows the negation state as it was when the menu was built; each time the
		// menu opens it is built anew and so shows the current state.
		negate.setSelected( p.isNegation() );
		
		menu.add( negate );
		
		// The separator divides the single in-place modifier above from the replacement templates
		// below.
		menu.addSeparator();
		
		// Each template item follows the same order: create the predicate, set an argument array
		// whose length and element types match the label, call init(agent) once those arguments
		// are in place, hand the predicate to the editor, then refresh. The user then edits each
		// placeholder argument through its own typed menu.
		JMenuItem menuItem = new JMenuItem( "Equal( attitude, attitude )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final Predicate predicate = new AttitudeEqualsPredicate();
				// Two fresh AttitudeConstant objects fill the two attitude slots; each starts with
				// whatever value the no-argument constructor gives and is meant to be changed
				// later through the Attitude menu.
				predicate.setTerms( new Term[]{ new AttitudeConstant(), new AttitudeConstant() } );
				predicate.init( agent );
				
				// Setting the new predicate drops the old one, including any negation flag it
				// carried, since the new object is built from scratch.
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		menuItem = new JMenuItem( "Equal( designation, designation )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final Predicate predicate = new DesignationEqualsPredicate();
				predicate.setTerms( new Term[]{ new DesignationConstant(), new DesignationConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		menuItem = new JMenuItem( "Equal( faction, faction )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final Predicate predicate = new FactionEqualsPredicate();
				predicate.setTerms( new Term[]{ new FactionConstant(), new FactionConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		menuItem = new JMenuItem( "Equal( fleet, fleet )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final Predicate predicate = new FleetEqualsPredicate();
				predicate.setTerms( new Term[]{ new FleetConstant(), new FleetConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );		
		
		// The comparison templates for numbers (Equal, GreaterThanOrEqual, GreaterThan,
		// LessThanOrEqual, LessThan) all take two NumberConstant placeholders; only the predicate
		// class differs.
		menuItem = new JMenuItem( "Equal( num, num )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final Predicate predicate = new NumberEqualsPredicate();
				predicate.setTerms( new Term[]{ new NumberConstant(), new NumberConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		menuItem = new JMenuItem( "Equal( string, string )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final Predicate predicate = new StringEqualsPredicate();
				predicate.setTerms( new Term[]{ new StringConstant(), new StringConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		menuItem = new JMenuItem( "Equal( system, system )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final Predicate predicate = new SystemEqualsPredicate();
				predicate.setTerms( new Term[]{ new SystemConstant(), new SystemConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		menuItem = new JMenuItem( "GreaterThanOrEqual( num, num )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final Predicate predicate = new NumberGreaterThanEqualsPredicate();
				predicate.setTerms( new Term[]{ new NumberConstant(), new NumberConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		menuItem = new JMenuItem( "GreaterThan( num, num )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final Predicate predicate = new NumberGreaterThanPredicate();
				predicate.setTerms( new Term[]{ new NumberConstant(), new NumberConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		// HasExports takes two fleets, so both slots get a FleetConstant placeholder in positions
		// 0 and 1.
		menuItem = new JMenuItem( "HasExports( Fleet, Fleet )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final Predicate predicate = new HasExportsPredicate();
				predicate.setTerms( new Term[]{ new FleetConstant(), new FleetConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		// The three-argument form differs from the plain HasExports item by a third slot at index
		// 2, a FreightTypeSetConstant, matching the "FreightTypes" in its label; the order of the
		// array follows the label.
		menuItem = new JMenuItem( "HasExports( Fleet, Fleet, FreightTypes )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final Predicate predicate = new HasExportsOfTypesPredicate();
				predicate.setTerms( new Term[]{ new FleetConstant(), new FleetConstant(), new FreightTypeSetConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		menuItem = new JMenuItem( "HasTribute( Fleet, Fleet )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final Predicate predicate = new HasTributePredicate();
				predicate.setTerms( new Term[]{ new FleetConstant(), new FleetConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );	
		
		// Mixed types: slot 0 is a fleet and slot 1 a string, so each slot later opens a different
		// typed menu.
		menuItem = new JMenuItem( "IsBehaviourTarget( Fleet, String )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final Predicate predicate = new IsBehaviourTargetPredicate();
				predicate.setTerms( new Term[]{ new FleetConstant(), new StringConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		// The second slot is a FleetListConstant, so the predicate pairs one fleet with a list of
		// fleets.
		menuItem = new JMenuItem( "IsFleetMemberOf( Fleet, FleetList )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final Predicate predicate = new IsFleetMemberOfPredicate();
				predicate.setTerms( new Term[]{ new FleetConstant(), new FleetListConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		// Same shape as IsFleetMemberOf, but for star systems: a SystemConstant in slot 0 and a
		// SystemListConstant in slot 1.
		menuItem = new JMenuItem( "IsSystemMemberOf( System, SystemList )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final Predicate predicate = new IsSystemMemberOfPredicate();
				predicate.setTerms( new Term[]{ new SystemConstant(), new SystemListConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		menuItem = new JMenuItem( "IsMobile( Fleet )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final Predicate predicate = new IsMobilePredicate();
				// A one-element argument array, since IsMobile takes a single fleet.
				predicate.setTerms( new Term[]{ new FleetConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		menuItem = new JMenuItem( "IsTracked( Fleet )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final Predicate predicate = new IsTrackedPredicate();
				predicate.setTerms( new Term[]{ new FleetConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		menuItem = new JMenuItem( "IsHostile( Faction, Faction )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final Predicate predicate = new IsHostilePredicate();
				// IsHostile compares two factions, so both slots are FactionConstant placeholders
				// that open the Faction menu when edited.
				predicate.setTerms( new Term[]{ new FactionConstant(), new FactionConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		menuItem = new JMenuItem( "LessThanOrEqual( num, num )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final Predicate predicate = new NumberLessThanEqualsPredicate();
				predicate.setTerms( new Term[]{ new NumberConstant(), new NumberConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		menuItem = new JMenuItem( "LessThan( num, num )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final Predicate predicate = new NumberLessThanPredicate();
				predicate.setTerms( new Term[]{ new NumberConstant(), new NumberConstant() } );
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		// True is the only template with no setTerms call, as its label lists no arguments; it is
		// still initialised with the agent before being set.
		menuItem = new JMenuItem( "True()" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final Predicate predicate = new True();
				predicate.init( agent );
				
				termEditor.set( predicate );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		return menu;
	}
	
	/**
	 * Opens a FleetDialog owned by the window that contains parentComponent;
	 * SwingUtilities.getWindowAncestor gives null when the component is not inside a window. The
	 * agent's faction and the current fleet are handed to the dialog. On confirm the chosen fleet
	 * is turned into a constant through FleetConstant.getFleetConstant; on cancel the method
	 * returns null.
	 */
	public static final FleetConstant showFleetConstantDialog(final Component parentComponent, final DiasporaContext context, final Faction agentFaction, final Fleet currentValue) {
		final FleetDialog dialog = new FleetDialog( SwingUtilities.getWindowAncestor( parentComponent ), context, agentFaction, currentValue );
		
		// pack sizes the dialog to its components' preferred sizes before it is shown.
		dialog.pack();
		dialog.setVisible( true );
		
		// The cancel flag and the chosen fleet are read as soon as setVisible returns, so the
		// result reflects the dialog's state at that moment.
		if( !dialog.isCancelled() ) {
			return FleetConstant.getFleetConstant( dialog.getFleet() );
		}
		else {
			return null;
		}
	}	

	/**
	 * Builds the Fleet menu in a fixed order: "this", "Constant...", an optional "var" submenu,
	 * the "function" submenu and, when fleetClientAllowed is true, a final "client" item.
	 */
	private static final JPopupMenu getFleetPopupMenu(final DiasporaContext context, final Component parentComponent, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext, boolean fleetClientAllowed) {
		final JPopupMenu menu = new JPopupMenu();
		
		menu.setBorder( new TitledBorder( "Fleet" ) );
		
		JMenuItem menuItem = new JMenuItem( "this" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// ThisFleetConstant is initialised with the agent before being set, so the editor
				// receives a term already tied to this agent.
				final ThisFleetConstant term = new ThisFleetConstant();
				term.init( agent );
				
				termEditor.set( term );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		menuItem = new JMenuItem( "Constant..." );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// The current term is evaluated for the agent, whatever kind it is, so a variable
				// or function term opens the dialog on the fleet it currently yields rather than
				// on its definition.
				final FleetTerm term = (FleetTerm)termEditor.get();
				final Fleet fleet = term.evaluate( agent );
				
				// The agent's faction is passed alongside the evaluated fleet to the shared dialog
				// helper, which also serves callers outside this menu.
				final FleetConstant constant = TermEditorUtil.showFleetConstantDialog( parentComponent, context, agent.getFaction(), fleet );
				
				// A null result means the dialog was cancelled, so the editor keeps its term and
				// no refresh is made.
				if( constant != null) {					
					termEditor.set( constant );					
					
					container.refreshTermEditor( termContext );
				}				
			}
		});
		menu.add( menuItem );		
		
		// The "var" submenu is filled from two sources below and is attached to the popup only if
		// at least one of them added something.
		final JMenu varMenu = new JMenu("var");		
		// The agent's belief set lists the keys of its Fleet-typed beliefs; each key becomes one
		// item under "agent".
		Set<String> keys = agent.getBeliefSet().getKeys( TermType.Fleet );
		// An empty key set adds no "agent" submenu at all instead of an empty one.
		if( keys.size() > 0 ) {
			final JMenu subMenu = new JMenu("agent");
			
			// The loop variable is final and fresh on each pass, so every listener captures its
			// own key: keys "home" and "target" yield two items building FleetBeliefTerm("home")
			// and FleetBeliefTerm("target").
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final FleetBeliefTerm term = new FleetBeliefTerm(key);
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				subMenu.add( menuItem );
			}
			
			varMenu.add( subMenu );
		}
		// The same local is reused for the faction's variable definitions of type Fleet; these
		// keys feed both the "global" and the "system" submenus.
		keys = agent.getFaction().getFactionVariableDefinitions().getKeys( TermType.Fleet );
		if( keys.size() > 0 ) {			
			final JMenu globalMenu = new JMenu("global");
			final JMenu systemMenu = new JMenu("system");
			
			// Each key produces two items with the same label, one under "global" building a
			// FleetGlobalVariableTerm and one under "system" building a FleetFactionVariableTerm.
			// A key "depot" therefore shows as both var > global > depot and var > system > depot.
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final FleetGlobalVariableTerm term = new FleetGlobalVariableTerm(key);
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				globalMenu.add( menuItem );
				
				// A new JMenuItem is needed for the second submenu because a Swing component can
				// have only one parent; re-adding the first item would move it out of "global".
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final FleetFactionVariableTerm term = new FleetFactionVariableTerm(key);
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				systemMenu.add( menuItem );
			}
			
			varMenu.add( globalMenu );			
			varMenu.add( systemMenu );
		}
		// getItemCount counts the attached submenus, so the value is 0, 1, 2 or 3; only 0, meaning
		// neither key set had entries, leaves "var" out of the popup.
		if( varMenu.getItemCount() > 0) {
			menu.add( varMenu );
		}
		
		// The "function" submenu is attached unconditionally, even though it holds a single item
		// here.
		final JMenu functionMenu = new JMenu("function");
		
		menuItem = new JMenuItem( "GetFleet( fleetlist, index )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final GetFleet fleet = new GetFleet();
				// Argument 0 is the fleet list and argument 1 the index, matching the order in the
				// label "GetFleet( fleetlist, index )".
				fleet.setTerms( new Term[] { new FleetListConstant(), new NumberConstant() } );
				
				termEditor.set( fleet );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menu.add( functionMenu );
		
		// The "client" entry exists only when the caller passes true, so one menu builder serves
		// editors where a FleetClient term is allowed and those where it is not.
		if ( fleetClientAllowed ) {
			
			menuItem = new JMenuItem( "client" );
			menuItem.addActionListener( new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					// FleetClient is initialised with the agent like the other special fleet terms
					// before being handed to the editor.
					final FleetClient term = new FleetClient();
					term.init( agent );
					
					termEditor.set( term );
					
					container.refreshTermEditor( termContext );
				}
			});
			menu.add( menuItem );	
		}
		
		return menu;
	}
	
	/**
	 * Same flow as the fleet dialog: a SystemDialog is owned by the window containing
	 * parentComponent, preselects currentValue, and on confirm its solar model becomes a constant
	 * through SystemConstant.getConstant; on cancel the result is null.
	 */
	public static final SystemConstant showSystemConstantDialog(final DiasporaContext context, final Component parentComponent, final SolarModel currentValue) {		
		final SystemDialog dialog = new SystemDialog( SwingUtilities.getWindowAncestor( parentComponent ), context, currentValue );
		
		dialog.pack();
		dialog.setVisible( true );
		
		if( !dialog.isCancelled() ) {
			return SystemConstant.getConstant( dialog.getSolarModel() );
		}
		else {
			return null;
		}
	}

	/**
	 * Builds the System menu: "local", "Constant...", an optional "var" submenu, then a "function"
	 * submenu with FleetLocation and GetSystem.
	 */
	private static final JPopupMenu getSystemPopupMenu(final DiasporaContext context, final Component parentComponent, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		final JPopupMenu menu = new JPopupMenu();
		
		menu.setBorder( new TitledBorder( "System" ) );
		
		JMenuItem menuItem = new JMenuItem( "local" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// LocalSystemConstant is initialised with the agent before being set, so it is
				// tied to this agent.
				final LocalSystemConstant localSystem = new LocalSystemConstant();
				localSystem.init( agent );
				
				termEditor.set( localSystem );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		menuItem = new JMenuItem( "Constant..." );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final SystemTerm term = (SystemTerm)termEditor.get();
				SolarModel currentValue = term.evaluate( agent );
				
				// if the current value is null, perhaps the agent is currently managing a star system.
				// in this case, try using that star system as the default value for this constant dialog
				if( currentValue == null && agent.getManaging() != null ) {
					currentValue = agent.getManaging().getSolarModel();
				}
				
				// By this point currentValue may be the evaluated term, the managed system's
				// model, or still null if neither was available; the dialog receives whichever
				// applies.
				final SystemConstant constant = TermEditorUtil.showSystemConstantDialog( context, parentComponent, currentValue );
				
				if( constant != null) {					
					termEditor.set( constant );
					
					container.refreshTermEditor( termContext );
				}
			}
		});
		menu.add( menuItem );		
		
		final JMenu varMenu = new JMenu("var");		
		// The belief keys are filtered by TermType.System, so only System-typed variables are
		// offered here, and likewise for the faction definitions below.
		Set<String> keys = agent.getBeliefSet().getKeys( TermType.System );
		if( keys.size() > 0 ) {
			final JMenu subMenu = new JMenu("agent");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final SystemBeliefTerm term = new SystemBeliefTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				subMenu.add( menuItem );
			}
			
			varMenu.add( subMenu );
		}
		keys = agent.getFaction().getFactionVariableDefinitions().getKeys( TermType.System );
		if( keys.size() > 0 ) {			
			final JMenu globalMenu = new JMenu("global");
			final JMenu systemMenu = new JMenu("system");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final SystemGlobalVariableTerm term = new SystemGlobalVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				globalMenu.add( menuItem );
				
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final SystemFactionVariableTerm term = new SystemFactionVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				systemMenu.add( menuItem );
			}
			
			varMenu.add( globalMenu );			
			varMenu.add( systemMenu );
		}
		if( varMenu.getItemCount() > 0) {
			menu.add( varMenu );
		}
		
		final JMenu functionMenu = new JMenu("function");
		
		menuItem = new JMenuItem( "FleetLocation( fleet )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final FleetLocation location = new FleetLocation();
				// FleetLocation takes one fleet argument and yields a system; its placeholder is a
				// default FleetConstant.
				location.setTerms( new Term[] { new FleetConstant() } );
				
				termEditor.set( location );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menuItem = new JMenuItem( "GetSystem( systemlist, index )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final GetSystem system = new GetSystem();
				// Argument 0 is the system list and argument 1 the index, matching "GetSystem(
				// systemlist, index )".
				system.setTerms( new Term[] { new SystemListConstant(), new NumberConstant() } );
				
				termEditor.set( system );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menu.add( functionMenu );
		
		return menu;
	}
	
	/**
	 * Unlike the other dialogs this one receives both a system and the current orbitable value.
	 * The constant it returns on confirm is built from two dialog results, the chosen solar model
	 * and the chosen orbitable, so both identify the new value; cancel returns null.
	 */
	public static final OrbitableConstant showOrbitableConstantDialog(final DiasporaContext context, final Component parentComponent, final SolarModel system, final OrbitableValue currentValue) {		
		final OrbitableDialog dialog = new OrbitableDialog( SwingUtilities.getWindowAncestor( parentComponent ), context, system, currentValue );
		
		dialog.pack();
		dialog.setVisible( true );
		
		if( !dialog.isCancelled() ) {
			return OrbitableConstant.getConstant( dialog.getSolarModel(), dialog.getOrbitable() );
		}
		else {
			return null;
		}
	}	
	
	/**
	 * Builds the Orbitable menu: "Constant...", an optional "var" submenu and a "function" submenu
	 * with SystemPrimaryStar. There is no special entry such as "this" or "local".
	 */
	private static final JPopupMenu getOrbitablePopupMenu(final DiasporaContext context, final Component parentComponent, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		final JPopupMenu menu = new JPopupMenu();
		
		menu.setBorder( new TitledBorder( "Orbitable" ) );
		
		JMenuItem menuItem = new JMenuItem( "Constant..." );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final OrbitableTerm term = (OrbitableTerm)termEditor.get();
				// The evaluated value is used twice: to pick the system the dialog opens on and as
				// the preselected orbitable.
				final OrbitableValue currentValue = term.evaluate( agent );
				
				SolarModel system = null;				
							
				// The system comes from the first source available: the current value's own
				// system; failing that, the system of whatever the agent manages; failing both it
				// stays null. For example, with no value and no managed object the dialog opens
				// with a null system and a null current value.
				if( currentValue != null ) {					
					system = currentValue.getSystem();	
				}
				else if( agent.getManaging() != null ) {
					system = agent.getManaging().getSolarModel();
				}
				
				final OrbitableConstant constant = TermEditorUtil.showOrbitableConstantDialog( context, parentComponent, system, currentValue );
				
				if( constant != null ) {
					termEditor.set( constant );
					
					container.refreshTermEditor( termContext );
				}
			}
		});
		menu.add( menuItem );		
		
		final JMenu varMenu = new JMenu("var");		
		Set<String> keys = agent.getBeliefSet().getKeys( TermType.Orbitable );
		if( keys.size() > 0 ) {
			final JMenu subMenu = new JMenu("agent");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final OrbitableBeliefTerm term = new OrbitableBeliefTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				subMenu.add( menuItem );
			}
			
			varMenu.add( subMenu );
		}
		keys = agent.getFaction().getFactionVariableDefinitions().getKeys( TermType.Orbitable );
		if( keys.size() > 0 ) {			
			final JMenu globalMenu = new JMenu("global");
			final JMenu systemMenu = new JMenu("system");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final OrbitableGlobalVariableTerm term = new OrbitableGlobalVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				globalMenu.add( menuItem );
				
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final OrbitableFactionVariableTerm term = new OrbitableFactionVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				systemMenu.add( menuItem );
			}
			
			varMenu.add( globalMenu );			
			varMenu.add( systemMenu );
		}
		if( varMenu.getItemCount() > 0) {
			menu.add( varMenu );
		}
		
		final JMenu functionMenu = new JMenu("function");
		
		menuItem = new JMenuItem( "SystemPrimaryStar( system )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final SystemPrimaryStar star = new SystemPrimaryStar();
				// SystemPrimaryStar turns a system argument into an orbitable result, so its one
				// placeholder is a SystemConstant.
				star.setTerms( new Term[] { new SystemConstant() } );
				
				termEditor.set( star );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		menu.add( functionMenu );
		
		return menu;
	}
	
	/**
	 * Note the argument order this dialog's constructor uses: owner window, current value, then
	 * context, unlike the fleet and system dialogs that take context second. On confirm a new
	 * FreightTypeSetConstant wraps the chosen set; on cancel null.
	 */
	public static final FreightTypeSetConstant showFreightTypeSetConstantDialog(final DiasporaContext context, final Component parentComponent, final FreightTypeSet currentValue) {		
		final FreightTypeSetDialog dialog = new FreightTypeSetDialog( SwingUtilities.getWindowAncestor( parentComponent ), currentValue, context );
		dialog.pack();

		dialog.setVisible( true );

		if( !dialog.isCancelled() ) {
			return new FreightTypeSetConstant( dialog.getSet() );
		}
		else {
			return null;
		}
	}
	
	/**
	 * The faction is passed to the FleetListDialog with the current list. A confirmed dialog
	 * yields a new FleetListConstant built from the dialog's list; cancel yields null.
	 */
	public static final FleetListConstant showFleetListConstantDialog(final DiasporaContext context, final Component parentComponent, final Faction faction, final FleetList currentValue) {
		final FleetListDialog dialog = new FleetListDialog( SwingUtilities.getWindowAncestor( parentComponent ), context, faction, currentValue );
		
		dialog.pack();
		dialog.setVisible( true );
		
		if( !dialog.isCancelled() ) {
			return new FleetListConstant( dialog.getFleetList() );
		}
		else {
			return null;
		}
	}
	
	/**
	 * Same pattern for system lists, without a faction argument: a new SystemListConstant on
	 * confirm, null on cancel.
	 */
	public static final SystemListConstant showSystemListConstantDialog(final DiasporaContext context, final Component parentComponent, final SystemList currentValue) {
		final SystemListDialog dialog = new SystemListDialog( SwingUtilities.getWindowAncestor( parentComponent ), context, currentValue );
		
		dialog.pack();
		dialog.setVisible( true );
		
		if( !dialog.isCancelled() ) {
			return new SystemListConstant( dialog.getSystemList() );
		}
		else {
			return null;
		}
	}

	/**
	 * Builds the FreightTypeSet menu with only "Constant..." and the optional "var" submenu; no
	 * function entries are offered for this type.
	 */
	private static final JPopupMenu getFreightTypeSetPopupMenu(final DiasporaContext context, final Component parentComponent, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		final JPopupMenu menu = new JPopupMenu();
		
		menu.setBorder( new TitledBorder( "FreightTypeSet" ) );
		
		JMenuItem menuItem = new JMenuItem( "Constant..." );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final FreightTypeSetTerm term = (FreightTypeSetTerm)termEditor.get();
				// The evaluated set preselects the dialog, so an edit starts from the term's
				// current result rather than an empty set.
				final FreightTypeSet currentValue = term.evaluate( agent );
				
				final FreightTypeSetConstant constant = TermEditorUtil.showFreightTypeSetConstantDialog( context, parentComponent, currentValue );
				
				if( constant != null ) {
					termEditor.set( constant );
					container.refreshTermEditor(termContext);
				}
			}
		});
		menu.add( menuItem );		
		
		final JMenu varMenu = new JMenu("var");		
		Set<String> keys = agent.getBeliefSet().getKeys( TermType.FreightTypeSet );
		if( keys.size() > 0 ) {
			final JMenu subMenu = new JMenu("agent");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final FreightTypeSetBeliefTerm term = new FreightTypeSetBeliefTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				subMenu.add( menuItem );
			}
			
			varMenu.add( subMenu );
		}
		keys = agent.getFaction().getFactionVariableDefinitions().getKeys( TermType.FreightTypeSet );
		if( keys.size() > 0 ) {			
			final JMenu globalMenu = new JMenu("global");
			final JMenu systemMenu = new JMenu("system");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final FreightTypeSetGlobalVariableTerm term = new FreightTypeSetGlobalVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				globalMenu.add( menuItem );
				
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final FreightTypeSetFactionVariableTerm term = new FreightTypeSetFactionVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				systemMenu.add( menuItem );
			}
			
			varMenu.add( globalMenu );			
			varMenu.add( systemMenu );
		}
		if( varMenu.getItemCount() > 0) {
			menu.add( varMenu );
		}
		
		return menu;
	}	

	/**
	 * Builds the FleetList menu: "Constant...", optional "var", and a "function" submenu of three
	 * list transforms.
	 */
	private static final JPopupMenu getFleetListPopupMenu(final DiasporaContext context, final Component parentComponent, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		final JPopupMenu menu = new JPopupMenu();
		
		menu.setBorder( new TitledBorder( "FleetList" ) );
		
		JMenuItem menuItem = new JMenuItem( "Constant..." );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final FleetListTerm term = (FleetListTerm)termEditor.get();
				final FleetList currentValue = term.evaluate( agent );			
				
				// The agent's faction is passed along so the list dialog receives the same faction
				// as the single-fleet dialog does.
				final FleetListConstant constant = TermEditorUtil.showFleetListConstantDialog( context, parentComponent, agent.getFaction(), currentValue );				
				
				if( constant != null ) {
					termEditor.set( constant );
					
					container.refreshTermEditor( termContext );
				}
			}
		});
		menu.add( menuItem );
		
		final JMenu varMenu = new JMenu("var");		
		Set<String> keys = agent.getBeliefSet().getKeys( TermType.FleetList );
		if( keys.size() > 0 ) {
			final JMenu subMenu = new JMenu("agent");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final FleetListBeliefTerm term = new FleetListBeliefTerm(key);
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				subMenu.add( menuItem );
			}
			
			varMenu.add( subMenu );
		}
		keys = agent.getFaction().getFactionVariableDefinitions().getKeys( TermType.FleetList );
		if( keys.size() > 0 ) {			
			final JMenu globalMenu = new JMenu("global");
			final JMenu systemMenu = new JMenu("system");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final FleetListGlobalVariableTerm term = new FleetListGlobalVariableTerm(key);
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				globalMenu.add( menuItem );
				
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final FleetListFactionVariableTerm term = new FleetListFactionVariableTerm(key);
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				systemMenu.add( menuItem );
			}
			
			varMenu.add( globalMenu );			
			varMenu.add( systemMenu );
		}
		if( varMenu.getItemCount() > 0) {
			menu.add( varMenu );
		}
		
		final JMenu functionMenu = new JMenu("function");
		
		menuItem = new JMenuItem( "ReverseFleetList( fleetlist )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final ReverseFleetList term = new ReverseFleetList();
				// ReverseFleetList takes one list argument; its placeholder is an
				// empty-constructor FleetListConstant.
				term.setTerms( new Term[]{ new FleetListConstant() } );
				
				termEditor.set( term );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menuItem = new JMenuItem( "RotateFleetList( fleetlist, distance )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final RotateFleetList term = new RotateFleetList();
				// RotateFleetList takes the list in slot 0 and the distance as a number in slot 1,
				// as its label shows.
				term.setTerms( new Term[]{ new FleetListConstant(), new NumberConstant() } );
				
				termEditor.set( term );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menuItem = new JMenuItem( "ShuffleFleetList( fleetlist )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final ShuffleFleetList term = new ShuffleFleetList();
				// ShuffleFleetList takes only the list; the same one-argument shape as
				// ReverseFleetList.
				term.setTerms( new Term[]{ new FleetListConstant() } );
				
				termEditor.set( term );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menu.add( functionMenu );
		
		return menu;
	}	

	/**
	 * Builds the SystemList menu, a mirror of the FleetList menu with system list constants,
	 * variables and the Reverse, Rotate and Shuffle functions.
	 */
	private static final JPopupMenu getSystemListPopupMenu(final DiasporaContext context, final Component parentComponent, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		final JPopupMenu menu = new JPopupMenu();
		
		menu.setBorder( new TitledBorder( "SystemList" ) );
		
		JMenuItem menuItem = new JMenuItem( "Constant..." );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final SystemListTerm term = (SystemListTerm)termEditor.get();
				final SystemList currentValue = term.evaluate( agent );			
				
				final SystemListConstant constant = TermEditorUtil.showSystemListConstantDialog( context, parentComponent, currentValue );				
				
				if( constant != null ) {
					termEditor.set( constant );
					
					container.refreshTermEditor( termContext );
				}
			}
		});
		menu.add( menuItem );
		
		final JMenu varMenu = new JMenu("var");		
		Set<String> keys = agent.getBeliefSet().getKeys( TermType.SystemList );
		if( keys.size() > 0 ) {
			final JMenu subMenu = new JMenu("agent");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final SystemListBeliefTerm term = new SystemListBeliefTerm(key);
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				subMenu.add( menuItem );
			}
			
			varMenu.add( subMenu );
		}
		keys = agent.getFaction().getFactionVariableDefinitions().getKeys( TermType.SystemList );
		if( keys.size() > 0 ) {			
			final JMenu globalMenu = new JMenu("global");
			final JMenu systemMenu = new JMenu("system");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final SystemListGlobalVariableTerm term = new SystemListGlobalVariableTerm(key);
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				globalMenu.add( menuItem );
				
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final SystemListFactionVariableTerm term = new SystemListFactionVariableTerm(key);
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				systemMenu.add( menuItem );
			}
			
			varMenu.add( globalMenu );			
			varMenu.add( systemMenu );
		}
		if( varMenu.getItemCount() > 0) {
			menu.add( varMenu );
		}
		
		final JMenu functionMenu = new JMenu("function");
		
		menuItem = new JMenuItem( "ReverseSystemList( systemlist )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final ReverseSystemList term = new ReverseSystemList();
				term.setTerms( new Term[]{ new SystemListConstant() } );
				
				termEditor.set( term );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menuItem = new JMenuItem( "RotateSystemList( systemlist, distance )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final RotateSystemList term = new RotateSystemList();
				// Slot 0 is the system list and slot 1 the numeric rotation distance, the same
				// order as RotateFleetList.
				term.setTerms( new Term[]{ new SystemListConstant(), new NumberConstant() } );
				
				termEditor.set( term );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menuItem = new JMenuItem( "ShuffleSystemList( systemlist )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final ShuffleSystemList term = new ShuffleSystemList();
				term.setTerms( new Term[]{ new SystemListConstant() } );
				
				termEditor.set( term );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menu.add( functionMenu );
		
		return menu;
	}
	
	/**
	 * A ManifestDialog takes owner, current manifest and context in that order; confirm wraps the
	 * dialog's manifest in a new ManifestConstant, cancel returns null.
	 */
	public static final ManifestConstant showManifestConstantDialog(final DiasporaContext context, final Component parentComponent, final Manifest currentValue) {		
		final ManifestDialog dialog = new ManifestDialog( SwingUtilities.getWindowAncestor( parentComponent ), currentValue, context );
		dialog.pack();

		dialog.setVisible( true );

		if( !dialog.isCancelled() ) {
			return new ManifestConstant( dialog.getManifest() );
		}
		else {
			return null;
		}
	}
	
	/**
	 * Builds the Manifest menu with "Constant..." and the optional "var" submenu only; there is no
	 * function submenu.
	 */
	private static final JPopupMenu getManifestPopupMenu(final DiasporaContext context, final Component parentComponent, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		final JPopupMenu menu = new JPopupMenu();
		
		menu.setBorder( new TitledBorder( "Manifest" ) );
		
		JMenuItem menuItem = new JMenuItem( "Constant..." );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final ManifestTerm term = (ManifestTerm)termEditor.get();
				// The current manifest is evaluated so the dialog opens on the term's present
				// result.
				Manifest manifest = term.evaluate( agent );
				
				final ManifestConstant constant = TermEditorUtil.showManifestConstantDialog( context, parentComponent, manifest );
				
				if( constant != null ) {
					termEditor.set( constant );
					container.refreshTermEditor(termContext);
				}
			}
		});
		menu.add( menuItem );		
		
		final JMenu varMenu = new JMenu("var");		
		Set<String> keys = agent.getBeliefSet().getKeys( TermType.Manifest );
		if( keys.size() > 0 ) {
			final JMenu subMenu = new JMenu("agent");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final ManifestBeliefTerm term = new ManifestBeliefTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				subMenu.add( menuItem );
			}
			
			varMenu.add( subMenu );
		}
		keys = agent.getFaction().getFactionVariableDefinitions().getKeys( TermType.Manifest );
		if( keys.size() > 0 ) {			
			final JMenu globalMenu = new JMenu("global");
			final JMenu systemMenu = new JMenu("system");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final ManifestGlobalVariableTerm term = new ManifestGlobalVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				globalMenu.add( menuItem );
				
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final ManifestFactionVariableTerm term = new ManifestFactionVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				systemMenu.add( menuItem );
			}
			
			varMenu.add( globalMenu );			
			varMenu.add( systemMenu );
		}
		if( varMenu.getItemCount() > 0) {
			menu.add( varMenu );
		}
		
		return menu;
	}
	
	/**
	 * Offers every FreightType value in the enum's declaration order through a standard selection
	 * dialog with currentValue preselected. JOptionPane returns null when the user cancels or
	 * closes the dialog, which becomes a null result; any selection becomes a new
	 * FreightTypeConstant.
	 */
	public static final FreightTypeConstant showFreightTypeConstantDialog(final Component parentComponent, final FreightType currentValue) {		
		final FreightType f = (FreightType)JOptionPane.showInputDialog( parentComponent, "Select type", "Freight type selection", JOptionPane.PLAIN_MESSAGE, null, FreightType.values(), currentValue );
		
		if( f != null ) {
			return new FreightTypeConstant( f );
		}
		else {
			return null;
		}
	}	
	
	/**
	 * Builds the Freight menu, titled "Freight", with "Constant..." and the optional "var"
	 * submenu.
	 */
	private static final JPopupMenu getFreightTypePopupMenu(final DiasporaContext context, final Component parentComponent, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		final JPopupMenu menu = new JPopupMenu();
		
		menu.setBorder( new TitledBorder( "Freight" ) );
		
		JMenuItem menuItem = new JMenuItem( "Constant..." );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final FreightTypeTerm term = (FreightTypeTerm)termEditor.get();
				final FreightType currentValue = term.evaluate( agent );
				
				final FreightTypeConstant constant = TermEditorUtil.showFreightTypeConstantDialog( parentComponent, currentValue );
				
				if( constant != null ) {
					termEditor.set( constant );
					
					container.refreshTermEditor( termContext );
				
				}
			}
		});
		menu.add( menuItem );	
		
		final JMenu varMenu = new JMenu("var");		
		Set<String> keys = agent.getBeliefSet().getKeys( TermType.FreightType );
		if( keys.size() > 0 ) {
			final JMenu subMenu = new JMenu("agent");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final FreightTypeBeliefTerm term = new FreightTypeBeliefTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				subMenu.add( menuItem );
			}
			
			varMenu.add( subMenu );
		}
		keys = agent.getFaction().getFactionVariableDefinitions().getKeys( TermType.FreightType );
		if( keys.size() > 0 ) {			
			final JMenu globalMenu = new JMenu("global");
			final JMenu systemMenu = new JMenu("system");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final FreightTypeGlobalVariableTerm term = new FreightTypeGlobalVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				globalMenu.add( menuItem );
				
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final FreightTypeFactionVariableTerm term = new FreightTypeFactionVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				systemMenu.add( menuItem );
			}
			
			varMenu.add( globalMenu );			
			varMenu.add( systemMenu );
		}
		if( varMenu.getItemCount() > 0) {
			menu.add( varMenu );
		}
		
		return menu;
	}
	
	/**
	 * Offers exactly two choices, Inner and Outer, in that order, instead of the enum's full value
	 * list; a null pick from a cancelled dialog returns null.
	 */
	public static final AsteroidBeltTypeConstant showAsteroidBeltTypeConstantDialog(final Component parentComponent, final ResourceBeltType currentValue) {		
		final ResourceBeltType b = (ResourceBeltType)JOptionPane.showInputDialog( parentComponent, "Select type", "Asteroid belt selection", JOptionPane.PLAIN_MESSAGE, null, new ResourceBeltType[]{ ResourceBeltType.Inner, ResourceBeltType.Outer }, currentValue );
		
		if( b != null ) {
			return new AsteroidBeltTypeConstant( b );
		}
		else {
			return null;
		}
	}
	
	/**
	 * Builds the Asteroid Belt menu: "Constant..." using the two-choice dialog, plus the optional
	 * "var" submenu.
	 */
	private static final JPopupMenu getAsteroidBeltTypePopupMenu(final DiasporaContext context, final Component parentComponent, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		final JPopupMenu menu = new JPopupMenu();
		
		menu.setBorder( new TitledBorder( "Asteroid Belt" ) );
		
		JMenuItem menuItem = new JMenuItem( "Constant..." );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final AsteroidBeltTypeTerm term = (AsteroidBeltTypeTerm)termEditor.get();
				final ResourceBeltType currentValue = term.evaluate( agent );
				
				final AsteroidBeltTypeConstant constant = TermEditorUtil.showAsteroidBeltTypeConstantDialog( parentComponent, currentValue );
				
				if( constant != null ) {
					termEditor.set( constant );
					
					container.refreshTermEditor( termContext );
				
				}
			}
		});
		menu.add( menuItem );		
		
		final JMenu varMenu = new JMenu("var");		
		Set<String> keys = agent.getBeliefSet().getKeys( TermType.AsteroidBeltType );
		if( keys.size() > 0 ) {
			final JMenu subMenu = new JMenu("agent");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final AsteroidBeltTypeBeliefTerm term = new AsteroidBeltTypeBeliefTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				subMenu.add( menuItem );
			}
			
			varMenu.add( subMenu );
		}
		keys = agent.getFaction().getFactionVariableDefinitions().getKeys( TermType.AsteroidBeltType );
		if( keys.size() > 0 ) {			
			final JMenu globalMenu = new JMenu("global");
			final JMenu systemMenu = new JMenu("system");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final AsteroidBeltTypeGlobalVariableTerm term = new AsteroidBeltTypeGlobalVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				globalMenu.add( menuItem );
				
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final AsteroidBeltTypeFactionVariableTerm term = new AsteroidBeltTypeFactionVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				systemMenu.add( menuItem );
			}
			
			varMenu.add( globalMenu );			
			varMenu.add( systemMenu );
		}
		if( varMenu.getItemCount() > 0) {
			menu.add( varMenu );
		}
		
		return menu;
	}
	
	/**
	 * The choice list is fixed to seven resource types written out here, in this order, rather
	 * than taken from ResourceType.values(); the evaluated current value is preselected.
	 */
	public static final MiningResourceTypeConstant showMiningResourceTypeConstantDialog(final Component parentComponent, final ResourceType currentValue) {
		final ResourceType r = (ResourceType)JOptionPane.showInputDialog( parentComponent, "Select type", "Resource selection", JOptionPane.PLAIN_MESSAGE, null, new ResourceType[] { ResourceType.METALS_FERROUS, ResourceType.METALS_NONFERROUS, ResourceType.METALS_PRECIOUS, ResourceType.MINERALS_INDUSTRIAL, ResourceType.MINERALS_ORGANIC, ResourceType.MINERALS_INORGANIC, ResourceType.WATER }, currentValue );
		
		if( r != null ) {
			return new MiningResourceTypeConstant( r );
		}
		else {
			return null;
		}		
	}
	
	/**
	 * Builds the Resource menu with "Constant..." and the optional "var" submenu, the same layout
	 * as the Freight and Asteroid Belt menus.
	 */
	private static final JPopupMenu getMiningResourceTypePopupMenu(final DiasporaContext context, final Component parentComponent, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		final JPopupMenu menu = new JPopupMenu();
		
		menu.setBorder( new TitledBorder( "Resource" ) );
		
		JMenuItem menuItem = new JMenuItem( "Constant..." );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final MiningResourceTypeTerm term = (MiningResourceTypeTerm)termEditor.get();
				final ResourceType currentValue = term.evaluate( agent );
				
				final MiningResourceTypeConstant constant = TermEditorUtil.showMiningResourceTypeConstantDialog( parentComponent, currentValue );
				
				if( constant != null ) {
					termEditor.set( constant );
					
					container.refreshTermEditor( termContext );
				
				}
			}
		});
		menu.add( menuItem );	
		
		final JMenu varMenu = new JMenu("var");		
		Set<String> keys = agent.getBeliefSet().getKeys( TermType.MiningResourceType );
		if( keys.size() > 0 ) {
			final JMenu subMenu = new JMenu("agent");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final MiningResourceTypeBeliefTerm term = new MiningResourceTypeBeliefTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				subMenu.add( menuItem );
			}
			
			varMenu.add( subMenu );
		}
		keys = agent.getFaction().getFactionVariableDefinitions().getKeys( TermType.MiningResourceType );
		if( keys.size() > 0 ) {			
			final JMenu globalMenu = new JMenu("global");
			final JMenu systemMenu = new JMenu("system");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final MiningResourceTypeGlobalVariableTerm term = new MiningResourceTypeGlobalVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				globalMenu.add( menuItem );
				
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final MiningResourceTypeFactionVariableTerm term = new MiningResourceTypeFactionVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				systemMenu.add( menuItem );
			}
			
			varMenu.add( globalMenu );			
			varMenu.add( systemMenu );
		}
		if( varMenu.getItemCount() > 0) {
			menu.add( varMenu );
		}
		
		return menu;
	}
	
	/**
	 * A null current value is replaced by "" as the field's starting text. JOptionPane returns
	 * null only on cancel, so confirming an empty field still returns a StringConstant holding "".
	 */
	public static final StringConstant showStringConstantDialog(final Component parentComponent, final String currentValue) {
		final String s = JOptionPane.showInputDialog( parentComponent, "Enter string", ( currentValue != null ) ? currentValue : "" );
		
		if( s != null ) {
			return new StringConstant( s );
		}
		else {
			return null;
		}
	}
	
	/**
	 * Builds the String menu: "Constant...", which opens a free-text dialog, and the optional
	 * "var" submenu.
	 */
	private static final JPopupMenu getStringPopupMenu(final DiasporaContext context, final Component parentComponent, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		final JPopupMenu menu = new JPopupMenu();
		
		menu.setBorder( new TitledBorder( "String" ) );
		
		JMenuItem menuItem = new JMenuItem( "Constant..." );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final StringTerm term = (StringTerm)termEditor.get();
				final String currentValue = term.evaluate( agent );
				
				final StringConstant constant = TermEditorUtil.showStringConstantDialog( parentComponent, currentValue );
				
				if( constant != null ) {
					termEditor.set( constant );
					
					container.refreshTermEditor( termContext );
				}
			}
		});
		menu.add( menuItem );		
		
		final JMenu varMenu = new JMenu("var");		
		Set<String> keys = agent.getBeliefSet().getKeys( TermType.String );
		if( keys.size() > 0 ) {
			final JMenu subMenu = new JMenu("agent");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final StringBeliefTerm term = new StringBeliefTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				subMenu.add( menuItem );
			}
			
			varMenu.add( subMenu );
		}
		keys = agent.getFaction().getFactionVariableDefinitions().getKeys( TermType.String );
		if( keys.size() > 0 ) {			
			final JMenu globalMenu = new JMenu("global");
			final JMenu systemMenu = new JMenu("system");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final StringGlobalVariableTerm term = new StringGlobalVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				globalMenu.add( menuItem );
				
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final StringFactionVariableTerm term = new StringFactionVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				systemMenu.add( menuItem );
			}
			
			varMenu.add( globalMenu );			
			varMenu.add( systemMenu );
		}
		if( varMenu.getItemCount() > 0) {
			menu.add( varMenu );
		}
		
		return menu;
	}
	
	/**
	 * The field starts at "0" when there is no current value, otherwise at Double.toString of it:
	 * 2.5 shows as "2.5" and 3 as "3.0".
	 */
	public static final NumberConstant showNumberConstantDialog(final Component parentComponent, final Double currentValue) {
		String defaultValue = "0";
		if( currentValue != null ) {
			defaultValue = currentValue.toString();
		}
		
		final String s = JOptionPane.showInputDialog( parentComponent, "Enter number", defaultValue );
		
		// new Double(String) parses like Double.valueOf: surrounding whitespace is trimmed and
		// "1e3" gives 1000.0. Text such as "abc" throws NumberFormatException and the method
		// returns null, the same result as cancelling, so the caller leaves the term unchanged
		// without any message.
		if( s != null ) {
			try{
				return new NumberConstant( new Double( s ) );
			}
			catch( final NumberFormatException e ) {
				return null;
			}
		}
		else {
			return null;
		}
	}
	
	/**
	 * Builds the Number menu: "Constant...", the conditional template, optional "var", and a
	 * "function" submenu split by a separator into arithmetic and game-state queries.
	 */
	private static final JPopupMenu getNumberPopupMenu(final DiasporaContext context, final Component parentComponent, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		final JPopupMenu menu = new JPopupMenu();
		
		menu.setBorder( new TitledBorder( "Number" ) );
		
		JMenuItem menuItem = new JMenuItem( "Constant..." );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final NumberTerm term = (NumberTerm)termEditor.get();
				// The current number is evaluated as a Double and passed on, so a null result
				// makes the dialog start from "0".
				final Double currentValue = term.evaluate( agent );
				
				final NumberConstant constant = TermEditorUtil.showNumberConstantDialog( parentComponent, currentValue );
				
				if( constant != null ) {
					termEditor.set( constant );
					
					container.refreshTermEditor( termContext );
				}
			}
		});
		menu.add( menuItem );	
		
		menuItem = new JMenuItem( "?( Predicate, num, num )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final NumberConditional number = new NumberConditional();
				// The conditional's three slots are a predicate, then two numbers; the predicate
				// slot starts as True and each number as a default NumberConstant.
				number.setTerms( new Term[]{ new True(), new NumberConstant(), new NumberConstant() } );
				
				termEditor.set( number );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );	
		
		final JMenu varMenu = new JMenu("var");		
		Set<String> keys = agent.getBeliefSet().getKeys( TermType.Number );
		if( keys.size() > 0 ) {
			final JMenu subMenu = new JMenu("agent");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final NumberBeliefTerm term = new NumberBeliefTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				subMenu.add( menuItem );
			}
			
			varMenu.add( subMenu );
		}
		keys = agent.getFaction().getFactionVariableDefinitions().getKeys( TermType.Number );
		if( keys.size() > 0 ) {			
			final JMenu globalMenu = new JMenu("global");
			final JMenu systemMenu = new JMenu("system");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final NumberGlobalVariableTerm term = new NumberGlobalVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				globalMenu.add( menuItem );
				
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final NumberFactionVariableTerm term = new NumberFactionVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				systemMenu.add( menuItem );
			}
			
			varMenu.add( globalMenu );			
			varMenu.add( systemMenu );
		}
		if( varMenu.getItemCount() > 0) {
			menu.add( varMenu );
		}
		
		final JMenu functionMenu = new JMenu("function");
		
		menuItem = new JMenuItem( "Add( num, num )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final Add add = new Add();
				// The arithmetic templates (Add, Subtract, Multiply, Max, Min) all take two
				// default NumberConstant placeholders in label order.
				add.setTerms( new Term[] { new NumberConstant(), new NumberConstant() } );
				
				termEditor.set( add );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );	
		
		menuItem = new JMenuItem( "Subtract( num, num )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final Subtract subtract = new Subtract();
				subtract.setTerms( new Term[] { new NumberConstant(), new NumberConstant() } );
				
				termEditor.set( subtract );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );	
		
		menuItem = new JMenuItem( "Multiply( num, num )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final Multiply multiply = new Multiply();
				multiply.setTerms( new Term[] { new NumberConstant(), new NumberConstant() } );
				
				termEditor.set( multiply );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );		
		
		menuItem = new JMenuItem( "Divide( num, num )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final Divide divide = new Divide();
				// Divide is the only template whose second placeholder is given an explicit value,
				// 1, so a newly inserted Divide divides its first argument by one until the user
				// edits the denominator.
				divide.setTerms( new Term[] { new NumberConstant(), new NumberConstant( new Double( 1 ) ) } );
				
				termEditor.set( divide );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menuItem = new JMenuItem( "Max( num, num )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final Max maximum = new Max();
				maximum.setTerms( new Term[] { new NumberConstant(), new NumberConstant() } );
				
				termEditor.set( maximum );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );	
		
		menuItem = new JMenuItem( "Min( num, num )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final Min minimum = new Min();
				minimum.setTerms( new Term[] { new NumberConstant(), new NumberConstant() } );
				
				termEditor.set( minimum );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		// The separator divides pure arithmetic above from functions that read fleets, systems or
		// factions below.
		functionMenu.addSeparator();
		
		menuItem = new JMenuItem( "BehaviourTargetCount( fleet, string )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final BehaviourTargetCount btCount = new BehaviourTargetCount();
				// Casting null to String makes the compiler pick the FleetConstant constructor
				// that takes a String, so this placeholder is built through that overload rather
				// than the no-argument constructor used by the predicate templates. Slot 1 is a
				// StringConstant, matching "( fleet, string )".
				btCount.setTerms( new Term[] { new FleetConstant((String)null), new StringConstant() } );
				
				termEditor.set( btCount );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );	
		
		menuItem = new JMenuItem( "FleetThreat( fleet )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final FleetThreat fleetThreat = new FleetThreat();
				// FleetThreat, FreightLoad, FreightSpace, ReplenishmentsDays and SparesDays each
				// take one fleet, placed at index 0 with the same String-cast null constructor.
				fleetThreat.setTerms( new Term[]{ new FleetConstant((String)null) } );
				
				termEditor.set( fleetThreat );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );	
		
		menuItem = new JMenuItem( "FreightLoad( fleet )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final FreightLoad freightLoad = new FreightLoad();
				freightLoad.setTerms( new Term[]{ new FleetConstant((String)null) } );
				
				termEditor.set( freightLoad );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menuItem = new JMenuItem( "FreightSpace( fleet )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final FreightSpace freightSpace = new FreightSpace();
				freightSpace.setTerms( new Term[]{ new FleetConstant((String)null) } );
				
				termEditor.set( freightSpace );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menuItem = new JMenuItem( "FreightTypeLoad( fleet, freighttype )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final FreightTypeLoad freightTypeLoad = new FreightTypeLoad();
				// Two slots: the fleet at index 0 and a FreightTypeConstant built with null at
				// index 1, to be filled in through the Freight menu.
				freightTypeLoad.setTerms( new Term[]{ new FleetConstant((String)null), new FreightTypeConstant( null ) } );
				
				termEditor.set( freightTypeLoad );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menuItem = new JMenuItem( "FreightTypeSpace( fleet, freighttype )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final FreightTypeSpace freightTypeSpace = new FreightTypeSpace();
				freightTypeSpace.setTerms( new Term[]{ new FleetConstant((String)null), new FreightTypeConstant( null ) } );
				
				termEditor.set( freightTypeSpace );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menuItem = new JMenuItem( "MiningOutputSpace( fleet, system, belt )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final MiningOutputSpace miningOutputSpace = new MiningOutputSpace();
				// Three slots in label order: fleet, system, belt. Each placeholder is made with a
				// null argument, and the belt slot later opens the two-choice asteroid belt
				// dialog.
				miningOutputSpace.setTerms( new Term[]{ new FleetConstant((String)null), new SystemConstant( null ), new AsteroidBeltTypeConstant( null ) } );
				
				termEditor.set( miningOutputSpace );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );	
		
		menuItem = new JMenuItem( "ReplenishmentsDays( fleet )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final ReplenishmentsDays d = new ReplenishmentsDays();
				d.setTerms( new Term[]{ new FleetConstant((String)null) } );
				
				termEditor.set( d );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menuItem = new JMenuItem( "SparesDays( fleet )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final SparesDays d = new SparesDays();
				d.setTerms( new Term[]{ new FleetConstant((String)null) } );
				
				termEditor.set( d );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		// The label shows a percent sign where the class name says Pct; it takes one faction
		// argument.
		menuItem = new JMenuItem( "TributeTimeElapsed%( faction )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final TributeTimeElapsedPct tribElapsed = new TributeTimeElapsedPct();
				// The faction placeholder also uses a String cast on null to pick
				// FactionConstant's String constructor, like the fleet placeholders above.
				tribElapsed.setTerms( new Term[]{ new FactionConstant((String)null) } );
				
				termEditor.set( tribElapsed );
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menu.add( functionMenu );
		
		return menu;
	}
	
	/**
	 * Builds the Faction menu: "ours", "Constant...", optional "var" and a "function" submenu with
	 * FleetFaction.
	 */
	private static final JPopupMenu getFactionPopupMenu(final DiasporaContext context, final Component parentComponent, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		final JPopupMenu menu = new JPopupMenu();
		
		menu.setBorder( new TitledBorder( "Faction" ) );
		
		JMenuItem menuItem = new JMenuItem("ours");
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				// OurFactionConstant is initialised with the agent, so it is tied to that agent
				// before being set.
				final OurFactionConstant factionConstant = new OurFactionConstant();
				factionConstant.init( agent );
				
				termEditor.set( factionConstant );
				
				container.refreshTermEditor( termContext );
			}
		});
		menu.add( menuItem );
		
		menuItem = new JMenuItem( "Constant..." );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final FactionTerm term = (FactionTerm)termEditor.get();
				// The evaluated faction preselects the dialog; the dialog itself lists only
				// factions that pass its visibility filter.
				final Faction currentValue = term.evaluate( agent );
				
				final FactionConstant constant = TermEditorUtil.showFactionConstantDialog( context, parentComponent, currentValue );			
				
				if( constant != null ) {
					termEditor.set( constant );
					
					container.refreshTermEditor( termContext );
				}
			}
		});
		menu.add( menuItem );		
		
		final JMenu varMenu = new JMenu("var");		
		Set<String> keys = agent.getBeliefSet().getKeys( TermType.Faction );
		if( keys.size() > 0 ) {
			final JMenu subMenu = new JMenu("agent");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final FactionBeliefTerm term = new FactionBeliefTerm(key);
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				subMenu.add( menuItem );
			}
			
			varMenu.add( subMenu );
		}
		keys = agent.getFaction().getFactionVariableDefinitions().getKeys( TermType.Faction );
		if( keys.size() > 0 ) {			
			final JMenu globalMenu = new JMenu("global");
			final JMenu systemMenu = new JMenu("system");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final FactionGlobalVariableTerm term = new FactionGlobalVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				globalMenu.add( menuItem );
				
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final FactionFactionVariableTerm term = new FactionFactionVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				systemMenu.add( menuItem );
			}
			
			varMenu.add( globalMenu );			
			varMenu.add( systemMenu );
		}
		if( varMenu.getItemCount() > 0) {
			menu.add( varMenu );
		}
		
		final JMenu functionMenu = new JMenu("function");
		
		menuItem = new JMenuItem( "FleetFaction( fleet )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final FleetFaction fleetFaction = new FleetFaction();
				// FleetFaction takes one fleet argument and yields a faction; its placeholder is a
				// default FleetConstant.
				fleetFaction.setTerms( new Term[] { new FleetConstant() } );
				
				termEditor.set( fleetFaction );			
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menu.add( functionMenu );
		
		return menu;
	}
	
	/**
	 * Builds the choice list from the faction manager: a faction is offered if it is the player's
	 * faction or the player has seen it. With factions A (player), B (seen) and C (neither), the
	 * dialog lists A then B, in the manager's iteration order. Confirm returns
	 * FactionConstant.getFactionConstant for the pick, cancel returns null.
	 */
	public static final FactionConstant showFactionConstantDialog(final DiasporaContext context, final Component parentComponent, final Faction currentValue) {
		final List<Faction> factions = new LinkedList<Faction>();
		
		for( final Faction faction : context.getFactionManager().getFactions() ) {
			if( faction.isPlayerFaction() || faction.hasPlayerSeen() ) {
				factions.add( faction );
			}
		}
		
		// toArray is given an array of exactly the list's size, so the dialog receives a Faction[]
		// holding only the filtered factions.
		final Faction faction = (Faction)JOptionPane.showInputDialog( parentComponent, "Select faction", "Faction selection", JOptionPane.PLAIN_MESSAGE, null, factions.toArray( new Faction[factions.size()] ), currentValue );
		
		if( faction != null ) {
			return FactionConstant.getFactionConstant( faction );
		}
		else {
			return null;
		}
	}	

	/**
	 * Builds the Attitude menu: "Constant...", optional "var" and a "function" submenu with
	 * FactionAttitude.
	 */
	private static final JPopupMenu getAttitudePopupMenu(final DiasporaContext context, final Component parentComponent, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		final JPopupMenu menu = new JPopupMenu();
		
		menu.setBorder( new TitledBorder( "Attitude" ) );
		
		JMenuItem menuItem = new JMenuItem( "Constant..." );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final AttitudeTerm term = (AttitudeTerm)termEditor.get();
				final Attitude currentValue = term.evaluate( agent );
				
				final AttitudeConstant constant = TermEditorUtil.showAttitudeConstantDialog( parentComponent, currentValue );
				
				if( constant != null ) {
					termEditor.set( constant );
					
					container.refreshTermEditor( termContext );
				}
			}
		});
		menu.add( menuItem );
		
		final JMenu varMenu = new JMenu("var");		
		Set<String> keys = agent.getBeliefSet().getKeys( TermType.Attitude );
		if( keys.size() > 0 ) {
			final JMenu subMenu = new JMenu("agent");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final AttitudeBeliefTerm term = new AttitudeBeliefTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				subMenu.add( menuItem );
			}
			
			varMenu.add( subMenu );
		}
		keys = agent.getFaction().getFactionVariableDefinitions().getKeys( TermType.Attitude );
		if( keys.size() > 0 ) {			
			final JMenu globalMenu = new JMenu("global");
			final JMenu systemMenu = new JMenu("system");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final AttitudeGlobalVariableTerm term = new AttitudeGlobalVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				globalMenu.add( menuItem );
				
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final AttitudeFactionVariableTerm term = new AttitudeFactionVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				systemMenu.add( menuItem );
			}
			
			varMenu.add( globalMenu );			
			varMenu.add( systemMenu );
		}
		if( varMenu.getItemCount() > 0) {
			menu.add( varMenu );
		}
		
		final JMenu functionMenu = new JMenu("function");
		
		menuItem = new JMenuItem( "FactionAttitude( faction, faction )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final FactionAttitude factionAttitude = new FactionAttitude();
				// FactionAttitude takes two factions, so both slots start as default
				// FactionConstant placeholders.
				factionAttitude.setTerms( new Term[]{ new FactionConstant(), new FactionConstant() } );
				
				termEditor.set( factionAttitude );			
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menu.add( functionMenu );
		
		return menu;
	}	
	
	/**
	 * The four attitudes are listed in this fixed order: Allied, Neutral, Hostile, Unregulated. A
	 * cancelled dialog returns null; any pick becomes a new AttitudeConstant.
	 */
	public static final AttitudeConstant showAttitudeConstantDialog(final Component parentComponent, final Attitude currentValue) {		
		final Attitude a = (Attitude)JOptionPane.showInputDialog( parentComponent, "Select attitude", "Attitude selection", JOptionPane.PLAIN_MESSAGE, null, new Attitude[]{ Attitude.Allied, Attitude.Neutral, Attitude.Hostile, Attitude.Unregulated }, currentValue );
		
		if( a != null ) {
			return new AttitudeConstant( a );
		}
		else {
			return null;
		}
	}
	
	/**
	 * Builds the Designation menu: "Constant...", optional "var" and a "function" submenu.
	 */
	private static final JPopupMenu getDesignationPopupMenu(final DiasporaContext context, final Component parentComponent, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		final JPopupMenu menu = new JPopupMenu();
		
		menu.setBorder( new TitledBorder( "Designation" ) );
		
		JMenuItem menuItem = new JMenuItem( "Constant..." );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final DesignationTerm term = (DesignationTerm)termEditor.get();
				final Designation currentValue = term.evaluate( agent );
				
				final DesignationConstant constant = TermEditorUtil.showDesignationConstantDialog( parentComponent, currentValue );
				
				if( constant != null ) {
					termEditor.set( constant );
					
					container.refreshTermEditor( termContext );
				}
			}
		});
		menu.add( menuItem );
		
		final JMenu varMenu = new JMenu("var");		
		Set<String> keys = agent.getBeliefSet().getKeys( TermType.Designation );
		if( keys.size() > 0 ) {
			final JMenu subMenu = new JMenu("agent");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final DesignationBeliefTerm term = new DesignationBeliefTerm(key);
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				subMenu.add( menuItem );
			}
			
			varMenu.add( subMenu );
		}
		keys = agent.getFaction().getFactionVariableDefinitions().getKeys( TermType.Designation );
		if( keys.size() > 0 ) {			
			final JMenu globalMenu = new JMenu("global");
			final JMenu systemMenu = new JMenu("system");
			
			for( final String key : keys ) {
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final DesignationGlobalVariableTerm term = new DesignationGlobalVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				globalMenu.add( menuItem );
				
				menuItem = new JMenuItem( key );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						final DesignationFactionVariableTerm term = new DesignationFactionVariableTerm( key );
						term.init( agent );
						
						termEditor.set( term );
						
						container.refreshTermEditor( termContext );
					}
				});
				systemMenu.add( menuItem );
			}
			
			varMenu.add( globalMenu );			
			varMenu.add( systemMenu );
		}
		if( varMenu.getItemCount() > 0) {
			menu.add( varMenu );
		}
		
		final JMenu functionMenu = new JMenu("function");
		
		// The item is labelled "Designation( fleet )" but builds a FleetDesignation term with one
		// FleetConstant placeholder.
		menuItem = new JMenuItem( "Designation( fleet )" );
		menuItem.addActionListener( new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final FleetDesignation fleetDesignation = new FleetDesignation();
				fleetDesignation.setTerms( new Term[] { new FleetConstant() } );
				
				termEditor.set( fleetDesignation );			
				
				container.refreshTermEditor( termContext );
			}
		});
		functionMenu.add( menuItem );
		
		menu.add( functionMenu );
		
		return menu;
	}	
	
	/**
	 * Offers every Designation value in declaration order with the current value preselected; a
	 * cancelled dialog returns null, and any pick becomes a new DesignationConstant.
	 */
	public static final DesignationConstant showDesignationConstantDialog(final Component parentComponent, final Designation currentValue) {		
		final Designation d = (Designation)JOptionPane.showInputDialog( parentComponent, "Select designation", "Designation selection", JOptionPane.PLAIN_MESSAGE, null, Designation.values(), currentValue );
		
		if( d != null ) {
			return new DesignationConstant( d );
		}
		else {
			return null;
		}
	}
}
