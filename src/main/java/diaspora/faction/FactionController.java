package diaspora.faction;

import diaspora.DiasporaContext;
import diaspora.alliance.Alliance;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.RelationSummary;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.freight.FreightType;
import diaspora.galactic.object.Volume;
import diaspora.game.RecoveryYellowPages;
import diaspora.hardpoint.MountingList;
import diaspora.info.InfoPanel;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.storyline.classic.FactionMarketQuote;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Drives a non-player faction: its fleets, designs, diplomacy and legislation. The storyline hands
 * one to each non-player faction; the player faction has none.
 */
public interface FactionController {
	/**
	 * Called from Faction.init, before recover.
	 */
	public void init(DiasporaContext context);

	/**
	 * Called after init, as the note on init states.
	 */
	public void recover(RecoveryYellowPages recoveryYP);

	/**
	 * Takes a fleet of this faction under the controller's command.
	 */
	public void establishControl(Fleet fleet);

	public void dailyTick(double elapsedTime);

	public void yearlyTick();

	/**
	 * Gives the callback for a recoverable task of the given fleet.
	 */
	public FleetTaskCallback getTaskCallback(Fleet fleet, RecoverableTask task);

	/**
	 * Counterpart of factionFleetArrived, for a fleet that leaves the given system.
	 */
	public void factionFleetLeft(Fleet fleet, SolarModel solarModel);

	public void factionFleetArrived(Fleet fleet, SolarModel solarModel);

	/**
	 * Follows a combat in the given system that involved a player fleet. It receives the winning
	 * fleet, the losing fleet and the time of the combat.
	 */
	public void factionFleetPostPlayerCombat(SolarModel solarModel, Fleet victor, Fleet vanquished, long time);

	/**
	 * Same as factionFleetPostPlayerCombat, but for a combat between non-player fleets.
	 */
	public void factionFleetPostAICombat(SolarModel solarModel, Fleet victor, Fleet vanquished, long time);

	/**
	 * Returns the player fleet that the given fleet would interdict, or null.
	 */
	public Fleet queryInterdict(Fleet fleet, List<Fleet> playerFleets);

	/**
	 * Wizard-mode panel on the faction; may be null.
	 */
	public InfoPanel getInfoPanel(DiasporaContext context);

	/**
	 * Wizard-mode panel on one of the faction's fleets; may be null.
	 */
	public InfoPanel getInfoPanel(DiasporaContext context, Fleet fleet);

	public Set<MobileHullDesign> getShipDesigns();

	public SkillModel createSkillModel();

	public void seed(Volume volume, DiasporaContext context, Faction faction);

	public LightweightBaseTemplate getBaseTemplate(String typeClass);

	public LightweightBaseFleetMember addOrbitalFleetMember(DiasporaContext context, Fleet fleet);

	public LightweightBaseFleetMember addBaseFleetMember(DiasporaContext context, Fleet fleet);

	public MountingList getBaseMountingList(FleetMember fleetMember);

	public boolean isSovereign(Fleet fleet);

	public boolean isFactionViable();

	public boolean wouldJoinAlliance(Alliance alliance);

	/**
	 * Asks about another faction joining the given alliance. wouldJoinAlliance asks about this
	 * faction itself.
	 */
	public boolean wouldAcceptFactionInAlliance(Faction faction, Alliance alliance);

	public boolean checkSeedPrecondition(SolarModel model);

	/**
	 * Told of every change of attitude between the two factions, with the summaries before and
	 * after the change.
	 */
	public void factionAttitudeChanged(Faction faction, Faction theirFaction, RelationSummary before, RelationSummary after);

	public RouteConstraint getRouteConstraint(Fleet fleet);

	public MunitionModel getMunitionModel();

	public void processDiplomaticEvent(DiplomaticEvent event);

	/**
	 * Counterpart of removePlayerContestedSystem.
	 */
	public void addPlayerContestedSystem(SolarModel model);

	public void removePlayerContestedSystem(SolarModel model);

	public void playerMiningSystem(SolarModel model);

	/**
	 * A demand of this faction was added to the player faction.
	 */
	public void playerDemandAdded(FactionDemand demand);

	/**
	 * A demand of this faction was removed from the player faction.
	 */
	public void playerDemandRemoved(FactionDemand demand);

	/**
	 * Records trade turnover with the other faction; the amount is never negative.
	 */
	public void incTurnover(Faction faction, BigInteger drams);

	/**
	 * Records foreign aid received from the other faction; the amount is never negative.
	 */
	public void incForeignAid(Faction faction, BigInteger drams);

	public boolean isFactionDead();

	public void acceptRestitution(Faction faction);

	/**
	 * Receives the faction that destroyed this one.
	 */
	public void factionDestroyed(Faction destroyer);

	public FactionMarketQuote getQuote(FreightType type);

	/**
	 * Whether another faction may propose legislation to this one.
	 */
	public boolean canProposeLegislation();

	/**
	 * The legislation that could be proposed to this faction now.
	 */
	public Collection<PendingLegislation> getPossiblePendingLegislation();
}
