/*
 * Reads a version 3 save payload with AbstractDecoder3 primitives. Volume is stored as a float
 * after the save time, and settings come after the resource zones. Ship labels are not stored and
 * default to an empty map. Alliances and the storyline are read before factions, because
 * readFactions takes both.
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

public class GameDecoder3 extends AbstractDecoder3 implements GameDecoderImpl {

    public GameDecoder3(InputStream in, GeneralProgressDialog progressDialog) {
        super(in, progressDialog);
    }

    public SaveFile readSaveFile() throws IOException {
        GalaxyGeneratorKey galaxyGeneratorKey = readGalaxyGeneratorKey();
        Storyline storyline = readStoryline();
        long timeToSave = readLong();
        // Volume is read from the stream here, where versions 1 and 2 use a default of 1.0.
        float volume = readFloat();
        UIDManager uidManager = readUIDManager();
        ResourceZoneManager resourceZoneManager = readResourceZoneManager();
        // Read between the resource zones and the alliances, matching the stream order.
        SettingsManager settingsManager = readSettingsManager();
        Map allianceMap = readAlliances();
        // Needs the alliance map and storyline read above; SaveFile receives only the alliance
        // values.
        List factions = readFactions(allianceMap, storyline);
        GalacticModelSaveData galacticModelSaveData = readGalacticModelSaveData();
        Map namedObjectMap = readNamedObjects();
        // This layout stores no ship labels, so an empty map is used.
        Map shipLabels = new TreeMap<>();
        return new SaveFile(galaxyGeneratorKey, timeToSave, volume, uidManager, resourceZoneManager, settingsManager, storyline, allianceMap.values(), factions, galacticModelSaveData, namedObjectMap, shipLabels);
    }

}
