/*
 * Provides the common base for objects placed in a solar view: identity, name, Cartesian position
 * and heading, draw depth, destruction and pick flags, and the locate and watch tool actions.
 * Identity rests only on uid, which equals, hashCode and compareTo all use, so two instances with
 * the same uid count as one in sets, maps and sorted collections. init must run before
 * getTabularActions, since the context and actions are only set there. Subclasses supply the
 * transform, the drawing and the description.
 */
package diaspora.solar.object;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.Commandable;
import diaspora.command.ToolAction;
import diaspora.destructable.Destructable;
import diaspora.galactic.object.PolarCoordinates;
import diaspora.game.GameState;
import diaspora.solar.Pickable;
import diaspora.solar.SolarModel;
import diaspora.uid.Identifiable;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;

public abstract class SolarObject implements Commandable, Destructable, Pickable, Identifiable, Comparable<SolarObject> {
	/**
	 * One shared immutable empty set is returned for every object without remarks, so no set is
	 * allocated per call.
	 */
	private static final Set<String> EMPTY_REMARKS = Collections.emptySet();
	protected final SolarObjectType type;
	protected final String uid;
	protected double preferredMagnifyFactor;
	protected String name;
	protected double displayNameZoomFactor;
	protected int drawDepth;
	/**
	 * drawDepth starts equal to this value and setDrawDepth changes only drawDepth, leaving this
	 * as the baseline.
	 */
	protected int standardDrawDepth;
	protected SolarModel solarModel;
	protected double x = 0D, y = 0D;
	protected double angle;
	protected DiasporaContext context;
	protected ToolAction locateAction;
	protected ToolAction watchAction;
	protected boolean destroyed = false;
	protected long lastDrawnMillis = 0L;
	protected boolean selected = false;
	
	
	public SolarObject(SolarObjectType type, String uid, String name, int standardDrawDepth, double displayNameZoomFactor, double preferredMagnifyFactor, double x, double y, double angle) {
		this.type = type;
		this.uid = uid;
		this.name = name;
		this.standardDrawDepth = standardDrawDepth;
		drawDepth = standardDrawDepth;
		this.displayNameZoomFactor = displayNameZoomFactor;
		this.preferredMagnifyFactor = preferredMagnifyFactor;
		this.x = x;
		this.y = y;
		this.angle = angle;
	}
	
	@Override
	public String getUID() {
		return uid;
	}
	
	/**
	 * Stores the context and builds both actions, whose labels embed the name at this moment, so a
	 * later setName does not relabel them. When fired, each action reaches the galaxy or solar
	 * frame through the stored context.
	 */
	public void init(DiasporaContext context) {
		this.context = context;
		locateAction = new ToolAction(getIcon("diaspora/icons/dias_arrow_in.png"), "locate "+getName()) {
			@Override
			public void actionPerformed(ActionEvent ae) {
				SolarObject.this.context.getFrameManager().getGalaxyFrame().locateSolar(SolarObject.this);
			}
		};
		watchAction = new ToolAction(getIcon("diaspora/icons/dias_eye.png"), "watch "+getName()) {
			@Override
			public void actionPerformed(ActionEvent ae) {
				SolarObject.this.context.getFrameManager().getSolarFrame().watch(SolarObject.this);
			}
		};
	}

	public void setSolarModel(SolarModel solarModel) {
		this.solarModel = solarModel;
	}
	
	@Override
	public SolarModel getSolarModel() {
		return solarModel;
	}
	
	@Override
	public void setPicked(boolean flag) {
		this.selected = flag;
	}

	public int getDrawDepth() {
		return drawDepth;
	}
	
	public int getStandardDrawDepth() {
		return standardDrawDepth;
	}
	public void setDrawDepth(int drawDepth) {
		this.drawDepth = drawDepth;
	}
	
	protected ImageIcon getIcon(String res) {
		return IconLoader.getIcon(res);
	}
	
	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	public void translate(double x, double y) {
		this.x = this.x + x;
		this.y = this.y + y;
	}
	
	/**
	 * Loops until the angle lies within [-2π, 2π]; for example 7π becomes 5π, then 3π, then π.
	 */
	public void setAngle(double angle) {
		this.angle = angle;
		while(this.angle > 2*Math.PI)
			this.angle -= 2*Math.PI;
		while(this.angle < -2*Math.PI)
			this.angle += 2*Math.PI;
	}
	
	/**
	 * Adds or removes at most one full turn, so the result lands in [-2π, 2π] only when the angle
	 * started in that range and the delta is smaller than 2π.
	 */
	public void rotate(double angleDelta) {
		angle += angleDelta;
		if(angle > 2*Math.PI)
			angle -= 2*Math.PI;
		if(angle < -2*Math.PI)
			angle += 2*Math.PI;
	}
	
	public double getAngle() { return angle; }
	
	public double getX() { return x; }
	public double getY() { return y; }
	
	/**
	 * Converts x and y to a radius and an angle in degrees through PolarCoordinates, building a
	 * new PolarPosition on each call.
	 */
	public PolarPosition getPosition() {
		PolarCoordinates polarLocation = PolarCoordinates.getPolarCoordinates(x, y);
		return new PolarPosition(polarLocation.getRadius(), polarLocation.getDegrees());
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() { return name; }
	
	public double getDisplayNameZoomFactor() { return displayNameZoomFactor; }
	public double getPreferredMagnifyFactor() { return preferredMagnifyFactor; }
	
	@Override
	public void destroy() {
		destroyed = true;
	}
	
	@Override
	public final boolean isDestroyed() {
		return destroyed;
	}
	public final long getLastDrawnMillis() {
		return lastDrawnMillis;
	}
	
	public abstract AffineTransform getPositionalTransform(long currentTimeMillis);
	public abstract boolean drawSelf(Graphics2D g, long currentTimeMillis, long lastTimeMillis, double magnification, Rectangle viewBounds, Rectangle hintBounds, FontMetrics fontMetrics, List<LabelProperties> currentLabels, Rectangle2D.Double labelBounds);
	public abstract String[] getDescription(GameState gameState);
	
	@Override
	public String toString() {
		return getName();
	}
	
	@Override
	public int compareTo(SolarObject other) {
		// The identity check is a shortcut; otherwise objects sort by the lexical order of their
		// uid strings, which agrees with equals.
		if(this == other) return 0;
		return uid.compareTo(other.uid);
	}
	
	@Override
	public boolean equals(Object oth) {
		if(this == oth) return true;
		if(oth instanceof SolarObject) {
			SolarObject other = (SolarObject)oth;
			return uid.equals(other.uid);
		} else
			return false;
	}
	
	public SolarObjectType getType() { return type; }
	
	@Override
	public int hashCode() {
		return uid.hashCode();
	}
	
	/**
	 * Null means there is no remark text; Satellite overrides both this and getRemarks.
	 */
	public String getAllRemarks() {
		return null;
	}
	
	//By default nothing is remarkable
	public Set<String> getRemarks() {
		return EMPTY_REMARKS;
	}

	/**
	 * Returns a new array on each call; before init both entries are null.
	 */
	public ToolAction[] getTabularActions() {
		return new ToolAction[]{locateAction, watchAction};
	}
}
