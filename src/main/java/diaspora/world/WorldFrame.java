package diaspora.world;

import javax.swing.JFrame;

/*
 * A base world frame class.
 */
public abstract class WorldFrame extends JFrame {
	
	/**
	 * The title string is shown in the window's title bar.
	 */
	public WorldFrame(String title) {
		super(title);		
	}
	
	/**
	 * Subclasses take over the given model and show it.
	 */
	public abstract void setWorldModel(WorldModel worldModel);
}
