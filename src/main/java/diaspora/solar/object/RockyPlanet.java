/*
 * A rocky planet whose data all comes from its configuration. The constructor turns each resource
 * zone configuration into a ResourceZone and adds it to the AI totals. It collects rare resource
 * types and indigenous life into a sorted remark set and a comma-separated remark string. It then
 * prebuilds three description arrays, and getDescription picks one by game state, the linked
 * fleet's faction and whether the volume has been scanned.
 */
package diaspora.solar.object;

import diaspora.DiasporaContext;
import diaspora.galactic.generator.ResourceZoneInitialConfiguration;
import diaspora.galactic.generator.VisitablePlanetInitialConfiguration;
import diaspora.game.GameState;
import diaspora.resource.IndigenousLife;
import diaspora.resource.ResourceType;
import diaspora.resource.ResourceZone;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RockyPlanet extends Planet implements VisitablePlanet {

	private final int atmosphere, surfaceTemp;
	private final String[] linkedDescription, longDescription, shortDescription;
	private final String allRemarks;
	private final Set<String> remarks = new TreeSet<String>();
	private final List<ResourceZone> resourceZones = new ArrayList<ResourceZone>();
	private final Set<IndigenousLife> indigenousLife = EnumSet.noneOf(IndigenousLife.class);

	/**
	 * Constructs a new star system object.
	 * @param configuration the configuration of the object.
	 */
	public RockyPlanet(VisitablePlanetInitialConfiguration configuration) {
		// With no reference frame, getOrbitTransform centres the orbit at this fixed offset
		// (0.0003, 256).
		super(SolarObjectType.RockyPlanet, configuration, 0.0003, 256, null);
		this.atmosphere = configuration.getAtmosphere();
		this.surfaceTemp = configuration.getSurfaceTemp();
		StringBuilder rBuf = new StringBuilder();

		// Zones are kept in configuration order. Rare types enter the TreeSet once each, but
		// repeat in the remark string once per zone.
		for (ResourceZoneInitialConfiguration zoneConfig : configuration.getResourceZones()) {
			ResourceZone zone = new ResourceZone(zoneConfig);
			addAIParameters(zone);
			this.resourceZones.add(zone);
			ResourceType type = zoneConfig.getType();
			if (type.isRare()) {
				remarks.add(type.toString());
				if (rBuf.length() > 0)
					rBuf.append(", ");
				rBuf.append(type.toString());
			}
		}
		// The EnumSet removes duplicate life forms and iterates them in enum order, which the
		// description loops below rely on to match the array sizes.
		for (IndigenousLife life : configuration.getIndigenousLife()) {
			remarks.add(life.toString());
			indigenousLife.add(life);
			if (rBuf.length() > 0)
				rBuf.append(", ");
			rBuf.append(life.toString());
		}
		// allRemarks stays null when there is nothing rare and no life, which isRemarkable tests.
		if (rBuf.length() > 0)
			allRemarks = rBuf.toString();
		else
			allRemarks = null;
		// Slot 2 is left blank here and filled with the fleet's faction name in getDescription.
		linkedDescription = new String[8 + resourceZones.size() + indigenousLife.size()];
		linkedDescription[0] = name;
		linkedDescription[1] = "Rocky Planet";
		linkedDescription[2] = "";
		// Mass is stored in units of 1e20 kg; a mass of 60 prints as "Mass 6.00e+21 kg".
		linkedDescription[3] = String.format("Mass %.3g kg", mass * 1e20);
		linkedDescription[4] = String.format("Radius %d km", radius);
		linkedDescription[5] = String.format("Surface gravity %.2fg", surfaceGravity / 9.8);
		linkedDescription[6] = String.format("Surface temperature %dK", surfaceTemp);
		// Pressures above 1000 Pa are shown in kPa, so 101325 becomes "101.33 kPa", while exactly
		// 1000 stays "1000 Pa".
		if (this.atmosphere > 1000)
			linkedDescription[7] = String.format("Atmospheric pressure %.2f kPa", atmosphere / 1000.0);
		else
			linkedDescription[7] = String.format("Atmospheric pressure %d Pa", atmosphere);
		int j = 8;
		for (ResourceZone resourceZone : resourceZones)
			linkedDescription[j++] = resourceZone.toString();
		for (IndigenousLife life : indigenousLife)
			linkedDescription[j++] = life.toString();
		// This array has no faction slot, so every later line sits one index lower than in
		// linkedDescription.
		longDescription = new String[7 + resourceZones.size() + indigenousLife.size()];
		longDescription[0] = name;
		longDescription[1] = "Rocky Planet";
		longDescription[2] = String.format("Mass %.3g kg", mass * 1e20);
		longDescription[3] = String.format("Radius %d km", radius);
		longDescription[4] = String.format("Surface gravity %.2fg", surfaceGravity / 9.8);
		longDescription[5] = String.format("Surface temperature %dK", surfaceTemp);
		if (this.atmosphere > 1000)
			longDescription[6] = String.format("Atmospheric pressure %.2f kPa", atmosphere / 1000.0);
		else
			longDescription[6] = String.format("Atmospheric pressure %d Pa", atmosphere);
		int i = 7;
		for (ResourceZone resourceZone : resourceZones)
			longDescription[i++] = resourceZone.toString();
		for (IndigenousLife life : indigenousLife)
			longDescription[i++] = life.toString();
		shortDescription = new String[4];
		// The short form keeps only name, type, mass and radius.
		System.arraycopy(longDescription, 0, shortDescription, 0, 4);
	}

	@Override
	public void init(DiasporaContext context) {
		super.init(context);
	}

	@Override
	public List<ResourceZone> getResourceZones() {
		return resourceZones;
	}

	@Override
	public int getAtmosphericPressure() {
		return atmosphere;
	}

	@Override
	public int getSurfaceTemperature() {
		return surfaceTemp;
	}

	@Override
	public String[] getDescription(GameState gameState) {
		switch (gameState) {
			case ACTIVE:
				// The faction name is written into the shared array on each call, and callers
				// receive the internal arrays themselves. The long form needs the volume to be
				// player-scanned; any other state, or a missing solar model, gives the short form.
				if (linkedFleet != null && linkedFleet.getFaction() != null && !linkedFleet.getFaction().isPlayerFaction()) {
					linkedDescription[2] = linkedFleet.getFaction().getName();
					return linkedDescription;
				} else if (solarModel != null && solarModel.getVolume().isPlayerScanned())
					return longDescription;
				else
					return shortDescription;
			default:
				return shortDescription;
		}
	}

	@Override
	public String getAllRemarks() {
		return allRemarks;
	}

	@Override
	public Set<String> getRemarks() {
		return remarks;
	}

	@Override
	public Set<IndigenousLife> getIndigenousLife() {
		return indigenousLife;
	}

	@Override
	public boolean isRemarkable() {
		return allRemarks != null;
	}

}
