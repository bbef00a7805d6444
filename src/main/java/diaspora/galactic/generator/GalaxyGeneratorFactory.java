/*
 * Runs galaxy generation off the calling thread. The frame is told that generation is starting,
 * then a new thread runs a Worker. The Worker picks a generator by the key's version and hands the
 * resulting cluster, with the save data, to the frame. One generator instance is shared by every
 * run.
 */
package diaspora.galactic.generator;

import diaspora.galactic.GalacticModelSaveData;
import diaspora.galactic.GalaxyFrame;

public final class GalaxyGeneratorFactory {
	private static final GalaxyGenerator generator1 = new GalaxyGenerator1();
	
	private GalaxyGeneratorFactory() {
		
	}
	
	public static void getInitialConfiguration(GalaxyFrame frame, GalaxyGeneratorKey key) {
		// A new galaxy starts with empty save data.
		getInitialConfiguration(frame, key, new GalacticModelSaveData());
	}

	public static void getInitialConfiguration(GalaxyFrame frame, GalaxyGeneratorKey key, GalacticModelSaveData savedSystemUIDs) {
		// Runs before the thread starts, so the frame is set up before the worker can call back
		// into it.
		frame.initGeneration(key);
		
		Worker worker = new Worker(key, frame, savedSystemUIDs);
		Thread thread = new Thread(worker);

		thread.start();
	}
	
	private static final class Worker implements Runnable {
		private final GalaxyGeneratorKey key;
		private final GalaxyFrame frame;
		private final GalacticModelSaveData gmSaveData;
		private GalaxyInitialConfiguration config;
		
		public Worker(GalaxyGeneratorKey key, GalaxyFrame frame, GalacticModelSaveData savedSystemUIDs) {
			super();
			this.key = key;
			this.frame = frame;
			this.gmSaveData = savedSystemUIDs;
		}

		@Override
		public void run() {
			switch (key.getVersion()) {
			case 1:
				frame.generatedCluster(key, generator1.getInitialConfiguration(key, frame), gmSaveData);
				break;
			default:
				// The exception is thrown on the worker thread and never reaches the caller, and
				// generatedCluster is not called.
				throw new IllegalArgumentException("Unsupported version " + key.getVersion());
			}
		}
	}
}
