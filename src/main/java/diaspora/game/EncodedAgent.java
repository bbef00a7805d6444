/*
 * Holds an agent read from a save (its name, beliefs, behaviours, services and the faction
 * variables they use) and turns it into a live Agent for a given faction. create first registers
 * each variable with the faction. When a name is already taken, it appends the smallest suffix 1,
 * 2, … that the faction accepts and renames that variable in every behaviour and service. Only
 * then are the behaviours and services attached to the new agent.
 */
package diaspora.game;

import diaspora.agent.Agent;
import diaspora.agent.AgentDescriptor;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.belief.BeliefSet;
import diaspora.agent.service.Service;
import diaspora.faction.Faction;
import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;

import java.util.List;

public class EncodedAgent {

    private final String name;
    private final BeliefSet beliefSet;
    private final List<Behaviour> behaviours;
    private final List<Service> services;
    private final FactionVariableDefinitionSet variableDefinitionSet;

    public EncodedAgent(String name, BeliefSet beliefSet, List<Behaviour> behaviours, List<Service> services, FactionVariableDefinitionSet variableDefinitionSet) {
        this.name = name;
        this.beliefSet = beliefSet;
        this.behaviours = behaviours;
        this.services = services;
        this.variableDefinitionSet = variableDefinitionSet;
    }

    /**
     * The faction's definition set is changed in place, so each variable registered here stays
     * with the faction even though the agent is built afterwards.
     */
    public Agent create(Faction faction, String uniqueIdentifier) {
        FactionVariableDefinitionSet factionVariableDefinitions = faction.getFactionVariableDefinitions();
        for (FactionVariableDefinition definition : variableDefinitionSet.getDefinitions()) {
            try {
                // add reports a name clash by throwing IllegalArgumentException; when it succeeds,
                // continue moves on to the next definition without searching for a new name.
                factionVariableDefinitions.add(definition.getKey(), definition.getType());
                continue;
            } catch (IllegalArgumentException e) {
                // No upper bound: the loop ends only when add accepts a name. For example, with
                // "fuel" and "fuel1" both taken, the variable is registered as "fuel2".
                for (int suffix = 1; true; suffix++) {
                    String alternativeName = String.format("%s%d", definition.getKey(), suffix);
                    try {
                        factionVariableDefinitions.add(alternativeName, definition.getType());
                        // Runs only after add has succeeded, so behaviours and services are
                        // switched to a name the faction actually holds.
                        renameFactionVariable(definition.getKey(), alternativeName);
                        break;
                    } catch (IllegalArgumentException e1) {
                        // keep searching
                    }
                }
            }
        }
        // The renames above have already been applied to the stored behaviour and service objects
        // before they are handed to the agent.
        Agent agent = new Agent(new AgentDescriptor(uniqueIdentifier, name), beliefSet);
        agent.setBehaviours(behaviours);
        agent.setServices(services);
        return agent;
    }

    /**
     * Applies the same rename to every behaviour and then every service of this agent.
     */
    private void renameFactionVariable(String oldName, String newName) {
        for (Behaviour behaviour : behaviours) {
            behaviour.renameFactionVariable(oldName, newName);
        }
        for (Service service : services) {
            service.renameFactionVariable(oldName, newName);
        }
    }

}
