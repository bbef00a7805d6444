/*
 * Adapts a FleetMember to an InfoGenerator history item. The panels, name and removed state are
 * read directly from the member, and the member's fleet serves as its parent.
 */
package diaspora.solar.object.fleet.member;

import diaspora.DiasporaContext;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.swing.AbstractHistoryItem;

import java.util.List;

final class FleetMemberInfoGenerator extends AbstractHistoryItem implements InfoGenerator {

	private final FleetMember fleetMember;
	private final DiasporaContext context;

	public FleetMemberInfoGenerator(FleetMember fleetMember, DiasporaContext context) {
		this.fleetMember = fleetMember;
		this.context = context;
	}

	@Override
	public Object getSource() {
		return fleetMember;
	}

	@Override
	public List<InfoPanel> getPanels() {
		return fleetMember.getInfoPanels();
	}

	@Override
	public String getName() {
		return fleetMember.getName();
	}

	@Override
	public void setName(String name) {
		fleetMember.setName(name);
	}

	@Override
	public boolean isNameEditable() {
		Fleet fleet = fleetMember.getFleet();

		// Renaming is allowed only when the member belongs to a fleet that the player can command;
		// a member with no fleet is never editable.
		if (fleet != null) {
			return fleet.isPlayerCommandable();
		} else {
			return false;
		}
	}

	@Override
	public boolean isRemoved() {
		return fleetMember.isDestroyed();
	}

	@Override
	public String getParentName() {
		Fleet fleet = fleetMember.getFleet();

		if (fleet != null) {
			return fleet.getName();
		} else {
			return null;
		}
	}

	@Override
	public void showParent() {
		Fleet fleet = fleetMember.getFleet();

		// With no fleet, nothing happens; otherwise the fleet's own info generator is opened in
		// the fleet frame.
		if (fleet != null) {
			// add parent to history
			InfoGenerator parentIG = fleet.getInfoGenerator();
			context.getFrameManager().getFleetFrame().showInfo(parentIG);
		}
	}

}
