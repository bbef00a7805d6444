/*
 * Jump point in one system that leads to the system holding its paired link, drawn as a
 * translucent disc on its orbit. Construction records the linked system, and link() must then be
 * given the link on the far side, because the jump filter and both link actions dereference
 * foreignLink. init() builds the follow and jump actions, which are offered only while the game
 * state is ACTIVE. Fleets can also orbit the link: ORBIT_CONFIG and getOrbitalEntryParameters turn
 * the link's own motion into an entry speed and heading.
 */
package diaspora.solar.object;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.galactic.generator.LinkInitialConfiguration;
import diaspora.game.GameState;
import diaspora.solar.SolarModel;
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
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

public class InterSystemLink extends OrbitingSolarObject implements Orbitable {
	/**
	 * Alpha 50 of 255, so the disc is drawn as a faint wash.
	 */
	private static final Color LINK_COLOR = new Color(238, 232, 170,  50);
	private static final double RADIUS = SolarScale.metresToPixels(1.3e10);
	/**
	 * The disc's radius is 1.3e10 metres converted to pixels, and LINK_AREA is that disc centred
	 * on the local origin.
	 */
	private static final Area LINK_AREA = new Area(new Ellipse2D.Double(-RADIUS, -RADIUS, RADIUS*2, RADIUS*2));
	private final LinkInitialConfiguration configuration;
	private final SolarModel linkedSolarModel;
	private final String[] description;
	private InterSystemLink foreignLink;
	protected ToolAction followLinkAction;
	protected ToolAction jumpAction;
	/**
	 * Accepts jump-capable fleets that are not already in the paired link's system. It reads
	 * foreignLink on each call, so it throws a NullPointerException if link() has not run.
	 */
	private final FleetFilter JUMP_FILTER = new FleetFilter() {
		public boolean accepts(Fleet fleet) {
			return fleet.isJumpCapable() && fleet.getSolarModel() != foreignLink.solarModel;
		}
	};
	/**
	 * A small orbit shared by all links: a quarter of the disc radius, with a period of 2^24
	 * (16777216) time units.
	 */
	private static final OrbitalConfiguration ORBIT_CONFIG = new OrbitalConfiguration(RADIUS / 4.0, 1L<<24);

	/**
	 * The name passed here is fixed at construction, so getName and getDescription rebuild it from
	 * the linked system on each call to follow renames.
	 */
	public InterSystemLink(LinkInitialConfiguration configuration, SolarModel linkedSolarModel) {
		super(SolarObjectType.InterSystemLink, configuration.getUID(), "#" + linkedSolarModel.getName(), Integer.MAX_VALUE, 0, 32, 
				configuration.getOrbitalPeriod(), configuration.getOrbitalEpoch(), 
				configuration.getOrbitMajor(), configuration.getOrbitMinor(), configuration.getAngle());
		this.configuration = configuration;
		this.description = new String[2];
		description[0] = name;
		description[1] = "Inter-System Link";
		this.linkedSolarModel = linkedSolarModel;
	}

	public String getName() {
		// Always reflects the linked system's current name
		return "#" + linkedSolarModel.getName();
	}

	/**
	 * Pairs this link with the matching link in the other system.
	 */
	public void link(InterSystemLink foreignLink) {
		this.foreignLink = foreignLink;
	}
	
	public SolarModel getForeignSystem() {
		return linkedSolarModel;
	}
	
	public InterSystemLink getForeignLink() {
		return foreignLink;
	}

