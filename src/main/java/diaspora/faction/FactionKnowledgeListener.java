package diaspora.faction;

public interface FactionKnowledgeListener {
}
