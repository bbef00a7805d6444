/*
 * Reads a version 1 save payload in a fixed order: galaxy key, storyline, time, UID manager,
 * resource zones, alliances, factions, galactic model and named objects. Values this layout lacks
 * get defaults: volume 1.0, a new SettingsManager and an empty ship label map. Alliances and the
 * storyline must be read before factions, because readFactions takes both.
 */
package diaspora.game;

import diaspora.galactic.GalacticModelSaveData;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.storyline.Storyline;
import diaspora.uid.UIDManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GameDecoder1 extends AbstractDecoder1 implements GameDecoderImpl {

    public GameDecoder1(InputStream in, GeneralProgressDialog progressDialog) {
        super(in, progressDialog);
    }

    public SaveFile readSaveFile() throws IOException {
        GalaxyGeneratorKey galaxyGeneratorKey = readGalaxyGeneratorKey();
        Storyline storyline = readStoryline();
        long timeToSave = readLong();
        // This layout stores no volume, so the full volume 1.0 is used.
        float volume = 1.0f;
        UIDManager uidManager = readUIDManager();
        ResourceZoneManager resourceZoneManager = readResourceZoneManager();
        // The full alliance map is needed by readFactions, but SaveFile receives only its values.
        Map allianceMap = readAlliances();
        List factions = readFactions(allianceMap, storyline);
        GalacticModelSaveData galacticModelSaveData = readGalacticModelSaveData();
        Map namedObjectMap = readNamedObjects();
        // This layout stores no ship labels, so an empty map is used.
        Map shipLabels = new TreeMap<>();
        // No settings are stored in this layout, so a new SettingsManager is used.
        SettingsManager settingsManager = new SettingsManager();
        return new SaveFile(galaxyGeneratorKey, timeToSave, volume, uidManager, resourceZoneManager, settingsManager, storyline, allianceMap.values(), factions, galacticModelSaveData, namedObjectMap, shipLabels);
    }

}
