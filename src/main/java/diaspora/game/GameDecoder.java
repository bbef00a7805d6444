/*
 * Reads a save file header and dispatches on it. It checks the application number, reads the
 * version, and builds the matching GameDecoderImpl with the same stream and progress dialog; that
 * decoder's readSaveFile returns the SaveFile. The progress dialog is only stored here and passed
 * on to the version decoder.
 */
package diaspora.game;

import java.io.IOException;
import java.io.InputStream;

public class GameDecoder {

    /**
     * Any other leading value aborts with IllegalArgumentException before the version is read.
     */
    private static final int APPLICATION = 1138322;

    private final InputStream inputStream;
    private final GeneralProgressDialog progressDialog;

    public GameDecoder(InputStream inputStream, GeneralProgressDialog progressDialog) {
        this.inputStream = inputStream;
        this.progressDialog = progressDialog;
    }

    public SaveFile readSaveFile() throws IOException {
        int app = readInt();
        if (app != APPLICATION) {
            throw new IllegalArgumentException("Invalid application " + app);
        }
        // Accepted versions are 1, 2, 3 and 10; anything else throws before any payload is read.
        int version = readInt();
        GameDecoderImpl decoder;
        // Each version has its own decoder class. Versions 4 to 9 are rejected: their decoders are
        // out of the build (see README).
        switch (version) {
        case 1:
            decoder = new GameDecoder1(inputStream, progressDialog);
            break;
        case 2:
            decoder = new GameDecoder2(inputStream, progressDialog);
            break;
        case 3:
            decoder = new GameDecoder3(inputStream, progressDialog);
            break;
        case 10:
            decoder = new GameDecoder10(inputStream, progressDialog);
            break;
        default:
            throw new IllegalArgumentException("Unknown version " + version);
        }
        return decoder.readSaveFile();
    }

    /**
     * Big-endian 32-bit read; at end of stream the result is -1, which fails the application
     * check.
     */
    private int readInt() throws IOException {
        return (inputStream.read() << 24) | (inputStream.read() << 16) | (inputStream.read() << 8) | inputStream.read();
    }

    /**
     * Closes the stream shared with the version decoder, so call it only after readSaveFile has
     * returned.
     */
    public void close() throws IOException {
        inputStream.close();
    }

}
