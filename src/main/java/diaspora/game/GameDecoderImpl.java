package diaspora.game;

import java.io.IOException;

/**
 * A reader for the body of one save file version, called after the header.
 */
public interface GameDecoderImpl {

    /**
     * Reading starts right after the version int, and the header is not read again.
     */
    SaveFile readSaveFile() throws IOException;

}
