package diaspora.faction;

public class FactionColours {
}
