/*
 * Star that fleets can orbit, with its orbit radius and period taken from its configuration.
 */
package diaspora.solar.object;

import diaspora.command.ToolAction;
import diaspora.galactic.generator.StarInitialConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.motion.MotionPlan;

import java.awt.geom.Point2D;

public class OrbitableStar extends Star implements Orbitable {
	protected final StarInitialConfiguration configuration;
	
	public OrbitableStar(StarInitialConfiguration configuration) {
		super(configuration);
		this.configuration = configuration;
	}
	
	public OrbitalConfiguration getOrbitalConfiguration() {
		return configuration.getOrbitalConfiguration();
	}
	
	/**
	 * Entry speed is the orbit circumference over the period, which equals
	 * OrbitalConfiguration.getOrbitalSpeed(). The heading is the bearing of the entry point minus
	 * a quarter turn, passed through Fleet.normalizeAngle. The turn centre is always the origin.
	 */
	public OrbitalEntryParameters getOrbitalEntryParameters(double entryX, double entryY, long currentTime) {
		double theta = MotionPlan.getBearing(entryX, entryY);
		OrbitalConfiguration orbitalConfig = configuration.getOrbitalConfiguration();
		double entrySpeed = (Math.PI*2*orbitalConfig.getOrbitalRadius())/orbitalConfig.getOrbitalPeriod();
		return new OrbitalEntryParameters(entrySpeed, new Point2D.Double(0, 0), Fleet.normalizeAngle(theta - Math.PI/2));
	}
	
	/**
	 * Only ACTIVE offers more than locate and watch, and only Q-type stars add the uuid, jump and
	 * receive actions.
	 */
	public ToolAction[] getTabularActions() {
		switch (context.getGameStatusManager().getGameState()) {
			case ACTIVE:
				switch (getStarType()) {
					case Q:	return new ToolAction[] {locateAction, watchAction, orbitAction, uuidAction, jumpAction, receiveAction};
					default:	return new ToolAction[] {locateAction, watchAction, orbitAction};
				}
			default:	return new ToolAction[] {locateAction, watchAction};
		}
	}

}
