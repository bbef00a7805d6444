/*
 * Settles a fight between two fleets in one step without simulating rounds. resolve checks that
 * both fleets survive and that one faction is hostile, asks each side's Force for effectors and
 * damage capacity, and compares how many rounds each needs to exhaust the other. The loser is
 * destroyed and the winner takes proportional losses through damageFleet. Any change of primary
 * sovereign becomes a conquest claim, Hostilities and CombatConclusion events go to the faction
 * manager, and both faction controllers are notified last.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.diplomacy.CombatConclusionAttachment;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.DiplomaticEventType;
import diaspora.solar.SolarModel;
import diaspora.solar.SovereigntyClaim;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.Collections;
import java.util.List;

public class AutoEngagement {

    private final Fleet fleet1;
    private final Fleet fleet2;
    private final DiasporaContext context;

    public AutoEngagement(Fleet fleet1, Fleet fleet2, DiasporaContext context) {
        this.context = context;
        this.fleet1 = fleet1;
        this.fleet2 = fleet2;
    }

    /**
     * If either fleet is already destroyed nothing is touched; if neither faction is hostile, the
     * mutual intercepts are still cleared because that happens before the hostility test.
     */
    public void resolve() {
        if (fleet1.isDestroyed() || fleet2.isDestroyed())
            return;
        SolarModel solarModel = fleet1.getSolarModel();
        // Read before any fleet is destroyed so the later comparison can detect a change caused by
        // this fight.
        Faction originalSovereignty = solarModel.getPrimarySovereign();
        fleet1.clearIntercept(fleet2);
        fleet2.clearIntercept(fleet1);
        Faction fleet1Faction = fleet1.getFaction();
        Faction fleet2Faction = fleet2.getFaction();
        // Snapshots taken before losses are applied: the loss fractions in the conclusion events
        // and the post-combat callbacks rely on these pre-combat values.
        double fleet1Volume = fleet1.getVolume();
        boolean fleet1Sovereign = fleet1.isSovereign();
        double fleet2Volume = fleet2.getVolume();
        boolean fleet2Sovereign = fleet2.isSovereign();

        long fleet1Accommodation = fleet1.getTotalAccommodation();
        long fleet2Accommodation = fleet2.getTotalAccommodation();

        // can these fleets actually engage one another?
        if (!fleet1Faction.isHostileTowards(fleet2Faction) &&
            !fleet2Faction.isHostileTowards(fleet1Faction))
            return;

        Force fleet1Force = new Force(fleet1, context.getRandomizer());
        Force fleet2Force = new Force(fleet2, context.getRandomizer());
        // exchange damage for as many rounds as it takes for someone to get knocked out
        AutoEngagementEffectors fleet1Effectors = fleet1Force.getAutoEngagementEffectors();
        AutoEngagementEffectors fleet2Effectors = fleet2Force.getAutoEngagementEffectors();
        // Damage per round that gets through the other side's mitigation; zero means that side
        // cannot hurt the other.
        double damageRemainingFleet1 = fleet1Effectors.getDamageVersus(fleet2Effectors);
        double damageRemainingFleet2 = fleet2Effectors.getDamageVersus(fleet1Effectors);
        double damageCapacityFleet1 = fleet1Force.getDamageCapacity();
        double damageCapacityFleet2 = fleet2Force.getDamageCapacity();
        if (damageRemainingFleet1 > 0 && damageRemainingFleet2 > 0) {
            // both sides can hurt each other; the one needing fewer rounds wins
            double roundsFleet1 = damageCapacityFleet2 / damageRemainingFleet1;
            double roundsFleet2 = damageCapacityFleet1 / damageRemainingFleet2;
            context.getFactionManager().dispatchDiplomaticEvent(
                    new DiplomaticEvent(DiplomaticEventType.Hostilities, fleet1.getFaction(), fleet2.getFaction())
            );
            context.getFactionManager().dispatchDiplomaticEvent(
                    new DiplomaticEvent(DiplomaticEventType.Hostilities, fleet2.getFaction(), fleet1.getFaction())
            );
            // roundsFleet1 is how many rounds fleet1 needs to exhaust fleet2's capacity. Example:
            // capacities 100 and 60 with damage 20 and 10 give roundsFleet1 = 60 / 20 = 3 and
            // roundsFleet2 = 100 / 10 = 10, so fleet2 is destroyed. A tie goes to the else branch,
            // so fleet2 wins ties.
            if (roundsFleet1 < roundsFleet2) {
                // The loser is destroyed before the sovereign is re-read, so the comparison
                // reflects its removal.
                fleet2.destroy();
                // did conquest happen?
                Faction newSovereignty = solarModel.getPrimarySovereign();
                // No claim is made when the system had no sovereign before the fight; factions are
                // compared by reference.
                if (originalSovereignty != null && newSovereignty != originalSovereignty) {
                    solarModel.setConquestClaim(
                            new SovereigntyClaim(
                                    fleet1.getFaction(),
                                    context.getClock().getTimeInMillans()
                            )
                    );
                }
                // The winner's loss is the share of its capacity that the enemy's damage used up
                // during the rounds it took to win: 3 * 10 / 100 = 0.3 of its volume in the
                // example.
                damageFleet(fleet1, roundsFleet1 * damageRemainingFleet2 / damageCapacityFleet1);
                // Each conclusion attachment carries the volume fraction lost and the pre-combat
                // sovereign flag of the second-named faction's fleet: 1.0 for the destroyed fleet,
                // and for the winner one minus its volume after damageFleet over its snapshot.
                context.getFactionManager().dispatchDiplomaticEvent(
                        new DiplomaticEvent(DiplomaticEventType.CombatConclusion, fleet1.getFaction(), fleet2.getFaction(), new CombatConclusionAttachment(solarModel, 1.0, fleet2Sovereign))
                );
                context.getFactionManager().dispatchDiplomaticEvent(
                        new DiplomaticEvent(DiplomaticEventType.CombatConclusion, fleet2.getFaction(), fleet1.getFaction(), new CombatConclusionAttachment(solarModel, 1.0 - (fleet1.getVolume() / fleet1Volume), fleet1Sovereign))
                );
            } else {
                fleet1.destroy();
                // did conquest happen?
                Faction newSovereignty = solarModel.getPrimarySovereign();
                if (originalSovereignty != null && newSovereignty != originalSovereignty) {
                    solarModel.setConquestClaim(
                            new SovereigntyClaim(
                                    fleet2.getFaction(),
                                    context.getClock().getTimeInMillans()
                            )
                    );
                }
                damageFleet(fleet2, roundsFleet2 * damageRemainingFleet1 / damageCapacityFleet2);
                context.getFactionManager().dispatchDiplomaticEvent(
                        new DiplomaticEvent(DiplomaticEventType.CombatConclusion, fleet2.getFaction(), fleet1.getFaction(), new CombatConclusionAttachment(solarModel, 1.0, fleet1Sovereign))
                );
                context.getFactionManager().dispatchDiplomaticEvent(
                        new DiplomaticEvent(DiplomaticEventType.CombatConclusion, fleet1.getFaction(), fleet2.getFaction(), new CombatConclusionAttachment(solarModel, 1.0 - (fleet2.getVolume() / fleet2Volume), fleet2Sovereign))
                );
            }
        } else if (damageRemainingFleet1 > 0) {
            // Only fleet1 can do damage, so fleet2 is destroyed outright and fleet1's loss is
            // reported as 0.0.
            fleet2.destroy();
            // did conquest happen?
            Faction newSovereignty = solarModel.getPrimarySovereign();
            if (originalSovereignty != null && newSovereignty != originalSovereignty) {
                solarModel.setConquestClaim(
                        new SovereigntyClaim(
                                fleet1.getFaction(),
                                context.getClock().getTimeInMillans()
                        )
                );
            }
            context.getFactionManager().dispatchDiplomaticEvent(
                    new DiplomaticEvent(DiplomaticEventType.Hostilities, fleet1.getFaction(), fleet2.getFaction())
            );
            context.getFactionManager().dispatchDiplomaticEvent(
                    new DiplomaticEvent(DiplomaticEventType.CombatConclusion, fleet1.getFaction(), fleet2.getFaction(), new CombatConclusionAttachment(solarModel, 1.0, fleet2Sovereign))
            );
            context.getFactionManager().dispatchDiplomaticEvent(
                    new DiplomaticEvent(DiplomaticEventType.CombatConclusion, fleet2.getFaction(), fleet1.getFaction(), new CombatConclusionAttachment(solarModel, 0.0, fleet1Sovereign))
            );
        } else if (damageRemainingFleet2 > 0) {
            // Mirror of the branch above for fleet2; when neither side can do damage no branch
            // runs and both fleets survive.
            fleet1.destroy();
            // did conquest happen?
            Faction newSovereignty = solarModel.getPrimarySovereign();
            if (originalSovereignty != null && newSovereignty != originalSovereignty) {
                solarModel.setConquestClaim(
                        new SovereigntyClaim(
                                fleet2.getFaction(),
                                context.getClock().getTimeInMillans()
                        )
                );
            }
            context.getFactionManager().dispatchDiplomaticEvent(
                    new DiplomaticEvent(DiplomaticEventType.Hostilities, fleet2.getFaction(), fleet1.getFaction())
            );
            context.getFactionManager().dispatchDiplomaticEvent(
                    new DiplomaticEvent(DiplomaticEventType.CombatConclusion, fleet2.getFaction(), fleet1.getFaction(), new CombatConclusionAttachment(solarModel, 1.0, fleet1Sovereign))
            );
            context.getFactionManager().dispatchDiplomaticEvent(
                    new DiplomaticEvent(DiplomaticEventType.CombatConclusion, fleet1.getFaction(), fleet2.getFaction(), new CombatConclusionAttachment(solarModel, 0.0, fleet2Sovereign))
            );
        }

        // Reached on every path past the hostility test, stalemate included, with accommodation
        // read before combat.
        fleet1Faction.getFactionController().factionFleetPostAICombat(solarModel, fleet1, fleet2, fleet1Accommodation);
        fleet2Faction.getFactionController().factionFleetPostAICombat(solarModel, fleet2, fleet1, fleet2Accommodation);
    }

    /**
     * Destroys members whole, in shuffled order, while the running total stays under
     * volumeFraction of the fleet's volume; each member that does not fit takes partial damage
     * instead. Partial damage is not added to currentMissing, so a later, smaller member may still
     * be destroyed whole.
     */
    private void damageFleet(Fleet fleet, double volumeFraction) {
        double missingVolume = fleet.getVolume() * volumeFraction;
        double currentMissing = 0.0;
        List<FleetMember> members = fleet.getConstituents();
        Collections.shuffle(members);
        for (FleetMember member : members) {
            double memberVolume = member.getVolume();
            if (currentMissing + memberVolume < missingVolume) {
                member.destroy();
                currentMissing += memberVolume;
            } else {
                // Partial loss is the smaller of volumeFraction as a percentage and 10 plus a roll
                // from nextInt(15). Example: fraction 0.3, member volume 1000 and a roll of 7 give
                // min(30, 17) = 17 percent, so volumeLoss = 170.
                double volumeLoss = memberVolume * Math.min(
                                volumeFraction * 100.0,
                                10 + context.getRandomizer().nextInt(15)
                        )
                        / 100.0;
                volumeLoss = (long) volumeLoss;
                // Dealt as 50 hits, each truncated to a whole number and at least 1: 170 / 50
                // gives 3 per hit, 150 in total, and a loss under 50 still deals 50.
                for (int i = 0; i < 50; i++)
                    member.receiveDamage(Math.max(1, (long) (volumeLoss / 50)));
            }
        }
    }

}
