/*
 * Shows one system of a running game: init builds the clock toolbar on top, the canvas in the
 * centre and a vertical toolbar on the right, whose buttons are rebuilt from the selected object's
 * solar actions each time the canvas reports a selection. The shown model is kept both here and in
 * the canvas; the toolbar actions read it, and watch and queryAction switch to the object's own
 * system before they raise the frame and hand over to the canvas. init has to run before the frame
 * is used, since it starts the canvas's repaint timer.
 */
package diaspora.solar;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.Commandable;
import diaspora.command.ToolAction;
import diaspora.solar.action.SolarObjectAction;
import diaspora.solar.action.SolarPointAction;
import diaspora.solar.object.SolarObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * The solar window of a running game: it shows one system, with the clock controls, and the
 * selected object's actions beside it. Commands that need a target (such as a fleet's orders)
 * wait for the player to pick it in the system.
 */
@SuppressWarnings("serial")
public class GameSolarFrame extends SolarFrame {
	private final SolarCanvas solarCanvas = new SolarCanvas();

	private final JToolBar toolbar = new JToolBar(SwingConstants.VERTICAL);

	private final JToolBar frameToolbar = new JToolBar(SwingConstants.HORIZONTAL);

	/**
	 * Null until a model is set, which is why the toolbar actions check it.
	 */
	private SolarModel solarModel;

	public GameSolarFrame() {
		super("System");

		setIconImage(IconLoader.getImage("diaspora/icons/dias_moon_full.png"));
	}

	/**
	 * Builds the frame's components.
	 * 
	 * @param context
	 *            global context
	 */
	public void init(final DiasporaContext context) {
		setLayout(new BorderLayout());

		solarCanvas.init(context);
		solarCanvas.setPreferredSize(new Dimension(800, 400));

		frameToolbar.setFloatable(false);
		frameToolbar.add(context.getClockController().createMinButton());
		frameToolbar.add(context.getClockController().createSlowButton());
		frameToolbar.add(context.getClockController().createPauseButton());
		frameToolbar.add(context.getClockController().createSpeedButton());
		frameToolbar.add(context.getClockController().createMaxButton());
		frameToolbar.addSeparator();

		// Does nothing while no model is shown or the model has no volume.
		frameToolbar.add(new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_in.png"), "locate system") {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (solarModel != null && solarModel.getVolume() != null)
					context.getFrameManager().getGalaxyFrame().locateGalactic(solarModel.getVolume());
			}
		});
		frameToolbar.add(new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"), "show system information") {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (solarModel != null)
					context.getFrameManager().getSystemInfoFrame().showInfo(solarModel.getInfoGenerator());
			}
		});
		add(frameToolbar, BorderLayout.NORTH);

		add(solarCanvas, BorderLayout.CENTER);

		toolbar.setFloatable(false);
		add(toolbar, BorderLayout.EAST);

		setPreferredSize(new Dimension(1000, 700));
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		solarCanvas.setSolarSelectionCallback(new SolarCanvas.SolarSelectionCallback() {
			@Override
			public void select(Pickable pickable) {
				// The buttons are rebuilt for every selection; old ones drop their actions.
				for (int i = 0; i < toolbar.getComponentCount(); i++) {
					if (toolbar.getComponent(i) instanceof JButton)
						((JButton) toolbar.getComponent(i)).setAction(null);
				}
				toolbar.removeAll();

				// A selection that is not Commandable, or a cleared one, leaves the toolbar empty.
				if (pickable instanceof Commandable) {
					ToolAction[] actions = ((Commandable) pickable).getSolarActions();
					if (actions != null) {
						for (ToolAction action : actions)
							toolbar.add(new JButton(action));
					}
				}
				// The children changed after layout, so the toolbar must be laid out again before
				// it repaints.
				toolbar.revalidate();
				toolbar.repaint();
			}
		});

		// pack takes the preferred size set above, so the frame opens at 1000 by 700, centred on
		// the screen.
		pack();
		setLocationRelativeTo(null);
	}

	@Override
	public void setSolarModel(SolarModel solarModel) {
		setSolarModel(solarModel, null);
		// The canvas already refits when the model changes; this call also refits when the same
		// model is set again.
		solarCanvas.resetView();
	}

	@Override
	public void setSolarModel(SolarModel solarModel, SolarObject selectedObject) {
		this.solarModel = solarModel;

		solarCanvas.setSolarModel(solarModel, selectedObject);

		// A null model keeps the previous title.
		if (solarModel != null)
			setTitle(solarModel.getName());
	}

	@Override
	public void watch(SolarObject object) {
		// Switching goes through the one-argument overload, so the view is refitted before the
		// canvas selects and follows the object.
		if (object.getSolarModel() != solarModel)
			setSolarModel(object.getSolarModel());

		setVisible(true);
		toFront();
		solarCanvas.watch(object);
	}

	@Override
	public void select(Pickable pickable) {
		solarCanvas.select(pickable);
	}

	/**
	 * Waits for the player to pick the target of the source's command in this system.
	 */
	@Override
	public void queryAction(Pickable source, final String[] message, final int level, final SolarPointAction[] pointActions,
			final SolarObjectAction[] objectActions) {
		// A source with no model leaves the current system shown.
		if (source.getSolarModel() != null && source.getSolarModel() != solarModel)
			setSolarModel(source.getSolarModel());

		setVisible(true);
		toFront();

		// Setting a new callback cancels any action the canvas was still waiting on.
		solarCanvas.setActionParameterCallback(new SolarCanvas.ActionParameterCallback() {
			@Override
			public String[] getDescription() {
				return message;
			}

			@Override
			public void cancel() {
				// nothing
			}

			@Override
			public SolarObjectAction[] getObjectActions() {
				return objectActions;
			}

			@Override
			public SolarPointAction[] getPointActions() {
				return pointActions;
			}

			@Override
			public int getModifiers() {
				// The level becomes the modifiers, to which the canvas adds the append flag on a
				// shift-click.
				return level;
			}
		});
	}
}
