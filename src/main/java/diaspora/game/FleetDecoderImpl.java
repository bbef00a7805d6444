/*
 * Single read call that FleetDecoder makes once it has consumed the header and picked a version.
 */
package diaspora.game;

import java.io.IOException;

public interface FleetDecoderImpl {

    EncodedFleet readEncodedFleet() throws IOException;

}
