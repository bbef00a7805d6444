/*
 * Contract for selectable solar objects: picked state, name, owning solar model, state-dependent
 * description lines and an always-visible flag.
 */
package diaspora.solar;

import diaspora.destructable.Destructable;
import diaspora.game.GameState;

public interface Pickable extends Destructable {
	public void setPicked(boolean isPicked);

	public String[] getDescription(GameState gameState);

	public String getName();

	public SolarModel getSolarModel();

	public boolean isAlwaysVisible();
}
