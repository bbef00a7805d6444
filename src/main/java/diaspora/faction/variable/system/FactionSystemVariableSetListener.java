package diaspora.faction.variable.system;

import java.util.ArrayList;

/**
 * FactionSystemVariableSetListener
 */
public interface FactionSystemVariableSetListener {
	/**
	 * Image of all current faction system variables.
	 */
	public void factionSystemVariableImage(FactionSystemVariableSet factionSystemVariableSet, ArrayList<FactionSystemVariable> factionVariables);

	/**
	 * A Faction system variable has been added.
	 */
	public void factionSystemVariableAdded(FactionSystemVariableSet factionSystemVariableSet, FactionSystemVariable factionVariable);

	/**
	 * A Faction system variable has been updated.
	 */
	public void factionSystemVariableUpdated(FactionSystemVariableSet factionSystemVariableSet, FactionSystemVariable factionVariable);

	/**
	 * A Faction system variable has been removed.
	 */
	public void factionSystemVariableRemoved(FactionSystemVariableSet factionSystemVariableSet, FactionSystemVariable factionVariable);
}
