/*
 * Picks a fleet's drawing shape and label offset from its volume and whether it is mobile. A
 * static block builds eight size grades once: mobile fleets get a triangle and static ones a
 * diamond, each larger by one unit per grade. Every fleet of a grade shares the same instances.
 */
package diaspora.solar.object.fleet;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

public final class FleetDrawPropertiesFactory {

	private static final int GRADES = 8;
	
	private static final long[] VOLUMES = new long[GRADES];
	private static final Path2D.Double[] MOBILE_SHAPES = new Path2D.Double[GRADES];
	private static final Path2D.Double[] STATIC_SHAPES = new Path2D.Double[GRADES];
	private static final Point2D.Double[] LABEL_OFFSETS = new Point2D.Double[GRADES];
	private static final FleetDrawProperties[] MOBILE_DRAW_PROPERTIES = new FleetDrawProperties[GRADES];
	private static final FleetDrawProperties[] STATIC_DRAW_PROPERTIES = new FleetDrawProperties[GRADES];

	static {
		
		// Thresholds run 1000, 10000 and so on, up to 10^10 for grade 7, each ten times the last.
		long volume = 1000;
		for(int grade=0 ; grade<GRADES ; grade++) {
			
			VOLUMES[grade] = volume;
			volume *= 10;
			
			// Half-size s runs from 3 to 10, and the label sits 4 units right of the shape's edge.
			int s = 3+grade;
			LABEL_OFFSETS[grade] = new Point2D.Double(s+4, 2);
			
			MOBILE_SHAPES[grade] = new Path2D.Double(Path2D.WIND_NON_ZERO);
			MOBILE_SHAPES[grade].moveTo(-s, -s);
			MOBILE_SHAPES[grade].lineTo(s, -s);
			MOBILE_SHAPES[grade].lineTo(0, s);
			MOBILE_SHAPES[grade].closePath();
			
			STATIC_SHAPES[grade] = new Path2D.Double(Path2D.WIND_NON_ZERO);
			STATIC_SHAPES[grade].moveTo(-s, 0);
			STATIC_SHAPES[grade].lineTo(0, -s);
			STATIC_SHAPES[grade].lineTo(s, 0);
			STATIC_SHAPES[grade].lineTo(0, s);
			STATIC_SHAPES[grade].closePath();
			
			MOBILE_DRAW_PROPERTIES[grade] = new FleetDrawProperties(MOBILE_SHAPES[grade], LABEL_OFFSETS[grade]);
			STATIC_DRAW_PROPERTIES[grade] = new FleetDrawProperties(STATIC_SHAPES[grade], LABEL_OFFSETS[grade]);
		}
	}
	private FleetDrawPropertiesFactory() {
		// disable instantiation
	}
	
	public static FleetDrawProperties getFleetDrawProperties(Fleet fleet) {
		
		long volume = fleet.getVolume();
		
		if(fleet.isMobile()) {
			
			// The first grade whose threshold exceeds the volume wins, so a volume of 5000 gives
			// grade 1. Volumes of 10^10 or more fall through to the largest grade.
			for(int grade=0 ; grade<GRADES ; grade++) {
				
				if(volume < VOLUMES[grade]) {
					return MOBILE_DRAW_PROPERTIES[grade];
				}
			}
			
			return MOBILE_DRAW_PROPERTIES[GRADES-1];
						
		} else {
			
			for(int grade=0 ; grade<GRADES ; grade++) {
				
				if(volume < VOLUMES[grade]) {
					return STATIC_DRAW_PROPERTIES[grade];
				}
			}
			
			return STATIC_DRAW_PROPERTIES[GRADES-1];
		}
	}
}
