/*
 * Reads the body of a version-1 structure-design file through the inherited AbstractDecoder1
 * logic, with the stream already past the header.
 */
package diaspora.game;

import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StructureDesignDecoder1 extends AbstractDecoder1 implements StructureDesignDecoderImpl
{
  public StructureDesignDecoder1(InputStream stream)
  {
    // A null second argument is passed to the superclass, as for ship designs.
    super(stream, null);
  }

  @Override
  public List<StaticHullDesign> readStructureDesigns() throws IOException
  {
    return super.readStructureDesigns();
  }
}
