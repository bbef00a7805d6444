/*
 * Picks a bright primary colour for a new alliance that stands apart from the colours registered
 * as in use. getRandomAllianceColours draws ten random bright candidates and keeps the one whose
 * nearest allocated colour is farthest away, using a weighted RGB distance. Callers register and
 * release colours through the add and remove methods, and choosing a colour records nothing.
 */
package diaspora.alliance;

import diaspora.color.GeneralColours;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class AllianceColoursFactory {

  private final Random random = new Random();
  private final List<GeneralColours> allocatedColours = new LinkedList<GeneralColours>();
  private int next = 0;

  public void addAllocatedColours(GeneralColours colours) {
    allocatedColours.add(colours);
  }

  public void removeAllocatedColours(GeneralColours colours) {
    allocatedColours.remove(colours);
  }

  public GeneralColours getRandomAllianceColours() {
    Color bestCandidate = null;
    int bestDistance = 0;
    for (int retry = 0; retry < 10; retry++) {
      Color candidateColour = getCandidateColor();
      // 255 is the largest possible distance, since white against black gives sqrt(9*255*255)/3;
      // with nothing allocated every candidate scores 255, so the first one is kept.
      int distance = 255;
      for (GeneralColours c : allocatedColours) {
        distance = Math.min(distance, getColourDistance(candidateColour, c.getPrimaryColor()));
      }
      if (bestCandidate == null || distance > bestDistance) {
        bestCandidate = candidateColour;
        bestDistance = distance;
      }
    }
    return new GeneralColours(bestCandidate);
  }

  private final Color getCandidateColor() {
    Color candidateColour;
    do {
      int r = random.nextInt(256);
      int g = random.nextInt(256);
      int b = random.nextInt(256);
      candidateColour = new Color(r, g, b);
    } while (getColourDistance(candidateColour, Color.BLACK) <= 80); //  we have bright colours only.
    return candidateColour;
  }

  private static final int getColourDistance(Color c, Color d) {
    // weighted distances based on the sensativity of the human eye
    int r = Math.abs(c.getRed() - d.getRed());
    int g = Math.abs(c.getGreen() - d.getGreen());
    int b = Math.abs(c.getBlue() - d.getBlue());
    return (int) (Math.sqrt(3 * r * r + 4 * g * g + 2 * b * b) / 3);
  }
}
