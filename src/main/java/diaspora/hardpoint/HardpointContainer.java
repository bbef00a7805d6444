/*
 * Declares what an object carrying hardpoints must provide: count and volume limits in two
 * variants, its freight store, skill and attribute models, its mounted hardpoints, and a call that
 * announces changes to its mounts.
 */
package diaspora.hardpoint;

import diaspora.destructable.Destructable;
import diaspora.freight.FreightStore;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.SkillModel;

public interface HardpointContainer extends Destructable
{
  int getHardpointCountLimit();
  long getHardpointVolumeLimit();
  int getSpecifiedHardpointCountLimit();
  long getSpecifiedHardpointVolumeLimit();
  FreightStore getFreightStore();
  void fireMountsUpdated();
  SkillModel getSkillModel();
  AttributeModel getAttributeModel();
  MountingList getHardpoints();
}
