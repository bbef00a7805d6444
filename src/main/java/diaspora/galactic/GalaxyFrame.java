/*
 * Abstract Swing window that galaxy generation and fleet play report to. GalaxyGeneratorFactory
 * calls initGeneration on the caller's thread, then hands the generated cluster to
 * generatedCluster from a separate worker thread. The remaining methods locate objects, swap the
 * model, offer actions for a fleet, expose the view origin and zoom, and show news.
 */
package diaspora.galactic;

import diaspora.faction.diplomacy.news.NewsItem;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.galactic.action.GalacticPointAction;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.galactic.generator.GalaxyInitialConfiguration;
import diaspora.galactic.object.GalacticObject;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

import java.awt.geom.Point2D;

import javax.swing.JFrame;

public abstract class GalaxyFrame extends JFrame {
	public GalaxyFrame(String title) {
		super(title);
	}

	public abstract void locateSolar(SolarObject so);
	public abstract void locateGalactic(GalacticObject go);
	
	public abstract void display(boolean b);
	
	public abstract GalacticModel getGalacticModel();
	public abstract void setGalacticModel(GalacticModel gm);
	
	public abstract void initGeneration(GalaxyGeneratorKey key);
	public abstract boolean generationProgress(GalaxyGeneratorKey key, int stage, int position, int total, int subtotal);

	/**
	 * Called from the generation worker thread, not the Swing event thread, so any Swing updates
	 * here run off the event thread unless the implementation passes them over.
	 */
	public abstract void generatedCluster(GalaxyGeneratorKey key, GalaxyInitialConfiguration cluster, GalacticModelSaveData savedSystemUIDs);
	
	public abstract void queryAction(Fleet f, String[] actions, int defaultAction, GalacticPointAction[] pointActions, GalacticObjectAction[] objectActions);

	public abstract Point2D getViewOrigin();
	public abstract double getZoomFactor();
	
	public abstract void updateLatestNews(NewsItem ni);
}
