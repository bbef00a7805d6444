/*
 * Holds the one method that each versioned structure-design decoder provides.
 */
package diaspora.game;

import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.io.IOException;
import java.util.List;

public interface StructureDesignDecoderImpl
{
  List<StaticHullDesign> readStructureDesigns() throws IOException;
}
