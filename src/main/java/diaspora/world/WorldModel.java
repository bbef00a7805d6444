package diaspora.world;

import diaspora.bitmap.Bitmap;
import diaspora.bitmap.BitmapFileHeader;
import diaspora.bitmap.BitmapInfo;
import diaspora.bitmap.Util;
import diaspora.world.palette.Palette;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The whole purpose of this class is to contain a big two dimensional byte array, with
 * a fixed width, but more than 32K high.
 */
public class WorldModel {

	/**
	 * Depth indexes viewHeights, which holds eight entries, so the range is 0 to 7.
	 */
	public static final int MIN_ZOOM_DEPTH = 0;
	public static final int MAX_ZOOM_DEPTH = 7;

	/**
	 * drawImage is given this observer, which returns false, so it never asks for further updates
	 * of an image.
	 */
	private static final ImageObserver NULL_OBSERVER = new ImageObserver() {
		public boolean imageUpdate(Image img, int infoflags, int x, int y,
				int width, int height) {
			return false;
		};
	};

	// The size of the world at the first level of zoom.
	// The crater factor scales the number of crater strike events applied
	// to the initial landscape.
	private final int size;
	/**
	 * Each unit of this factor adds size * size crater strikes in init().
	 */
	private final int craterFactor;

	// The Palette.
	private Palette palette;

	// The context
	private WorldModelContext context;

	// A listener (renderer).
	private WorldModelListener listener;

	/*
	 [ ]
	 [ ] [ ]
	 [ ] [ ] [ ]
	 [ ] [ ] [ ] [ ]
	 [ ] [ ] [ ] [ ] [ ]
	 [ ] [ ] [ ] [ ] [ ] [ ]
	 [ ] [ ] [ ] [ ] [ ] [ ] [ ]
	 */
	
	// The height for arrays at different zoom levels.
	private int [] viewHeights;

	// The actual array
	private byte [][] basis;
	
	// Patch images of the basis, per palette.
	private Map <Palette, BufferedImage [][]> basisPatchImages = new HashMap<Palette, BufferedImage [][]> ();

	// The seed used to reproduce the world.
	private long seed;
	
	// The crater templates. 
	private static final double [][] CRATER1 = {{ 0.5, 1.0, 0.5 },
												{ 1.0, 1.0, 1.0 },
												{ 0.5, 1.0, 0.5 }};
	private static final double [][] CRATER2 = {{ 0.3, 0.5, 0.5, 0.3 },
												{ 0.5, 1.0, 1.0, 0.5 },
												{ 0.5, 1.0, 1.0, 0.5 },
												{ 0.3, 0.5, 0.5, 0.3 }};
	private static final double  [][]CRATER3 = {{ 0.3, 0.5, 1.0, 0.5, 0.3 },
												{ 0.5, 1.0, 1.0, 1.0, 0.5 },
												{ 1.0, 1.0, 1.0, 1.0, 1.0 },
												{ 0.5, 1.0, 1.0, 1.0, 0.5 },
												{ 0.3, 0.5, 1.0, 0.5, 0.3 }};

	/**
	 * Standard constructor.
	 */
	public WorldModel (Palette palette) {
		// With size 6 and a time-based seed, every run generates a different 768 x 321 world.
		this (6, 200, System.currentTimeMillis(), palette);
	}

	
	/**
	 * Standard constructor.
	 */
	public WorldModel (int size, int craterFactor, long seed, Palette palette) {
		// Only parameters are stored here; basis is built by init() and drawing needs the context
		// from init(WorldModelContext).
		this.seed = seed;
		this.palette = palette;
		this.size = size;
		this.craterFactor = craterFactor;
	}