	public void init(DiasporaContext context) {
		super.init(context);

		followLinkAction = new ToolAction(getIcon("diaspora/icons/dias_bullet_arrow_down.png"), "follow link") {
			public void actionPerformed(ActionEvent e) {
				// The view first watches the paired link and then selects it, which moves the
				// solar view across to the far end.
				context.getFrameManager().getSolarFrame().watch(foreignLink);
				context.getFrameManager().getSolarFrame().select(foreignLink);
			}
		};

		// Shows the player's fleets that pass JUMP_FILTER, and jumps the chosen one to the paired
		// link's system, unless the dialog was cancelled or no fleet was chosen.
		jumpAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_bullet.png"), "jump fleet to system") {
			public void actionPerformed(ActionEvent e) {
				Window parent = null;
				Object source = e.getSource();
				if (source instanceof Component) {
					// parent stays null when the event source is not a component, and then the
					// dialog is not positioned relative to any window.
					parent = SwingUtilities.getWindowAncestor((Component)source);
				}
				FleetSelectionDialog dialog = new FleetSelectionDialog(parent, "Select fleet to jump", context, context.getFactionManager().getPlayerFaction(), JUMP_FILTER);
				dialog.pack();
				if (parent != null) {
					dialog.setLocationRelativeTo(parent);
				}
				dialog.setVisible(true);
				if (!dialog.isCancelled()) {
					Fleet fleet = dialog.getFleet();
					if (fleet != null) {
						fleet.generalJump(foreignLink.solarModel);
					}
				}
			}	
		};
	}

	protected boolean drawOrbiter(Graphics2D g, long currentTime, Rectangle hitRect, Rectangle clipRect, Rectangle2D.Double viewportRect, AffineTransform originalTransform) {
		g.setColor(LINK_COLOR);

		try {
			// clipRect is in device space, so inverting the current transform maps it into the
			// disc's local space, and only the visible part of a possibly huge disc is filled.
			Shape clipShape = g.getTransform().createInverse().createTransformedShape(clipRect);
			// areaBuf is an inherited scratch Area that is reset and reused on each draw instead
			// of being allocated again.
			areaBuf.reset();
			areaBuf.add(LINK_AREA);
			areaBuf.intersect(new Area(clipShape));
			g.fill(areaBuf);
		} catch (NoninvertibleTransformException e) {
			// A singular transform cannot map the clip, so the whole disc is filled unclipped.
			g.fill(LINK_AREA);
		}
		// The hit test uses the full disc, not the clipped area.
		return hitRect != null && g.hit(hitRect, LINK_AREA, false);
	}

	public String toString() {
		return getName();
	}

	public String[] getDescription(GameState gameState) {
		// Slot 0 is refreshed so the shared array carries the linked system's current name.
		description[0] = getName();
		return description;
	}
	
	public ToolAction[] getSolarActions() {
		switch (context.getGameStatusManager().getGameState()) {
			// Follow and jump are added only in ACTIVE; every other state gets locate and watch
			// alone.
			case ACTIVE:	return new ToolAction[] {locateAction, watchAction, followLinkAction, jumpAction};
			default:		return new ToolAction[] {locateAction, watchAction};
		}
	}
	
	public OrbitalConfiguration getOrbitalConfiguration() {
		return ORBIT_CONFIG;
	}	

	/**
	 * The entry point is ignored. The link's origin is sampled at currentTime and at one time unit
	 * later, so thetaStar is the distance the link moves per unit, p0 is its current position, and
	 * theta is the heading of that motion turned a quarter turn.
	 */
	public OrbitalEntryParameters getOrbitalEntryParameters(double x, double y, long currentTime) {
		AffineTransform tx0 = getPositionalTransform(currentTime);
		AffineTransform tx1 = getPositionalTransform(currentTime + 1);

		Point2D.Double p0 = new Point2D.Double(0, 0);
		Point2D.Double p1 = new Point2D.Double(0, 0);

		tx0.transform(p0, p0);
		tx1.transform(p1, p1);

		// Example: dx -3, dy 4 gives thetaStar 5; atan(4/-3) is -0.927, adding π for the negative
		// dx gives 2.214, and the quarter turn gives 3.785.
		double dx = p1.x - p0.x;
		double dy = p1.y - p0.y;
		double thetaStar = Math.sqrt(dx*dx + dy*dy);

		double theta;
		// This branch avoids dividing by zero. A link that is not moving (dy 0) also lands here
		// and gets 3π/2.
		if (dx == 0) {
			if (dy > 0) {
				theta = Math.PI/2;
			} else {
				theta = Math.PI*3/2;
			}
		} else {
			theta = Math.atan(dy/dx);
			// atan only returns values from -π/2 to π/2, so adding π for a negative dx gives
			// headings that point left.
			if (dx < 0) {
				theta += Math.PI;
			}
		}

		theta += Math.PI/2;

		// This is the same formula as ORBIT_CONFIG.getOrbitalSpeed(), and it is added to the
		// link's own speed.
		double v = (2 * Math.PI * ORBIT_CONFIG.getOrbitalRadius()) / ORBIT_CONFIG.getOrbitalPeriod();
		return new OrbitalEntryParameters(thetaStar + v, p0, theta);
	}
	
	public ToolAction[] getTabularActions() {
		switch (context.getGameStatusManager().getGameState()) {
			// The tabular view offers orbit and jump in ACTIVE, not follow; orbitAction and the
			// other two are inherited.
			case ACTIVE:	return new ToolAction[] {locateAction, watchAction, orbitAction, jumpAction};
			default:		return new ToolAction[] {locateAction, watchAction};
		}
	}
}
