/*
 * Shows progress while a new game is set up around the chosen solar system. The constructor builds
 * a progress bar and a read-only text area, both passed to GameFactory.initializeAIFactions, and
 * calls start at once, which runs the work on a new thread. That thread initialises AI factions,
 * switches frames and game state on the event thread, places and replenishes the player's fleets
 * at the primary star, and builds UID lookup maps. It then recovers the managers and storyline
 * from those maps, releases the clock, starts the storyline and hides the dialog.
 */
package diaspora.solar;

import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.service.Service;
import diaspora.faction.Faction;
import diaspora.galactic.GalacticModel;
import diaspora.game.GameFactory;
import diaspora.game.GameState;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.fleet.AbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.swing.DProgressBar;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Simple dialog showing the new game initialization progress.
 * 
 */
public class NewGameInitializationDialog extends JDialog {
	private final DiasporaContext context;
	private final SolarModel solarModel;
	private final JProgressBar progressBar;
	private final JTextArea progressText;

	public NewGameInitializationDialog(Window parent, DiasporaContext context, SolarModel solarModel) {
		// Application-modal; because start runs in the constructor, the worker may already be busy
		// before the caller packs and shows the dialog.
		super(parent, "Approaching system...", Dialog.ModalityType.APPLICATION_MODAL);

		this.context = context;
		this.solarModel = solarModel;

		// Progress runs from 0 to 100 and starts at zero; the worker reports into this bar and the
		// text area below.
		progressBar = new DProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);

		progressText = new JTextArea(10, 50);
		progressText.setMargin(new Insets(5, 5, 5, 5));
		progressText.setEditable(false);

		JPanel mainComponent = new JPanel(new BorderLayout());
		mainComponent.add(progressBar, BorderLayout.NORTH);
		mainComponent.add(new JScrollPane(progressText), BorderLayout.CENTER);

		mainComponent.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		add(mainComponent, BorderLayout.CENTER);

		start();
	}

	public void start() {
		// Runs the initialization on a background thread
		new Thread() {
			@Override
			public void run() {
				GalacticModel galModel = context.getFrameManager().getGalaxyFrame().getGalacticModel();

				// Initialise AI factions
				GameFactory.initializeAIFactions(context, galModel, progressBar, progressText);

				try {
					// Window and state changes run on the event thread, and invokeAndWait holds
					// the worker until they finish, so fleets land only after the game is ACTIVE,
					// the epoch is reset and the task manager resumed. Failures are printed and
					// the worker carries on.
					EventQueue.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							context.getFrameManager().getGalaxyFrame().setVisible(false);
							context.getFrameManager().getSolarFrame().setVisible(false);
							context.getFrameManager().getSystemInfoFrame().setVisible(false);
							context.getFrameManager().closeAdditionalFrames();

							context.getGameStatusManager().setGameState(GameState.ACTIVE);

							context.getClock().resetEpoch();

							// main components initialisation finished, we can
							// let the timer run
							context.getTaskManager().resume();

							context.getFrameManager().getGalaxyFrame().setGalacticModel(galModel);
							context.getFrameManager().getGalaxyFrame().display(true);

							context.getFrameManager().getSolarFrame().setSolarModel(solarModel);
							context.getFrameManager().getSolarFrame().setVisible(true);
						}
					});
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Land fleets
				for (Fleet f : context.getFactionManager().getPlayerFaction().getFleetsList()) {
					solarModel.addSolarObject(f);

					OrbitableStar st = solarModel.getPrimaryStar();
					OrbitalConfiguration cfg = st.getOrbitalConfiguration();

					// Each fleet orbits the primary star absolutely, reusing the star's orbital
					// period, radius and speed, with the other two arguments set to zero.
					f.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(st, 0L, cfg.getOrbitalPeriod(), 0.0d,
							cfg.getOrbitalRadius(), cfg.getOrbitalSpeed()));

					// Replenish
					for (FleetMember member : f.getConstituents()) {
						member.recover();
						member.rearm();
					}
				}

				Map<String, SolarModel> solarModelsByUID = galModel.getSolarModelsByUID();
				Map rogueSystemsByUID = galModel.getRogueSystemsByUID();

				// Lookup maps keyed by UID over all factions, their fleets and their agents'
				// behaviours and services; if two objects share a UID, the last one put wins.
				Map<String, Faction> factionsByUID = new HashMap<String, Faction>();
				Map<String, Fleet> fleetsByUID = new HashMap<String, Fleet>();

				Map<String, Behaviour> behavioursByUID = new HashMap<String, Behaviour>();
				Map<String, Service> servicesByUID = new HashMap<String, Service>();

				for (Faction faction : context.getFactionManager().getFactions()) {
					factionsByUID.put(faction.getUID(), faction);

					for (Fleet fleet : faction.getFleets())
						fleetsByUID.put(fleet.getUID(), fleet);

					for (Agent agent : faction.getAgentsSet()) {
						for (Behaviour behaviour : agent.getBehaviours())
							behavioursByUID.put(behaviour.getUID(), behaviour);

						for (Service service : agent.getServices())
							servicesByUID.put(service.getUID(), service);
					}
				}

				// Initialise galactic objects
				RecoveryYellowPages ryp = new RecoveryYellowPages(solarModelsByUID, rogueSystemsByUID, factionsByUID,
						fleetsByUID, behavioursByUID, servicesByUID, galModel);

				// All recoveries resolve references through the same RecoveryYellowPages, built
				// after the fleets were added to the solar model.
				context.getAllianceManager().recover(ryp, null);
				context.getFactionManager().recover(ryp, null);
				context.getResourceZoneManager().recover(ryp);

				context.getStoryline().recover(ryp);

				// The clock is released only after every recovery, then the storyline starts;
				// hiding the dialog ends the modal wait of whoever showed it.
				context.getClock().release();
				context.getStoryline().startGame();
				setVisible(false);
			}
		}.start();
	}
}
