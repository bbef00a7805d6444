/*
 * Tracks one fleet's side of an engagement: which undocked members sit in the rear, staging or
 * forward areas, and the per-turn budgets of deployment points and retreats that gate moves
 * between those areas. Each turn starts with initTurn, which tops staging up from the rear at
 * random, recomputes both budgets and counts forward participants. During the turn the check
 * methods spend from the budgets, the setPending methods move participants into pending states,
 * and refund plus undoPending reverse a move. The commit methods then finalise pending moves and
 * fire effectors of one emplacement type at a time across all participants.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.faction.Group;
import diaspora.faction.Proficiency;
import diaspora.hardpoint.EmplacementType;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.Skill;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class Force{
	private final Fleet fleet;
	private final int stackSize;
	/**
	 * Holds only members that were not docked with another member at construction; the area lists
	 * below each hold a subset of these.
	 */
	private final List<Participant> participants = new LinkedList<Participant>();
	private final ParticipantView participantView;
	private final EffectorView effectorView;
	private final Random randomizer;
	
	/**
	 * A participant's list and its own deployment value are kept in step by hand: PendingForward
	 * participants already sit in forward and PendingRear ones already sit in rear.
	 */
	private List<Participant> forward = new LinkedList<Participant>();
	private List<Participant> staging = new LinkedList<Participant>();
	private List<Participant> rear = new LinkedList<Participant>();

	/**
	 * The starting value of 2 applies only until the first initTurn, which replaces it with the
	 * best Command mastery divided by 10.
	 */
	private int maxRetreats = 2;
	private int spentRetreats = 0;

	private int maxDeploymentPoints = 0;
	private int spentDeploymentPoints = 0;
	
	private int standardDeploymentPoints = 0;
	private int rolloverDeploymentPoints = 0;
	
	private final long initialThreat;
	
	/**
	 * Caps forward plus pending-forward participants; it is read once from the faction's
	 * FleetCoordination proficiency.
	 */
	private final int fleetCoordination;
	/**
	 * -1 means no turn has started yet, so the first initTurn grants no rollover points.
	 */
	private int previousTurn = -1;

	private int activeForward = 0;
	private int pendingForward = 0;
	
	public Force(Fleet fleet, Random randomizer){
		this.fleet = fleet;
		this.randomizer = randomizer;
		
		// One third of the fleet, never below 3: 12 members give 4, 7 members give max(3, 2) = 3.
		stackSize = Math.max(3, fleet.getNumberOfMembers() / 3);
		for (FleetMember member : fleet.getConstituents()){
			if (member.getDockedWith() == null){
				participants.add(new Participant(member));
			}
		}
		// Abandoned fleets go straight forward as Disabled, which leaves rear empty so the staging
		// draw below moves nothing; all other fleets start wholly in the rear.
		for (Participant participant : participants){
			if (fleet.getFaction().getGroup() == Group.Abandoned){
				forward.add(participant);
				participant.setDeployment(DeploymentArea.Disabled);
			} else {
				rear.add(participant);
			}
		}
		for (int i = 0; i < stackSize; ++i){
			addRandomStaging();
		}
		
		participantView = new ParticipantView(participants);
		effectorView = new EffectorView();
		// Taken after areas are assigned, so the value reflects each participant's starting
		// deployment state.
		initialThreat = getActiveThreat();
		fleetCoordination = fleet.getFaction().getFactionKnowledge().get(Proficiency.FleetCoordination).intValue();
	}
	
	public long getInitialThreat(){
		return initialThreat;
	}
	
	/**
	 * Picks uniformly at random from the rear and does nothing when the rear is empty.
	 */
	public void addRandomStaging(){
		if (!rear.isEmpty()){
			int idx = randomizer.nextInt(rear.size());
			Participant selected = rear.remove(idx);
			staging.add(selected);
			selected.setDeployment(DeploymentArea.Staging);
		}
	}
	
	/**
	 * Charges the cost at once but leaves pendingForward unchanged; setPendingForward must follow,
	 * and a cancelled move needs refund. Example: max 3, spent 1, cost 2 passes the points test
	 * because 3 <= 3.
	 */
	public boolean checkDeploy(Participant participant){
		if (participant.getDeployment() != DeploymentArea.Staging){
			return false;
		}
		int cost = participant.getDeploymentCost();
		if (spentDeploymentPoints + cost <= maxDeploymentPoints){
			if (activeForward + pendingForward < fleetCoordination){
				spentDeploymentPoints += cost;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Charges this force's points but tests the target force's coordination limit instead of its
	 * own.
	 */
	public boolean checkInterdict(Force target, Participant participant){
		if (participant.getDeployment() != DeploymentArea.Staging){
			return false;
		}
		int cost = participant.getDeploymentCost();
		if (spentDeploymentPoints + cost <= maxDeploymentPoints){
			if (target.activeForward + target.pendingForward < target.fleetCoordination){
				spentDeploymentPoints += cost;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Refunds only while the participant is still PendingForward, so it must run before
	 * undoPending returns it to Staging.
	 */
	public void refundDeploy(Participant participant){
		if (participant.getDeployment() == DeploymentArea.PendingForward){
			spentDeploymentPoints -= participant.getDeploymentCost();
		}
	}
	
	/**
	 * Consumes one retreat from this turn's allowance; setPendingRear performs the actual move.
	 */
	public boolean checkRetreat(Participant participant){
		if (participant.getDeployment() != DeploymentArea.Staging){
			return false;
		}
		if (spentRetreats < maxRetreats){
			++spentRetreats;
			return true;
		}
		return false;
	}
	
	public void refundRetreat(Participant participant){
		if (participant.getDeployment() == DeploymentArea.PendingRear){
			--spentRetreats;
		}
	}
	
	/**
	 * The participant joins the rear list at once, but its state stays PendingRear until
	 * commitRearManoeuvres.
	 */
	public void setPendingRear(Participant participant){
		if (!staging.contains(participant)){
			return;
		}
		staging.remove(participant);
		participant.setDeployment(DeploymentArea.PendingRear);
		rear.add(participant);
	}
	
	public void undoPendingRear(Participant participant){
		if (participant.getDeployment() != DeploymentArea.PendingRear){
			return;
		}
		rear.remove(participant);
		participant.setDeployment(DeploymentArea.Staging);
		staging.add(participant);
	}
	
	/**
	 * Call this before undoPending, because once the state is back to Staging neither branch
	 * matches and nothing is refunded.
	 */
	public void refund(Participant participant){
		switch (participant.getDeployment()){
		case PendingRear:
			--spentRetreats;
			break;
		case PendingForward:
			spentDeploymentPoints -= participant.getDeploymentCost();
			break;
		default:
			break;
		}
	}
	
	public void undoPending(Participant participant){
		switch (participant.getDeployment()){
		case PendingRear:
			rear.remove(participant);
			participant.setDeployment(DeploymentArea.Staging);
			staging.add(participant);
			break;
		case PendingForward:
			forward.remove(participant);
			--pendingForward;
			participant.setDeployment(DeploymentArea.Staging);
			staging.add(participant);
			break;
		default:
			break;
		}
	}
	
	/**
	 * remove returns false for a participant not in staging, which makes the call a no-op.
	 */
	public void setPendingForward(Participant participant){
		if (!staging.remove(participant)){
			return;
		}
		participant.setDeployment(DeploymentArea.PendingForward);
		++pendingForward;
		forward.add(participant);
	}
	
	/**
	 * These participants are already in the rear list, so only their state changes.
	 */
	public void commitRearManoeuvres(){
		for (Participant participant : participants){
			if (participant.getDeployment() == DeploymentArea.PendingRear){
				participant.setDeployment(DeploymentArea.Rear);
			}
		}
	}
	
	/**
	 * Both counters drop to zero, and activeForward is recounted only in initTurn, so
	 * hasActiveForward reports false until the next turn starts.
	 */
	public void commitDeploymentManoeuvres(){
		activeForward = 0;
		pendingForward = 0;
		for (Participant participant : participants){
			if (participant.getDeployment() == DeploymentArea.PendingForward){
				participant.setDeployment(DeploymentArea.Forward);
			}
		}
	}
	
	/**
	 * The |= keeps the loop going, so every matching effector fires even after one has reported a
	 * change.
	 */
	public boolean commitEPM(){
		boolean updated = false;
		for (Participant participant : participants){
			for (Effector effector : participant.getEffectors()){
				if (effector.getEmplacement().getType() == EmplacementType.ElectroMagnetic){
					updated |= effector.effect();
				}
			}
		}
		return updated;
	}
	
	public boolean commitNova(){
		boolean updated = false;
		for (Participant participant : participants){
			for (Effector effector : participant.getEffectors()){
				if (effector.getEmplacement().getType() == EmplacementType.NovaEmission){
					updated |= effector.effect();
				}
			}
		}
		return updated;
	}
	
	public boolean commitAM(){
		boolean updated = false;
		for (Participant participant : participants){
			for (Effector effector : participant.getEffectors()){
				if (effector.getEmplacement().getType() == EmplacementType.AntiMatter){
					updated |= effector.effect();
				}
			}
		}
		return updated;
	}
	
	public boolean commitPD(){
		boolean updated = false;
		for (Participant participant : participants){
			for (Effector effector : participant.getEffectors()){
				if (effector.getEmplacement().getType() == EmplacementType.PhysicalDissociator){
					updated |= effector.effect();
				}
			}
		}
		return updated;
	}
	
	public void commitTargetting(){
		for (Participant participant : participants){
			for (Effector effector : participant.getEffectors()){
				effector.commitTargetting();
			}
		}
	}
	
	public void initTurn(int turnNumber){
		activeForward = 0;
		pendingForward = 0;
		
		// Refills staging to stackSize, stopping early if the rear runs out.
		while (true){
			if (staging.size() >= stackSize || rear.isEmpty()){
				break;
			}
			addRandomStaging();
		}
		
		// Standard points rise by one every four turns: turn 0 gives 1, turn 4 gives 2 and turn 9
		// gives 3.
		standardDeploymentPoints = 1 + turnNumber / 4;
		rolloverDeploymentPoints = 0;
		// A consecutive turn carries over unspent points capped at 4 (max 3, spent 1 gives 2). A
		// gap instead grants min(4, 1 + (turnNumber-1)/4), and a repeated or earlier turn grants
		// none. This must run before spentDeploymentPoints is reset below.
		if (previousTurn >= 0){
			if (turnNumber == previousTurn + 1){
				rolloverDeploymentPoints = Math.min(4, maxDeploymentPoints - spentDeploymentPoints);
			} else if (turnNumber > previousTurn + 1){
				rolloverDeploymentPoints = Math.min(4, 1 + (turnNumber-1) / 4);
			}
		}
		maxDeploymentPoints = standardDeploymentPoints + rolloverDeploymentPoints;
		spentDeploymentPoints = 0;
		spentRetreats = 0;

		// Only active participants roll Command, and the best mastery sets the retreats: 25 gives
		// 2 and anything below 10 gives 0.
		int bestCommand = 0;
		for (Participant participant : participants){
			if (participant.getDeployment().isActive()){
				participant.getMember().getSkillModel().skillCheck(Skill.Command, 
						participant.getMember().getAttributeModel(), 0);
				int skillValue = participant.getMember().getSkillModel().getMasteryLevel(
						Skill.Command, participant.getMember().getAttributeModel());
				if (skillValue > bestCommand){
					bestCommand = skillValue;
				}
			}
			switch (participant.getDeployment()){
			case Forward:
			case Disabled:
				participant.checkIntegrity();
				break;
			default:
				break;
			}
			// The count is taken after checkIntegrity, so it reflects any state change that check
			// makes.
			if (participant.getDeployment() == DeploymentArea.Forward){
				++activeForward;
			}
		}
		maxRetreats = bestCommand / 10;
		previousTurn = turnNumber;
	}
	
	public int getStackSize(){
		return stackSize;
	}
	
	public Fleet getFleet(){
		return fleet;
	}
	
	public List<Participant> getParticipants(){
		return participants;
	}
	
	public List<Participant> getStaging(){
		return staging;
	}
	
	public List<Participant> getForward(){
		return forward;
	}
	
	public List<Participant> getRear(){
		return rear;
	}
	
	public ParticipantView getParticipantView(){
		return participantView;
	}

	public EffectorView getEffectorView(){
		return effectorView;
	}

	public int getMaxDeploymentPoints(){
		return maxDeploymentPoints;
	}
	
	public int getStandardDeploymentPoints(){
		return standardDeploymentPoints;
	}
	
	public int getRolloverDeploymentPoints(){
		return rolloverDeploymentPoints;
	}
	
	public int getRemainingDeploymentPoints(){
		return maxDeploymentPoints - spentDeploymentPoints;
	}
	
	public int getSpentDeploymentPoints(){
		return spentDeploymentPoints;
	}

	public int getMaxRetreat(){
		return maxRetreats;
	}
	
	public long getActiveThreat(){
		long threat = 0;
		for (Participant participant : participants){
			threat += participant.getActiveThreatValue();
		}
		return threat;
	}
	
	public int getSpentRetreat(){
		return spentRetreats;
	}
	
	public int getRemainingRetreat(){
		return maxRetreats - spentRetreats;
	}
	
	public int getActiveForward(){
		return activeForward;
	}
	
	public int getPendingForward(){
		return pendingForward;
	}
	
	public boolean hasActiveForward(){
		return (getActiveForward() > 0);
	}
	
	public int getFleetCoordination(){
		return fleetCoordination;
	}
	
	/**
	 * Abandoned fleets cost nothing; otherwise the sum covers every participant, whatever its
	 * area.
	 */
	public int getTotalDeploymentCost(){
		if (fleet.getFaction().getGroup() == Group.Abandoned){
			return 0;
		}
		int totalCost = 0;
		for (Participant participant : participants){
			totalCost += participant.getDeploymentCost();
		}
		return totalCost;
	}
	
	public AutoEngagementEffectors getAutoEngagementEffectors(){
		AutoEngagementEffectors auto = new AutoEngagementEffectors();
		if (fleet.getFaction().getGroup() == Group.Abandoned){
			return auto; // no automated responses for abandoned vessels
		}
		for (Participant participant : participants){
			participant.addAutoEngagementEffectors(auto);
		}
		return auto;
	}
	
	public double getDamageCapacity(){
		double capacity = 0;
		for (Participant participant : participants){
			capacity += participant.getDamageCapacity();
		}
		return capacity;
	}
}
