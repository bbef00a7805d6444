/*
 * Models a star or black hole in orbit, built from a generator configuration that fixes its type,
 * mass, radius and temperature. The constructor builds a fixed five-line description, a filled
 * circle sized from the radius, and a colour chosen by star type. After init, black holes (type Q)
 * offer extra actions. One shows a UUID derived from the galaxy's generator key and this star's
 * uid. Another receives a fleet loaded from a file whose target UUID must match. A jump action
 * sends a chosen player fleet to this star.
 */
package diaspora.solar.object;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.galactic.generator.StarInitialConfiguration;
import diaspora.galactic.generator.StarType;
import diaspora.game.EncodedFleet;
import diaspora.game.GameFactory;
import diaspora.game.GameState;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetFilter;
import diaspora.solar.object.fleet.FleetSelectionDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Star extends OrbitingSolarObject {
	private final Area area;
	private final Color color;
	private final StarType starType;
	private final int solarMass;
	private final double solarRadius;
	private final int temperature;
	private final String[] description;
	protected final double shapeRadius;
	protected ToolAction uuidAction;
	protected ToolAction jumpAction;
	protected ToolAction receiveAction;
	
	/**
	 * Lets the fleet selection dialog offer only fleets that report themselves jump-capable.
	 */
	private final FleetFilter JUMP_FILTER = new FleetFilter() {
		@Override
		public boolean accepts(Fleet fleet) {
			return fleet.isJumpCapable();
		}
	};
	
	public Star(StarInitialConfiguration configuration) {
		super(configuration.getSolarObjectType(), configuration.getUID(), configuration.getName(), Integer.MAX_VALUE, 0D, 32D, 
				configuration.getOrbitalPeriod(), configuration.getOrbitalEpoch(), 
				configuration.getOrbitMajor(), configuration.getOrbitMinor(), configuration.getAngle());
		this.starType = configuration.getStarType();
		this.solarMass = configuration.getSolarMass();
		this.solarRadius = configuration.getSolarRadius();
		this.temperature = configuration.getTemperature();

		// The description does not depend on game state, so getDescription returns this same array
		// in every state.
		description = new String[5];
		description[0] = name;
		switch(starType) {
		case Q: description[1] = "Black Hole"; break;
		default:
			description[1] = "Class "+starType+" star";
		}
		// Mass and radius are shown as scaled figures; a solarRadius of 1.0 gives Radius 700 km.
		description[2] = String.format("Mass %.2g kg", solarMass * 2E27D);
		description[3] = String.format("Radius %.0f km", solarRadius * 700D);
		description[4] = String.format("Surface temperature %dK", temperature);

		// The drawn circle's radius is half of solarRadius, so solarRadius 10 gives a circle of
		// diameter 10 centred on the origin.
		shapeRadius = 5D * solarRadius / 10D;
		area = new Area(new Ellipse2D.Double(-shapeRadius, -shapeRadius, shapeRadius*2D, shapeRadius*2D));
		switch(starType) {
		case Q:
			color = new Color(  0,   0,   0);
			break;
		case E:
			color = new Color(192, 192, 192);
			break;
		case B:
			color = new Color(202, 215, 255);
			break;
		case A:
		case D:
			color = new Color(248, 247, 255);
			break;
		case F:
			color = new Color(252, 255, 211);
			break;
		case G:
			color = new Color(255, 242, 161);
			break;
		case K:
			color = new Color(255, 163, 81);
			break;
		case M:
			color = new Color(255, 97, 81);
			break;
		case L:
			color = new Color(237, 132, 69);
			break;
		case T:
			color = new Color(217, 140, 89);
			break;	
		case Y:
			color = new Color(194, 133, 112);
			break;
		// Any star type not listed above makes the constructor throw.
		default:
			throw new IllegalArgumentException("Illegal star type "+starType);
		}
	}
	
	public int getMass() {
		return solarMass;
	}

	public StarType getStarType() {
		return starType;
	}

	@Override
	protected boolean drawOrbiter(Graphics2D g, long currentTimeMilis, Rectangle screenBounds, Rectangle hintBounds, Rectangle2D.Double labelBounds, AffineTransform at) {
		g.setColor(color);
		try {
			// The hint rectangle is mapped back into this star's own coordinates by inverting the
			// current transform, so only the part of the circle inside it is filled. areaBuf is
			// reset first to drop its previous contents.
			Shape hb = g.getTransform().createInverse().createTransformedShape(hintBounds);
			areaBuf.reset();
			areaBuf.add(area);
			areaBuf.intersect(new Area(hb));
			g.fill(areaBuf);
		} catch(NoninvertibleTransformException ex) { // fallback
			g.fill(area);
		}
		// The hit test uses the whole circle under the current transform, not the clipped part; a
		// null screenBounds yields false.
		return screenBounds != null && g.hit(screenBounds, area, false);
	}
	
	public boolean drawGalactic(Graphics2D g, Rectangle screenBounds) {
		g.setColor(color);
		g.fill(area);
		return screenBounds != null && g.hit(screenBounds, area, false);
	}

	@Override
	public String toString() { return getName(); }
	
	@Override
	public String[] getDescription(GameState gameState) {
		return description;
	}
	
	@Override
	public void init(DiasporaContext context) {
		super.init(context);
		uuidAction = new ToolAction(getIcon("diaspora/icons/dias_vcard.png"), "show Schwarzchild UUID") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				Window parent = null;
				Object src = ae.getSource();
				// When the event source is not a Component, the dialog gets no owner and keeps its
				// default placement.
				if(src instanceof Component)
					parent = SwingUtilities.getWindowAncestor((Component)src);
				UUIDDialog dialog = new UUIDDialog(parent, "Schwarzschild UUID", getSchwarzschildUUID());
				dialog.pack();
				if(parent != null)
					dialog.setLocationRelativeTo(parent);
				dialog.setVisible(true);
			}
		};
		jumpAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_bullet.png"), "Schwarzschild jump") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				Window parent = null;
				Object src = ae.getSource();
				if(src instanceof Component)
					parent = SwingUtilities.getWindowAncestor((Component)src);
				// The dialog lists player-faction fleets that pass JUMP_FILTER, and its result is
				// read once setVisible returns.
				FleetSelectionDialog fsd = new FleetSelectionDialog(parent, "Select fleet to jump", context, context.getFactionManager().getPlayerFaction(), JUMP_FILTER);
				fsd.pack();
				if(parent != null)
					fsd.setLocationRelativeTo(parent);
				fsd.setVisible(true);
				if(!fsd.isCancelled()) {
					Fleet fleet = fsd.getFleet();
					if(fleet != null)
						fleet.schwarzschildJump((OrbitableStar)Star.this);
				}
			}
		};
		receiveAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_merge.png"), "Receive fleet") {
			public void actionPerformed(ActionEvent ae) {
				Window parent = null;
				Object src = ae.getSource();
				if(src instanceof Component)
					parent = SwingUtilities.getWindowAncestor((Component)src);
				// A null result means no fleet was loaded, and the action does nothing.
				EncodedFleet fleet = GameFactory.loadFleet(parent);
				if(fleet != null) {
					Faction pf = context.getFactionManager().getPlayerFaction();
					// The fleet's target UUID must match this star's; after that, the player
					// faction's value set decides whether this fleet UUID was already received.
					if(fleet.getSchwarzschildUUID().equals(getSchwarzschildUUID())) {
						// 58 holds the UUIDs of fleets that already arrived
						if(pf.getAIStringSetValues(58).contains(fleet.getFleetUUID())) {
							JOptionPane.showMessageDialog(parent, 
									"Fleet already arrived",
									"Unable to receive", JOptionPane.ERROR_MESSAGE);
						} else {
							// The new fleet gets a fresh UID and is added to this star's solar
							// model; only then is its UUID recorded, so loading the same file
							// again is refused.
							Fleet received = fleet.create(context, pf, context.getUIDManager().obtainFleetUID());
							solarModel.addSolarObject(received);
							pf.addAIStringSetValue(58, fleet.getFleetUUID());
						}
					} else {
						JOptionPane.showMessageDialog(parent, 
								"Target UUID mismatch: "+fleet.getSchwarzschildUUID(), 
								"Unable to receive", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		};
	}
	
	@Override
	public ToolAction[] getSolarActions() {
		// Only black holes (Q) add the UUID and receive actions; before init the action entries
		// are null.
		switch(starType) {
		case Q:
			return new ToolAction[] {locateAction, watchAction, uuidAction, receiveAction};
		default:
			return new ToolAction[] {locateAction, watchAction};
		}
	}
	
	@Override
	public ToolAction[] getInfoActions() {
		switch(starType) {
		case Q:
			return new ToolAction[] {locateAction, watchAction, uuidAction, receiveAction};
		default:
			return new ToolAction[] {locateAction, watchAction};
		}
	}

	/**
	 * Joins the generator key's UID and this uid's hash code in uppercase hex, so a hash of 255
	 * gives <key>-FF and a hash of -1 gives <key>-FFFFFFFF. It needs init to have set the context.
	 */
	private String getSchwarzschildUUID() {
		return String.format("%s-%X", context.getGalacticModel().getGeneratorKey().getUID(), uid.hashCode());
	}
}
