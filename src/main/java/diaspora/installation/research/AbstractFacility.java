/*
 * Base class for a research facility built from modules inside an installation, running two
 * independent timed loops under the shared global lock. The construction loop compares the target
 * module count with the built count, acquires construction freight for a batch, and schedules
 * facilityConstructionRunnable to apply the batch; teardown batches return materials instead. The
 * task loop in scheduleTask first switches specialization when the desired one differs, then
 * starts research tasks that may consume manufacturing freight; TaskCompletion finishes a task
 * only if it is still the current one. When freight is short, both loops record the store's
 * sequence number and poll again instead of retrying until the store changes.
 */
package diaspora.installation.research;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.Proficiency;
import diaspora.faction.ProficiencyLevel;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreCapacityListener;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.installation.Installation;
import diaspora.installation.factory.Factory;
import diaspora.renderer.TaskDescriptor;
import diaspora.renderer.TaskState;
import diaspora.renderer.TimeProgress;
import diaspora.renderer.TimedTaskProgress;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberHullModel;
import diaspora.solar.object.fleet.member.FleetMemberListener;
import diaspora.solar.object.fleet.member.Skill;
import diaspora.solar.object.fleet.member.SkillModel;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * Also listens to its fleet member so that the freight-store capacity listener can follow the
 * container when it changes fleets; the other listener callbacks do nothing.
 */
