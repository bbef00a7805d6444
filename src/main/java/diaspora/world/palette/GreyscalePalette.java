/*
 * Looks up a 256-step grey ramp: the unsigned sample is shifted right by the zoom level, then
 * rounded down to a band.
 */
package diaspora.world.palette;

import java.awt.Color;

public class GreyscalePalette implements Palette {
    private Color[] palette;

    public GreyscalePalette() {
        palette = new Color[256];
        for (int i = 0; i < 256; i++) {
            palette[i] = new Color(i, i, i);
        }
    }

    public Color getColor(short value, int zoomlevel) {
        int p = (value & 0xffff) >> zoomlevel;
        // quantize into coarser grey bands at lower zoom levels
        int pd = 8 >> (zoomlevel / 3);
        pd = (pd < 1) ? 1 : pd;
        // At zoomlevel 8, pd = 8 >> 2 = 2, so index 201 becomes 200.
        p = (p / pd) * pd;
        return palette[p];
    }

    public String toString() {
        return "Greyscale";
    }
}
