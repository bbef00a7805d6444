package diaspora.solar;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.solar.action.SolarObjectAction;
import diaspora.solar.action.SolarPointAction;
import diaspora.solar.object.SolarObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Draws a solar model (its bodies, links, fields and fleets, as they move with the game clock) and
 * takes the player's clicks: a click selects the object under it (clicking again on the same spot
 * goes on to the next object there), dragging moves the view and the wheel zooms. The view is
 * kept on a watched object as it moves. While an action waits for its target, the next click picks
 * that target instead: the left button takes the first action that fits, the right button offers
 * all of them; Escape cancels.
 */
@SuppressWarnings("serial")
public class SolarCanvas extends JComponent {
	/**
	 * Colour of the bodies' labels.
	 */
	public static final Color FONT_COLOR = new Color(0.75f, 0.75f, 0.75f, 0.8f);

	public static final Color DESCRIPTION_COLOR = new Color(0.4f, 1.0f, 1.0f);
	public static final Color ACTION_COLOR = new Color(1.0f, 0.8f, 0.3f);

	/**
	 * Shift-clicking a target adds this to the modifiers: the action is appended to what the fleet
	 * is already doing.
	 */
	private static final int APPEND_MODIFIER = 1;

	/**
	 * Time between repaints, in milliseconds.
	 */
	private static final int FRAME_INTERVAL = 50;

	/**
	 * Half the size, in pixels, of the square that a click picks from.
	 */
	private static final int PICK_RADIUS = 3;

	/**
	 * Every zoom change is clamped to this range, in pixels per system unit, so the scale never
	 * reaches zero.
	 */
	private static final double MIN_ZOOM = 1e-7;
	private static final double MAX_ZOOM = 1e3;

	/**
	 * Keyed by the exact float width, so widths that differ only slightly get separate entries.
	 */
	private static final Map<Float, Stroke> strokes = new ConcurrentHashMap<Float, Stroke>();

	/**
	 * Told when the player selects an object.
	 */
	public interface SolarSelectionCallback {
		public void select(Pickable pickable);
	}

	/**
	 * An action that waits for the player to pick its target in the system: an object, for one of
	 * the object actions, or a point, for one of the point actions.
	 */
	public interface ActionParameterCallback {
		/**
		 * @return the lines shown while the target is awaited
		 */
		public String[] getDescription();

		public void cancel();

		public SolarObjectAction[] getObjectActions();

		public SolarPointAction[] getPointActions();

		/**
		 * @return the modifiers handed to the actions
		 */
		public int getModifiers();
	}

	private DiasporaContext context;
	private SolarModel solarModel;
	private SolarSelectionCallback selectionCallback;
	private ActionParameterCallback actionParameterCallback;

	private Pickable selected;
	private SolarObject watched;

	/**
	 * Centre of the view in system coordinates, and pixels per system unit.
	 */
	private double centreX = 0d, centreY = 0d;
	/**
	 * Only a starting value: with resetPending set, the first paint with a non-zero size fits the
	 * zoom to the system.
	 */
	private double zoom = 1e-3;
	private boolean resetPending = true;

	private Point dragStart;

	private final Timer timer;

