/*
 * Reads a structure-design file in the same layout as ship designs, but with its own application
 * marker, so files of the other kind are turned away. The marker and version are checked first,
 * and version 1 hands the rest of the stream to StructureDesignDecoder1.
 */
package diaspora.game;

import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StructureDesignDecoder
{
  private final static int APPLICATION = 11381138;
  private final InputStream inputStream;

  public StructureDesignDecoder(InputStream inputStream)
  {
    this.inputStream = inputStream;
  }

  /**
   * Throws IllegalArgumentException on a marker that differs from StructureDesignEncoder's or on
   * any version other than 1.
   */
  public List<StaticHullDesign> readStructureDesigns() throws IOException
  {
    final int application = readInt();
    if (application != APPLICATION)
      throw new IllegalArgumentException("Invalid application " + application);
    final int version = readInt();
    switch (version)
    {
      case 1:
        return new StructureDesignDecoder1(inputStream).readStructureDesigns();
      default:
        throw new IllegalArgumentException("Unknown version " + version);
    }
  }

  /**
   * Big-endian: the first byte read becomes the top eight bits of the result.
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
