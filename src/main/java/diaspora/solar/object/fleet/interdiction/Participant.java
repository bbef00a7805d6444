/*
 * Wraps one fleet member for the interdiction table. At construction it records whether the
 * member's fleet belongs to the player and turns each active hardpoint carrying one of four
 * emplacement types into an Effector. Its getters pass member data through or turn field strengths
 * into progress values that ParticipantRenderer draws. Its ordering sorts by hull class, then type
 * class, type and name.
 */
package diaspora.solar.object.fleet.interdiction;

import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.HardpointModel;
import diaspora.hardpoint.HardpointStatus;
import diaspora.renderer.LongFieldProgress;
import diaspora.renderer.LongProgress;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.LinkedList;
import java.util.List;

public class Participant implements Comparable<Participant> {
  private final boolean playerParticipant;
  private final FleetMember member;
  /**
   * Filled only by the constructor; inactive hardpoints, hardpoints without an emplacement and
   * other emplacement types add nothing, so the list can be empty.
   */
  private List<Effector> effectors = new LinkedList<Effector>();
  public Participant(FleetMember member) {
    this.member = member;
    // Computed once here, so a later faction change of the fleet is not reflected.
    playerParticipant = member.getFleet().getFaction().isPlayerFaction();
    for (HardpointModel hm : member.getHardpoints()) {
      if (hm.getStatus() == HardpointStatus.Active) {
        Emplacement e = hm.getEmplacement();
        if (e != null) {
          switch (e.getType()) {
            case AntiMatter:
            case ElectroMagnetic:
            case NovaEmission:
            case PhysicalDissociator:
              effectors.add(new Effector(this, hm, e));
              break;
            default:
              break;
          }
        }
      }
    }
  }
  public FleetMember getMember() {
    return member;
  }
  public List<Effector> getEffectors() {
    return effectors;
  }
  public Designation getDesignation() {
    return member.getDesignation();
  }
  public String getName() {
    return member.getName();
  }
  public String getType() {
    return member.getType();
  }
  public String getTypeClass() {
    return member.getTypeClass();
  }
  public long getVolume() {
    return member.getVolume();
  }
  /**
   * The deployment cost is the member's hull class; it is both the rank shown in the renderer and
   * the first sort key.
   */
  public int getDeploymentCost() {
    return member.getHullClass();
  }
  public LongFieldProgress getDeflector() {
    // Strengths are scaled by 10000 into longs. The maximum is the larger of current and desired,
    // so the bar never runs past full. Example: strength 2.5, desired 4.0 gives current 25000,
    // maximum 40000 and a whole part of 25000 / 10000 = 2.
    long maximum = (long) (Math.max(member.getDeflectorFieldStrength(),
                                    member.getDesiredDeflectorFieldStrength()) * 10000);
    long current = (long) (member.getDeflectorFieldStrength() * 10000);
    return new LongFieldProgress(current,
                                maximum,
                                current / 10000);
  }
  public LongFieldProgress getEPM() {
    long maximum = (long) (Math.max(member.getEPMStrength(),
                                    member.getDesiredEPMStrength()) * 10000);
    long current = (long) (member.getEPMStrength() * 10000);
    return new LongFieldProgress(current,
                                maximum,
                                current / 10000);
  }
  public LongProgress getIntegrity() {
    // Integrity is the undamaged volume out of the total volume, e.g. volume 800 with damage 200
    // gives 600 of 800.
    return new LongProgress(member.getVolume() - member.getDamage(),
                            member.getVolume());
  }
  public LongFieldProgress getArmour() {
    long maximum = (long) (Math.max(member.getArmourStrength(),
                                    member.getDesiredArmourStrength()) * 10000);
    long current = (long) (member.getArmourStrength() * 10000);
    return new LongFieldProgress(current,
                                maximum,
                                current / 10000);
  }
  @Override
  public int compareTo(final Participant o) {
    // Orders by hull class, then type class, type and name, each ascending; two participants match
    // only if all four are equal.
    int result = Integer.compare(getDeploymentCost(), o.getDeploymentCost());
    if (result == 0) {
      result = getTypeClass().compareTo(o.getTypeClass());
      if (result == 0) {
        result = getType().compareTo(o.getType());
        if (result == 0) {
          result = getName().compareTo(o.getName());
        }
      }
    }
    return result;
  }
  @Override
  public boolean equals(final Object o) {
    if (o instanceof Participant) {
      final Participant other = (Participant) o;
      return getDeploymentCost() == other.getDeploymentCost() &&
          getTypeClass().equals(other.getTypeClass()) &&
          getType().equals(other.getType()) &&
          getName().equals(other.getName());
    }
    return false;
  }
  public boolean isPlayerParticipant() {
    return playerParticipant;
  }
}
