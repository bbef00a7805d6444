/*
 * Checks that a UIDManager given another's next-faction counter continues its faction UID
 * sequence: after fac0 and fac1, the restored manager issues fac2.
 */
package diaspora.uid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UIDManagerTest {

	@Test
	void restoredCounterResumesWhereTheSavedGameStopped() {

		UIDManager uidManager = new UIDManager();

		assertEquals("fac0", uidManager.obtainFactionUID());
		assertEquals("fac1", uidManager.obtainFactionUID());

		UIDManager restored = new UIDManager();
		restored.setNextFaction(uidManager.getNextFaction());

		assertEquals("fac2", restored.obtainFactionUID());
	}
}
