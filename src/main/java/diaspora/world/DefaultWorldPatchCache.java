/*
 * Caches WorldPatch objects by key behind soft references, so the garbage collector may reclaim
 * patches when memory is short. The next lookup for a reclaimed key builds a new WorldPatch and
 * replaces that map entry.
 */
package diaspora.world;

import diaspora.DiasporaContext;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/*
 * A (very) simple WorldPatch cache implementation.
 */
public class DefaultWorldPatchCache implements WorldPatchCache {
	
	private Map<WorldPatchKey, SoftReference<WorldPatch>> cache = new HashMap<WorldPatchKey, SoftReference<WorldPatch>>();
	
	public DefaultWorldPatchCache() {}
	
	@Override
	public void init(DiasporaContext context) throws Exception {}

	@Override
	public WorldPatch getWorldPatch(WorldPatchKey key) {
		SoftReference<WorldPatch> sr = this.cache.get(key);
		WorldPatch patch;
		// A missing entry and a cleared reference both fall through to creating a new patch; map
		// entries are only ever overwritten, never removed.
		if (sr != null) {
			patch = sr.get();
			if (patch != null) {
				return patch;
			}
		}
		patch = new WorldPatch(key);
		this.cache.put(key, new SoftReference<WorldPatch>(patch));
		return patch;
	}
}
