package diaspora.game;

import diaspora.agent.Agent;
import diaspora.faction.Faction;
import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes the header AgentDecoder checks, then one agent: its name, beliefs, behaviours and
 * services, and the faction variables they use. Always writes version 1.
 */
public class AgentEncoder extends AbstractEncoder {

    private static final int APPLICATION = 31415926;
    private static final int VERSION = 1;

    public AgentEncoder(OutputStream outputStream) {
        // There is no progress dialog, so writing an agent reports no progress.
        super(outputStream, null);
    }

    /**
     * Only the faction's variable definitions that a behaviour or service of the agent depends on
     * are written, so loading the agent into another faction adds just those.
     */
    public void persistAgent(Faction faction, Agent agent) throws IOException {
        // The header comes first, and AgentDecoder rejects a stream whose first two ints differ
        // from these.
        writeInt(APPLICATION);
        writeInt(VERSION);
        writeString(agent.getName());
        writeBeliefSet(agent.getBeliefSet());
        writeBehaviours(agent.getBehaviours());
        writeServices(agent.getServices());
        // The map is keyed by definition key, so each key is written once and the set is in key
        // order.
        Map<String, FactionVariableDefinition> used = new TreeMap<String, FactionVariableDefinition>();
        for (FactionVariableDefinition definition : faction.getFactionVariableDefinitions().getDefinitions()) {
            // A non-null result is taken to mean that a behaviour or service of the agent uses
            // this key.
            if (agent.dependsFactionVariable(definition.getKey()) != null) {
                used.put(definition.getKey(), definition);
            }
        }
        FactionVariableDefinitionSet definitionSet = new FactionVariableDefinitionSet();
        definitionSet.setFactionVariables(used);
        writeFactionVariableDefinitionSet(definitionSet);
    }

}
