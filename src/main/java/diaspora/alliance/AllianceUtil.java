/*
 * Builds random alliance names of the form "The <name> <tail>". The name comes from NameUtil, and
 * the tail is picked uniformly from the fixed list below.
 */
package diaspora.alliance;

import diaspora.faction.NameUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class AllianceUtil {

  private static final Random RANDOM = new Random();
  private static final List<String> ALLIANCE_TAIL = new LinkedList<String>();

  static {
    ALLIANCE_TAIL.add("Accord");
    ALLIANCE_TAIL.add("Alliance");
    ALLIANCE_TAIL.add("Bloc");
    ALLIANCE_TAIL.add("Bond");
    ALLIANCE_TAIL.add("Cartel");
    ALLIANCE_TAIL.add("Circle");
    ALLIANCE_TAIL.add("Coalition");
    ALLIANCE_TAIL.add("Collective");
    ALLIANCE_TAIL.add("Compact");
    ALLIANCE_TAIL.add("Concord");
    ALLIANCE_TAIL.add("Conjunction");
    ALLIANCE_TAIL.add("Consortium");
    ALLIANCE_TAIL.add("Convention");
    ALLIANCE_TAIL.add("Cooperative");
    ALLIANCE_TAIL.add("Covenant");
    ALLIANCE_TAIL.add("Entente");
    ALLIANCE_TAIL.add("Federation");
    ALLIANCE_TAIL.add("Guild");
    ALLIANCE_TAIL.add("League");
    ALLIANCE_TAIL.add("Order");
    ALLIANCE_TAIL.add("Pact");
    ALLIANCE_TAIL.add("Ring");
    ALLIANCE_TAIL.add("Society");
    ALLIANCE_TAIL.add("Sect");
    ALLIANCE_TAIL.add("Syndicate");
    ALLIANCE_TAIL.add("Treaty Organization");
    ALLIANCE_TAIL.add("Union");
    ALLIANCE_TAIL.add("Wing");
  }

  public static String getRandomAllianceName() {
    // nextInt(4) - 1 ranges over -1 to 2 and is clamped at 0, so the count passed to getMajorName
    // is 1 half the time and 2 or 3 a quarter of the time each.
    int n = Math.max(0, RANDOM.nextInt(4) - 1); // names biased to single word.
    String name = NameUtil.getMajorName(RANDOM, 1 + n);
    int ti = RANDOM.nextInt(ALLIANCE_TAIL.size());
    return String.format("The %s %s", name, ALLIANCE_TAIL.get(ti));
  }
  
}
