/*
 * Records a label's absolute transform, colour and text for drawSelf, which draws the text as
 * glyph outlines, each filled in the colour and edged with a thin black stroke. drawSelf replaces
 * the graphics transform and stroke and then restores both, but it leaves the colour black
 * whenever the name has any glyphs.
 */
package diaspora.solar.object;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;

public class LabelProperties {
	private final AffineTransform transform;
	private final Color color;
	private final String name;
	
	public LabelProperties(AffineTransform transform, Color color, String name) {
		this.transform = transform;
		this.color = color;
		this.name = name;
	}
	
	public final AffineTransform getTransform() {
		return transform;
	}
	
	public final Color getColor() {
		return color;
	}

	public final String getName() {
		return name;
	}
	
	public void drawSelf(Graphics2D g) {
		AffineTransform originalTx = g.getTransform();
		Stroke originalStroke = g.getStroke();
		
		// setTransform, not transform: the stored transform is already absolute, so the current
		// one is replaced, not combined.
		g.setTransform(transform);
		g.setStroke(new BasicStroke(.1f));
		
		GlyphVector glyphs = g.getFont().createGlyphVector(g.getFontRenderContext(), name);
		
		for (int gi = 0; gi < glyphs.getNumGlyphs(); gi++) {
			Shape glyph = glyphs.getGlyphOutline(gi);
			g.setColor(color);
			g.fill(glyph);
			g.setColor(Color.BLACK);
			g.draw(glyph);
		}
		
		g.setStroke(originalStroke);
		g.setTransform(originalTx);
	}
}
