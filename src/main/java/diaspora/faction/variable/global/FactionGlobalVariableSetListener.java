/*
 * Receives changes from a FactionGlobalVariableSet: one image of all variables on registration,
 * then one call per added, updated or removed variable.
 */
package diaspora.faction.variable.global;

import java.util.ArrayList;

public interface FactionGlobalVariableSetListener {

    public void factionGlobalVariableImage(FactionGlobalVariableSet variables,
            ArrayList<FactionGlobalVariable> image);

    public void factionGlobalVariableAdded(FactionGlobalVariableSet variables, FactionGlobalVariable var);

    public void factionGlobalVariableUpdated(FactionGlobalVariableSet variables, FactionGlobalVariable var);

    public void factionGlobalVariableRemoved(FactionGlobalVariableSet variables, FactionGlobalVariable var);
}
