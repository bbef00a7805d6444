package diaspora.faction;

public class NameUtil {
}
