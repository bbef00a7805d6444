package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;

/**
 * The members of another faction's fleet, as far as they can be seen: the member table with
 * the properties action, and nothing to manage.
 */
public class ForeignFleetViewPanel extends DefaultFleetViewPanel {

	public ForeignFleetViewPanel(final Fleet fleet, final DiasporaContext context) {
		// Passing false builds the member table without the management controls.
		super(fleet, context, false);
	}
}
