/*
 * Draws a WorldModel into a Swing component through two off-screen images. The model paints into a
 * background image, which is copied into a foreground image, and paint copies that image to the
 * screen. Dragging with the right mouse button moves the view, and the bracket keys and mouse
 * wheel step a zoom depth between 0 and 7 around the cursor. Each view change passes the origin
 * through the model's normalizeViewLocation and redraws. The canvas registers itself as the
 * model's listener, and patch updates trigger a redraw on the Swing event thread.
 */
package diaspora.world;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * This is a Swing component that draws the world data.
 */

public class WorldCanvas extends JComponent implements WorldModelListener {
	private static final Logger logger = Logger.getLogger(WorldCanvas.class.getName());
	
	protected static final int DRAG_BUTTON = MouseEvent.BUTTON3;
	protected static final int DRAG_BUTTON_DOWN_MASK = MouseEvent.BUTTON3_DOWN_MASK;
	
	/**
	 * Both images are created lazily in paint; until then redrawAll and redrawForeground do
	 * nothing.
	 */
	private BufferedImage backgroundBuffer = null;
	private Graphics2D backgroundGraphics;
	private BufferedImage buffer = null;
	private Graphics2D bufferGraphics;

	private WorldModel worldModel;
	/**
	 * Kept between 0 and 7 by zoomIn and zoomOut, where each step halves or doubles the view
	 * coordinates.
	 */
	private int zoomDepth = 0; //current zoom depth
	/**
	 * Top-left corner of the view in the coordinates of the current zoom depth;
	 * normalizeViewLocation may adjust it in place.
	 */
	private Point viewOrigin = new Point(); //current view origin
	private Point dragOrigin = new Point(); //drag origin
	private boolean dragging = false;
	
	private final Dimension viewPortDimension = new Dimension();  //view port dimension
	/**
	 * Last cursor position over the canvas, updated on both move and drag, and used as the fixed
	 * point when zooming.
	 */
	private final Point zoomLocation = new Point();

	public WorldCanvas() {
		this.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				// Taking focus when the mouse enters lets the key listener receive bracket presses
				// without a click first.
				requestFocusInWindow();
			}

