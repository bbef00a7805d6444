/*
 * Reads a ship-design file. A 4-byte application marker comes first and must equal APPLICATION,
 * the value ShipDesignEncoder writes. A 4-byte version follows, and it selects the decoder that
 * reads the rest of the same stream, which sits just past the header at that point.
 */
package diaspora.game;

import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ShipDesignDecoder
{
  private final static int APPLICATION = 322322322;
  private final InputStream inputStream;

  public ShipDesignDecoder(InputStream inputStream)
  {
    this.inputStream = inputStream;
  }

  /**
   * A wrong marker or an unknown version throws IllegalArgumentException before any designs are
   * read; version 1 is handed to ShipDesignDecoder1.
   */
  public List<MobileHullDesign> readShipDesigns() throws IOException
  {
    final int application = readInt();
    if (application != APPLICATION)
      throw new IllegalArgumentException("Invalid application " + application);
    final int version = readInt();
    switch (version)
    {
      case 1:
        return new ShipDesignDecoder1(inputStream).readShipDesigns();
      default:
        throw new IllegalArgumentException("Unknown version " + version);
    }
  }

  /**
   * Puts four bytes together in big-endian order, so the bytes 00 00 00 01 give 1; this must match
   * the byte order the encoder writes.
   */
  private int readInt() throws IOException
  {
    return inputStream.read() << 24 |
            inputStream.read() << 16 |
            inputStream.read() << 8 |
            inputStream.read();
  }

  public void close() throws IOException
  {
    inputStream.close();
  }
}
