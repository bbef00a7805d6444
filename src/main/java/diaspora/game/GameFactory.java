/*
 * Builds, saves and restores game sessions, and reads and writes design, agent, fleet and
 * cargo-limit files. A new game gets a player faction with agent templates, and the initializeAI*
 * methods split the galaxy into bands by proportional distance from the centre and seed AI
 * factions into them. New and loaded games both pass through the private createGame, which wires
 * the managers into one DiasporaContext, initialises them and starts the interception, agent and
 * AI managers. Game saves and loads run on background threads behind a progress dialog with the
 * clock paused. Every writer fills a temporary file before moving it over the target, and
 * saveDirectory is shared by every file dialog here.
 */
package diaspora.game;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.AgentDescriptor;
import diaspora.agent.AgentManager;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourDescriptor;
import diaspora.agent.condition.Condition;
import diaspora.agent.condition.Conjunction;
import diaspora.agent.postcondition.BeliefChangeSet;
import diaspora.agent.predicate.DesignationEqualsPredicate;
import diaspora.agent.predicate.FleetEqualsPredicate;
import diaspora.agent.predicate.HasExportsPredicate;
import diaspora.agent.predicate.IsBehaviourTargetPredicate;
import diaspora.agent.predicate.IsHostilePredicate;
import diaspora.agent.predicate.IsMobilePredicate;
import diaspora.agent.predicate.IsTrackedPredicate;
import diaspora.agent.predicate.NumberGreaterThanPredicate;
import diaspora.agent.predicate.Predicate;
import diaspora.agent.predicate.True;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceDescriptor;
import diaspora.agent.service.ServiceType;
import diaspora.agent.task.CelestialOrbitAgentTask;
import diaspora.agent.task.ExportAgentTask;
import diaspora.agent.task.ImportAgentTask;
import diaspora.agent.task.InterceptAgentTask;
import diaspora.agent.task.RendezvousAgentTask;
import diaspora.agent.task.TrackAgentTask;
import diaspora.agent.task.TransferPassengersAgentTask;
import diaspora.agent.term.SystemList;
import diaspora.agent.term.TermType;
import diaspora.agent.term.belief.FleetBeliefTerm;
import diaspora.agent.term.belief.FleetListBeliefTerm;
import diaspora.agent.term.client.FleetClient;
import diaspora.agent.term.constant.DesignationConstant;
import diaspora.agent.term.constant.LocalSystemConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.agent.term.constant.OurFactionConstant;
import diaspora.agent.term.constant.StringConstant;
import diaspora.agent.term.constant.SystemListConstant;
import diaspora.agent.term.constant.ThisFleetConstant;
import diaspora.agent.term.function.designation.FleetDesignation;
import diaspora.agent.term.function.faction.FleetFaction;
import diaspora.agent.term.function.fleet.GetFleet;
import diaspora.agent.term.function.fleetlist.RotateFleetList;
import diaspora.agent.term.function.number.FleetThreat;
import diaspora.agent.term.function.number.Multiply;
import diaspora.agent.term.function.orbitable.SystemPrimaryStar;
import diaspora.agent.term.variable.system.FleetFactionVariableTerm;
import diaspora.ai.AIManager;
import diaspora.alliance.Alliance;
import diaspora.alliance.AllianceManager;
import diaspora.alliance.DefaultAllianceManager;
import diaspora.faction.DefaultFactionKnowledge;
import diaspora.faction.DefaultFactionManager;
import diaspora.faction.Faction;
import diaspora.faction.FactionColours;
import diaspora.faction.FactionColoursFactory;
import diaspora.faction.FactionGovernmentMetrics;
import diaspora.faction.FactionManager;
import diaspora.faction.Government;
import diaspora.faction.Group;
import diaspora.faction.Proficiency;
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;
import diaspora.faction.variable.global.FactionGlobalVariableSet;
import diaspora.faction.variable.system.FactionSystemVariableSet;
import diaspora.frame.DefaultFrameManager;
import diaspora.frame.FrameManager;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightStoreLimitsUtil;
import diaspora.galactic.GalacticModel;
import diaspora.galactic.GalaxyFrame;
import diaspora.galactic.generator.GalaxyGeneratorFactory;
import diaspora.galactic.object.RogueSystem;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.solar.DefaultInterceptionManager;
import diaspora.solar.InterceptionManager;
import diaspora.solar.SolarModel;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.StaticHullDesign;
import diaspora.sound.AudioManager;
import diaspora.sound.DefaultAudioManager;
import diaspora.storyline.Storyline;
import diaspora.storyline.classic.ClassicStoryline;
import diaspora.storyline.classic.factions.abandoned.AbandonedGroupStaticData;
import diaspora.storyline.classic.factions.aegis.AegisGroupStaticData;
import diaspora.storyline.classic.factions.empire.EmpireGroupStaticData;
import diaspora.storyline.classic.factions.federation.FederationGroupStaticData;
import diaspora.storyline.classic.factions.human.HumanGroupStaticData;
import diaspora.storyline.classic.factions.independent.IndependentGroupStaticData;
import diaspora.storyline.classic.factions.interior.InteriorFactionDescriptor;
import diaspora.storyline.classic.factions.interior.InteriorGroupStaticData;
import diaspora.storyline.classic.factions.involved.InvolvedGroupStaticData;
import diaspora.storyline.classic.factions.outcast.OutcastGroupStaticData;
import diaspora.storyline.classic.factions.privateer.PrivateerGroupStaticData;
import diaspora.storyline.classic.factions.roamer.RoamerGroupStaticData;
import diaspora.task.DefaultTaskManager;
import diaspora.task.TaskManager;
import diaspora.time.DefaultDiasporaClock;
import diaspora.time.DiasporaClock;
import diaspora.time.PauseLock;
import diaspora.time.UserClockController;
import diaspora.uid.UIDManager;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public final class GameFactory {

	private static Logger logger = Logger.getLogger(GameFactory.class.getName());

	/**
	 * Per-user preference node; its "saveDirectory" key carries the last directory picked in any
	 * file dialog here from one run to the next.
	 */
	private static final Preferences preferences = Preferences.userNodeForPackage(GameFactory.class);

	/**
	 * We attempt to save all files to a user-selected location.
	 */
	private static File saveDirectory;

	/**
	 * File most recently saved to, or picked for loading; save() writes straight to it when it is
	 * set and still writable, and otherwise falls back to the save-as dialog.
	 */
	private static File lastSaveFile;

	static {

		// Restores the stored directory only if the path still exists and is a directory;
		// otherwise saveDirectory stays null, and a JFileChooser built from null opens in the
		// platform's default user directory.
		String saveDirectoryPath = preferences.get("saveDirectory", null);

		if (saveDirectoryPath != null) {

			File f = new File(saveDirectoryPath);

			if (f.exists() && f.isDirectory()) {

				saveDirectory = f;
			}
		}
	}

	private GameFactory() {

	}

	/**
	 * May return null when no usable directory has been stored or chosen yet.
	 */
	public static File getSaveDirectory() {

		return saveDirectory;
	}

	/**
	 * Rebuilds a running game from decoded save data: the context is created in ACTIVE state from
	 * the saved clock time, master gain, managers, storyline, alliances, factions and both
	 * named-object maps, and the galaxy frame is shown before the model is regenerated.
	 */
	public static void createGame(SaveFile saveFile) {

		DiasporaContext context = createGame(
			saveFile.getClockTimeInMillans(),
			saveFile.getMasterGain(),
			saveFile.getUIDManager(),
			saveFile.getResourceZoneManager(),
			saveFile.getSettingsManager(),
			saveFile.getStoryline(),
			saveFile.getAlliances(),
			saveFile.getFactions(),
			saveFile.getPlayerNamedObjects(),
			saveFile.getAINamedObjects(),
			GameState.ACTIVE
		);

		// The frame is displayed first and then passed to the generator as the frame the rebuilt
		// model belongs to.
		GalaxyFrame frame = context.getFrameManager().getGalaxyFrame();

		frame.display(true);

		// Rebuild the galactic model from the saved generator key and model data.
		GalaxyGeneratorFactory.getInitialConfiguration(frame, saveFile.getGeneratorKey(), saveFile.getGalacticModelSaveData());
	}

	/**
	 * Builds the player-controlled faction (player flag true) with Human colours and an Autocracy
	 * government. Like the other group creators below it, it neither calls init nor registers the
	 * faction; createNewGame puts it into the faction list handed to createGame.
	 */
	private static Faction createPlayerFaction(Storyline storyline, String uid, long seed) {

		FactionColours factionColours = FactionColoursFactory.getFactionColours(Group.Human);

		DefaultFactionKnowledge factionKnowledge = new DefaultFactionKnowledge();

		// The player starts from explicit proficiency values, 30 in hull architecture and 200 in
		// fleet coordination, instead of one of the group static knowledge tables the AI creators
		// use.
		factionKnowledge.set(Proficiency.HullArchitecture, 30);
		factionKnowledge.set(Proficiency.FleetCoordination, 200);

		// The fresh variable definition, global and system variable sets, metrics and trailing
		// empty list give the new faction empty per-faction state.
		return new Faction(storyline, uid, seed, "Your Faction", Group.Human, Government.Autocracy, factionColours, true, factionKnowledge,
				new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(), new FactionGovernmentMetrics(),
				new LinkedList<>());
	}

	/**
	 * The Involved, Outcast, Roamer, Privateer, Independent, Abandoned and Aegis creators share
	 * one pattern: group colours, a fixed government, the group's static knowledge table, fresh
	 * empty variable sets and metrics, and the player flag false. They only construct the faction;
	 * the caller must call init(context) and then addFaction, as the initializeAI* methods do.
	 */
	private static Faction createInvolvedFaction(Storyline storyline, String uid, long seed, String factionName) {

		FactionColours factionColours = FactionColoursFactory.getFactionColours(Group.Involved);

		return new Faction(storyline, uid, seed, factionName, Group.Involved, Government.Federation, factionColours, false, InvolvedGroupStaticData.factionKnowledge,
			new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(), new FactionGovernmentMetrics(),
			new LinkedList<>());
	}

	private static Faction createOutcastFaction(Storyline storyline, String uid, long seed, String factionName) {

		FactionColours factionColours = FactionColoursFactory.getFactionColours(Group.Outcast);

		return new Faction(storyline, uid, seed, factionName, Group.Outcast, Government.Autocracy, factionColours, false, OutcastGroupStaticData.factionKnowledge,
			new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(), new FactionGovernmentMetrics(),
			new LinkedList<>());
	}

	/**
	 * Roamer, Privateer, Independent, Abandoned and Aegis factions all get the Anarchy government;
	 * only the group, colours and knowledge table differ among them.
	 */
	private static Faction createRoamerFaction(Storyline storyline, String uid, long seed, String factionName) {

		FactionColours factionColours = FactionColoursFactory.getFactionColours(Group.Roamer);

		return new Faction(storyline, uid, seed, factionName, Group.Roamer, Government.Anarchy, factionColours, false, RoamerGroupStaticData.factionKnowledge,
			new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(), new FactionGovernmentMetrics(),
			new LinkedList<>());
	}

	private static Faction createPrivateerFaction(Storyline storyline, String uid, long seed, String factionName) {

		FactionColours factionColours = FactionColoursFactory.getFactionColours(Group.Privateer);

		return new Faction(storyline, uid, seed, factionName, Group.Privateer, Government.Anarchy, factionColours, false, PrivateerGroupStaticData.factionKnowledge,
			new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(), new FactionGovernmentMetrics(),
			new LinkedList<>());
	}

	/**
	 * Public entry for making an Independent faction during play: it takes a fresh faction UID and
	 * a seed from the context randomizer and names it "Independent". The faction comes back
	 * without init or registration, so the caller has to do both.
	 */
	public static Faction createIndependentFaction(DiasporaContext context) {

		return createIndependentFaction(context.getStoryline(), context.getUIDManager().obtainFactionUID(), context.getRandomizer().nextLong(), "Independent");
	}

	private static Faction createIndependentFaction(Storyline storyline, String uid, long seed, String factionName) {

		FactionColours factionColours = FactionColoursFactory.getFactionColours(Group.Independent);

		return new Faction(storyline, uid, seed, factionName, Group.Independent, Government.Anarchy, factionColours, false, IndependentGroupStaticData.factionKnowledge,
			new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(), new FactionGovernmentMetrics(),
			new LinkedList<>());
	}

	private static Faction createAbandonedFaction(Storyline storyline, String uid, long seed, String factionName) {

		FactionColours factionColours = FactionColoursFactory.getFactionColours(Group.Abandoned);

		return new Faction(storyline, uid, seed, factionName, Group.Abandoned, Government.Anarchy, factionColours, false, AbandonedGroupStaticData.factionKnowledge,
			new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(), new FactionGovernmentMetrics(),
			new LinkedList<>());
	}

	private static Faction createAegisFaction(Storyline storyline, String uid, long seed, String factionName) {

		FactionColours factionColours = FactionColoursFactory.getFactionColours(Group.Aegis);

		return new Faction(storyline, uid, seed, factionName, Group.Aegis, Government.Anarchy, factionColours, false, AegisGroupStaticData.factionKnowledge,
			new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(), new FactionGovernmentMetrics(),
			new LinkedList<>());
	}

	/**
	 * Creates one Interior faction with a random name and government, initialises it and registers
	 * it with the faction manager, so the returned faction is already live. Used for every random
	 * seed slot in initializeAIInteriorFactions.
	 */
	private static Faction createInteriorRandomFaction(DiasporaContext context) {

		String uid = context.getUIDManager().obtainFactionUID();
		long seed = context.getRandomizer().nextLong();

		// The descriptor is drawn from a Random built on the faction's own seed, so the name and
		// government follow from that seed rather than drawing further values from the shared
		// randomizer.
		InteriorFactionDescriptor descriptor = InteriorGroupStaticData.getRandomFactionDescriptor(new Random(seed));

		FactionColours factionColours = FactionColoursFactory.getFactionColours(Group.Interior);

		Faction faction = new Faction(context.getStoryline(), uid, seed, descriptor.getName(), Group.Interior, descriptor.getGovernment(), factionColours,
			false, InteriorGroupStaticData.factionKnowledge, new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(),
			new FactionGovernmentMetrics(), new LinkedList<>());

		faction.init(context);

		context.getFactionManager().addFaction(faction);

		return faction;
	}

	/**
	 * Creates, initialises and registers the single Empire faction; initializeAIInteriorFactions
	 * then places this one object in three seed slots.
	 */
	private static Faction createInteriorEmpireFaction(DiasporaContext context) {

		String uid = context.getUIDManager().obtainFactionUID();
		long seed = context.getRandomizer().nextLong();

		FactionColours factionColours = FactionColoursFactory.getFactionColours(Group.Empire);

		Faction faction = new Faction(context.getStoryline(), uid, seed, "The Second Colonial Empire", Group.Empire, Government.Oligarchy, factionColours,
			false, EmpireGroupStaticData.factionKnowledge, new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(),
			new FactionGovernmentMetrics(), new LinkedList<>());

		faction.init(context);

		context.getFactionManager().addFaction(faction);

		return faction;
	}

	/**
	 * Creates, initialises and registers the single Federation faction;
	 * initializeAIInteriorFactions places it in five seed slots.
	 */
	private static Faction createInteriorFederationFaction(DiasporaContext context) {

		String uid = context.getUIDManager().obtainFactionUID();
		long seed = context.getRandomizer().nextLong();

		FactionColours factionColours = FactionColoursFactory.getFactionColours(Group.Federation);

		Faction faction = new Faction(context.getStoryline(), uid, seed, "The League of Free Systems", Group.Federation, Government.Federation, factionColours,
			false, FederationGroupStaticData.factionKnowledge, new FactionVariableDefinitionSet(), new FactionGlobalVariableSet(), new FactionSystemVariableSet(),
			new FactionGovernmentMetrics(), new LinkedList<>());

		faction.init(context);

		context.getFactionManager().addFaction(faction);

		return faction;
	}

	/**
	 * Starts a fresh game: new UID, resource-zone and settings managers, a ClassicStoryline and
	 * the player faction, then a context at clock time 0 with master gain 1.0 and empty
	 * named-object maps in INITIALIZE state, and finally the initial fleet view. No AI factions
	 * are made here; initializeAIFactions needs a GalacticModel, which this method does not build.
	 */
	public static void createNewGame() {

		Random random = new Random();

		// Colour assignments are reset before any faction asks for colours, so colour handout
		// starts over for this game.
		FactionColoursFactory.reset();

		UIDManager uidManager = new UIDManager();

		ResourceZoneManager resourceZoneManager = new ResourceZoneManager();

		SettingsManager settingsManager = new SettingsManager();

		ClassicStoryline storyline = new ClassicStoryline();

		LinkedList<Alliance> alliances = new LinkedList<>();

		Collection<Faction> factions = new LinkedList<>();

		// The player faction takes the first faction UID from the new UIDManager and a seed from a
		// new unseeded Random, since no context randomizer exists yet.
		Faction playerFaction = createPlayerFaction(storyline, uidManager.obtainFactionUID(), random.nextLong());

		factions.add(playerFaction);

		DiasporaContext context = createGame(
			0,
			1.0f,
			uidManager,
			resourceZoneManager,
			settingsManager,
			storyline,
			alliances,
			factions,
			new TreeMap<>(),
			new TreeMap<>(),
			GameState.INITIALIZE
		);

		// The clock is paused straight after creation so game time does not advance while the
		// player sets up the initial fleet.
		context.getClock().pause();

		// Designs, agent templates and freight limits are applied only after createGame, because
		// addAgentTemplates draws UIDs from the context and calls init with it.
		playerFaction.setShipDesigns(HumanGroupStaticData.SHIP_DESIGNS);

		playerFaction.setStructureDesigns(HumanGroupStaticData.STRUCTURE_DESIGNS);

		addAgentTemplates(playerFaction, context);

		FreightStoreLimitsUtil.initPlayerFaction(playerFaction);

		// The frame gets the context, is centred on screen and shown; this method then returns
		// while the frame stays open.
		InitialFleetViewFrame frame = new InitialFleetViewFrame(context);

		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Wraps one predicate in a Conjunction and that Conjunction in a Condition. Java picks this
	 * overload over the varargs one whenever exactly one Predicate is passed.
	 */
	private static Condition getCondition(Predicate predicate) {

		Conjunction conjunction = new Conjunction();

		conjunction.add(predicate);

		return getCondition(conjunction);
	}

	/**
	 * Puts every given predicate into one Conjunction, so the resulting Condition needs all of
	 * them at once; passing none yields an empty Conjunction.
	 */
	private static Condition getCondition(Predicate... predicates) {

		Conjunction conjunction = new Conjunction();

		for (Predicate predicate : predicates) {

			conjunction.add(predicate);
		}

		return getCondition(conjunction);
	}

	/**
	 * Creates a Condition that holds just the given conjunction; every precondition in
	 * addAgentTemplates is built through this.
	 */
	private static Condition getCondition(Conjunction conjunction) {

		Condition condition = new Condition();

		condition.add(conjunction);

		return condition;
	}

	/**
	 * Builds seven agent templates and adds them to the faction: Point-to-Point Delivery, Delivery
	 * Service, Fleet Auxiliary, Product Distribution, Routed Passenger Transport, Local Defence
	 * and Tracker. Every agent, behaviour and service takes a fresh UID from the context's
	 * UIDManager, so a second call adds a second set with new UIDs. Idle behaviours use utility 0
	 * and switching cost 0; the working behaviours and services use 10 and 2.
	 */
	public static void addAgentTemplates(Faction faction, DiasporaContext context) {

		// Point-to-Point Delivery
		Agent deliveryAgent = new Agent(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), "Point-to-Point Delivery"));

		// DEST and SOURCE are Fleet beliefs starting at null; the behaviours below read them
		// through FleetBeliefTerm, so they refer to real fleets only once something sets them.
		deliveryAgent.getBeliefSet().add("DEST", TermType.Fleet, null);
		deliveryAgent.getBeliefSet().add("SOURCE", TermType.Fleet, null);

		Behaviour idleBehaviour = new Behaviour(new BehaviourDescriptor(context.getUIDManager().obtainBehaviourUID(), "Idle"));

		idleBehaviour.setPrecondition(getCondition(new True()));

		idleBehaviour.setUtility(new NumberConstant(0.0));

		idleBehaviour.setSwitchingCost(new NumberConstant(0.0));

		// Idle is enabled by True at all times and sends the fleet to rendezvous with whatever
		// SOURCE names.
		idleBehaviour.setTask(new RendezvousAgentTask(new FleetBeliefTerm("SOURCE")));

		deliveryAgent.addBehaviour(idleBehaviour);

		Behaviour collectBehaviourTemplate = new Behaviour(new BehaviourDescriptor(context.getUIDManager().obtainBehaviourUID(), "Collect"));

		// Collect is enabled when SOURCE has exports for this fleet and imports from SOURCE;
		// Deliver below mirrors it, with this fleet exporting to DEST.
		collectBehaviourTemplate.setPrecondition(getCondition(new HasExportsPredicate(new FleetBeliefTerm("SOURCE"), new ThisFleetConstant())));

		collectBehaviourTemplate.setUtility(new NumberConstant(10.0));

		collectBehaviourTemplate.setSwitchingCost(new NumberConstant(2.0));

		collectBehaviourTemplate.setTask(new ImportAgentTask(new FleetBeliefTerm("SOURCE")));

		deliveryAgent.addBehaviour(collectBehaviourTemplate);

		Behaviour deliverBehaviourTemplate = new Behaviour(new BehaviourDescriptor(context.getUIDManager().obtainBehaviourUID(), "Deliver"));

		deliverBehaviourTemplate.setPrecondition(getCondition(new HasExportsPredicate(new ThisFleetConstant(), new FleetBeliefTerm("DEST"))));

		deliverBehaviourTemplate.setUtility(new NumberConstant(10.0));

		deliverBehaviourTemplate.setSwitchingCost(new NumberConstant(2.0));

		deliverBehaviourTemplate.setTask(new ExportAgentTask(new FleetBeliefTerm("DEST")));

		deliveryAgent.addBehaviour(deliverBehaviourTemplate);

		// init runs only after all behaviours are attached, and the agent joins the faction only
		// after init; the other templates keep the same order.
		deliveryAgent.init(context, faction);

		faction.addAgent(deliveryAgent);

		// Delivery Service
		Agent superStructureAgent = new Agent(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), "Delivery Service"));

		// This template keeps only SOURCE; instead of a fixed destination it offers a Deliver
		// service to client fleets.
		superStructureAgent.getBeliefSet().add("SOURCE", TermType.Fleet, null);

		Behaviour superStructureidleBehaviour = new Behaviour(new BehaviourDescriptor(context.getUIDManager().obtainBehaviourUID(), "Idle"));

		superStructureidleBehaviour.setPrecondition(getCondition(new True()));

		superStructureidleBehaviour.setUtility(new NumberConstant(0.0));

		superStructureidleBehaviour.setSwitchingCost(new NumberConstant(0.0));

		superStructureidleBehaviour.setTask(new RendezvousAgentTask(new FleetBeliefTerm("SOURCE")));

		superStructureAgent.addBehaviour(superStructureidleBehaviour);

		Behaviour superStructurecollectBehaviourTemplate = new Behaviour(new BehaviourDescriptor(context.getUIDManager().obtainBehaviourUID(), "Collect"));

		superStructurecollectBehaviourTemplate.setPrecondition(getCondition(new HasExportsPredicate(new FleetBeliefTerm("SOURCE"), new ThisFleetConstant())));

		superStructurecollectBehaviourTemplate.setUtility(new NumberConstant(10.0));

		superStructurecollectBehaviourTemplate.setSwitchingCost(new NumberConstant(2.0));

		superStructurecollectBehaviourTemplate.setTask(new ImportAgentTask(new FleetBeliefTerm("SOURCE")));

		superStructureAgent.addBehaviour(superStructurecollectBehaviourTemplate);

		Service systemsDeliveryServiceTemplate = new Service(new ServiceDescriptor(context.getUIDManager().obtainServiceUID(), "Deliver"));

		// A client qualifies only when all three hold: this fleet has exports for the client, the
		// client is not SOURCE, and the client's designation is Military. The negate() keeps the
		// source fleet from being served its own goods.
		systemsDeliveryServiceTemplate.setPrecondition(getCondition(
			new HasExportsPredicate(new ThisFleetConstant(), new FleetClient()),
			(new FleetEqualsPredicate(new FleetClient(), new FleetBeliefTerm("SOURCE"))).negate(),
			(new DesignationEqualsPredicate(new FleetDesignation(new FleetClient()), new DesignationConstant(Designation.Military)))
		));

		// The service is typed Systems and given a system list made of just the local system.
		systemsDeliveryServiceTemplate.setType(ServiceType.Systems);

		systemsDeliveryServiceTemplate.setSystems(new SystemListConstant(new SystemList(new LocalSystemConstant())));

		systemsDeliveryServiceTemplate.setUtility(new NumberConstant(10.0));

		systemsDeliveryServiceTemplate.setSwitchingCost(new NumberConstant(2.0));

		systemsDeliveryServiceTemplate.setTask(new ExportAgentTask(new FleetClient()));

		superStructureAgent.addService(systemsDeliveryServiceTemplate);

		superStructureAgent.init(context, faction);

		faction.addAgent(superStructureAgent);

		// Fleet Auxiliary
		faction.getFactionVariableDefinitions().add("PRODUCT_SOURCE", TermType.Fleet);

		// Fleet Auxiliary has no beliefs of its own; its source is the faction variable
		// PRODUCT_SOURCE read for the local system, so the source is set per faction and system
		// rather than per agent.
		Agent toJoinFleetAgent = new Agent(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), "Fleet Auxiliary"));

		Behaviour toJoinFleetIdleBehavior = new Behaviour(new BehaviourDescriptor(context.getUIDManager().obtainBehaviourUID(), "Idle"));

		toJoinFleetIdleBehavior.setPrecondition(getCondition(new True()));

		toJoinFleetIdleBehavior.setUtility(new NumberConstant(0.0));

		toJoinFleetIdleBehavior.setSwitchingCost(new NumberConstant(0.0));

		toJoinFleetIdleBehavior.setTask(new RendezvousAgentTask(new FleetFactionVariableTerm("PRODUCT_SOURCE", new LocalSystemConstant())));

		toJoinFleetAgent.addBehaviour(toJoinFleetIdleBehavior);

		Behaviour toJoinFleetcollectBehaviourTemplate = new Behaviour(new BehaviourDescriptor(context.getUIDManager().obtainBehaviourUID(), "Collect"));

		// Collect is enabled when the PRODUCT_SOURCE fleet for the local system has exports for
		// this fleet.
		toJoinFleetcollectBehaviourTemplate.setPrecondition(getCondition(new HasExportsPredicate(new FleetFactionVariableTerm("PRODUCT_SOURCE",
			new LocalSystemConstant()), new ThisFleetConstant())));

		toJoinFleetcollectBehaviourTemplate.setUtility(new NumberConstant(10.0));

		toJoinFleetcollectBehaviourTemplate.setSwitchingCost(new NumberConstant(2.0));

		toJoinFleetcollectBehaviourTemplate.setTask(new ImportAgentTask(new FleetFactionVariableTerm("PRODUCT_SOURCE", new LocalSystemConstant())));

		toJoinFleetAgent.addBehaviour(toJoinFleetcollectBehaviourTemplate);

		Service fleetracticaldeliveryservicetemplate = new Service(new ServiceDescriptor(context.getUIDManager().obtainServiceUID(), "Deliver"));

		// Same three-part test as the Delivery Service, with PRODUCT_SOURCE for the local system
		// in place of the SOURCE belief.
		fleetracticaldeliveryservicetemplate.setPrecondition(getCondition(
			new HasExportsPredicate(new ThisFleetConstant(), new FleetClient()),
			(new FleetEqualsPredicate(new FleetClient(), new FleetFactionVariableTerm("PRODUCT_SOURCE", new LocalSystemConstant()))).negate(),
			(new DesignationEqualsPredicate(new FleetDesignation(new FleetClient()), new DesignationConstant(Designation.Military)))
		));

		fleetracticaldeliveryservicetemplate.setType(ServiceType.Systems);

		fleetracticaldeliveryservicetemplate.setSystems(new SystemListConstant(new SystemList(new LocalSystemConstant())));

		fleetracticaldeliveryservicetemplate.setUtility(new NumberConstant(10.0));

		fleetracticaldeliveryservicetemplate.setSwitchingCost(new NumberConstant(2.0));

		fleetracticaldeliveryservicetemplate.setTask(new ExportAgentTask(new FleetClient()));

		toJoinFleetAgent.addService(fleetracticaldeliveryservicetemplate);

		toJoinFleetAgent.init(context, faction);

		faction.addAgent(toJoinFleetAgent);

		// Product Distribution
		faction.getFactionVariableDefinitions().add("PRODUCT_SOURCE", TermType.Fleet);

		// Product Distribution repeats the Fleet Auxiliary setup and differs only in the third
		// condition of its Deliver service.
		Agent fleeTruckAgent = new Agent(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), "Product Distribution"));

		Behaviour fleeTruckIdleBehavior = new Behaviour(new BehaviourDescriptor(context.getUIDManager().obtainBehaviourUID(), "Idle"));

		fleeTruckIdleBehavior.setPrecondition(getCondition(new True()));

		fleeTruckIdleBehavior.setUtility(new NumberConstant(0.0));

		fleeTruckIdleBehavior.setSwitchingCost(new NumberConstant(0.0));

		fleeTruckIdleBehavior.setTask(new RendezvousAgentTask(new FleetFactionVariableTerm("PRODUCT_SOURCE", new LocalSystemConstant())));

		fleeTruckAgent.addBehaviour(fleeTruckIdleBehavior);

		Behaviour fleeTruckcollectBehaviourTemplate = new Behaviour(new BehaviourDescriptor(context.getUIDManager().obtainBehaviourUID(), "Collect"));

		fleeTruckcollectBehaviourTemplate.setPrecondition(getCondition(new HasExportsPredicate(new FleetFactionVariableTerm("PRODUCT_SOURCE",
			new LocalSystemConstant()), new ThisFleetConstant())));

		fleeTruckcollectBehaviourTemplate.setUtility(new NumberConstant(10.0));

		fleeTruckcollectBehaviourTemplate.setSwitchingCost(new NumberConstant(2.0));

		fleeTruckcollectBehaviourTemplate.setTask(new ImportAgentTask(new FleetFactionVariableTerm("PRODUCT_SOURCE", new LocalSystemConstant())));

		fleeTruckAgent.addBehaviour(fleeTruckcollectBehaviourTemplate);

		Service fleeTruckdeliverserviceTemplate = new Service(new ServiceDescriptor(context.getUIDManager().obtainServiceUID(), "Deliver"));

		// Here the third condition is that the client is not mobile, in place of the Military
		// designation test used by the two previous Deliver services.
		fleeTruckdeliverserviceTemplate.setPrecondition(getCondition(
			new HasExportsPredicate(new ThisFleetConstant(), new FleetClient()),
			(new FleetEqualsPredicate(new FleetClient(), new FleetFactionVariableTerm("PRODUCT_SOURCE", new LocalSystemConstant()))).negate(),
			(new IsMobilePredicate(new FleetClient())).negate()
		));

		fleeTruckdeliverserviceTemplate.setType(ServiceType.Systems);

		fleeTruckdeliverserviceTemplate.setSystems(new SystemListConstant(new SystemList(new LocalSystemConstant())));

		fleeTruckdeliverserviceTemplate.setUtility(new NumberConstant(10.0));

		fleeTruckdeliverserviceTemplate.setSwitchingCost(new NumberConstant(2.0));

		fleeTruckdeliverserviceTemplate.setTask(new ExportAgentTask(new FleetClient()));

		fleeTruckAgent.addService(fleeTruckdeliverserviceTemplate);

		fleeTruckAgent.init(context, faction);

		faction.addAgent(fleeTruckAgent);

		// Routed Passenger Transport
		Agent routedPassengerTransportAgentTemplate = new Agent(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), "Routed Passenger Transport"));

		// ROUTE is a FleetList belief starting at null; the behaviour treats its element at index
		// 0 as the current stop.
		routedPassengerTransportAgentTemplate.getBeliefSet().add("ROUTE", TermType.FleetList, null);

		Behaviour transportPassengersBehaviourTemplate = new Behaviour(new BehaviourDescriptor(context.getUIDManager().obtainBehaviourUID(), "Transport Passengers"));

		transportPassengersBehaviourTemplate.setPrecondition(getCondition(new True()));

		transportPassengersBehaviourTemplate.setUtility(new NumberConstant(10.0));

		transportPassengersBehaviourTemplate.setSwitchingCost(new NumberConstant(2.0));

		// GetFleet with index 0.0 picks the first fleet in ROUTE as the passenger transfer target.
		transportPassengersBehaviourTemplate.setTask(new TransferPassengersAgentTask(
			new GetFleet(new FleetListBeliefTerm("ROUTE"), new NumberConstant(0.0))
		));

		// The postcondition is a BeliefChangeSet bound to this agent with init before entries are
		// added; it replaces ROUTE with the list rotated by -1. Because the task always reads
		// index 0, this rotation is what changes which fleet is the next stop.
		BeliefChangeSet transportPassengersBehaviourTemplatePostcondition = new BeliefChangeSet();

		transportPassengersBehaviourTemplatePostcondition.init(routedPassengerTransportAgentTemplate);

		transportPassengersBehaviourTemplatePostcondition.add(
			"ROUTE",
			new RotateFleetList(new FleetListBeliefTerm("ROUTE"), new NumberConstant(-1.0))
		);

		transportPassengersBehaviourTemplate.setPostcondition(transportPassengersBehaviourTemplatePostcondition);

		routedPassengerTransportAgentTemplate.addBehaviour(transportPassengersBehaviourTemplate);

		routedPassengerTransportAgentTemplate.init(context, faction);

		faction.addAgent(routedPassengerTransportAgentTemplate);

		// Local Defence
		Agent localDefenceAgentTemplate = new Agent(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), "Local Defence"));

		Behaviour idleBehaviourTemplate = new Behaviour(new BehaviourDescriptor(context.getUIDManager().obtainBehaviourUID(), "Idle"));

		idleBehaviourTemplate.setPrecondition(getCondition(new True()));

		idleBehaviourTemplate.setUtility(new NumberConstant(0.0));

		idleBehaviourTemplate.setSwitchingCost(new NumberConstant(0.0));

		// Idle keeps the fleet orbiting the primary star of its local system; the Tracker below
		// uses the same idle task.
		idleBehaviourTemplate.setTask(new CelestialOrbitAgentTask(new SystemPrimaryStar(new LocalSystemConstant())));

		localDefenceAgentTemplate.addBehaviour(idleBehaviourTemplate);

		Service engageServiceTemplate = new Service(new ServiceDescriptor(context.getUIDManager().obtainServiceUID(), "Engage"));

		// Engage applies to a client whose faction is hostile to ours, when this fleet's threat
		// exceeds twice the client's and no Engage behaviour already targets it. Example: a client
		// with threat 40 needs this fleet's threat above 80; at exactly 80 the strict greater-than
		// fails.
		engageServiceTemplate.setPrecondition(getCondition(
			new IsHostilePredicate(new FleetFaction(new FleetClient()), new OurFactionConstant()),
			new NumberGreaterThanPredicate(new FleetThreat(new ThisFleetConstant()), new Multiply(new FleetThreat(new FleetClient()), new NumberConstant(2.0d))),
			(new IsBehaviourTargetPredicate(new FleetClient(), new StringConstant("Engage"))).negate()
		));

		engageServiceTemplate.setType(ServiceType.Systems);

		engageServiceTemplate.setSystems(new SystemListConstant(new SystemList(new LocalSystemConstant())));

		engageServiceTemplate.setUtility(new NumberConstant(10.0));

		engageServiceTemplate.setSwitchingCost(new NumberConstant(2.0));

		engageServiceTemplate.setTask(new InterceptAgentTask(new FleetClient()));

		localDefenceAgentTemplate.addService(engageServiceTemplate);

		localDefenceAgentTemplate.init(context, faction);

		faction.addAgent(localDefenceAgentTemplate);

		// Tracker
		Agent trackerAgentTemplate = new Agent(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), "Tracker"));

		Behaviour idleBehaviourTemplate2 = new Behaviour(new BehaviourDescriptor(context.getUIDManager().obtainBehaviourUID(), "Idle"));

		idleBehaviourTemplate2.setPrecondition(getCondition(new True()));

		idleBehaviourTemplate2.setUtility(new NumberConstant(0.0));

		idleBehaviourTemplate2.setSwitchingCost(new NumberConstant(0.0));

		idleBehaviourTemplate2.setTask(new CelestialOrbitAgentTask(new SystemPrimaryStar(new LocalSystemConstant())));

		trackerAgentTemplate.addBehaviour(idleBehaviourTemplate2);

		Service trackServiceTemplate = new Service(new ServiceDescriptor(context.getUIDManager().obtainServiceUID(), "Track"));

		// Track applies only to a client that is not yet tracked, not hostile to our faction and
		// not already targeted by a Track behaviour, so it covers the fleets Engage leaves out on
		// hostility.
		trackServiceTemplate.setPrecondition(getCondition(
			(new IsTrackedPredicate(new FleetClient())).negate(),
			(new IsHostilePredicate(new FleetFaction(new FleetClient()), new OurFactionConstant())).negate(),
			(new IsBehaviourTargetPredicate(new FleetClient(), new StringConstant("Track"))).negate()
		));

		trackServiceTemplate.setType(ServiceType.Systems);

		trackServiceTemplate.setSystems(new SystemListConstant(new SystemList(new LocalSystemConstant())));

		trackServiceTemplate.setUtility(new NumberConstant(10.0));

		trackServiceTemplate.setSwitchingCost(new NumberConstant(2.0));

		trackServiceTemplate.setTask(new TrackAgentTask(new FleetClient()));

		trackerAgentTemplate.addService(trackServiceTemplate);

		trackerAgentTemplate.init(context, faction);

		faction.addAgent(trackerAgentTemplate);

	}

	/**
	 * Creates and seeds the AI factions in a fixed order: Involved, Interior, Roamer, Outcast,
	 * Privateer, Abandoned, Independent. The bands by proportional distance from the centre are
	 * Involved up to 0.25, Interior strictly between 0.25 and 0.85, Roamer, Privateer and
	 * Abandoned within the neutral zone from 0.85 to 1.0, and Outcast on rogue systems beyond 1.0.
	 */
	public static void initializeAIFactions(DiasporaContext context, GalacticModel galacticModel, JProgressBar progressBar, JTextArea progressText) {

		initializeAIInvolvedFaction(context, galacticModel, progressBar, progressText);

		initializeAIInteriorFactions(context, galacticModel, progressBar, progressText);

		initializeAIRoamerFactions(context, galacticModel, progressBar, progressText);

		initializeAIOutcastFactions(context, galacticModel, progressBar, progressText);

		initializeAIPrivateerFaction(context, galacticModel, progressBar, progressText);

		initializeAIAbandonedFaction(context, galacticModel, progressBar, progressText);

		initializeAIIndependentFaction(context, galacticModel, progressBar, progressText);

		// After all factions exist, every non-player faction marks every non-player faction,
		// itself included, as seen; the player faction's relations are not touched here.
		for (Faction faction1 : context.getFactionManager().getFactions()) {

			if (!faction1.isPlayerFaction()) {

				for (Faction faction2 : context.getFactionManager().getFactions()) {

					if (!faction2.isPlayerFaction()) {

						// AI factions all know of each other from the start.
						faction1.getRelationTo(faction2).setSeen(true);
					}
				}
			}
		}

	}

	/**
	 * Swing components must be changed on the event dispatch thread, so the append is queued with
	 * invokeLater; callers may run on any thread, and queued updates run in the order they were
	 * posted.
	 */
	public static void appendProgressText(JTextArea progressText, String text) {

		SwingUtilities.invokeLater(
			new Runnable()  {

				@Override
				public void run() {

					progressText.append(text);
				}
			}
		);
	}

	/**
	 * Same as appendProgressText but for the bar value. Callers pass percentages from integer
	 * division, e.g. 3 of 7 systems done gives 300 / 7 = 42.
	 */
	public static void setProgress(JProgressBar progressBar, int progress) {

		SwingUtilities.invokeLater(
			new Runnable()  {

				@Override
				public void run() {

					progressBar.setValue(progress);
				}
			}
		);
	}

	/**
	 * Creates the single Involved faction, registers it, and seeds it into every solar model whose
	 * proportional distance from the centre is at most 0.25. Progress counts every model scanned,
	 * seeded or not.
	 */
	public static void initializeAIInvolvedFaction(DiasporaContext context, GalacticModel galacticModel, JProgressBar progressBar, JTextArea progressText) {

		Faction faction = createInvolvedFaction(context.getStoryline(), context.getUIDManager().obtainFactionUID(), context.getRandomizer().nextLong(), "The Involved");

		faction.init(context);

		context.getFactionManager().addFaction(faction);

		setProgress(progressBar, 0);

		appendProgressText(progressText, "Scanning...\n");

		Collection<SolarModel> solarModels = galacticModel.getSolarModelsByUID().values();

		int solarModelsTotal = solarModels.size();
		int solarModelsFinalized = 0;

		for (SolarModel solarModel : solarModels) {

			solarModelsFinalized++;

			// The division runs only inside the loop, so solarModelsTotal is at least 1 whenever
			// it is evaluated.
			setProgress(progressBar, solarModelsFinalized * 100 / solarModelsTotal);

			if (solarModel.getProportionalDistanceFromCentre() <= 0.25) {
				faction.getFactionController().seed(solarModel.getVolume(), context, faction);
			}
		}
	}

	/**
	 * Creates several Outcast factions, gives each an anchor point outside the cluster, and hands
	 * every rogue system beyond proportional distance 1.0 to the faction whose anchor is nearest.
	 */
	public static void initializeAIOutcastFactions(DiasporaContext context, GalacticModel galacticModel, JProgressBar progressBar, JTextArea progressText) {

		// The number of Outcast factions grows with the square root of the number of systems.
		int numberOfOutcastFactions = (int) (Math.sqrt(galacticModel.getGeneratorKey().getTotalSolarSystems()) / 2.0d);

		// Fewer than four systems gives a square root below 2, which truncates to 0 factions and
		// ends the method. Example: 400 systems gives sqrt 20, halved to 10 factions.
		if (numberOfOutcastFactions <= 0) {

			return;
		}

		setProgress(progressBar, 0);

		appendProgressText(progressText, "Finalizing Cluster Model...\n");

		LinkedList<RogueSystem> activeOutcastSolarCandidates = new LinkedList<>(galacticModel.getRogueSystemsByUID().values());

		Iterator<RogueSystem> solarIterator = activeOutcastSolarCandidates.iterator();

		int systemsFinalized = 0;

		int totalCount = activeOutcastSolarCandidates.size();

		while (solarIterator.hasNext()) {

			RogueSystem solar = solarIterator.next();

			systemsFinalized++;

			setProgress(progressBar, systemsFinalized * 100 / totalCount);

			// Rogue systems at or inside distance 1.0 are dropped, leaving only those beyond the
			// outer edge of the neutral zone.
			if (solar.getSolarModel().getProportionalDistanceFromCentre() <= 1.0) {

				solarIterator.remove();
			}
		}

		Map<Point2D.Double, Faction> clusters = new HashMap<>();

		// Anchors are spaced evenly around a circle from a random start angle; with 10 factions
		// the arc is 2π/10, or 36 degrees. The angle is advanced before use, so the first anchor
		// sits one arc past the random start.
		double arcLength = Math.PI * 2.0d / numberOfOutcastFactions;

		double angularPosition = context.getRandomizer().nextDouble() * Math.PI * 2.0d;

		for (int i = 0; i < numberOfOutcastFactions; i++) {

			Faction faction = createOutcastFaction(
				context.getStoryline(),
				context.getUIDManager().obtainFactionUID(),
				context.getRandomizer().nextLong(),
				OutcastGroupStaticData.getRandomFactionName(context.getRandomizer())
			);

			faction.init(context);

			context.getFactionManager().addFaction(faction);

			angularPosition += arcLength;

			// Each anchor lies 1.1 to 1.5 times the cluster extent from the origin, with a fresh
			// random factor per faction.
			double idealDistanceFromCentre = galacticModel.getGeneratorKey().getClusterExtent() * (1.1d + context.getRandomizer().nextDouble() * 0.4d);

			Point2D.Double clusterLocation = new Point2D.Double(Math.cos(angularPosition) * idealDistanceFromCentre, Math.sin(angularPosition)
				* idealDistanceFromCentre);

			clusters.put(clusterLocation, faction);
		}

		setProgress(progressBar, 0);

		appendProgressText(progressText, "Calculating course to steer...\n");

		totalCount = activeOutcastSolarCandidates.size();

		systemsFinalized = 0;

		// Nearest-anchor search: faction == null forces the first entry to be taken, and only a
		// strictly shorter distance replaces it, so on a tie the entry met first in HashMap
		// iteration order wins.
		for (RogueSystem solar : activeOutcastSolarCandidates) {

			Faction faction = null;

			double nearestDistance = 0;

			systemsFinalized++;

			setProgress(progressBar, systemsFinalized * 100 / totalCount);

			for (Map.Entry<Point2D.Double, Faction> entry : clusters.entrySet()) {

				Point2D.Double clusterCentre = entry.getKey();

				double dX = solar.getGalacticX() - clusterCentre.getX();
				double dY = solar.getGalacticY() - clusterCentre.getY();

				double distance = Math.sqrt(dX * dX + dY * dY);

				if (faction == null || distance < nearestDistance) {

					nearestDistance = distance;

					faction = entry.getValue();
				}
			}

			// clusters holds at least one anchor here because a count of 0 returned earlier, so
			// faction is set by the time seed is called.
			faction.getFactionController().seed(solar, context, faction);
		}
	}

	/**
	 * Gives a separate Roamer faction to each system that is not a starter system, has remarks,
	 * has a filament field and lies within the neutral zone, both bounds inclusive. The number of
	 * Roamer factions equals the number of such systems and can be zero.
	 */
	public static void initializeAIRoamerFactions(DiasporaContext context, GalacticModel galacticModel, JProgressBar progressBar, JTextArea progressText) {

		setProgress(progressBar, 0);

		appendProgressText(progressText, "Detecting Extra-System Hazards...\n");

		LinkedList<SolarModel> localVolumes = new LinkedList<>(galacticModel.getSolarModelsByUID().values());

		Iterator<SolarModel> volumeIterator = localVolumes.iterator();

		int count = localVolumes.size();

		int systemsFinalized = 0;

		while (volumeIterator.hasNext()) {

			SolarModel solarModel = volumeIterator.next();

			systemsFinalized++;

			setProgress(progressBar, systemsFinalized * 100 / count);

			double proportionalDistanceFromCentre = solarModel.getProportionalDistanceFromCentre();

			if (solarModel.isStarterSystem()
				|| !solarModel.hasRemarks()
				|| solarModel.getFilamentField() == null
				|| proportionalDistanceFromCentre < GameFactory.NEUTRAL_ZONE_RADIUS_START
				|| proportionalDistanceFromCentre > GameFactory.NEUTRAL_ZONE_RADIUS_END) {

				volumeIterator.remove();
			}
		}

		// Each remaining system gets its own Roamer faction.
		for (SolarModel solarModel : localVolumes) {

			// Every Roamer faction is created, initialised, registered and seeded into exactly one
			// system in the same pass.
			Faction faction = createRoamerFaction(
				context.getStoryline(),
				context.getUIDManager().obtainFactionUID(),
				context.getRandomizer().nextLong(),
				RoamerGroupStaticData.getRandomFactionName(context.getRandomizer())
			);

			faction.init(context);

			context.getFactionManager().addFaction(faction);

			faction.getFactionController().seed(solarModel.getVolume(), context, faction);
		}
	}

	/**
	 * Creates one Privateer faction and seeds it into a random pick of non-starter rogue systems
	 * in the neutral zone, up to a count that grows with the square root of the system total.
	 */
	public static void initializeAIPrivateerFaction(DiasporaContext context, GalacticModel galacticModel, JProgressBar progressBar, JTextArea progressText) {

		setProgress(progressBar, 0);

		appendProgressText(progressText, "Selecting Waypoints...\n");

		Faction faction = createPrivateerFaction(context.getStoryline(), context.getUIDManager().obtainFactionUID(), context.getRandomizer().nextLong(),
				"Privateers");

		faction.init(context);

		context.getFactionManager().addFaction(faction);

		// Candidates are rogue systems in the neutral zone that are not starter systems.
		LinkedList<SolarModel> localVolumes = new LinkedList<>(galacticModel.getSolarModelsByUID().values());

		Iterator<SolarModel> volumeIterator = localVolumes.iterator();

		int solarModelsTotal = localVolumes.size();

		int solarModelsFinalized = 0;

		while (volumeIterator.hasNext()) {

			SolarModel solarModel = volumeIterator.next();

			solarModelsFinalized++;

			setProgress(progressBar, solarModelsFinalized * 100 / solarModelsTotal);

			double proportionalDistanceFromCentre = solarModel.getProportionalDistanceFromCentre();

			if (solarModel.isStarterSystem()
				|| proportionalDistanceFromCentre < GameFactory.NEUTRAL_ZONE_RADIUS_START
				|| proportionalDistanceFromCentre > GameFactory.NEUTRAL_ZONE_RADIUS_END
				|| !(solarModel.getVolume() instanceof RogueSystem)) {

				volumeIterator.remove();
			}
		}

		// The product is cast to int before the division by 5, so the division is integer.
		// Example: 400 systems gives 3 × 20 = 60, then 60 / 5 = 12 stations; with fewer candidates
		// than that, every candidate is seeded.
		int stations = (int) (3.0 * Math.sqrt(context.getGalacticModel().getGeneratorKey().getTotalSolarSystems())) / 5;

		// Collections.shuffle without a Random argument uses its own randomness, not the context
		// randomizer, so which systems get stations does not follow from the context's seed.
		Collections.shuffle(localVolumes);

		volumeIterator = localVolumes.iterator();

		for (int i = 0; volumeIterator.hasNext() && i < stations; i++) {

			SolarModel solarModel = volumeIterator.next();

			faction.getFactionController().seed(solarModel.getVolume(), context, faction);
		}
	}

	/**
	 * Creates and registers the single Independent faction; no system is seeded for it.
	 */
	public static void initializeAIIndependentFaction(DiasporaContext context, GalacticModel galacticModel, JProgressBar progressBar, JTextArea progressText) {

		Faction faction = createIndependentFaction(context.getStoryline(), context.getUIDManager().obtainFactionUID(), context.getRandomizer().nextLong(),
				"Independent");

		faction.init(context);

		context.getFactionManager().addFaction(faction);

		// The Independent faction is not seeded.
	}

	/**
	 * Creates one Abandoned faction and seeds it into every system in the neutral zone, bounds
	 * inclusive; starter systems are not filtered out here.
	 */
	public static void initializeAIAbandonedFaction(DiasporaContext context, GalacticModel galacticModel, JProgressBar progressBar, JTextArea progressText) {

		Faction faction = createAbandonedFaction(context.getStoryline(), context.getUIDManager().obtainFactionUID(), context.getRandomizer().nextLong(),
				"Abandoned Ruins");

		faction.init(context);

		context.getFactionManager().addFaction(faction);

		// Every system in the neutral zone is seeded.
		LinkedList<SolarModel> localVolumes = new LinkedList<>(galacticModel.getSolarModelsByUID().values());

		Iterator<SolarModel> volumeIterator = localVolumes.iterator();

		while (volumeIterator.hasNext()) {

			SolarModel solarModel = volumeIterator.next();

			double proportionalDistanceFromCentre = solarModel.getProportionalDistanceFromCentre();

			if (proportionalDistanceFromCentre < GameFactory.NEUTRAL_ZONE_RADIUS_START || proportionalDistanceFromCentre > GameFactory.NEUTRAL_ZONE_RADIUS_END) {

				volumeIterator.remove();
			}
		}

		for (SolarModel solarModel : localVolumes) {

			faction.getFactionController().seed(solarModel.getVolume(), context, faction);
		}
	}

	/**
	 * Creates up to sqrt(total)/2 Aegis factions, each seeded in its own neutral-zone, non-starter
	 * system with at least one rocky planet passing AegisGroupStaticData.isCoreCandidate. When
	 * qualifying systems run out, it stops with fewer factions.
	 */
	public static void initializeAIAegisFactions(DiasporaContext context, GalacticModel galacticModel, JProgressBar progressBar, JTextArea progressText) {

		int numberOfAegisFactions = (int) (Math.sqrt(galacticModel.getGeneratorKey().getTotalSolarSystems()) / 2.0d);

		if (numberOfAegisFactions <= 0) {

			return;
		}

		setProgress(progressBar, 0);

		appendProgressText(progressText, "Mapping Filaments...\n");

		LinkedList<SolarModel> aegisSolarCandidates = new LinkedList<>(galacticModel.getSolarModelsByUID().values());

		int systemCount = aegisSolarCandidates.size();

		int systemsFinalized = 0;

		Iterator<SolarModel> solarIterator = aegisSolarCandidates.iterator();

		while (solarIterator.hasNext()) {

			SolarModel solarModel = solarIterator.next();

			systemsFinalized++;

			setProgress(progressBar, systemsFinalized * 100 / systemCount);

			double proportionalDistanceFromCentre = solarModel.getProportionalDistanceFromCentre();

			// Systems outside the neutral zone or marked as starter systems are dropped and skip
			// the planet scan through continue.
			if (!(proportionalDistanceFromCentre >= GameFactory.NEUTRAL_ZONE_RADIUS_START && proportionalDistanceFromCentre <= GameFactory.NEUTRAL_ZONE_RADIUS_END)
					|| solarModel.isStarterSystem()) {

				solarIterator.remove();

				continue;
			}

			boolean isCornerstone = false;

			// A system stays a candidate as soon as any one rocky planet qualifies; the scan stops
			// at that planet.
			for (RockyPlanet rockyPlanet : solarModel.getRockyPlanets()) {

				if (AegisGroupStaticData.isCoreCandidate(rockyPlanet)) {

					isCornerstone = true;

					break;
				}
			}

			if (!isCornerstone) {

				solarIterator.remove();
			}
		}

		setProgress(progressBar, 0);

		appendProgressText(progressText, "Checking for aberrations...\n");

		// The second progress phase counts factions created rather than systems, so systemCount is
		// reused as the faction total.
		systemCount = numberOfAegisFactions;
		systemsFinalized = 0;

		// This shuffle also uses Collections' own randomness rather than the context randomizer.
		Collections.shuffle(aegisSolarCandidates);

		for (int i = 0; i < numberOfAegisFactions; i++) {

			// Running out of candidates ends the method early with the bar at 100; factions
			// created so far stay registered and seeded.
			if (aegisSolarCandidates.size() == 0) {

				setProgress(progressBar, 100);

				return;
			}

			Faction faction = createAegisFaction(
				context.getStoryline(),
				context.getUIDManager().obtainFactionUID(),
				context.getRandomizer().nextLong(),
				AegisGroupStaticData.getRandomFactionName(context.getRandomizer())
			);

			faction.init(context);

			context.getFactionManager().addFaction(faction);

			// removeFirst on the shuffled list takes each candidate once, so no two Aegis factions
			// share a system.
			faction.getFactionController().seed(aegisSolarCandidates.removeFirst().getVolume(), context, faction);

			systemsFinalized++;

			setProgress(progressBar, systemsFinalized * 100 / systemCount);
		}

	}

	/**
	 * Fills at least 20 seed slots with Interior, Empire and Federation factions, places one point
	 * per slot around a ring, and seeds each system with proportional distance strictly between
	 * 0.25 and 0.85 into the faction owning the nearest point. The Empire owns three points and
	 * the Federation five, so each can claim systems around several points.
	 */
	public static void initializeAIInteriorFactions(DiasporaContext context, GalacticModel galacticModel, JProgressBar progressBar, JTextArea progressText) {

		Random rnd = context.getRandomizer();

		// Example: 400 systems gives sqrt(320) ≈ 17.9, truncated to 17 and raised to the floor of
		// 20; 1000 systems gives sqrt(800) ≈ 28.3, so 28 slots.
		int numberOfCentreFactions = Math.max(20, (int) Math.sqrt(galacticModel.getGeneratorKey().getTotalSolarSystems() * 0.8d));

		if (numberOfCentreFactions <= 0) {

			return;
		}

		setProgress(progressBar, 0);

		appendProgressText(progressText, "Cataloging systems...\n");

		final int numberOfEmpireUIDSeeds = 3;
		final int numberOfFederationUIDSeeds = 5;
		// With 20 slots this leaves 12 for random factions, which bounds the random extension
		// count chosen below.
		final int numberOfRandomUIDSeeds = numberOfCentreFactions - (numberOfEmpireUIDSeeds + numberOfFederationUIDSeeds);

		Faction[] uidSeeds = new Faction[numberOfCentreFactions];

		int uidSeedPos = 0;

		// uidSeeds is filled in order: one random faction, the Empire three times, a random number
		// of further random factions, the Federation five times, then new random factions for
		// every slot still empty.
		uidSeeds[uidSeedPos++] = createInteriorRandomFaction(context); // guarantee 1 random faction

		Faction empireTemplate = createInteriorEmpireFaction(context); // one Empire faction, 3 seeds

		for (int i = 0; i < numberOfEmpireUIDSeeds; i++) {

			uidSeeds[uidSeedPos++] = empireTemplate;
		}

		// nextInt(randomSeeds − 6) yields 0 to randomSeeds − 7, so the extension is 3 to
		// randomSeeds − 4. Example with 20 slots: randomSeeds is 12, the extension is 3 to 8, and
		// slots used before the fill loop are 1 + 3 + (3..8) + 5 = 12 to 17, within the array's
		// 20.
		int numberOfRandomSeedExtensions = 3 + rnd.nextInt(numberOfRandomUIDSeeds - 6);

		for (int i = 0; i < numberOfRandomSeedExtensions; i++) {

			uidSeeds[uidSeedPos++] = createInteriorRandomFaction(context);
		}

		Faction federationTemplate = createInteriorFederationFaction(context); // one Federation faction, 5 seeds

		for (int i = 0; i < numberOfFederationUIDSeeds; i++) {

			uidSeeds[uidSeedPos++] = federationTemplate;
		}

		// Each pass creates a distinct random faction, so the remaining slots hold no repeats.
		while (uidSeedPos < uidSeeds.length) {

			uidSeeds[uidSeedPos++] = createInteriorRandomFaction(context); // All other Faction seeds
		}

		/**
		 * Fill a map of Points and Faction
		 */
		Map<Point2D.Double, Faction> clusters = new HashMap<>();

		// Slot i takes the (i+1)-th angle step from a random start, so array order becomes angular
		// order: the Empire's three points sit side by side, as do the Federation's five.
		double arcLength = Math.PI * 2.0d / uidSeeds.length;

		double angularPosition = context.getRandomizer().nextDouble() * Math.PI * 2.0d;

		for (int i = 0; i < uidSeeds.length; i++) {

			angularPosition += arcLength;

			// Points lie 0.3 to 0.85 times the cluster extent from the origin, one random radius
			// per point.
			double idealDistanceFromCentre = galacticModel.getGeneratorKey().getClusterExtent() * (0.3d + context.getRandomizer().nextDouble() * 0.55d);

			Point2D.Double clusterLocation = new Point2D.Double(Math.cos(angularPosition) * idealDistanceFromCentre,
				Math.sin(angularPosition) * idealDistanceFromCentre);

			clusters.put(clusterLocation, uidSeeds[i]);
		}

		int solarModelsTotal = galacticModel.getSolarModelsByUID().size();

		int solarModelsFinalized = 0;

		for (SolarModel solarModel : galacticModel.getSolarModelsByUID().values()) {

			solarModelsFinalized++;

			setProgress(progressBar, solarModelsFinalized * 100 / solarModelsTotal);

			double proportionalDistanceFromCentre = solarModel.getProportionalDistanceFromCentre();

			// Only systems strictly between 0.25 and 0.85 are seeded here; the Involved band at or
			// below 0.25 and the neutral zone from 0.85 belong to the other initializers.
			if (!(proportionalDistanceFromCentre > 0.25d && proportionalDistanceFromCentre < 0.85d)) {

				continue;
			}

			Faction nearesttFaction = null;

			double nearesttDistance = 0;

			for (Map.Entry<Point2D.Double, Faction> entry : clusters.entrySet()) {

				Point2D.Double clusterCentre = entry.getKey();

				double dX = solarModel.getVolume().getGalacticX() - clusterCentre.getX();
				double dY = solarModel.getVolume().getGalacticY() - clusterCentre.getY();

				double distance = Math.sqrt(dX * dX + dY * dY);

				// As in the Outcast search, the first entry is always taken and only a strictly
				// shorter distance replaces it; with at least 20 points put, clusters has entries
				// and nearesttFaction is set before seed is called.
				if (nearesttFaction == null || distance < nearesttDistance) {

					nearesttDistance = distance;

					nearesttFaction = entry.getValue();
				}
			}

			nearesttFaction.getFactionController().seed(solarModel.getVolume(), context, nearesttFaction);
		}
	}

	/**
	 * Assembles the shared DiasporaContext and brings its services up. Two single-thread scheduled
	 * executors are made, one for rendering and one for async work. Each manager's init receives
	 * the finished context, so managers can reach one another only after construction. The
	 * interception, agent and AI managers are started only after every init has run, and the game
	 * state is set last.
	 */
	private static DiasporaContext createGame(
			long clockTimeInMillans,
			float masterGain,
			UIDManager uidManager,
			ResourceZoneManager resourceZoneManager,
			SettingsManager settingsManager,
			Storyline storyline,
			Collection<Alliance> alliances,
			Collection<Faction> factions,
			Map<String, String> playerNamedObjects,
			Map<String, String> aiNamedObjects,
			GameState gameState) {

		// The factory gives the renderer thread a fixed name; threads from new Thread inherit
		// daemon status from the thread that creates them.
		ScheduledExecutorService rendererExecutorService = Executors.newScheduledThreadPool(1, new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {

				return new Thread(r, "DiasporaRendererThread");
			}
		});

		ScheduledExecutorService asyncExecutorService = Executors.newScheduledThreadPool(1, new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {

				return new Thread(r, "DiasporaAsyncThread");
			}
		});

		InterceptionManager interceptionManager = new DefaultInterceptionManager();

		DefaultDiasporaClock clock = new DefaultDiasporaClock(clockTimeInMillans);

		UserClockController userClockController = new UserClockController();

		AudioManager audioManager = new DefaultAudioManager(masterGain);

		TaskManager taskManager = new DefaultTaskManager();

		FrameManager frameManager = new DefaultFrameManager();

		GameStatusManager gameStatusManager = new GameStatusManager();

		AllianceManager allianceManager = new DefaultAllianceManager(alliances);

		FactionManager factionManager = new DefaultFactionManager(factions);

		AgentManager agentManager = new AgentManager();

		AIManager aiManager = new AIManager();

		DiasporaContext context = new DiasporaContext(
			clock,
			userClockController,
			rendererExecutorService,
			asyncExecutorService,
			interceptionManager,
			frameManager,
			gameStatusManager,
			audioManager,
			taskManager,
			allianceManager,
			factionManager,
			uidManager,
			agentManager,
			aiManager,
			playerNamedObjects,
			aiNamedObjects,
			resourceZoneManager,
			settingsManager,
			storyline
		);

		// init order: clock controller, tasks, interception, alliances, factions, frames, agents,
		// AI, audio, resource zones, storyline.
		userClockController.init(context);

		taskManager.init(context);

		interceptionManager.init(context);

		allianceManager.init(context);

		factionManager.init(context);

		frameManager.init(context);

		agentManager.init(context);

		aiManager.init(context);

		audioManager.init(context);

		resourceZoneManager.init(context);

		storyline.init(context);

		// Starting comes after all init calls so each running manager finds the others already
		// initialised.
		interceptionManager.start();

		agentManager.start();

		aiManager.start();

		// Setting the state last means INITIALIZE or ACTIVE is set only once everything above is
		// running.
		gameStatusManager.setGameState(gameState);

		return context;
	}

	/**
	 * Neutral zone bounds as proportional distance from the galactic centre; the Roamer,
	 * Privateer, Abandoned and Aegis filters treat both ends as inclusive.
	 */
	public static final double NEUTRAL_ZONE_RADIUS_START = 0.85;

	public static final double NEUTRAL_ZONE_RADIUS_END = 1.0;

	/**
	 * Quick save: writes straight to lastSaveFile when it is set and still writable, otherwise
	 * falls back to the save-as dialog. The direct path still runs in the background through
	 * saveAs(File, ...); only an exception thrown before that thread starts reaches the error
	 * dialog here.
	 */
	public static void save(Component parent, DiasporaContext context, boolean abortAppUponSave) {

		if (lastSaveFile == null || !lastSaveFile.canWrite()) {

			GameFactory.saveAs(parent, context, abortAppUponSave);

		}
		else {

			try {

				GameFactory.saveAs(lastSaveFile, context, abortAppUponSave);
			}
			catch (Exception e) {

				e.printStackTrace();

				JOptionPane.showMessageDialog(parent, e.toString(), "Save Failed", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Lets the user pick a save file and refuses any directory that is the process working
	 * directory (user.dir) or lies beneath it. On approval the directory is remembered in
	 * saveDirectory and the preferences, and the write starts in the background.
	 */
	public static void saveAs(Component parent, DiasporaContext context, boolean abortAppUponSave) {

		JFileChooser chooser = new JFileChooser(saveDirectory);

		chooser.setMultiSelectionEnabled(false);

		int returnVal = chooser.showSaveDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			// The check uses the directory the chooser was showing when approved, not the parent
			// of the selected file.
			File newDirectory = chooser.getCurrentDirectory();

			// Keep saved games out of the installation directory.
			File candidate = newDirectory;

			String userDirString = System.getProperty("user.dir");

			if (userDirString != null) {

				File userDir = new File(userDirString);

				// Walks from the chosen directory up to the filesystem root; a match at any level,
				// the directory itself included, aborts the save.
				while (candidate != null) {

					if (candidate.equals(userDir)) {

						JOptionPane.showMessageDialog(parent, "Save files must not be kept in the game installation directory", "Save Failed",
							JOptionPane.ERROR_MESSAGE);

						return;
					}

					candidate = candidate.getParentFile();
				}
			}

			// saveDirectory and the preference change only after the check passes, so a refused
			// location is not remembered.
			saveDirectory = newDirectory;

			preferences.put("saveDirectory", saveDirectory.getAbsolutePath());

			try {

				GameFactory.saveAs(chooser.getSelectedFile(), context, abortAppUponSave);

			}
			catch (Exception e) {

				e.printStackTrace();

				JOptionPane.showMessageDialog(parent, e.toString(), "Save Failed", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Opens a chooser limited to .dsf files and directories; on approval it remembers the
	 * directory, records the selected file as lastSaveFile before reading it, and starts the
	 * background load.
	 */
	public static void load(Component parent, DiasporaContext context) {

		JFileChooser chooser = new JFileChooser(saveDirectory);

		chooser.setFileFilter(new FileFilter() {

			@Override
			public String getDescription() {

				return "Diaspora Save Files (.dsf)";
			}

			@Override
			public boolean accept(File f) {

				return f.isDirectory() || f.getName().endsWith(".dsf");
			}
		});

		chooser.setMultiSelectionEnabled(false);

		int returnVal = chooser.showOpenDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			saveDirectory = chooser.getCurrentDirectory();

			preferences.put("saveDirectory", saveDirectory.getAbsolutePath());

			lastSaveFile = chooser.getSelectedFile();

			GameFactory.load(parent, chooser.getSelectedFile(), context);
		}
	}

	/**
	 * Captures a SaveFile from the running game. The clock is paused under its own PauseLock, the
	 * task manager is suspended and the BigLock is held while data is gathered; the finally block
	 * undoes all three on success or failure.
	 */
	private static final SaveFile getSaveFile(DiasporaContext context) {

		// The clock and task manager are held and the BigLock is taken while the save data is collected.
		DiasporaClock clock = context.getClock();

		PauseLock pauseLock = new PauseLock("saving");

		clock.pause(pauseLock);

		context.getTaskManager().suspend();

		ReentrantLock bigLock = BigLock.getLock();

		bigLock.lock();

		try {

			Collection<Alliance> alliances = context.getAllianceManager().getAlliances();

			Collection<Faction> factions = context.getFactionManager().getFactions();

			Point2D galacticFrameViewOrigin = context.getFrameManager().getGalaxyFrame().getViewOrigin();

			double galacticFrameZoomFactor = context.getFrameManager().getGalaxyFrame().getZoomFactor();

			// The galaxy view origin x, origin y and zoom factor are stored, in that order, into
			// the player faction's AI double list under key 56, so they are written out with the
			// faction data.
			List<Double> galacticFrameZoomFactorList = new LinkedList<>();

			galacticFrameZoomFactorList.add((double) galacticFrameViewOrigin.getX());
			galacticFrameZoomFactorList.add((double) galacticFrameViewOrigin.getY());
			galacticFrameZoomFactorList.add(galacticFrameZoomFactor);

			context.getFactionManager().getPlayerFaction().putAIDoubleList(56, galacticFrameZoomFactorList);

			return new SaveFile(
				context.getGalacticModel().getGeneratorKey(),
				clock.getTimeInMillans(),
				context.getAudioManager().getMasterGain(),
				context.getUIDManager(),
				context.getResourceZoneManager(),
				context.getSettingsManager(),
				context.getStoryline(),
				alliances,
				factions,
				context.getGalacticModel().getGalacticModelSaveData(),
				context.getPlayerNamedObjects(),
				context.getAINamedObjects()
			);

		}
		finally {

			// Release order is the BigLock first, then the clock pause, then task resumption.
			bigLock.unlock();

			clock.release(pauseLock);

			context.getTaskManager().resume();
		}
	}

	/**
	 * This is invoked when loading data from the file system in restoring a
	 * game.
	 */
	private static final void restoreSaveFile(SaveFile saveFile, DiasporaContext context) {

		// context is null when loading with no game running; otherwise the old game's tasks,
		// renderer, async work, audio and frames are shut down first.
		if (context != null) {

			context.getTaskManager().dispose();

			context.getRendererExecutorService().shutdownNow();

			context.getAsyncExecutorService().shutdownNow();

			context.getAudioManager().dispose();

			context.getFrameManager().dispose();
		}

		// createGame builds a new context from the save file; nothing of the old context passed in
		// is reused.
		createGame(saveFile);
	}

	/**
	 * Writes the game to f on a new background thread while a progress dialog is shown, and
	 * returns at once. Nothing happens when the context has no galactic model. The clock stays
	 * paused for the whole write under a "saving" PauseLock, and getSaveFile takes a second
	 * PauseLock of its own while gathering data.
	 */
	private static final void saveAs(final File f, final DiasporaContext context, final boolean abortAppUponSave) throws IOException {

		if (context.getGalacticModel() != null) {

			final GeneralProgressDialog dlg = new GeneralProgressDialog("Saving");

			new Thread() {

				@Override
				public void run() {

					PauseLock pauseLock = new PauseLock("saving");

					context.getClock().pause(pauseLock);

					try {

						File targetFile = f;

						// A missing .dsf extension is appended, e.g. "campaign" becomes
						// "campaign.dsf" in the same directory.
						if (!targetFile.getName().endsWith(".dsf")) {

							targetFile = new File(targetFile.getParentFile(), targetFile.getName() + ".dsf");
						}

						// Data goes to "<target>_tmp" first and is moved over the target with
						// REPLACE_EXISTING only after encoding and close succeed, so a failed
						// write leaves an earlier save at the target as it was.
						File tempFile = new File(targetFile.getAbsolutePath() + "_tmp");

						SaveFile saveFile = getSaveFile(context);

						// The stream chain is gzip compression behind a 65536-byte buffer; the
						// encoder also reports progress to the dialog.
						GameEncoder encoder = new GameEncoder(
							new BufferedOutputStream(
								new GZIPOutputStream(
									new FileOutputStream(tempFile)
								),
								65536),
							dlg
						);

						encoder.persistSaveFile(saveFile);

						// close must come before the move so buffered and compressed data is
						// flushed into the temporary file.
						encoder.close();

						Files.move(
							FileSystems.getDefault().getPath(tempFile.getAbsolutePath()),
							FileSystems.getDefault().getPath(targetFile.getAbsolutePath()),
							StandardCopyOption.REPLACE_EXISTING
						);

						// lastSaveFile changes only after a successful move, so quick save keeps
						// using the previous file when this write fails.
						lastSaveFile = targetFile;

						// When asked to exit after saving, the process ends here with the file
						// already in place; the finally block does not run once System.exit
						// succeeds.
						if (abortAppUponSave) {

							System.exit(0);
						}
					}
					catch (final Exception e) {

						e.printStackTrace();

						// The error dialog is queued to the event dispatch thread because this
						// code runs on the save thread.
						SwingUtilities.invokeLater(
							new Runnable() {

								@Override
								public void run() {

									JOptionPane.showMessageDialog(null, e.toString(), "Save Failed", JOptionPane.ERROR_MESSAGE);
								}
							}
						);

					}
					finally {

						// The dialog is destroyed and the pause released whether the save
						// succeeded or failed.
						dlg.destroy();

						context.getClock().release(pauseLock);
					}
				}
			}.start();

			// The dialog is packed, centred and shown on the event dispatch thread while the save
			// thread runs.
			SwingUtilities.invokeLater(
				new Runnable() {

					@Override
					public void run() {

						dlg.pack();
						dlg.setLocationRelativeTo(null);
						dlg.setVisible(true);
					}
				}
			);

		}
	}

	/**
	 * Reads a save file on a background thread behind a "Loading" progress dialog. context may be
	 * null when no game is running, in which case no clock is paused. Decoding happens off the
	 * event dispatch thread, while the restore, which disposes the old game and creates the new
	 * one, is queued onto it.
	 */
	private static final void load(final Component parent, final File f, final DiasporaContext context) {

		final GeneralProgressDialog dlg = new GeneralProgressDialog("Loading");

		new Thread() {

			@Override
			public void run() {

				PauseLock pauseLock = new PauseLock("loading");

				if (context != null) {

					context.getClock().pause(pauseLock);
				}

				try {

					// Reading mirrors saving: gzip decompression behind a 65536-byte buffer, with
					// the decoder reporting progress to the dialog.
					GameDecoder decoder = new GameDecoder(
						new BufferedInputStream(
							new GZIPInputStream(
								new FileInputStream(f)
							),
							65536
						),
						dlg
					);

					final SaveFile saveFile = decoder.readSaveFile();

					decoder.close();

					// restoreSaveFile runs later on the event dispatch thread; the finally block
					// below may release the pause on the old clock before that happens.
					SwingUtilities.invokeLater(
						new Runnable() {

							@Override
							public void run() {

								restoreSaveFile(saveFile, context);
							}
						}
					);

				}
				catch (final Exception e) {

					// Exceptions are logged and shown to the user; the old game, if any, is not
					// disposed and its clock pause is released below.
					logger.log(Level.WARNING, "Load failed", e);

					SwingUtilities.invokeLater(
						new Runnable() {

							@Override
							public void run() {

								JOptionPane.showMessageDialog(parent, e.toString(), "Load Failed", JOptionPane.ERROR_MESSAGE);
							}
						}
					);

				}
				catch (Error e) {

					// Errors are logged as SEVERE and rethrown, ending this thread; the finally
					// block still closes the dialog and releases the pause first.
					logger.log(Level.SEVERE, "Load failed", e);

					throw e;

				}
				finally {

					dlg.destroy();

					if (context != null) {

						context.getClock().release(pauseLock);
					}
				}
			}
		}.start();

		SwingUtilities.invokeLater(
			new Runnable() {

				@Override
				public void run() {

					dlg.pack();
					dlg.setLocationRelativeTo(null);
					dlg.setVisible(true);
				}
			}
		);
	}

	/**
	 * Asks for a target file and writes the freight store limits to it. This chooser has no file
	 * filter; the .dcl extension is added on write when missing.
	 */
	public static void saveCargoLimits(Component parent, Map<String, FreightStoreLimits> freightStoreLimits) {

		JFileChooser chooser = new JFileChooser(saveDirectory);

		chooser.setMultiSelectionEnabled(false);

		int returnVal = chooser.showSaveDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			saveDirectory = chooser.getCurrentDirectory();

			preferences.put("saveDirectory", saveDirectory.getAbsolutePath());

			try {

				GameFactory.saveCargoLimitsAs(chooser.getSelectedFile(), freightStoreLimits);

			}
			catch (Exception e) {

				e.printStackTrace();

				JOptionPane.showMessageDialog(parent, e.toString(), "Save Failed", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * A null map writes nothing. It uses the same temp-then-move steps as game saves with the
	 * default buffer size; failures are caught here and shown in a dialog, so the declared
	 * IOException never leaves this body.
	 */
	private static final void saveCargoLimitsAs(File f, Map<String, FreightStoreLimits> freightStoreLimits) throws IOException {

		if (freightStoreLimits != null) {

			try {

				File targetFile = f;

				if (!targetFile.getName().endsWith(".dcl")) {

					targetFile = new File(targetFile.getParentFile(), targetFile.getName() + ".dcl");
				}

				File tempFile = new File(targetFile.getAbsolutePath() + "_tmp");

				CargoLimitEncoder encoder = new CargoLimitEncoder(
					new BufferedOutputStream(
						new GZIPOutputStream(
							new FileOutputStream(tempFile)
						)
					)
				);

				encoder.persistFreightStoreLimits(freightStoreLimits);

				encoder.close();

				Files.move(
					FileSystems.getDefault().getPath(tempFile.getAbsolutePath()),
					FileSystems.getDefault().getPath(targetFile.getAbsolutePath()),
					StandardCopyOption.REPLACE_EXISTING
				);
			}
			catch (Exception e) {

				e.printStackTrace();

				JOptionPane.showMessageDialog(null, e.toString(), "Save Failed", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Returns the decoded limits, or null when the user cancels or reading fails.
	 */
	public static Map<String, FreightStoreLimits> loadCargoLimits(Component parent) {

		JFileChooser chooser = new JFileChooser(saveDirectory);

		chooser.setFileFilter(new FileFilter() {

			@Override
			public String getDescription() {

				return "Diaspora Cargo Limits (.dcl)";
			}

			@Override
			public boolean accept(File f) {

				return f.isDirectory() || f.getName().endsWith(".dcl");
			}
		});

		chooser.setMultiSelectionEnabled(false);

		int returnVal = chooser.showOpenDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			saveDirectory = chooser.getCurrentDirectory();

			preferences.put("saveDirectory", saveDirectory.getAbsolutePath());

			return GameFactory.loadCargoLimits(parent, chooser.getSelectedFile());

		}
		else {

			return null;
		}
	}

	/**
	 * Failures are printed, shown to the user and turned into a null result, so callers see null
	 * for both cancel and error.
	 */
	private static final Map<String, FreightStoreLimits> loadCargoLimits(Component parent, File f) {

		try {

			CargoLimitDecoder decoder = new CargoLimitDecoder(
				new BufferedInputStream(
					new GZIPInputStream(
						new FileInputStream(f)
					)
				)
			);

			Map<String, FreightStoreLimits> freightStoreLimits = decoder.readFreightStoreLimits();

			decoder.close();

			return freightStoreLimits;

		}
		catch (Exception e) {

			e.printStackTrace();

			JOptionPane.showMessageDialog(parent, e.toString(), "Load Failed", JOptionPane.ERROR_MESSAGE);

			return null;
		}
	}

	/**
	 * Same flow as saveCargoLimits for mobile hull designs, with the .dmd extension.
	 */
	public static void saveShipDesigns(Component parent, List<MobileHullDesign> shipDesigns) {

		JFileChooser chooser = new JFileChooser(saveDirectory);

		chooser.setMultiSelectionEnabled(false);

		int returnVal = chooser.showSaveDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			saveDirectory = chooser.getCurrentDirectory();

			preferences.put("saveDirectory", saveDirectory.getAbsolutePath());

			try {

				GameFactory.saveShipDesignsAs(chooser.getSelectedFile(), shipDesigns);

			}
			catch (Exception e) {

				e.printStackTrace();

				JOptionPane.showMessageDialog(parent, e.toString(), "Save Failed", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * A null list writes nothing; the data goes to "<name>.dmd_tmp" and is then moved over
	 * "<name>.dmd".
	 */
	private static final void saveShipDesignsAs(File f, List<MobileHullDesign> shipDesigns) throws IOException {

		if (shipDesigns != null) {

			try {

				File targetFile = f;

				if (!targetFile.getName().endsWith(".dmd")) {

					targetFile = new File(targetFile.getParentFile(), targetFile.getName() + ".dmd");
				}

				File tempFile = new File(targetFile.getAbsolutePath() + "_tmp");

				ShipDesignEncoder encoder = new ShipDesignEncoder(
					new BufferedOutputStream(
						new GZIPOutputStream(
							new FileOutputStream(tempFile)
						)
					)
				);

				encoder.persistShipDesigns(shipDesigns);

				encoder.close();

				Files.move(
					FileSystems.getDefault().getPath(tempFile.getAbsolutePath()),
					FileSystems.getDefault().getPath(targetFile.getAbsolutePath()),
					StandardCopyOption.REPLACE_EXISTING
				);
			}
			catch (Exception e) {

				e.printStackTrace();

				JOptionPane.showMessageDialog(null, e.toString(), "Save Failed", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Returns the decoded designs, or null on cancel or on a read failure that has already been
	 * reported.
	 */
	public static List<MobileHullDesign> loadShipDesigns(Component parent) {

		JFileChooser chooser = new JFileChooser(saveDirectory);

		chooser.setFileFilter(new FileFilter() {

			@Override
			public String getDescription() {

				return "Diaspora Ship Designs (.dmd)";
			}

			@Override
			public boolean accept(File f) {

				return f.isDirectory() || f.getName().endsWith(".dmd");
			}
		});

		chooser.setMultiSelectionEnabled(false);

		int returnVal = chooser.showOpenDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			saveDirectory = chooser.getCurrentDirectory();

			preferences.put("saveDirectory", saveDirectory.getAbsolutePath());

			return GameFactory.loadShipDesigns(parent, chooser.getSelectedFile());

		}
		else {

			return null;
		}
	}

	/**
	 * Decode errors are printed, shown to the user and give null.
	 */
	private static final List<MobileHullDesign> loadShipDesigns(Component parent, File f) {

		try {

			ShipDesignDecoder decoder = new ShipDesignDecoder(
				new BufferedInputStream(
					new GZIPInputStream(
						new FileInputStream(f)
					)
				)
			);

			List<MobileHullDesign> shipDesigns = decoder.readShipDesigns();

			decoder.close();

			return shipDesigns;

		}
		catch (Exception e) {

			e.printStackTrace();

			JOptionPane.showMessageDialog(parent, e.toString(), "Load Failed", JOptionPane.ERROR_MESSAGE);

			return null;
		}
	}

	/**
	 * Structure designs follow the same save flow with the .dsd extension.
	 */
	public static void saveStructureDesigns(Component parent, List<StaticHullDesign> structureDesigns) {

		JFileChooser chooser = new JFileChooser(saveDirectory);

		chooser.setMultiSelectionEnabled(false);

		int returnVal = chooser.showSaveDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			saveDirectory = chooser.getCurrentDirectory();

			preferences.put("saveDirectory", saveDirectory.getAbsolutePath());

			try {

				GameFactory.saveStructureDesignsAs(chooser.getSelectedFile(), structureDesigns);

			}
			catch (Exception e) {

				e.printStackTrace();

				JOptionPane.showMessageDialog(parent, e.toString(), "Save Failed", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * A null list writes nothing; otherwise the usual temp-then-move write to a .dsd file.
	 */
	private static final void saveStructureDesignsAs(File f, List<StaticHullDesign> structureDesigns) throws IOException {

		if (structureDesigns != null) {

			try {

				File targetFile = f;

				if (!targetFile.getName().endsWith(".dsd")) {

					targetFile = new File(targetFile.getParentFile(), targetFile.getName() + ".dsd");
				}

				File tempFile = new File(targetFile.getAbsolutePath() + "_tmp");

				StructureDesignEncoder encoder = new StructureDesignEncoder(
					new BufferedOutputStream(
						new GZIPOutputStream(
							new FileOutputStream(tempFile)))
				);

				encoder.persistStructureDesigns(structureDesigns);

				encoder.close();

				Files.move(
					FileSystems.getDefault().getPath(tempFile.getAbsolutePath()),
					FileSystems.getDefault().getPath(targetFile.getAbsolutePath()),
					StandardCopyOption.REPLACE_EXISTING
				);
			}
			catch (Exception e) {

				e.printStackTrace();

				JOptionPane.showMessageDialog(null, e.toString(), "Save Failed", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Returns the decoded structure designs, or null on cancel or on a reported read failure.
	 */
	public static List<StaticHullDesign> loadStructureDesigns(Component parent) {

		JFileChooser chooser = new JFileChooser(saveDirectory);

		chooser.setFileFilter(new FileFilter() {

			@Override
			public String getDescription() {

				return "Diaspora Structure Designs (.dsd)";
			}

			@Override
			public boolean accept(File f) {

				return f.isDirectory() || f.getName().endsWith(".dsd");
			}
		});

		chooser.setMultiSelectionEnabled(false);

		int returnVal = chooser.showOpenDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			saveDirectory = chooser.getCurrentDirectory();

			preferences.put("saveDirectory", saveDirectory.getAbsolutePath());

			return GameFactory.loadStructureDesigns(parent, chooser.getSelectedFile());

		}
		else {

			return null;
		}
	}

	private static final List<StaticHullDesign> loadStructureDesigns(Component parent, File f) {

		try {

			StructureDesignDecoder decoder = new StructureDesignDecoder(
				new BufferedInputStream(
					new GZIPInputStream(
						new FileInputStream(f)))
			);

			List<StaticHullDesign> structureDesigns = decoder.readStructureDesigns();

			decoder.close();

			return structureDesigns;

		}
		catch (Exception e) {

			e.printStackTrace();

			JOptionPane.showMessageDialog(parent, e.toString(), "Load Failed", JOptionPane.ERROR_MESSAGE);

			return null;
		}
	}

	/**
	 * Saves one agent to a .dag file; the faction is passed to the encoder alongside the agent.
	 */
	public static void saveAgent(Component parent, Faction faction, Agent agent) {

		JFileChooser chooser = new JFileChooser(saveDirectory);

		chooser.setMultiSelectionEnabled(false);

		int returnVal = chooser.showSaveDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			saveDirectory = chooser.getCurrentDirectory();

			preferences.put("saveDirectory", saveDirectory.getAbsolutePath());

			try {

				GameFactory.saveAgentAs(chooser.getSelectedFile(), faction, agent);
			}
			catch (Exception e) {

				e.printStackTrace();

				JOptionPane.showMessageDialog(parent, e.toString(), "Save Failed", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * A null agent writes nothing; the faction is handed to the encoder as given.
	 */
	private static final void saveAgentAs(File f, Faction faction, Agent agent) throws IOException {

		if (agent != null) {

			try {

				File targetFile = f;

				if (!targetFile.getName().endsWith(".dag")) {

					targetFile = new File(targetFile.getParentFile(), targetFile.getName() + ".dag");
				}

				File tempFile = new File(targetFile.getAbsolutePath() + "_tmp");

				AgentEncoder encoder = new AgentEncoder(
					new BufferedOutputStream(
						new GZIPOutputStream(
							new FileOutputStream(tempFile)
						)
					)
				);

				encoder.persistAgent(faction, agent);

				encoder.close();

				Files.move(
					FileSystems.getDefault().getPath(tempFile.getAbsolutePath()),
					FileSystems.getDefault().getPath(targetFile.getAbsolutePath()),
					StandardCopyOption.REPLACE_EXISTING
				);
			}
			catch (Exception e) {

				e.printStackTrace();

				JOptionPane.showMessageDialog(null, e.toString(), "Save Failed", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Returns an EncodedAgent rather than a live Agent, or null on cancel or on a reported read
	 * failure.
	 */
	public static EncodedAgent loadAgent(Component parent) {

		JFileChooser chooser = new JFileChooser(saveDirectory);

		chooser.setFileFilter(new FileFilter() {

			@Override
			public String getDescription() {

				return "Diaspora Agent (.dag)";
			}

			@Override
			public boolean accept(File f) {

				return f.isDirectory() || f.getName().endsWith(".dag");
			}
		});

		chooser.setMultiSelectionEnabled(false);

		int returnVal = chooser.showOpenDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			saveDirectory = chooser.getCurrentDirectory();

			preferences.put("saveDirectory", saveDirectory.getAbsolutePath());

			return GameFactory.loadAgent(parent, chooser.getSelectedFile());
		}
		else {

			return null;
		}
	}

	private static final EncodedAgent loadAgent(Component parent, File f) {

		try {

			AgentDecoder decoder = new AgentDecoder(
				new BufferedInputStream(
					new GZIPInputStream(
						new FileInputStream(f)
					)
				)
			);

			EncodedAgent encodedAgent = decoder.readEncodedAgent();

			decoder.close();

			return encodedAgent;
		}
		catch (Exception e) {

			e.printStackTrace();

			JOptionPane.showMessageDialog(parent, e.toString(), "Load Failed", JOptionPane.ERROR_MESSAGE);

			return null;
		}
	}

	/**
	 * Unlike the other save helpers, this one reports the outcome: true only when the fleet file
	 * was written and moved into place, false on cancel, null fleet or any failure.
	 */
	public static boolean saveFleet(Component parent, Fleet fleet, String factionUID, String fleetDescription) {

		JFileChooser chooser = new JFileChooser(saveDirectory);

		chooser.setMultiSelectionEnabled(false);

		int returnVal = chooser.showSaveDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			saveDirectory = chooser.getCurrentDirectory();

			preferences.put("saveDirectory", saveDirectory.getAbsolutePath());

			try {

				return GameFactory.saveFleetAs(chooser.getSelectedFile(), fleet, factionUID, fleetDescription);

			}
			catch (Exception e) {

				e.printStackTrace();

				JOptionPane.showMessageDialog(parent, e.toString(), "Save Failed", JOptionPane.ERROR_MESSAGE);

				return false;
			}

		}
		else {

			return false;
		}
	}

	/**
	 * factionUID and fleetDescription are written along with the fleet; the file gets the .dfl
	 * extension when missing.
	 */
	private static final boolean saveFleetAs(File f, Fleet fleet, String factionUID, String fleetDescription) throws IOException {

		if (fleet != null) {

			try {

				File targetFile = f;

				if (!targetFile.getName().endsWith(".dfl")) {

					targetFile = new File(targetFile.getParentFile(), targetFile.getName() + ".dfl");
				}

				File tempFile = new File(targetFile.getAbsolutePath() + "_tmp");

				FleetEncoder encoder = new FleetEncoder(
					new BufferedOutputStream(
						new GZIPOutputStream(
							new FileOutputStream(tempFile)
						)
					)
				);

				encoder.persistFleet(factionUID, fleetDescription, fleet);

				encoder.close();

				Files.move(
					FileSystems.getDefault().getPath(tempFile.getAbsolutePath()),
					FileSystems.getDefault().getPath(targetFile.getAbsolutePath()),
					StandardCopyOption.REPLACE_EXISTING
				);

				// true is returned only after the move has replaced the target.
				return true;

			}
			catch (Exception e) {

				e.printStackTrace();

				JOptionPane.showMessageDialog(null, e.toString(), "Save Failed", JOptionPane.ERROR_MESSAGE);

				return false;
			}
		}

		return false;
	}

	/**
	 * Returns an EncodedFleet, or null on cancel or on a reported read failure.
	 */
	public static EncodedFleet loadFleet(Component parent) {

		JFileChooser chooser = new JFileChooser(saveDirectory);

		chooser.setFileFilter(new FileFilter() {

			@Override
			public String getDescription() {

				return "Diaspora Fleet (.dfl)";
			}

			@Override
			public boolean accept(File f) {

				return f.isDirectory() || f.getName().endsWith(".dfl");
			}
		});

		chooser.setMultiSelectionEnabled(false);

		int returnVal = chooser.showOpenDialog(parent);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			saveDirectory = chooser.getCurrentDirectory();

			preferences.put("saveDirectory", saveDirectory.getAbsolutePath());

			return GameFactory.loadFleet(parent, chooser.getSelectedFile());

		}
		else {

			return null;
		}
	}

	/**
	 * Decode errors are printed, shown to the user and give null.
	 */
	private static final EncodedFleet loadFleet(Component parent, File f) {

		try {

			FleetDecoder decoder = new FleetDecoder(
				new BufferedInputStream(
					new GZIPInputStream(
						new FileInputStream(f)
					)
				)
			);

			EncodedFleet encodedFleet = decoder.readEncodedFleet();

			decoder.close();

			return encodedFleet;
		}
		catch (Exception e) {

			e.printStackTrace();

			JOptionPane.showMessageDialog(parent, e.toString(), "Load Failed", JOptionPane.ERROR_MESSAGE);

			return null;
		}
	}

}
