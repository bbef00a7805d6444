/*
 * Wraps a solar model as a history entry. It counts as removed once the model's volume is
 * destroyed, shows the model's name, and allows renaming except when the volume is a DeepSpace.
 */
package diaspora.solar;

import diaspora.galactic.object.DeepSpace;
import diaspora.swing.AbstractHistoryItem;

final class SolarModelHistoryItem extends AbstractHistoryItem {

  private final SolarModel model;

  public SolarModelHistoryItem(SolarModel solarModel) {
    model = solarModel;
  }

  public SolarModel getModel() {
    return model;
  }

  @Override
  public boolean isRemoved() {
    return model.getVolume().isDestroyed();
  }

  public String getName() {
    return model.getName();
  }

  public void setName(String name) {
    // A rename is stored as the model's player-given name.
    model.setPlayerName(name);
  }

  public boolean isNameEditable() {
    return !(model.getVolume() instanceof DeepSpace);
  }
}
