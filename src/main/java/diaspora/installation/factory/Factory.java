package diaspora.installation.factory;

import diaspora.DiasporaContext;
import diaspora.destructable.Destructable;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.installation.Extendable;
import diaspora.installation.Installation;
import diaspora.renderer.Efficiency;
import diaspora.renderer.TaskDescriptor;
import diaspora.renderer.TimeProgress;
import diaspora.renderer.TimedTaskProgress;
import diaspora.renderer.Utilization;

import java.util.List;

/**
 * A factory built inside an Installation; implementations keep specified, allocated and built
 * module counts, the current task and the specialization they manufacture.
 */
public interface Factory extends Extendable, Destructable {

	public void init(DiasporaContext context, Installation installation);

	public void recover();

	public FactoryType getFactoryType();

	/**
	 * Restated from Extendable; the built count, as against the allocated and specified counts
	 * below.
	 */
	@Override
	public long getModules();

	public long getAllocatedModules();

	@Override
	public long getSpecifiedModules();

	/**
	 * The current task is a manufacturing, specialization or buffered task; each one's complete
	 * method calls a different callback below.
	 */
	public FactoryTask getTask();

	public TaskDescriptor getTaskDescriptor();

	public TimeProgress getTaskProgress();

	public TimedTaskProgress getConstructionProgress();

	public void updateAllocatedModules(long modules);

	public void updateSpecifiedModules(long modules);

	public void updateDesiredSpecialization(FreightType specialization);

	/**
	 * Called back by FactoryManufacturingTask.complete with the finished task, which carries its
	 * output.
	 */
	public void manufacturingComplete(FactoryManufacturingTask task);

	/**
	 * Called back by FactorySpecializationTask.complete only while that task has not been
	 * cancelled.
	 */
	public void specializationComplete(FactorySpecializationTask task);

	/**
	 * Called back by FactoryBufferedTask.complete to retry storing buffered output.
	 */
	public void checkBuffer(FactoryBufferedTask task, boolean reschedule);

	/**
	 * The freight needed to build modules of this factory.
	 */
	public List<ManifestItem> getConstructionManifest();

	/**
	 * Takes no argument, unlike the protected lookup by freight type in the concrete factories.
	 */
	public ManufacturingParameters getManufacturingParameters();

	public FreightType getSpecialization();

	public FreightType[] getManufacturingOptions();

	public boolean isManufacturingSuspended();

	public void updateManufacturingSuspended(boolean suspended);

	public boolean isConstructionSuspended();

	public void updateConstructionSuspended(boolean suspended);

	public Efficiency getEfficiency();

	public Utilization getUtilization();

	public boolean isComplete();

	public Installation getInstallation();

	/**
	 * Factory also extends Destructable; this takes a module count.
	 */
	public void destroyModules(long count);

	/**
	 * Registers or unregisters this factory as a bottleneck with its faction.
	 */
	public void checkBottleneck();
}
