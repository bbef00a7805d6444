/*
 * Callbacks made by a FactionVariableDefinitionSet: one image of all definitions when the listener
 * registers, then one call for each definition added or removed.
 */
package diaspora.faction.variable.definition;

import java.util.ArrayList;

public interface FactionVariableDefinitionSetListener {

	void factionVariableDefinitionImage(FactionVariableDefinitionSet set, ArrayList<FactionVariableDefinition> list);

	void factionVariableDefinitionAdded(FactionVariableDefinitionSet set, FactionVariableDefinition def);
	
	void factionVariableDefinitionRemoved(FactionVariableDefinitionSet set, FactionVariableDefinition def);

}
