/*
 * Abstract window that the solar code drives: it sets the displayed solar model, watches an
 * object, selects a pickable, and presents a message with point and object actions for a source.
 */
package diaspora.solar;

import diaspora.solar.action.SolarObjectAction;
import diaspora.solar.action.SolarPointAction;
import diaspora.solar.object.SolarObject;

import javax.swing.JFrame;

public abstract class SolarFrame extends JFrame {

  public SolarFrame(String title) {
    super(title);
  }

  public abstract void setSolarModel(SolarModel solarModel);

  public abstract void setSolarModel(SolarModel solarModel, SolarObject options);

  public abstract void watch(SolarObject object);

  public abstract void queryAction(Pickable source, String[] message, int level, SolarPointAction[] pointActions, SolarObjectAction[] objectActions);

  public abstract void select(Pickable pickable);
}
