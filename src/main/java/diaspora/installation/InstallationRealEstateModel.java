/*
 * Tracks one module type of an installation: its built count, its target count, damage, and at
 * most one in-flight construction or deconstruction batch, and drives construction over time.
 * Raising or lowering the target through updateAllocatedModules or incAndGetSpecifiedModules calls
 * scheduleModuleConstruction. Under the shared BigLock it either takes freight for a build batch
 * and schedules moduleConstructionRunnable at its completion time, or removes modules at once for
 * a deconstruction batch. When the runnable fires it applies the batch or refunds freight, clears
 * the pending fields and starts the next pass; when freight is short or nothing can be removed it
 * polls again after 5000 through scheduleModuleConstructionCheck. init must run before any method
 * that touches context or installation.
 */
package diaspora.installation;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.hardpoint.HardpointModel;
import diaspora.hardpoint.HardpointUtil;
import diaspora.renderer.TimedTaskProgress;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Skill;
import diaspora.solar.object.fleet.member.SkillModel;

import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

public class InstallationRealEstateModel implements Extendable {
	private DiasporaContext context;
	private Installation installation;
	/**
	 * Store sequence number seen when the last freight acquire failed; while the store still
	 * reports the same number, scheduling skips acquire and only polls again. -1 forces a real
	 * attempt and is restored by updateAllocatedModules.
	 */
	private int lastInsufficientFreightStoreSequenceNumber = -1;
	/**
	 * First bottleneck type from the last failed acquire, shown in the Pending label; stays null
	 * until a failure reports one.
	 */
	private FreightType missingMaterials = null;
	private long modules;
	/**
	 * Target module count; each scheduling pass moves modules toward it.
	 */
	private long allocatedModules = 0L;
	/**
	 * If positive +modules construction if negative -modules
	 * deconstruct property and free resources
	 */
	private long pendingModules;
	/**
	 * Duration of the current batch and the absolute clock time it completes; a completion time of
	 * 0 means no batch is scheduled.
	 */
	private long pendingModulesConstructionTimeMillans;
	private long pendingModulesCompletionTimeMillans;
	/**
	 * Updated by setModules.
	 * Always modules * MODULE_TOTAL_VOLUME
	 */
	private long volume = 0L;
	/**
	 * Same units as volume; each MODULE_TOTAL_VOLUME of damage counts as one lost module in
	 * receiveDamage.
	 */
	private long damage = 0L;
	public static final long MODULE_TOTAL_VOLUME = 30L;
	public static final long MODULE_USABLE_VOLUME = 20L;
	public static final long REPAIRS_PER_SCU = 32L;

	private InstallationRealEstateModelControlPanel controlPanel;

	private boolean constructionSuspended;

	public InstallationRealEstateModel() {}
	
	/**
	 * Also clears recovered so the next recover call re-arms scheduling.
	 */
	public void init(DiasporaContext context, Installation installation) {
		this.context = context;
		this.installation = installation;
		this.recovered = false;
	}
	
	/**
	 * A restored batch with a completion time is rescheduled at that absolute time; otherwise a
	 * fresh scheduling pass starts. The flag makes later calls no-ops until init runs again.
	 */
	public void recover() {
		if(!recovered) {
			context.getClock().getTimeInMillans();

			if(pendingModules != 0L && pendingModulesCompletionTimeMillans > 0L) {								
				context.getTaskManager().scheduleAbsolute(
						moduleConstructionRunnable, 
						pendingModulesCompletionTimeMillans);
			} else {
				scheduleModuleConstruction();
			}
			
			recovered = true;
		}
	}
		
	/**
	 * Checked in order: suspension hides a running batch, then batch progress (pendingModules -3
	 * shows "Deconstruction [3]"), then null with no target, then Pending while the target exceeds
	 * built modules, else complete.
	 */
	public TimedTaskProgress getConstructionProgress() {
		if(constructionSuspended) {
			return TimedTaskProgress.getPending("Suspended");
		} else if(pendingModules != 0L && pendingModulesCompletionTimeMillans > 0L) {				
			String s;
			
			if(pendingModules > 0L) {
				s = "Construction [" + pendingModules + "]";
			} else {
				s = "Deconstruction [" + (-pendingModules) + "]";
			}
			
			return TimedTaskProgress.getProgress(
					s,
					context.getClock().getTimeInMillans(),
					pendingModulesConstructionTimeMillans,
					pendingModulesCompletionTimeMillans);
		} else if(allocatedModules == 0L) {
			return null;
		} else if(allocatedModules > modules) {
			return TimedTaskProgress.getPending("Pending [" + missingMaterials + "]");
		} else {
			return TimedTaskProgress.getComplete();
		}
	}
	
