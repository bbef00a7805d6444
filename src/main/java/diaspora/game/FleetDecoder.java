/*
 * Reads one saved fleet from a stream. It checks the application number, reads the version, and
 * passes the remaining stream to the matching decoder, which returns an EncodedFleet. Both header
 * integers are consumed here before the version decoder starts.
 */
package diaspora.game;

import java.io.IOException;
import java.io.InputStream;

public class FleetDecoder {

    /**
     * Must equal the first integer FleetEncoder writes.
     */
    private static final int APPLICATION = 990951;

    private final InputStream inputStream;

    public FleetDecoder(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public EncodedFleet readEncodedFleet() throws IOException {
        int app = readInt();
        if (app != APPLICATION) {
            throw new IllegalArgumentException("Invalid application " + app);
        }
        // Any version other than the accepted case throws IllegalArgumentException before any
        // payload is read.
        int version = readInt();
        FleetDecoderImpl decoder;
        // FleetEncoder writes version 2. Version 1 streams are rejected: FleetDecoder1 is out of
        // the build (see README).
        switch (version) {
        case 2:
            decoder = new FleetDecoder2(inputStream);
            break;
        default:
            throw new IllegalArgumentException("Unknown version " + version);
        }
        return decoder.readEncodedFleet();
    }

    /**
     * Big-endian 32-bit read; at end of stream every read() gives -1 and the result is -1, which
     * fails the application check.
     */
    private int readInt() throws IOException {
        return (inputStream.read() << 24) | (inputStream.read() << 16) | (inputStream.read() << 8) | inputStream.read();
    }

    /**
     * Closes the stream shared with the version decoder, so call it only after reading.
     */
    public void close() throws IOException {
        inputStream.close();
    }

}
