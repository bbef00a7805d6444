package diaspora.faction;

public class FactionColoursFactory {
}
