package diaspora.game;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.service.Service;
import diaspora.faction.Faction;
import diaspora.galactic.GalacticModel;
import diaspora.galactic.object.RogueSystem;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;

/**
 * Looks up the objects of a rebuilt game by UID, so that the objects read back from a save (or
 * set up for a new game) can find the systems, factions, fleets, behaviours and services that they
 * refer to.
 */
public class RecoveryYellowPages {
	private final Map<String, Faction> factionsByUID;
	private final Map<String, Fleet> fleetsByUID;
	private final Map<String, Behaviour> behavioursByUID;
	private final Map<String, Service> servicesByUID;
	private final GalacticModel galacticModel;

	public RecoveryYellowPages(
			Map<String, SolarModel> solarModelsByUID,
			Map<String, RogueSystem> rogueSystemsByUID,
			Map<String, Faction> factionsByUID,
			Map<String, Fleet> fleetsByUID,
			Map<String, Behaviour> behavioursByUID,
			Map<String, Service> servicesByUID,
			GalacticModel galacticModel) {
		// The maps are kept, not copied, so entries added to them later are still found.
		this.factionsByUID = factionsByUID;
		this.fleetsByUID = fleetsByUID;
		this.behavioursByUID = behavioursByUID;
		this.servicesByUID = servicesByUID;
		this.galacticModel = galacticModel;
	}

	/**
	 * @return the system, rogue system or region of deep space with the UID, or null (the maps of
	 *         systems and rogue systems given are the galactic model's own)
	 */
	public SolarModel getSolarModel(String uid) {
		// Unlike the other lookups, a null UID is passed on to the galactic model.
		return galacticModel.getSolarModelByUID(uid);
	}

	public Faction getFaction(String uid) {
		// A null UID returns null without a lookup, so the map is never asked for a null key.
		return uid == null ? null : factionsByUID.get(uid);
	}

	public Fleet getFleet(String uid) {
		return uid == null ? null : fleetsByUID.get(uid);
	}

	public Behaviour getBehaviour(String uid) {
		return uid == null ? null : behavioursByUID.get(uid);
	}

	public Service getService(String uid) {
		return uid == null ? null : servicesByUID.get(uid);
	}
}
