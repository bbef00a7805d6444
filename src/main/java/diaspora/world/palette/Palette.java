/*
 * Maps a 16-bit sample and zoom level to a display colour.
 */
package diaspora.world.palette;

import java.awt.Color;

public interface Palette {
    public Color getColor(short value, int zoomlevel);
}
