/*
 * Reads a version 2 save payload with AbstractDecoder1 primitives. It is the version 1 order with
 * settings added after the resource zones. Volume still defaults to 1.0 and ship labels to an
 * empty map. Alliances and the storyline are read before factions, because readFactions takes
 * both.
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

public class GameDecoder2 extends AbstractDecoder1 implements GameDecoderImpl {

    public GameDecoder2(InputStream in, GeneralProgressDialog progressDialog) {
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
        // Read between the resource zones and the alliances; this is the only field version 2 adds
        // to the version 1 order.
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
