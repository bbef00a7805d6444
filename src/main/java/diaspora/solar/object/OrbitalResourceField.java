/*
 * Ring-shaped resource belt centred on its system's origin. It is built once from a configuration
 * into an annular Area, a list of ResourceZones, remarks for rare resource types, and AI scoring
 * totals. Drawing fills the ring clipped to the view and, past a zoom threshold, queues a
 * LabelProperties for the name, returning whether hitRect touches the ring or the label. Fleets
 * orbit at mid-ring, with a period taken from the solar mass and that radius. Zone lines appear in
 * the description only in ACTIVE, when the system's volume has been player-scanned.
 */
package diaspora.solar.object;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.galactic.generator.ResourceZoneInitialConfiguration;
import diaspora.galactic.generator.SystemResourceFieldInitialConfiguration;
import diaspora.game.GameState;
import diaspora.resource.ResourceType;
import diaspora.resource.ResourceZone;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.SolarCanvas;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetFilter;
import diaspora.solar.object.fleet.FleetSelectionDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

public class OrbitalResourceField extends SolarObject {
	private static final Color ASTEROID_FIELD_COLOR = new Color(200, 200, 200, 50);
	/**
	 * Only mobile fleets already in this belt's system can be called into orbit.
	 */
	protected final FleetFilter ORBIT_FILTER = new FleetFilter() {
		public boolean accepts(Fleet fleet) {
			return fleet.isMobile() && fleet.getSolarModel() == solarModel;
		}
	};
	/**
	 * Ring between the inner and outer radius, fixed after construction and never altered by
	 * drawing.
	 */
	private final Area area;
	private final double solarMass;
	private final double innerRadius;
	private final double width;
	private final double labelOffsetY;
	private final ResourceBeltType beltType;
	private static final AffineTransform IDENTITY_TRANSFORM = new AffineTransform();
	/**
	 * The copy-on-write list lets iteration in getResourceZone and recalcDescription go on while
	 * it changes; getResourceZones hands out this same list.
	 */
	private final CopyOnWriteArrayList<ResourceZone> resourceZones = new CopyOnWriteArrayList<ResourceZone>();
	private String[] longDescription;
	private String[] shortDescription;
	/**
	 * allRemarks joins the rare types with ", " in configuration order, or is null when there are
	 * none. remarks is a sorted TreeSet, so rare types B, A, B give allRemarks "B, A, B" but
	 * remarks {A, B}.
	 */
	private final String allRemarks;
	private final Set<String> remarks = new TreeSet<String>();
	protected ToolAction orbitAction;
	private long aiSupport = 0;
	private long aiExtraction = 0;

	public OrbitalResourceField(SystemResourceFieldInitialConfiguration configuration) {
		super(configuration.getSolarObjectType(), configuration.getUID(), configuration.getName(), Integer.MAX_VALUE, .0003, 0.03, 0, 0, 0);
		
		this.solarMass = configuration.getSolarMass();

		beltType = configuration.getType();
		innerRadius = configuration.getInnerRadius();
		width = configuration.getWidth();
		// Mid-ring radius, which is also the orbit radius and the radius getPosition reports.
		labelOffsetY = innerRadius + width/2;

		double outerRadius = innerRadius + width;
		Ellipse2D.Double outer = new Ellipse2D.Double(-outerRadius, -outerRadius, outerRadius * 2, outerRadius * 2);
		Ellipse2D.Double inner = new Ellipse2D.Double(-innerRadius, -innerRadius, innerRadius * 2, innerRadius * 2);
		area = new Area(outer);
		// Subtracting the inner disc from the outer one leaves the band; for example, inner 100
		// and width 20 give a ring from 100 to 120, with the label and the orbit at 110.
		area.subtract(new Area(inner));

		// This is a placeholder that recalcDescription replaces once the zones are known.
		longDescription = new String[2];
		longDescription[0] = name;
		longDescription[1] = beltType.getDescription();
		
		List<ResourceZone> zones = new LinkedList<ResourceZone>();
		StringBuilder remark = new StringBuilder();
		for (ResourceZoneInitialConfiguration resourceZoneConfig : configuration.getResourceZones()) {
			ResourceZone zone = new ResourceZone(resourceZoneConfig);
			addAIParameters(zone);
			zones.add(zone);
			
			ResourceType type = resourceZoneConfig.getType();
			if (type.isRare()) {
				remarks.add(type.toString());
				if (remark.length() > 0) {
					remark.append(", ");
				}
				remark.append(type.toString());
			}
		}
		// Zones are gathered in a LinkedList first, so the copy-on-write list is copied once here
		// instead of once per zone.
		resourceZones.addAll(zones);
		
		if (remark.length() > 0) {
			allRemarks = remark.toString();
		} else {
			allRemarks = null;
		}
		
		// This must come after addAll because it sizes the array from resourceZones; it is also
		// the only place shortDescription gets set.
		recalcDescription();
	}
	
