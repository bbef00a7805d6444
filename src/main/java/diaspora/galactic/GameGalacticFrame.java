/*
 * Builds and runs the main cluster-map window of a game in play: a canvas showing the galactic
 * model in the centre, clock and faction buttons along the top, buttons for the selected object on
 * the right, and a memory gauge, version label and latest-news link along the bottom. init must
 * run after construction; it wires the menus, the clock key bindings, the exit confirmation and a
 * five-second memory poll, and restores the saved frame size and position. During cluster
 * generation, initGeneration pauses the game clock under a shared pause lock and
 * generationProgress posts counts to the canvas. generatedCluster then rebuilds the model on a
 * worker thread, re-links saved factions, claims and scan flags, and releases that same lock. The
 * player's view mode and viewpoint are read back from values stored on the player faction.
 */
package diaspora.galactic;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.Utilities;
import diaspora.WizardStateListener;
import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.service.Service;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.faction.diplomacy.news.NewsItem;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.galactic.action.GalacticPointAction;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.galactic.generator.GalaxyInitialConfiguration;
import diaspora.galactic.object.GalacticObject;
import diaspora.galactic.object.StealthyVolume;
import diaspora.galactic.object.Volume;
import diaspora.game.GameFactory;
import diaspora.game.GameState;
import diaspora.game.GeneralProgressDialog;
import diaspora.game.RecoveryYellowPages;
import diaspora.properties.DiasporaProperties;
import diaspora.settings.SettingsDialog;
import diaspora.solar.SolarModel;
import diaspora.solar.SovereigntyClaim;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;
import diaspora.sound.MasterGainDialog;
import diaspora.swing.DProgressBar;
import diaspora.time.DiasporaClock;
import diaspora.time.PauseLock;
import diaspora.util.Pair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.awt.geom.Point2D;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Galaxy frame used during play; it also listens for wizard-state changes so it can show or hide
 * the wizard tools and change its title.
 */
public class GameGalacticFrame extends GalaxyFrame implements WizardStateListener
{
	/**
	 * Action names that join the root pane's input map to its action map; init binds each
	 * keystroke to one of these names, which lets two keystrokes share one action.
	 */
	private static final String ACTION_CLOCK_SPEED_MAX = "Clock.SpeedMax";
	
	private static final String ACTION_CLOCK_SPEED_MIN = "Clock.SpeedMin";
	
	private static final String ACTION_CLOCK_SPEED_UP = "Clock.SpeedUp";
	
	private static final String ACTION_CLOCK_SLOW_DOWN = "Clock.SlowDown";
	
	private static final String ACTION_CLOCK_TOGGLE_PAUSE = "Clock.TogglePause";
	
	/**
	 * Null until init runs, so every listener built here depends on init having been called first.
	 */
	private DiasporaContext context;
	
	/**
	 * Null until setGalacticModel runs; the info action checks for null because its button exists
	 * before any model is set.
	 */
	private GalacticModel galacticModel;
	
	private GalacticCanvas galacticCanvas = new GalacticCanvas();
	
	/**
	 * Right-hand toolbar, cleared and refilled by the selection callback each time the canvas
	 * selection changes.
	 */
	private final JToolBar toolbar = new JToolBar(SwingConstants.VERTICAL);
	
	/**
	 * Top toolbar; wizardStateChanged adds the wizard buttons to its end and removes them again.
	 */
	private final JToolBar frameToolbar = new JToolBar(SwingConstants.HORIZONTAL);
	
	/**
	 * HTML pane holding at most one link, whose href is "news"; the click handler reads the anchor
	 * under the mouse to decide what to open.
	 */
	private final JEditorPane latestNewsEditorPane = new JEditorPane("text/html", "<html></html>");
	
	/**
	 * Set on the event thread in the same task that writes the pane text, so whenever a news link
	 * is shown this holds the item it names.
	 */
	private NewsItem latestNews = null;
	
	/**
	 * Built only when the build can run in wizard mode, which is also the only case where this
	 * frame registers as a wizard-state listener, so wizardStateChanged never runs while this is
	 * null.
	 */
	private JButton[] wizardTools;
	
	/**
	 * Shows used heap as a percentage of the maximum heap, refreshed by the task that init
	 * schedules.
	 */
	private final JProgressBar pbMemory = new DProgressBar(0, 100);
	
	/**
	 * Created in the constructor so it can be final, but added to a menu only when the build can
	 * run in wizard mode; wizardStateChanged keeps its tick in step with the actual state.
	 */
	private final JMenuItem miWizardMode;
	
	/**
	 * Sets up only the parts that need no context; everything that reads the context waits for
	 * init.
	 */
	public GameGalacticFrame()
	{
		super("Cluster");
		
		pbMemory.setStringPainted(true);
		
		miWizardMode = new JCheckBoxMenuItem("Wizard Mode", false);
		
		setIconImage(IconLoader.getImage("diaspora/icons/starfield.png"));
	}
	
