/*
 * Reads a saved map of freight store limits from a stream. It checks a leading application number,
 * then reads a version number and hands the rest of the stream to the decoder class for that
 * version. Both header integers are consumed here, so the version decoder starts at the first
 * entry count.
 */
package diaspora.game;

import diaspora.freight.FreightStoreLimits;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class CargoLimitDecoder {

    /**
     * Must equal the first integer CargoLimitEncoder writes; any other value aborts before the
     * version is read.
     */
    private static final int APPLICATION = 24723791;

    private final InputStream inputStream;

    public CargoLimitDecoder(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public Map<String,FreightStoreLimits> readFreightStoreLimits() throws IOException {
        int app = readInt();
        if (app != APPLICATION) {
            throw new IllegalArgumentException("Invalid application " + app);
        }
        // Only 1 and 3 are accepted here, and CargoLimitEncoder writes 3.
        int version = readInt();
        CargoLimitDecoderImpl decoder;
        switch (version) {
        case 1:
            decoder = new CargoLimitDecoder1(inputStream);
            break;
        case 3:
            decoder = new CargoLimitDecoder3(inputStream);
            break;
        default:
            throw new IllegalArgumentException("Unknown version " + version);
        }
        return decoder.readFreightStoreLimitCollection();
    }

    /**
     * Big-endian 32-bit read: the bytes 0x00 0x01 0x02 0x03 give 66051. At end of stream read()
     * returns -1, which sets every bit, so a truncated header yields -1 and fails the application
     * check.
     */
    private int readInt() throws IOException {
        return (inputStream.read() << 24) | (inputStream.read() << 16) | (inputStream.read() << 8) | inputStream.read();
    }

    /**
     * Closes the same stream that was passed to the version decoder, so call it only after reading
     * has finished.
     */
    public void close() throws IOException {
        inputStream.close();
    }

}
