package diaspora.world;

import diaspora.world.palette.Palette;

/**
 * Key tupe used to access WorldPatch instances.
 */
public class WorldPatchKey {

	// The world
	private final WorldModel world;
	
	// The palette
	private final Palette palette;
	
	// The hash code.
	private final int hashCode;
	
	// The depth level.
	private final int depth;
	
	// The row and column.
	private final int y, x;
	
	
	/**
	 * Constructor
	 */
	public WorldPatchKey (WorldModel world, Palette palette, int z, int x, int y) {
		this.world = world;
		this.depth = z;
		this.y = y;
		this.x = x;
		this.palette = palette;
		// The hash is computed once. This is valid only because every field it uses is final.
		this.hashCode = (world.hashCode()) + (palette.hashCode() << 32) + (z << 24) + (x << 16) + (y << 8);
	}

	
	/**
	 * Get the world.
	 * @return
	 */
	public final WorldModel getWorldModel () {
		return world;
	}
	
	
	/**
	 * Get the depth as a valued in the range (0..n) where n is determined by the
	 * cache configuration.
	 * @return
	 */
	public final int getDepth () {
		return depth;
	}


	/**
	 * Get the row.
	 * @return
	 */
	public final int getY () {
		return y;
	}


	/**
	 * Get the column.
	 * @return
	 */
	public final int getX () {
		return x;
	}
	
	
	/**
	 * Convert to a string.
	 */
	@Override
	public String toString () {
		return depth + "." + y + "." + x;
	}


	/**
	 * Get the hash code. This is an explicit hashcode implementation, rather than a custom object, as
	 * these objects are used a lot within the rendering engine and it seems logical to keep their creation
	 * to a minimum. The downsize here is that the world should ideall be immuatble.
	 */
	@Override
	public int hashCode () {
		return hashCode;
	}
	

	/**
	 * Compare this object with another. 
	 */
	@Override
	public boolean equals (Object object) {
		if (object instanceof WorldPatchKey) {
			WorldPatchKey other = (WorldPatchKey) object;
			// World and palette are compared by identity, not equals(), so only the same instances
			// match a cached patch.
			return (other.world == world) && (other.palette == palette) && (other.depth == depth) && (other.y == y) && (other.x == x);
		} else {
			return false;
		}
	}
}
