/*
 * Lists the kinds of solar object, each with a display label and a primary and a secondary colour.
 * toString shows the label rather than the constant name, so BlackHole prints as Black Hole.
 */
package diaspora.solar.object;

import java.awt.Color;

public enum SolarObjectType {
	Fleet ("Fleet",              new Color(128,   0, 255), Color.WHITE),
	BlackHole ("Black Hole",     new Color(  0,   0,   0), Color.WHITE),
	Star ("Star",                new Color(255, 255,   0), Color.BLACK),
	RockyPlanet ("Rocky Planet", new Color(  0,   0, 255), Color.WHITE),
	GasGiant ("Gas Giant",       new Color(255,   0, 255), Color.BLACK),
	Satellite ("Satellite",      new Color(  0, 255, 255), Color.BLACK),
	FilamentField ("Filament Field", 
							 new Color(255, 128, 128), Color.BLACK),
	/**
	 * Both asteroid belts and the planetary ring share one grey, so colour alone does not tell
	 * them apart.
	 */
	InnerAsteroidBelt ("Inner Asteroid Belt", 
							 new Color(192, 192, 192), Color.BLACK),
	OuterAsteroidBelt ("Outer Asteroid Belt", 
							 new Color(192, 192, 192), Color.BLACK),
	PlanetaryRing ("Planetary Ring", 
								 new Color(192, 192, 192), Color.BLACK),
	InterSystemLink ("Inter-system link",
								new Color(  0, 255,  64), Color.BLACK),
	Unknown ("Unknown",          new Color(128, 128, 128), Color.WHITE);
	
	private final String desc;
	private final Color primaryColor;
	private final Color secondaryColor;
	private SolarObjectType(String desc, Color primaryColor, Color secondaryColor) {
		this.desc = desc;
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;
	}
	
	public Color getPrimaryColor() { return primaryColor; }
	public Color getSecondaryColor() { return secondaryColor; }
	
	@Override
	public String toString() { return desc; }
}
