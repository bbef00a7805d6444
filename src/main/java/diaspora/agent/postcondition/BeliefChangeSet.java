/*
 * Keeps the belief changes of a postcondition in a map sorted by key, so there is at most one
 * change per belief. setChanges, add, remove and getConcreteChanges hold the lock from BigLock
 * while they touch the map. init, recover, copy, bindFleetClient, the variable queries and renames
 * walk the map without it. getConcreteChanges turns each term into a constant through evaluate,
 * which switches on the belief's type and casts the term to the term interface of that type. copy
 * and bindFleetClient fill a fresh set with per-change copies.
 */
package diaspora.agent.postcondition;

import diaspora.BigLock;
import diaspora.agent.Agent;
import diaspora.agent.term.AsteroidBeltTypeTerm;
import diaspora.agent.term.AttitudeTerm;
import diaspora.agent.term.DesignationTerm;
import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.FreightTypeSetTerm;
import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.ManifestTerm;
import diaspora.agent.term.MiningResourceTypeTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.OrbitableTerm;
import diaspora.agent.term.OrbitableValue;
import diaspora.agent.term.StringTerm;
import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.AsteroidBeltTypeConstant;
import diaspora.agent.term.constant.AttitudeConstant;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.agent.term.constant.DesignationConstant;
import diaspora.agent.term.constant.FactionConstant;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.FleetListConstant;
import diaspora.agent.term.constant.FreightTypeConstant;
import diaspora.agent.term.constant.FreightTypeSetConstant;
import diaspora.agent.term.constant.ManifestConstant;
import diaspora.agent.term.constant.MiningResourceTypeConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.agent.term.constant.OrbitableConstant;
import diaspora.agent.term.constant.StringConstant;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.agent.term.constant.SystemListConstant;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.freight.FreightType;
import diaspora.freight.FreightTypeSet;
import diaspora.freight.Manifest;
import diaspora.game.RecoveryYellowPages;
import diaspora.resource.ResourceType;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The postcondition of a behaviour or service: belief changes, keyed by belief, applied to the
 * agent's beliefs when its task completes.
 */
public class BeliefChangeSet {
	/**
	 * TreeMap iterates in key order, which fixes the order of evaluation and of the editor's rows;
	 * a null key makes put throw NullPointerException.
	 */
	private final Map<String, BeliefChange> changes = new TreeMap<String, BeliefChange>();

	public void init(Agent agent) {
		for (BeliefChange change : changes.values())
			change.init(agent);
	}

	public void recover(RecoveryYellowPages pages) {
		for (BeliefChange change : changes.values())
			change.recover(pages);
	}

	/**
	 * Returns the live map; callers that change it change this set.
	 */
	public Map<String, BeliefChange> getChanges() {
		return changes;
	}

