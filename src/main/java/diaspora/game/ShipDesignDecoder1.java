/*
 * Reads the body of a version-1 ship-design file by handing the stream, already past the header,
 * to the shared AbstractDecoder1 logic.
 */
package diaspora.game;

import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ShipDesignDecoder1 extends AbstractDecoder1 implements ShipDesignDecoderImpl
{
  public ShipDesignDecoder1(InputStream stream)
  {
    // The second superclass argument is passed as null for design-only decoding.
    super(stream, null);
  }

  @Override
  public List<MobileHullDesign> readShipDesigns() throws IOException
  {
    return super.readShipDesigns();
  }
}
