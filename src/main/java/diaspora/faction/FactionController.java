package diaspora.faction;

public interface FactionController {
}
