/*
 * Models a moon of a parent Planet, built once from a generator configuration. The constructor
 * turns each resource-zone configuration into a ResourceZone. It gathers rare resource types and
 * indigenous life into a sorted remark set and a comma-joined remark string, and builds three
 * description arrays in advance. getDescription picks one of those arrays by game state, fleet
 * ownership and scan status, writing the linked fleet's faction into one slot when needed. The
 * zone and life collections are filled only in the constructor.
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

public class Satellite extends Planet implements VisitablePlanet {
	private final int atmosphere;
	private final int surfaceTemp;
	/**
	 * Zones are kept in configuration order, and getResourceZones returns this list itself, so
	 * callers share it.
	 */
	private final List<ResourceZone> resourceZones = new ArrayList<ResourceZone>();
	private final Set<IndigenousLife> indigenousLife= EnumSet.noneOf(IndigenousLife.class);
	private final String[] linkedDescription;
	private final String[] longDescription;
	private final String[] shortDescription;
	private final int parentOrdinal;
	private final String allRemarks;
	/**
	 * Holds sorted, duplicate-free names of rare resource types and indigenous life; allRemarks
	 * keeps the same names in insertion order and can repeat a rare type found in several zones.
	 */
	private final Set<String> remarks = new TreeSet<String>();
	
	public Satellite(VisitablePlanetInitialConfiguration conf, Planet parent) {
		super(SolarObjectType.Satellite, conf, 0.08D, 2048D, parent);
		parentOrdinal = parent.getOrdinal();
		atmosphere = conf.getAtmosphere();
		surfaceTemp = conf.getSurfaceTemp();
		StringBuilder sb = new StringBuilder();
		for(ResourceZoneInitialConfiguration rzConf : conf.getResourceZones()) {
			ResourceZone rz = new ResourceZone(rzConf);
			addAIParameters(rz);
			resourceZones.add(rz);
			ResourceType rt = rzConf.getType();
			// Only rare types become remarks, but every zone is still added to resourceZones and
			// listed in the descriptions.
			if(rt.isRare()) {
				remarks.add(rt.toString());
				if(sb.length() > 0)
					sb.append(", ");
				sb.append(rt.toString());
			}
		}
		for(IndigenousLife life : conf.getIndigenousLife()) {
			remarks.add(life.toString());
			indigenousLife.add(life);
			if(sb.length() > 0)
				sb.append(", ");
			sb.append(life.toString());
		}
		// With no rare resource and no life the builder stays empty, so allRemarks is null and
		// isRemarkable returns false.
		if(sb.length() > 0)
			allRemarks = sb.toString();
		else
			allRemarks = null;
		
		// Slot 2 is left blank here and filled with the owning faction's name by getDescription.
		// The eight fixed slots come first, then one line per zone, then one per life form; the
		// length counts the deduplicated life set, so the loops fill it exactly.
		linkedDescription = new String[8 + resourceZones.size() + indigenousLife.size()];
		linkedDescription[0] = name;
		linkedDescription[1] = "Satellite";
		linkedDescription[2] = ""; // faction of the linked fleet
		linkedDescription[3] = String.format("Mass %.2g kg", mass * 1E20D);
		linkedDescription[4] = String.format("Radius %d km", radius);
		linkedDescription[5] = String.format("Surface gravity %.2fg", surfaceGravity / 9.8D);
		linkedDescription[6] = String.format("Surface temperature %dK", surfaceTemp);
		// Pressures above 1000 Pa are shown in kPa, so 2500 gives 2.50 kPa, while exactly 1000
		// stays as 1000 Pa.
		if(atmosphere > 1000D)
			linkedDescription[7] = String.format("Atmospheric pressure %.2f kPa", atmosphere / 1000D);
		else
			linkedDescription[7] = String.format("Atmospheric pressure %d Pa", atmosphere);
		int i = 8;
		for(ResourceZone rz : resourceZones)
			linkedDescription[i++] = rz.toString();
		for(IndigenousLife life : indigenousLife)
			linkedDescription[i++] = life.toString();
		
		longDescription = new String[7 + resourceZones.size() + indigenousLife.size()];
		longDescription[0] = name;
		longDescription[1] = "Satellite";
		longDescription[2] = String.format("Mass %.2g kg", mass * 1E20D);
		longDescription[3] = String.format("Radius %d km", radius);
		longDescription[4] = String.format("Surface gravity %.2fg", surfaceGravity / 9.8D);
		longDescription[5] = String.format("Surface temperature %dK", surfaceTemp);
		if(atmosphere > 1000D)
			longDescription[6] = String.format("Atmospheric pressure %.2f kPa", atmosphere / 1000D);
		else
			longDescription[6] = String.format("Atmospheric pressure %d Pa", atmosphere);
		i = 7;
		for(ResourceZone rz : resourceZones)
			longDescription[i++] = rz.toString();
		for(IndigenousLife life : indigenousLife)
			longDescription[i++] = life.toString();
		
		shortDescription = new String[4];
		// The short form is the first four long lines: name, type label, mass and radius.
		System.arraycopy(longDescription, 0, shortDescription, 0, 4);
	}
	
	@Override
	public void init(DiasporaContext context) {
		super.init(context);
	}
	
	public List<ResourceZone> getResourceZones() {
		return resourceZones;
	}
	public int getAtmosphericPressure() {
		return atmosphere;
	}
	public int getSurfaceTemperature() {
		return surfaceTemp;
	}
	
	@Override
	public String[] getDescription(GameState gameState) {
		// Only ACTIVE can reveal more than the short form. A linked fleet of a non-player faction
		// yields the linked form, a player-scanned volume yields the long form, and anything else
		// gets the short form. The arrays are returned without copying, so writing into them
		// changes later results.
		switch(gameState) {
		case ACTIVE:
			if(linkedFleet != null && linkedFleet.getFaction() != null && !linkedFleet.getFaction().isPlayerFaction()) {
				// The shared array is rewritten on each such call, so the returned array carries
				// the current faction name.
				linkedDescription[2] = linkedFleet.getFaction().getName();
				return linkedDescription;
			} else if(solarModel != null && solarModel.getVolume().isPlayerScanned())
				return longDescription;
			else
				return shortDescription;
		default:
			return shortDescription;
		}
	}

	public int getOrdinal() {
		return configuration.getOrdinal();
	}

	public int getParentOrdinal() {
		return parentOrdinal;
	}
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
	public boolean isRemarkable() {
		return allRemarks != null;
	}
}
