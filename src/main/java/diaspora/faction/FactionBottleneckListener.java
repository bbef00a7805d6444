package diaspora.faction;

public interface FactionBottleneckListener {
}
