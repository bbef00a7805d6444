/*
 * Supplies fixed drawing attributes for a fleet marker: a triangle, a label offset, a thin outline
 * stroke, a draw depth and a magnify factor. Every instance returns the same static objects.
 */
package diaspora.solar.object.fleet;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

public class FleetRenderingProperties
{
	/**
	 * A triangle twelve units wide, with its base along y = -6 and its apex at (0, 6), filled by
	 * the non-zero winding rule.
	 */
	private final static Path2D.Double path=new Path2D.Double(Path2D.WIND_NON_ZERO);
	private final static Point2D.Double labelOffset;
	private final static Stroke outlineStroke;
	static
	{
		path.moveTo(-6,-6);
		path.lineTo(6,-6);
		path.lineTo(0,6);
		path.closePath();
		labelOffset=new Point2D.Double(10,2);
		outlineStroke=new BasicStroke(0.1f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_ROUND);
	}
	
	public Shape getShape()
	{
		return path;
	}
	
	public int getDrawDepth()
	{
		return DRAW_DEPTH;
	}
	
	public double getPreferredMagnifyFactor()
	{
		return MAGNIFY_FACTOR;
	}
	
	public Point2D.Double getLabelOffset()
	{
		return labelOffset;
	}
	
	public Stroke getOutlineStroke()
	{
		return outlineStroke;
	}
	
	private static final int DRAW_DEPTH=15;
	private static final double MAGNIFY_FACTOR=0x800;
}