			@Override
			public void mouseExited(MouseEvent arg0) {}

			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isConsumed()) {
					return;
				}
				switch (e.getButton()) {
					case DRAG_BUTTON :
						dragOrigin.x = e.getX();
						dragOrigin.y = e.getY();
						dragging = true;
						break;
				}
				requestFocusInWindow();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isConsumed()) {
					return;
				}
				switch (e.getButton()) {
					case DRAG_BUTTON :
						dragging = false;
						break;
				}
			}
		});
		this.addMouseMotionListener(new MouseMotionListener() {
			@Override
			public void mouseDragged(MouseEvent e) {
				zoomLocation.x = e.getX();
				zoomLocation.y = e.getY();
				// getModifiersEx reports the buttons held during the drag, so only drags with the
				// right button move the view.
				if ((e.getModifiersEx() & WorldCanvas.DRAG_BUTTON_DOWN_MASK) != 0) {
					if (!dragging) {
						logger.warning("mouse dragged with no drag origin!");
					} else {
						int x = e.getX();
						int y = e.getY();
						// The origin moves opposite to the cursor: dragging 10 pixels right
						// subtracts 10 from the origin's x, so the map follows the mouse.
						// Resetting dragOrigin makes each event apply only its own movement.
						incViewOrigin(dragOrigin.x - x, dragOrigin.y - y);
						dragOrigin.x = x;
						dragOrigin.y = y;
						redrawAll();
						repaint();
					}
				}
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				zoomLocation.x = e.getX();
				zoomLocation.y = e.getY();
			}			
		});
		this.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
				switch (e.getKeyCode()) {
					case KeyEvent.VK_OPEN_BRACKET: 
						zoomIn();
						break;
					case KeyEvent.VK_CLOSE_BRACKET:
						zoomOut();
						break;
				}
			}

			@Override
			public void keyReleased(KeyEvent arg0) {}

			@Override
			public void keyTyped(KeyEvent arg0) {}
		});
		this.addMouseWheelListener(new MouseWheelListener() {

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// A positive rotation calls zoomIn and a negative one calls zoomOut; zero rotation
				// changes nothing.
				if (e.getWheelRotation() > 0) {
					zoomIn();
				} else if (e.getWheelRotation() < 0) {
					zoomOut();
				}						
			}
		});
		this.addComponentListener(new ComponentListener() {

			@Override
			public void componentHidden(ComponentEvent e) {}

			@Override
			public void componentMoved(ComponentEvent e) {}

			@Override
			public void componentResized(ComponentEvent e) {
				viewPortDimension.height = getHeight();
				viewPortDimension.width = getWidth();
				// Normalises the current origin again against the new view-port size.
				setViewOrigin(WorldCanvas.this.viewOrigin.x, WorldCanvas.this.viewOrigin.y);	//normalize for the new view port
			}

			@Override
			public void componentShown(ComponentEvent e) {}
		});
	}

	public void setViewOrigin(int x, int y) {
		this.viewOrigin.setLocation(x, y);
		if (this.worldModel != null) {
			this.worldModel.normalizeViewLocation(this.zoomDepth, this.viewOrigin, this.viewPortDimension);
		}
		this.redrawAll();
		this.repaint();
	}

	public void incViewOrigin(int dx, int dy) {
		this.setViewOrigin(viewOrigin.x + dx, viewOrigin.y + dy);
	}
	
	public void setWorldModel(WorldModel worldModel) {
		this.worldModel = worldModel;
		this.worldModel.setWorldListener(this);
		// Depth goes back to 0 before setViewOrigin, so the origin (0, 0) is normalised for that
		// depth.
		this.zoomDepth = 0;					//reset zoom depth, will normalize location
		this.setViewOrigin(0, 0);
	}

	public void redrawForeground() {
		//background buffer should be drawn beforehand
		if ((this.worldModel == null) || (this.buffer == null)) {
			return;
		}
		// Copies the whole background image; this is the only step that builds the foreground.
		this.bufferGraphics.drawImage(this.backgroundBuffer, 0, 0, this);
	}

	public void redrawAll() {
		if ((this.worldModel == null) || (this.backgroundBuffer == null)) {
			return;
		}
		int bufferWidth = this.getWidth();
		int bufferHeight = this.getHeight();		
		// The model draws a region the size of the canvas, starting at the view origin, at the
		// current zoom depth.
		this.worldModel.draw(this.backgroundGraphics, (int) this.viewOrigin.getX(), (int) this.viewOrigin.getY(), bufferWidth, bufferHeight, this.zoomDepth);
		this.redrawForeground();
	}

	@Override
	public void paint(Graphics g) {
		int bufferWidth = this.getWidth();
		int bufferHeight = this.getHeight();
		// Images are recreated only when missing or smaller than the canvas, and are made at least
		// as large as the screen bounds so most resizes reuse them.
		if ((this.buffer == null) || (this.buffer.getWidth() < bufferWidth) || (this.buffer.getHeight() < bufferHeight)) {
			GraphicsConfiguration gc = this.getGraphicsConfiguration();
			Rectangle window = gc.getBounds();

			//buffers are made at least as large as the screen
			this.buffer = (BufferedImage) createImage(Math.max(bufferWidth, window.width), Math.max(bufferHeight, window.height));
			this.bufferGraphics = this.buffer.createGraphics();
			this.bufferGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			this.bufferGraphics.clearRect(0, 0, window.width, window.height);
			
			this.backgroundBuffer = (BufferedImage) createImage(Math.max(bufferWidth, window.width), Math.max(bufferHeight, window.height));
			this.backgroundGraphics = this.backgroundBuffer.createGraphics();
			this.backgroundGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			this.backgroundGraphics.clearRect(0, 0, window.width, window.height);
			
			//draw on background buffer only if needed
			this.redrawAll();
		}
		g.drawImage(this.buffer, 0, 0, this);
	}
	
	public Point getViewOrigin() {
		// Returns the live Point, not a copy, so changing it moves the view without normalising or
		// redrawing.
		return this.viewOrigin;
	}
	
	public Dimension getViewPortDimension() {
		return this.viewPortDimension;
	}
	
	private void zoomIn() {
		if (this.zoomDepth <= 0) {
			return;
		}
		//half the view size, used to center the view on the zoom location
		final int xadj = getWidth() / 2;
		final int yadj = getHeight() / 2;
		
		//compute coordinates and view region dimensions in new zoom
		this.viewOrigin.x += this.zoomLocation.x;
		this.viewOrigin.y += this.zoomLocation.y;
		
		this.zoomDepth--;
		this.viewOrigin.x = (this.viewOrigin.x >> 1) - xadj;
		this.viewOrigin.y = (this.viewOrigin.y >> 1) - yadj;
		
		this.worldModel.normalizeViewLocation(this.zoomDepth, this.viewOrigin, this.viewPortDimension);

		this.redrawAll();
		this.repaint();
	}
	
	private void zoomOut() {
		if (this.zoomDepth >= 7) {
			return;
		}
		
		//half the view size, used to center the view on the zoom location
		final int xadj = getWidth() / 2;
		final int yadj = getHeight() / 2;
		
		//compute coordinates and view region dimensions in new zoom
		this.viewOrigin.x += this.zoomLocation.x;
		this.viewOrigin.y += this.zoomLocation.y;
		
		this.zoomDepth++;
		// With an 800 by 400 canvas, origin (100, 50) plus cursor (200, 100) gives (300, 150).
		// Doubling gives (600, 300), and subtracting (400, 200) gives origin (200, 100), so the
		// point under the cursor ends up at the view centre.
		this.viewOrigin.x = (this.viewOrigin.x << 1) - xadj;
		this.viewOrigin.y = (this.viewOrigin.y << 1) - yadj;
		
		this.worldModel.normalizeViewLocation(this.zoomDepth, this.viewOrigin, this.viewPortDimension);

		this.redrawAll();
		this.repaint();
	}

	@Override
	public void patchUpdated() {
		// invokeLater queues the redraw on the Swing event thread, where paint and the input
		// handlers also use the buffers, whichever thread delivers the notification.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				redrawAll();
				repaint();
			}
		});
	}
}
