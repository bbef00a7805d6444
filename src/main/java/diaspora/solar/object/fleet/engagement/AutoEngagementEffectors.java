/*
 * Collects one side's per-source damage and mitigation values and reduces them, against another
 * side's mitigation, to the damage that gets through. addDamage and addMitigation only append, and
 * getDamageVersus works on sorted copies, so neither object is changed by it.
 */
package diaspora.solar.object.fleet.engagement;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AutoEngagementEffectors {

    private List<Double> damageOutput = new LinkedList<Double>();
    private List<Double> damageMitigation = new LinkedList<Double>();

    public void addDamage(double damage) {
        damageOutput.add(damage);
    }

    public void addMitigation(double mitigation) {
        damageMitigation.add(mitigation);
    }

    /**
     * Greedy match over both lists sorted largest first: when the current mitigation covers the
     * current damage, that damage is dropped and both advance; otherwise only damage advances, so
     * the mitigation is tried against the next smaller damage. Example: damage 10, 6, 3 against
     * mitigation 7, 5: 7 misses 10, cancels 6, then 5 cancels 3, leaving 10.
     */
    public double getDamageVersus(AutoEngagementEffectors other) {
        // go through a simple algorithm to total damage.
        // largest mitigations are matched against largest damages, each cancelling at most one damage entry.
        List<Double> myDamage = new LinkedList<Double>(damageOutput);
        List<Double> targetMitigation = new LinkedList<Double>(other.damageMitigation);
        // With either list empty nothing is cancelled and all damage counts.
        if (myDamage.size() > 0 && targetMitigation.size() > 0) {
            Collections.sort(myDamage, Collections.reverseOrder());
            Collections.sort(targetMitigation, Collections.reverseOrder());
            Iterator<Double> myDamageIter = myDamage.iterator();
            Iterator<Double> targetMitigationIter = targetMitigation.iterator();
            Double myDamageNext = myDamageIter.next();
            Double targetMitigationNext = targetMitigationIter.next();
            while (true) {
                if (targetMitigationNext == null || myDamageNext == null)
                    break;
                if (targetMitigationNext >= myDamageNext) {
                    // total mitigation
                    myDamageIter.remove();
                    myDamageNext = next(myDamageIter);
                    targetMitigationNext = next(targetMitigationIter);
                    continue;
                } else {
                    myDamageNext = next(myDamageIter);
                }
            }
        }
        // add up the remaining damage and that's what actually gets through
        double total = 0.0;
        for (Double d : myDamage)
            total += d;
        return total;
    }

    private static Double next(Iterator<Double> iter) {
        return iter.hasNext() ? iter.next() : null;
    }

}
