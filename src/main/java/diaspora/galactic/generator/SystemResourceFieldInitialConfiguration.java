package diaspora.galactic.generator;

import diaspora.solar.ResourceBeltType;
import diaspora.solar.object.SolarObjectType;

import java.util.Collections;
import java.util.List;

/**
 * Layout of a ring-shaped resource field around the system origin; it is remarkable when one of
 * its zones holds a rare resource. The object type follows the belt type.
 */
public class SystemResourceFieldInitialConfiguration extends SystemObjectInitialConfiguration {
	private final ResourceBeltType type;
	private final SolarObjectType solarObjectType;
	private final double solarMass;
	private final double innerRadius;
	private final double width;
	private final List<ResourceZoneInitialConfiguration> resourceZones;
	private final boolean remarkable;

	public SystemResourceFieldInitialConfiguration(String uid, String name, ResourceBeltType type, double solarMass, double innerRadius, double width, List<ResourceZoneInitialConfiguration> resourceZones) {
		// The field is centred on the origin and does not turn.
		super(uid, name, 0, 0, 0);
		this.type = type;
		this.solarMass = solarMass;
		this.innerRadius = innerRadius;
		this.width = width;
		// A null zone list becomes an empty list, so getResourceZones never returns null.
		this.resourceZones = resourceZones == null ? Collections.<ResourceZoneInitialConfiguration>emptyList() : resourceZones;

		// Switching on a null type throws NullPointerException. A belt type with no case here maps
		// to Unknown.
		switch (type) {
		case Filament:
			solarObjectType = SolarObjectType.FilamentField;
			break;
		case Inner:
			solarObjectType = SolarObjectType.InnerAsteroidBelt;
			break;
		case Outer:
			solarObjectType = SolarObjectType.OuterAsteroidBelt;
			break;
		case Ring:
			solarObjectType = SolarObjectType.PlanetaryRing;
			break;
		default:
			solarObjectType = SolarObjectType.Unknown;
			break;
		}

		// The body is remarkable when any zone's type is rare; no zones give false. The flag is
		// set once, so changes made to the list later do not update isRemarkable.
		boolean rmk = false;
		for (ResourceZoneInitialConfiguration rzic : this.resourceZones) {
			rmk |= rzic.getType().isRare();
		}
		remarkable = rmk;
	}

	public ResourceBeltType getType() {
		return type;
	}

	public SolarObjectType getSolarObjectType() {
		return solarObjectType;
	}

	/**
	 * The mass of the system's stars, which sets the orbital periods in the field.
	 */
	public double getSolarMass() {
		return solarMass;
	}

	public double getInnerRadius() {
		return innerRadius;
	}

	public double getWidth() {
		return width;
	}

	/**
	 * Returns the list as passed, not a copy.
	 */
	public List<ResourceZoneInitialConfiguration> getResourceZones() {
		return resourceZones;
	}

	public boolean isRemarkable() {
		return remarkable;
	}
}
