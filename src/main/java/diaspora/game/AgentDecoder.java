package diaspora.game;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.belief.BeliefSet;
import diaspora.agent.service.Service;
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Reads an agent stream: a header int, then a version int (1, the version AgentEncoder writes),
 * then the agent in the version 10 field formats.
 */
public class AgentDecoder extends AbstractDecoder10 {

    private static final int APPLICATION = 31415926;

    public AgentDecoder(InputStream inputStream) {
        super(inputStream, null);
    }

    /**
     * Throws IllegalArgumentException, not IOException, when the header or version does not match.
     * The stream is not closed here, so the caller still has to call close.
     */
    public EncodedAgent readEncodedAgent() throws IOException {
        int app = readInt();
        // Must equal AgentEncoder's header value; anything else is rejected.
        if (app != APPLICATION) {
            throw new IllegalArgumentException("Invalid application " + app);
        }
        int version = readInt();
        // Only version 1 is accepted, because AgentEncoder writes no other.
        if (version != 1) {
            throw new IllegalArgumentException("Unknown version " + version);
        }
        // The same order AgentEncoder writes.
        String name = readString();
        BeliefSet beliefSet = readBeliefSet();
        List<Behaviour> behaviours = readBehaviours();
        List<Service> services = readServices();
        FactionVariableDefinitionSet variableDefinitionSet = readFactionVariableDefinitionSet();
        return new EncodedAgent(name, beliefSet, behaviours, services, variableDefinitionSet);
    }

    /**
     * Closes the stream given to the constructor.
     */
    public void close() throws IOException {
        inputStream.close();
    }

}
