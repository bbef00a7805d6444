/*
 * Defines the contract for equipment on an installation. init binds it, and recover restores
 * scheduled work afterward. It exposes the counts of built, allocated, specified and pending
 * modules, and update methods that change targets and react to them. It also reports construction
 * progress, feeds capabilities, absorbs module losses, and can be copied or suspended.
 */
package diaspora.installation.equipment;

import diaspora.DiasporaContext;
import diaspora.freight.ManifestItem;
import diaspora.installation.Extendable;
import diaspora.installation.Installation;
import diaspora.renderer.TimedTaskProgress;

import java.util.List;

public interface Equipment extends Extendable {
    void init(DiasporaContext context, Installation installation);

    void recover();

    EquipmentType getEquipmentType();

    @Override
    long getModules();

    long getAllocatedModules();

    @Override
    long getSpecifiedModules();

    long getPendingModules();

    long getPendingModulesConstructionTimeMillans();

    long getPendingModulesCompletionTimeMillans();

    void updateAllocatedModules(long allocatedModules);

    void updateSpecifiedModules(long specifiedModules);

    List<ManifestItem> getConstructionManifest();

    boolean isComplete();

    TimedTaskProgress getConstructionProgress();

    Installation getInstallation();

    void addCapabilities(EquipmentCapabilities capabilities);

    void destroyModules(long destroyed);

    Equipment copy();

    boolean isConstructionSuspended();

    /**
     * In DefaultEquipment this only assigns the flag, while updateConstructionSuspended also
     * reschedules under the lock.
     */
    void setConstructionSuspended(boolean constructionSuspended);

    void updateConstructionSuspended(boolean constructionSuspended);
}
