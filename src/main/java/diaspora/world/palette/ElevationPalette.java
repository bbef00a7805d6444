/*
 * Turns a 16-bit sample, read as unsigned, into one of 256 prebuilt hue colours after shifting by
 * the zoom level and snapping to bands.
 */
package diaspora.world.palette;

import java.awt.Color;

public class ElevationPalette implements Palette {
    private Color[] palette;

    public ElevationPalette() {
        palette = new Color[256];
        for (int i = 0; i < 256; i++) {
            // Hue falls from 255/350 at index 0 to 0 (red) at index 255.
            palette[i] = new Color(Color.HSBtoRGB(((float)(255 - i)) / 350, 1.0f, 0.6f));
        }
    }

    public Color getColor(short value, int zoomlevel) {
        int p = (value & 0xffff) >> zoomlevel;
        // quantize into coarser colour bands at lower zoom levels
        int pd = 8 >> (zoomlevel / 3);
        pd = (pd < 1) ? 1 : pd;
        p = (p / pd) * pd;
        return palette[p];
    }

    public String toString() {
        return "Elevation";
    }
}
