/*
 * Holds the one method that each versioned ship-design decoder provides.
 */
package diaspora.game;

import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.io.IOException;
import java.util.List;

public interface ShipDesignDecoderImpl
{
  List<MobileHullDesign> readShipDesigns() throws IOException;
}
