/*
 * Keeps the game's factions in a list with a UID index, and remembers the player faction and the
 * faction for each of the Abandoned, Privateer and Independent groups. It drives the simulation
 * through two tasks that reschedule themselves. init must come before recover. recover creates an
 * Independent faction if none exists, recovers every faction, then schedules the daily and yearly
 * tickers. Ticks, membership changes, treaties and diplomatic events all run under the shared
 * BigLock and notify listeners or faction controllers.
 */
package diaspora.faction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.RelationSummary;
import diaspora.faction.diplomacy.Treaty;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.diplomacy.news.NewsCategory;
import diaspora.faction.diplomacy.news.NewsItem;
import diaspora.game.GameFactory;
import diaspora.game.GeneralProgressDialog;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class DefaultFactionManager implements FactionManager
{
	private static final Logger logger = Logger.getLogger(DefaultFactionManager.class.getName());

	/**
	 * The order of this list is the order in which factions tick and receive diplomatic events.
	 */
	private LinkedList<Faction> factions = new LinkedList<Faction>();
	/**
	 * Kept in step with factions; adding a second faction with the same UID replaces the first one
	 * here, while both stay in the list.
	 */
	private Map<String, Faction> factionsByUID = new TreeMap<String, Faction>();
	/**
	 * This field and the three group fields below are set only by addFaction, and the last
	 * matching faction added wins. removeFaction does not clear them.
	 */
	private Faction playerFaction;
	private Faction abandonedFaction;
	private Faction privateerFaction;
	private Faction independentFaction;
	/**
	 * Null until init runs; the tickers, recover, treaty creation and headline choice all
	 * dereference it.
	 */
	private DiasporaContext context;
	private final List<FactionManagerListener> listeners = new LinkedList<FactionManagerListener>();
	/**
	 * Breeds inhabitants only on the player faction's fleets, then gives every faction its yearly
	 * tick.
	 */
	private final Runnable yearlyTicker = new Runnable() {
		@Override
		public void run()
		{
			final ReentrantLock lock = getLock();
			lock.lock();
			try
			{
				// breed inhabitants on all fleets
				final Set<SolarModel> solarModels = new HashSet<SolarModel>();
				for (final Fleet fleet : playerFaction.getFleets())
				{
					fleet.breedInhabitants();
					solarModels.add(fleet.getSolarModel());
				}

				for (final Faction faction : factions)
				{
					faction.yearlyTick();
				}

				// Clears the low 32 bits and adds 2^32, so the next run lands on the next multiple
				// of 2^32. At 0x180000000 it schedules 0x200000000, and even exactly at
				// 0x100000000 it moves on to 0x200000000.
				final long nextYear = (context.getClock().getTimeInMillans() & ~((1L << 32) - 1)) + (1L << 32);
				context.getTaskManager().scheduleAbsolute(yearlyTicker, nextYear);
			}
			finally
			{
				lock.unlock();
			}
		}

		@Override
		public String toString()
		{
			return "DefaultFactionManager.yearlyTicker";
		}
	};
	private final Runnable dailyTicker = new Runnable() {

		@Override
		public void run()
		{
			final ReentrantLock lock = getLock();
			lock.lock();
			try
			{
				// Read once before the loop, so every faction's daily tick sees the same figure.
				@SuppressWarnings("deprecation")
				final double playerAssets = playerFaction.getAssetVolume();

				// Dead factions are gathered first and removed after the loop, because removing
				// from factions while iterating it would throw ConcurrentModificationException. A
				// TreeSet needs Faction to be comparable.
				final Set<Faction> deadFactions = new TreeSet<Faction>();

				for (final Faction faction : factions)
				{
					faction.dailyTick(playerAssets);
					final FactionController factionController = faction.getFactionController();
					// A faction with no controller is never treated as dead here.
					if (factionController != null && factionController.isFactionDead())
						deadFactions.add(faction);
				}
				for (final Faction faction : deadFactions)
				{
					// The faction's alliance is cleared and it is flagged destroyed before
					// removeFaction, so manager listeners already see it in that state.
					faction.setAlliance(null);
					faction.setDestroyed(true);
					removeFaction(faction);

					context.getStoryline().factionDestroyed(faction);

					// Runs after removal, so the destroyed faction's own controller is not told.
					for (final Faction f : factions)
					{
						final FactionController fc = f.getFactionController();
						if (fc != null)
							fc.factionDestroyed(faction);
					}
					// The headline is picked at random, but the body text always says annihilated.
					playerFaction
							.addNewsItem(new NewsItem(context.getClock().getTimeInMillans(), NewsCategory.Conflict,
									getRandomDestroyedHeadline(faction), faction.getFullName(true) + " "
											+ faction.getPresentPerfectTense() + " been annihilated.", false));
				}

				// Uses the same rounding with 2^24 steps: at 0x1800000 the next run is 0x2000000.
				final long nextDay = (context.getClock().getTimeInMillans() & ~((1L << 24) - 1)) + (1L << 24);
				context.getTaskManager().scheduleAbsolute(dailyTicker, nextDay);
			}
			finally
			{
				lock.unlock();
			}
		}

		@Override
		public String toString()
		{
			return "DefaultFactionManager.dailyTicker";
		}
	};

	/**
	 * True from construction until the end of the first recover call, and set true again at the
	 * start of every recover.
	 */
	private boolean recovering = true;

	private String getRandomDestroyedHeadline(Faction faction)
	{
		// nextInt(5) yields 0 to 4, and 4 falls through to default, so each of the five verbs is
		// equally likely.
		switch (context.getRandomizer().nextInt(5))
		{
			case 0:
				return String.format("%s %s been annihilated", faction.getName(), faction.getPresentPerfectTense());
			case 1:
				return String.format("%s %s been wiped out", faction.getName(), faction.getPresentPerfectTense());
			case 2:
				return String.format("%s %s been eliminated", faction.getName(), faction.getPresentPerfectTense());
			case 3:
				return String.format("%s %s been obliterated", faction.getName(), faction.getPresentPerfectTense());
			default:
				return String.format("%s %s been crushed", faction.getName(), faction.getPresentPerfectTense());
		}
	}

	public DefaultFactionManager(Collection<Faction> factions)
	{
		super();
		// No context exists yet, so construction only registers factions; init must follow before
		// anything touches the context.
		for (final Faction faction : factions)
			addFaction(faction);
	}

	@Override
	public void init(DiasporaContext context)
	{
		this.context = context;
		// Only initialises factions registered so far, so whoever adds a faction later must
		// initialise it, as recover does.
		for (final Faction faction : factions)
			faction.init(context);
	}

	@Override
	public void recover(RecoveryYellowPages yellowPages, GeneralProgressDialog progressDialog)
	{
		recovering = true;

		if (independentFaction == null)
		{
			// Created and initialised before it is added, so it also goes through the recovery
			// loop below.
			final Faction independent = GameFactory.createIndependentFaction(context);
			independent.init(context);
			addFaction(independent);
		}

		if (progressDialog != null)
		{
			progressDialog.appendProgressText("Recovering factions...\n");
			// Progress runs from 0 to the faction count and advances once per recovered faction.
			progressDialog.initProgress(0, factions.size());
		}
		int i = 0;
		for (final Faction faction : factions)
		{
			faction.recover(yellowPages);
			if (progressDialog != null)
				progressDialog.updateProgress(++i);
		}

		// Schedules the first run of each ticker at the next year and day boundary; after that
		// each ticker reschedules itself at the end of its own run.
		final long nextYear = (context.getClock().getTimeInMillans() & ~((1L << 32) - 1)) + (1L << 32);
		context.getTaskManager().scheduleAbsolute(yearlyTicker, nextYear);

		final long nextDay = (context.getClock().getTimeInMillans() & ~((1L << 24) - 1)) + (1L << 24);
		context.getTaskManager().scheduleAbsolute(dailyTicker, nextDay);

		recovering = false;
	}

	@Override
	public boolean isRecovering()
	{
		return recovering;
	}

	@Override
	public void addFaction(Faction faction)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			factions.add(faction);
			factionsByUID.put(faction.getUID(), faction);

			// The group checks are independent, so one faction can fill more than one slot.
			if (faction.isPlayerFaction())
				playerFaction = faction;
			if (faction.getGroup() == Group.Abandoned)
				abandonedFaction = faction;
			if (faction.getGroup() == Group.Privateer)
				privateerFaction = faction;
			if (faction.getGroup() == Group.Independent)
				independentFaction = faction;

			for (final FactionManagerListener listener : listeners)
				listener.factionAdded(this, faction);
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public void removeFaction(Faction faction)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			factions.remove(faction);
			factionsByUID.remove(faction.getUID());

			for (final FactionManagerListener listener : listeners)
				listener.factionRemoved(this, faction);
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public Collection<Faction> getFactions()
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Returns a copy, so callers can iterate it while the manager adds or removes
			// factions.
			return new LinkedList<Faction>(factions);
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public Faction getPlayerFaction()
	{
		return playerFaction;
	}

	@Override
	public Faction getAbandonedFaction()
	{
		return abandonedFaction;
	}

	@Override
	public Faction getPrivateerFaction()
	{
		return privateerFaction;
	}

	@Override
	public Faction getIndependentFaction()
	{
		return independentFaction;
	}

	private ReentrantLock getLock()
	{
		return BigLock.getLock();
	}

	@Override
	public void addFactionManagerListener(FactionManagerListener listener)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			listeners.add(listener);
			// The new listener gets the full faction list at once, built by getFactionsList, which
			// locks the reentrant lock again.
			listener.factionImage(this, getFactionsList());
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public void removeFactionManagerListener(FactionManagerListener listener)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			listeners.remove(listener);
		}
		finally
		{
			lock.unlock();
		}
	}

	public ArrayList<Faction> getFactionsList()
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			return new ArrayList<Faction>(factions);
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public void dispatchDiplomaticEvent(DiplomaticEvent event)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			for (final Faction faction : factions)
			{
				final FactionController controller = faction.getFactionController();
				// Factions without a controller are skipped.
				if (controller != null)
					controller.processDiplomaticEvent(event);
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public void addTreaty(Faction initiator, Faction acceptor, TreatyType treatyType)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// One Treaty, stamped with the current clock time, is shared by both sides.
			final Treaty treaty = new Treaty(treatyType, context.getClock().getTimeInMillans());

			final FactionRelation initiatorRelation = initiator.getRelationTo(acceptor);
			final RelationSummary initialInitiatorRelations = initiatorRelation.getRelationSummary();
			// Each side is told of an attitude change only if its relation reports that the treaty
			// was added, comparing its summary before and after.
			if (initiatorRelation.addActiveTreaty(treaty))
				initiator.notifyAttitudeChange(acceptor, initialInitiatorRelations, initiatorRelation.getRelationSummary());

			final FactionRelation acceptorRelation = acceptor.getRelationTo(initiator);
			final RelationSummary initialAcceptorRelations = acceptorRelation.getRelationSummary();
			if (acceptorRelation.addActiveTreaty(treaty))
				acceptor.notifyAttitudeChange(initiator, initialAcceptorRelations, acceptorRelation.getRelationSummary());
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public void cancelTreaty(Faction initiator, Faction acceptor, TreatyType treatyType)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			final FactionRelation initiatorRelation = initiator.getRelationTo(acceptor);
			final FactionRelation acceptorRelation = acceptor.getRelationTo(initiator);
			final RelationSummary initialInitiatorRelations = initiatorRelation.getRelationSummary();
			final RelationSummary initialAcceptorRelations = acceptorRelation.getRelationSummary();

			// non-short-circuit or: the treaty must be removed from both sides
			if (initiatorRelation.removeActiveTreaty(treatyType) | acceptorRelation.removeActiveTreaty(treatyType))
			{
				// If either side held the treaty, both sides are notified, even one whose relation
				// did not change.
				initiator.notifyAttitudeChange(acceptor, initialInitiatorRelations,
						initiatorRelation.getRelationSummary());
				acceptor.notifyAttitudeChange(initiator, initialAcceptorRelations, acceptorRelation.getRelationSummary());
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public Faction getFactionByUID(String uid)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Returns null for an unknown UID.
			return factionsByUID.get(uid);
		}
		finally
		{
			lock.unlock();
		}
	}

}
