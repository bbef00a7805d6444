package diaspora.solar.object.fleet.member;

import diaspora.hardpoint.MountingList;
import diaspora.installation.Installation;
import diaspora.resource.ResourceType;

/**
 * The hull of a station: a structure in orbit, attached to a resource field or body rather than
 * built on it. It trades in the resource of its zone, if it has one.
 */
public class StationFleetMemberHullModel extends BaseFleetMemberHullModel {

	public StationFleetMemberHullModel(ResourceType resourceType, String typeClass, Installation installation,
			MountingList hardpoints, MunitionSupply munitionSupply, AttributeModel attributeModel, SkillModel skillModel) {
		super(resourceType, typeClass, installation, hardpoints, munitionSupply, attributeModel, skillModel);
	}

	@Override
	public String getType() {
		// The type is fixed. The class comes from the design, and everything else is inherited
		// from the base hull model.
		return "Station";
	}
}
