package diaspora.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.NewGame;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class AIManagerTest {

	@Test
	void whenTheFirstAIOfARunIsDroppedEachOtherAITicksOnceInThatRun() throws Exception {
		DiasporaContext context = NewGame.start();
		AIManager manager = new AIManager();
		manager.init(context);
		AtomicInteger ticks = new AtomicInteger();
		// Returning false drops this AI from the manager.
		manager.addAI(now -> false);
		manager.addAI(now -> {
			ticks.incrementAndGet();
			// Later runs wait on the paused clock, so only the first run ticks.
			context.getClock().pause();
			return true;
		});
		manager.start();
		// Releasing the clock lets the manager's first run begin.
		context.getClock().release();

		NewGame.await(() -> ticks.get() > 0);
		// The run holds the lock until it is over.
		BigLock.getLock().lock();
		try {
			assertEquals(1, ticks.get());
		} finally {
			BigLock.getLock().unlock();
		}
	}
}
