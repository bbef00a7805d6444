/*
 * Resolves a deep space interdiction: the interdicted fleet is added to the interdictor's solar
 * model, the interdictor is halted, the other fleet is placed on it, and then the two engage.
 */
package diaspora.solar.object.fleet.interdiction;

import diaspora.DiasporaContext;
import diaspora.galactic.object.DeepSpace;
import diaspora.solar.object.fleet.Fleet;

import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.JDialog;

public class DeepSpaceInterdictionPanel extends InterdictionPanel {

    private final DeepSpace nextSpace;
	private final long arrivalTime;
	private final Point2D.Double arrivalPoint;

	public DeepSpaceInterdictionPanel(JDialog parent, List<Force> friendlyForces, Force opposingForce,
								   DeepSpace nextSpace, long arrivalTime, Point2D.Double arrivalPoint, DiasporaContext context) {
		super(parent, friendlyForces, opposingForce, context);
        this.nextSpace = nextSpace;
		this.arrivalTime = arrivalTime;
		this.arrivalPoint = arrivalPoint;
	}

	@Override protected void doInterdiction(Fleet fleet, Fleet otherFleet) {
		// bring the interdicted fleet into the interdictor's space and halt it before engaging
		fleet.getSolarModel().addSolarObject(otherFleet);
		// Clearing the motion segments at the arrival time given to the constructor ends any
		// planned route before stop() is called.
		fleet.setMotionSegments(null, arrivalTime);
		fleet.stop();

		// Putting the other fleet on the interdictor's current coordinates means the engagement
		// starts with both at one point.
		otherFleet.setLocation(fleet.getX(), fleet.getY());
		Fleet.engageImpl(fleet, otherFleet, context);
	}
}
