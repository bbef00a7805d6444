/*
 * Resolves an arterial interdiction by engaging the two fleets directly, with no repositioning
 * first.
 */
package diaspora.solar.object.fleet.interdiction;

import diaspora.DiasporaContext;
import diaspora.solar.object.fleet.Fleet;

import java.util.List;

import javax.swing.JDialog;

public class ArterialInterdictionPanel extends InterdictionPanel {

	public ArterialInterdictionPanel(JDialog parent, List<Force> friendlyForces, Force opposingForce, DiasporaContext context) {
		super(parent, friendlyForces, opposingForce, context);
	}

	/**
	 * Unlike the deep space case, neither fleet is moved or stopped before the engagement starts.
	 */
	@Override protected void doInterdiction(Fleet fleet, Fleet otherFleet) {
        Fleet.engageImpl(fleet, otherFleet, context);
	}
}
