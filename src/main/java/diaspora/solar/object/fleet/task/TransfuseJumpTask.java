/*
 * Exposes the coordinates of a transfuse jump's final target.
 */
package diaspora.solar.object.fleet.task;

public interface TransfuseJumpTask {
    public double getTargetX();
    public double getTargetY();
}
