/*
 * Works out how much of a belt's mining output a fleet could still stow. Evaluate resolves the
 * fleet, the system and the belt type, then picks the matching orbital resource field of the
 * system. It gathers the distinct freight types that the field's resource zones yield and adds up
 * the fleet's free room for each one. That sum is capped by the fleet's total free room.
 */
package diaspora.agent.term.function.number;

import diaspora.agent.Agent;
import diaspora.agent.term.AsteroidBeltTypeTerm;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.function.FunctionTerm;
import diaspora.freight.FreightType;
import diaspora.resource.ResourceZone;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.fleet.Fleet;

import java.util.EnumSet;
import java.util.Set;

/**
 * The volume a fleet has room for of what a belt of a system yields: the room for each freight
 * type that the belt's resource zones yield, together no more than the fleet's free room. A
 * system without that belt yields nothing, so the value is 0.
 */
public class MiningOutputSpace extends FunctionTerm implements NumberTerm {

    public MiningOutputSpace() {
        super(new Term[3]);
    }

    @Override
    public String getName() {
        return "MiningOutputSpace";
    }

    @Override
    public TermType getTermType(final int index) {
        switch (index) {
        case 0:
            return TermType.Fleet;
        case 1:
            return TermType.System;
        case 2:
            return TermType.AsteroidBeltType;
        default:
            return null;
        }
    }

    @Override
    public Double evaluate(final Agent agent) {
        final FleetTerm fleetTerm = getTerm(0, FleetTerm.class);
        final SystemTerm systemTerm = getTerm(1, SystemTerm.class);
        final AsteroidBeltTypeTerm beltTerm = getTerm(2, AsteroidBeltTypeTerm.class);
        final Fleet fleet = fleetTerm == null ? null : fleetTerm.evaluate(agent);
        final SolarModel system = systemTerm == null ? null : systemTerm.evaluate(agent);
        final ResourceBeltType belt = beltTerm == null ? null : beltTerm.evaluate(agent);
        if (fleet == null || system == null || belt == null) {
            return null;
        }
        final OrbitalResourceField field;
        // Inner and Outer pick the system's asteroid fields; any other belt type reads the
        // system's filament field.
        switch (belt) {
        case Inner:
            field = system.getInnerAsteroidField();
            break;
        case Outer:
            field = system.getOuterAsteroidField();
            break;
        default:
            field = system.getFilamentField();
            break;
        }
        // A belt the system lacks gives 0, whereas a missing argument gives null.
        if (field == null) {
            return 0d;
        }
        // The EnumSet keeps each freight type once, so two zones that yield the same type add its
        // room only once. Zones with no type, or whose type maps to no freight type, are skipped.
        final Set<FreightType> types = EnumSet.noneOf(FreightType.class);
        for (ResourceZone zone : field.getResourceZones()) {
            if (zone.getType() != null && zone.getType().getFreightType() != null) {
                types.add(zone.getType().getFreightType());
            }
        }
        long space = 0L;
        for (FreightType type : types) {
            space += fleet.getFreightStore().getAvailableCapacity(type);
        }
        // The total free room is clamped at 0 before it caps the sum. Example: types A and B with
        // room 30 and 50 give 80; with 60 free in all the result is 60, and with a negative total
        // it is 0.
        return (double) Math.min(space, Math.max(0L, fleet.getFreightStore().getAvailableCapacity()));
    }
}
