/*
 * Lets java.beans encoding write a GalaxyGeneratorKey as a constructor call with its version, seed
 * and system count. The constructor then recomputes the cluster extent.
 */
package diaspora.galactic.generator;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class GalaxyGeneratorKeyPersistenceDelegate extends PersistenceDelegate {
	@Override
	protected Expression instantiate(Object oldInstance, Encoder out) {
		GalaxyGeneratorKey key = (GalaxyGeneratorKey)oldInstance;
		return new Expression(oldInstance, oldInstance.getClass(), "new",
				new Object[] {key.getVersion(), key.getSeed(), key.getTotalSolarSystems()});
	}
	
	@Override
	protected void initialize(Class<?> type, Object oldInstance, Object newInstance, Encoder out) {
		
	}
}