	/**
	 * Builds the whole window from the context. It adds buttons, listeners and a scheduled task
	 * each time it runs, so it is meant to run once for each frame.
	 */
	public void init(final DiasporaContext context)
	{
		this.context = context;
		
		// Only the starting title is set here; later switches of wizard mode change the title in
		// wizardStateChanged.
		if (context.isWizardMode())
			setTitle("Cluster (WIZARD)");
		
		galacticCanvas.init(context);
		galacticCanvas.setPreferredSize(new Dimension(800, 400));
		setLayout(new BorderLayout());
		
		frameToolbar.setFloatable(false);
		
		// The clock controller makes the buttons; they are added below in the order min, slow,
		// pause, speed, max, giving a slowest-to-fastest row with pause in the middle.
		final JButton minButton = context.getClockController().createMinButton();
		final JButton slowButton = context.getClockController().createSlowButton();
		final JButton speedButton = context.getClockController().createSpeedButton();
		final JButton maxButton = context.getClockController().createMaxButton();
		final JButton pauseButton = context.getClockController().createPauseButton();
		
		frameToolbar.add(minButton);
		frameToolbar.add(slowButton);
		frameToolbar.add(pauseButton);
		frameToolbar.add(speedButton);
		frameToolbar.add(maxButton);
		
		frameToolbar.addSeparator();
		
		final ToolAction centreAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_in.png"), "centre")
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				galacticCanvas.centreView();
			}
		};
		frameToolbar.add(centreAction);
		
		// Passes the clicked button as the source when the event comes from a Component, else
		// null; nothing happens until a model has been set.
		final ToolAction infoAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"), "cluster information")
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				Component source = null;
				if (ae.getSource() instanceof Component)
					source = (Component) ae.getSource();
				if (galacticModel != null)
					galacticModel.showInfoFrame(source, null);
			}
		};
		frameToolbar.add(infoAction);
		
		frameToolbar.addSeparator();
		
		// Adds one button for each action the player faction offers, so the faction manager must
		// already have a player faction when init runs.
		final ToolAction[] factionActions = context.getFactionManager().getPlayerFaction().getActions();
		for (ToolAction toolAction : factionActions)
			frameToolbar.add(new JButton(toolAction));
		
		add(frameToolbar, BorderLayout.NORTH);
		
		final JMenuBar menuBar = new JMenuBar();
		
		final JMenu menuFile = new JMenu("File");
		menuFile.setMnemonic('F');
		menuBar.add(menuFile);
		
		final JMenuItem menuItemFileLoad = new JMenuItem("Load...");
		menuItemFileLoad.setMnemonic('L');
		menuItemFileLoad.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));
		menuItemFileLoad.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Loading is handed to GameFactory with this frame as the parent for its dialogs.
				GameFactory.load(GameGalacticFrame.this, context);
			}
		});
		menuFile.add(menuItemFileLoad);
		
		menuFile.addSeparator();
		
		final JMenuItem menuItemFileSave = new JMenuItem("Save");
		menuItemFileSave.setMnemonic('S');
		menuItemFileSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
		menuItemFileSave.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// The false flag is the ordinary save from the menu; the window-close handler
				// calls save with true.
				GameFactory.save(GameGalacticFrame.this, context, false);
			}
		});
		menuFile.add(menuItemFileSave);
		
		final JMenuItem menuItemFileSaveAs = new JMenuItem("Save As...");
		menuItemFileSaveAs.setMnemonic('A');
		menuItemFileSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
		menuItemFileSaveAs.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				GameFactory.saveAs(GameGalacticFrame.this, context, false);
			}
		});
		menuFile.add(menuItemFileSaveAs);
		
		/**
		 * Audio menu
		 */
		final JMenu menuAudio = new JMenu("Audio");
		menuAudio.setMnemonic('A');
		menuBar.add(menuAudio);
		
		final JMenuItem menuItemMasterGain = new JMenuItem("Master Gain...");
		menuItemMasterGain.setMnemonic('G');
		menuItemMasterGain.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK));
		menuItemMasterGain.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				// The dialog is made and packed on first use and kept in a field, so later clicks
				// show the same instance again.
				if (masterGainDialog == null)
				{
					masterGainDialog = new MasterGainDialog(GameGalacticFrame.this, context);
					masterGainDialog.pack();
				}
				masterGainDialog.setVisible(true);
				masterGainDialog.requestFocusInWindow();
			}
		});
		menuAudio.add(menuItemMasterGain);
		
		/**
		 * View menu
		 */
		// AI integer value 55 holds the player's map view mode
		switch ((int) context.getFactionManager().getPlayerFaction().getAIIntegerValue(55, 2L))
		{
			// Stored codes 1 to 5 choose Attitude, Faction, Alliance, Remarkable and Scanned, the
			// same codes the View items write back; when nothing is stored the default 2 gives
			// Faction, and any other code leaves the canvas in its current mode.
			case 1:
				galacticCanvas.setViewMode(GalacticViewMode.Attitude);
				break;
			case 2:
				galacticCanvas.setViewMode(GalacticViewMode.Faction);
				break;
			case 3:
				galacticCanvas.setViewMode(GalacticViewMode.Alliance);
				break;
			case 4:
				galacticCanvas.setViewMode(GalacticViewMode.Remarkable);
				break;
			case 5:
				galacticCanvas.setViewMode(GalacticViewMode.Scanned);
				break;
			default:
				break;
		}
		
		final JMenu menuView = new JMenu("View");
		menuView.setMnemonic('V');
		menuBar.add(menuView);
		
		// The button group makes the five radio items exclusive, and each one starts selected only
		// if it matches the canvas mode chosen just above.
		final ButtonGroup viewButtonGroup = new ButtonGroup();
		final JMenuItem menuItemViewAttitude = new JRadioButtonMenuItem("Attitude",
				galacticCanvas.getViewMode() == GalacticViewMode.Attitude);
		menuItemViewAttitude.setMnemonic('A');
		menuItemViewAttitude.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK));
		// Each View item both switches the canvas and stores its code on the player faction;
		// choosing Attitude writes 1, which the switch above turns back into Attitude the next
		// time init runs.
		menuItemViewAttitude.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				galacticCanvas.setViewMode(GalacticViewMode.Attitude);
				context.getFactionManager().getPlayerFaction().putAIIntegerValue(55, 1L);
			}
		});
		viewButtonGroup.add(menuItemViewAttitude);
		menuView.add(menuItemViewAttitude);
		
		final JMenuItem menuItemViewFaction = new JRadioButtonMenuItem("Faction",
				galacticCanvas.getViewMode() == GalacticViewMode.Faction);
		menuItemViewFaction.setMnemonic('F');
		menuItemViewFaction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
		menuItemViewFaction.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				galacticCanvas.setViewMode(GalacticViewMode.Faction);
				context.getFactionManager().getPlayerFaction().putAIIntegerValue(55, 2L);
			}
		});
		viewButtonGroup.add(menuItemViewFaction);
		menuView.add(menuItemViewFaction);
		
		final JMenuItem menuItemViewAlliance = new JRadioButtonMenuItem("Alliance",
				galacticCanvas.getViewMode() == GalacticViewMode.Alliance);
		menuItemViewAlliance.setMnemonic('C');
		menuItemViewAlliance.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
		menuItemViewAlliance.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				galacticCanvas.setViewMode(GalacticViewMode.Alliance);
				context.getFactionManager().getPlayerFaction().putAIIntegerValue(55, 3L);
			}
		});
		viewButtonGroup.add(menuItemViewAlliance);
		menuView.add(menuItemViewAlliance);
		
		final JMenuItem menuItemViewRemarkable = new JRadioButtonMenuItem("Remarkable",
				galacticCanvas.getViewMode() == GalacticViewMode.Remarkable);
		menuItemViewRemarkable.setMnemonic('R');
		menuItemViewRemarkable.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
		menuItemViewRemarkable.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				galacticCanvas.setViewMode(GalacticViewMode.Remarkable);
				context.getFactionManager().getPlayerFaction().putAIIntegerValue(55, 4L);
			}
		});
		viewButtonGroup.add(menuItemViewRemarkable);
		menuView.add(menuItemViewRemarkable);
		
		final JMenuItem menuItemViewScanned = new JRadioButtonMenuItem("Scanned",
				galacticCanvas.getViewMode() == GalacticViewMode.Scanned);
		menuItemViewScanned.setMnemonic('N');
		menuItemViewScanned.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
		menuItemViewScanned.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				galacticCanvas.setViewMode(GalacticViewMode.Scanned);
				context.getFactionManager().getPlayerFaction().putAIIntegerValue(55, 5L);
			}
		});
		viewButtonGroup.add(menuItemViewScanned);
		menuView.add(menuItemViewScanned);
		
		/**
		 * Game menu
		 */
		final JMenu menuGame = new JMenu("Game");
		menuGame.setMnemonic('G');
		menuBar.add(menuGame);
		
		final JMenuItem menuItemGameSettings = new JMenuItem("Settings...");
		menuItemGameSettings.setMnemonic('S');
		menuItemGameSettings.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
		menuItemGameSettings.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				// The result is read as soon as setVisible returns, so this relies on the dialog
				// blocking until the player closes it.
				final SettingsDialog settingsDialog = new SettingsDialog(GameGalacticFrame.this, context);
				settingsDialog.pack();
				settingsDialog.setVisible(true);
				// The eight values are copied to the settings manager only when the dialog was not
				// cancelled; a cancel leaves every setting as it was.
				if (!settingsDialog.isCanceled())
				{
					context.getSettingsManager().setPlayerBuildRate(settingsDialog.getPlayerBuildRate());
					context.getSettingsManager().setAIBuildRate(settingsDialog.getAIBuildRate());
					context.getSettingsManager().setStorylineProgressionRate(settingsDialog.getStorylineProgressionRate());
					context.getSettingsManager().setAISupportFactor(settingsDialog.getAISupportFactor());
					context.getSettingsManager().setAIInfluenceFactor(settingsDialog.getAIInfluenceFactor());
					context.getSettingsManager().setResearchRate(settingsDialog.getResearchRate());
					context.getSettingsManager().setInteriorHostility(settingsDialog.getInteriorHostility());
					context.getSettingsManager().setOutcastHostility(settingsDialog.getOutcastHostility());
				}
			}
		});
		menuGame.add(menuItemGameSettings);
		
		/**
		 * Wizard menu
		 */
		if (DiasporaProperties.isWizardCapable())
		{
			// Registered only in this branch, so frames that cannot enter wizard mode never
			// receive wizardStateChanged.
			context.getWizardState().addWizardStateListener(this);
			
			frameToolbar.addSeparator();
			
			wizardTools = new JButton[]
			{
					new JButton(new ToolAction("\u2205", "Purge foreign fleets")
					{
						// Text the canvas shows while it waits for a target to be picked.
						private final String[] description =
						{
								"???"
						};
						
						// An empty array of point actions means only galactic objects, never bare
						// map points, can be picked for this tool.
						private final GalacticPointAction[] pointActions = new GalacticPointAction[0];
						
						private final GalacticObjectAction[] objectActions =
						{
								new GalacticObjectAction()
								{
									@Override
									public String getName()
									{
										return "Purge foreign fleets";
									}
									
									@Override
									public boolean isValidTarget(final int modifiers, final GalacticObject target)
									{
										// Only volumes are accepted, because act needs the
										// volume's solar model.
										return target instanceof Volume;
									}
									
									@Override
									public List<Object> getParameters(final int modifiers, final GalacticObject target)
									{
										return null;
									}
									
									@Override
									public void act(final Point2D.Double location, final int modifiers, final GalacticObject target, final Object parameter, final DiasporaClock clock)
									{
										if (target instanceof Volume)
										{
											// Holding the solar model's lock while the fleets are
											// destroyed stops other users of that lock from
											// changing the model halfway through.
											final SolarModel solarModel = ((Volume) target).getSolarModel();
											final ReentrantLock lock = solarModel.getLock();
											lock.lock();
											try
											{
												// The loop walks a copy of the fleets, so it does
												// not read the model's own collection while
												// fleet.destroy may be changing it.
												for (final Fleet fleet : new HashSet<Fleet>(solarModel.getFleets()))
												{
													// Player fleets are kept; every fleet of any other
													// faction in the chosen system is destroyed.
													if (!fleet.getFaction().isPlayerFaction())
														fleet.destroy();
												}
											}
											finally
											{
												lock.unlock();
											}
										}
									}
								}
						};
						
						@Override
						public void actionPerformed(ActionEvent ae)
						{
							// Hands the canvas a prompt with no source fleet and no modifiers; the
							// canvas then lets the player pick a volume and runs the action above
							// on it, and cancel does nothing.
							galacticCanvas.setActionParameterCallback(new GalacticCanvas.ActionParameterCallback()
							{
								@Override
								public Fleet getActionSource()
								{
									return null;
								}
								
								@Override
								public String[] getDescription()
								{
									return description;
								}
								
								@Override
								public void cancel()
								{
									// nothing
								}
								
								@Override
								public GalacticObjectAction[] getObjectActions()
								{
									return objectActions;
								}
								
								@Override
								public GalacticPointAction[] getPointActions()
								{
									return pointActions;
								}
								
								@Override
								public int getModifiers()
								{
									return 0;
								}
							});
						}
					})
			};
			
			final JMenu menuWizard = new JMenu("Wizard");
			menuWizard.setMnemonic('W');
			menuBar.add(menuWizard);
			
			// The tick starts from the context's current state before the listener is attached, so
			// this call does not fire that listener.
			miWizardMode.setSelected(context.isWizardMode());
			miWizardMode.setMnemonic('W');
			miWizardMode.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));
			miWizardMode.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(final ItemEvent e)
				{
					// Toggling the item changes the wizard state, which calls wizardStateChanged;
					// that sets the same tick again, and since the state does not change, no
					// second item event fires.
					context.getWizardState().setEnabled(e.getStateChange() == ItemEvent.SELECTED);
				}
			});
			menuWizard.add(miWizardMode);
		}
		
		setJMenuBar(menuBar);
		
		/**
		 * Clock key bindings
		 */
		final InputMap frameInputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// WHEN_IN_FOCUSED_WINDOW bindings on the root pane fire wherever the focus is inside this
		// frame, including the canvas.
		final ActionMap frameActionMap = getRootPane().getActionMap();
		
		// shift+control with equal and plus
		frameInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK), ACTION_CLOCK_SPEED_MAX);
		// Both the equals and plus key codes are bound to one action name, so either keystroke
		// with Shift and Control reaches speedMax.
		frameInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK), ACTION_CLOCK_SPEED_MAX);
		frameActionMap.put(ACTION_CLOCK_SPEED_MAX, new AbstractAction("SpeedMax")
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				context.getClockController().speedMax();
			}
		});
		
		// shift+control with minus
		frameInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK), ACTION_CLOCK_SPEED_MIN);
		frameActionMap.put(ACTION_CLOCK_SPEED_MIN, new AbstractAction("SpeedMin")
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				context.getClockController().speedMin();
			}
		});
		
		// control with equal and plus
		frameInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_MASK), ACTION_CLOCK_SPEED_UP);
		// These bindings are Control alone, while the ones above also need Shift; Swing matches
		// modifiers exactly, so the two sets do not clash.
		frameInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.CTRL_MASK), ACTION_CLOCK_SPEED_UP);
		frameActionMap.put(ACTION_CLOCK_SPEED_UP, new AbstractAction("SpeedUp")
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				context.getClockController().speedUp();
			}
		});
		
		// control with minus
		frameInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_MASK), ACTION_CLOCK_SLOW_DOWN);
		frameActionMap.put(ACTION_CLOCK_SLOW_DOWN, new AbstractAction("SlowDown")
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				context.getClockController().slowDown();
			}
		});
		
		// space
		frameInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), ACTION_CLOCK_TOGGLE_PAUSE);
		// Space has no modifier, so it toggles pause anywhere in the window unless the focused
		// component uses the key for its own binding first.
		frameActionMap.put(ACTION_CLOCK_TOGGLE_PAUSE, new AbstractAction("Pause/Resume")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				context.getClockController().togglePause();
			}
		});
		
		// Bottom strip: memory gauge on the left, latest news filling the middle, version on the
		// right.
		final JPanel jPanel = new JPanel(new BorderLayout());
		
		final JLabel lblVersion = new JLabel("Version " + DiasporaProperties.getVersion());
		jPanel.add(lblVersion, BorderLayout.EAST);
		
		final JPanel jPanelMemory = new JPanel(new BorderLayout());
		jPanelMemory.add(pbMemory, BorderLayout.CENTER);
		jPanelMemory.setBorder(new TitledBorder("Memory"));
		
		jPanel.add(jPanelMemory, BorderLayout.WEST);
		
		jPanel.add(getLatestNewsPanel(), BorderLayout.CENTER);
		
		add(jPanel, BorderLayout.SOUTH);
		
		/**
		 * Galactic canvas
		 */
		
		add(galacticCanvas, BorderLayout.CENTER);
		
		toolbar.setFloatable(false);
		add(toolbar, BorderLayout.EAST);
		
		setPreferredSize(new Dimension(800, 400));
		// The window is not closed automatically; the closing handler below decides what happens.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				// First confirmation; choosing Cancel or closing this dialog leaves the game
				// running.
				if (JOptionPane.showConfirmDialog(GameGalacticFrame.this, "Really exit the game?", "Confirm exit", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
				{
					final int option = JOptionPane.showConfirmDialog(
							GameGalacticFrame.this,
							"Do you wish to save the current game before closing?",
							"Game closing",
							JOptionPane.YES_NO_CANCEL_OPTION);
					// Yes saves with the closing flag and does not exit here; No exits at once
					// without saving; Cancel or dismissing the dialog keeps the window open.
					switch (option)
					{
						case JOptionPane.YES_OPTION:
							GameFactory.save(GameGalacticFrame.this, context, true);
							break;
						
						case JOptionPane.NO_OPTION:
							System.exit(0);
							break;
						
						default:
							break;
					}
				}
			}
		});
		
		/**
		 * POSITION AND SIZE
		 */
		recover();
		
		// Each time the canvas selection changes, the right-hand toolbar is rebuilt from the
		// selected object's own actions.
		galacticCanvas.setGalacticSelectionCallback(new GalacticCanvas.GalacticSelectionCallback()
		{
			@Override
			public void selected(final GalacticObject galacticObject)
			{
				// Clearing first stops buttons from earlier selections piling up; a null selection
				// or a null action array leaves the toolbar empty.
				toolbar.removeAll();
				if (galacticObject != null)
				{
					final ToolAction[] actions = galacticObject.getGalacticActions();
					if (actions != null)
					{
						for (final ToolAction action : actions)
							toolbar.add(new JButton(action));
					}
				}
				// Revalidate and repaint are needed because children of a container already on
				// screen were changed.
				toolbar.revalidate();
				toolbar.repaint();
			}
		});
		
		// Runs at once and then every five seconds on the context's executor; the gauge update is
		// posted to the event queue because Swing components are meant to be touched only on the
		// event thread.
		context.getAsyncExecutorService().scheduleWithFixedDelay(new Runnable()
		{
			// One Runnable is made once and posted again on every tick, rather than a new one each
			// time.
			private final Runnable swingRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					final Runtime runtime = Runtime.getRuntime();
					final long maxMemory = runtime.maxMemory();
					final long totalMemory = runtime.totalMemory();
					final long freeMemory = runtime.freeMemory();
					// Multiplies before dividing so integer division keeps precision; for example
					// 600 MB total minus 200 MB free against a 1000 MB maximum gives 400 * 100 /
					// 1000 = 40 percent.
					final int percentUsed = (int) ((totalMemory - freeMemory) * 100L / maxMemory);
					pbMemory.setValue(percentUsed);
				}
			};
			
			@Override
			public void run()
			{
				EventQueue.invokeLater(swingRunnable);
			}
		}, 0, 5, TimeUnit.SECONDS);
	}
	
	/**
	 * Puts the frame back to where it was.
	 */
	private final void recover()
	{
		// Every resize or move writes the new bounds, so the stored values always follow the last
		// change.
		addComponentListener(new ComponentListener()
		{
			@Override
			public void componentResized(ComponentEvent e)
			{
				persist();
			}
			
			@Override
			public void componentMoved(ComponentEvent e)
			{
				persist();
			}
			
			@Override
			public void componentShown(ComponentEvent e)
			{
				// nothing
			}
			
			@Override
			public void componentHidden(ComponentEvent e)
			{
				// nothing
			}
		});
		
		addWindowStateListener(new WindowStateListener()
		{
			@Override
			public void windowStateChanged(WindowEvent e)
			{
				persist();
			}
		});
		
		final Preferences preferences = getUserPrefs();
		
		// A stored size is applied as it is; with none stored, pack sizes the frame from its
		// preferred size instead.
		final Dimension size = (Dimension) Utilities.recoverEncodedObject(preferences, "jframe.size");
		if (size != null)
			setSize(size);
		else
			pack();
		
		// With no stored location the frame keeps whatever position it already has.
		final Point location = (Point) Utilities.recoverEncodedObject(preferences, "jframe.location");
		if (location != null)
			setLocation(location);
	}
	
	/**
	 * The node is keyed by this class's package, so the keys jframe.size and jframe.location share
	 * it with any other preferences stored for that package.
	 */
	protected static Preferences getUserPrefs()
	{
		final Preferences preferences = Preferences.userNodeForPackage(GameGalacticFrame.class);
		return preferences;
	}
	
	/**
	 * Writes the current size and location as XML-encoded Dimension and Point under the same keys
	 * that recover decodes.
	 */
	protected void persist()
	{
		final Preferences preferences = getUserPrefs();
		
		preferences.put("jframe.size", Utilities.xmlEncode(getSize()));
		preferences.put("jframe.location", Utilities.xmlEncode(getLocation()));
	}
	
	/* (non-Javadoc)
	 * @see diaspora.galactic.GalaxyFrame#setGalacticModel(diaspora.galactic.GalacticModel)
	 */
	@Override
	public void setGalacticModel(final GalacticModel galacticModel)
	{
		this.galacticModel = galacticModel;
		// The field and the canvas are set together so the info action and the drawing always use
		// the same model.
		galacticCanvas.setGalacticModel(galacticModel);
	}
	
	/* (non-Javadoc)
	 * @see diaspora.galactic.GalaxyFrame#getGalacticModel()
	 */
	@Override
	public GalacticModel getGalacticModel()
	{
		return galacticModel;
	}
	
	/* (non-Javadoc)
	 * @see diaspora.galactic.GalaxyFrame#display(boolean)
	 */
	@Override
	public void display(boolean show)
	{
		// Hiding only hides; showing resets the size, centres the frame and then maximizes it.
		if (!show)
			setVisible(show);
		else
		{
			// Preferred size is the full width and nine tenths of the height of the frame's
			// screen, e.g. 1920 by 1080 gives 1920 by 972; the resize and move this causes are
			// saved by the listeners that recover adds.
			final Rectangle bounds = getGraphicsConfiguration().getBounds();
			setPreferredSize(new Dimension(bounds.width, bounds.height * 9 / 10));
			pack();
			setLocationRelativeTo(null);
			// OR-ing in MAXIMIZED_BOTH keeps any other state bits that are already set.
			setExtendedState(getExtendedState() | Frame.MAXIMIZED_BOTH);
			setVisible(true);
			toFront();
		}
	}
	
	@Override
	public void generatedCluster(final GalaxyGeneratorKey key, final GalaxyInitialConfiguration configuration, final GalacticModelSaveData saveData)
	{
		// The progress dialog is made on the event thread, while the slow rebuild runs on a
		// separate thread so the event thread stays free to draw progress.
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				final GeneralProgressDialog gpd = new GeneralProgressDialog("Restoring cluster");
				
				// The finally block destroys the progress dialog even when the rebuild throws, so
				// it never stays on screen.
				new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							// The new model is installed before init so the canvas and info action
							// point at it while it is being built.
							final GalacticModel galacticModel = new GalacticModel();
							setGalacticModel(galacticModel);
							galacticModel.init(context, configuration);
							
							galacticCanvas.redrawAll();
							
							/**
							 * All systems
							 */
							final Map solarModelsByUID = galacticModel.getSolarModelsByUID();
							
							/**
							 * All rogue systems
							 */
							final Map rogueSystemsByUID = galacticModel.getRogueSystemsByUID();
							
							/**
							 * Grovel over all factions, fleets, agents, behaviours and services.
							 */
							final Map<String, Faction> factionsByUID = new TreeMap<String, Faction>();
							// These UID maps, filled from every faction's fleets and every agent's
							// behaviours and services, let recovery turn saved UIDs back into live
							// objects; if a UID repeats, the last object put wins.
							final Map<String, Fleet> fleetsByUID = new TreeMap<String, Fleet>();
							final Map<String, Behaviour> behavioursByUID = new TreeMap<String, Behaviour>();
							final Map<String, Service> servicesByUID = new TreeMap<String, Service>();
							for (final Faction faction : context.getFactionManager().getFactions())
							{
								factionsByUID.put(faction.getUID(), faction);
								for (final Fleet fleet : faction.getFleets())
									fleetsByUID.put(fleet.getUID(), fleet);
								for (final Agent agent : faction.getAgentsSet())
								{
									for (final Behaviour behaviour : agent.getBehaviours())
										behavioursByUID.put(behaviour.getUID(), behaviour);
									for (final Service service : agent.getServices())
										servicesByUID.put(service.getUID(), service);
								}
							}
							
							// One lookup bundle passed to each manager's recover, so all of them
							// resolve references against the same objects.
							final RecoveryYellowPages recoveryYellowPages = new RecoveryYellowPages(
									solarModelsByUID,
									rogueSystemsByUID,
									factionsByUID,
									fleetsByUID,
									behavioursByUID,
									servicesByUID,
									galacticModel);
							
							/**
							 * Now that the planets are created link them in to the relevant faction.
							 */
							final Map<String, Volume> volumesByUID = galacticModel.getVolumesByUID();
							// Saved UIDs with no matching volume in the new model are skipped.
							for (final String systemUID : saveData.getScannedSystemUIDs())
							{
								final Volume volume = volumesByUID.get(systemUID);
								if (volume != null)
									volume.setPlayerScanned(true);
							}
							// Alliances and factions are recovered before resource zones and the
							// storyline, and all of them take their references from the same
							// yellow pages. A new game recovers them once, when the player has
							// chosen where to arrive (NewGameInitializationDialog).
							if (context.getGameStatusManager().getGameState() == GameState.ACTIVE)
							{
								context.getAllianceManager().recover(recoveryYellowPages, gpd);
								context.getFactionManager().recover(recoveryYellowPages, gpd);
								context.getResourceZoneManager().recover(recoveryYellowPages);
								context.getStoryline().recover(recoveryYellowPages);
							}
							
							/**
							 * Stealth detections and scanning
							 */
							final Map<String, Volume> recoveredVolumesByUID = galacticModel.getVolumesByUID();
							// Only stealthy volumes carry a detected flag, so other volumes named
							// here are ignored, as are unknown UIDs.
							for (final String systemUID : saveData.getDetectedSystemUIDs())
							{
								final Volume volume = recoveredVolumesByUID.get(systemUID);
								if (volume != null)
								{
									if (volume instanceof StealthyVolume)
									{
										final StealthyVolume stealthyVolume = (StealthyVolume) volume;
										stealthyVolume.setPlayerDetected(true);
									}
								}
							}
							// Scan flags are applied again here, after the managers' recover
							// calls, against the same volume map.
							for (final String systemUID : saveData.getScannedSystemUIDs())
							{
								final Volume volume = recoveredVolumesByUID.get(systemUID);
								if (volume != null)
									volume.setPlayerScanned(true);
							}
							
							/**
							 * Sovereign claims.
							 */
							for (final Map.Entry<String, Map<String, Long>> entry : saveData.getSovereigntyClaims().entrySet())
							{
								// Each saved entry maps a system UID to faction UIDs with values;
								// every known faction adds one claim to that system, and unknown
								// systems or factions are dropped.
								final Volume volume = recoveredVolumesByUID.get(entry.getKey());
								if (volume != null)
								{
									final SolarModel solarModel = volume.getSolarModel();
									for (final Map.Entry<String, Long> scpEntry : entry.getValue().entrySet())
									{
										final Faction faction = factionsByUID.get(scpEntry.getKey());
										if (faction != null)
											solarModel.addSovereigntyClaim(new SovereigntyClaim(faction, scpEntry.getValue()));
									}
								}
							}
							
							// Unlike sovereignty, each system has at most one conquest claim, so
							// it is set rather than added.
							for (final Map.Entry<String, Pair<String, Long>> entry : saveData.getConquestClaims().entrySet())
							{
								final Volume volume = recoveredVolumesByUID.get(entry.getKey());
								if (volume != null)
								{
									final SolarModel solarModel = volume.getSolarModel();
									
									final Pair<String, Long> scpEntry = entry.getValue();
									
									final Faction faction = factionsByUID.get(scpEntry.getKey());
									if (faction != null)
										solarModel.setConquestClaim(new SovereigntyClaim(faction, scpEntry.getValue()));
								}
							}
							
							// Releases the pause lock that initGeneration took, letting the clock
							// run again once the restore is complete.
							context.getClock().release(generationLock);
							
							// AI double list 56 holds the stored map viewpoint
							final List<Double> VD = context.getFactionManager().getPlayerFaction().getAIDoubleList(56);
							// Only a stored list of exactly three values is used, passed in order
							// to setViewpoint; anything else leaves the canvas view as it is.
							if (VD != null && VD.size() == 3)
								galacticCanvas.setViewpoint(VD.get(0), VD.get(1), VD.get(2));
						}
						finally
						{
							gpd.destroy();
						}
					}
				}.start();
				
				// The dialog is shown after the worker starts, so the rebuild is already under way
				// when it appears.
				gpd.pack();
				gpd.setLocationRelativeTo(null);
				gpd.setVisible(true);
			}
		});
	}
	
	/**
	 * The lock under which generation is started.
	 */
	private static final PauseLock generationLock = new PauseLock("loading");
	
	/**
	 * Pauses the game clock under the shared loading lock for the whole generation;
	 * generatedCluster releases it.
	 */
	@Override
	public void initGeneration(final GalaxyGeneratorKey key)
	{
		context.getClock().pause(generationLock);
	}
	
	@Override
	public boolean generationProgress(final GalaxyGeneratorKey key, final int systems, final int links, final int rogue, final int graphEdges)
	{
		// Posts to the event thread because the counts arrive from the generator; this method
		// always returns true.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// The canvas gets more lines as later stages start reporting: with rogue 0 and
				// links 12 it shows three lines for systems, links and edges, and with links 0
				// only the systems count.
				if (rogue > 0)
					galacticCanvas.setModelProgress(new String[]
					{
							String.format("%d systems", systems),
							String.format("%d links", links),
							String.format("%d edges", graphEdges),
							String.format("%d rogue", rogue)
					});
				else if (links > 0)
					galacticCanvas.setModelProgress(new String[]
					{
							String.format("%d systems", systems),
							String.format("%d links", links),
							String.format("%d edges", graphEdges)
					});
				else
					galacticCanvas.setModelProgress(new String[]
					{
						String.format("%d systems", systems)
					});
			}
		});
		return true;
	}
	
	@Override
	public void queryAction(final Fleet fleet, final String[] commandDescription, final int modifiers, final GalacticPointAction[] pointActions, final GalacticObjectAction[] objectActions)
	{
		// Puts the canvas into target-picking mode for the given fleet, description and actions;
		// cancel does nothing here.
		galacticCanvas.setActionParameterCallback(new GalacticCanvas.ActionParameterCallback()
		{
			@Override
			public Fleet getActionSource()
			{
				return fleet;
			}
			
			@Override
			public String[] getDescription()
			{
				return commandDescription;
			}
			
			@Override
			public void cancel()
			{
				// nothing
			}

			@Override
			public GalacticObjectAction[] getObjectActions()
			{
				return objectActions;
			}

			@Override
			public GalacticPointAction[] getPointActions()
			{
				return pointActions;
			}

			@Override
			public int getModifiers()
			{
				return modifiers;
			}
		});
	}
	
	@Override
	public void locateSolar(final SolarObject solarObject)
	{
		// Shows the frame and brings it to the front before asking the canvas to locate the
		// object, so the located spot is visible.
		setVisible(true);
		toFront();
		galacticCanvas.locate(solarObject);
	}
	
	@Override
	public void locateGalactic(final GalacticObject galacticObject)
	{
		setVisible(true);
		toFront();
		galacticCanvas.locate(galacticObject);
	}
	
	private Component wrap(final Component inner, final String title)
	{
		// Puts the inner component inside a titled border, filling the centre of a border layout.
		final JPanel jPanel = new JPanel(new BorderLayout());
		jPanel.setBorder(new TitledBorder(title));
		jPanel.add(inner, BorderLayout.CENTER);
		return jPanel;
	}
	
	/**
	 * Created lazily by the Master Gain menu item and then reused.
	 */
	private MasterGainDialog masterGainDialog;
	
	@Override
	public void wizardStateChanged(final boolean wizardState)
	{
		// The state change may be reported from any thread, so all Swing changes are posted to the
		// event thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				if (wizardState)
				{
					for (final JButton b : wizardTools)
						frameToolbar.add(b);
				}
				else
				{
					for (final JButton b : wizardTools)
						frameToolbar.remove(b);
				}
				
				frameToolbar.revalidate();
				frameToolbar.repaint();
				
				// Keeps the menu tick in step when wizard mode changes elsewhere; setSelected with
				// the current value fires no item event, so this does not loop back.
				miWizardMode.setSelected(wizardState);
				
				if (wizardState)
					setTitle("Cluster (WIZARD)");
				else
					setTitle("Cluster");
			}
		});
	}
	
	@Override
	public Point2D getViewOrigin()
	{
		// View origin and zoom come straight from the canvas, which owns the view.
		return galacticCanvas.getViewOrigin();
	}
	
	@Override
	public double getZoomFactor()
	{
		return galacticCanvas.getZoomFactor();
	}
	
	private Component getLatestNewsPanel()
	{
		final JPanel jPanel = new JPanel(new BorderLayout());
		
		latestNewsEditorPane.setEditable(false);
		// Using the preferred size as the minimum keeps the pane from shrinking below what its
		// layout asks for.
		latestNewsEditorPane.setMinimumSize(latestNewsEditorPane.getPreferredSize());
		
		latestNewsEditorPane.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(final MouseEvent me)
			{
				final Point point = new Point(me.getX(), me.getY());
				// viewToModel turns the click point into a document offset; the character element
				// at that offset carries any enclosing anchor as an attribute set under
				// HTML.Tag.A.
				final int offest = latestNewsEditorPane.viewToModel(point);
				final HTMLDocument hTMLDocument = (HTMLDocument) latestNewsEditorPane.getDocument();
				final Element element = hTMLDocument.getCharacterElement(offest);
				final AttributeSet set = element.getAttributes();
				
				final AttributeSet anchor = (AttributeSet) set.getAttribute(HTML.Tag.A);
				if (anchor != null)
				{
					final Object href = anchor.getAttribute(HTML.Attribute.HREF);
					if (href != null)
					{
						// Only the news link opens the message frame, showing the item stored with
						// the current headline.
						if (href.toString().equals("news"))
						{
							context.getFactionManager().getPlayerFaction().showMessageFrame(
									GameGalacticFrame.this,
									"News",
									latestNews);
						}
					}
				}
			}
		});
		
		jPanel.add(latestNewsEditorPane, BorderLayout.CENTER);
		
		jPanel.setBorder(new TitledBorder("Latest News"));
		
		return jPanel;
	}
	
	@Override
	public void updateLatestNews(final NewsItem newsItem)
	{
		// Text and field are updated in one task on the event thread, so a click can never see a
		// headline paired with a different item.
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				latestNewsEditorPane.setText(String.format("<html><a href=\"news\">%s</a></html>", newsItem.getHeadline()));
				latestNews = newsItem;
			}
		});
	}
}
