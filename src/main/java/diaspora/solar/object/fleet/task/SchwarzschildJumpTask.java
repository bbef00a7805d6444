/*
 * Offers a jump-capable fleet at a Q-type star a jump that destroys the fleet once the player
 * confirms it in a dialog. start hands the work to the Swing event thread, which centres the solar
 * view on the fleet and then runs queryJump. That method pauses the game clock, takes the shared
 * BigLock, shows the dialog and ends the task whether or not the player cancels. The fleet never
 * moves, so its current solar model is reported as the destination.
 */
package diaspora.solar.object.fleet.task;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.galactic.generator.StarType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Star;
import diaspora.solar.object.fleet.Fleet;
import diaspora.time.PauseLock;

import java.awt.EventQueue;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

public class SchwarzschildJumpTask extends AbstractFleetTask {

    /**
     * True only when the fleet reports jump capability and the star is of type Q; if either check
     * fails the jump is not offered.
     */
    public static boolean canFleetAchieve(final Fleet fleet,
            final Star star) {
        return fleet.isJumpCapable()
                && (star.getStarType() == StarType.Q);
    }

    @Override
    public SolarModel getDestination() {
        return fleet.getSolarModel();
    }

    public SchwarzschildJumpTask(final Fleet fleet,
            final DiasporaContext context,
            final FleetTaskCallback callback) {
        super(fleet, context, callback, null);
    }

    public void start() {
        /* display dialog to query the jump */

        SwingUtilities.invokeLater(new Runnable() {
            // Runs on the event dispatch thread; the fleet is watched before the dialog is built
            // so the view is on it while the player decides.
            public void run() {
                context.getFrameManager().getSolarFrame().watch(fleet);

                if (EventQueue.isDispatchThread())
                    queryJump();
                else
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            queryJump();
                        }
                    });
            }
        });
    }

    private void queryJump() {
        // The clock is paused before the lock is taken and released only after the lock is
        // dropped, in the order of the nested finally blocks, so game time stays frozen for the
        // whole dialog even if it throws.
        PauseLock jumpPause = new PauseLock("Schwarzschild jump");
        context.getClock().pause(jumpPause);
        try {
            ReentrantLock lock = getLock();
            lock.lock();
            try {
                String generator = context.getGalacticModel()
                        .getGeneratorKey().getUID();
                // Generator UID, a dash, then the fleet UID's hash in uppercase hex: a hash of 255
                // gives "<uid>-FF", and a negative hash such as -1 prints in its unsigned form
                // "FFFFFFFF".
                String defaultColonyName = String.format("%s-%X", generator,
                        fleet.getUID().hashCode());

                SchwarzschildJumpDialog dialog = new SchwarzschildJumpDialog(
                        context.getFrameManager().getSolarFrame(), fleet,
                        defaultColonyName, generator);
                dialog.pack();
                dialog
                        .setLocationRelativeTo(context.getFrameManager()
                                .getSolarFrame());

                dialog.setVisible(true);

                // Cancelling keeps the fleet; either way the task is ended below, so a declined
                // jump does not leave the fleet holding this task.
                if (!dialog.isCancelled())
                    fleet.destroy();

                endTask();
            } finally {
                lock.unlock();
            }
        } finally {
            context.getClock().release(jumpPause);
        }
    }

    public void dispose() {
        /* nothing to do */
    }

    public String getDescription() {
        return "Schwarzschild jump";
    }

    public void lastMotionSegmentsComplete(final long pathRealTime,
            final long actualTime) {
        /* do nothing */
    }

    /**
     * Stores only the behaviour UID and, when there is one, the chained task's recoverable form,
     * since this task keeps no other state.
     */
    public RecoverableTask getRecoverableTask() {
        return new RecoverableSchwarzschildJumpTask(getBehaviourUID(),
                chainedTask == null ? null : chainedTask.getRecoverableTask());
    }
    
    private static final ReentrantLock getLock() {
    	return BigLock.getLock();
    }
}
