/*
 * Tracks one hardpoint's emplacement, lifecycle status, damage and the timed task that moves it
 * between statuses. initializeConstruction, initializeDeconstruction, receiveDamage and recover
 * lead into scheduleTask, which takes materials from the container's freight store and schedules
 * taskRunnable for an absolute completion time; taskComplete then applies the status change and
 * notifies the container. When materials are short it records the store and its sequence number
 * and polls again through scheduledTaskCheck. The lock-taking methods all use the ReentrantLock
 * from BigLock, and init must supply context and container before any task method runs.
 */
package diaspora.hardpoint;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.renderer.LongProgress;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Skill;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.util.StatisticsUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class HardpointModel {
	/**
	 * Largest per-unit effector volume; the dialog uses it as its spinner's upper bound.
	 */
	public static final int MAX_UNIT_VOLUME = 100000;
	
	private DiasporaContext context;
	
	private HardpointContainer container;
	private Emplacement emplacement;
	private HardpointStatus status = HardpointStatus.Pending;
	/**
	 * Absolute time the current task ends, or 0 when none is scheduled; scheduleTask treats a
	 * positive value as already scheduled.
	 */
	private long completionTimeMillans;
	/**
	 * Length of the current task, 0 when none; the view shows a 0 here as waiting for materials.
	 */
	private long taskDurationMillans;
	/**
	 * Store and sequence numbers seen at the last failed acquire; while they are unchanged
	 * scheduleTask skips retrying. -1 means no shortfall recorded yet.
	 */
	private FreightStore lastFreightStore = null;
	private int lastInsufficientConstructionFreightStoreSequenceNumber = -1;
	private int lastInsufficientRepairFreightStoreSequenceNumber = -1;
	/**
	 * First missing type reported by the last failed acquire, shown by the view while waiting.
	 */
	private FreightType missingMaterial = null;
	
	/**
	 * Damage in volume units, kept within 0..getVolume() by receiveDamage and sparesShortfall.
	 */
	private long damage = 0;
	
	private boolean destroyed = false;
	
	private final Runnable taskRunnable = new Runnable() {
		@Override
		public void run() {
			taskComplete();
		}
		
		@Override
		public String toString() {
			return "HardpointModel.taskRunnable";
		}
	};
	
	/**
	 * True while scheduledTaskCheck is queued, so scheduleTaskCheck queues at most one.
	 */
	private boolean taskCheckScheduled = false;
	private final Runnable scheduledTaskCheck = new Runnable() {
		@Override
		public void run() {
			final ReentrantLock lock = getLock();
			lock.lock();
			try {
				// Cleared before rescheduling so scheduleTask can queue another check if materials
				// are still short.
				taskCheckScheduled = false;
				scheduleTask();
			} finally {
				lock.unlock();
			}
		}
		
		@Override
		public String toString() {
			return "HardpointModel.scheduledTaskCheck";
		}
	};
	
	/**
	 * Without an explicit status the hardpoint starts Active.
	 */
	public HardpointModel(Emplacement emplacement) {
		this(emplacement, HardpointStatus.Active);
	}
	
	public HardpointModel(Emplacement emplacement, HardpointStatus initStatus) {
		this.emplacement = emplacement;
		status = initStatus;
	}
	
	/**
	 * Must be called before any method that uses context or container.
	 */
	public void init(DiasporaContext context, HardpointContainer container) {
		this.context = context;
		this.container = container;
	}
	
	public DiasporaContext getContext() {
		return context;
	}
	
	/**
	 * A positive completion time re-queues taskRunnable for that time; otherwise scheduleTask
	 * decides whether work must start.
	 */
	public void recover() {
		if (completionTimeMillans > 0) {
			context.getTaskManager().scheduleAbsolute(taskRunnable, Math.max(0, completionTimeMillans));
		} else {
			scheduleTask();
		}
	}
	
	/**
	 * Active and Repairing count as working, even while an Active hardpoint carries damage.
	 */
	public boolean isActive() {
		switch(status) {
		case Active:
		case Repairing:
			return true;
		case Constructing:
		case Deconstructing:
		case Pending:
		default:
			return false;
		}
	}
	
	public void setStatus(HardpointStatus status) {
		this.status = status;
	}
	
	public FreightType getMissingMaterial() {
		return missingMaterial;
	}
	
	public HardpointStatus getStatus() {
		return status;
	}
	
	public long getTaskDurationMillans() {
		return taskDurationMillans;
	}
	
	public void setTaskDurationMillans(long taskDurationMillans) {
		this.taskDurationMillans = taskDurationMillans;
	}
	
	public long getCompletionTimeMillans() {
		return completionTimeMillans;
	}
	
	public void setCompletionTimeMillans(long completionTimeMillans) {
		this.completionTimeMillans = completionTimeMillans;
	}
	
	public HardpointContainer getContainer() {
		return container;
	}
	
	/**
	 *  Volume of the emplacement.
	 */
	public long getVolume() {
		return emplacement.getVolume();
	}
	
	/**
	 * Volume of the emplacement, less damage.
	 */
	public long getEffectiveVolume() {
		return emplacement.getVolume() - damage;
	}
	
	/**
	 * E.g. volume 100 with damage 30 gives 70 of 100.
	 */
	public LongProgress getIntegrity() {
		long volume = emplacement.getVolume();
		return new LongProgress(volume - damage, volume);
	}

	public Emplacement getEmplacement() {
		return emplacement;
	}
	
	/**
	 * The copy shares the same emplacement object but keeps only the status; damage, timing,
	 * context and container start fresh, so it needs init.
	 */
	public HardpointModel copy() {
		return new HardpointModel(emplacement, status);
	}
	
	public HardpointModel copyPending() {
		return new HardpointModel(emplacement, HardpointStatus.Pending);
	}

	public void initializeConstruction() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Only a Pending hardpoint starts construction; later calls do nothing. The lock is
			// reentrant, so scheduleTask can take it again here.
			if ((emplacement != null) && (status == HardpointStatus.Pending)) {
				status = HardpointStatus.Constructing;
				scheduleTask();
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Active or Repairing takes timed deconstruction; Constructing refunds any acquired materials at once
	 * and drops the hardpoint; Pending just drops it; a second call while Deconstructing does
	 * nothing.
	 */
	public void initializeDeconstruction() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (emplacement != null) {
				switch (status) {
				case Active:
				case Repairing:
					status = HardpointStatus.Deconstructing;
					scheduleTask();
					break;
				case Constructing:
					// A positive completion time is set only after a successful acquire, so
					// materials are returned only when they were taken.
					if (completionTimeMillans > 0) {
						final FreightStore freightStore = container.getFreightStore();
						final ManifestItem materials = emplacement.getMaterials();
						freightStore.addUpdate(new FreightItem(materials.getType(), materials.getVolume()));
					}
					// Marking destroyed first makes any queued taskRunnable or check return at
					// once.
					destroy();
					container.getHardpoints().remove(this);
					break;
				case Pending:
					container.getHardpoints().remove(this);
					break;
				case Deconstructing:
				default:
					break;
				}
			}
		} finally {
			lock.unlock();
		}
	}
	
	private void taskComplete() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Queued runnables for a destroyed hardpoint or container do nothing.
			if (isDestroyed()) {
				return;
			}
			// Cleared first so the double-scheduling guard in scheduleTask lets the next task
			// start.
			completionTimeMillans = 0;
			taskDurationMillans = 0;
			switch (status) {
			case Repairing:
				status = HardpointStatus.Active;
				damage = 0;
				break;
			// Refunds the full emplacement materials and removes the hardpoint; the status stays
			// Deconstructing.
			case Deconstructing:
				final FreightStore freightStore = container.getFreightStore();
				final ManifestItem materials = emplacement.getMaterials();
				freightStore.addUpdate(new FreightItem(materials.getType(), materials.getVolume()));
				container.getHardpoints().remove(this);
				break;
			case Constructing:
				status = HardpointStatus.Active;
				break;
			case Active:
			case Pending:
			default:
				break;
			}
			container.fireMountsUpdated();
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Undamaged Active and Pending hardpoints exit early, as does one with a task already timed.
	 * Repairing damage d requests the construction materials multiplied by d and lasts one eighth
	 * of the setup time; deconstruction needs no materials and also lasts an eighth; construction
	 * requests the emplacement's materials and lasts the full time. E.g. a setup time of 80000
	 * gives 10000 for repair or deconstruction.
	 */
	private void scheduleTask() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (isDestroyed()) {
				return;
			}
			switch(status) {
			case Active:
				if (damage <= 0) {
					return;
				}
				// damaged; needs repair
				break;
			case Pending:
				return;
			default:
				break;
			}
			// protect against double scheduling
			if (completionTimeMillans > 0) {
				return;
			}
			final FreightStore freightStore = container.getFreightStore();
			final long now = context.getClock().getTimeInMillans();
			// Recomputed on every call, with a fresh skill check, so durations vary between
			// attempts.
			final long duration = getEmplacementSetupMillans(emplacement.getUnitSize());
			switch (status) {
			case Active:
			case Repairing:
				if (damage > 0) {
					// Retries the acquire only if the store or its sequence number differs from
					// those recorded at the last repair shortfall; otherwise it just polls again.
					if ((freightStore != lastFreightStore) || (freightStore.getStoreSequenceNumber() != lastInsufficientRepairFreightStoreSequenceNumber)) {
						final List<ManifestItem> requiredItems = new LinkedList<ManifestItem>();
						requiredItems.add(emplacement.getType().getConstructionParameters().getMaterials().multiply(damage));
						final LinkedList<FreightType> missingList = new LinkedList<FreightType>();
						if (freightStore.acquire(requiredItems, new LinkedList<FreightItem>(), missingList)) {
							status = HardpointStatus.Repairing;
							taskDurationMillans = duration / 8;
							completionTimeMillans = now + taskDurationMillans;
							context.getTaskManager().scheduleAbsolute(taskRunnable, completionTimeMillans);
							container.fireMountsUpdated();
							return;
						} else {
							if (missingList.size() > 0) {
								lastInsufficientRepairFreightStoreSequenceNumber = freightStore.getStoreSequenceNumber();
								lastFreightStore = freightStore;
								missingMaterial = missingList.getFirst();
							}
						}
					}
					// Reached after a shortfall or a skipped retry, so polling continues until the
					// materials arrive.
					scheduleTaskCheck();
				}
				break;
			case Deconstructing:
				taskDurationMillans = duration / 8;
				completionTimeMillans = now + taskDurationMillans;
				context.getTaskManager().scheduleAbsolute(taskRunnable, completionTimeMillans);
				container.fireMountsUpdated();
				break;
			case Constructing:
				// Same retry rule as repair, with its own sequence number for construction
				// shortfalls.
				if ((freightStore != lastFreightStore) || (freightStore.getStoreSequenceNumber() != lastInsufficientConstructionFreightStoreSequenceNumber)) {
					final List<ManifestItem> requiredItems = new LinkedList<ManifestItem>();
					requiredItems.add(emplacement.getMaterials());
					final LinkedList<FreightType> missingList = new LinkedList<FreightType>();
					if (freightStore.acquire(requiredItems, new LinkedList<FreightItem>(), missingList)) {
						taskDurationMillans = duration;
						completionTimeMillans = now + taskDurationMillans;
						context.getTaskManager().scheduleAbsolute(taskRunnable, completionTimeMillans);
						container.fireMountsUpdated();
						return;
					} else {
						if (missingList.size() > 0) {
							lastInsufficientConstructionFreightStoreSequenceNumber = freightStore.getStoreSequenceNumber();
							lastFreightStore = freightStore;
							missingMaterial = missingList.getFirst();
						}
					}
				}
				scheduleTaskCheck();
				break;
			case Pending:
			default:
				break;
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * base = cbrt(size) * construction time * sqrt(50 / mastery) / build rate. E.g. size 8,
	 * construction time 1000, mastery 50 and build rate 1 give 2 * 1000 * 1 / 1 = 2000.
	 */
	private long getEmplacementSetupMillans(long emplacementSize) {
		final SkillModel skillModel = container.getSkillModel();
		final AttributeModel attributeModel = container.getAttributeModel();
		// Clamped to at least 1 so the square root never divides by zero; mastery 1 gives about
		// 7.07 times the time at mastery 50.
		final int masteryLevel = Math.max(1, skillModel.getMasteryLevel(Skill.Construction, attributeModel));
		final double base = Math.cbrt(emplacementSize) * emplacement.getType().getConstructionParameters().getConstructionTimeMillans()
				* Math.sqrt(50.0 / (double) masteryLevel) / context.getSettingsManager().getPlayerBuildRate();
		// The skill check scales the base: critical failure by 1.25 (2000 becomes 2500), marginal
		// failure by 1.1 (2200), critical success by 0.9 (1800), any other result leaves it
		// unchanged.
		switch (skillModel.skillCheck(Skill.Construction, attributeModel, 0)) {
		case CriticalFailure:
			return (long) (base * 1.25);
		case MarginalFailure:
			return (long) (base * 1.1);
		case CriticalSuccess:
			return (long) (base * 0.9);
		default:
			return (long) base;
		}
	}
	
	/**
	 * Queues scheduledTaskCheck after 5000 through scheduleReal, unless one is already queued.
	 */
	private final void scheduleTaskCheck() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (! taskCheckScheduled) {
				context.getTaskManager().scheduleReal(scheduledTaskCheck, 5000);
				taskCheckScheduled = true;
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 *  Returns the lock.
	 */
	private ReentrantLock getLock() {
		return BigLock.getLock();
	}
	
	/**
	 *  Marks as destroyed.
	 */
	public void destroy() {
		destroyed = true;
	}
	
	public boolean isDestroyed() {
		// Also counts as destroyed when its container is; the container is null before init.
		return destroyed || ((container != null) && container.isDestroyed());
	}
	
	/**
	 * @param hardpointModel the compare model
	 * @return <code>true</code> iff effectively the same design, ignoring conditional fields
	 */
	public boolean designEquals(HardpointModel hardpointModel) {
		return emplacement.designEquals(hardpointModel.emplacement);
	}
	
	/**
	 *  @return the damage
	 */
	public long getDamage() {
		return damage;
	}

	/**
	 *  @param damage
	 *            the damage to set
	 */
	public void setDamage(long damage) {
		this.damage = damage;
	}
	
	/**
	 *  @return <code>true</code> if hardpoint is effectively disabled (>50% damaged)
	 */
	public boolean isDisabled() {
		// E.g. volume 10: damage 6 gives 0.6 and disables it, damage 5 gives exactly 0.5 and does
		// not.
		final double volumeValue = (double) getVolume();
		return (damage / volumeValue) > 0.5;
	}

	/**
	 * Non-positive amounts and Pending hardpoints are ignored. Otherwise the total is clamped to
	 * the volume, e.g. volume 10, damage 7, hit 5 gives 10; the container is notified and a repair
	 * is tried.
	 */
	public void receiveDamage(long damage) {
		if (damage <= 0) {
			return;
		}
		switch(status) {
		case Pending:
			return;
		default:
			this.damage = Math.min(getVolume(), this.damage + damage);
			container.fireMountsUpdated();
			scheduleTask();
		}
	}
	
	/**
	 * @param shortfall proportion of incremental shortfall (e.g. supply / demand)
	 * @return true if hit
	 */
	public boolean sparesShortfall(double shortfall) {
		switch(status) {
		case Pending:
			return false;
		default:
			// A positive result d is added, clamped to the volume; repair is left to the queued
			// check rather than started here.
			final long d = StatisticsUtil.getTestResult(getVolume(), shortfall);
			if (d > 0) {
				damage = Math.min(getVolume(), this.damage + d);
				scheduleTaskCheck();
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Clears damage at once, with no materials or time, and only for Active or Repairing
	 * hardpoints.
	 */
	public void repair() {
		switch(status) {
		case Active:
		case Repairing:
			if (damage > 0) {
				status = HardpointStatus.Active;
				damage = 0;
			}
			break;
		default:
			break;
		}
	}
}
