/*
 * Intercept behaviour for marauders, which reuses the raider intercept logic and changes only how
 * a fleet is reset afterwards.
 */
package diaspora.storyline.classic.factions.privateer;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.storyline.classic.AbstractInterceptAI;

public class MarauderInterceptAI extends RaiderInterceptAI
{
    
    public MarauderInterceptAI(PrivateerClassicFactionController parentFactionAI, DiasporaContext context, Faction interceptFaction, Fleet interceptFleet)
    {
        super(parentFactionAI, context, interceptFaction, interceptFleet);
    }


    /**************************************************************************
     * 
     * {@inheritDoc}
     *
     */
    @Override
    protected void resetFleet(AbstractInterceptAI.IntegerReference candidateCounter)
    {
        // Reads the inherited candidateCounter field rather than the argument. A positive count
        // sends the fleet to evacuate, and zero or less resets it for another assault.
        if (super.candidateCounter.get() > 0) {
            factionController.evacuateFleet(fleet);
        }
        else {
            factionController.resetAssault(fleet);
        }    
    }
}
