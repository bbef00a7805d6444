/*
 * Holds a faction's proficiency levels in an enum map and notifies registered listeners whenever
 * set stores a level. The constructor fills in a default for each Absolute or Factor proficiency
 * missing from the given map. Each new listener is first sent a snapshot copy of every level.
 * Copying and listener registration run under the shared BigLock, while get and set take no lock
 * themselves.
 */
package diaspora.faction;

import diaspora.BigLock;

import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The faction's knowledge of the universe.
 */
public class DefaultFactionKnowledge implements FactionKnowledge
{
	private final Map<Proficiency, ProficiencyLevel> proficiencies = new EnumMap<Proficiency, ProficiencyLevel>(Proficiency.class);
	private final List<FactionKnowledgeListener> listeners = new LinkedList<FactionKnowledgeListener>();

	public DefaultFactionKnowledge()
	{
		this(new EnumMap<Proficiency, ProficiencyLevel>(Proficiency.class));
	}

	public DefaultFactionKnowledge(Map<Proficiency, ProficiencyLevel> proficiencies)
	{
		super();

		// Copies the entries, so later changes to the caller's map do not reach this one; the
		// given map must not be null.
		this.proficiencies.putAll(proficiencies);

		for (final Proficiency proficiency : Proficiency.values())
		{
			if (!this.proficiencies.containsKey(proficiency))
			{
				// Missing Absolute proficiencies default to 0 and Factor ones to 1. A proficiency
				// of any other type gets no entry, so get returns null for it.
				switch (proficiency.getType())
				{
					case Absolute:
						this.proficiencies.put(proficiency, new ProficiencyLevel(proficiency, 0));
						break;

					case Factor:
						this.proficiencies.put(proficiency, new ProficiencyLevel(proficiency, 1));
						break;

					default:
						break;
				}
			}
		}
	}

	@Override
	public Map<Proficiency, ProficiencyLevel> getProficiencies()
	{
		// Returns the live map rather than a copy, so changes made through it reach no listener.
		return proficiencies;
	}

	public Map<Proficiency, ProficiencyLevel> getProficienciesCopy()
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			return new EnumMap<Proficiency, ProficiencyLevel>(proficiencies);
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public ProficiencyLevel get(Proficiency proficiency)
	{
		return proficiencies.get(proficiency);
	}

	@Override
	public void set(Proficiency proficiency, ProficiencyLevel level)
	{
		proficiencies.put(proficiency, level);

		// Listeners are called after the map already holds the new level, in the order they
		// registered.
		for (final FactionKnowledgeListener listener : listeners)
			listener.factionProficiencyChanged(this, proficiency, level);
	}

	@Override
	public void set(Proficiency proficiency, BigDecimal value)
	{
		set(proficiency, new ProficiencyLevel(proficiency, value));
	}

	@Override
	public void set(Proficiency proficiency, double value)
	{
		set(proficiency, new ProficiencyLevel(proficiency, value));
	}

	@Override
	public void set(Proficiency proficiency, int value)
	{
		set(proficiency, new ProficiencyLevel(proficiency, value));
	}

	private ReentrantLock getLock()
	{
		return BigLock.getLock();
	}

	@Override
	public void addFactionKnowledgeListener(FactionKnowledgeListener listener)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			listeners.add(listener);
			// The new listener gets a full snapshot at once; getProficienciesCopy locks the same
			// ReentrantLock again, which works because the lock is reentrant.
			listener.factionKnowledgeImage(this, getProficienciesCopy());
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public void removeFactionKnowledgeListener(FactionKnowledgeListener listener)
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

}
