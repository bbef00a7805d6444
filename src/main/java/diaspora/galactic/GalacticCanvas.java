package diaspora.galactic;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.galactic.action.GalacticPointAction;
import diaspora.galactic.object.GalacticObject;
import diaspora.solar.SolarCanvas;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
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
 * Draws the cluster (its systems, deep space and the player's routes, coloured by the view mode)
 * and takes the player's clicks: a click selects the object under it (clicking again on the same
 * spot goes on to the next object there, such as the system's fleets), dragging moves the view and
 * the wheel zooms. While an action waits for its target, the next click picks that target instead:
 * the left button takes the first action that fits, the right button offers all of them; Escape
 * cancels.
 */
@SuppressWarnings("serial")
public class GalacticCanvas extends JComponent {
	/**
	 * Told when the player selects an object.
	 */
	public interface GalacticSelectionCallback {
		public void selected(GalacticObject galacticObject);
	}

	/**
	 * An action that waits for the player to pick its target on the map: an object, for one of
	 * the object actions, or a point, for one of the point actions.
	 */
	public interface ActionParameterCallback {
		/**
		 * @return the fleet the action is for, or null
		 */
		public Fleet getActionSource();

		/**
		 * @return the lines shown while the target is awaited
		 */
		public String[] getDescription();

		public void cancel();

		public GalacticObjectAction[] getObjectActions();

		public GalacticPointAction[] getPointActions();

		/**
		 * @return the modifiers handed to the actions
		 */
		public int getModifiers();
	}

	/**
	 * Time between repaints, in milliseconds.
	 */
	private static final int FRAME_INTERVAL = 250;

	/**
	 * Half the size, in pixels, of the square that a click picks from.
	 */
	private static final int PICK_RADIUS = 3;

	private static final double MIN_ZOOM = 1e-7;
	private static final double MAX_ZOOM = 1d;

	/**
	 * Shift-clicking a target adds this to the modifiers: the action is appended to what the fleet
	 * is already doing.
	 */
	private static final int APPEND_MODIFIER = 1;

	private DiasporaContext context;
	private GalacticModel galacticModel;
	private GalacticViewMode viewMode = GalacticViewMode.Faction;

	private GalacticSelectionCallback selectionCallback;
	private ActionParameterCallback actionParameterCallback;

	private GalacticObject selected;

	private String[] modelProgress;

	/**
	 * Centre of the view in galactic coordinates, and pixels per galactic unit.
	 */
	private double originX = 0d, originY = 0d;
	private double zoomFactor = 0.0005d;
	private boolean centrePending = true;

	private Point dragStart;

	private final Timer timer;

	public GalacticCanvas() {
		setOpaque(true);
		setBackground(Color.BLACK);
		setDoubleBuffered(true);
		setFocusable(true);

		// The Swing timer fires on the event dispatch thread. It repaints every 250 ms, but only
		// while the canvas is on screen.
		timer = new Timer(FRAME_INTERVAL, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (isShowing())
					repaint();
			}
		});

		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				dragStart = e.getPoint();
				requestFocusInWindow();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (dragStart != null) {
					// A pixel delta is divided by the zoom to get galactic units. For example, at
					// zoom 0.0005 a 10-pixel drag moves the view 20000 units (one parsec). The
					// origin is subtracted so the map follows the pointer.
					originX -= (e.getX() - dragStart.x) / zoomFactor;
					originY -= (e.getY() - dragStart.y) / zoomFactor;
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
				// While an action waits, either button picks its target. Otherwise only the left
				// button selects; the right button does nothing.
				if (actionParameterCallback != null)
					target(e, SwingUtilities.isRightMouseButton(e));
				else if (!SwingUtilities.isRightMouseButton(e))
					pick(e.getPoint());
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Each notch multiplies or divides the zoom by 1.25. Fractional rotations from
				// fine-grained wheels give fractional steps.
				zoomAt(e.getPoint(), Math.pow(1.25d, -e.getPreciseWheelRotation()));
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addMouseWheelListener(mouse);

		// Bound for the focused window, so Escape cancels even when the canvas itself lacks focus.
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
		// Repainting starts only once the context is set; painting needs it.
		timer.start();
	}

	public void setGalacticModel(GalacticModel galacticModel) {
		this.galacticModel = galacticModel;
		// The old selection's actions (such as arrival, while choosing) go with it.
		select(null);
		// Centring waits for the next paint, where the component's size is known.
		centrePending = true;
	}

	public GalacticViewMode getViewMode() {
		return viewMode;
	}

	public void setViewMode(GalacticViewMode viewMode) {
		this.viewMode = viewMode;
		repaint();
	}

	/**
	 * Shows progress lines (while the cluster is generated) in place of the cluster.
	 */
	public void setModelProgress(String[] modelProgress) {
		this.modelProgress = modelProgress;
		repaint();
	}

	/**
	 * Draws everything again, such as once the model has been filled.
	 */
	public void redrawAll() {
		modelProgress = null;
		repaint();
	}

	public void setGalacticSelectionCallback(GalacticSelectionCallback callback) {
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
		requestFocusInWindow();
		repaint();
	}

	private void cancelAction() {
		if (actionParameterCallback != null) {
			// The field is cleared before cancel() runs. A cancel that calls back into the canvas
			// then finds nothing waiting.
			ActionParameterCallback callback = actionParameterCallback;
			actionParameterCallback = null;
			callback.cancel();
			repaint();
		}
	}

	/**
	 * Centres the view on the cluster and zooms out to show all of it.
	 */
	public void centreView() {
		centrePending = true;
		repaint();
	}

	/**
	 * Shows the given centre (in galactic coordinates) at the given zoom.
	 */
	public void setViewpoint(double x, double y, double zoomFactor) {
		centrePending = false;
		originX = x;
		originY = y;
		this.zoomFactor = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomFactor));
		repaint();
	}

	/**
	 * @return the centre of the view in galactic coordinates
	 */
	public Point2D getViewOrigin() {
		return new Point2D.Double(originX, originY);
	}

	public double getZoomFactor() {
		return zoomFactor;
	}

	/**
	 * Centres the view on the system (or deep space) that holds the object, and selects it.
	 */
	public void locate(SolarObject solarObject) {
		// Nothing happens for an object with no solar model, or whose model has no volume.
		if (solarObject.getSolarModel() != null && solarObject.getSolarModel().getVolume() != null)
			locate(solarObject.getSolarModel().getVolume());
	}

	/**
	 * Centres the view on the object and selects it.
	 */
	public void locate(GalacticObject galacticObject) {
		// The zoom is kept; only the centre moves.
		centrePending = false;
		originX = galacticObject.getGalacticX();
		originY = galacticObject.getGalacticY();
		select(galacticObject);
	}

	private void select(GalacticObject galacticObject) {
		selected = galacticObject;
		if (selectionCallback != null)
			selectionCallback.selected(galacticObject);
		repaint();
	}

	private void applyCentre() {
		// Called only from paint, after the model is known to be set and the size is non-zero.
		centrePending = false;
		originX = 0d;
		originY = 0d;

		double extent = galacticModel.getGeneratorKey() != null ? galacticModel.getGeneratorKey().getClusterExtent() : 0d;
		if (extent <= 0d)
			extent = 100000d;

		// At least 100 pixels, so a tiny component doesn't zoom far out.
		int size = Math.max(100, Math.min(getWidth(), getHeight()));
		// The outskirts, where the rogue systems lie, are shown too.
		zoomFactor = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, size / (3.2d * extent)));
	}

	private void zoomAt(Point point, double factor) {
		double newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomFactor * factor));

		// The galactic point under the mouse stays under it.
		double gx = originX + (point.x - getWidth() / 2d) / zoomFactor;
		double gy = originY + (point.y - getHeight() / 2d) / zoomFactor;
		zoomFactor = newZoom;
		originX = gx - (point.x - getWidth() / 2d) / zoomFactor;
		originY = gy - (point.y - getHeight() / 2d) / zoomFactor;
		repaint();
	}

	private AffineTransform getViewTransform() {
		// Order matters: screen = (galactic - origin) * zoom + half the component size. The centre
		// of the view lands mid-component.
		AffineTransform transform = AffineTransform.getTranslateInstance(getWidth() / 2d, getHeight() / 2d);
		transform.scale(zoomFactor, zoomFactor);
		transform.translate(-originX, -originY);
		return transform;
	}

	private Point2D.Double toGalactic(Point point) {
		try {
			Point2D.Double result = new Point2D.Double();
			getViewTransform().inverseTransform(point, result);
			return result;
		} catch (NoninvertibleTransformException e) {
			// Only a zero zoom makes the transform singular, and the clamp excludes it; the centre
			// of the view is the fallback.
			return new Point2D.Double(originX, originY);
		}
	}

	/**
	 * Draws the cluster under the view transform; objects under clip are added to selectable.
	 */
	private void drawModel(Graphics2D g, Rectangle clip, List<GalacticObject> selectable) {
		AffineTransform original = g.getTransform();
		g.transform(getViewTransform());

		// The model and the player's fleets are read under the game-wide lock, so drawing sees one
		// consistent state. The caller's transform is restored even if drawing throws.
		ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			List<GalacticObject> objects = galacticModel.getGalacticObjects();

			// A null clip means a full paint. Backgrounds (routes, planned jumps) are drawn only
			// then, never when picking.
			if (clip == null) {
				for (GalacticObject object : objects)
					object.drawGalacticBackground(g, zoomFactor, viewMode);

				// The player's fleets show their planned jumps.
				for (Fleet fleet : context.getFactionManager().getPlayerFaction().getFleets()) {
					if (!fleet.isDestroyed() && fleet.getSolarModel() != null)
						fleet.drawGalacticBackground(g, zoomFactor, viewMode);
				}
			}

			for (GalacticObject object : objects)
				object.drawGalacticForeground(g, zoomFactor, clip, selectable, viewMode, selected);

			// The selected fleet is drawn again on top, which also lets it be picked.
			if (selected instanceof Fleet && !selected.isDestroyed())
				selected.drawGalacticForeground(g, zoomFactor, clip, selectable, viewMode, selected);
		} finally {
			lock.unlock();
			g.setTransform(original);
		}
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		// Drawn on a copy, so the transform and hints don't leak into the caller's Graphics.
		Graphics2D g = (Graphics2D) graphics.create();
		try {
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// Until the model and context are set, or while progress is shown, only the progress
			// lines are drawn.
			if (galacticModel == null || context == null || modelProgress != null) {
				SolarCanvas.drawLines(g, modelProgress, SolarCanvas.DESCRIPTION_COLOR, 4);
				return;
			}

			if (galacticModel.getBackgroundURL() != null) {
				Image background = IconLoader.getImage(galacticModel.getBackgroundURL());
				if (background != null)
					g.drawImage(background, 0, 0, getWidth(), getHeight(), this);
			}

			// Centring waits for a non-zero size, since the zoom is derived from it.
			if (centrePending && getWidth() > 0 && getHeight() > 0)
				applyCentre();

			// Clearing a destroyed selection here also tells the selection callback.
			if (selected != null && selected.isDestroyed())
				select(null);

			drawModel(g, null, new ArrayList<GalacticObject>());

			int y = 4;
			if (selected != null)
				y = SolarCanvas.drawLines(g, selected.getDescription(context.getGameStatusManager().getGameState()), SolarCanvas.DESCRIPTION_COLOR, y);
			if (actionParameterCallback != null)
				SolarCanvas.drawLines(g, actionParameterCallback.getDescription(), SolarCanvas.ACTION_COLOR, y + g.getFontMetrics().getHeight());
		} finally {
			g.dispose();
		}
	}

	/**
	 * @return the objects under the point, in drawing order
	 */
	private List<GalacticObject> getObjectsAt(Point point) {
		List<GalacticObject> selectable = new ArrayList<GalacticObject>();
		if (galacticModel == null || context == null)
			return selectable;

		// Picking draws into a 1x1 scratch image; only the objects collected under the clip
		// matter.
		BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scratch.createGraphics();
		try {
			// A 7x7 pixel square centred on the click (PICK_RADIUS 3: 3*2+1 = 7).
			Rectangle clip = new Rectangle(point.x - PICK_RADIUS, point.y - PICK_RADIUS, PICK_RADIUS * 2 + 1, PICK_RADIUS * 2 + 1);
			drawModel(g, clip, selectable);
		} finally {
			g.dispose();
		}

		// An object may be offered twice (a selected fleet is drawn on its own too).
		return new ArrayList<GalacticObject>(new LinkedHashSet<GalacticObject>(selectable));
	}

	/**
	 * Selects the object at the point; repeated clicks go through the objects there in turn.
	 */
	private void pick(Point point) {
		List<GalacticObject> picks = getObjectsAt(point);
		if (picks.isEmpty()) {
			select(null);
			return;
		}

		// indexOf gives -1 when the selection isn't under the click, so (−1+1) % n picks the first
		// object. After the last object, it wraps to the first.
		int index = picks.indexOf(selected);
		select(picks.get((index + 1) % picks.size()));
	}

	/**
	 * Hands the clicked target to the waiting action: the first object under the click that one
	 * of the object actions accepts, or else the point, to a valid point action. With the menu,
	 * the player chooses among all the actions that fit, or cancels.
	 */
	private void target(MouseEvent e, boolean menu) {
		final ActionParameterCallback callback = actionParameterCallback;
		// Shift-clicking ORs APPEND_MODIFIER into the callback's modifiers.
		final int modifiers = callback.getModifiers() | (e.isShiftDown() ? APPEND_MODIFIER : 0);
		// Fixed at click time, so changing the view while the menu is open doesn't move the
		// target.
		final Point2D.Double location = toGalactic(e.getPoint());

		final List<Runnable> choices = new ArrayList<Runnable>();
		final List<String> names = new ArrayList<String>();

		GalacticObjectAction[] objectActions = callback.getObjectActions();
		if (objectActions != null) {
			for (final GalacticObject target : getObjectsAt(e.getPoint())) {
				for (final GalacticObjectAction action : objectActions) {
					if (action.isValidTarget(modifiers, target)) {
						names.add(String.format("%s: %s", action.getName(), target.getGalacticPickName()));
						choices.add(new Runnable() {
							@Override
							public void run() {
								actObject(action, location, modifiers, target);
							}
						});
					}
				}
				// A left click stops at the first object with any valid action; the menu collects
				// all objects.
				if (!menu && !choices.isEmpty())
					break;
			}
		}

		GalacticPointAction[] pointActions = callback.getPointActions();
		// Point actions are offered only when no object action fits, or in the menu.
		if ((menu || choices.isEmpty()) && pointActions != null) {
			for (final GalacticPointAction action : pointActions) {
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

		if (!menu) {
			if (!choices.isEmpty()) {
				// The action has its target: the canvas stops waiting.
				actionParameterCallback = null;
				repaint();
				choices.get(0).run();
			}
			// With no valid choice, a left click leaves the action waiting.
			return;
		}

		JPopupMenu popup = new JPopupMenu();
		for (int i = 0; i < choices.size(); i++) {
			final Runnable choice = choices.get(i);
			JMenuItem item = new JMenuItem(names.get(i));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					// The menu can outlive the wait (Escape, another action), so an item acts only
					// if this same callback still waits.
					if (actionParameterCallback == callback) {
						actionParameterCallback = null;
						repaint();
						choice.run();
					}
				}
			});
			popup.add(item);
		}
		// The separator appears only when there are choices; Cancel is always offered.
		if (!choices.isEmpty())
			popup.addSeparator();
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
	private void actObject(GalacticObjectAction action, Point2D.Double location, int modifiers, GalacticObject target) {
		Object parameter = null;

		List<Object> parameters = action.getParameters(modifiers, target);
		// No parameters means null. One is used without asking. Several bring up a dialog
		// defaulting to the first; dismissing it abandons the action.
		if (parameters != null && !parameters.isEmpty()) {
			if (parameters.size() == 1) {
				parameter = parameters.get(0);
			} else {
				parameter = JOptionPane.showInputDialog(this, action.getName(), target.getGalacticPickName(), JOptionPane.QUESTION_MESSAGE, null,
						parameters.toArray(), parameters.get(0));
				if (parameter == null)
					return;
			}
		}

		action.act(location, modifiers, target, parameter, context.getClock());
	}
}
