package diaspora.faction;

public interface FactionKnowledge {
}
