package diaspora.installation;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.renderer.TimedTaskProgress;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Skill;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.util.StatisticsUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * Base class for installation models that construct and deconstruct modules.
 * 
 */
public abstract class AbstractInstallationGenericModel implements
        InstallationGenericModel
{
    /**
     * Attached Installation to this StructureModel.
     */
    protected Installation installation;

    /**
     * Fire some update event. It could be notify an InfoFrame or induce some
     * other operation.
     */
    protected abstract void fireModulesUpdated();

    /**
     * Built modules; always kept at zero or above by incModules.
     */
    protected long modules;
    /**
     * Target count that construction works toward; after each completed job it is raised to at
     * least the built count.
     */
    protected long allocatedModules;
    /**
     * Number of modules the user requested; construction and deconstruction aim to close the gap
     * between this and modules.
     */
    protected long specifiedModules;

    /**
     * Positive means a construction job of that size is running, negative a deconstruction job,
     * and zero means no job is running.
     */
    protected long pendingModules;
    protected long pendingModulesConstructionTimeMillans;
    protected long pendingModulesCompletionTimeMillans;

    protected DiasporaContext context;
    /**
     * Set to the store sequence at a failed freight acquire, so the next acquire is skipped until
     * the store changes; -1 forces a fresh attempt.
     */
    protected int lastInsufficientFreightStoreSequenceNumber = -1;
    protected FreightType missingMaterial = null;

    /**
     * Initializes the StructureModel, attaching it to an installation.
     * 
     * @param context
     * @param installation
     */
    public void init(final DiasporaContext context,
            final Installation installation)
    {
        this.context = context;
        this.installation = installation;
        // Set as not recovered. This ensures recovery takes place after load
        // when StructureModel is first used.
        recovered = false;
    }

    /**
     * Return the progress of module construction, or null if no modules are
     * specified.
     * 
     * @return
     */
    public TimedTaskProgress getConstructionProgress()
    {
        // A job is reported only while it has a completion time; the sign of pendingModules picks
        // the label.
        if (pendingModules != 0L
                && pendingModulesCompletionTimeMillans > 0L)
        {
            final String pendingType;
            if (pendingModules > 0L)
            {
                pendingType = "Construction [" + pendingModules + "]";
            }
            else
            {
                pendingType = "Deconstruction [" + (-pendingModules) + "]";
            }
            return TimedTaskProgress.getProgress(pendingType,
                    context.getClock().getTimeInMillans(),
                    pendingModulesConstructionTimeMillans,
                    pendingModulesCompletionTimeMillans);
        }
        if (specifiedModules == 0L)
        {
            return null;
        }
        // Modules are allocated but not built and no job is running, so the model is waiting on
        // freight, using missingMaterial when it is known.
        if (allocatedModules > modules)
        {
            if (missingMaterial != null)
            {
                return TimedTaskProgress.getPending("Pending [" + missingMaterial + "]");
            }
            else
            {
                return TimedTaskProgress.getPending("Pending");
            }
        }
        else if (specifiedModules > modules)
        {
            return TimedTaskProgress
                    .getPending("Pending [hull construction]");
        }
        return TimedTaskProgress.getComplete();
    }

    /**
     * Access modules.
     * 
     * @return
     */
    public long getModules()
    {
        return modules;
    }

    /**
     * Bean setter used for persisting StructureModel. Bean setters don't lock.
     * 
     * @param value
     */
    public void setModules(final long value)
    {
        modules = value;
    }

    /**
     * Increase modules by value. If value is negative, causes
     * deconstruction of -value modules.
     * 
     * @param value
     */
    protected boolean incModules(final long value)
    {
        // Adding a negative value can take the count below zero, so the result is clamped at 0.
        modules += value;
        if (modules < 0L)
        {
            modules = 0L;
        }
        installation.getInstallationContainer().fireHullModelUpdated();
        fireModulesUpdated();
        // After removing modules, a recheck is scheduled so deconstruction can continue toward the
        // specified count.
        if (value < 0L)
        {
            scheduleModuleConstructionCheck();
        }
        return true;
    }

    /**
     * Return the number of statically est. modules available.
     * 
     * @return
     */
    public long getAllocatedModules()
    {
        return allocatedModules;
    }

    /**
     * Return the specified number of modules.
     * 
     * @return
     */
    public long getSpecifiedModules()
    {
        return specifiedModules;
    }

    /**
     * Change specified modules by a delta and return the new specified
     * number. A module construction / deconstruction event may be triggered.
     * 
     * @param modulesDelta
     */
    public long incAndGetSpecifiedModules(final long modulesDelta)
    {
        updateSpecifiedModules(specifiedModules + modulesDelta);
        return specifiedModules;
    }

    /**
     * Change specified modules. If the change brings the specified number
     * below allocated modules, allocated modules are reduced accordingly. A
     * module construction / deconstruction event may be triggered.
     * 
     * @param specifiedModules
     */
    public void updateSpecifiedModules(final long specifiedModules)
    {
        if (this.specifiedModules != specifiedModules)
        {
            setSpecifiedModules(specifiedModules);
            // Allocation is trimmed to the larger of specifiedModules and the count the model will
            // have after the running job. Example: modules 10, pending -3, specified 5 gives
            // max(13, 5) = 13.
            if (specifiedModules < allocatedModules)
            {
                if (pendingModules < 0L)
                {
                    allocatedModules = Math.max(modules - pendingModules,
                            specifiedModules);
                }
                else if (pendingModules > 0L)
                {
                    allocatedModules = Math.max(modules + pendingModules,
                            specifiedModules);
                }
                else
                {
                    allocatedModules = Math.max(modules, specifiedModules);
                }
            }
            fireModulesUpdated();

            installation.checkAllocation();
            scheduleModuleConstruction();
        }
    }

    /**
     * Bean setter used to persist the StructureModel. Bean setters don't lock.
     * 
     * @param allocatedModules
     */
    public void setAllocatedModules(final long allocatedModules)
    {
        this.allocatedModules = allocatedModules;
    }

    /**
     * Bean setter used to persist the StructureModel. Bean setters don't lock.
     * 
     * @param specifiedModules
     */
    public void setSpecifiedModules(final long specifiedModules)
    {
        this.specifiedModules = specifiedModules;
    }

    /**
     * Change statically est. modules. This setter will immediately lead to an
     * attempt to construct modules up to statically est. modules.
     * 
     * @param allocatedModules
     */
    public void updateAllocatedModules(final long allocatedModules)
    {
        if (this.allocatedModules != allocatedModules)
        {
            this.allocatedModules = allocatedModules;
            // Clears the insufficient-freight memo so the next check tries to acquire freight
            // again even if the store has not changed.
            lastInsufficientFreightStoreSequenceNumber = -1;
            missingMaterial = null;
            context.getTaskManager().execute(constructRunnable);
        }
    }

    /**
     * Return pending modules.
     * 
     * @return
     */
    public long getPendingModules()
    {
        return pendingModules;
    }

    /**
     * Bean setter used to save / load StructureModel. Bean setters don't lock.
     * 
     * @param pendingModules
     */
    public void setPendingModules(final long pendingModules)
    {
        this.pendingModules = pendingModules;
    }

    /**
     * Return the construction duration in Millans of the pending modules.
     * 
     * @return
     */
    public long getPendingModulesConstructionTimeMillans()
    {
        return pendingModulesConstructionTimeMillans;
    }

    /**
     * Bean setter. Bean setters don't lock.
     * 
     * @param value
     */
    public void setPendingModulesConstructionTimeMillans(final long value)
    {
        pendingModulesConstructionTimeMillans = value;
    }

    /**
     * Return the time in Millans when pending modules will finish being
     * constructed / deconstructed.
     * 
     * @return
     */
    public long getPendingModulesCompletionTimeMillans()
    {
        return pendingModulesCompletionTimeMillans;
    }

    /**
     * Bean setter. Bean setters don't lock.
     * 
     * @param value
     */
    public void setPendingModulesCompletionTimeMillans(final long value)
    {
        pendingModulesCompletionTimeMillans = value;
    }

    protected final ReentrantLock getLock()
    {
        return BigLock.getLock();
    }

    /**
     * Destroys the number of modules given by a statistical test of the
     * modules against the spares shortfall.
     * 
     * @param shortfall
     */
    public void sparesShortfall(final double shortfall)
    {
        // Returns the number of modules destroyed by the test; zero skips the call.
        final long destroyed = StatisticsUtil.getTestResult(modules,
                shortfall);

        if (destroyed != 0L)
        {
            destroyModules(destroyed);
        }
    }

    /**
     * Base time in Millans to construct modules, before skill adjustment.
     */
    protected abstract long getBaseConstructionTimeMillans();

    protected abstract List<FreightItem> getConstructionRefund();

    protected abstract long getMaxDeconstruct();

    private long getModuleConstructionTimeInMillans(final long unitCount)
    {
        final SkillModel sm = installation.getInstallationContainer()
                .getSkillModel();
        final AttributeModel am = installation.getInstallationContainer()
                .getAttributeModel();
        // The level is floored at 1 so the sqrt divisor is never zero. Example: level 50 gives
        // factor 1, level 200 gives factor 0.5, and level 1 gives about 7.07.
        final int level = Math.max(1, sm.getMasteryLevel(
                Skill.Construction, am));

        final double baseConstruction = getBaseConstructionTimeMillans()
                * Math.sqrt(50d / level);

        // The skill check changes the time: ×1.25 on critical failure, ×1.1 on marginal failure,
        // ×0.9 on critical success.
        switch (sm.skillCheck(Skill.Construction, am, 0))
        {
        case CriticalFailure:
            return (long) (baseConstruction * 1.25d);
        case MarginalFailure:
            return (long) (baseConstruction * 1.1d);
        case CriticalSuccess:
            return (long) (baseConstruction * 0.9d);
        default:
            return (long) baseConstruction;
        }
    }

    private long getMaxConcurrentModuleConstruction()
    {        
        // The batch size grows with modules^0.666, scaled by the build rate, and is at least 1
        // when the rate is 0. Example: 1000 modules at rate 1 gives about 1 + 1.6·99.6 = 160.
        return (long) (1 + (1.6d * Math.pow(modules, 0.666d)
                * context.getSettingsManager().getPlayerBuildRate()));
    }

    private boolean recovered = false;

    /**
     * Recover structure model after load, because it is dependent on installer
     * and context to load successfully.
     */
    public void recover()
    {
        // Runs once per init; a job saved in progress is rescheduled at its saved completion time,
        // with negative times clamped to 0.
        if (!recovered)
        {
            context.getClock().getTimeInMillans();
            if (pendingModules != 0L)
            {
                context.getTaskManager().scheduleAbsolute(
                        moduleConstructionRunnable,
                        Math.max(0L, pendingModulesCompletionTimeMillans));
            }
            else
            {
                scheduleModuleConstruction();
            }
            recovered = true;
        }
    }

    private void scheduleModuleConstruction()
    {
        final ReentrantLock lock = getLock();
        lock.lock();
        try
        {
            if (installation.isDestroyed())
            {
                return;
            }
            // Only one job runs at a time; the completion runnable calls back here when it
            // finishes.
            if (pendingModules != 0L)
            {
                return;
            }
            final long deltaModules = specifiedModules - modules;

            final FreightStore fs = installation.getInstallationContainer()
                    .getFreightStore();

            // With no freight store the method returns without scheduling a recheck, so
            // construction stops until another call comes in.
            if (fs == null)
            {
                return;
            }

            final long clocktime = context.getClock().getTimeInMillans();

            if (deltaModules > 0)
            {
                final long diff = allocatedModules - modules;

                if (diff > 0L)
                {
                    // An acquire is attempted only when the store has changed since the last
                    // shortfall, which avoids repeated failing acquires.
                    if (fs.getStoreSequenceNumber() != lastInsufficientFreightStoreSequenceNumber)
                    {
                        final LinkedList<FreightType> missing = new LinkedList<FreightType>();
                        // The batch is capped by both the concurrency limit and the unbuilt
                        // allocation; the returned count may be smaller, depending on the freight
                        // available.
                        final long constructPending = fs
                                .acquire(getConstructionManifest(),
                                        new LinkedList<FreightType>(),
                                        Math.min(
                                                getMaxConcurrentModuleConstruction(),
                                                diff), missing);
                        if (constructPending > 0L)
                        {
                            pendingModules = constructPending;
                            pendingModulesConstructionTimeMillans = getModuleConstructionTimeInMillans(pendingModules);
                            pendingModulesCompletionTimeMillans = clocktime
                                    + pendingModulesConstructionTimeMillans;
                            context.getTaskManager().scheduleAbsolute(
                                    moduleConstructionRunnable,
                                    pendingModulesCompletionTimeMillans);
                        }
                        else
                        {
                            lastInsufficientFreightStoreSequenceNumber = fs
                                    .getStoreSequenceNumber();
                            if (missing.size() > 0)
                            {
                                missingMaterial = missing.getFirst();
                            }
                            scheduleModuleConstructionCheck();
                        }
                    }
                    else
                    {
                        scheduleModuleConstructionCheck();
                    }
                }
                else
                {
                    scheduleModuleConstructionCheck();
                }
            }
            else if (deltaModules < 0L)
            {
                long diff = Math.min(-deltaModules,
                        getMaxConcurrentModuleConstruction());
                final long maxDeconstruct = getMaxDeconstruct();
                if (maxDeconstruct > 0L)
                {
                    diff = Math.min(maxDeconstruct, diff);
                    // Deconstruction takes modules away at the start of the job; the freight
                    // refund comes when the job completes.
                    if (incModules(-diff))
                    {
                        pendingModules = -diff;
                        pendingModulesConstructionTimeMillans = getModuleConstructionTimeInMillans(pendingModules);
                        pendingModulesCompletionTimeMillans = clocktime
                                + pendingModulesConstructionTimeMillans;
                        context.getTaskManager().scheduleAbsolute(
                                moduleConstructionRunnable,
                                pendingModulesCompletionTimeMillans);
                        fireModulesUpdated();
                    }
                    else
                    {
                        scheduleModuleConstructionCheck();
                    }
                }
                else
                {
                    scheduleModuleConstructionCheck();
                }
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Schedules a later check for module construction.
     */
    private final void scheduleModuleConstructionCheck()
    {
        // Scheduled with scheduleReal, so the recheck runs about 5000 ms later, separate from the
        // scheduleAbsolute game-clock scheduling used for jobs.
        context.getTaskManager().scheduleReal(new Runnable()
        {
            @Override
            public void run()
            {
                scheduleModuleConstruction();
            }
        }, 5000L);
    }

    private final Runnable constructRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            fireModulesUpdated();
            scheduleModuleConstruction();
        }
    };

    private final Runnable moduleConstructionRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            final ReentrantLock lock = getLock();
            lock.lock();
            try
            {
                if (installation.isDestroyed())
                {
                    return;
                }
                if (pendingModules > 0L)
                {
                    incModules(pendingModules);

                    // Raise the allocation to cover the constructed modules.
                    if (allocatedModules < modules)
                    {
                        allocatedModules = modules;
                        installation.checkAllocation();
                    }
                }
                else if (pendingModules < 0L)
                {
                    // The refund is each item's volume multiplied by the number of modules
                    // removed.
                    final long toRefund = -pendingModules;
                    if (toRefund > 0L)
                    {
                        final FreightStore fs = installation.getInstallationContainer()
                                .getFreightStore();
                        final List<FreightItem> refund = getConstructionRefund();
                        for (final FreightItem item : refund)
                        {
                            fs.addUpdate(item.partialCopy(item.getVolume()
                                    * toRefund));
                        }
                    }

                    if (allocatedModules > specifiedModules)
                    {
                        allocatedModules = Math.max(modules,
                                specifiedModules);
                        installation.checkAllocation();
                    }
                }

                // The job fields are cleared before scheduleModuleConstruction runs, because that
                // method returns early while pendingModules is nonzero.
                pendingModules = 0L;
                pendingModulesConstructionTimeMillans = 0L;
                pendingModulesCompletionTimeMillans = 0L;
                fireModulesUpdated();

                scheduleModuleConstruction();
            }
            finally
            {
                lock.unlock();
            }
        }
    };

    public void scale(final int scale)
    {
        // Multiplies the specified count by scale; 0, 1 and negative scales do nothing. Example: 4
        // with scale 3 adds 8, giving 12.
        if (scale < 2)
        {
            return;
        }
        incAndGetSpecifiedModules(getSpecifiedModules() * (scale - 1));
    }
}