	public void init(DiasporaContext context) {
		super.init(context);

		// Lets the player pick a fleet passing ORBIT_FILTER and, unless the dialog is cancelled or
		// no fleet is chosen, sends it into orbit around this belt.
		orbitAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_clockwise.png"), "call fleet into orbit") {
			public void actionPerformed(ActionEvent e) {
				Window parent = null;
				Object source = e.getSource();
				if (source instanceof Component) {
					parent = SwingUtilities.getWindowAncestor((Component)source);
				}
				FleetSelectionDialog dialog = new FleetSelectionDialog(parent, "Select fleet to move", context, context.getFactionManager().getPlayerFaction(), ORBIT_FILTER);
				dialog.pack();
				if (parent != null) {
					dialog.setLocationRelativeTo(parent);
				}
				dialog.setVisible(true);
				if (!dialog.isCancelled()) {
					Fleet fleet = dialog.getFleet();
					if (fleet != null) {
						// A plain this here would be the ToolAction, so the belt is named through
						// OrbitalResourceField.this.
						fleet.orbit(OrbitalResourceField.this);
					}
				}
			}	
		};
	}
	
	/**
	 * The belt never moves, so every time maps to the identity.
	 */
	public AffineTransform getPositionalTransform(long t) {
		return IDENTITY_TRANSFORM;
	}

	public final boolean drawSelf(Graphics2D g, long currentTime, long lastDrawnMillis, double majorScale, Rectangle hitRect, Rectangle clipRect, FontMetrics fontMetrics, List<LabelProperties> labels, Rectangle2D.Double viewportRect) {
		this.lastDrawnMillis = lastDrawnMillis;
		boolean mouseOver = false;
		
		AffineTransform originalTx = g.getTransform();
		Stroke originalStroke = g.getStroke();

		g.setColor(ASTEROID_FIELD_COLOR);
		
		try {
			// This maps the device clip back into belt space, so only the visible part of the ring
			// is filled.
			Shape clipShape = g.getTransform().createInverse().createTransformedShape(clipRect);
			// Intersecting a copy keeps the stored ring intact for later draws and the hit test.
			Area clippedArea = new Area(area);
			clippedArea.intersect(new Area(clipShape));
			g.fill(clippedArea);
		} catch (NoninvertibleTransformException e) {
			g.fill(area);
		}
		
		// The hit test uses the whole ring, not the clipped copy.
		mouseOver |= hitRect != null && g.hit(hitRect, area, false);

		if (majorScale >= displayNameZoomFactor) {
			AffineTransform labelTransform = getLabelTransform(majorScale);
			
			// The full label transform is captured before g is changed, so LabelProperties can set
			// it later as an absolute transform. g is then given the same transform so the string
			// bounds and the hit test are in label space.
			AffineTransform labelBaseTransform = (AffineTransform)g.getTransform().clone();
			labelBaseTransform.concatenate(labelTransform);
			g.transform(labelTransform);
			
			Rectangle2D labelShape = fontMetrics.getStringBounds(name, g);

			mouseOver |= hitRect != null && g.hit(hitRect, labelShape, false);

			labels.add(new LabelProperties(labelBaseTransform, SolarCanvas.FONT_COLOR, name));
		}
		
		// This restores the caller's state that the label transform changed.
		g.setStroke(originalStroke);
		g.setTransform(originalTx);
		
		return mouseOver;
	}
	
	/**
	 * Translates to the mid-ring radius and then scales inversely to majorScale; for example,
	 * majorScale 3 gives a scale of 0.3.
	 */
	protected AffineTransform getLabelTransform(double majorScale) {
		AffineTransform labelTransform = AffineTransform.getTranslateInstance(0, labelOffsetY);
		labelTransform.concatenate(AffineTransform.getScaleInstance(.9d/majorScale, .9d/majorScale));
		return labelTransform;
	}
	
	/**
	 * The belt has no solar or info actions; its actions come only through getTabularActions.
	 */
	public ToolAction[] getSolarActions() {
		return new ToolAction[] {};
	}
	
	public ToolAction[] getInfoActions() {
		return new ToolAction[] {};
	}

	/**
	 * A new configuration is built on each call, orbiting at mid-ring.
	 */
	public OrbitalConfiguration getOrbitalConfiguration() {
		double orbitalRadius = innerRadius + width/2;
		long orbitalPeriod = getOrbitalPeriod(orbitalRadius);
		return new OrbitalConfiguration(orbitalRadius, orbitalPeriod);
	}
	
	private long getOrbitalPeriod(double orbitalRadius) {
		// The result is max(10, 1e6/solarMass) times r^1.5. For example, solarMass 1e4 and r 100
		// give 100 × 1000 = 100000, while any solarMass of 1e5 or more keeps the factor at 10. A
		// solarMass of zero gives infinity, which the long cast turns into Long.MAX_VALUE.
		return (long)((Math.max(10, 1e6/solarMass)) * (Math.pow(Math.pow(orbitalRadius, 3), 0.5)));
	}

	public String[] getDescription(GameState gameState) {
		switch (gameState) {
			case ACTIVE:
				// Without a solar model, or before the volume is scanned, only the name and belt
				// type are shown.
				if ((solarModel != null) && solarModel.getVolume().isPlayerScanned()) {
					return longDescription;
				} else {
					return shortDescription;
				}
			default:	return shortDescription;
		}
	}
	
	public List<ResourceZone> getResourceZones() {
		return resourceZones;
	}

	/**
	 * Returns the first zone of the given type, or null when type is null or no zone matches.
	 */
	public ResourceZone getResourceZone(ResourceType type) {
		if (type == null) {
			return null;
		}
		for (ResourceZone zone : resourceZones) {
			if (zone.getType() == type) {
				return zone;
			}
		}
		return null;
	}

	private void recalcDescription() {
		// Two header lines plus one line per zone; the short form copies just the two headers.
		String[] tmp = new String[2 + resourceZones.size()];
		tmp[0] = name;
		tmp[1] = beltType.getDescription();
		int i = 2;
		for (ResourceZone zone : resourceZones) {
			tmp[i++] = zone.toString();
		}
		longDescription = tmp;
		
		shortDescription = new String[2];
		System.arraycopy(longDescription, 0, shortDescription, 0, 2);
	}
	
	public ResourceBeltType getBeltType() {
		return beltType;
	}
	
	public String toString() {
		return name + " (" + beltType + ")";
	}

	public String getAllRemarks() {
		return allRemarks;
	}

	public Set<String> getRemarks() {
		return remarks;
	}
	
	public boolean isAlwaysVisible() {
		return true;
	}
	
	public long getAISupport() {
		return aiSupport;
	}
	
	/**
	 * Every zone adds max daily extraction / 200000 × yield to aiExtraction, and precious and
	 * non-ferrous metals also add / 1000 × yield to aiSupport. Each += narrows back to long, so
	 * fractions are lost per zone: 150000 at yield 1.0 adds 0.75 to extraction, which leaves it
	 * unchanged.
	 */
	private final void addAIParameters(ResourceZone zone) {
		switch (zone.getType()) {
			case METALS_PRECIOUS:
			case METALS_NONFERROUS:
				aiSupport += zone.getMaxDailyExtraction()/1000.0 * zone.getYield();
				aiExtraction += zone.getMaxDailyExtraction()/200000.0 * zone.getYield();
				break;
			default:
				aiExtraction += zone.getMaxDailyExtraction()/200000.0 * zone.getYield();
				break;
		}
	}
	
	public long getAIExtraction() {
		return aiExtraction;
	}

	/**
	 * Orbit is offered only in ACTIVE; other states get locate and watch alone.
	 */
	public ToolAction[] getTabularActions() {
		switch (context.getGameStatusManager().getGameState()) {
			case ACTIVE:	return new ToolAction[] {locateAction, watchAction, orbitAction};
			default:		return new ToolAction[] {locateAction, watchAction};
		}
	}

	public PolarPosition getPosition() {
		return new PolarPosition(innerRadius + width/2, null);
	}
}
