package diaspora.world;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * A Java representation of the heightfield for 256x256 sub array. (subject to wrapping).
 */
public class WorldPatch {

	public static final int PATCH_SIZE = 256;

	// The key
	private final WorldPatchKey key;
	
	// The bounds. How many pixels to include.
	private Rectangle bounds = new Rectangle ();

	// The BufferedImage.
	private BufferedImage patch;

	/**
	 * Create the patch for the specified key.
	 * @param key The patch key.
	 */
	public WorldPatch (WorldPatchKey key) {
		// The bounds are filled before the image is created, because createPatchImage reads them
		// for the image size.
		this.key = key;

		// Create the patch immediately.
		key.getWorldModel().getBounds (key, bounds);
		// `this` is passed before construction completes. The background sharpen later calls
		// replacePatch on this instance.
		patch = key.getWorldModel().createPatchImage (this, bounds);
	}
	
	
	/**
	 * Get the key.
	 * @return
	 */
	public WorldPatchKey getKey () {
		return key;
	}
	
	
	/**
	 * Replace the stored BufferedImage with a new image, used when a new image has been generated
	 * off the main thread.
	 * @param patch The new patch.
	 */
	public void replacePatch (BufferedImage patch) {
		// Called from the renderer executor thread while getPatch may be read during drawing.
		this.patch = patch;
	}
	
	
	/**
	 * Get the bounds of this WorldPatch
	 * @return
	 */
	public Rectangle getBounds () {
		return bounds;
	}
	
	
	/**
	 * Provide access to the internal BufferedImage.
	 * @return
	 */
	public BufferedImage getPatch () {
		return patch;
	}
}
