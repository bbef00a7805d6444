/*
 * Writes a ship-design file as the application marker, then the version, then the design list.
 * ShipDesignDecoder reads the two header ints in that same order, and the version written must
 * have a matching case there.
 */
package diaspora.game;

import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * The second superclass argument is passed as null, as in the matching decoder.
 */
public class ShipDesignEncoder  extends AbstractEncoder
{
  private final static int APPLICATION = 322322322;
  private final static int VERSION = 1;

  public ShipDesignEncoder(OutputStream stream)
  {
    super(stream, null);
  }

  public void persistShipDesigns(List<MobileHullDesign> list) throws IOException
  {
    writeInt(APPLICATION);
    writeInt(VERSION);
    writeShipDesigns(list);
  }
}
