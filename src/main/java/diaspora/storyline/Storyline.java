/*
 * Defines what a game storyline provides: lifecycle entry points for a new or saved game, four AI
 * context stores keyed by int tags, per-group and per-faction lookups, and callbacks for faction
 * events such as mining, demand breaches, hostilities and destruction. AbstractStoryline
 * implements every context-store method under a shared lock, leaving the rest to a concrete
 * storyline.
 */
package diaspora.storyline;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.FactionController;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;

import java.awt.Component;
import java.util.Map;
import java.util.Set;

public interface Storyline {

	/**
	 * Call when game is started from a fresh new game.
	 */
	public void init(DiasporaContext diasporaContext);
	
	/**
	 * Call when game is started from a saved game.
	 */
	public void recover(RecoveryYellowPages yp);

	/**
	 * start the game
	 */
	public void startGame();
	
	/**
	 * These whole-store accessors are what StorylineAIContextView reads to build its rows, one
	 * getter per store.
	 */
	public Map<Integer,String> getAIStringContext();
	public void setAIStringContext(Map<Integer,String> context);
	
	public Map<Integer,Long> getAIIntegerContext();
	public void setAIIntegerContext(Map<Integer,Long> context);

	public Map<Integer,Set<String>> getAIStringSetContext();
	public void setAIStringSetContext(Map<Integer,Set<String>> context);
	
	public Map<Integer,Map<String,Long>> getAIIntegerMapContext();
	public void setAIIntegerMapContext(Map<Integer,Map<String,Long>> context);

	public FactionKnowledge getGroupFactionKnowledge(Group group);
	
	public FactionController getFactionController(Faction faction);
	
	public void storylineDemandBreached(Faction faction, FactionDemand demand);

	public void factionMining(Faction faction, SolarModel solarModel);
	
	/**
	 * Faction wants to mine solar model, storyline can deny mining.
	 */
	public boolean confirmExtraction(Faction faction, SolarModel solarModel, Component parent);
	
	/**
	 * Supplies tag names and value formatting for display in the context view.
	 */
	public StorylineConstants getConstants();

	/**
	 * In AbstractStoryline, getAndPut and remove return the previous value, or null when the tag
	 * was absent.
	 */
	public String getAndPutAIStringValue(int key, String newValue);
	public void putAIStringValue(int key, String newValue);
	public String getAIStringValue(int key);
	public String removeAIStringValue(int key);

	public Long getAndPutAIIntegerValue(int key, Long newValue);
	public void putAIIntegerValue(int key, long newValue);
	/**
	 * Adds inc to the tag's current value, starting from 0 when the tag is absent.
	 */
	public void incAIIntegerValue(int key, long inc);
	public Long getAIIntegerValue(int key);
	public long getAIIntegerValue(int key, long defaultIfNotPresent);
	public Long removeAIIntegerValue(int key);
	
	public boolean addAIStringSetValue(int key, String value);
	/**
	 * In AbstractStoryline this returns an empty set, never null, for an absent tag.
	 */
	public Set<String> getAIStringSetValues(int key);
	public Set<String> removeAIStringSet(int key);
	public boolean removeAIStringSetValue(int key, String value);
	
	/**
	 * Creates the tag's inner map on first use and returns the value previously stored under
	 * mapKey.
	 */
	public Long addAIIntegerMapValue(int key, String mapKey, Long value);
	public Map<String,Long> getAIIntegerMap(int key);
	public Map<String,Long> removeAIIntegerMap(int key);
	public void removeAIIntegerMapKey(int key, String mapKey);

	public void beginHostilies(Faction aggressor, Faction defender);
	public void factionDestroyed(Faction faction);

}
