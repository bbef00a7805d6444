/*
 * Single read call that CargoLimitDecoder makes once it has consumed the header and picked a
 * version.
 */
package diaspora.game;

import diaspora.freight.FreightStoreLimits;

import java.io.IOException;
import java.util.Map;

public interface CargoLimitDecoderImpl {

    Map<String, FreightStoreLimits> readFreightStoreLimitCollection() throws IOException;

}
