/*
 * Reads a version 10 save payload with AbstractDecoder10 primitives. Unlike the older layouts, it
 * stores volume and settings, and it ends with a second named-object block that becomes the ship
 * labels. Alliances and the storyline are read before factions, because readFactions takes both.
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

public class GameDecoder10 extends AbstractDecoder10 implements GameDecoderImpl {

    public GameDecoder10(InputStream in, GeneralProgressDialog progressDialog) {
        super(in, progressDialog);
    }

    public SaveFile readSaveFile() throws IOException {
        GalaxyGeneratorKey galaxyGeneratorKey = readGalaxyGeneratorKey();
        Storyline storyline = readStoryline();
        long timeToSave = readLong();
        // Volume follows the save time directly in this layout.
        float volume = readFloat();
        UIDManager uidManager = readUIDManager();
        ResourceZoneManager resourceZoneManager = readResourceZoneManager();
        // Settings sit between the resource zones and the alliances, so this read must stay in
        // that position.
        SettingsManager settingsManager = readSettingsManager();
        Map allianceMap = readAlliances();
        // Needs the alliance map and storyline read above; SaveFile receives only the alliance
        // values.
        List factions = readFactions(allianceMap, storyline);
        GalacticModelSaveData galacticModelSaveData = readGalacticModelSaveData();
        Map namedObjectMap = readNamedObjects();
        // Ship labels use the same encoding as named objects and follow them directly at the end
        // of the payload.
        Map shipLabels = readNamedObjects();
        return new SaveFile(galaxyGeneratorKey, timeToSave, volume, uidManager, resourceZoneManager, settingsManager, storyline, allianceMap.values(), factions, galacticModelSaveData, namedObjectMap, shipLabels);
    }

}