	public void setChanges(Map<String, BeliefChange> changes) {
		// The lock is reentrant, so a caller that already holds it can call in without blocking
		// itself.
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Clearing first means keys missing from the given map are dropped; the given change
			// objects are stored as they are, not copied.
			this.changes.clear();
			this.changes.putAll(changes);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Sets the belief of this key to the term's value; a change of the same key is replaced.
	 */
	public void add(String key, Term term) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Wraps the given term itself; a null term is accepted, and getConcreteChanges then
			// skips the change.
			changes.put(key, new BeliefChange(key, term));
		} finally {
			lock.unlock();
		}
	}

	public void remove(String key) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Removing a key that has no change leaves the map as it was.
			changes.remove(key);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Evaluates every change for the agent into a constant of its belief's type. All terms are
	 * evaluated before any belief is set, so the changes see the beliefs as they were. Changes of
	 * beliefs the agent does not have, or whose terms have no value, are left out.
	 */
	public Map<String, ConstantTerm> getConcreteChanges(Agent agent) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Map<String, ConstantTerm> concrete = new TreeMap<String, ConstantTerm>();
			for (BeliefChange change : changes.values()) {
				// The belief's type, not the term, decides which cast evaluate makes, so a term of
				// another type throws ClassCastException there.
				TermType type = agent.getBeliefSet().getType(change.getKey());
				Term term = change.getTerm();
				if (type == null || term == null)
					continue;
				ConstantTerm constant = evaluate(type, term, agent);
				// Types with no case in evaluate also come back null, so those changes are dropped
				// like changes without a value.
				if (constant != null)
					concrete.put(change.getKey(), constant);
			}
			return concrete;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The value of the term as a constant of the given type, or null when the term has no value.
	 * Lists, sets and manifests are copied, so the belief never shares them with the term.
	 */
	private static ConstantTerm evaluate(TermType type, Term term, Agent agent) {
		// Each case casts the term, evaluates it for the agent and wraps a non-null value.
		// Faction, Fleet, Orbitable and System use static factory methods of their constant
		// classes instead of a constructor.
		switch (type) {
		case AsteroidBeltType: {
			ResourceBeltType value = ((AsteroidBeltTypeTerm) term).evaluate(agent);
			return value == null ? null : new AsteroidBeltTypeConstant(value);
		}
		case Attitude: {
			Attitude value = ((AttitudeTerm) term).evaluate(agent);
			return value == null ? null : new AttitudeConstant(value);
		}
		case Designation: {
			Designation value = ((DesignationTerm) term).evaluate(agent);
			return value == null ? null : new DesignationConstant(value);
		}
		case Faction: {
			Faction value = ((FactionTerm) term).evaluate(agent);
			return value == null ? null : FactionConstant.getFactionConstant(value);
		}
		case Fleet: {
			Fleet value = ((FleetTerm) term).evaluate(agent);
			return value == null ? null : FleetConstant.getFleetConstant(value);
		}
		case FleetList: {
			FleetList value = ((FleetListTerm) term).evaluate(agent);
			return value == null ? null : new FleetListConstant(value.copy());
		}
		case FreightType: {
			FreightType value = ((FreightTypeTerm) term).evaluate(agent);
			return value == null ? null : new FreightTypeConstant(value);
		}
		case FreightTypeSet: {
			FreightTypeSet value = ((FreightTypeSetTerm) term).evaluate(agent);
			return value == null ? null : new FreightTypeSetConstant(value.copy());
		}
		case Manifest: {
			Manifest value = ((ManifestTerm) term).evaluate(agent);
			return value == null ? null : new ManifestConstant(value.copy());
		}
		case MiningResourceType: {
			ResourceType value = ((MiningResourceTypeTerm) term).evaluate(agent);
			return value == null ? null : new MiningResourceTypeConstant(value);
		}
		case Number: {
			// The value is a boxed Double, so null means no value, while 0.0 is a real value and
			// is kept.
			Double value = ((NumberTerm) term).evaluate(agent);
			return value == null ? null : new NumberConstant(value);
		}
		case Orbitable: {
			OrbitableValue value = ((OrbitableTerm) term).evaluate(agent);
			// The constant is built from both parts of the value, the system and the orbitable in
			// it.
			return value == null ? null : OrbitableConstant.getConstant(value.getSystem(), value.getOrbitable());
		}
		case String: {
			String value = ((StringTerm) term).evaluate(agent);
			return value == null ? null : new StringConstant(value);
		}
		case System: {
			SolarModel value = ((SystemTerm) term).evaluate(agent);
			return value == null ? null : SystemConstant.getConstant(value);
		}
		case SystemList: {
			SystemList value = ((SystemListTerm) term).evaluate(agent);
			return value == null ? null : new SystemListConstant(value.copy());
		}
		// Types not listed here give no value.
		default:
			return null;
		}
	}

	/**
	 * Each change is rebuilt through BeliefChange.copy, so adding, removing or re-setting changes
	 * in the copy leaves this set alone.
	 */
	public BeliefChangeSet copy() {
		BeliefChangeSet copy = new BeliefChangeSet();
		for (BeliefChange change : changes.values())
			copy.changes.put(change.getKey(), change.copy());
		return copy;
	}

	/**
	 * Copy whose fleet client terms stand for the given client fleet.
	 */
	public BeliefChangeSet bindFleetClient(Fleet client) {
		// Keys stay the same and each term is replaced by its bindFleetClient form; this set is
		// not changed.
		BeliefChangeSet bound = new BeliefChangeSet();
		for (BeliefChange change : changes.values())
			bound.changes.put(change.getKey(), change.bindFleetClient(client));
		return bound;
	}

	/**
	 * True as soon as one change's term depends on the variable; an empty set or null terms give
	 * false.
	 */
	public boolean depends(String variable) {
		for (BeliefChange change : changes.values())
			if (change.depends(variable))
				return true;
		return false;
	}

	public boolean dependsFactionVariable(String variable) {
		for (BeliefChange change : changes.values())
			if (change.dependsFactionVariable(variable))
				return true;
		return false;
	}

	/**
	 * Renames in place in every change; changes without a term are passed over.
	 */
	public void renameFactionVariable(String oldName, String newName) {
		for (BeliefChange change : changes.values())
			change.renameFactionVariable(oldName, newName);
	}

	public void clearVariables() {
		for (BeliefChange change : changes.values())
			change.clearVariables();
	}

	/**
	 * All locking methods of this class go through here, so they share this one lock.
	 */
	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}
}
