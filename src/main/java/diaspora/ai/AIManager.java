/*
 * Keeps the active AIs in a circular doubly linked ring and ticks them round-robin from a
 * repeating task. addAI and removeActiveAI edit the ring under the big lock, and the ticker holds
 * the same lock, so callbacks may change the world. The cursor next marks where the following run
 * resumes, so a run cut short by its time budget carries on from the first unticked AI rather than
 * restarting at head. init must come before start, since start uses the task manager from the
 * context.
 */
package diaspora.ai;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.time.DiasporaClock;

import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AIManager {

  private static final Logger logger = Logger.getLogger(AIManager.class.getName());

  private DiasporaClock clock;
  private DiasporaContext context;
  /**
   * head is the most recently added entry and next is the ticking cursor; both are null only when
   * the ring is empty.
   */
  private ActiveAI head = null;
  private ActiveAI next = null;

  public void init(DiasporaContext context) {
    this.context = context;
    clock = context.getClock();
  }

  /**
   * Queues only the first run; each run queues the following one itself.
   */
  public void start() {
    context.getTaskManager().scheduleReal(tickerRunnable, 10);
  }
  
  public ActiveAI addAI(AICallback callback) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      ActiveAI ai = new ActiveAI(callback);
      if (head == null) {
        head = ai;
        next = ai;
        // A lone entry links to itself in both directions.
        ai.next = ai;
        ai.prev = ai;
      } else {
        // The new entry is spliced in just before the old head and then becomes head; e.g. with
        // ring A->B->A, adding C gives C->A->B->C.
        ai.next = head;
        ai.prev = head.prev;
        head.prev = ai;
        ai.prev.next = ai;
        head = ai;
      }
      return ai;
    } finally {
      lock.unlock();
    }
  }

  public void removeActiveAI(ActiveAI ai) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      // destroy nulls ai.next, so a second removal of the same entry lands in the next branch and
      // does nothing.
      if (head == ai && ai.next == ai) {
        head = null;
        next = null;
        destroy(ai);
      } else if (ai.next == null) {
        return;
      } else {
        // The cursor and head are moved off the entry before it is unlinked, so both still point
        // into the ring afterwards.
        if (next == ai) {
          next = ai.next;
        }
        if (head == ai) {
          head = ai.next;
        }
        ai.next.prev = ai.prev;
        ai.prev.next = ai.next;
        destroy(ai);
      }
    } finally {
      lock.unlock();
    }
  }

  private final void destroy(ActiveAI ai) {
    ai.next = null;
    ai.prev = null;
    ai.destroyed = true;
  }

  private final Runnable tickerRunnable = new Runnable() {

    @Override
    public void run() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
        // The sweep stops once it comes back round to where it began (or to the first kept entry
        // when the starting one is dropped), so each AI ticks at most once per run.
        ActiveAI lastNext = next;
        if (next != null) {
          long start = System.currentTimeMillis();
          // Every AI in one run sees the same game time, and because the lock is reentrant,
          // removeActiveAI can take it again from inside this loop.
          long now = clock.getTimeInMillans();
          do {
            boolean keep = false;
            if (!(next.isDisposed()) && next.callback.tick(now)) {
              keep = true;
            }
            ActiveAI oldNext = next;
            next = next.next;

            if (!keep) {
              if (oldNext == lastNext) {
                lastNext = null;
              }
              removeActiveAI(oldNext);
            } else if (lastNext == null) {
              lastNext = oldNext;
            }
            // After more than 10 ms of wall time the run stops, and next already points at the AI
            // that the following run ticks first.
            if (System.currentTimeMillis() - start > 10) {
              break;
            }

          } while (next != null && next != lastNext);
        }
      } catch (Exception ex) {
        logger.log(Level.WARNING, "Ticker failure", ex);
      } finally {
        lock.unlock();
        // Rescheduling in finally keeps the ticker going after a failed callback; the failure is
        // logged and the rest of that run is dropped.
        context.getTaskManager().scheduleReal(tickerRunnable, 10);
      }
    }

    @Override
    public String toString() {
      return "AIManager.tickerRunnable";
    }
  };

  private final ReentrantLock getLock() {
    return BigLock.getLock();
  }
}
