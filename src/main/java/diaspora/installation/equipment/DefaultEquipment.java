/*
 * Tracks the module counts of one equipment type on an installation and drives their construction
 * and deconstruction over game time. Three counts interact: specifiedModules is the target,
 * allocatedModules is how many the bay permits, and modules is how many exist.
 * scheduleModuleConstruction compares these counts, takes materials from the installation's
 * freight store, and schedules resolvePendingRunnable at the completion time. That runnable
 * applies the batch and starts the next one, so only one batch is pending at a time. init must run
 * before any method that touches the context or the installation.
 */
package diaspora.installation.equipment;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.installation.Installation;
import diaspora.renderer.TimedTaskProgress;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Skill;
import diaspora.solar.object.fleet.member.SkillModel;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DefaultEquipment implements Equipment {

    //** MODEL **//
    protected final EquipmentType type;

    /**
     * Built modules; incModules and destroyModules keep this at zero or above.
     */
    protected long modules = 0;

    /**
     * Construction can start only while this exceeds modules.
     */
    protected long allocatedModules = 0;

    protected long specifiedModules = 0;

    /**
     * The batch in progress: positive while building, negative while dismantling, zero when idle.
     * While it is non-zero, no new batch is scheduled.
     */
    protected long pendingModules;

    protected long pendingModulesConstructionTimeMillans;

    /**
     * Absolute completion time on the context clock, in the same units as the construction
     * duration.
     */
    protected long pendingModulesCompletionTimeMillans;

    protected DiasporaContext context;

    protected Installation installation;

    /**
     * The freight store sequence number seen at the last failed acquire. While the store still
     * reports it, acquisition is not retried; -1 forces a retry.
     */
    protected int lastInsufficientConstructionFreightStoreSequenceNumber = -1;

    /**
     * The first freight type reported missing, shown in the pending progress text.
     */
    protected FreightType missingMaterial = null;

    protected boolean constructionSuspended;

    /**
     * Runs when a batch completes, under the lock, and applies the batch to the counts.
     */
    private final Runnable resolvePendingRunnable = new Runnable() {
        @Override
        public void run() {
            final ReentrantLock lock = DefaultEquipment.this.getLock();
            lock.lock();
            try {
                // On a destroyed installation the batch is dropped and nothing is rescheduled.
                if (DefaultEquipment.this.installation.isDestroyed()) {
                    return;
                }

                if (pendingModules > 0) {
                    DefaultEquipment.this.incModules(pendingModules);
                } else if (pendingModules < 0) {
                    // When dismantling, the materials are refunded by volume times modules
                    // removed. For example, pendingModules -3 with a material volume of 10 adds
                    // 30.
                    DefaultEquipment.this.incModules(pendingModules);

                    final FreightStore freightStore = installation.getInstallationContainer().getFreightStore();

                    for (ManifestItem materialItem : getConstructionManifest()) {
                        freightStore.addUpdate(new FreightItem(materialItem.getType(), materialItem.getVolume() * -pendingModules));
                    }

                    // If the allocation now exceeds the target, it is pulled back to max(modules,
                    // specified) and the bay rechecks its allocations.
                    if (allocatedModules > specifiedModules) {
                        allocatedModules = Math.max(modules, specifiedModules);
                        installation.getEquipmentBayModel().checkAllocation();
                    }
                }

                // Clearing the failure marker lets the next pass try acquisition at once, before
                // the batch is chained below.
                lastInsufficientConstructionFreightStoreSequenceNumber = -1;
                pendingModules = 0;
                pendingModulesConstructionTimeMillans = 0;
                pendingModulesCompletionTimeMillans = 0;
                fireModulesUpdated();
                scheduleModuleConstruction();
            } finally {
                lock.unlock();
            }
        }
    };

    public DefaultEquipment(EquipmentType type) {
        this.type = type;
    }

    @Override
    public void init(DiasporaContext context, Installation installation) {
        this.context = context;
        this.installation = installation;
    }

    @Override
    public Installation getInstallation() {
        return installation;
    }

    @Override
    public TimedTaskProgress getConstructionProgress() {
        if (constructionSuspended) {
            return TimedTaskProgress.getPending("Suspended");
        } else if (pendingModules != 0 && pendingModulesCompletionTimeMillans > 0) {
            final String s;
            if (pendingModules > 0) {
                s = "Construction [" + pendingModules + "]";
            } else {
                s = "Deconstruction [" + (-pendingModules) + "]";
            }

            return TimedTaskProgress.getProgress(s, context.getClock().getTimeInMillans(), pendingModulesConstructionTimeMillans, pendingModulesCompletionTimeMillans);
        } else if (specifiedModules == 0) {
            return null;
        } else if (allocatedModules > modules) {
            if (missingMaterial != null) {
                return TimedTaskProgress.getPending("Pending [" + missingMaterial + "]");
            } else {
                return TimedTaskProgress.getPending("Pending");
            }
        } else if (specifiedModules > modules) {
            return TimedTaskProgress.getPending("Pending [bay construction]");
        } else {
            return TimedTaskProgress.getComplete();
        }
    }

    @Override
    public void recover() {
        if (pendingModules != 0) {
            final long completionTime = pendingModulesCompletionTimeMillans;
            context.getTaskManager().scheduleAbsolute(resolvePendingRunnable, Math.max(0, completionTime));
        } else {
            scheduleModuleConstruction();
        }
    }

    @Override
    public long getModules() {
        return modules;
    }

    public void setModules(long modules) {
        this.modules = modules;
    }

    /**
     * The result is clamped at zero, and the method always returns true.
     */
    protected boolean incModules(long deltaModules) {
        modules += deltaModules;
        if (modules < 0) {
            modules = 0;
        }

        return true;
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
    public long incAndGetSpecifiedModules(long modulesDelta) {
        updateSpecifiedModules(specifiedModules + modulesDelta);
        return specifiedModules;
    }

    public void setAllocatedModules(long allocatedModules) {
        this.allocatedModules = allocatedModules;
    }

    public void setSpecifiedModules(long specifiedModules) {
        // A negative target is stored as 0.
        this.specifiedModules = Math.max(0, specifiedModules);
    }

    @Override
    public void updateSpecifiedModules(long specifiedModules) {
        // The comparison and the trim below use the raw argument. For example, with specified 10,
        // allocated 10, modules 6 and an argument of 8, the allocation becomes 8.
        if (this.specifiedModules != specifiedModules) {
            this.setSpecifiedModules(specifiedModules);
            if (specifiedModules < allocatedModules) {
                allocatedModules = Math.max(modules, specifiedModules);
            }
            fireModulesUpdated();
            installation.getEquipmentBayModel().checkAllocation();
            scheduleModuleConstruction();
        }
    }

    @Override
    public void updateAllocatedModules(long allocatedModules) {
        this.allocatedModules = allocatedModules;
        // A new allocation resets the failure marker, so acquisition is tried immediately.
        lastInsufficientConstructionFreightStoreSequenceNumber = -1;
        fireModulesUpdated();
        scheduleModuleConstruction();
    }

    protected final ReentrantLock getLock() {
        return BigLock.getLock();
    }

    private long getModuleConstructionTimeInMillans(long modulesDelta) {
        final SkillModel skillModel = installation.getInstallationContainer().getSkillModel();
        final AttributeModel attributeModel = installation.getInstallationContainer().getAttributeModel();

        final int skillLevel = Math.max(1, skillModel.getMasteryLevel(Skill.Construction, attributeModel));
        // The duration is base × sqrt(50 / skill), with skill at least 1. For example, a base of
        // 1000 gives 1000 at skill 50 and 5000 at skill 2. The skill check below then stretches or
        // shortens it.
        final double baseTime = getEquipmentType().getConstructionParameters().getConstructionTimeMillans() * Math.sqrt(50.0 / skillLevel);

        switch (skillModel.skillCheck(Skill.Construction, attributeModel, 0)) {
            case CriticalFailure:
                return (long) (baseTime * 1.25d);
            case MarginalFailure:
                return (long) (baseTime * 1.1d);
            case CriticalSuccess:
                return (long) (baseTime * 0.90d);
            default:
                return (long) baseTime;
        }
    }

    /**
     * @return 1 + 1.6 * modules^0.666 * player build rate, rounded down
     */
    private long getMaxConcurrentModuleConstruction() {
        // For example, modules 27 and build rate 1 give 1 + 1.6 × 8.98 ≈ 15.4, which rounds down
        // to 15. With no modules built the result is 1.
        return (long) (1 + (1.6 * Math.pow(modules, 0.666) * context.getSettingsManager().getPlayerBuildRate()));
    }

    private void scheduleModuleConstruction() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            // Returns without acting while destroyed, suspended, or while a batch is already
            // pending.
            if (installation.isDestroyed() || constructionSuspended || pendingModules != 0) {
                return;
            }

            final long modulesDelta = specifiedModules - modules;

            final FreightStore freightStore = installation.getInstallationContainer().getFreightStore();
            // Without a freight store nothing is scheduled and no retry is queued.
            if (freightStore == null) {
                return;
            }

            final long now = context.getClock().getTimeInMillans();

            // When modulesDelta is zero, neither branch runs and the method schedules nothing.
            if (modulesDelta > 0) {
                // Only modules that are allocated but not yet built may start.
                final long mutableAllocatedModules = allocatedModules - modules;
                if (mutableAllocatedModules > 0) {
                    final int currentStoreSequenceNumber = freightStore.getStoreSequenceNumber();
                    if (currentStoreSequenceNumber != lastInsufficientConstructionFreightStoreSequenceNumber) {
                        final LinkedList<FreightType> missingFreightTypes = new LinkedList<>();
                        // The count returned by acquire becomes the batch size. It is requested as
                        // at most min(concurrency cap, mutable allocation); for example, a cap of
                        // 15 and 4 mutable modules request at most 4.
                        final long actualModulesDelta =
                                freightStore.acquire(getConstructionManifest(), new LinkedList<>(), Math.min(getMaxConcurrentModuleConstruction(), mutableAllocatedModules), missingFreightTypes);

                        if (actualModulesDelta > 0) {
                            pendingModules = actualModulesDelta;
                            pendingModulesConstructionTimeMillans = getModuleConstructionTimeInMillans(pendingModules);
                            pendingModulesCompletionTimeMillans = now + pendingModulesConstructionTimeMillans;

                            context.getTaskManager().scheduleAbsolute(resolvePendingRunnable, pendingModulesCompletionTimeMillans);
                        } else {
                            // Records the store sequence number so the acquire is not repeated
                            // until the store changes, and polls again later.
                            lastInsufficientConstructionFreightStoreSequenceNumber = freightStore.getStoreSequenceNumber();
                            if (missingFreightTypes.size() > 0) {
                                missingMaterial = missingFreightTypes.getFirst();
                            }
                            scheduleModuleConstructionCheck();
                        }
                    } else {
                        scheduleModuleConstructionCheck();
                    }
                } else {
                    // The target exceeds the built count, but nothing more is allocated yet, so it
                    // polls until the bay allocates.
                    scheduleModuleConstructionCheck();
                }
            } else if (modulesDelta < 0) {
                // Dismantling needs no materials, and its batch uses the same cap. For example,
                // specified 2, modules 30 and a cap of 15 give pendingModules -15.
                final long actualModulesDelta = Math.min(-modulesDelta, getMaxConcurrentModuleConstruction());
                getModuleConstructionTimeInMillans(-actualModulesDelta);
                pendingModules = -actualModulesDelta;
                pendingModulesConstructionTimeMillans = getModuleConstructionTimeInMillans(pendingModules);
                pendingModulesCompletionTimeMillans = now + pendingModulesConstructionTimeMillans;
                context.getTaskManager().scheduleAbsolute(resolvePendingRunnable, pendingModulesCompletionTimeMillans);
            }
        } finally {
            lock.unlock();
        }
    }

    private void scheduleModuleConstructionCheck() {
        // Queues a retry through the task manager's real-time scheduling, 5000 ms later. Each call
        // adds a separate task.
        context.getTaskManager().scheduleReal(new Runnable() {
            @Override
            public void run() {
                scheduleModuleConstruction();
            }
        }, 5000L);
    }

    protected void fireModulesUpdated() {
        installation.getEquipmentBayModel().fireTaskUpdated();
    }

    @Override
    public List<ManifestItem> getConstructionManifest() {
        return getEquipmentType().getConstructionParameters().getMaterials();
    }

    @Override
    public boolean isComplete() {
        // Compares built against allocated and ignores the specified target.
        return modules == allocatedModules;
    }

    @Override
    public EquipmentType getEquipmentType() {
        return type;
    }

    @Override
    public void addCapabilities(EquipmentCapabilities capabilities) {
        EquipmentDesign.addCapabilities(type, specifiedModules, modules, capabilities);
    }

    @Override
    public long getPendingModules() {
        return pendingModules;
    }

    /**
     * These plain setters assign fields with no lock, event or scheduling; recover re-arms the
     * pending work.
     */
    public void setPendingModules(long pendingModules) {
        this.pendingModules = pendingModules;
    }

    @Override
    public long getPendingModulesConstructionTimeMillans() {
        return pendingModulesConstructionTimeMillans;
    }

    public void setPendingModulesConstructionTimeMillans(long pendingModulesConstructionTimeMillans) {
        this.pendingModulesConstructionTimeMillans = pendingModulesConstructionTimeMillans;
    }

    @Override
    public long getPendingModulesCompletionTimeMillans() {
        return pendingModulesCompletionTimeMillans;
    }

    public void setPendingModulesCompletionTimeMillans(long pendingModulesCompletionTimeMillans) {
        this.pendingModulesCompletionTimeMillans = pendingModulesCompletionTimeMillans;
    }

    @Override
    public void destroyModules(long destroyed) {
        modules = Math.max(0, modules - destroyed);
        lastInsufficientConstructionFreightStoreSequenceNumber = -1;
        scheduleModuleConstructionCheck();
    }

    @Override
    public Equipment copy() {
        // Only the type and the three counts are copied. The pending batch, suspension, context
        // and installation are not, so the copy needs init.
        final DefaultEquipment copy = new DefaultEquipment(type);
        copy.setModules(modules);
        copy.setSpecifiedModules(specifiedModules);
        copy.setAllocatedModules(allocatedModules);
        return copy;
    }

    @Override
    public boolean isConstructionSuspended() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            return constructionSuspended;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setConstructionSuspended(boolean constructionSuspended) {
        // Unlike updateConstructionSuspended, this takes no lock and triggers no scheduling.
        this.constructionSuspended = constructionSuspended;
    }

    @Override
    public void updateConstructionSuspended(boolean constructionSuspended) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            this.constructionSuspended = constructionSuspended;
            scheduleModuleConstruction();
        } finally {
            lock.unlock();
        }
    }
}
