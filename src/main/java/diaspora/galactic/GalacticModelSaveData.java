/*
 * Collects the parts of galactic state that are saved per solar system: UIDs of systems the player
 * has scanned, UIDs of systems the player has detected, each system's sovereignty claims keyed by
 * faction UID, and each system's conquest claim. addObject is called once per galactic object to
 * fill these collections. The getters hand out the live collections rather than copies.
 * GalaxyGeneratorFactory passes an instance through to the frame together with a freshly generated
 * cluster.
 */
package diaspora.galactic;

import diaspora.galactic.object.GalacticObject;
import diaspora.galactic.object.StealthyVolume;
import diaspora.galactic.object.Volume;
import diaspora.solar.SovereigntyClaim;
import diaspora.util.Pair;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class GalacticModelSaveData {
	private final Set<String> scannedSystemUIDs;
	private final Set<String> detectedSystemUIDs;
	/**
	 * System UID to a map from faction UID to that claim's time value.
	 */
	private final Map<String, Map<String, Long>> sovereigntyClaims;
	/**
	 * System UID to a pair of the conquering faction's UID and the claim's time value.
	 */
	private final Map<String, Pair<String, Long>> conquestClaims;
	
	public GalacticModelSaveData() {
		// Starts with empty sorted collections, so iteration runs in UID order.
		this(new TreeSet<String>(), new TreeSet<String>(), new TreeMap<String, Map<String, Long>>(), new TreeMap<String, Pair<String, Long>>());
	}
	
	public GalacticModelSaveData(Set<String> scannedSystemUIDs, Set<String> detectedSystemUIDs, Map<String, Map<String, Long>> sovereigntyClaims, Map<String, Pair<String, Long>> conquestClaims) {
		this.scannedSystemUIDs = scannedSystemUIDs;
		this.detectedSystemUIDs = detectedSystemUIDs;
		this.sovereigntyClaims = sovereigntyClaims;
		this.conquestClaims = conquestClaims;
	}
	
	public void addObject(GalacticObject go) {
		// The Volume and StealthyVolume checks are separate ifs, so an object of both types is
		// recorded by both.
		if (go instanceof Volume) {
			Volume v = (Volume)go;
			
			if (v.isPlayerScanned()) {
				scannedSystemUIDs.add(v.getSolarModel().getUID());
			}
			
			Map<?, SovereigntyClaim> scs = v.getSolarModel().getSovereigntyClaims();
			
			// A system with no claims gets no entry at all rather than an empty map.
			if (scs.size() > 0) {
				Map<String, Long> systemClaims = new TreeMap<String, Long>();
				for (SovereigntyClaim sc : scs.values()) {
					// Claims are re-keyed by faction UID, so if two claims share a faction the one
					// iterated last wins.
					systemClaims.put(sc.getFaction().getUID(), sc.getTimeInMillans());
				}
				// A second call for the same system replaces that system's earlier claim map.
				sovereigntyClaims.put(v.getSolarModel().getUID(), systemClaims);
			}
			
			SovereigntyClaim conquestClaim = v.getSolarModel().getConquestClaim();
			
			if (conquestClaim != null) {
				conquestClaims.put(v.getSolarModel().getUID(), new Pair<String, Long>(conquestClaim.getFaction().getUID(), conquestClaim.getTimeInMillans()));
			}
		}
		
		if (go instanceof StealthyVolume) {
			StealthyVolume s = (StealthyVolume)go;
			
			if (s.isPlayerDetected()) {
				detectedSystemUIDs.add(s.getSolarModel().getUID());
			}
		}
	}

	/**
	 * @return the detectedSystemUIDs
	 */
	public Set<String> getDetectedSystemUIDs() {
		return detectedSystemUIDs;
	}

	/**
	 * @return the scannedSystemUIDs
	 */
	public Set<String> getScannedSystemUIDs() {
		return scannedSystemUIDs;
	}
	
	public Map<String, Map<String, Long>> getSovereigntyClaims() {
		return sovereigntyClaims;
	}
	
	public Map<String, Pair<String, Long>> getConquestClaims() {
		return conquestClaims;
	}
}
