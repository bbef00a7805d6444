/*
 * Represents a star system on the galactic map and wraps its SolarModel. It decides which tool
 * actions the galaxy view and tables offer, keeps track of whether the player can see into the
 * system, and draws the system's link lines. The constructor builds the actions and registers a
 * listener on the solar model that keeps the tracked-fleet set and the monitored flag current as
 * fleets come and go. recalcMonitoredSystems, run under the shared BigLock, pushes this system's
 * UID into every nearby Volume within range. updatePlayerMonitored then reports each change of the
 * monitored flag to the fleets present.
 */
package diaspora.galactic.object;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.galactic.GalacticViewMode;
import diaspora.solar.NewGameInitializationDialog;
import diaspora.solar.SolarCanvas;
import diaspora.solar.SolarFrame;
import diaspora.solar.SolarModel;
import diaspora.solar.SolarModelAdapter;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetFilter;
import diaspora.solar.object.fleet.FleetSelectionDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public abstract class Volume extends AbstractGalacticObject {
	public static final Color FONT_COLOR = new Color(0.4f, 1.0f, 1.0f, 0.6f);
	public static final Color AI_GRAPH_COLOR = new Color(0.5f, 0.5f, 0.5f, 0.4f);
	public static final Color ARTERIAL_COLOR = new Color(0.5f, 0.5f, 0.5f, 0.8f);
	public static final Color FONT_COLOR_SCANNED = new Color(0x00, 0xFF, 0xFF);
	
	/**
	 * The system this volume stands for. Every action and the listener use it, and range distances
	 * come from its coordinates rather than from x and y.
	 */
	protected SolarModel solarModel;
	
	// Actions:
	protected ToolAction viewAction;
	protected ToolAction infoAction;
	protected ToolAction jumpAction;
	protected ToolAction contactAction;
	protected ToolAction locateAction;
	protected ToolAction acceptAction;
	
	// Player monitored systems
	protected double playerSEWRange;
	/**
	 * UIDs of other systems whose range reaches this one. As a set, a UID added twice still counts
	 * once, and one removal clears it; any entry makes this system monitored.
	 */
	protected Set<String> playerMonitoringSystems = new TreeSet<String>();
	/**
	 * Ordered set, so it relies on Fleet's natural ordering. Any entry makes this system
	 * monitored.
	 */
	protected Set<Fleet> trackedFleets = new TreeSet<Fleet>();
	protected boolean playerMonitored = false;
	/**
	 * Latched to true by updatePlayerMonitored once the system is monitored; only setPlayerScanned
	 * can clear it.
	 */
	protected boolean playerScanned = false;
	
	public Volume(double x, double y, SolarModel solarModel, DiasporaContext context) {
		super(x, y, context);
		this.solarModel = solarModel;
		
		// Actions:
		viewAction = new ToolAction(getIcon("diaspora/icons/dias_bullet_arrow_down.png"), "view system") {
			public void actionPerformed(ActionEvent arg0) {
				SolarFrame solarFrame = context.getFrameManager().getSolarFrame();
				solarFrame.setSolarModel(solarModel);
				solarFrame.setVisible(true);
				solarFrame.toFront();
			}
		};
		infoAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"), "show system information") {
			public void actionPerformed(ActionEvent arg0) {
				context.getFrameManager().getSystemInfoFrame().showInfo(solarModel.getInfoGenerator());
			}
		};
		jumpAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_bullet.png"), "jump fleet to system") {
			public void actionPerformed(ActionEvent arg0) {
				// JUMP_FILTER is set by a field initializer before the constructor body runs, so
				// it is ready here. The dialog's result is read after setVisible returns, and
				// nothing happens on cancel or when no fleet is chosen.
				FleetSelectionDialog dialog = new FleetSelectionDialog(
						SwingUtilities.getWindowAncestor(context.getFrameManager().getGalaxyFrame()), 
						"Select fleet to jump", 
						context,
						context.getFactionManager().getPlayerFaction(),
						JUMP_FILTER);
				dialog.pack();
				dialog.setVisible(true);
				if ( ! dialog.isCancelled()) {
					Fleet fleet = dialog.getFleet();
					if (fleet != null) {
						fleet.generalJump(solarModel);
					}
				}
			}
		};
		contactAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_comment.png"), "contact") {
			public void actionPerformed(ActionEvent arg0) {
				// Does not check canContact itself; with no primary sovereign it does nothing.
				// Otherwise it marks the sovereign as seen before opening diplomacy.
				Faction primary = solarModel.getPrimarySovereign();
				if (primary != null) {
					Faction playerFaction = context.getFactionManager().getPlayerFaction();
					playerFaction.setSeen(primary, true, solarModel);
					context.getFrameManager().getDiplomacyFrame().showInfo(primary.getDiplomacyInfoGenerator(playerFaction));
				}
			}
		};
		locateAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_in.png"), "locate system") {
			public void actionPerformed(ActionEvent e) {
				context.getFrameManager().getGalaxyFrame().locateGalactic(Volume.this);
			}
		};
		acceptAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_accept.png"), "arrive in this system") {
			public void actionPerformed(ActionEvent e) {
				// Does nothing outside starter systems. The confirm dialog is parented to the
				// window of the clicked component when there is one, and to no window otherwise.
				if (solarModel.isStarterSystem()) {
					int confirm;
					Window parent = null;
					Object source = e.getSource();
					if (source instanceof Component) {
						parent = SwingUtilities.getWindowAncestor((Component) source);
					}
					confirm = JOptionPane.showConfirmDialog(parent, "Target arrival in this system?", "Confirm acceptance", JOptionPane.YES_NO_OPTION);
					if (confirm == JOptionPane.YES_OPTION) {
						// The progress dialog has no owner: the galaxy frame is hidden and shown again
						// while it works, which would show the modal dialog again and block the work.
						JDialog dialog = new NewGameInitializationDialog(null, context, solarModel);
						dialog.pack();
						dialog.setVisible(true);
					}
				}
			}
		};
		
		// Listen to solar model for fleet changes
		solarModel.addSolarModelListener(new SolarModelAdapter() {
			public void fleetRemoved(SolarModel model, Fleet fleet) {
				if (fleet.isTracked()) {
					trackedFleets.remove(fleet);
				}
				updatePlayerMonitored();
			}
			public void fleetAdded(SolarModel model, Fleet fleet) {
				if (fleet.isTracked()) {
					trackedFleets.add(fleet);
				}
				updatePlayerMonitored();

				// Check for intrusion
				if (fleet.getFaction().isPlayerFaction()) {
					for (Fleet existing : solarModel.getFleets()) {
						existing.checkIntrusion(playerMonitored);
					}
				}
			}
			public void fleetTrackedStateChanged(SolarModel model, Fleet fleet, boolean isNowTracked) {
				if (isNowTracked) {
					trackedFleets.add(fleet);
				} else {
					trackedFleets.remove(fleet);
				}
				updatePlayerMonitored();
			}
		});
		
	}
	
	/**
	 * Reads solarModel at call time, so only jump-capable fleets outside this system are offered.
	 */
	private final FleetFilter JUMP_FILTER = new FleetFilter() {
		public boolean accepts(Fleet fleet) {
			return fleet.isJumpCapable() && fleet.getSolarModel() != solarModel;
		}
	};

	/**
	 * Contact needs a sovereign that is not the player and a system the player has scanned.
	 */
	private boolean canContact() {
		Faction primary = solarModel.getPrimarySovereign();
		return primary != null && !primary.isPlayerFaction() && isPlayerScanned();
	}
	
	public AffineTransform getGalacticPositionalTransform() {
		return AffineTransform.getTranslateInstance(x, y);
	}

	public SolarModel getSolarModel() {
		return solarModel;
	}

	public String getGalacticPickName() {
		return solarModel.getName();
	}

	/**
	 * In the ACTIVE state jump is offered, and contact too when canContact holds. In any other
	 * state only a starter system adds accept. For example, a scanned foreign-held system in
	 * ACTIVE gives view, info, jump and contact.
	 */
	public ToolAction[] getGalacticActions() {
		switch( context.getGameStatusManager().getGameState() ) {
			case ACTIVE:
				return canContact()
					? new ToolAction[] {viewAction, infoAction, jumpAction, contactAction}
					: new ToolAction[] {viewAction, infoAction, jumpAction};
			default: 
				return solarModel.isStarterSystem()
					? new ToolAction[] {viewAction, infoAction, acceptAction}
				    : new ToolAction[] {viewAction, infoAction};
		}
	}
	
	/**
	 * Same choice as getGalacticActions, with locate always placed first.
	 */
	public ToolAction[] getTabularActions() {
		switch( context.getGameStatusManager().getGameState() ) {
			case ACTIVE:
				return canContact()
					? new ToolAction[] {locateAction, viewAction, infoAction, jumpAction, contactAction}
					: new ToolAction[] {locateAction, viewAction, infoAction, jumpAction};
			default:
				return solarModel.isStarterSystem()
					? new ToolAction[] {locateAction, viewAction, infoAction, acceptAction}
					: new ToolAction[] {locateAction, viewAction, infoAction};
		}
	}

	public void dailyTick() {
		// Do nothing.
	}

	/**
	 * @return the playerSEWRange
	 */
	public double getPlayerSEWRange() {
		return playerSEWRange;
	}

	/**
	 * @param playerSEWRange the playerSEWRange to set
	 */
	public void setPlayerSEWRange(double playerSEWRange) {
		// Recalculates only on a real change, so setting the same range twice scans neighbours
		// once.
		if (playerSEWRange != this.playerSEWRange) {
			this.playerSEWRange = playerSEWRange;
			recalcMonitoredSystems();
		}
	}
	
	public ReentrantLock getLock() {
		return BigLock.getLock();
	}

	public void recalcMonitoredSystems() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			Set<GalacticObject> nearby = context.getGalacticModel().getObjectsNear(this);
			// Range is scaled by 20000, so a range of 1.5 reaches 30000 units of solar-model
			// distance.
			double sewDistance = playerSEWRange * 20000; 
			final Faction playerFaction = context.getFactionManager().getPlayerFaction();
			// Only objects returned by getObjectsNear are updated, and each one is either added or
			// removed according to the current range.
			for (GalacticObject neighbour : nearby) {
				if (neighbour instanceof Volume) {
					Volume vol = (Volume) neighbour;
					SolarModel model = vol.getSolarModel();
					double dx = model.getX() - solarModel.getX();
					double dy = model.getY() - solarModel.getY();
					double distance = Math.sqrt(dx * dx + dy * dy);
					
					if (distance <= sewDistance) {
						vol.addPlayerMonitoringSystem(solarModel.getUID());
						if (vol instanceof StealthyVolume) {
							StealthyVolume stealthyVolume = (StealthyVolume) vol;
							stealthyVolume.setPlayerDetected(true);
						}

						// Meet any factions present in the system
						for (Fleet fleet : vol.getSolarModel().getFleets()) {
							Faction other = fleet.getFaction();
							playerFaction.setSeen(other, true, solarModel);
							other.setSeen(playerFaction, true);
						}
					} else {
						vol.removePlayerMonitoringSystem(solarModel.getUID());
					}
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public void addPlayerMonitoringSystem(String uid) {
		playerMonitoringSystems.add(uid);
		updatePlayerMonitored();
	}

	public void removePlayerMonitoringSystem(String uid) {
		// Compares the flag before and after the removal so fleets are updated only when the flag
		// flips.
		boolean before = playerMonitored;
		playerMonitoringSystems.remove(uid);
		updatePlayerMonitored();
		if (playerMonitored != before) {
			for (Fleet fleet : solarModel.getFleets()) {
				fleet.updateSolarModelMonitored(solarModel, playerMonitored);
			}
		}
	}
	
	public boolean isPlayerMonitored() {
		return playerMonitored;
	}
	
	/**
	 * 
	 * @return true if a player scan has occured on this system.
	 */
	public boolean isPlayerScanned() {
		return playerScanned;
	}
	
	/**
	 * @param playerScanned whether a player scan has occured on this system
	 */
	public void setPlayerScanned(boolean playerScanned) {
		this.playerScanned = playerScanned;
	}
	
	/**
	 * A system is player monitored if it has player fleets, is within
	 * monitoring range of other player systems, or has tracked fleets.
	 * Once monitored, the system also counts as scanned.
	 */
	private void updatePlayerMonitored() {
		boolean before = playerMonitored;
		// Monitored when any player fleet, monitoring system or tracked fleet is present. Scanned
		// then stays true even after monitoring ends.
		playerMonitored = solarModel.hasPlayerFleets() || playerMonitoringSystems.size() > 0 || trackedFleets.size() > 0;
		playerScanned |= playerMonitored;
		if (before != playerMonitored) {
			for (Fleet fleet : solarModel.getFleets()) {
				fleet.updateSolarModelMonitored(solarModel, playerMonitored);
				// On gaining monitoring, each fleet already present goes through
				// monitoredFleetAdded. On losing it, the fleets are only told the new flag.
				if (playerMonitored) {
					monitoredFleetAdded(fleet);
				}
			}
		}
	}
	
	/**
	 * Non-player factions and the player are marked as having seen each other. Immobile fleets of
	 * any faction, the player's own too, are recorded as sightings in this system.
	 */
	public void monitoredFleetAdded(final Fleet fleet) {
		Faction other = fleet.getFaction();
		if ( ! other.isPlayerFaction()) {
			Faction playerFaction = context.getFactionManager().getPlayerFaction();
			playerFaction.setSeen(other, true, solarModel);
			other.setSeen(playerFaction, true);
		}
		if ( ! fleet.isMobile()) {
			context.getFactionManager().getPlayerFaction().addFleetSystemSighting(fleet, solarModel);
		}
	}
	
	/**
	 * Removes a sighting only for non-player fleets, so player fleets added as sightings are left
	 * in place.
	 */
	public void monitoredFleetRemoved(Fleet fleet) {
		if ( ! fleet.getFaction().isPlayerFaction()) {
			context.getFactionManager().getPlayerFaction().removeFleetSystemSighting(fleet, solarModel);
		}
	}

	/**
	 * Stroke widths are divided by pixelMetre so lines keep a steady on-screen width when zooming.
	 * The original stroke is restored at the end, but the colour is left as set.
	 */
	public void drawGalacticBackground(Graphics2D g2, double pixelMetre, GalacticViewMode mode) {
		Stroke stroke = g2.getStroke();
		
		// Adjacency graph
		if (context.isWizardMode()) {
			g2.setStroke(SolarCanvas.getStroke((float) (0.2 / pixelMetre)));
			g2.setColor(AI_GRAPH_COLOR);
			Set<SolarModel> adjacent = solarModel.getAIAdjacentModels();
			for (SolarModel model : adjacent) {
				g2.draw(new Line2D.Double(this.x, this.y, model.getX(), model.getY()));
			}
		}
		
		// Main arteries
		g2.setStroke(SolarCanvas.getStroke((float) (0.4 / pixelMetre)));
		g2.setColor(ARTERIAL_COLOR);
		Set<SolarModel> adjacent = solarModel.getArterialLinkedModels();
		for (SolarModel model : adjacent) {
			g2.draw(new Line2D.Double(this.x, this.y, model.getX(), model.getY()));
		}

		// Cleanup
		g2.setStroke(stroke);
		
	}
	
	/**
	 * One sovereign gives its primary colour, and an empty set gives null. Several sovereigns are
	 * averaged per channel with integer division, so (255,0,0) and (0,0,255) give (127,0,127).
	 */
	protected static final Color blendPrimaryColours(Set<Faction> sovereigns) {
		if (sovereigns.size() == 1) {
			return sovereigns.iterator().next().getFactionColours().getPrimaryColor();
		} else if (sovereigns.size() > 1) {
			int red = 0;
			int green = 0;
			int blue = 0;
			for (Faction faction : sovereigns) {
				Color factionColour = faction.getFactionColours().getPrimaryColor();
				red += factionColour.getRed();
				green += factionColour.getGreen();
				blue += factionColour.getBlue();
			}
			return new Color(red/sovereigns.size(), green/sovereigns.size(), blue/sovereigns.size());
		}
		return null;
	}
	
	/**
	 * Every plain volume counts as detected; StealthyVolume has its own detection flag, which
	 * recalcMonitoredSystems sets.
	 */
	public boolean isPlayerDetected() {
		return true;
	}
	
}
