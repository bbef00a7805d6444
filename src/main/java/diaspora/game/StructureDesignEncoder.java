/*
 * Writes a structure-design file as the marker, then the version, then the designs, which is the
 * order StructureDesignDecoder checks. Its marker differs from the ship-design one, so the two
 * file kinds can't be mixed up.
 */
package diaspora.game;

import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class StructureDesignEncoder  extends AbstractEncoder
{
  private final static int APPLICATION = 11381138;
  private final static int VERSION = 1;

  /**
   * The second superclass argument is null, matching the decoder side.
   */
  public StructureDesignEncoder(OutputStream stream)
  {
    super(stream, null);
  }

  public void persistStructureDesigns(List<StaticHullDesign> list) throws IOException
  {
    writeInt(APPLICATION);
    writeInt(VERSION);
    writeStructureDesigns(list);
  }
}