public abstract class AbstractFacility implements Facility,
        FreightStoreCapacityListener, FleetMemberListener {
    private static final Logger logger = Logger.getLogger(AbstractFacility.class.getName());

    /**
     * Built modules; the construction runnable changes this, and incModules keeps it at zero or
     * above.
     */
    protected long modules = 0;
    /**
     * Upper bound on how many modules may be built: scheduleModuleConstruction only builds while
     * allocatedModules exceeds modules.
     */
    protected long allocatedModules = 0;
    /**
     * Target module count, kept at zero or above by setSpecifiedModules; a target below the built
     * count starts teardown, and a target of zero with nothing built destroys the facility.
     */
    protected long specifiedModules = 1;
    /**
     * Size of the batch in progress: positive for construction, negative for teardown, zero when
     * nothing is scheduled; a non-zero value blocks a new batch from being scheduled.
     */
    protected long pendingModules;
    protected long pendingModulesConstructionTimeMillans;
    protected long pendingModulesCompletionTimeMillans;
    /**
     * Null means no specialization is active; getSpecialization derives its answer from this
     * field.
     */
    protected ResearchInputParameters researchInputParameters = null;
    protected Proficiency desiredSpecialization = null;

    protected TaskDescriptor taskDescriptor;

    protected FacilityTask task;

    protected DiasporaContext context;

    protected Installation installation;

    /**
     * Store sequence number seen at the last failed construction acquire; -1 forces the next
     * attempt to query the store again.
     */
    protected int lastInsufficientConstructionFreightStoreSequenceNumber = -1;
    protected FreightType missingConstructionMaterial = null;
    /**
     * Same role as the construction field above, but for acquiring research batch materials in
     * scheduleTask.
     */
    protected int lastInsufficientResearchFreightStoreSequenceNumber = -1;
    protected FreightType missingResearchMaterial = null;

    protected boolean suspended;

    private boolean destroyed = false;

    /**
     * Freight store holding this facility's capacity listener, so the listener can be removed from
     * that same store on destroy or fleet change.
     */
    private FreightStore observedFreightStore;

    /**
     * Only stores references; recover registers listeners and starts the timers.
     */
    public void init(DiasporaContext context, Installation installation) {
        this.context = context;
        this.installation = installation;
    }

    @Override
    public void destroy() {
        // Runs under the global lock so that removal from the research model and setting the flag
        // happen together as seen by the timed runnables, which check the destroyed state.
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            this.installation.getResearchModel().removeFacility(this);
            if (observedFreightStore != null) {
                observedFreightStore.removeCapacityListener(this);
            }
            destroyed = true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isDestroyed() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            return destroyed;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Any missing link in the chain from installation to faction knowledge raises
     * NullPointerException, which is caught here and answered with level 1 of the requested
     * proficiency.
     */
    protected ProficiencyLevel getFactionProficiency(Proficiency p) {
        try {
            return installation.getInstallationContainer().getFleetMember().getFleet().getFaction().getFactionKnowledge().get(p);
        } catch (NullPointerException e) {
            return new ProficiencyLevel(p, 1);
        }
    }

    public Installation getInstallation() {
        return installation;
    }

    /**
     * Called when a specialization task completes: applies the new specialization, clears the
     * task, and resets both shortage markers so the next scheduleTask re-queries the store under
     * the new parameters.
     */
    public void specializationComplete(FacilitySpecializationTask facilitySpecializationTask) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            setSpecialization(facilitySpecializationTask.getPendingSpecialization());
            task = null;
            fireTaskUpdated();
            lastInsufficientConstructionFreightStoreSequenceNumber = -1;
            lastInsufficientResearchFreightStoreSequenceNumber = -1;
            scheduleTask();
        } finally {
            lock.unlock();
        }
    }

    public TaskDescriptor getTaskDescriptor() {
        return taskDescriptor;
    }

    /**
     * Returns null when idle; otherwise the progress is measured against the current game clock.
     */
    public TimeProgress getTaskProgress() {
        if (task != null) {
            return task.getProgress(context.getClock().getTimeInMillans());
        }
        return null;
    }

    /**
     * Plans at most one construction or teardown batch; it returns at once while one is pending,
     * suspended, or the installation is gone, and the completion runnable calls it again
     * afterwards.
     */
    private void scheduleModuleConstruction() {
        final ReentrantLock lock = getLock();
        lock.lock();

        try {
            if (installation.isDestroyed() || suspended || pendingModules != 0) {
                return;
            }

            // Positive delta means modules still to build, negative means modules to remove.
            final long delta = specifiedModules - modules;
            final FreightStore freightStore = installation.getInstallationContainer().getFreightStore();
            if (freightStore == null) {
                return;
            }
            final long timeInMillans = context.getClock().getTimeInMillans();

            if (delta > 0) {
                // Building is limited by allocation, not only by the target: with specified 10,
                // allocated 6 and modules 4, only 2 modules can be started.
                final long allocatable = allocatedModules - modules;
                if (allocatable > 0) {
                    // If the store has not changed since the last failure, skip the acquire and
                    // just poll again later.
                    if (freightStore.getStoreSequenceNumber() != lastInsufficientConstructionFreightStoreSequenceNumber) {
                        final LinkedList<FreightType> shortages = new LinkedList<FreightType>();
                        // Requests up to min(concurrency limit, allocatable) sets of the
                        // construction manifest; acquire returns how many sets were obtained and
                        // fills shortages with the missing freight types.
                        final long acquire = freightStore.acquire(getConstructionManifest(), new LinkedList<FreightItem>(), Math.min(getMaxConcurrentModuleConstruction(), allocatable), shortages);
                        if (acquire > 0) {
                            pendingModules = acquire;
                            // Build time comes from the construction skill check, so each batch
                            // rolls anew.
                            pendingModulesConstructionTimeMillans = getModuleConstructionTimeInMillans(pendingModules);
                            pendingModulesCompletionTimeMillans = timeInMillans + pendingModulesConstructionTimeMillans;
                            context.getTaskManager().scheduleAbsolute(facilityConstructionRunnable, pendingModulesCompletionTimeMillans);
                        } else {
                            // Remembering the sequence number stops repeated failing acquires
                            // until the store's contents change.
                            lastInsufficientConstructionFreightStoreSequenceNumber = freightStore.getStoreSequenceNumber();
                            if (shortages.size() > 0) {
                                missingConstructionMaterial = shortages.getFirst();
                            }
                            scheduleModuleConstructionCheck();
                        }
                    } else {
                        scheduleModuleConstructionCheck();
                    }
                } else {
                    scheduleModuleConstructionCheck();
                }
            } else if (delta < 0) {
                // Teardown batches use the same concurrency cap as construction; with modules 20
                // and specified 5 the batch is min(15, cap).
                final long min = Math.min(-delta, getMaxConcurrentModuleConstruction());
                getModuleConstructionTimeInMillans(-min);
                pendingModules = -min;
                pendingModulesConstructionTimeMillans = getModuleConstructionTimeInMillans(pendingModules);
                pendingModulesCompletionTimeMillans = timeInMillans + pendingModulesConstructionTimeMillans;
                context.getTaskManager().scheduleAbsolute(facilityConstructionRunnable, pendingModulesCompletionTimeMillans);
            } else if (specifiedModules == 0 && modules == 0) {
                destroy();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retries construction planning through scheduleReal with a delay of 5000, for waits on
     * allocation or freight.
     */
    private final void scheduleModuleConstructionCheck() {
        context.getTaskManager().scheduleReal(new Runnable() {
            @Override
            public void run() {
                scheduleModuleConstruction();
            }
        }, 5000);
    }

    /**
     * Status checks run in priority order: suspended, batch in progress, no target (null), waiting
     * on materials within the allocation, waiting for allocation beyond it, else complete.
     */
    public TimedTaskProgress getConstructionProgress() {
        if (suspended) {
            return TimedTaskProgress.getPending("Suspended");
        }
        // A completion time of zero means no batch is timed, as the construction runnable resets
        // it to zero.
        if (pendingModules != 0 && pendingModulesCompletionTimeMillans > 0) {
            String label;
            if (pendingModules > 0) {
                label = "Construction [" + pendingModules + "]";
            } else {
                label = "Deconstruction [" + (-pendingModules) + "]";
            }
            return TimedTaskProgress.getProgress(label, context.getClock().getTimeInMillans(), pendingModulesConstructionTimeMillans, pendingModulesCompletionTimeMillans);
        }
        if (specifiedModules == 0) {
            return null;
        }
        if (allocatedModules > modules) {
            if (missingConstructionMaterial != null) {
                return TimedTaskProgress.getPending("Pending [" + missingConstructionMaterial + "]");
            } else {
                return TimedTaskProgress.getPending("Pending");
            }
        }
        if (specifiedModules > modules) {
            return TimedTaskProgress.getPending("Pending [unit construction]");
        }
        return TimedTaskProgress.getComplete();
    }

    public FacilityTask getTask() {
        return task;
    }

    /**
     * Rejects an invalid task by clearing the current one and returning false, so callers skip
     * scheduling its completion.
     */
    public boolean setTask(FacilityTask task) {
        if (task != null && !task.isValid()) {
            logger.warning(researchInputParameters + " " + task + " invalid: " + installation.getInstallationContainer());
            this.task = null;
            return false;
        } else {
            this.task = task;
            if (task != null) {
                // A task started while suspended is shown as pending-suspended rather than active.
                taskDescriptor = new TaskDescriptor(task.getDescription(), suspended ? TaskState.PendingSuspended : TaskState.Active);
            }
            return true;
        }
    }

    /**
     * Restores runtime wiring after the facility's fields are set: listeners are re-registered and
     * any pending batch or task gets its completion timer again.
     */
    public void recover() {
        installation.getInstallationContainer().getFleetMember().addFleetMemberListener(this);
        observedFreightStore = installation.getInstallationContainer().getFreightStore();
        if (observedFreightStore != null) {
            observedFreightStore.addCapacityListener(this);
        }
        if (pendingModules != 0) {
            // A completion time already passed is clamped to zero so the scheduler runs the batch
            // at once.
            context.getTaskManager().scheduleAbsolute(facilityConstructionRunnable, Math.max(0, pendingModulesCompletionTimeMillans));
        } else {
            scheduleModuleConstruction();
        }
        // An existing task resumes with its stored completion time; otherwise scheduling starts
        // from scratch.
        if (task != null) {
            taskDescriptor = new TaskDescriptor(task.getDescription(), suspended ? TaskState.PendingSuspended : TaskState.Active);
            context.getTaskManager().scheduleAbsolute(new TaskCompletion(task), Math.max(0, task.getCompletionTimeMillans()));
        } else {
            scheduleTask();
        }
    }

    public long getModules() {
        return modules;
    }

    /**
     * Plain setter that, unlike the update methods, triggers no scheduling or events; the other
     * plain setters below behave the same way.
     */
    public void setModules(long modules) {
        this.modules = modules;
    }

    /**
     * Subtracting more than exist clamps to zero; for example modules 3 and count -5 gives 0; it
     * always returns true.
     */
    protected boolean incModules(long count) {
        modules += count;
        if (modules < 0) {
            modules = 0;
        }
        return true;
    }

    public Proficiency getSpecialization() {
        if (researchInputParameters == null) {
            return null;
        }
        return researchInputParameters.getSpecialization();
    }

    /**
     * Replaces the research parameters with those the subclass builds for the given proficiency,
     * or clears them when null.
     */
    public void setSpecialization(Proficiency specialization) {
        if (specialization == null) {
            researchInputParameters = null;
        } else {
            researchInputParameters = getResearchInputParameters(specialization);
        }
    }

    public Proficiency getDesiredSpecialization() {
        return desiredSpecialization;
    }

    public void setDesiredSpecialization(Proficiency desiredSpecialization) {
        this.desiredSpecialization = desiredSpecialization;
    }

    /**
     * Changing the target specialization cancels any specialization task under way so scheduleTask
     * can start one for the new target; research tasks are left to finish.
     */
    public void updateDesiredSpecialization(Proficiency desiredSpecialization) {
        this.desiredSpecialization = desiredSpecialization;
        lastInsufficientConstructionFreightStoreSequenceNumber = -1;
        lastInsufficientResearchFreightStoreSequenceNumber = -1;
        final ReentrantLock lock = getLock();
        lock.lock();

        try {
            // Only specialization tasks are cancelled; a running research task keeps going and the
            // switch happens after it completes.
            if (task != null && task instanceof FacilitySpecializationTask) {
                ((FacilitySpecializationTask) task).cancel();
                task = null;
            }
            fireTaskUpdated();
            scheduleTask();
        } finally {
            lock.unlock();
        }
    }

    public long getAllocatedModules() {
        return allocatedModules;
    }

    public long getSpecifiedModules() {
        return specifiedModules;
    }

    /**
     * Goes through updateSpecifiedModules, so a change triggers allocation checks and construction
     * planning.
     */
    public long incAndGetSpecifiedModules(long inc) {
        updateSpecifiedModules(specifiedModules + inc);
        return this.specifiedModules;
    }

    public void setAllocatedModules(long allocatedModules) {
        this.allocatedModules = allocatedModules;
    }

    /**
     * Negative targets become 0.
     */
    public void setSpecifiedModules(long specifiedModules) {
        this.specifiedModules = Math.max(0, specifiedModules);
    }

    /**
     * Lowering the target below the allocation pulls the allocation down, but not below what is
     * already built: allocated 10, modules 6, new target 4 gives allocated 6.
     */
    public void updateSpecifiedModules(long specifiedModules) {
        if (this.specifiedModules != specifiedModules) {
            setSpecifiedModules(specifiedModules);
            if (specifiedModules < allocatedModules) {
                allocatedModules = Math.max(modules, specifiedModules);
            }
            fireModulesUpdated();
            // The research model rechecks allocations after the target change, then construction
            // is replanned under the new limits.
            installation.getResearchModel().checkAllocation();
            scheduleModuleConstruction();
        }
    }

    /**
     * A new allocation clears the construction shortage state and runs planning via the task
     * manager rather than inline.
     */
    public void updateAllocatedModules(long allocatedModules) {
        if (this.allocatedModules != allocatedModules) {
            this.allocatedModules = allocatedModules;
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

    public void setPendingModulesConstructionTimeMillans(long pendingModulesConstructionTimeMillans) {
        this.pendingModulesConstructionTimeMillans = pendingModulesConstructionTimeMillans;
    }

    public long getPendingModulesCompletionTimeMillans() {
        return pendingModulesCompletionTimeMillans;
    }

    public void setPendingModulesCompletionTimeMillans(long pendingModulesCompletionTimeMillans) {
        this.pendingModulesCompletionTimeMillans = pendingModulesCompletionTimeMillans;
    }

    /**
     * Every facility shares one global reentrant lock, so nested locked calls within this class do
     * not deadlock.
     */
    protected final ReentrantLock getLock() {
        return BigLock.getLock();
    }

    /**
     * Time scales with the inverse square root of construction mastery (at least 1) relative to
     * 50: a base of 60000 with mastery 50 gives 60000, mastery 200 gives 30000; the skill check
     * then multiplies by 1.25, 1.10 or 0.9.
     */
    private long getModuleConstructionTimeInMillans(long modules) {
        final SkillModel skillModel = installation.getInstallationContainer().getSkillModel();
        final AttributeModel attributeModel = installation.getInstallationContainer().getAttributeModel();
        final int mastery = Math.max(1, skillModel.getMasteryLevel(Skill.Construction, attributeModel));
        final double d = getFacilityType().getConstructionParameters().getConstructionTimeMillans() * Math.sqrt(50d / mastery);
        switch (skillModel.skillCheck(Skill.Construction, attributeModel, 0)) {
            case CriticalFailure:
                return (long) (d * 1.25);
            case MarginalFailure:
                return (long) (d * 1.10);
            case CriticalSuccess:
                return (long) (d * 0.9);
            default:
                return (long) d;
        }
    }

    /**
     * Same mastery scaling and skill-check factors as construction, but using the facility type's
     * own skill and the per-module research time.
     */
    private long getResearchTimeInMillans() {
        final Skill skill = getFacilityType().getSkill();
        final AttributeModel attributeModel = installation.getInstallationContainer().getAttributeModel();
        final SkillModel skillModel = installation.getInstallationContainer().getSkillModel();
        final int mastery = Math.max(1, skillModel.getMasteryLevel(skill, attributeModel));
        final double d = getRawResearchTimeInMillans() * Math.sqrt(50d / mastery);
        switch (skillModel.skillCheck(skill, attributeModel, 0)) {
            case CriticalFailure:
                return (long) (d * 1.25);
            case MarginalFailure:
                return (long) (d * 1.10);
            case CriticalSuccess:
                return (long) (d * 0.9);
            default:
                return (long) d;
        }
    }

    /**
     * Callers must ensure modules is above zero, as scheduleTask does, since the result divides by
     * modules.
     */
    private long getRawResearchTimeInMillans() {
        final double d = getBaseResearchTimeMillans();
        final ResearchInputParameters researchInputParameters = getResearchInputParameters();
        if (researchInputParameters == null) {
            // d times modules^0.9 divided by modules is d times modules^-0.1, so more modules
            // shorten each run slightly: 10 modules give about 0.794 of the base.
            return (long) (d * Math.pow(modules, 0.9) / modules);
        } else {
            return (long) ((d * Math.pow(modules, 0.9) / modules) * researchInputParameters.getComplexity());
        }
    }

    /**
     * With no modules the cap is 1; with 8 modules and build rate 1 it is 1 + 1.6 × 8^0.666 ≈ 7.4,
     * truncated to 7.
     */
    private long getMaxConcurrentModuleConstruction() {
        return (long) (1d + 1.6 * Math.pow(modules, 0.666) * context.getSettingsManager().getPlayerBuildRate());
    }

    public boolean isSuspended() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            return suspended;
        } finally {
            lock.unlock();
        }
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Suspending or resuming refreshes the shown task state and reruns both loops, which check the
     * flag themselves.
     */
    public void updateSuspended(boolean suspended) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            this.suspended = suspended;
            if (task != null) {
                taskDescriptor = new TaskDescriptor(task.getDescription(), suspended ? TaskState.PendingSuspended : TaskState.Active);
            }
            scheduleTask();
            scheduleModuleConstruction();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Plans the next task when none is running; every exit path fires a task-update event, and
     * paths that start nothing poll again later.
     */
    protected void scheduleTask() {
        // Checked before taking the lock, since isDestroyed takes the lock itself.
        if (installation.getInstallationContainer().isDestroyed() || isDestroyed()) {
            return;
        }
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (task != null) {
                return;
            }
            if (suspended) {
                taskDescriptor = new TaskDescriptor("Suspended", TaskState.Suspended);
                return;
            } else {
                taskDescriptor = new TaskDescriptor("Idle", TaskState.Idle);
            }

            final long timeInMillans = context.getClock().getTimeInMillans();
            // Reference comparison: any difference between desired and current specialization,
            // including null on either side, starts a specialization task first.
            if (desiredSpecialization != getSpecialization()) {
                final long baseSpecializationTimeMillans = getBaseSpecializationTimeMillans();
                if (setTask(new FacilitySpecializationTask(desiredSpecialization, baseSpecializationTimeMillans, timeInMillans + baseSpecializationTimeMillans))) {
                    context.getTaskManager().scheduleAbsolute(new TaskCompletion(task), task.getCompletionTimeMillans());
                }
                return;
            }
            final FreightStore freightStore = installation.getInstallationContainer().getFreightStore();

            // Research needs an active specialization, at least one module, and the subclass
            // preResearch hook to agree.
            if (researchInputParameters != null && modules > 0 && preResearch()) {
                if (freightStore.getStoreSequenceNumber() != lastInsufficientResearchFreightStoreSequenceNumber) {
                    final List<FreightItem> shortages = new LinkedList<FreightItem>();
                    final LinkedList<FreightType> researchShortages = new LinkedList<FreightType>();
                    // Without a batch manifest, research runs on all modules and takes no freight.
                    if (getManufacturingManifest() == null) {
                        final long researchTimeInMillans = getResearchTimeInMillans();
                        if (setTask(new FacilityResearchTask(getTrials(modules, shortages), getMaterialProficiency(modules, shortages),
                                getComplexity(modules, shortages), researchTimeInMillans, timeInMillans + researchTimeInMillans))) {
                            context.getTaskManager().scheduleAbsolute(new TaskCompletion(task), task.getCompletionTimeMillans());
                        }
                        return;
                    } else {
                        // Acquires up to one batch per module; the count acquired, not modules,
                        // drives trials, material proficiency and complexity.
                        final long acquire = freightStore.acquire(getManufacturingManifest(), shortages, modules, researchShortages);
                        if (acquire > 0) {
                            final long researchTimeInMillans = getResearchTimeInMillans();
                            if (setTask(new FacilityResearchTask(getTrials(acquire, shortages), getMaterialProficiency(acquire, shortages),
                                    getComplexity(acquire, shortages), researchTimeInMillans, timeInMillans + researchTimeInMillans))) {
                                context.getTaskManager().scheduleAbsolute(new TaskCompletion(task), task.getCompletionTimeMillans());
                            }
                            return;
                        } else {
                            if (researchShortages.size() > 0) {
                                missingResearchMaterial = researchShortages.getFirst();
                                taskDescriptor = new TaskDescriptor("Awaiting " + missingResearchMaterial, TaskState.Blocked);
                            } else {
                                taskDescriptor = new TaskDescriptor("Awaiting materials", TaskState.Blocked);
                            }
                        }
                        lastInsufficientResearchFreightStoreSequenceNumber = freightStore.getStoreSequenceNumber();
                    }
                } else {
                    // The store has not changed since the last failure, so the previous blocking
                    // reason is shown again without querying it.
                    if (missingResearchMaterial != null) {
                        taskDescriptor = new TaskDescriptor("Awaiting " + missingResearchMaterial, TaskState.Blocked);
                    } else {
                        taskDescriptor = new TaskDescriptor("Awaiting materials", TaskState.Blocked);
                    }
                }
            }
            scheduleTaskCheck();
        } finally {
            fireTaskUpdated();
            lock.unlock();
        }
    }

    /**
     * Shares one taskCheck runnable for the polling retries rather than making a new one each
     * time.
     */
    private final void scheduleTaskCheck() {
        context.getTaskManager().scheduleReal(taskCheck, 5000);
    }

    /**
     * Applies a finished construction or teardown batch, then clears the pending state and plans
     * the next batch.
     */
    private final Runnable facilityConstructionRunnable = new Runnable() {
        public void run() {
            final ReentrantLock lock = getLock();
            lock.lock();
            try {
                if (installation.isDestroyed()) {
                    return;
                }
                if (pendingModules > 0) {
                    incModules(pendingModules);
                } else {
                    if (pendingModules < 0) {
                        long f = -pendingModules;
                        // A teardown removes fewer modules if the allocation now needs some of
                        // them: modules 10, pending -4, specified 8, allocated 8 gives 10-4=6
                        // below target, so f = 4 - min(4, 8-6) = 2 and 8 modules remain.
                        if (specifiedModules > modules + pendingModules) {
                            f -= Math.min(-pendingModules, allocatedModules - (modules + pendingModules));
                        }
                        if (f > 0) {
                            incModules(-f);
                            // return the construction materials of the removed modules to the store
                            final FreightStore freightStore = installation.getInstallationContainer().getFreightStore();
                            for (ManifestItem manifestItem : getConstructionManifest()) {
                                freightStore.addUpdate(new FreightItem(manifestItem.getType(), manifestItem.getVolume() * f));
                            }
                            // Keeps the allocation from exceeding the lowered target, never
                            // dropping it below the built count.
                            if (allocatedModules > specifiedModules) {
                                allocatedModules = Math.max(modules, specifiedModules);
                                installation.getResearchModel().checkAllocation();
                            }
                            // Removing the last module destroys the facility and skips the reset
                            // and replanning below.
                            if (modules == 0) {
                                destroy();
                                return;
                            }
                        }
                    }
                }
                pendingModules = 0;
                pendingModulesConstructionTimeMillans = 0;
                pendingModulesCompletionTimeMillans = 0;
                fireModulesUpdated();
                // Module count changes the hull, so the container is notified as well as the
                // research model.
                installation.getInstallationContainer().fireHullModelUpdated();
                scheduleModuleConstruction();
            } finally {
                lock.unlock();
            }
        }
    };

    public void freightStoreCapacityChanged(FreightStore freightStore, FreightType freightType) {
    }

    protected void fireTaskUpdated() {
        installation.getResearchModel().fireTaskUpdated();
    }

    /**
     * Module changes are reported through the research model's task-update event.
     */
    protected void fireModulesUpdated() {
        installation.getResearchModel().fireTaskUpdated();
    }

    protected List<ManifestItem> getManufacturingManifest() {
        final ResearchInputParameters researchInputParameters = getResearchInputParameters();
        if (researchInputParameters == null) {
            return null;
        }
        return researchInputParameters.getBatchConstituents();
    }

    /**
     * Trials scale with the modules or batches given: 3 batches with 5 trials per batch gives 15;
     * without parameters there are none.
     */
    protected long getTrials(long modules, List<FreightItem> shortages) {
        final ResearchInputParameters researchInputParameters = getResearchInputParameters();
        if (researchInputParameters == null) {
            return 0;
        }
        return modules * researchInputParameters.getBatchTrials();
    }

    /**
     * Default hooks return zero proficiency and complexity 1.0; subclasses may use the module
     * count and shortages.
     */
    protected BigDecimal getMaterialProficiency(long modules, List<FreightItem> shortages) {
        return BigDecimal.ZERO;
    }

    protected double getComplexity(long modules, List<FreightItem> shortages) {
        return 1.0d;
    }

    /**
     * Timer callback bound to one task; if the task was replaced or cancelled before the timer
     * fired, the identity check makes it do nothing.
     */
    private final class TaskCompletion implements Runnable {
        private final FacilityTask pendingTask;

        public TaskCompletion(FacilityTask pendingTask) {
            this.pendingTask = pendingTask;
        }

        public void run() {
            final ReentrantLock lock = getLock();
            lock.lock();
            try {
                if (task == pendingTask) {
                    task.complete(AbstractFacility.this);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    public List<ManifestItem> getConstructionManifest() {
        return getFacilityType().getConstructionParameters().getMaterials();
    }

    protected abstract long getBaseSpecializationTimeMillans();

    protected abstract long getBaseResearchTimeMillans();

    protected abstract ResearchInputParameters getResearchInputParameters(Proficiency proficiency);

    /**
     * True only when built modules exactly match the allocation.
     */
    public boolean isComplete() {
        return modules == allocatedModules;
    }

    /**
     * Removes modules without returning any materials, clamping at zero, and resets the
     * construction shortage marker so planning tries the store again.
     */
    public void destroyModules(long modules) {
        this.modules = Math.max(0, this.modules - modules);
        lastInsufficientConstructionFreightStoreSequenceNumber = -1;
        fireModulesUpdated();
        scheduleModuleConstruction();
    }

    public Proficiency[] getResearchOptions() {
        return getFacilityType().getSpecializationOptions();
    }

    public ResearchInputParameters getResearchInputParameters() {
        return researchInputParameters;
    }

    /**
     * Run through the task manager by updateAllocatedModules.
     */
    private final Runnable constructRunnable = new Runnable() {
        public void run() {
            scheduleModuleConstruction();
            fireModulesUpdated();
        }
    };

    /**
     * Its toString gives the scheduler a readable name for this runnable.
     */
    private final Runnable taskCheck = new Runnable() {
        public void run() {
            scheduleTask();
        }

        @Override
        public String toString() {
            return "AbstractFacility.taskCheck";
        }
    };

    public void fleetMemberNameChanged(FleetMember fleetMember, String newName) {
    }

    public void fleetMemberDesignationChanged(FleetMember fleetMember, Designation newDesignation) {
    }

    public void fleetMemberHullModelUpdated(FleetMember fleetMember, FleetMemberHullModel newModel) {
    }

    public void fleetMemberMountsUpdated(FleetMember fleetMember) {
    }

    public void fleetMemberEquipmentUpdated(FleetMember fleetMember) {
    }

    public void fleetMemberFactoryAdded(FleetMember fleetMember, Factory factory) {
    }

    public void fleetMemberFactoryRemoved(FleetMember fleetMember, Factory factory) {
    }

    public void fleetMemberFacilityAdded(FleetMember fleetMember, Facility facility) {
    }

    public void fleetMemberFacilityRemoved(FleetMember fleetMember, Facility facility) {
    }

    /**
     * On a fleet change the capacity listener is moved to whatever freight store the container now
     * reports, which may be none.
     */
    public void fleetMemberFleetChanged(FleetMember fleetMember, Fleet newFleet) {
        if (observedFreightStore != null) {
            observedFreightStore.removeCapacityListener(this);
        }
        observedFreightStore = installation.getInstallationContainer().getFreightStore();
        if (observedFreightStore != null) {
            observedFreightStore.addCapacityListener(this);
        }
    }

    public void freightStoreCapacityChanged(FreightStore store) {
    }

    /**
     * Subclass hook checked before research starts; returning false leaves the facility idle and
     * polling.
     */
    protected boolean preResearch() {
        return true;
    }

    protected boolean postResearch() {
        return true;
    }
}