	/**
	 * Set the context.
	 */
	public void init (WorldModelContext context) {
		this.context = context;
	}

	
	/**
	 * Method to dispose of the resources.
	 */
	public void dispose () {
		// Drawing, bitmap export or patch creation after this call fails until init() runs again.
		viewHeights = null;
		basis = null;
		basisPatchImages.clear();
	}
	
	
	/**
	 * Method to initialize the world.
	 */
	public void init () {
		// Every random value comes from this one seeded generator in a fixed order, so the same
		// seed and parameters reproduce the same world.
		Random random = new Random (seed);
		int height = size;
		int width = 2 * size;
		
		// Six doublings at shared corner points: height becomes 2h - 1 and width doubles. For size
		// 6 the height goes 6, 11, 21, 41, 81, 161, 321 and the width is 12 * 64 = 768, so (height
		// - 1) and width are both multiples of 64.
		for (int i = 0; i < 6; i++) {
			height = (2 * height) - 1;
			width *= 2;
		}
		basis = new byte [height][width];
		
		// Each deeper level doubles again with shared points. For a base of 321 the heights are
		// 641, 1281 and so on, while getWidth doubles the width exactly.
		viewHeights = new int [8];
		viewHeights [0] = height;
		for (int i = 1; i <= 7; i++) {
			viewHeights [i] = (2 * viewHeights [i - 1]) - 1;
		}

		// There is no guarantee that the various squares converge so we store the minumum
		// and maximum values we have generated so that we can ensure that the entire range
		// is covered after diamond square has finished.

		int step = 64;
		// The seed grid gets 64 + (0..63). Keeping the magnitude at 6 bits leaves room for later
		// noise and crater strikes.
		byte magnitude = 0x3F;

		// The last seeded column is width - 64. The points to its right wrap back to column 0
		// through neighbour().
		for (int row = 0; row < basis.length; row += step) {
			for (int col = 0; col < basis [row].length; col += step) {
				basis [row][col] = (byte) (64 + (random.nextInt (255) & magnitude));
			}
		}

		// The noise amplitude halves at each level: 31, 15, 7, 3, 1 and then 0 at step 2.
		for (int level = 6; level >= 1; level--) {
			magnitude >>= 1;
			step = 1 << level;
			int offset = 1 << (level - 1);

			// Diamond step (with offset).
			for (int row = offset; row < basis.length; row += step) {
				// Rows and columns at the cell centres. row + offset never passes the last row,
				// because (height - 1) is a multiple of step.
				for (int col = offset; col < basis [row].length; col += step) {
					long value = (diamond (col, row, basis, offset)) & 0xFF;
					// Subtracting half the magnitude centres the noise on zero. For magnitude 7
					// the value changes by -3 to +4.
					value -= magnitude >> 1;
					value += random.nextInt (255) & magnitude;
					basis [row][col] = (byte) value;
				}
			}

			// Square step (row offset)
			for (int row = offset; row < basis.length; row += step) {
				// Column 0 of each centre row, and its wrapped neighbours, relies on neighbour()
				// wrapping X.
				for (int col = 0; col < basis [row].length; col += step) {
					long value = (square (col, row, basis, offset)) & 0xFF;
					value -= magnitude >> 1;
					value += random.nextInt (255) & magnitude;
					basis [row][col] = (byte) value;
				}
			}

			// Square step (column offset)
			for (int row = 0; row < basis.length; row += step) {
				for (int col = offset; col < basis [row].length; col += step) {
					long value = (square (col, row, basis, offset)) & 0xFF;
					value -= magnitude >> 1;
					value += random.nextInt (255) & magnitude;
					basis [row][col] = (byte) value;
				}
			}
		}
					
		// Strike the heightmap with random meteors.
		for (int i = 0; i < (size * size * craterFactor); i++) {
			// The Y ranges keep each template inside the rows. crater1 touches y - 1 to y + 1,
			// crater2 touches y - 1 to y + 2, and crater3 touches y - 2 to y + 2. X wraps through
			// wrapX.
			switch (random.nextInt (3)) {
			case 0:
				crater1 (random.nextInt (basis [0].length), 1 + random.nextInt (basis.length - 2),
						2 + random.nextInt (6));
				break;
			case 1:
				crater2 (random.nextInt (basis [0].length), 1 + random.nextInt (basis.length - 3),
						2 + random.nextInt (6));
				break;
			case 2:
				crater3 (random.nextInt (basis [0].length), 2 + random.nextInt (basis.length - 5), 
						1 + random.nextInt (6));
				break;
			}
		}

		// Now normalize the contents of the array to the range (0, 255).
		int min = 255;
		int max = 0;
		
		for (int row = 0; row < basis.length; row++) {
			for (int col = 0; col < width; col++) {
				min = Math.min (min, basis [row][col] & 0xFF);
				max = Math.max (max, basis [row][col] & 0xFF);
			}
		}
		// Stretches the used range onto 0..255. For example, with min 40 and max 200 a value of
		// 120 becomes (80 * 255) / 160 = 127.
		int delta = max - min;
		
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				basis [row][col] = (byte) (((basis [row][col] & 0xFF) - min) * 255 / delta);
			}
		}
	}


	/**
	 * Wrap an X coordinate, as the world is always of a fixed size, the world wraps in that dimension.
	 * @param x The x ordinate.
	 * @return The wrapped value in the range (0..basis[0].length).
	 */
	private final int wrapX (int x) {
		// Java % keeps the sign of x. For width 768, -1 gives -1 and is then lifted to 767.
		int wrapped = x % basis [0].length;
		if (wrapped < 0) {
			wrapped += basis [0].length;
		}
		return wrapped;
	}
	
	
	/**
	 * Strike on a boundary of a triangle.
	 * @param x The x ordinate of the centre of the impact.
	 * @param y The y ordinate of the centre of the impact.
	 * @param strength The strength of the impact.
	 */
	private final void crater1 (int x, int y, int strength) {
		for (int i = 0; i < CRATER1.length; i++) {
			for (int j = 0; j < CRATER1 [i].length; j++) {
				// Lowers the cells under the template by strength times the weight; the result is
				// cast back to a byte.
				basis [y - 1 + i][wrapX (x - 1 + j)] = (byte) (int) ((basis [y - 1 + i][wrapX (x - 1 + j)] & 0xFF) - (strength * CRATER1 [i][j]));
			}
		}
	}
	
	
	/**
	 * Strike between points
	 * @param x The x ordinate of the centre of the impact.
	 * @param y The y ordinate of the centre of the impact.
	 * @param strength The strength of the impact.
	 */
	private final void crater2 (int x, int y, int strength) {
		for (int i = 0; i < CRATER2.length; i++) {
			for (int j = 0; j < CRATER2 [i].length; j++) {
				basis [y - 1 + i][wrapX (x - 1 + j)] = (byte) (int) ((basis [y - 1 + i][wrapX (x - 1 + j)] & 0xFF) - (strength * CRATER2 [i][j]));
			}
		}
	}
	
	
	/**
	 * Strike in the centre of a triangle.
	 * @param x The x ordinate of the centre of the impact.
	 * @param y The y ordinate of the centre of the impact.
	 * @param strength The strength of the impact.
	 */
	private final void crater3 (int x, int y, int strength) {
		for (int i = 0; i < CRATER3.length; i++) {
			for (int j = 0; j < CRATER3 [i].length; j++) {
				basis [y - 2 + i][wrapX (x - 2 + j)] = (byte) (int) ((basis [y - 2 + i][wrapX (x - 2 + j)] & 0xFF) - (strength * CRATER3 [i][j]));
			}
		}
	}
	
	
	/**
	 * Get a neighbouring value. The x ordinate wraps, the y ordinate must stay
	 * within the array.
	 * @param x The x ordinate.
	 * @param y The y ordinate.
	 * @param in The source array.
	 * @param deltaX The x offset of the neighbour.
	 * @param deltaY The y offset of the neighbour.
	 * @return The value of the neighbour array.
	 */
	private static final byte neighbour (int x, int y, byte [][] in, int deltaX, int deltaY) {
		// Only one width is added or removed, so |deltaX| must not exceed the row width.
		int neighbourX = x + deltaX;
		int neighbourY = y + deltaY;
		
		int width = in [0].length;
		int height = in.length;
		
		if (neighbourY < 0) {
			throw new IllegalArgumentException ("No northerly neighbour");
		} else if (neighbourY >= height) {
			throw new IllegalArgumentException ("No southerly neighbour (" + x + ", " + y + ") -> (" + neighbourX + ", " + neighbourY + ")");
		}
		if (neighbourX < 0) {
			neighbourX += width;
		} else if (neighbourX >= width) {
			neighbourX -= width;
		}
		return in [neighbourY][neighbourX];
	}

	
	/**
	 * Get the value of the pixel as (diamond).
	 * @param x The x coordinate of the point we are looking at.
	 * @param y The y coordinate of the point we are looking at.
	 * @param in The source map of data.
	 * @param offset The region around the point we are interrogating.
	 * @return The average of the diagonal neighbours.
	 */
	private final short patchDiamond (int x, int y, short [][] in, int offset) {
		int sum = 0;
		sum += in [y - offset][x - offset];
		sum += in [y - offset][x + offset];
		sum += in [y + offset][x - offset];
		sum += in [y + offset][x + offset];
		return (short) (sum / 4);
	}

	
	/**
	 * Get the value of the pixel as a square (square).
	 * @param x The x coordinate of the point we are looking at.
	 * @param y The y coordinate of the point we are looking at.
	 * @param in The source map of data.
	 * @param offset The region around the point we are interrogating.
	 * @return The average of the neighbours.
	 */
	private final short patchSquare (int x, int y, short [][] in, int offset) {
		// Combines the left and right neighbours with the lower neighbour twice; the upper row is
		// not read.
		int sum = 0;
		sum += in [y][x - offset];
		sum += in [y][x + offset];
		sum += in [y + offset][x];
		sum += in [y + offset][x];
		return (short) (sum / 4);
	}

	
	/**
	 * Get the average value of the neighbours for the pixel.
	 * @param x The x coordinate of the point we are looking at.
	 * @param y The y coordinate of the point we are looking at.
	 * @param in The source map of data.
	 * @param offset The region around the point we are interrogating.
	 * @return The average of the diagonal neighbours.
	 */
	private final byte diamond (int x, int y, byte [][] in, int offset) {
		int sum = 0;
		sum += neighbour (x, y, in, -offset, -offset) & 0xFF;
		sum += neighbour (x, y, in,  -offset, offset) & 0xFF;
		sum += neighbour (x, y, in,   offset, -offset) & 0xFF;
		sum += neighbour (x, y, in,   offset, offset) & 0xFF;
		return (byte) (sum / 4);
	}

	
	/**
	 * Get the average value of the neighbours for the pixel.
	 * @param x The x coordinate of the point we are looking at.
	 * @param y The y coordinate of the point we are looking at.
	 * @param in The source map of data.
	 * @param offset The region around the point we are interrogating.
	 * @return The average of the existing orthogonal neighbours.
	 */
	private final byte square (int x, int y, byte [][] in, int offset) {
		int sum = 0;
		int items = 4;
		
		// At the top or bottom edge the missing vertical neighbour is dropped and three values are
		// averaged.
		if ((y - offset) < 0) {
			sum += neighbour (x, y, in, 0,  offset) & 0xFF;
			sum += neighbour (x, y, in, offset,  0) & 0xFF;
			sum += neighbour (x, y, in, -offset, 0) & 0xFF;
			items--;
		} else if ((y + offset) >= in.length) {
			sum += neighbour (x, y, in,  0, -offset) & 0xFF;
			sum += neighbour (x, y, in, offset, 0) & 0xFF;
			sum += neighbour (x, y, in, -offset, 0) & 0xFF;
			items--;
		} else {
			sum += neighbour (x, y, in, 0, -offset) & 0xFF;
			sum += neighbour (x, y, in, 0, offset) & 0xFF;
			sum += neighbour (x, y, in, offset, 0) & 0xFF;
			sum += neighbour (x, y, in, -offset, 0) & 0xFF;
		}

		return (byte) (sum / items);
	}
	
	
	/**
	 * Get the array.
	 * @return
	 */
	public byte [][] getBasis () {
		return basis;
	}

	
	/**
	 * Set the palette to be used to generate the final bitmap.
	 */
	public void setPalette (Palette palette) {
		this.palette = palette;
	}


	/**
	 * Get the array as a Bitmap.
	 * @return
	 */
	public Bitmap getAsBitmap () {
		
		// BMP rows hold 3 bytes per pixel, padded to a multiple of 4. A width of 768 gives 2304
		// bytes, which needs no padding.
		int rowWidth = Util.roundUp4 (basis [0].length * 3);
		int imageSize = rowWidth * basis.length;
		
		// 54 = 14-byte file header + 40-byte info header, so the pixel data starts right after
		// them.
		BitmapFileHeader header = new BitmapFileHeader (new char [] {'B', 'M'}, 54L + imageSize, 0, 0, 54L);
		
		BitmapInfo info = new BitmapInfo (40L, basis [0].length, basis.length, 1, 24, 0L, imageSize, 0L, 0L, 0L, 0L);
		
		byte [] bytes = new byte [imageSize];
		for (int i = 0; i < basis.length; i++) {
			for (int j = 0; j < basis [i].length; j++) {
				Color color = palette.getColor ((short)(basis [i][j] & 0xFF), 0);
				
				// BMP stores rows bottom-up and each pixel as blue, green, red.
				int line = basis.length - i - 1;
				
				bytes [line * rowWidth + (j * 3) + 0] = (byte) (color.getBlue());
				bytes [line * rowWidth + (j * 3) + 1] = (byte) (color.getGreen());
				bytes [line * rowWidth + (j * 3) + 2] = (byte) (color.getRed());
			}
		}
		
		return new Bitmap (header, info, bytes);
	}


	/**
	 * Draw the world.
	 * @param graphics The Graphics.
	 * @param x The x position to draw the view from.
	 * @param y The y position to draw the view from.
	 * @param width The width to which to draw the view (in real coordinates).
	 * @param height The height to which to draw the view (in real coordinates).
	 * @param depth The level of magnification we use when drawing the view.
	 */
	public void draw (Graphics2D graphics, int x, int y, int width, int height, int depth) {
		graphics.setColor (Color.BLACK);
		graphics.fillRect (0, 0, width,  height);
		
		int bottom = y + height;
		
		int w = getWidth (depth);
		int h = getHeight (depth);
		
		// Rounds down to a 256 patch boundary, so the first patch may start left of or above the
		// view.
		int startingX = (x / 256) * 256;
		int startingY = (y / 256) * 256;

		int currentX = startingX;
		int currentY = startingY;

		Rectangle bounds = null;
		
		// Set the clip
		Shape shape = graphics.getClip();
		// Clips drawing to the world size at this depth.
		graphics.setClip (new Rectangle (w, h));
		
		// Draw the array patch by patch.
		while (currentY < bottom && currentY < h) {
			currentX = startingX;
			// The patch column wraps around the world, the drawing position does not.
			int patchX = startingX;
			// The screen position keeps moving right while the patch column wraps, so the world
			// repeats horizontally but is never drawn wider than one world width.
			while (currentX < x + width && currentX < x + w) {
				// Ensure that the patch exists within the cache.
				WorldPatchKey key = new WorldPatchKey (this, palette, depth, patchX / 256, currentY / 256);
				WorldPatch patch = context.getWorldPatchCache().getWorldPatch(key);
				bounds = patch.getBounds();

				// Draw the image
				graphics.drawImage (patch.getPatch(), currentX - x, currentY - y, NULL_OBSERVER);

				// Update the current.
				currentX += bounds.width;
				// Wraps the patch column at the world width w, so the cache key column goes back
				// to 0.
				patchX = (patchX + bounds.width) % w;
			}
			// If no patch was drawn in this row, bounds is null and currentY could not advance, so
			// the loop stops.
			if (bounds == null) {
				break;
			}
			currentY += bounds.height;
		}

		// Restore the clip.
		graphics.setClip (shape);
	}
	
	
	/**
	 * Draw the world.
	 * @param graphics The Graphics.
	 * @param x The x position to draw the view from.
	 * @param y The y position to draw the view from.
	 * @param width The width to which to draw the view (in real coordinates).
	 * @param height The height to which to draw the view (in real coordinates).
	 * @param depth The level of magnification we use when drawing the view.
	 */
	public void drawBrute (Graphics2D graphics, int x, int y, int width, int height, int depth) {
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				try {
					graphics.setColor (palette.getColor ((short)(basis [j + y][i + x] & 0xFF), depth));
					graphics.drawRect (i, j, 0, 0);
				}
				catch (ArrayIndexOutOfBoundsException ex) {
					graphics.setColor (Color.BLACK);
					graphics.drawRect (i, j, 0, 0);
				}
			}
		}
	}
	

	/**
	 * Assume that width(z) and height(z) always increase as z increases. Normalize the world
	 * location in order to use to lookup an array element.
	 * @param depth The current depth
	 * @param point The coordinate.
	 */
	public void normalizeWorldLocation (int depth, Point point) {
		// Y is clamped into the world, while X wraps around it.
		int maxHeight = getHeight (depth);
		int maxWidth = getWidth (depth);
		
		if (point.y < 0) {
			point.y = 0;
		} else if (point.y >= maxHeight) {
			point.y = maxHeight - 1;
		}
		
		point.x = point.x % maxWidth;
		if (point.x < 0) {
			point.x += maxWidth;
		}
	}
	
	
	/**
	 * Normalize the view position
	 * @param point The coordinate.
	 */
	public void normalizeViewLocation (int z, Point point, Dimension viewport) {
		int maxHeight = getHeight (z);
		int maxWidth = getWidth (z);
		// Keeps the viewport inside the world vertically. A world shorter than the viewport pins Y
		// to 0.
		if (point.y + viewport.height > maxHeight) {
			point.y = Math.max (0, maxHeight - viewport.height);
		}
		
		point.x = point.x % maxWidth;
		if (point.x < 0) {
			point.x += maxWidth;
		}
		
		if (point.y < 0) {
			point.y = 0;
		}
	}
	
	
	/**
	 * Get the width at the specified depth.
	 * @param depth The depth at which we need to know the width.
	 * @return
	 */
	private final int getWidth (int depth) {
		// The width doubles exactly per depth because X wraps. Heights come from viewHeights (2h -
		// 1) instead.
		return basis [0].length << depth;
	}

	
	/**
	 * Get the height at the specified depth.
	 * @param depth The depth at which we need to know the height.
	 * @return
	 */
	private final int getHeight (int depth) {
		return viewHeights [depth];
	}
	

	/**
	 * Get the bounds on the basis image at the specified key.
	 * @param key The patch key.
	 * @param bounds The rectangle receiving the bounds.
	 */
	public void getBounds (WorldPatchKey key, Rectangle bounds) {
		int maxHeight = getHeight (key.getDepth());
		int maxWidth = getWidth (key.getDepth());
		
		bounds.x = key.getX() * 256;
		bounds.y = key.getY() * 256;

		// Patches in the last column or row are cut to the remaining world size, so they can be
		// smaller than 256.
		if (bounds.x + 256 > maxWidth) {
			bounds.width = maxWidth - bounds.x;
		}
		else {
			bounds.width = 256;
		}
		if (bounds.y + 256 > maxHeight) {
			bounds.height = maxHeight - bounds.y;
		}
		else {
			bounds.height = 256;
		}
	}
	
	
	/**
	 * Depth-0 images are built once per palette and kept until dispose().
	 */
	private BufferedImage [][] getBasisPatchImages (Palette palette) {
		BufferedImage [][] patches = basisPatchImages.get(palette);
		if (patches == null) {
			patches = createBasisPatchImages (palette);
			basisPatchImages.put (palette, patches);
		}
		return patches;
	}
	
	
	/**
	 * Create the BufferedImage for the patch at the specified depth and position.
	 * @param patch The WorldPatch
	 * @param bounds The bounds of that patch.
	 * @return
	 */
	public BufferedImage createPatchImage (WorldPatch patch, Rectangle bounds) {
		WorldPatchKey key = patch.getKey();
		
		// Depth 0 shows the basis directly. Deeper levels first get an enlarged placeholder, and a
		// sharper image is computed in the background.
		if (key.getDepth() == 0) {
			// Retrieve the image
			return getBasisPatchImages(palette) [key.getY()][key.getX()];
		}
		else {
			// Construct a new one
			return createBasicPatchImage (patch, key, bounds);
		}
	}

	
	/**
	 * Create the patch images.
	 * @param palette The palette.
	 * @return The array of patch BufferedImages. There is one patch BufferedImage for each 256x256 section of the basis array.
	 */
	private final BufferedImage [][] createBasisPatchImages (Palette palette) {
		// Create the arrays of images that will hold our data.
		BufferedImage [][] patches = new BufferedImage [(int) Math.ceil (1.0 * basis.length / 256)][(int) Math.ceil (1.0 * basis [0].length / 256)];
		
		for (int i = 0; i < patches.length; i++) {
			for (int j = 0; j < patches [i].length; j++) {
				patches [i][j] = createBasisPatchImage (j, i);
			}
		}

		return patches;
	}
	
	
	/**
	 * Create a single patch image
	 * @param i The x coordinate of the patch to be create (in patch ordinates)
	 * @param j The y coordinate of the patch to be create (in patch ordinates)
	 * @return
	 */
	private BufferedImage createBasisPatchImage (int i, int j) {
		
		int offsetX = i * 256;
		int offsetY = j * 256;
		
		int width = (offsetX + 256 > basis [0].length) ? basis [0].length - offsetX : 256;
		int height = (offsetY + 256 > basis.length) ? basis.length - offsetY : 256;
		
		// TransparencyType could save space.
		BufferedImage bufferedImage = (BufferedImage) context.getWorldFrame().createImage (width, height);
		Graphics graphics = bufferedImage.createGraphics();
		
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				graphics.setColor (palette.getColor ((short)(basis [y + offsetY][x + offsetX] & 0xFF), 0));
				graphics.drawRect (x, y, 0, 0);
			}
		}
		graphics.dispose();
		
		return bufferedImage;
	}

	
	/**
	 * Create a basic patch image.
	 * @param patch The patch.
	 * @param key The enclosing key.
	 * @param bounds The bounds of the image to be created.
	 * @return
	 */
	private BufferedImage createBasicPatchImage (WorldPatch patch, final WorldPatchKey key, final Rectangle bounds) {
		BufferedImage bufferedImage = (BufferedImage) context.getWorldFrame().createImage (bounds.width, bounds.height);
		Graphics2D graphics = bufferedImage.createGraphics();
		
		// Draw the basis image by drawing at an offset within that image (and zooming)
		int x = key.getX() >> key.getDepth();
		int y = key.getY() >> key.getDepth();
		
		if (basisPatchImages.get(palette) == null) {
		}
		
		BufferedImage basisBaseImage = getBasisPatchImages(palette) [y][x];
		
		// For depth == 1, scale == 2, for depth == 2, scale = 4 etc...
		int scale = (1 << key.getDepth());
		// The source offset in basis pixels: for depth 2 and key X 5 it is (5 % 4) * 64 = 64.
		int frameOffsetX = (key.getX() % scale) * (256 >> key.getDepth());
		int frameOffsetY = (key.getY() % scale) * (256 >> key.getDepth());
		graphics.setTransform(AffineTransform.getScaleInstance(scale, scale));
		graphics.drawImage (basisBaseImage, -frameOffsetX, -frameOffsetY, NULL_OBSERVER);
		graphics.dispose();

		// The sharper image replaces this placeholder later, on the renderer executor. Errors are
		// only printed, so the placeholder stays.
		context.getRendererExecutorService().execute (new Runnable () {
			public void run () {
				try {
					createSharpPatchImage (patch, key, bounds);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		return bufferedImage;
	}
	
	
	/**
	 * Create a sharper patch image at the specified depth, row and column, replace the
	 * image of the patch with it and notify the listener.
	 * @param patch The current patch.
	 * @param key The key of that patch.
	 * @param bounds The bounds of that patch in world coordinates.
	 */
	private void createSharpPatchImage (WorldPatch patch, WorldPatchKey key, Rectangle bounds) {

		// Work out which square of the parent level to use.
		// The +/- 2 adds a border of basis values around the patch.
		int trimmedX = bounds.x >> key.getDepth();
		int trimmedY = bounds.y >> key.getDepth();
		int size = 256 >> key.getDepth();
		int scale = (1 << key.getDepth());
		
		// There is a +4 in the gradient. We try to avoid having to deal with wrapping every time.
		int plusFourEtc = 256 + (4 * scale) - 1;

		short [][] patchArray = new short [plusFourEtc][plusFourEtc];
		
		int basisHeight = basis.length;
		int basisWidth = basis[0].length;

		for (int i = -2; i < size + 2; i++) {
			int y = 2 + i;
			y *= scale;
			int gridY = i + trimmedY;
			
			// Clamp vertically.
			if (gridY < 0) {
				gridY = 0;
			} else if (gridY >= basisHeight) {
				gridY = basisHeight - 1;
			}
			
			for (int j = -2; j < size + 2; j++) {
				int x = j + 2;
				x *= scale;
				int gridX = j + trimmedX;

				// Wrap horizontally.
				if (gridX < 0) {
					gridX += basisWidth;
				} else if (gridX >= basisWidth) {
					gridX -= basisWidth;
				}
				
				// Heights are shifted up by depth to keep sub-step precision, so the range becomes
				// 0..(255 << depth), matching max.
				patchArray [y][x] = (short) ((basis [gridY][gridX] & 0xFF) << key.getDepth());
			}
		}

		int max = (255 << key.getDepth());
		
		Random r = new Random();
		
		// The seed is derived from the world seed and key, so the same patch always regenerates
		// the same detail. r.setSeed per level keeps each level independent of the others.
		long seed1 = this.seed + (key.getDepth() << 24) + (key.getX() << 20) + (key.getY() << 16);
		
		// Do the diamond and square to get more detail.
		for (int i = key.getDepth(); i >= 1; i--) {
			int step = (1 << i);
			int offset = (1 << (i - 1));
			
			r.setSeed (seed1 + i);
			
			// Diamond step (with offset).
			for (int j = offset; j < plusFourEtc - offset; j += step) {
				for (int k = offset; k < plusFourEtc - offset; k += step) {
					long value = patchDiamond (k, j, patchArray, offset);
					// Adds ±1 noise but pushes values at 0 or max inward only, so they never leave
					// the palette range at this depth.
					if (value == 0) {
						value += r.nextInt (2);
					} else if (value == max) {
						value -= r.nextInt (2);
					} else {
						value += r.nextInt (3) - 1;
					}
					patchArray [j][k] = (short) (value);
				}
			}

			// Square step (row).
			for (int j = offset; j < plusFourEtc - offset; j += step) {
				for (int k = step; k < plusFourEtc - offset; k += step) {
					long value = patchSquare (k, j, patchArray, offset);
					if (value == 0) {
						value += r.nextInt (2);
					} else if (value == max) {
						value -= r.nextInt (2);
					} else {
						value += r.nextInt (3) - 1;
					}
					patchArray [j][k] = (short) (value);
				}
			}

			
			// Square step (col).
			for (int j = step; j < plusFourEtc - offset; j += step) {
				for (int k = offset; k < plusFourEtc - offset; k += step) {
					long value = patchSquare (k, j, patchArray, offset);
					if (value == 0) {
						value += r.nextInt (2);
					} else if (value == max) {
						value -= r.nextInt (2);
					} else {
						value += r.nextInt (3) - 1;
					}
					patchArray [j][k] = (short) (value);
				}
			}
		}
		
		// Turn this into an image.

		// TransparencyType could save space.
		BufferedImage bufferedImage1 = (BufferedImage) context.getWorldFrame().createImage (bounds.width, bounds.height);
		Graphics2D graphics = bufferedImage1.createGraphics();

		// Clear the screen by filling with black.
		graphics.setColor (Color.BLACK);
		graphics.fillRect (0, 0, bounds.width,  bounds.height);

		// Skips the two-sample border: 2 * scale cells. At depth 2 that is 8.
		int offset = (1 << (key.getDepth() + 1));
		
		for (int i = 0; i < 256; i++) {
			for (int j = 0; j < 256; j++) {
				graphics.setColor (palette.getColor (patchArray [j + offset][i + offset], key.getDepth()));
				graphics.drawRect (i, j, 0, 0);
			}
		}
		graphics.dispose();

		// Swaps the image from the executor thread. The listener is then told so that the view can
		// redraw.
		patch.replacePatch (bufferedImage1);
		
		// Notify the listener.
		if (listener != null) {
			listener.patchUpdated();
		}
	}
	
	
	/**
	 * Set the view listener.
	 * @param listener
	 */
	public void setWorldListener (WorldModelListener listener) {
		this.listener = listener;
	}
}