	public long getVolume() {
		return volume;
	}

	public long getSpecifiedVolume() {
		// Volume the target would have, for example 5 allocated modules give 150.
		return allocatedModules * MODULE_TOTAL_VOLUME;
	}
	
	public long getDamage() {
		return damage;
	}
	
	public void setDamage(long damage) {
		this.damage = damage;
	}

	/**
	 * Example: volume 300, damage 150, amount 60 gives damage 210, damagePercent 70, amountPercent
	 * 20, so the sum is at least 90 and the container is destroyed; otherwise a rise from 150 to
	 * 180 crosses from 5 to 6 whole modules and destroys one.
	 */
	public void receiveDamage(long amount) {
		if(amount <= 0L) { return; }
		
		// Measured before adding the hit so only module boundaries crossed by this hit cost
		// modules.
		long oldDamageInModules = damage / MODULE_TOTAL_VOLUME;
		
		damage += amount;
		
		Random r = context.getRandomizer();
		// Zero volume counts as 100 percent, so an empty hull is treated as fully damaged.
		int damagePercent = ((volume == 0L) ? 100 : (int) ((damage * 100L) / volume));
		int amountPercent = ((volume == 0L) ? 100 : (int) ((amount * 100L) / volume));
		
		if(damagePercent > 60 && (r.nextInt(10) + r.nextInt(10) + damagePercent + amountPercent) > 80 ) {
			installation.getInstallationContainer().destroy();
		} else {
			// remove lost modules, if any
			long newModuleDamage = (damage / MODULE_TOTAL_VOLUME) - oldDamageInModules;
			
			if(newModuleDamage > 0L) {
				installation.destroyModules(newModuleDamage);
			}
		}
	}