	public SolarCanvas() {
		setOpaque(true);
		setBackground(Color.BLACK);
		setDoubleBuffered(true);

		// A Swing timer fires on the event dispatch thread, so tick may select and repaint
		// directly.
		timer = new Timer(FRAME_INTERVAL, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tick();
			}
		});

		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				dragStart = e.getPoint();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (dragStart != null) {
					// Dragging moves the view and stops following the watched object.
					watched = null;
					// Pixel offsets divided by zoom give system units: a 100 px drag at zoom 1e-3
					// moves the centre 100000 units. The centre moves against the mouse, so the
					// system follows it.
					centreX -= (e.getX() - dragStart.x) / zoom;
					centreY -= (e.getY() - dragStart.y) / zoom;
					// The start moves with each event, so each event applies only its own
					// increment.
					dragStart = e.getPoint();
					repaint();
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				dragStart = null;
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// While a target is awaited, both buttons go to target; otherwise a right click
				// does nothing and any other button picks.
				if (actionParameterCallback != null)
					target(e, SwingUtilities.isRightMouseButton(e));
				else if (!SwingUtilities.isRightMouseButton(e))
					pick(e.getPoint());
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Each notch scales by 1.25: a notch of +1 gives a factor of 0.8 (zoom out), a
				// notch of -1 gives 1.25 (zoom in).
				zoomAt(e.getPoint(), Math.pow(1.25d, -e.getPreciseWheelRotation()));
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addMouseWheelListener(mouse);

		// Bound for the whole focused window, so Escape cancels even when the canvas lacks focus.
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction");
		getActionMap().put("cancelAction", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelAction();
			}
		});
	}

	public void init(DiasporaContext context) {
		this.context = context;
		// Nothing ticks before init, and paint and pick do nothing while the context is null.
		timer.start();
	}

	/**
	 * @return a solid stroke of the given width, shared between callers
	 */
	public static Stroke getStroke(float width) {
		Stroke stroke = strokes.get(width);
		if (stroke == null) {
			stroke = new BasicStroke(width);
			// Widths change with every zoom, so the cache is kept small.
			if (strokes.size() > 1024)
				strokes.clear();
			strokes.put(width, stroke);
		}
		return stroke;
	}

	/**
	 * Draws the part of the line (x1, y1)-(x2, y2) that lies within the bounds, all in the
	 * graphics' current coordinates; very long lines are cut so that they draw quickly and
	 * exactly.
	 */
	public static void drawClippedLine(Graphics2D g, double x1, double y1, double x2, double y2, Rectangle2D.Double bounds) {
		// With no bounds the whole segment is drawn, however long.
		if (bounds == null) {
			g.draw(new Line2D.Double(x1, y1, x2, y2));
			return;
		}

		// Liang-Barsky clipping of the segment against the bounds.
		double dx = x2 - x1;
		double dy = y2 - y1;
		double t0 = 0d, t1 = 1d;
		double[] p = {-dx, dx, -dy, dy};
		double[] q = {x1 - bounds.getMinX(), bounds.getMaxX() - x1, y1 - bounds.getMinY(), bounds.getMaxY() - y1};
		for (int i = 0; i < 4; i++) {
			// A segment parallel to this edge is either wholly outside it (q < 0, nothing drawn)
			// or never crosses it.
			if (p[i] == 0d) {
				if (q[i] < 0d)
					return;
			} else {
				double t = q[i] / p[i];
				// p < 0: the segment enters through this edge, which raises t0; p > 0: it leaves,
				// which lowers t1. If t0 passes t1, nothing is visible.
				if (p[i] < 0d) {
					if (t > t1)
						return;
					if (t > t0)
						t0 = t;
				} else {
					if (t < t0)
						return;
					if (t < t1)
						t1 = t;
				}
			}
		}
		// Example: x from -10 to 10 against bounds 0..5 gives t0 = 0.5 and t1 = 0.75, so the part
		// from 0 to 5 is drawn.
		g.draw(new Line2D.Double(x1 + t0 * dx, y1 + t0 * dy, x1 + t1 * dx, y1 + t1 * dy));
	}

	public void setSolarSelectionCallback(SolarSelectionCallback callback) {
		this.selectionCallback = callback;
	}

	/**
	 * Waits for the player to pick the target of an action; any action already waiting is
	 * cancelled.
	 */
	public void setActionParameterCallback(ActionParameterCallback callback) {
		// Setting the same callback again does not cancel it.
		if (actionParameterCallback != null && actionParameterCallback != callback)
			actionParameterCallback.cancel();

		actionParameterCallback = callback;
		repaint();
	}

	private void cancelAction() {
		if (actionParameterCallback != null) {
			ActionParameterCallback callback = actionParameterCallback;
			// The field is cleared before cancel, so a cancel that sets a callback again does not
			// cancel this one a second time.
			actionParameterCallback = null;
			callback.cancel();
			repaint();
		}
	}

	public void setSolarModel(SolarModel solarModel) {
		setSolarModel(solarModel, null);
	}

	/**
	 * Shows the model, with the given object selected (if any).
	 */
	public void setSolarModel(SolarModel solarModel, SolarObject selectedObject) {
		// Only a different model resets the view and stops following; the same model keeps both.
		// The old model is marked unwatched here; tick marks the new one.
		if (this.solarModel != solarModel) {
			if (this.solarModel != null)
				this.solarModel.setWatched(false);

			this.solarModel = solarModel;
			watched = null;
			resetPending = true;
		}

		// The selection is applied even when the model is unchanged.
		select(selectedObject);
	}

	/**
	 * Centres the view on the system's primary and zooms out to show all its bodies.
	 */
	public void resetView() {
		resetPending = true;
		repaint();
	}

	/**
	 * Selects the pickable (null clears the selection) and tells the selection callback.
	 */
	public void select(Pickable pickable) {
		// Reselecting the same pickable keeps it picked.
		if (selected != null && selected != pickable)
			selected.setPicked(false);

		selected = pickable;

		if (selected != null)
			selected.setPicked(true);

		// The callback is told on every call, including for null and for an unchanged selection.
		if (selectionCallback != null)
			selectionCallback.select(selected);

		repaint();
	}

	/**
	 * Selects the object and keeps the view centred on it as it moves.
	 */
	public void watch(SolarObject object) {
		select(object);
		watched = object;
		repaint();
	}

	private void tick() {
		if (solarModel == null)
			return;

		// The model counts as watched while the player can see it.
		boolean showing = isShowing();
		// The model's flag is set only when it changes.
		if (solarModel.isWatched() != showing)
			solarModel.setWatched(showing);

		if (showing) {
			// A destroyed selection is dropped only while the canvas is showing.
			if (selected != null && selected.isDestroyed())
				select(null);
			repaint();
		}
	}

	private void zoomAt(Point point, double factor) {
		double newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));

		// The system point under the mouse stays under it.
		double sx = centreX + (point.x - getWidth() / 2d) / zoom;
		double sy = centreY + (point.y - getHeight() / 2d) / zoom;
		zoom = newZoom;
		// While an object is watched, paint centres on it again, so the zoom is around the object
		// and not the mouse.
		if (watched == null) {
			centreX = sx - (point.x - getWidth() / 2d) / zoom;
			centreY = sy - (point.y - getHeight() / 2d) / zoom;
		}
		repaint();
	}

	private long getTime() {
		return context.getClock().getTimeInMillans();
	}

	/**
	 * Fits the zoom to the bodies of the system, centred on its origin.
	 */
	private void applyReset() {
		resetPending = false;
		centreX = 0d;
		centreY = 0d;

		double extent = 0d;
		long time = getTime();
		for (SolarObject object : solarModel.getSystemObjects()) {
			Point2D position = getPosition(object, time);
			extent = Math.max(extent, position.distance(0d, 0d));
		}
		// An empty system, or one with everything at the origin, is fitted as if it reached 10000
		// units.
		if (extent <= 0d)
			extent = 10000d;

		int size = Math.max(100, Math.min(getWidth(), getHeight()));
		// 2.2 extents across the smaller side leaves a 10% margin on each side: size 600 and
		// extent 1e6 give a zoom of about 2.7e-4.
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, size / (2.2d * extent)));
	}

	private static Point2D getPosition(SolarObject object, long time) {
		return object.getPositionalTransform(time).transform(new Point2D.Double(0d, 0d), null);
	}

	private AffineTransform getViewTransform() {
		// screen = (system - centre) * zoom + half the size; the steps apply in reverse order of
		// their calls.
		AffineTransform transform = AffineTransform.getTranslateInstance(getWidth() / 2d, getHeight() / 2d);
		transform.scale(zoom, zoom);
		transform.translate(-centreX, -centreY);
		return transform;
	}

	/**
	 * @return the visible area in system coordinates
	 */
	private Rectangle2D.Double getViewBounds() {
		// The whole component's area mapped back through the view transform.
		return new Rectangle2D.Double(centreX - getWidth() / 2d / zoom, centreY - getHeight() / 2d / zoom, getWidth() / zoom, getHeight() / zoom);
	}

	/**
	 * Draws the model under the view transform; objects under clip are added to pickables.
	 */
	private void drawModel(Graphics2D g, Rectangle clip, Set<Pickable> pickables) {
		AffineTransform original = g.getTransform();
		g.transform(getViewTransform());

		// The model is drawn under the BigLock, and the transform is restored even if drawing
		// throws.
		ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			solarModel.draw(g, getViewBounds(), zoom, clip, new Rectangle(0, 0, getWidth(), getHeight()), getTime(), System.currentTimeMillis(), pickables);
		} finally {
			lock.unlock();
			g.setTransform(original);
		}
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		// A copy, so the hints and transform set here do not carry over into other painting; it is
		// disposed in finally.
		Graphics2D g = (Graphics2D) graphics.create();
		try {
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, getWidth(), getHeight());

			if (solarModel == null || context == null)
				return;

			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			Image background = solarModel.getBackground(this);
			if (background != null)
				g.drawImage(background, 0, 0, getWidth(), getHeight(), this);

			// The reset waits for a non-zero size, since the fitted zoom is derived from it.
			if (resetPending && getWidth() > 0 && getHeight() > 0)
				applyReset();

			if (watched != null) {
				// Following stops once the object is destroyed or belongs to another model.
				if (watched.isDestroyed() || watched.getSolarModel() != solarModel) {
					watched = null;
				} else {
					Point2D position = getPosition(watched, getTime());
					centreX = position.getX();
					centreY = position.getY();
				}
			}

			drawModel(g, null, new LinkedHashSet<Pickable>());

			drawDescription(g);
		} finally {
			g.dispose();
		}
	}

	/**
	 * Writes the selected object's description in the top left corner.
	 */
	private void drawDescription(Graphics2D g) {
		int y = 4;
		if (selected != null)
			y = drawLines(g, selected.getDescription(context.getGameStatusManager().getGameState()), DESCRIPTION_COLOR, y);
		if (actionParameterCallback != null)
			drawLines(g, actionParameterCallback.getDescription(), ACTION_COLOR, y + g.getFontMetrics().getHeight());
	}

	/**
	 * Writes the lines in the top left corner, starting at y.
	 * 
	 * @return the y below the last line
	 */
	public static int drawLines(Graphics2D g, String[] lines, Color color, int y) {
		if (lines == null)
			return y;

		FontMetrics fm = g.getFontMetrics();
		g.setColor(color);
		for (String line : lines) {
			if (line != null)
				g.drawString(line, 4, y + fm.getAscent());
			// A null line still takes up a line's height.
			y += fm.getHeight();
		}
		return y;
	}

	/**
	 * @return the objects under the point, those drawn on top (lower draw depth) first
	 */
	private List<Pickable> getObjectsAt(Point point) {
		Set<Pickable> pickables = new LinkedHashSet<Pickable>();
		// Picking draws the model again into a scratch image; only the collected pickables are
		// used.
		BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scratch.createGraphics();
		try {
			// With PICK_RADIUS 3 the clip is a 7 x 7 square centred on the click.
			Rectangle clip = new Rectangle(point.x - PICK_RADIUS, point.y - PICK_RADIUS, PICK_RADIUS * 2 + 1, PICK_RADIUS * 2 + 1);
			drawModel(g, clip, pickables);
		} finally {
			g.dispose();
		}

		List<Pickable> picks = new ArrayList<Pickable>(pickables);
		// The sort is stable: objects of equal depth keep their draw order. Pickables that are not
		// solar objects come last.
		picks.sort(new Comparator<Pickable>() {
			@Override
			public int compare(Pickable a, Pickable b) {
				return Integer.compare(getDrawDepth(a), getDrawDepth(b));
			}
		});
		return picks;
	}

	/**
	 * Selects the object at the point; repeated clicks go through the objects there in turn.
	 */
	private void pick(Point point) {
		if (solarModel == null || context == null)
			return;

		List<Pickable> picks = getObjectsAt(point);
		if (picks.isEmpty()) {
			select(null);
			return;
		}

		// indexOf gives -1 when the selection is not under the click, so the top object is chosen;
		// after the last one it wraps to the first.
		int index = picks.indexOf(selected);
		select(picks.get((index + 1) % picks.size()));
	}

	/**
	 * Hands the clicked target to the waiting action: the first object under the click that one
	 * of the object actions accepts, or else the point, to a valid point action. With the menu,
	 * the player chooses among all the actions that fit, or cancels.
	 */
	private void target(MouseEvent e, boolean menu) {
		if (solarModel == null || context == null)
			return;

		// Kept so that menu items can check later that this callback is still the one waiting.
		final ActionParameterCallback callback = actionParameterCallback;
		final int modifiers = callback.getModifiers() | (e.isShiftDown() ? APPEND_MODIFIER : 0);
		// The target point is fixed at the click, before any menu or dialog.
		final Point2D.Double location = toSystem(e.getPoint());

		final List<Runnable> choices = new ArrayList<Runnable>();
		final List<String> names = new ArrayList<String>();

		SolarObjectAction[] objectActions = callback.getObjectActions();
		if (objectActions != null) {
			for (Pickable pickable : getObjectsAt(e.getPoint())) {
				if (!(pickable instanceof SolarObject))
					continue;
				final SolarObject target = (SolarObject) pickable;
				for (final SolarObjectAction action : objectActions) {
					if (action.isValidTarget(modifiers, target)) {
						names.add(String.format("%s: %s", action.getName(), target.getName()));
						choices.add(new Runnable() {
							@Override
							public void run() {
								actObject(action, location, modifiers, target);
							}
						});
					}
				}
				// A left click stops at the first object with any valid action and takes the first
				// of its actions, in array order.
				if (!menu && !choices.isEmpty())
					break;
			}
		}

		SolarPointAction[] pointActions = callback.getPointActions();
		// Point actions are offered on a left click only when no object fits; the menu lists them
		// all.
		if ((menu || choices.isEmpty()) && pointActions != null) {
			for (final SolarPointAction action : pointActions) {
				if (action.isValid()) {
					names.add(action.getName());
					choices.add(new Runnable() {
						@Override
						public void run() {
							action.act(location, modifiers, context.getClock());
						}
					});
				}
			}
		}

		// A left click that fits nothing leaves the action waiting.
		if (!menu) {
			if (!choices.isEmpty()) {
				// The action has its target: the canvas stops waiting.
				actionParameterCallback = null;
				repaint();
				choices.get(0).run();
			}
			return;
		}

		JPopupMenu popup = new JPopupMenu();
		for (int i = 0; i < choices.size(); i++) {
			final Runnable choice = choices.get(i);
			JMenuItem item = new JMenuItem(names.get(i));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					// A menu left open after Escape, or after another action began waiting, does
					// nothing.
					if (actionParameterCallback == callback) {
						actionParameterCallback = null;
						repaint();
						choice.run();
					}
				}
			});
			popup.add(item);
		}
		if (!choices.isEmpty())
			popup.addSeparator();
		// The menu always has Cancel, even when nothing fits.
		JMenuItem cancel = new JMenuItem("Cancel");
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				if (actionParameterCallback == callback)
					cancelAction();
			}
		});
		popup.add(cancel);
		popup.show(this, e.getX(), e.getY());
	}

	/**
	 * Acts on the target; an action that takes a parameter lets the player choose it first.
	 */
	private void actObject(SolarObjectAction action, Point2D.Double location, int modifiers, SolarObject target) {
		Object parameter = null;

		List<Object> parameters = action.getParameters(modifiers, target);
		// No parameters act with null, one is used without asking, and a dismissed choice abandons
		// the action. The canvas has already stopped waiting by then.
		if (parameters != null && !parameters.isEmpty()) {
			if (parameters.size() == 1) {
				parameter = parameters.get(0);
			} else {
				parameter = JOptionPane.showInputDialog(this, action.getName(), target.getName(), JOptionPane.QUESTION_MESSAGE, null,
						parameters.toArray(), parameters.get(0));
				if (parameter == null)
					return;
			}
		}

		action.act(location, modifiers, target, parameter, context.getClock());
	}

	/**
	 * @return the system point shown at the given point of the canvas
	 */
	private Point2D.Double toSystem(Point point) {
		try {
			Point2D.Double result = new Point2D.Double();
			getViewTransform().inverseTransform(point, result);
			return result;
		} catch (NoninvertibleTransformException e) {
			// Falls back to the view centre.
			return new Point2D.Double(centreX, centreY);
		}
	}

	private static int getDrawDepth(Pickable pickable) {
		// Pickables that are not solar objects sort after every solar object.
		return pickable instanceof SolarObject ? ((SolarObject) pickable).getDrawDepth() : Integer.MAX_VALUE;
	}
}
