/*
 * Gas giant planet whose four-line description is built once at construction, with the name, the
 * kind, the mass times 1e20 shown in kilograms, and the radius. The same array is returned for
 * every game state.
 */
package diaspora.solar.object;

import diaspora.galactic.generator.PlanetInitialConfiguration;
import diaspora.game.GameState;

public class GasGiant extends Planet {
	private final String[] description = new String[4];

	public GasGiant(PlanetInitialConfiguration configuration) {
		super(SolarObjectType.GasGiant, configuration, 0.0003, 32, null);
		
		description[0] = name;
		description[1] = "Gas Giant";
		description[2] = String.format("Mass %.3g kg", mass*1e20);
		description[3] = String.format("Radius %d km", radius);
	}

	public String[] getDescription(GameState gameState) {
		return description;
	}
}
