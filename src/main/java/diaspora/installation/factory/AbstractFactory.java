package diaspora.installation.factory;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreCapacityListener;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.installation.Installation;
import diaspora.installation.research.Facility;
import diaspora.renderer.Efficiency;
import diaspora.renderer.TaskDescriptor;
import diaspora.renderer.TaskState;
import diaspora.renderer.TimeProgress;
import diaspora.renderer.TimedTaskProgress;
import diaspora.renderer.Utilization;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberHullModel;
import diaspora.solar.object.fleet.member.FleetMemberListener;
import diaspora.solar.object.fleet.member.Skill;
import diaspora.solar.object.fleet.member.SkillModel;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * Convenience superclass for Factory implementations.
 * 
 */
public abstract class AbstractFactory implements Factory,
		FreightStoreCapacityListener, FleetMemberListener {
	private static final Logger logger = Logger.getLogger(AbstractFactory.class
			.getName());

	/**
	 * Number of modules constructed in this factory.
	 */
	protected long modules = 0;

	/**
	 * Number of modules allocated to this factory.
	 */
	protected long allocatedModules = 0;

	/**
	 * Number of modules this factory is set to contain.
	 */
	protected long specifiedModules = 1;

	/**
	 * Number of modules with pending adjustment. Positive values indicate
	 * pending additions, while negative values indicate pending removals.
	 */
	protected long pendingModules;

	/**
	 * Duration in Millans of pending construction.
	 */
	protected long pendingModulesConstructionTimeMillans;

	/**
	 * Time in Millans for completion of pending construction.
	 */
	protected long pendingModulesCompletionTimeMillans;

	/**
	 * Parameters describing current outputs.
	 */
	protected ManufacturingParameters manufacturingParameters = null;

	/**
	 * Desired specialization of this factory. Assigning a different
	 * specialization will initiate a specialization change.
	 */
	protected FreightType desiredSpecialization = null;

	/**
	 * Status of this factory.
	 */
	protected TaskDescriptor taskDescriptor;

	/**
	 * Current task in progress. If null, no task is in progress.
	 */
	protected FactoryTask task;

	/**
	 * Context of this factory.
	 */
	protected DiasporaContext context;

	/**
	 * Installation context of this factory.
	 */
	protected Installation installation;

	/**
	 * Last freight store sequence number under which material constraints
	 * precluded construction.
	 */
	protected int lastInsufficientConstructionFreightStoreSequenceNumber = -1;

	/**
	 * Type of material missing during last construction material requirements
	 * check.
	 */
	protected FreightType missingConstructionMaterial = null;

	/**
	 * Last freight store sequence number under which material constraints
	 * precluded task initiation.
	 */
	protected int lastInsufficientManufacturingFreightStoreSequenceNumber = -1;

	/**
	 * Type of material missing during last task initiation material
	 * requirements.
	 */
	protected FreightType missingManufacturingMaterial = null;

	/**
	 * Is manufacturing suspended for this factory?
	 */
	protected boolean manufacturingSuspended;

	/**
	 * Is construction of additional modules suspended for this factory?
	 */
	protected boolean constructionSuspended;

	private boolean destroyed = false;

	private FreightStore observedFreightStore;

	protected FactoryEfficiencyModel efficiencyModel = new FactoryEfficiencyModel();

	protected FactoryUtilizationModel utilizationModel = new FactoryUtilizationModel();

	private final Runnable factoryConstructionRunnable = new Runnable() {
		@Override
		public void run() {
			ReentrantLock lock = getLock();

			lock.lock();
			try {
				if (installation.isDestroyed()) {
					return;
				}

				// pendingModules is positive for construction, negative for deconstruction and
				// zero when nothing is pending.
				if (pendingModules > 0) {
					// Construction
					incModules(pendingModules);
				} else if (pendingModules < 0) {
					/**
					 * Deconstruction. Condition is that a minimum specialized
					 * capacity is maintained.
					 */
					long deconstructCount = -pendingModules;
					// Keep at least the specified count: when specifiedModules exceeds the modules
					// left after removal, shrink the removal by the allocation headroom. Example:
					// modules=10, pending=-4, specified=8, allocated=7 gives headroom 1, so 3 are
					// removed.
					if (specifiedModules > modules + pendingModules) {
						deconstructCount -= Math
								.min(-pendingModules, allocatedModules
										- (modules + pendingModules));
					}

					// The reduction can cancel the whole removal. Then nothing is returned to the
					// store and the pending state is still cleared below.
					if (deconstructCount > 0) {
						// Remove modules, return construction materials to
						// store
						incModules(-deconstructCount);

						FreightStore freightStore = installation
								.getInstallationContainer().getFreightStore();
						for (ManifestItem manifestItem : getConstructionManifest()) {
							// Each deconstructed module gives back one full construction manifest,
							// scaled by the count actually removed.
							freightStore.addUpdate(new FreightItem(
									manifestItem.getType(), manifestItem
											.getVolume() * deconstructCount));
						}

						// Reduce allocation
						if (allocatedModules > specifiedModules) {
							// Allocation never drops below the modules still installed, so the
							// factory keeps what it has built.
							allocatedModules = Math.max(modules,
									specifiedModules);
							installation.getIndustrialModel()
									.checkAllocation();
						}

						// A factory that falls to zero modules through deconstruction destroys
						// itself. The return skips the notifications and the rescheduling below.
						if (modules == 0) {
							destroy();
							return;
						}
					}
				}

				// Module construction complete
				pendingModules = 0;
				pendingModulesConstructionTimeMillans = 0;
				pendingModulesCompletionTimeMillans = 0;

				fireModulesUpdated();
				installation.getInstallationContainer().fireHullModelUpdated();
				// Reschedule, because one construction round covers at most
				// getMaxConcurrentModuleConstruction modules and more may still be needed.
				scheduleModuleConstruction();
			} finally {
				lock.unlock();
			}
		}

		@Override
		public String toString() {
			return "AbstractFactory.factoryConstructionRunnable";
		}
	};

	private final Runnable moduleConstructionCheck = new Runnable() {
		@Override
		public void run() {
			scheduleModuleConstruction();
		}

		@Override
		public String toString() {
			return "AbstractFactory.moduleConstructionCheck";
		}
	};

	private final Runnable constructRunnable = new Runnable() {
		@Override
		public void run() {
			scheduleModuleConstruction();
			fireModulesUpdated();
		}

		@Override
		public String toString() {
			return "AbstractFactory.constructRunnable";
		}
	};

	private final Runnable taskCheck = new Runnable() {
		@Override
		public void run() {
			scheduleTask();
		}

		@Override
		public String toString() {
			return "AbstractFactory.taskCheck";
		}
	};

	private final Runnable checkBuffer = new Runnable() {
		@Override
		public void run() {
			ReentrantLock lock = getLock();

			lock.lock();
			try {
				// The runnable rechecks the task type under the lock, because the task may have
				// changed since the runnable was queued.
				if (task instanceof FactoryBufferedTask) {
					checkBuffer((FactoryBufferedTask) task, false);
				}
			} finally {
				lock.unlock();
			}
		}

		@Override
		public String toString() {
			return "AbstractFactory.checkBuffer";
		}
	};

	private final Runnable tryTask = new Runnable() {
		@Override
		public void run() {
			scheduleTask(true);
		}

		@Override
		public String toString() {
			return "AbstractFactory.tryTask";
		}
	};

	private Faction bottleneckFaction = null;

	@Override
	public void init(DiasporaContext context, Installation installation) {
		this.context = context;
		this.installation = installation;
		efficiencyModel.init(context);
		utilizationModel.init(context);
	}

	@Override
	public void destroy() {
		ReentrantLock lock = getLock();

		lock.lock();
		try {
			installation.getIndustrialModel().removeFactory(this);
			if (observedFreightStore != null) {
				observedFreightStore.removeCapacityListener(this);
			}
			if (bottleneckFaction != null) {
				bottleneckFaction.removeBottleneckedFactory(this);
				bottleneckFaction = null;
			}
			destroyed = true;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean isDestroyed() {
		ReentrantLock lock = getLock();

		lock.lock();
		try {
			return destroyed;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void manufacturingComplete(FactoryManufacturingTask factoryTask) {
		ReentrantLock lock = getLock();

		lock.lock();
		try {
			// A completion that arrives after destruction, or after every module is gone, is
			// dropped without storing output.
			if (isDestroyed() || modules == 0) {
				return;
			}

			// Add output to FreightStore
			FreightItem output = factoryTask.getOutput();
			// postManufacture runs before the output is stored. A false result drops the task and
			// throws the output away.
			if (output == null || !postManufacture()) {
				// spec needs change, etc.
				task = null;
				fireTaskUpdated();
				lastInsufficientConstructionFreightStoreSequenceNumber = -1;
				lastInsufficientManufacturingFreightStoreSequenceNumber = -1;
				scheduleTask();
				return;
			}
			// addUpdate may reduce the item's volume by whatever the store accepts. The check
			// below reads the remainder.
			installation.getInstallationContainer().getFreightStore()
					.addUpdate(output);

			/**
			 * If output remains after adding it to the store and the
			 * specialization is unchanged, buffer the remainder and retry
			 * later. Otherwise schedule a new task.
			 */
			if (output.getVolume() == 0
					|| desiredSpecialization != getSpecialization()) {
				task = null;
				fireTaskUpdated();
				lastInsufficientConstructionFreightStoreSequenceNumber = -1;
				lastInsufficientManufacturingFreightStoreSequenceNumber = -1;
				scheduleTask();
			} else {
				// Output the store could not take is held in a buffered task and retried every
				// 10000 real Millans until it fits.
				task = new FactoryBufferedTask(output);
				fireTaskUpdated();
				context.getTaskManager().scheduleReal(
						new TaskCompletion(task), 10000L);
				taskDescriptor = new TaskDescriptor(
						task.getDescription(),
						manufacturingSuspended ? TaskState.PendingSuspended
								: TaskState.Active);
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void checkBuffer(FactoryBufferedTask factoryTask,
			boolean reschedule) {
		ReentrantLock lock = getLock();

		lock.lock();
		try {
			// The installation is null before init. Either null or destroyed makes a queued check
			// a no-op.
			if (installation == null || destroyed) {
				return;
			}

			checkBottleneck();

			// Add output to FreightStore
			FreightItem output = factoryTask.getOutput();
			FreightStore freightStore = installation.getInstallationContainer()
					.getFreightStore();
			if (freightStore == null) {
				return;
			}

			if (output == null) {
				// spec needs change, etc.
				task = null;
				fireTaskUpdated();
				lastInsufficientConstructionFreightStoreSequenceNumber = -1;
				lastInsufficientManufacturingFreightStoreSequenceNumber = -1;
				scheduleTask();
				return;
			}
			freightStore.addUpdate(output);

			/**
			 * If output remains after adding it to the store and the
			 * specialization is unchanged, keep the buffered task. Otherwise
			 * schedule a new task.
			 */
			if (output.getVolume() == 0
					|| desiredSpecialization != getSpecialization()) {
				task = null;
				fireTaskUpdated();
				lastInsufficientConstructionFreightStoreSequenceNumber = -1;
				lastInsufficientManufacturingFreightStoreSequenceNumber = -1;
				scheduleTask();
			} else {
				// Only the timed completion passes reschedule=true. Checks triggered by capacity
				// changes leave the existing timer in place, so they do not stack.
				if (reschedule) {
					context.getTaskManager().scheduleReal(
							new TaskCompletion(task), 10000L);
				}
				taskDescriptor = new TaskDescriptor(
						task.getDescription(),
						manufacturingSuspended ? TaskState.PendingSuspended
								: TaskState.Active);
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Installation getInstallation() {
		return installation;
	}

	@Override
	public void specializationComplete(FactorySpecializationTask factoryTask) {
		ReentrantLock lock = getLock();

		lock.lock();
		try {
			setSpecialization(factoryTask.getPendingSpecialization());
			task = null;
			fireTaskUpdated();
			lastInsufficientConstructionFreightStoreSequenceNumber = -1;
			lastInsufficientManufacturingFreightStoreSequenceNumber = -1;
			scheduleTask();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public TaskDescriptor getTaskDescriptor() {
		return taskDescriptor;
	}

	@Override
	public TimeProgress getTaskProgress() {
		if (task != null) {
			return task.getProgress(context.getClock().getTimeInMillans());
		}

		return null;
	}

	private void scheduleModuleConstruction() {
		ReentrantLock lock = getLock();

		lock.lock();
		try {
			if (installation.isDestroyed() || constructionSuspended) {
				return;
			}

			// Only one construction or deconstruction batch runs at a time. A new one is planned
			// only after factoryConstructionRunnable clears pendingModules.
			if (pendingModules != 0) {
				return;
			}

			// Calculate module change
			long moduleDifference = specifiedModules - modules;

			FreightStore freightStore = installation
					.getInstallationContainer().getFreightStore();

			if (freightStore == null) {
				return;
			}

			long timeInMillans = context.getClock().getTimeInMillans();

			if (moduleDifference > 0) {
				// Can only construct allocatable modules
				long allocatableModules = allocatedModules - modules;
				if (allocatableModules > 0) {
					// Only try with a new freight manifest
					if (freightStore.getStoreSequenceNumber() != lastInsufficientConstructionFreightStoreSequenceNumber) {
						/**
						 * Start construction with as many modules as possible.
						 */
						LinkedList<FreightType> missingFreightTypes = new LinkedList<FreightType>();
						// acquire takes materials for up to the requested number of modules and
						// returns how many were actually covered.
						long acquiredModules = freightStore.acquire(
								getConstructionManifest(),
								new LinkedList<FreightItem>(),
								Math.min(getMaxConcurrentModuleConstruction(),
										allocatableModules),
								missingFreightTypes);
						if (acquiredModules > 0) {
							pendingModules = acquiredModules;
							pendingModulesConstructionTimeMillans = getModuleConstructionTimeInMillans(pendingModules);
							pendingModulesCompletionTimeMillans = timeInMillans
									+ pendingModulesConstructionTimeMillans;

							context.getTaskManager().scheduleAbsolute(
									factoryConstructionRunnable,
									pendingModulesCompletionTimeMillans);
						} else {
							// Remember the store sequence number, so no retry happens until the
							// store contents change.
							lastInsufficientConstructionFreightStoreSequenceNumber = freightStore
									.getStoreSequenceNumber();
							if (missingFreightTypes.size() > 0) {
								missingConstructionMaterial = missingFreightTypes
										.getFirst();
							}
							scheduleModuleConstructionCheck();
						}
					} else {
						scheduleModuleConstructionCheck();
					}
				} else {
					scheduleModuleConstructionCheck();
				}
			} else if (moduleDifference < 0) {
				// Deconstruction of modules
				long deconstructionCount = Math.min(-moduleDifference,
						getMaxConcurrentModuleConstruction());
				// The return value is discarded, but the call still makes a skill check.
				getModuleConstructionTimeInMillans(-deconstructionCount);

				pendingModules = -deconstructionCount;
				pendingModulesConstructionTimeMillans = getModuleConstructionTimeInMillans(pendingModules);
				pendingModulesCompletionTimeMillans = timeInMillans
						+ pendingModulesConstructionTimeMillans;

				context.getTaskManager().scheduleAbsolute(
						factoryConstructionRunnable,
						pendingModulesCompletionTimeMillans);
			} else if (specifiedModules == 0 && modules == 0) {
				destroy();
			}
		} finally {
			lock.unlock();
		}
	}

	private final void scheduleModuleConstructionCheck() {
		context.getTaskManager().scheduleReal(moduleConstructionCheck,
				5000L);
	}

	@Override
	public TimedTaskProgress getConstructionProgress() {
		if (constructionSuspended) {
			return TimedTaskProgress.getPending("Suspended");
		} else if (pendingModules != 0 && pendingModulesCompletionTimeMillans > 0) {
			String label;
			if (pendingModules > 0) {
				label = "Construction [" + pendingModules + "]";
			} else {
				label = "Deconstruction [" + -pendingModules + "]";
			}
			return TimedTaskProgress.getProgress(label, context.getClock()
					.getTimeInMillans(),
					pendingModulesConstructionTimeMillans,
					pendingModulesCompletionTimeMillans);
		} else if (specifiedModules == 0) {
			return null;
		} else if (allocatedModules > modules) {
			if (missingConstructionMaterial != null) {
				return TimedTaskProgress.getPending("Pending"
						+ " [" + missingConstructionMaterial
						+ "]");
			}
			return TimedTaskProgress.getPending("Pending");
		} else if (specifiedModules > modules) {
			// allocation does not yet cover the specified modules
			return TimedTaskProgress.getPending("Pending [unit construction]");
		} else {
			return TimedTaskProgress.getComplete();
		}
	}

	@Override
	public FactoryTask getTask() {
		return task;
	}

	public boolean setTask(FactoryTask factoryTask) {
		// An invalid task is logged and clears the current task, so the factory goes idle.
		if (factoryTask != null && !factoryTask.isValid()) {
			logger.warning(manufacturingParameters + " " + factoryTask
					+ " invalid: "
					+ installation.getInstallationContainer());
			task = null;
			return false;
		}
		task = factoryTask;

		if (factoryTask != null) {
			taskDescriptor = new TaskDescriptor(
					factoryTask.getDescription(),
					manufacturingSuspended ? TaskState.PendingSuspended
							: TaskState.Active);
		}

		return true;
	}

	@Override
	public void recover() {
		installation.getInstallationContainer().getFleetMember()
				.addFleetMemberListener(this);

		// Listen to capacity changes in freight store
		observedFreightStore = installation.getInstallationContainer()
				.getFreightStore();
		if (observedFreightStore != null) {
			observedFreightStore.addCapacityListener(this);
		}

		// Restore pending modules etc.
		if (pendingModules != 0) {
			// On restore, a pending batch is rescheduled at its saved absolute completion time.
			// Negative times are clamped to 0.
			context.getTaskManager().scheduleAbsolute(
					factoryConstructionRunnable,
					Math.max(0, pendingModulesCompletionTimeMillans));
		} else {
			scheduleModuleConstruction();
		}

		// Restore current task
		if (task != null) {
			taskDescriptor = new TaskDescriptor(
					task.getDescription(),
					manufacturingSuspended ? TaskState.PendingSuspended
							: TaskState.Active);
			// Set task completion alarm
			context.getTaskManager().scheduleAbsolute(new TaskCompletion(task),
					Math.max(0, task.getCompletionTimeMillans()));
		} else {
			scheduleTask();
		}
	}

	@Override
	public long getModules() {
		return modules;
	}

	public void setModules(long modules) {
		this.modules = modules;
	}

	protected boolean incModules(long modules) {
		this.modules += modules;
		// Modules never go below zero.
		if (this.modules < 0) {
			this.modules = 0;
		}

		return true;
	}

	@Override
	public FreightType getSpecialization() {
		if (manufacturingParameters == null) {
			return null;
		}

		return manufacturingParameters.getType();
	}

	public void setSpecialization(FreightType specialization) {
		if (specialization == null) {
			manufacturingParameters = null;
		} else {
			manufacturingParameters = getManufacturingParameters(specialization);
		}
	}

	public FreightType getDesiredSpecialization() {
		return desiredSpecialization;
	}

	public void setDesiredSpecialization(FreightType desiredSpecialization) {
		this.desiredSpecialization = desiredSpecialization;
	}

	@Override
	public void updateDesiredSpecialization(FreightType desiredSpecialization) {
		this.desiredSpecialization = desiredSpecialization;
		lastInsufficientConstructionFreightStoreSequenceNumber = -1;
		lastInsufficientManufacturingFreightStoreSequenceNumber = -1;

		// Check buffer queue and any current task, if these are spec type
		checkBuffer();

		ReentrantLock lock = getLock();

		lock.lock();
		try {
			// A specialization change already in progress is cancelled, so scheduleTask can start
			// one toward the new target.
			if (task != null && task instanceof FactorySpecializationTask) {
				((FactorySpecializationTask) task).cancel();
				task = null;
			}

			fireTaskUpdated();

			scheduleTask();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public long getAllocatedModules() {
		return allocatedModules;
	}

	@Override
	public long getSpecifiedModules() {
		return specifiedModules;
	}

	@Override
	public long incAndGetSpecifiedModules(long deltaModules) {
		// The sum is clamped at zero in setSpecifiedModules, and the clamped value is returned.
		updateSpecifiedModules(specifiedModules + deltaModules);
		return specifiedModules;
	}

	public void setAllocatedModules(long allocatedModules) {
		this.allocatedModules = allocatedModules;
	}

	public void setSpecifiedModules(long specifiedModules) {
		this.specifiedModules = Math.max(0, specifiedModules);
	}

	@Override
	public void updateSpecifiedModules(long specifiedModules) {
		if (this.specifiedModules != specifiedModules) {
			setSpecifiedModules(specifiedModules);

			/**
			 * Reduce allocation, but not below the installed modules, if
			 * allocation exceeds specified modules.
			 */
			if (specifiedModules < allocatedModules) {
				allocatedModules = Math.max(modules, specifiedModules);
			}
			fireModulesUpdated();
			installation.getIndustrialModel().checkAllocation();
			scheduleModuleConstruction();
		}
	}

	@Override
	public void updateAllocatedModules(long allocatedModules) {
		if (this.allocatedModules != allocatedModules) {
			this.allocatedModules = allocatedModules;
			// A change in allocation clears the material memo, so construction is retried at once
			// on the task manager.
			lastInsufficientConstructionFreightStoreSequenceNumber = -1;
			missingConstructionMaterial = null;
			context.getTaskManager().execute(constructRunnable);
		}
	}

	public long getPendingModules() {
		return pendingModules;
	}

	public void setPendingModules(long pendingModules) {
		this.pendingModules = pendingModules;
	}

	public long getPendingModulesConstructionTimeMillans() {
		return pendingModulesConstructionTimeMillans;
	}

	public void setPendingModulesConstructionTimeMillans(
			long pendingModulesConstructionTimeMillans) {
		this.pendingModulesConstructionTimeMillans = pendingModulesConstructionTimeMillans;
	}

	public long getPendingModulesCompletionTimeMillans() {
		return pendingModulesCompletionTimeMillans;
	}

	public void setPendingModulesCompletionTimeMillans(
			long pendingModulesCompletionTimeMillans) {
		this.pendingModulesCompletionTimeMillans = pendingModulesCompletionTimeMillans;
	}

	/**
	 * Every factory shares one global lock, so code nested under it does not deadlock, since the
	 * lock is reentrant.
	 */
	protected final ReentrantLock getLock() {
		return BigLock.getLock();
	}

	/**
	 * Time for module construction, derived from the factory type's
	 * construction time, scaled by the installation's construction mastery
	 * and adjusted by a construction skill check.
	 */
	private long getModuleConstructionTimeInMillans(long deltaModules) {
		SkillModel skillModel = installation.getInstallationContainer()
				.getSkillModel();
		AttributeModel attributeModel = installation
				.getInstallationContainer().getAttributeModel();
		// Mastery is floored at 1, which avoids dividing by zero. Time scales by sqrt(50/mastery):
		// mastery 50 gives x1.0 and mastery 200 gives x0.5.
		int effectiveMasteryLevel = Math.max(1,
				skillModel.getMasteryLevel(Skill.Construction, attributeModel));

		double effectiveModuleConstructionTimeMillans = getFactoryType()
				.getConstructionParameters().getConstructionTimeMillans()
				* Math.sqrt(50.0 / effectiveMasteryLevel);

		// The skill check scales the time by 1.25, 1.1 or 0.9. Any other result leaves it
		// unchanged.
		switch (skillModel.skillCheck(Skill.Construction, attributeModel, 0)) {
		case CriticalFailure:
			return (long) (effectiveModuleConstructionTimeMillans * 1.25);
		case MarginalFailure:
			return (long) (effectiveModuleConstructionTimeMillans * 1.1);
		case CriticalSuccess:
			return (long) (effectiveModuleConstructionTimeMillans * 0.9);
		default:
			return (long) effectiveModuleConstructionTimeMillans;
		}
	}

	/**
	 * Time for a set of input batches to reach completion will be a factor of
	 * the base manufacturing time for this factory's current specialization and
	 * the capacity of the factory when the task is scheduled, adjusted by
	 * skill mastery, infrastructure and a skill check.
	 */
	private long getManufacturingTimeInMillans() {
		Skill skill = getFactoryType().getSkill();
		AttributeModel attributeModel = installation
				.getInstallationContainer().getAttributeModel();
		SkillModel skillModel = installation.getInstallationContainer()
				.getSkillModel();
		int effectiveMasteryLevel = Math.max(1,
				skillModel.getMasteryLevel(skill, attributeModel));

		double effectiveManufacturingTimeSeconds = getRawManufacturingTimeInMillans()
				* Math.sqrt(50.0 / effectiveMasteryLevel);

		// Account for increase in efficiency available from supply lines etc.
		double infrastructureModifier = installation
				.getInstallationContainer().getFleetMember()
				.getInfrastructureFactor();
		long allocatedModules = installation.getIndustrialModel()
				.getAllocatedModules();
		// The infrastructure speed-up is capped at 25%. With factor 2 and 8 allocated modules,
		// time is multiplied by 1 - 0.25*0.25 = 0.9375.
		if (infrastructureModifier > allocatedModules) {
			effectiveManufacturingTimeSeconds *= 0.75;
		} else {
			// If the industrial model reports zero allocated modules, this divides by zero and the
			// double result is not finite.
			effectiveManufacturingTimeSeconds *= 1 - (infrastructureModifier / allocatedModules)
					* 0.25;
		}

		switch (skillModel.skillCheck(skill, attributeModel, 0)) {
		case CriticalFailure:
			return (long) (effectiveManufacturingTimeSeconds * 1.25);
		case MarginalFailure:
			return (long) (effectiveManufacturingTimeSeconds * 1.1);
		case CriticalSuccess:
			return (long) (effectiveManufacturingTimeSeconds * 0.9);
		default:
			return (long) effectiveManufacturingTimeSeconds;
		}
	}

	/**
	 * Return production time without considering skill level of the
	 * installation. The dependency on scale is dampened by an exponent of 0.9.
	 */
	private long getRawManufacturingTimeInMillans() {
		double baseManufacturingTimeSeconds = getBaseManufacturingTimeMillans();

		ManufacturingParameters manufacturingParameters = getManufacturingParameters();
		if (manufacturingParameters == null) {
			// The time per module falls as modules^-0.1. With 100 modules, base*63.1/100 is about
			// 0.63*base. Zero modules divides by zero.
			return (long) (baseManufacturingTimeSeconds
					* Math.pow(modules, 0.9) / modules);
		} 
		return (long) (baseManufacturingTimeSeconds
				* Math.pow(modules, 0.9) / modules
				* manufacturingParameters.getComplexity());
	}

	/**
	 * Maximum number of modules this installation can construct or
	 * deconstruct at a time.
	 */
	private long getMaxConcurrentModuleConstruction() {
		// Example: 8 modules at build rate 1 gives 1 + 1.6*4 = 7.4, truncated to 7. At least 1 is
		// always allowed.
		return (long) (1 + 1.6 * Math.pow(modules, 0.666d)
				* context.getSettingsManager().getPlayerBuildRate());
	}

	@Override
	public boolean isManufacturingSuspended() {
		ReentrantLock lock = getLock();

		lock.lock();
		try {
			return manufacturingSuspended;
		} finally {
			lock.unlock();
		}
	}

	public void setManufacturingSuspended(boolean manufacturingSuspended) {
		this.manufacturingSuspended = manufacturingSuspended;
	}

	@Override
	public void updateManufacturingSuspended(boolean manufacturingSuspended) {
		ReentrantLock lock = getLock();

		lock.lock();
		try {
			this.manufacturingSuspended = manufacturingSuspended;

			// Update status on any active task
			if (task != null) {
				taskDescriptor = new TaskDescriptor(
						task.getDescription(),
						manufacturingSuspended ? TaskState.PendingSuspended
								: TaskState.Active);
			}

			// Trigger task schedule in case options have changed
			scheduleTask();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean isConstructionSuspended() {
		ReentrantLock lock = getLock();

		lock.lock();
		try {
			return constructionSuspended;
		} finally {
			lock.unlock();
		}
	}

	public void setConstructionSuspended(boolean constructionSuspended) {
		this.constructionSuspended = constructionSuspended;
	}

	@Override
	public void updateConstructionSuspended(boolean constructionSuspended) {
		ReentrantLock lock = getLock();

		lock.lock();
		try {
			this.constructionSuspended = constructionSuspended;

			// Update allocation to reflect removal/addition of capacity
			installation.getIndustrialModel().checkAllocation();
			scheduleModuleConstruction();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Attempts to schedule a new task.
	 */
	private void scheduleTask() {
		scheduleTask(false);
	}

	/**
	 * Attempts to schedule a new task.
	 */
	private void scheduleTask(boolean skipTaskCheck) {
		if (installation == null) {
			return;
		}

		if (installation.getInstallationContainer().isDestroyed() || isDestroyed()) {
			return;
		}

		ReentrantLock lock = getLock();

		lock.lock();
		try {
			checkBottleneck();

			if (task != null) {
				return;
			}

			if (manufacturingSuspended) {
				taskDescriptor = new TaskDescriptor("Suspended",
						TaskState.Suspended);
				return;
			}

			taskDescriptor = new TaskDescriptor("Idle", TaskState.Idle);

			long timeInMillans = context.getClock().getTimeInMillans();

			// A mismatch between the desired and current specialization always starts a changeover
			// before any manufacturing, even when nothing else is possible.
			if (desiredSpecialization != getSpecialization()) {
				// Specialization change
				long specializationCompletionRatePerMillan = getBaseSpecializationTimeMillans();
				// The same value serves as both the rate argument and the duration.
				if (setTask(new FactorySpecializationTask(desiredSpecialization,
						specializationCompletionRatePerMillan, timeInMillans
								+ specializationCompletionRatePerMillan))) {
					// Schedule specialization change
					context.getTaskManager().scheduleAbsolute(
							new TaskCompletion(task),
							task.getCompletionTimeMillans());
				}
				return;
			}

			FreightStore freightStore = installation
					.getInstallationContainer().getFreightStore();

			// If manufacturing options exist...
			if (manufacturingParameters != null && modules > 0) {
				/**
				 * If manufacturing is possible, attempt to start an new
				 * manufacturing task.
				 */
				if (preManufacture()) {
					/**
					 * Only check for materials if the sequence number for the
					 * freight store has changed since the last manufacturing
					 * material check.
					 */
					if (freightStore.getStoreSequenceNumber() != lastInsufficientManufacturingFreightStoreSequenceNumber) {
						// Buffer for insufficient freight descriptions
						List<FreightItem> insufficientFreight = new LinkedList<FreightItem>();
						LinkedList<FreightType> missingFreightTypes = new LinkedList<FreightType>();

						// Material inputs of a batch
						List<ManifestItem> kitMaterials = getManufacturingManifest();

						/**
						 * Without a manifest the task takes no inputs, so a
						 * batch per module is scheduled without acquiring
						 * materials.
						 */
						if (kitMaterials == null) {
							long taskTimeMillans = getManufacturingTimeInMillans();
							long millansPerBatch = taskTimeMillans;
							FreightItem output = getOutput(modules,
									insufficientFreight);
							if (output != null) {
								if (setTask(new FactoryManufacturingTask(
										output, millansPerBatch, timeInMillans
												+ taskTimeMillans))) {
									// Schedule manufacturing completion
									efficiencyModel.startBatch(modules,
											modules, taskTimeMillans);
									utilizationModel.startBatch(taskTimeMillans);
									periManufacture();
									context.getTaskManager().scheduleAbsolute(
											new TaskCompletion(task),
											task.getCompletionTimeMillans());
								}
							}
							return;
						}
						/**
						 * Material inputs to production batch exist.
						 */
						long currentlyAvailableModules = freightStore.acquire(
								getManufacturingManifest(),
								insufficientFreight, modules,
								missingFreightTypes);
						if (currentlyAvailableModules > 0) {
							/**
							 * Materials allow manufacturing of some number of
							 * batches.
							 */
							long taskTimeMillans = getManufacturingTimeInMillans();
							// A partial batch takes proportionally less time. With 3 of 10 modules
							// supplied, it takes 30% of the full time.
							if (currentlyAvailableModules < modules
									&& modules > 0) {
								// Scale time to the batches acquired
								taskTimeMillans = (long) (taskTimeMillans * (currentlyAvailableModules / (double) modules));
							}
							long millansPerBatch = taskTimeMillans;
							FreightItem output = getOutput(
									currentlyAvailableModules,
									insufficientFreight);
							if (output != null) {
								if (setTask(new FactoryManufacturingTask(
										output, millansPerBatch, timeInMillans
												+ taskTimeMillans))) {
									// Schedule manufacturing completion
									efficiencyModel
											.startBatch(
													currentlyAvailableModules,
													modules, taskTimeMillans);
									utilizationModel.startBatch(taskTimeMillans);
									periManufacture();
									context.getTaskManager().scheduleAbsolute(
											new TaskCompletion(task),
											task.getCompletionTimeMillans());
								}
							}
							return;
						}
						// Not enough material to make at least one batch
						if (missingFreightTypes.size() > 0) {
							missingManufacturingMaterial = missingFreightTypes
									.getFirst();
							taskDescriptor = new TaskDescriptor("Awaiting "
									+ missingManufacturingMaterial,
									TaskState.Blocked);
						} else {
							taskDescriptor = new TaskDescriptor(
									"Awaiting materials", TaskState.Blocked);
						}
						lastInsufficientManufacturingFreightStoreSequenceNumber = freightStore
								.getStoreSequenceNumber();
						efficiencyModel.setBlockedStartMillans(timeInMillans);
					} else {
						if (missingManufacturingMaterial != null) {
							taskDescriptor = new TaskDescriptor("Awaiting "
									+ missingManufacturingMaterial,
									TaskState.Blocked);
						} else {
							taskDescriptor = new TaskDescriptor(
									"Awaiting materials", TaskState.Blocked);
						}
						efficiencyModel.setBlockedStartMillans(timeInMillans);
					}
				}
			}

			/**
			 * No task was started; check again later unless this was a
			 * one-off attempt.
			 */
			if (!skipTaskCheck) {
				// Any path that does not start a task, including a blocked one, polls again after
				// 5000 real Millans. tryTask passes true so it does not add a second poll.
				scheduleTaskCheck();
			}
		} finally {
			// Runs on every exit, including the early return when a task is already in progress.
			fireTaskUpdated();
			lock.unlock();
		}
	}

	private final void scheduleTaskCheck() {
		context.getTaskManager().scheduleReal(taskCheck,
				5000L);
	}

	protected void fireTaskUpdated() {
		if (installation != null) {
			installation.getIndustrialModel().fireTaskUpdated();
		}
	}

	protected void fireModulesUpdated() {
		// Fires the same task event on the industrial model as fireTaskUpdated.
		if (installation != null) {
			installation.getIndustrialModel().fireTaskUpdated();
		}
	}

	/**
	 * Returns the manufacturing manifest for the current production
	 * specialization.
	 */
	protected List<ManifestItem> getManufacturingManifest() {
		ManufacturingParameters manufacturingParameters = getManufacturingParameters();
		if (manufacturingParameters == null) {
			return null;
		} 
		return manufacturingParameters.getBatchConstituents();
	}

	/**
	 * Returns outputs to be manufactured for a specific manufacturing task.
	 */
	protected FreightItem getOutput(long completedModules,
			List<FreightItem> insufficientFreightItems) {
		ManufacturingParameters manufacturingParameters = getManufacturingParameters();
		if (manufacturingParameters == null) {
			return null;
		}

		return new FreightItem(manufacturingParameters.getType(),
				completedModules * manufacturingParameters.getBatchOutput());
	}

	/**
	 * Returns the materials required to construct a module of this factory
	 * type.
	 */
	@Override
	public List<ManifestItem> getConstructionManifest() {
		return getFactoryType().getConstructionParameters().getMaterials();
	}

	/**
	 * Return model for factory efficiency.
	 */
	public FactoryEfficiencyModel getEfficiencyModel() {
		return efficiencyModel;
	}

	/**
	 * Set (restore) factory efficiency model.
	 */
	public void setEfficiencyModel(FactoryEfficiencyModel efficiencyModel) {
		this.efficiencyModel = efficiencyModel;
	}

	/**
	 * Return efficiency for this factory.
	 */
	@Override
	public Efficiency getEfficiency() {
		return efficiencyModel.getEfficiency();
	}

	/**
	 * Return model for factory utilization.
	 */
	public FactoryUtilizationModel getUtilizationModel() {
		return utilizationModel;
	}

	/**
	 * Set (restore) factory utilization model.
	 */
	public void setUtilizationModel(FactoryUtilizationModel utilizationModel) {
		this.utilizationModel = utilizationModel;
	}

	/**
	 * Return utilization for this factory.
	 */
	@Override
	public Utilization getUtilization() {
		return utilizationModel.getUtilization();
	}

	@Override
	public boolean isComplete() {
		return modules == allocatedModules;
	}

	/**
	 * Destroy specified modules. Resources are not recovered from destroyed
	 * modules.
	 */
	@Override
	public void destroyModules(long modules) {
		this.modules = Math.max(0, this.modules - modules);
		lastInsufficientConstructionFreightStoreSequenceNumber = -1;
		fireModulesUpdated();
		scheduleModuleConstruction();
	}

	/**
	 * Returns the parameters for the current production specialization.
	 */
	@Override
	public ManufacturingParameters getManufacturingParameters() {
		return manufacturingParameters;
	}

	/**
	 * Base manufacturing time in Millans for this installation to produce
	 * modules of its current production specialization.
	 */
	protected abstract long getBaseManufacturingTimeMillans();

	/**
	 * Returns parameters for the specified manufacturing specialization.
	 */
	protected abstract ManufacturingParameters getManufacturingParameters(
			FreightType specialization);

	/**
	 * Returns the Millans requred for specialization migration for this
	 * factory.
	 */
	protected abstract long getBaseSpecializationTimeMillans();

	@Override
	public FreightType[] getManufacturingOptions() {
		return getFactoryType().getOutputOptions();
	}

	@Override
	public void freightStoreCapacityChanged(FreightStore freightStore,
			FreightType freightType) {
		// Space freed for the output type may let buffered output drain. A change to the missing
		// input type may unblock a new task.
		if (freightType == getSpecialization()) {
			checkBuffer();
		} else if (freightType == missingManufacturingMaterial) {
			tryTask();
		}
	}

	@Override
	public void freightStoreCapacityChanged(FreightStore freightStore) {
		checkBuffer();
	}

	protected void checkBuffer() {
		if (context == null) {
			return;
		}

		/**
		 * Queue a runnable to check for installation and buffer availability
		 * and, if available, resume (or start) manufacturing.
		 */
		context.getTaskManager().execute(checkBuffer);
	}

	protected void tryTask() {
		if (context == null) {
			return;
		}

		/**
		 * Queue a runnable to check for material availability and,
		 * if available, resume (or start) manufacturing.
		 */
		context.getTaskManager().scheduleReal(tryTask, 100 + context.getRandomizer().nextInt(100));
	}

	/**
	 * May be implemented by factories to modify/adjust input and components
	 * prior to manufacturing. Return true to proceed with manufacturing, false
	 * to abort.
	 * 
	 * @return must return true to proceed with manufacturing
	 */
	protected boolean preManufacture() {
		return true;
	}

	/**
	 * May be implemented by factories to perform actions/calculations when a
	 * manufacturing task has been started.
	 */
	protected void periManufacture() {
	}

	/**
	 * Notify listeners of bottleneck status if necessary.
	 */
	@Override
	public void checkBottleneck() {
		Utilization utilization = getUtilization();
		// A factory counts as a bottleneck only when its built modules equal the specified count
		// and utilization is at or above the faction threshold percentage.
		boolean isFullyAllocated = getModules() == getSpecifiedModules();
		Faction faction = getInstallation().getInstallationContainer()
				.getFaction();
		if (faction != null) {
			double bottleneckThreshold = faction.getBottleneckThreshold() / 100d;
			if (isFullyAllocated && bottleneckFaction == null
					&& utilization.getUtilization() >= bottleneckThreshold) {
				bottleneckFaction = faction;
				faction.addBottleneckedFactory(this);
			} else if (bottleneckFaction != null
					&& (!isFullyAllocated || utilization.getUtilization() < bottleneckThreshold)) {
				bottleneckFaction = null;
				faction.removeBottleneckedFactory(this);
			}
		}
	}

	/**
	 * May be implemented by factories to perform checks when a manufacturing
	 * task completes, before its output is stored. Return true to continue
	 * manufacturing.
	 * 
	 * @return must return true to proceed with manufacturing, false if manufacturing shold
	 * be suspended
	 */
	protected boolean postManufacture() {
		return true;
	}

	/**
	 * Completes the pending task if it is still the current task.
	 */
	private final class TaskCompletion implements Runnable {
		private final FactoryTask pendingTask;

		public TaskCompletion(FactoryTask task) {
			pendingTask = task;
		}

		@Override
		public void run() {
			ReentrantLock lock = getLock();

			lock.lock();
			try {
				// A completion whose task has since been replaced or cleared does nothing, so
				// stale timers are harmless.
				if (task == pendingTask) {
					task.complete(AbstractFactory.this);
				}
			} finally {
				lock.unlock();
			}
		}
	}

	@Override
	public void fleetMemberNameChanged(FleetMember fleetMember, String name) {
		// Do nothing
	}

	@Override
	public void fleetMemberDesignationChanged(FleetMember fleetMember,
			Designation clazz) {
		// Do nothing
	}

	@Override
	public void fleetMemberHullModelUpdated(FleetMember fleetMember,
			FleetMemberHullModel hullModel) {
		// Do nothing
	}

	@Override
	public void fleetMemberMountsUpdated(FleetMember fleetMember) {
		// Do nothing
	}

	@Override
	public void fleetMemberEquipmentUpdated(FleetMember fleetMember) {
		// Do nothing
	}

	@Override
	public void fleetMemberFactoryAdded(FleetMember fleetMember, Factory factory) {
		// Do nothing
	}

	@Override
	public void fleetMemberFactoryRemoved(FleetMember fleetMember, Factory addedFactory) {
		// Do nothing
	}

	@Override
	public void fleetMemberFacilityAdded(FleetMember fleetMember, Facility facility) {
		// Do nothing
	}

	@Override
	public void fleetMemberFacilityRemoved(FleetMember fleetMember, Facility facility) {
		// Do nothing
	}

	/**
	 * Move the capacity listener registration to the current freight store.
	 */
	@Override
	public void fleetMemberFleetChanged(FleetMember fleetMember, Fleet fleet) {
		if (observedFreightStore != null) {
			observedFreightStore.removeCapacityListener(this);
		}
		// The freight store is looked up again through the installation container after a fleet
		// change, and the listener moves to it.
		observedFreightStore = installation.getInstallationContainer()
				.getFreightStore();
		if (observedFreightStore != null) {
			observedFreightStore.addCapacityListener(this);
		}
	}
}