	/**
	 * Fails when damage percent plus a 0..9 roll exceeds 30: above 30 percent it always fails, at
	 * 21 percent or less it always passes.
	 */
	public boolean checkSoulIntegrity() {
		Random r = context.getRandomizer();
		int damagePercent = ((volume == 0L) ? 100 : (int) ((damage * 100L) / volume));
		
		if((r.nextInt(10) + damagePercent) > 30) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public long getModules() {
		return modules;
	}

	/**
	 * Negative counts are clamped to 0 and volume is kept at modules * MODULE_TOTAL_VOLUME.
	 */
	public void setModules(long modules) {
		if(modules < 0L) {
			modules = 0L;
		}
		
		this.modules = modules;

		this.volume = MODULE_TOTAL_VOLUME * modules;
	}
	
	/**
	 * Growth is always applied; removal only when getMaxDeconstruct allows that many, and dm of 0
	 * takes the removal branch. The lock is reentrant, so calls from scheduling and the completion
	 * runnable, which already hold it, do not block.
	 */
	public boolean incModules(long dm) {
		ReentrantLock l = getLock();			
		l.lock();
		try {
			if(dm > 0L) {
				setModules(modules + dm);
				installation.getInstallationContainer().fireHullModelUpdated();
				installation.checkAllocation();
				return true;
			} else if(getMaxDeconstruct() >= (-dm)) {
				setModules(modules + dm);
				installation.getInstallationContainer().fireHullModelUpdated();
				installation.checkAllocation();
				
				return true;
			}
			
			return false;
		} finally {
			l.unlock();
		}
	}

	public long getAllocatedModules() {
		return allocatedModules;
	}

	@Override
	public long getSpecifiedModules() {
		return allocatedModules;
	}

	/**
	 * The amount may be negative; either way the new target triggers a scheduling pass.
	 */
	@Override
	public long incAndGetSpecifiedModules(long amount) {
		updateAllocatedModules(allocatedModules + amount);
		return allocatedModules;
	}
	
	/**
	 * Stores the target only, with no scheduling, unlike updateAllocatedModules; copy relies on
	 * this.
	 */
	public void setAllocatedModules(long allocatedModules) {
		this.allocatedModules = allocatedModules;
	}

	public void updateAllocatedModules(long allocatedModules) {
		this.allocatedModules = allocatedModules;
		this.lastInsufficientFreightStoreSequenceNumber = -1;
		scheduleModuleConstruction();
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
	 * Built modules minus the installation-wide allocated total.
	 */
	public long getCurrentFreeModules() {
		return modules - installation.getTotalAllocatedModules();		
	}

	public long getSpecifiedFreeModules() {
		return allocatedModules - installation.getTotalSpecifiedModules();		
	}
	
	public long getTotalAllocatedModules() {
		return installation.getTotalAllocatedModules();
	}

	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}

	public static final double CONCURRENT_BUILD_FACTOR = 1.6d;
	
	/**
	 * Base extension time times sqrt(50 / mastery), mastery floored at 1: base 10000 at mastery 50
	 * stays 10000, at mastery 2 becomes 50000. The skill check then scales it by 1.25, 1.1 or 0.9,
	 * and batch size does not change it.
	 */
	private long getModuleConstructionTimeInMillans(long totalModulesToBuild) {
		SkillModel sm = installation.getInstallationContainer().getSkillModel();
		AttributeModel am = installation.getInstallationContainer().getAttributeModel();
		
		int mastery = sm.getMasteryLevel(Skill.Construction, am);
		
		if(mastery < 1) {
			mastery = 1;
		}
		
		double partial = installation.getInstallationContainer().getExtensionConstructionTimeMillans() * Math.sqrt(50d / mastery);
		
		switch(sm.skillCheck(Skill.Construction, am, 0)) {
			case CriticalFailure:
				return (long) (partial * 1.25);
				
			case MarginalFailure:
				return (long) (partial * 1.1);

			case CriticalSuccess:
				return (long) (partial * 0.9);

			default:
				return (long) partial;
		}
	}

	public void repair(long requestedAmount) {
		if(requestedAmount > 0L) {
			// Non-positive requests are ignored and damage never drops below 0.
			damage = Math.max(0L, damage - requestedAmount);
		}
	}
	
	/**
	 * Each call asks for at most getMaxRepair.
	 */
	public long getDesiredRepair() {
		if(damage == 0L) {
			return 0L;
		}

		return Math.min(damage, getMaxRepair());
	}
	
	private long getMaxRepair() {
		// Example: volume 300, damage 84 gives 1 + (216^0.666 truncated to 35) = 36.
		return 1L + (long) Math.pow(volume - damage, 0.666);
	}

	private long getMaxConcurrentModuleConstruction() {
		// Batch limit grows with built modules: 27 modules at build rate 1 give 1 + 1.6 * 8.98 =
		// 15; with no modules it is 1.
		return (long) (1d + CONCURRENT_BUILD_FACTOR * Math.pow(modules, 0.666) * context.getSettingsManager().getPlayerBuildRate());
	}
	
	private void scheduleModuleConstruction() {
		ReentrantLock l = getLock();			
		l.lock();
		try {
			// Destroyed, suspended or busy models stop here; a model with nothing built and
			// nothing targeted destroys its container.
			if(installation.isDestroyed()) {
				return;
			} else if(constructionSuspended) {
				return;
			} else if(pendingModules != 0L) { 
				return;
			} else if(modules == 0L && allocatedModules == 0) {
				installation.getInstallationContainer().destroy();
				return;
			} else {
				long changeInModules = allocatedModules - modules;
				
				if(changeInModules > 0L) {
					FreightStore fs = installation.getInstallationContainer().getFreightStore();
					
					// With no freight store the pass ends without polling again, so construction
					// waits for the next trigger.
					if(fs == null) {
						return;
					} else if(fs.getStoreSequenceNumber() == lastInsufficientFreightStoreSequenceNumber) {
						// nothing was added, wait for delay
						scheduleModuleConstructionCheck();
					} else {
						long maxConcurrent = getMaxConcurrentModuleConstruction();
						LinkedList<FreightType> freightBottleneck = new LinkedList<FreightType>();
						
						// Asks for min(maxConcurrent, shortfall) modules' worth of cost, for
						// example target 20, built 5, limit 15 gives 15; the result is used as the
						// batch actually paid for, and 0 means a shortage.
						long constructiblePartial = fs.acquire(
								installation.getInstallationContainer().getModuleExtensionCost(), 
								new LinkedList<ManifestItem>(), 
								Math.min(maxConcurrent, changeInModules), // this is the module increment
								freightBottleneck);
						
						if(constructiblePartial > 0L) {
							long time = context.getClock().getTimeInMillans();
							// Modules are not added yet; the completion runnable adds them.
							pendingModules = constructiblePartial;
							pendingModulesConstructionTimeMillans = getModuleConstructionTimeInMillans(pendingModules);
							pendingModulesCompletionTimeMillans = time + pendingModulesConstructionTimeMillans;
							
							context.getTaskManager().scheduleAbsolute(
									moduleConstructionRunnable, 
									pendingModulesCompletionTimeMillans);
						} else {
							if(freightBottleneck.size() > 0) {
								this.missingMaterials = freightBottleneck.getFirst();
							}

							// Remembering the store state makes the next poll skip acquire until
							// the store changes.
							lastInsufficientFreightStoreSequenceNumber = fs.getStoreSequenceNumber();
							scheduleModuleConstructionCheck();
						}
					}
				} else if(changeInModules < 0L) {
					// Removes up to min(excess, batch limit, getMaxDeconstruct) modules now, for
					// example built 20, target 12, limit 15, removable 5 removes 5; the refund
					// arrives when the runnable fires.
					long maxConcurrent = getMaxConcurrentModuleConstruction();
					long maxLimit = -changeInModules;
					long realLimit = Math.min(maxLimit, maxConcurrent);
					long maxDeconstruct = getMaxDeconstruct();
					
					if(maxDeconstruct > 0L) {
						realLimit = Math.min(maxDeconstruct, realLimit);

						if(incModules(-realLimit)) {
							long time = context.getClock().getTimeInMillans();
							pendingModules = -realLimit;
							pendingModulesConstructionTimeMillans = getModuleConstructionTimeInMillans(pendingModules);
							pendingModulesCompletionTimeMillans = time + pendingModulesConstructionTimeMillans;
							
							context.getTaskManager().scheduleAbsolute(
									moduleConstructionRunnable, 
									pendingModulesCompletionTimeMillans);
						} else {
							scheduleModuleConstructionCheck();
						}
					} else {
						scheduleModuleConstructionCheck();
					}
				}
			}
		} finally {
			l.unlock();
		}
	}
	
	/**
	 * Removable modules are the smaller of unused modules and modules above the hardpoint-driven
	 * minimum hull size; the result can be zero or negative.
	 */
	protected long getMaxDeconstruct() {
		long totalUnUsed = modules - installation.getTotalUsedModules();
		long hardpointVolume = 0L;
		
		for(HardpointModel hp : installation.getInstallationContainer().getHardpoints()) {
			hardpointVolume += hp.getVolume();
		}

		long minHullModulesDueToHardpoints = HardpointUtil.getMinimumHullModules(hardpointVolume);
		
		return Math.min(modules - minHullModulesDueToHardpoints, totalUnUsed);
	}

	public List<ManifestItem> getConstructionManifest() {
		return installation.getInstallationContainer().getModuleExtensionCost();
	}
	
	/**
	 * Adds the cost of building the given number of modules per freight type, for example an item
	 * of volume 4 and 3 modules adds 12.
	 */
	public void addModuleConstructionCost(long modules, EnumMap<FreightType, Long> map) {
		for(ManifestItem mi : getConstructionManifest()) {
			Long oldValue = map.get(mi.getType());
	
			if(oldValue == null) {
				oldValue = 0L;
			}
			
			map.put(mi.getType(), oldValue + mi.getVolume() * modules);
		}

	}
	
	/**
	 * Retries a scheduling pass after 5000 through scheduleReal, unlike batch completion, which
	 * uses scheduleAbsolute at a clock time.
	 */
	private final void scheduleModuleConstructionCheck() {
		context.getTaskManager().scheduleReal(
				new Runnable() {
					@Override
					public void run() {
						scheduleModuleConstruction();
					}
				}, 
				5000L);
	}
	
	/**
	 * One shared instance; the pendingModules guard in scheduling keeps only one batch scheduled
	 * at a time.
	 */
	private final Runnable moduleConstructionRunnable = 
			new Runnable() {
				@Override
				public void run() {
					ReentrantLock l = getLock();			
					l.lock();
					try {
						if(installation.isDestroyed()) {
							return;
						}
						
						if(pendingModules > 0L) {
							incModules(pendingModules);
						} else if(pendingModules < 0L) {
							long moduleRefund = -pendingModules;
							
							// deconstruct to free resources				
							if(allocatedModules > modules) {
								// allocation grew in the meantime, restore modules
								// instead of refunding them
								long modulesFreed = 
										Math.min(
												-pendingModules, 
												allocatedModules - modules);
								
								// Example: pending -5 while the target now exceeds built modules
								// by 3 re-adds 3 modules and refunds freight for 2.
								incModules(modulesFreed);
								
								moduleRefund -= modulesFreed;
							}
							
							if(moduleRefund > 0L) {
								FreightStore fs = installation.getInstallationContainer().getFreightStore();
								List<FreightItem> refundList = 
										installation.getInstallationContainer().getModuleDeconstructionRefund();
								
								// Each refundable item is copied with its per-module volume
								// multiplied by the refunded module count.
								if(refundList != null) {
									for(FreightItem refundable : refundList) {
										fs.addUpdate(
												refundable.partialCopy(refundable.getVolume() * moduleRefund));
									}
								}
							}
						}

						// Clearing the batch is what lets the next scheduling pass start a new
						// one.
						pendingModules = 0L;
						pendingModulesConstructionTimeMillans = 0L;
						pendingModulesCompletionTimeMillans = 0L;

						if(modules > 0L || allocatedModules > 0L) {
							scheduleModuleConstruction();
						} else {
							installation.getInstallationContainer().destroy();
						}
					} finally {
						l.unlock();
					}
				}
			};

	/**
	 * Only callable on the event thread; the panel is created once and reused.
	 */
	public InstallationRealEstateModelControlPanel getControlPanel() {
		if(!SwingUtilities.isEventDispatchThread()) {
			throw new IllegalStateException("Cannot get configuration panel outside swing thread");
		}
		
		if(controlPanel == null) {
			controlPanel = new InstallationRealEstateModelControlPanel(
					context,
					installation,
					this);
		}
		
		return controlPanel;
	}
	
	public boolean isComplete() {
		return allocatedModules == modules;
	}

	/**
	 * The copy carries only built and target counts; it has no context, installation, damage or
	 * batch, so init is needed before use.
	 */
	public InstallationRealEstateModel copy() {
		InstallationRealEstateModel copy = new InstallationRealEstateModel();
		copy.setModules(modules);
		copy.setAllocatedModules(allocatedModules);
		return copy;
	}
	
	/**
	 * Multipliers below 2 are ignored; target 4 with multiplier 3 adds 8, giving 12.
	 */
	public void scale(int multiplier) {
		if(multiplier < 2) {
			return;
		}
		
		incAndGetSpecifiedModules(getSpecifiedModules() * (multiplier - 1));
	}

	private boolean recovered = false;

	public boolean isConstructionSuspended() {
		ReentrantLock l = getLock();
		l.lock();
		try {
			return constructionSuspended;
		} finally {
			l.unlock();
		}
	}
	
	public void setConstructionSuspended(boolean constructionSuspended) {
		// Plain store without the lock or a scheduling pass; updateConstructionSuspended does both
		// and notifies hull listeners, so clearing suspension there resumes construction.
		this.constructionSuspended = constructionSuspended;
	}
	
	public void updateConstructionSuspended(boolean constructionSuspended) {
		ReentrantLock l = getLock();
		l.lock();
		try {
			this.constructionSuspended = constructionSuspended;
			scheduleModuleConstruction();
			installation.getInstallationContainer().fireHullModelUpdated();
		} finally {
			l.unlock();
		}
	}
}
