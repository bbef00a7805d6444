package diaspora.game;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Always writes version 10. The field order must stay in step with GameDecoder10.
 */
public class GameEncoder extends AbstractEncoder {

    private static final int APPLICATION = 1138322;
    private static final int VERSION = 10;

    public GameEncoder(OutputStream outputStream, GeneralProgressDialog progressDialog) {
        super(outputStream, progressDialog);
    }

    /**
     * The header and every field are written in the order GameDecoder10 reads them. Moving, adding
     * or dropping a step breaks loading.
     */
    public void persistSaveFile(SaveFile saveFile) throws IOException {
        // The application and version ints let a reader reject files of another kind or version.
        writeInt(APPLICATION);
        writeInt(VERSION);
        writeGalaxyGeneratorKey(saveFile.getGeneratorKey());
        writeStoryline(saveFile.getStoryline());
        writeLong(saveFile.getClockTimeInMillans());
        writeFloat(saveFile.getMasterGain());
        writeUIDManager(saveFile.getUIDManager());
        writeResourceZoneManager(saveFile.getResourceZoneManager());
        writeSettingsManager(saveFile.getSettingsManager());
        writeAlliances(saveFile.getAlliances());
        // GameDecoder10 takes the first faction for the player faction.
        writeFactions(saveFile.getFactions());
        writeGalacticModelSaveData(saveFile.getGalacticModelSaveData());
        writeNamedObjects(saveFile.getPlayerNamedObjects());
        // The AI's names are read back as the ship labels.
        writeNamedObjects(saveFile.getAINamedObjects());
    }

}
