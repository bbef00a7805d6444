/*
 * Rebuilds a saved game's objects from a binary stream. In the stream, integers are big-endian,
 * optional values carry a one-byte presence flag, strings are a flag, a length and one byte per
 * character, and variant records begin with a type tag. Higher-level readers call lower-level ones
 * in the exact order the fields were written, and all of them share one stream cursor, so
 * reordering or skipping a single read shifts every later field. Unknown enum names are mostly
 * dropped, nulled or defaulted after their bytes are consumed, while unknown type tags throw
 * IllegalArgumentException. readFactions takes the alliance map that readAlliances builds.
 */
package diaspora.game;

import diaspora.agent.Agent;
import diaspora.agent.AgentDescriptor;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourDescriptor;
import diaspora.agent.behaviour.BehaviourState;
import diaspora.agent.behaviour.RecoveredBehaviourServiceBinding;
import diaspora.agent.belief.Belief;
import diaspora.agent.belief.BeliefSet;
import diaspora.agent.condition.Condition;
import diaspora.agent.condition.Conjunction;
import diaspora.agent.postcondition.BeliefChange;
import diaspora.agent.postcondition.BeliefChangeSet;
import diaspora.agent.predicate.AttitudeEqualsPredicate;
import diaspora.agent.predicate.DesignationEqualsPredicate;
import diaspora.agent.predicate.FactionEqualsPredicate;
import diaspora.agent.predicate.FleetEqualsPredicate;
import diaspora.agent.predicate.HasExportsOfTypesPredicate;
import diaspora.agent.predicate.HasExportsPredicate;
import diaspora.agent.predicate.HasTributePredicate;
import diaspora.agent.predicate.IsBehaviourTargetPredicate;
import diaspora.agent.predicate.IsFleetMemberOfPredicate;
import diaspora.agent.predicate.IsHostilePredicate;
import diaspora.agent.predicate.IsMobilePredicate;
import diaspora.agent.predicate.IsSystemMemberOfPredicate;
import diaspora.agent.predicate.IsTrackedPredicate;
import diaspora.agent.predicate.NumberEqualsPredicate;
import diaspora.agent.predicate.NumberGreaterThanEqualsPredicate;
import diaspora.agent.predicate.NumberGreaterThanPredicate;
import diaspora.agent.predicate.NumberLessThanEqualsPredicate;
import diaspora.agent.predicate.NumberLessThanPredicate;
import diaspora.agent.predicate.Predicate;
import diaspora.agent.predicate.StringEqualsPredicate;
import diaspora.agent.predicate.SystemEqualsPredicate;
import diaspora.agent.predicate.True;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceDescriptor;
import diaspora.agent.service.ServiceState;
import diaspora.agent.service.ServiceType;
import diaspora.agent.task.AgentTask;
import diaspora.agent.task.AsteroidOrbitAgentTask;
import diaspora.agent.task.CelestialOrbitAgentTask;
import diaspora.agent.task.DeliverTributeAgentTask;
import diaspora.agent.task.ExchangeAgentTask;
import diaspora.agent.task.ExportAgentTask;
import diaspora.agent.task.ExportTypesAgentTask;
import diaspora.agent.task.FilamentOrbitAgentTask;
import diaspora.agent.task.GiveAgentTask;
import diaspora.agent.task.IdleAgentTask;
import diaspora.agent.task.ImportAgentTask;
import diaspora.agent.task.ImportTypesAgentTask;
import diaspora.agent.task.InterceptAgentTask;
import diaspora.agent.task.JumpToAgentTask;
import diaspora.agent.task.MoveToAgentTask;
import diaspora.agent.task.RearmAgentTask;
import diaspora.agent.task.RendezvousAgentTask;
import diaspora.agent.task.TakeAgentTask;
import diaspora.agent.task.TrackAgentTask;
import diaspora.agent.task.TransferLimitedPassengersAgentTask;
import diaspora.agent.task.TransferPassengersAgentTask;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.belief.AsteroidBeltTypeBeliefTerm;
import diaspora.agent.term.belief.AttitudeBeliefTerm;
import diaspora.agent.term.belief.DesignationBeliefTerm;
import diaspora.agent.term.belief.FactionBeliefTerm;
import diaspora.agent.term.belief.FleetBeliefTerm;
import diaspora.agent.term.belief.FleetListBeliefTerm;
import diaspora.agent.term.belief.FreightTypeBeliefTerm;
import diaspora.agent.term.belief.FreightTypeSetBeliefTerm;
import diaspora.agent.term.belief.ManifestBeliefTerm;
import diaspora.agent.term.belief.MiningResourceTypeBeliefTerm;
import diaspora.agent.term.belief.NumberBeliefTerm;
import diaspora.agent.term.belief.OrbitableBeliefTerm;
import diaspora.agent.term.belief.StringBeliefTerm;
import diaspora.agent.term.belief.SystemBeliefTerm;
import diaspora.agent.term.belief.SystemListBeliefTerm;
import diaspora.agent.term.client.FleetClient;
import diaspora.agent.term.constant.AsteroidBeltTypeConstant;
import diaspora.agent.term.constant.AttitudeConstant;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.agent.term.constant.DesignationConstant;
import diaspora.agent.term.constant.FactionConstant;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.FleetListConstant;
import diaspora.agent.term.constant.FreightTypeConstant;
import diaspora.agent.term.constant.FreightTypeSetConstant;
import diaspora.agent.term.constant.LocalSystemConstant;
import diaspora.agent.term.constant.ManifestConstant;
import diaspora.agent.term.constant.MiningResourceTypeConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.agent.term.constant.OrbitableConstant;
import diaspora.agent.term.constant.OurFactionConstant;
import diaspora.agent.term.constant.StringConstant;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.agent.term.constant.SystemListConstant;
import diaspora.agent.term.constant.ThisFleetConstant;
import diaspora.agent.term.function.attitude.FactionAttitude;
import diaspora.agent.term.function.designation.FleetDesignation;
import diaspora.agent.term.function.faction.FleetFaction;
import diaspora.agent.term.function.fleet.GetFleet;
import diaspora.agent.term.function.fleetlist.ReverseFleetList;
import diaspora.agent.term.function.fleetlist.RotateFleetList;
import diaspora.agent.term.function.fleetlist.ShuffleFleetList;
import diaspora.agent.term.function.number.Add;
import diaspora.agent.term.function.number.BehaviourTargetCount;
import diaspora.agent.term.function.number.Divide;
import diaspora.agent.term.function.number.FleetThreat;
import diaspora.agent.term.function.number.FreightLoad;
import diaspora.agent.term.function.number.FreightSpace;
import diaspora.agent.term.function.number.FreightTypeLoad;
import diaspora.agent.term.function.number.FreightTypeSpace;
import diaspora.agent.term.function.number.Max;
import diaspora.agent.term.function.number.Min;
import diaspora.agent.term.function.number.MiningOutputSpace;
import diaspora.agent.term.function.number.Multiply;
import diaspora.agent.term.function.number.NumberConditional;
import diaspora.agent.term.function.number.SparesDays;
import diaspora.agent.term.function.number.Subtract;
import diaspora.agent.term.function.number.TributeTimeElapsedPct;
import diaspora.agent.term.function.orbitable.SystemPrimaryStar;
import diaspora.agent.term.function.system.FleetLocation;
import diaspora.agent.term.function.system.GetSystem;
import diaspora.agent.term.function.systemlist.ReverseSystemList;
import diaspora.agent.term.function.systemlist.RotateSystemList;
import diaspora.agent.term.function.systemlist.ShuffleSystemList;
import diaspora.agent.term.variable.global.AsteroidBeltTypeGlobalVariableTerm;
import diaspora.agent.term.variable.global.AttitudeGlobalVariableTerm;
import diaspora.agent.term.variable.global.DesignationGlobalVariableTerm;
import diaspora.agent.term.variable.global.FactionGlobalVariableTerm;
import diaspora.agent.term.variable.global.FleetGlobalVariableTerm;
import diaspora.agent.term.variable.global.FleetListGlobalVariableTerm;
import diaspora.agent.term.variable.global.FreightTypeGlobalVariableTerm;
import diaspora.agent.term.variable.global.FreightTypeSetGlobalVariableTerm;
import diaspora.agent.term.variable.global.ManifestGlobalVariableTerm;
import diaspora.agent.term.variable.global.MiningResourceTypeGlobalVariableTerm;
import diaspora.agent.term.variable.global.NumberGlobalVariableTerm;
import diaspora.agent.term.variable.global.OrbitableGlobalVariableTerm;
import diaspora.agent.term.variable.global.StringGlobalVariableTerm;
import diaspora.agent.term.variable.global.SystemGlobalVariableTerm;
import diaspora.agent.term.variable.global.SystemListGlobalVariableTerm;
import diaspora.agent.term.variable.system.AsteroidBeltTypeFactionVariableTerm;
import diaspora.agent.term.variable.system.AttitudeFactionVariableTerm;
import diaspora.agent.term.variable.system.DesignationFactionVariableTerm;
import diaspora.agent.term.variable.system.FactionFactionVariableTerm;
import diaspora.agent.term.variable.system.FactionSystemVariableTerm;
import diaspora.agent.term.variable.system.FleetFactionVariableTerm;
import diaspora.agent.term.variable.system.FleetListFactionVariableTerm;
import diaspora.agent.term.variable.system.FreightTypeFactionVariableTerm;
import diaspora.agent.term.variable.system.FreightTypeSetFactionVariableTerm;
import diaspora.agent.term.variable.system.ManifestFactionVariableTerm;
import diaspora.agent.term.variable.system.MiningResourceTypeFactionVariableTerm;
import diaspora.agent.term.variable.system.NumberFactionVariableTerm;
import diaspora.agent.term.variable.system.OrbitableFactionVariableTerm;
import diaspora.agent.term.variable.system.StringFactionVariableTerm;
import diaspora.agent.term.variable.system.SystemFactionVariableTerm;
import diaspora.agent.term.variable.system.SystemListFactionVariableTerm;
import diaspora.alliance.Alliance;
import diaspora.color.GeneralColours;
import diaspora.faction.Attitude;
import diaspora.faction.DefaultFactionKnowledge;
import diaspora.faction.Faction;
import diaspora.faction.FactionColours;
import diaspora.faction.FactionController;
import diaspora.faction.FactionGovernmentMetrics;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Government;
import diaspora.faction.Group;
import diaspora.faction.Proficiency;
import diaspora.faction.ProficiencyLevel;
import diaspora.faction.diplomacy.DefaultFactionRelation;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifier;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.PossibleTreaty;
import diaspora.faction.diplomacy.Treaty;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.diplomacy.correspondence.RecoveredMessage;
import diaspora.faction.diplomacy.demand.AbstractFactionDemandModel;
import diaspora.faction.diplomacy.demand.ContainmentFactionDemandModel;
import diaspora.faction.diplomacy.demand.DefaultFactionDemandModel;
import diaspora.faction.diplomacy.demand.FactionDemandType;
import diaspora.faction.diplomacy.demand.RecoveredFactionDemand;
import diaspora.faction.diplomacy.demand.TributeFactionDemandModel;
import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;
import diaspora.faction.variable.global.FactionGlobalVariable;
import diaspora.faction.variable.global.FactionGlobalVariableKey;
import diaspora.faction.variable.global.FactionGlobalVariableSet;
import diaspora.faction.variable.system.FactionSystemVariable;
import diaspora.faction.variable.system.FactionSystemVariableKey;
import diaspora.faction.variable.system.FactionSystemVariableSet;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightSubType;
import diaspora.freight.FreightType;
import diaspora.freight.FreightTypeSet;
import diaspora.freight.Manifest;
import diaspora.freight.ManifestItem;
import diaspora.freight.RawResourceFreightSubType;
import diaspora.freight.XenotechFreightSubType;
import diaspora.galactic.GalacticModelSaveData;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.galactic.object.DeepSpaceKey;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointModel;
import diaspora.hardpoint.HardpointStatus;
import diaspora.hardpoint.MountingList;
import diaspora.installation.Installation;
import diaspora.installation.InstallationAccommodationModel;
import diaspora.installation.InstallationCargoBayModel;
import diaspora.installation.InstallationConstruction;
import diaspora.installation.InstallationDesign;
import diaspora.installation.InstallationDockModel;
import diaspora.installation.InstallationEquipmentBayModel;
import diaspora.installation.InstallationIndustrialModel;
import diaspora.installation.InstallationRealEstateModel;
import diaspora.installation.InstallationRecreationModel;
import diaspora.installation.InstallationResearchModel;
import diaspora.installation.InstallationShipyardModel;
import diaspora.installation.equipment.DefaultEquipment;
import diaspora.installation.equipment.Equipment;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.equipment.EquipmentType;
import diaspora.installation.factory.AgricultureFactory;
import diaspora.installation.factory.ChemicalFactory;
import diaspora.installation.factory.ComponentFactory;
import diaspora.installation.factory.Factory;
import diaspora.installation.factory.FactoryBatchEfficiency;
import diaspora.installation.factory.FactoryBufferedTask;
import diaspora.installation.factory.FactoryDesign;
import diaspora.installation.factory.FactoryEfficiencyModel;
import diaspora.installation.factory.FactoryManufacturingTask;
import diaspora.installation.factory.FactorySpecializationTask;
import diaspora.installation.factory.FactoryTask;
import diaspora.installation.factory.FactoryType;
import diaspora.installation.factory.MaterialsFactory;
import diaspora.installation.factory.MunitionsFactory;
import diaspora.installation.factory.ProductFactory;
import diaspora.installation.factory.RefineryFactory;
import diaspora.installation.factory.ResourceExtractionFactory;
import diaspora.installation.factory.SupplyFactory;
import diaspora.installation.research.Facility;
import diaspora.installation.research.FacilityDesign;
import diaspora.installation.research.FacilityResearchTask;
import diaspora.installation.research.FacilitySpecializationTask;
import diaspora.installation.research.FacilityTask;
import diaspora.installation.research.FacilityType;
import diaspora.installation.research.IncrementalResearchFacility;
import diaspora.installation.research.XenoanalysisFacility;
import diaspora.resource.ResourceType;
import diaspora.resource.ResourceZoneActivity;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.solar.PlayerRouteConstraint;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.fleet.DeliverTributeRendezvousAction;
import diaspora.solar.object.fleet.EmigrateRendezvousAction;
import diaspora.solar.object.fleet.ExportRendezvousAction;
import diaspora.solar.object.fleet.ExportTypesRendezvousAction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.FreightRendezvousAction;
import diaspora.solar.object.fleet.ImmigrateRendezvousAction;
import diaspora.solar.object.fleet.ImportRendezvousAction;
import diaspora.solar.object.fleet.ImportTypesRendezvousAction;
import diaspora.solar.object.fleet.InhabitantDatum;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.RearmRendezvousAction;
import diaspora.solar.object.fleet.RecoverableAbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.RecoverableOrbitingConfiguration;
import diaspora.solar.object.fleet.RecoverableRelativeOrbitingConfiguration;
import diaspora.solar.object.fleet.RendezvousAction;
import diaspora.solar.object.fleet.TrackRendezvousAction;
import diaspora.solar.object.fleet.TransferLimitedPassengersRendezvousAction;
import diaspora.solar.object.fleet.TransferPassengersRendezvousAction;
import diaspora.solar.object.fleet.member.Attribute;
import diaspora.solar.object.fleet.member.AttributeLevel;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.BaseFleetMemberHullModel;
import diaspora.solar.object.fleet.member.DefaultAttributeModel;
import diaspora.solar.object.fleet.member.DefaultFleetMember;
import diaspora.solar.object.fleet.member.DefaultSkillModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberHullModel;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.LightweightMobileFleetMember;
import diaspora.solar.object.fleet.member.MobileFleetMemberHullModel;
import diaspora.solar.object.fleet.member.MobileHullConstruction;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MunitionSupply;
import diaspora.solar.object.fleet.member.Skill;
import diaspora.solar.object.fleet.member.SkillLevel;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.member.StaticHullDesign;
import diaspora.solar.object.fleet.member.StationFleetMemberHullModel;
import diaspora.solar.object.fleet.motion.AnticlockwiseArcMotionSegment;
import diaspora.solar.object.fleet.motion.ClockwiseArcMotionSegment;
import diaspora.solar.object.fleet.motion.ConstantVelocityMotionSegment;
import diaspora.solar.object.fleet.motion.LinearMotionSegment;
import diaspora.solar.object.fleet.motion.MotionSegment;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;
import diaspora.solar.object.fleet.motion.TerminalMotionSegment;
import diaspora.solar.object.fleet.task.RecoverableArterialJumpTask;
import diaspora.solar.object.fleet.task.RecoverableBuildBaseTask;
import diaspora.solar.object.fleet.task.RecoverableBuildStationTask;
import diaspora.solar.object.fleet.task.RecoverableEnterAsteroidFieldTask;
import diaspora.solar.object.fleet.task.RecoverableGeneralJumpToDeepSpaceTask;
import diaspora.solar.object.fleet.task.RecoverableGeneralJumpToSystemTask;
import diaspora.solar.object.fleet.task.RecoverableInterceptTask;
import diaspora.solar.object.fleet.task.RecoverableMoveToTask;
import diaspora.solar.object.fleet.task.RecoverablePendingGeneralJumpToDeepSpaceTask;
import diaspora.solar.object.fleet.task.RecoverablePendingGeneralJumpToSystemTask;
import diaspora.solar.object.fleet.task.RecoverablePlanetaryLandingTask;
import diaspora.solar.object.fleet.task.RecoverableRelativeOrbitTask;
import diaspora.solar.object.fleet.task.RecoverableRendezvousTask;
import diaspora.solar.object.fleet.task.RecoverableSchwarzschildJumpTask;
import diaspora.solar.object.fleet.task.RecoverableStarOrbitTask;
import diaspora.solar.object.fleet.task.RecoverableStopTask;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.solar.object.fleet.task.RecoverableTransfuseJumpToDeepSpaceTask;
import diaspora.solar.object.fleet.task.RecoverableTransfuseJumpToSystemTask;
import diaspora.storyline.Storyline;
import diaspora.storyline.classic.ClassicStoryline;
import diaspora.uid.UIDManager;
import diaspora.util.Pair;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

@SuppressWarnings({ "nullness" })
public class AbstractDecoder1 {

    // Receives the warnings from readFleetMember when a stored member's design, base template or
    // controller cannot be found, or when its type byte is unrecognised; such members are dropped
    // instead of failing the load.
    private static final Logger logger = Logger.getLogger(AbstractDecoder1.class.getName());

    // These are the only two byte values readBoolean accepts. Any other byte, including the -1
    // that InputStream.read returns at end of stream, makes it throw IllegalArgumentException.
    // Presence flags for optional values and strings use the same two bytes.
    protected static final byte BOOLEAN_FALSE = 0x00;
    protected static final byte BOOLEAN_TRUE = 0x01;
    
    // Subtype tags that readFreightItem reads after the quantity. A commodity carries no further
    // bytes, a raw resource carries one int, and a xenotech item carries a Group name string.
    protected static final byte FREIGHT_SUBTYPE_COMMODITY = 0x00;
    protected static final byte FREIGHT_SUBTYPE_RAW = 0x01;
    protected static final byte FREIGHT_SUBTYPE_XENOTECH = 0x02;
    
    // Motion segment tags dispatched by readMotionSegment. Each tag fixes a different list of
    // doubles and longs that follows it, so the tag must match the layout written for that
    // segment.
    protected static final byte MOTION_ANTICLOCKWISE = 0x00;
    protected static final byte MOTION_CLOCKWISE = 0x01;
    protected static final byte MOTION_LINEAR = 0x02;
    protected static final byte MOTION_CONSTANT = 0x03;
    protected static final byte MOTION_TERMINAL = 0x04;
    
    // Orbiting configuration tags read by readOrbitingConfiguration. The null tag yields no
    // configuration, relative carries a primary UID and four numbers, and absolute carries a
    // system UID and five numbers.
    protected static final byte ORBIT_NULL = 0x00;
    protected static final byte ORBIT_RELATIVE = 0x01;
    protected static final byte ORBIT_ABSOLUTE = 0x02;
    
    // Fleet task tags for readFleetTask. Values 0x04 and 0x0D have no constant here, so a stream
    // holding either reaches the default branch and throws IllegalArgumentException. TASK_NULL is
    // the tag that ends a chain of nested tasks.
    protected static final byte TASK_NULL = 0x00;
    protected static final byte TASK_BUILD_BASE = 0x01;
    protected static final byte TASK_BUILD_STATION = 0x02;
    protected static final byte TASK_ASTEROID_ORBIT = 0x03;
    protected static final byte TASK_INTERCEPT = 0x05;
    protected static final byte TASK_MOVE = 0x06;
    protected static final byte TASK_RELATIVE_ORBIT = 0x07;
    protected static final byte TASK_RENDEZVOUS = 0x08;
    protected static final byte TASK_STOP = 0x09;
    protected static final byte TASK_ARTERIALJUMP = 0x0A;
    protected static final byte TASK_TRANSJUMP_DEEP = 0x0B;
    protected static final byte TASK_TRANSJUMP_SYSTEM = 0x0C;
    protected static final byte TASK_STAR_ORBIT = 0x0E;
    protected static final byte TASK_GENERALJUMP_DEEP = 0x0F;
    protected static final byte TASK_GENERALJUMP_SYSTEM = 0x10;
    protected static final byte TASK_PLANETARY_LANDING = 0x11;
    protected static final byte TASK_PENDING_GENERALJUMP_DEEP = 0x12;
    protected static final byte TASK_PENDING_GENERALJUMP_SYSTEM = 0x13;
    protected static final byte TASK_SCHWARZSCHILD_JUMP = 0x14;
    
    // Rendezvous action tags for readRendezvousAction. The two constants at 0x08 and 0x09 have no
    // case there, so those bytes fall to the default branch and throw, as any unlisted value does.
    protected static final byte RENDEZVOUS_NULL = 0x00;
    protected static final byte RENDEZVOUS_JOIN = 0x01;
    protected static final byte RENDEZVOUS_FREIGHT = 0x02;
    protected static final byte RENDEZVOUS_IMPORT = 0x03;
    protected static final byte RENDEZVOUS_EXPORT = 0x04;
    protected static final byte RENDEZVOUS_IMMIGRATE = 0x05;
    protected static final byte RENDEZVOUS_EMIGRATE = 0x06;
    protected static final byte RENDEZVOUS_REARM = 0x07;
    protected static final byte RENDEZVOUS_DEPRECATED8 = 0x08;
    protected static final byte RENDEZVOUS_DEPRECATED9 = 0x09;
    protected static final byte RENDEZVOUS_IMPORT_TYPES = 0x0A;
    protected static final byte RENDEZVOUS_EXPORT_TYPES = 0x0B;
    protected static final byte RENDEZVOUS_TRANSFER_PAX = 0x0C;
    protected static final byte RENDEZVOUS_DELIVER_TRIBUTE = 0x0D;
    protected static final byte RENDEZVOUS_TRANSFER_LIM_PAX = 0x0E;
    protected static final byte RENDEZVOUS_TRACK = 0x0F;
    
    // Hull model tags for readHullModel. Mobile hulls carry a name, class and damage, while
    // station and base hulls start with an optional trade zone resource name.
    protected static final byte HULL_MOBILE = 0x00;
    protected static final byte HULL_STATION = 0x01;
    protected static final byte HULL_BASE = 0x02;
    
    // Factory tags for readFactory. All nine share the same leading fields; only the refinery adds
    // a trailing int and the extraction factory a trailing double.
    protected static final byte FACTORY_AGRICULTURE = 0x00;
    protected static final byte FACTORY_CHEMICAL = 0x01;
    protected static final byte FACTORY_COMPONENT = 0x02;
    protected static final byte FACTORY_MATERIALS = 0x03;
    protected static final byte FACTORY_MUNITIONS = 0x04;
    protected static final byte FACTORY_PRODUCT = 0x05;
    protected static final byte FACTORY_REFINERY = 0x06;
    protected static final byte FACTORY_EXTRACTION = 0x07;
    protected static final byte FACTORY_SUPPLY = 0x08;
    
    // Factory task tags for readFactoryTask. 0x01 is unassigned and is rejected by the default
    // branch, and the null tag carries no payload.
    protected static final byte FACTORYTASK_NULL = 0x00;
    protected static final byte FACTORYTASK_MANUFACTURE = 0x02;
    protected static final byte FACTORYTASK_SPECIALIZE = 0x03;
    protected static final byte FACTORYTASK_BUFFERED = 0x04;
    
    // Facility tags for readFacility. The two layouts are identical apart from the class that is
    // built.
    protected static final byte FACILITY_XENOANALYSIS = 0x00;
    protected static final byte FACILITY_INCREMENTAL = 0x01;
    
    // Facility task tags for readFacilityTask. As with factory tasks, 0x01 is unassigned and the
    // null tag carries no payload.
    protected static final byte FACILITYTASK_NULL = 0x00;
    protected static final byte FACILITYTASK_RESEARCH = 0x02;
    protected static final byte FACILITYTASK_SPECIALIZE = 0x03;
    
    // Term tags. readTerm reads them as a four-byte int rather than the single byte used for every
    // other tag in this class, so a term always starts with four bytes. Every value from 0x00 to
    // 0x72 has a constant, and the constants are ordered by number rather than grouped by
    // category.
    protected static final int TERM_NULL = 0x00;
    protected static final int TERM_NUMBER_ADD = 0x01;
    protected static final int TERM_NUMBER_DIVIDE = 0x02;
    protected static final int TERM_NUMBER_FREIGHTLOAD = 0x03;
    protected static final int TERM_NUMBER_FREIGHTSPACE = 0x04;
    protected static final int TERM_NUMBER_FREIGHTTYPELOAD = 0x05;
    protected static final int TERM_NUMBER_FREIGHTTYPESPACE = 0x06;
    protected static final int TERM_NUMBER_BELIEF = 0x07;
    protected static final int TERM_NUMBER_CONDITIONAL = 0x08;
    protected static final int TERM_NUMBER_CONSTANT = 0x09;
    protected static final int TERM_NUMBER_MAX = 0x0A;
    protected static final int TERM_NUMBER_MIN = 0x0B;
    protected static final int TERM_NUMBER_MULTIPLY = 0x0C;
    protected static final int TERM_NUMBER_SUBTRACT = 0x0D;
    protected static final int TERM_STRING_BELIEF = 0x0E;
    protected static final int TERM_STRING_CONSTANT = 0x0F;
    protected static final int TERM_FREIGHTTYPE_BELIEF = 0x10;
    protected static final int TERM_FREIGHTTYPE_CONSTANT = 0x11;
    protected static final int TERM_FLEET_BELIEF = 0x12;
    protected static final int TERM_FLEET_CONSTANT = 0x13;
    protected static final int TERM_FLEET_THIS = 0x14;
    protected static final int TERM_SYSTEM_BELIEF = 0x15;
    protected static final int TERM_SYSTEM_CONSTANT = 0x16;
    protected static final int TERM_SYSTEM_LOCAL = 0x17;
    protected static final int TERM_RESOURCETYPE_BELIEF = 0x18;
    protected static final int TERM_RESOURCETYPE_CONSTANT = 0x19;
    protected static final int TERM_ASTEROIDBELT_BELIEF = 0x1A;
    protected static final int TERM_ASTEROIDBELT_CONSTANT = 0x1B;
    protected static final int TERM_ORBITABLE_BELIEF = 0x1C;
    protected static final int TERM_ORBITABLE_CONSTANT = 0x1D;
    protected static final int TERM_MANIFEST_BELIEF = 0x1E;
    protected static final int TERM_MANIFEST_CONSTANT = 0x1F;
    protected static final int TERM_PREDICATE_TRUE = 0x20;
    protected static final int TERM_PREDICATE_NUM_EQ = 0x21;
    protected static final int TERM_PREDICATE_NUM_GTE = 0x22;
    protected static final int TERM_PREDICATE_NUM_GT = 0x23;
    protected static final int TERM_PREDICATE_NUM_LT = 0x24;
    protected static final int TERM_PREDICATE_NUM_LTE = 0x25;
    protected static final int TERM_PREDICATE_HASEXPORTS = 0x26;
    protected static final int TERM_SYSTEM_LOCATION = 0x27;
    protected static final int TERM_PREDICATE_SYS_EQ = 0x28;
    protected static final int TERM_NUMBER_MININGOUTPUTSPACE = 0x29;
    protected static final int TERM_PREDICATE_ATT_EQ = 0x2A;
    protected static final int TERM_PREDICATE_DES_EQ = 0x2B;
    protected static final int TERM_ATTITUDE_BELIEF = 0x2C;
    protected static final int TERM_ATTITUDE_CONSTANT = 0x2D;
    protected static final int TERM_DESIGNATION_BELIEF = 0x2E;
    protected static final int TERM_DESIGNATION_CONSTANT = 0x2F;
    protected static final int TERM_FACTION_CONSTANT = 0x30;
    protected static final int TERM_FACTION_OURS = 0x31;
    protected static final int TERM_FACTION_FLEET = 0x32;
    protected static final int TERM_FACTION_BELIEF = 0x33;
    protected static final int TERM_PREDICATE_ISMOBILE = 0x34;
    protected static final int TERM_PREDICATE_FAC_EQ = 0x35;
    protected static final int TERM_ATTITUDE_FACTION = 0x36;
    protected static final int TERM_DESIGNATION_FLEET = 0x37;
    protected static final int TERM_FLEET_CLIENT = 0x38;
    protected static final int TERM_ORBITABLE_SYSPRIMARY = 0x39;
    protected static final int TERM_NUMBER_SPARESDAYS = 0x3A;
    protected static final int TERM_PREDICATE_FLEET_EQ = 0x3B;
    protected static final int TERM_FREIGHTTYPESET_BELIEF = 0x3C;
    protected static final int TERM_FREIGHTTYPESET_CONSTANT = 0x3D;
    protected static final int TERM_PREDICATE_HASEXPORTS_TYPE = 0x3E;
    protected static final int TERM_FLEETLIST_CONSTANT = 0x3F;
    protected static final int TERM_FLEETLIST_BELIEF = 0x40;
    protected static final int TERM_FLEET_GETFLEET = 0x41;
    protected static final int TERM_FLEETLIST_REVERSELIST = 0x42;
    protected static final int TERM_FLEETLIST_ROTATELIST = 0x43;
    protected static final int TERM_FLEETLIST_SHUFFLELIST = 0x44;
    protected static final int TERM_ASTEROIDBELT_FACTIONVAR = 0x45;
    protected static final int TERM_ATTITUDE_FACTIONVAR = 0x46;
    protected static final int TERM_DESIGNATION_FACTIONVAR = 0x47;
    protected static final int TERM_FACTION_FACTIONVAR = 0x48;
    protected static final int TERM_FLEET_FACTIONVAR = 0x49;
    protected static final int TERM_FLEETLIST_FACTIONVAR = 0x4A;
    protected static final int TERM_FREIGHTTYPE_FACTIONVAR = 0x4B;
    protected static final int TERM_FREIGHTTYPESET_FACTIONVAR = 0x4C;
    protected static final int TERM_MANIFEST_FACTIONVAR = 0x4D;
    protected static final int TERM_RESOURCETYPE_FACTIONVAR = 0x4E;
    protected static final int TERM_NUMBER_FACTIONVAR = 0x4F;
    protected static final int TERM_ORBITABLE_FACTIONVAR = 0x50;
    protected static final int TERM_STRING_FACTIONVAR = 0x51;
    protected static final int TERM_SYSTEM_FACTIONVAR = 0x52;
    protected static final int TERM_PREDICATE_ISFLEETMEMBEROF = 0x53;
    protected static final int TERM_PREDICATE_HASTRIBUTEFOR = 0x54;
    protected static final int TERM_ASTEROIDBELT_GLOBALVAR = 0x55;
    protected static final int TERM_ATTITUDE_GLOBALVAR = 0x56;
    protected static final int TERM_DESIGNATION_GLOBALVAR = 0x57;
    protected static final int TERM_FACTION_GLOBALVAR = 0x58;
    protected static final int TERM_FLEET_GLOBALVAR = 0x59;
    protected static final int TERM_FLEETLIST_GLOBALVAR = 0x5A;
    protected static final int TERM_FREIGHTTYPE_GLOBALVAR = 0x5B;
    protected static final int TERM_FREIGHTTYPESET_GLOBALVAR = 0x5C;
    protected static final int TERM_MANIFEST_GLOBALVAR = 0x5D;
    protected static final int TERM_RESOURCETYPE_GLOBALVAR = 0x5E;
    protected static final int TERM_NUMBER_GLOBALVAR = 0x5F;
    protected static final int TERM_ORBITABLE_GLOBALVAR = 0x60;
    protected static final int TERM_STRING_GLOBALVAR = 0x61;
    protected static final int TERM_SYSTEM_GLOBALVAR = 0x62;
    protected static final int TERM_NUMBER_TRIBUTETIMEELAPSED = 0x63;
    protected static final int TERM_PREDICATE_ISSYSTEMMEMBEROF = 0x64;
    protected static final int TERM_SYSTEMLIST_CONSTANT = 0x65;
    protected static final int TERM_SYSTEMLIST_BELIEF = 0x66;
    protected static final int TERM_SYSTEM_GETSYSTEM = 0x67;
    protected static final int TERM_SYSTEMLIST_REVERSELIST = 0x68;
    protected static final int TERM_SYSTEMLIST_ROTATELIST = 0x69;
    protected static final int TERM_SYSTEMLIST_SHUFFLELIST = 0x6A;
    protected static final int TERM_SYSTEMLIST_FACTIONVAR = 0x6B;
    protected static final int TERM_SYSTEMLIST_GLOBALVAR = 0x6C;
    protected static final int TERM_PREDICATE_ISHOSTILE = 0x6D;
    protected static final int TERM_NUMBER_FLEETTHREAT = 0x6E;
    protected static final int TERM_PREDICATE_STR_EQ = 0x6F;
    protected static final int TERM_PREDICATE_ISBHRTARGET = 0x70;
    protected static final int TERM_NUMBER_BHRTARGETCOUNT = 0x71;
    protected static final int TERM_PREDICATE_ISTRACKED = 0x72;
    
    // Agent task tags for readAgentTask. 0x01 and 0x07 have no constant and are rejected there.
    // Every non-null task is followed by a term array read with readTerms.
    protected static final byte AGENTTASK_NULL = 0x00;
    protected static final byte AGENTTASK_ASTEROID_ORBIT = 0x02;
    protected static final byte AGENTTASK_CELESTIAL_ORBIT = 0x03;
    protected static final byte AGENTTASK_GIVE = 0x04;
    protected static final byte AGENTTASK_IDLE = 0x05;
    protected static final byte AGENTTASK_MOVE = 0x06;
    protected static final byte AGENTTASK_FILAMENT_ORBIT = 0x08;
    protected static final byte AGENTTASK_EXCHANGE = 0x09;
    protected static final byte AGENTTASK_TAKE = 0x0A;
    protected static final byte AGENTTASK_IMPORT = 0x0B;
    protected static final byte AGENTTASK_EXPORT = 0x0C;
    protected static final byte AGENTTASK_REARM = 0x0D;
    protected static final byte AGENTTASK_IMPORT_TYPES = 0x0E;
    protected static final byte AGENTTASK_EXPORT_TYPES = 0x0F;
    protected static final byte AGENTTASK_TRANSFER_PAX = 0x10;
    protected static final byte AGENTTASK_DELIVER_TRIBUTE = 0x11;
    protected static final byte AGENTTASK_JUMP = 0x12;
    protected static final byte AGENTTASK_INTERCEPT = 0x13;
    protected static final byte AGENTTASK_TRANSFER_LIM_PAX = 0x14;
    protected static final byte AGENTTASK_RENDEZVOUS = 0x15;
    protected static final byte AGENTTASK_TRACK = 0x16;
    
    // Fleet member tags for readFleetMember. The default member embeds a full hull model, while
    // the two lightweight kinds refer by name to a faction's ship design or base template.
    protected static final byte FLEETMEMBER_DEFAULT = 0x00;
    protected static final byte FLEETMEMBER_LIGHTWEIGHT_MOBILE = 0x01;
    protected static final byte FLEETMEMBER_LIGHTWEIGHT_BASE = 0x02;
    
    // Demand model tags for readFactionDemands. Each tag selects which payload follows the common
    // demand header.
    protected static final byte DEMAND_DEFAULT = 0x00;
    protected static final byte DEMAND_TRIBUTE = 0x01;
    protected static final byte DEMAND_CONTAINMENT = 0x02;
    
    // Storyline tags for readStoryline. Only the classic storyline has a tag, and any other byte
    // throws.
    protected static final byte STORYLINE_CLASSIC = 0x00;
    
    // The single source every reader draws from, one byte at a time. Each call advances it, so the
    // order of method calls is the file format. No method here closes it.
    protected final InputStream inputStream;
    // Never null after construction, so readers call it without checking.
    protected final GameProgressDialog progressDialog;
    
    // A null dialog is replaced with one whose four callbacks do nothing. This lets readFactions
    // and readAlliances report progress unconditionally, whether or not a dialog is shown.
    public AbstractDecoder1(InputStream inputStream, GameProgressDialog progressDialog) {
        this.inputStream = inputStream;
        if (progressDialog != null) {
            this.progressDialog = progressDialog;
        } else {
            this.progressDialog = new GameProgressDialog() {
                @Override
                public void updateProgress(int value) {
                }
                @Override
                public void initProgress(int min, int max) {
                }
                @Override
                public void appendProgressText(String text) {
                }
                @Override
                public void destroy() {
                }
            };
        }
    }
    
//----------------------------------------------------------------------------------
//  Factions
//----------------------------------------------------------------------------------

    protected List<Faction> readFactions(Map<String, Alliance> alliances, Storyline storyline) throws IOException {
        // Reads a faction count and then that many factions. The loop counts from 1 so that each
        // updateProgress value falls within the range set by initProgress(0, count); with count 3
        // the dialog sees 1, 2, 3. Only the iteration with i equal to 1 passes true, so the first
        // faction in the stream becomes the player faction and is the only one whose player-only
        // fields are read. A count of zero returns an empty list.
        List<Faction> factions = new LinkedList<Faction>();
        int count = readInt();
        progressDialog.appendProgressText("Reading factions...\n");
        progressDialog.initProgress(0, count);
        //the first faction read is the player faction
        for (int i = 1; i <= count; i++) {
            Faction faction = readFaction(i == 1 ? true : false, alliances, storyline);
            factions.add(faction);
            progressDialog.updateProgress(i);
        }
        return factions;
    }

    protected Faction readFaction(boolean isPlayerFaction, Map<String, Alliance> alliances, Storyline storyline) throws IOException {
        // Fields come in a fixed order: UID, credit balance, name, group and government names,
        // colour, alliance UID, relations, knowledge, then the variable data. Unlike most enum
        // lookups in this class, an unknown group or government name is not caught, and the
        // IllegalArgumentException propagates to the caller.
        String uid = readString();
        long creditBalance = readLong();
        String name = readString();
        Group group = Group.valueOf(readString());
        Government government = Government.valueOf(readString());
        FactionColours colours = readFactionColours();
        String allianceUID = readString();
        Map<String, FactionRelation> factionRelations = readFactionRelations();
        FactionKnowledge knowledge = readFactionKnowledge();

        // The definitions must be read first. Both variable readers look up each stored variable's
        // definition by name in this set and drop any variable that is not defined.
        FactionVariableDefinitionSet factionVariableDefinitions = readFactionVariableDefinitionSet();
        FactionGlobalVariableSet factionGlobalVariables = readFactionGlobalVariableSet(factionVariableDefinitions);
        FactionSystemVariableSet factionSystemVariables = readFactionSystemVariableSet(factionVariableDefinitions);
        
        // Government metrics and pending legislation are not in the stream, so the faction starts
        // with a fresh metrics object and an empty list.
        FactionGovernmentMetrics governmentMetrics = new FactionGovernmentMetrics();
        List<PendingLegislation> pendingLegislation = new LinkedList<PendingLegislation>();
        
        Faction faction = new Faction(storyline,uid,creditBalance,name,group,government,colours,isPlayerFaction,knowledge,
            factionVariableDefinitions,factionGlobalVariables,factionSystemVariables,governmentMetrics,pendingLegislation);
        
        // A null alliance UID, or one absent from the map, leaves the faction without an alliance
        // instead of failing.
        if (allianceUID != null) {
            Alliance alliance = alliances.get(allianceUID);
            if (alliance != null) {
                faction.setAlliance(alliance);
            }
        }
        faction.setRecoveredRelations(factionRelations);
        // The six AI context maps follow in this order. They are read for every faction, unlike
        // the player-only block below.
        faction.setAIStringContext(readAIStringContext());
        faction.setAIIntegerContext(readAIIntegerContext());
        faction.setAIStringSetContext(readAIStringSetContext());
        faction.setAIIntegerMapContext(readAIIntegerMapContext());
        faction.setAIIntegerListContext(readAIIntegerListContext());
        faction.setAIDoubleListContext(readAIDoubleListContext());
        // Only the player faction has route constraints, freight store limits, designs, sightings,
        // drams, demands and correspondence in the stream. Reading them for any other faction
        // would consume bytes that belong to its fleets.
        if (isPlayerFaction) {
            faction.setRouteConstraints(readFactionRouteConstraints());
            faction.setFreightStoreLimits(readFactionFreightStoreLimits());
            faction.setShipDesigns(readShipDesigns());
            faction.setStructureDesigns(readStructureDesigns());
            faction.setRecoveredFleetSystemSightings(readFleetSystemSightings());
            faction.setDrams(readBigInteger());
            faction.setRecoveredFactionDemands(readFactionDemands());
            faction.setRecoveredCorrespondence(readFactionCorrespondence());
        }
        // Fleets come after the player block because readFleet looks up route constraints, freight
        // store limits and ship designs on this faction; for the player these were set just above.
        // Agents are read last.
        faction.setFleets(readFleets(faction));
        faction.setAgents(readAgents());
        
        return faction;
    }

//----------------------------------------------------------------------------------
//  Alliances
//----------------------------------------------------------------------------------
    
    protected GeneralColours readAllianceColours() throws IOException {
        // The stored int is passed to Color(int), which takes red, green and blue from bits 23 to
        // 0 and makes the colour opaque. For example, 0x00FF8000 becomes orange, and any high byte
        // is ignored.
        int aRgb = readInt();
        return new GeneralColours(new Color(aRgb));
    }

    protected FactionColours readFactionColours() throws IOException {
        // Uses the same single-int colour encoding as alliance colours, wrapped for a faction.
        int aRgb = readInt();
        return new FactionColours(new Color(aRgb));
    }
    
    protected Map<String, String> readFleetSystemSightings() throws IOException {
        // Each pair is read key first, because Java evaluates the two put arguments left to right.
        // A repeated key in the stream keeps only its last value, and the TreeMap returns the
        // entries sorted by key.
        Map<String, String> fleetSystemSightings = new TreeMap<String, String>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            fleetSystemSightings.put(readString(), readString());
        }
        return fleetSystemSightings;
    }
    
    protected List<RecoveredMessage> readFactionCorrespondence() throws IOException {
        // Each message has eight fields in this order: timestamp, sender UID, recipient UID,
        // subject, opened flag, important flag, body and reply-to value. Messages keep their
        // stream order.
        List<RecoveredMessage> correspondence = new LinkedList<RecoveredMessage>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            long when = readLong();
            String senderUID = readString();
            String recipientUID = readString();
            String subject = readString();
            boolean open = readBoolean();
            boolean important = readBoolean();
            String body = readString();
            String replyToTID = readString();
            correspondence.add(new RecoveredMessage(when, senderUID, recipientUID, subject, open, important, body, replyToTID));
        }
        return correspondence;
    }
    
    protected List<RecoveredFactionDemand> readFactionDemands() throws IOException {
        // Every demand starts with the same header of a version, three timestamps, a deadline and
        // two party UIDs. The header is read before the try, so a demand that is later dropped
        // still has its header consumed.
        List<RecoveredFactionDemand> factionDemands = new LinkedList<RecoveredFactionDemand>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            int serialVersion = readInt();
            long received = readLong();
            long repeatMillans = readLong();
            long lastNagged = readLong();
            String deadline = readString();
            String senderUID = readString();
            String recipientUID = readString();
            try {
                // Within each case, all payload fields are read before the valueOf lookup. An
                // unknown demand or freight type name therefore throws only after the record's
                // bytes are consumed, and the catch below can drop that demand without disturbing
                // the next one.
                byte type = readByte();
                AbstractFactionDemandModel model = null;
                switch (type) {
                case DEMAND_DEFAULT:
                    {
                        //read the demand data
                        String demandType = readString();
                        String data = readString();
                        //construct the demand model
                        model = new DefaultFactionDemandModel(FactionDemandType.valueOf(demandType), data);
                    }
                    break;
                case DEMAND_TRIBUTE:
                    {
                        //read the demand data
                        String demanded = readString();
                        BigInteger demandedQuantity = readBigInteger();
                        BigInteger offered = readBigInteger();
                        //construct the demand model
                        model = new TributeFactionDemandModel(FreightType.valueOf(demanded), demandedQuantity, offered);
                    }
                    break;
                case DEMAND_CONTAINMENT:
                    {
                        //read the demand data
                        int startDate = readInt();
                        int endDate = readInt();
                        //construct the demand model
                        model = new ContainmentFactionDemandModel(startDate, endDate);
                    }
                    break;
                }
                // A type byte that matches no case leaves the model null, so no demand is added
                // for it.
                if (model != null) {
                    factionDemands.add(new RecoveredFactionDemand(serialVersion, received, repeatMillans, lastNagged, deadline, model, senderUID, recipientUID));
                }
            } catch (IllegalArgumentException e) {
                //demand may not be available, fail gracefully
            }
        }
        return factionDemands;
    }
    
//----------------------------------------------------------------------------------
//  Galactic model
//----------------------------------------------------------------------------------
    
    protected GalacticModelSaveData readGalacticModelSaveData() throws IOException {
        // The settled and explored system sets come first, then the per-system claims. Conquest
        // claims are not read from this layout, so an empty map is supplied.
        Set<String> settledSystemUIDs = readUIDs();
        Set<String> exploredSystemUIDs = readUIDs();
        Map<String, Map<String, Long>> claims = readClaims();
        Map<String, Pair<String, Long>> conquestClaims = new TreeMap<String, Pair<String, Long>>();
        return new GalacticModelSaveData(settledSystemUIDs, exploredSystemUIDs, claims, conquestClaims);
    }
    
    protected Map<String, Map<String, Long>> readClaims() throws IOException {
        // Builds a nested map: for each system UID, a count followed by string keys with long
        // values. For example, a count of 1 for system S followed by an inner count of 2 with
        // pairs (A, 5) and (B, 7) yields {S: {A: 5, B: 7}}. A repeated system UID replaces its
        // earlier inner map.
        Map<String, Map<String, Long>> systemClaims = new TreeMap<String, Map<String, Long>>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String systemUID = readString();
            Map<String, Long> systemClaimsImpl = new TreeMap<String, Long>();
            int count2 = readInt();
            for (int j = 0; j < count2; j++) {
                systemClaimsImpl.put(readString(), readLong());
            }
            systemClaims.put(systemUID, systemClaimsImpl);
       }
        return systemClaims;
    }
    
    protected Set<String> readUIDs() throws IOException {
        // Returns a sorted set of strings, so duplicates in the stream collapse to one entry and
        // stream order is lost.
        Set<String> uids = new TreeSet<String>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            uids.add(readString());
        }
        return uids;
    }
    
    protected Map<String, String> readNamedObjects() throws IOException {
        // Uses the same layout as the sightings map: a key string then a value string for each
        // entry, with the key read first.
        Map<String, String> namedObjects = new TreeMap<String, String>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            namedObjects.put(readString(), readString());
        }
        return namedObjects;
    }
    
//----------------------------------------------------------------------------------
//  Fleets
//----------------------------------------------------------------------------------

    protected TreeSet<Fleet> readFleets(Faction faction) throws IOException {
        // Fleets that readFleet returns as null, which are those left with no members, are
        // omitted. The TreeSet orders and deduplicates the fleets by Fleet's own comparison.
        TreeSet<Fleet> fleets = new TreeSet<Fleet>();
        int count = readInt();
        for (int i = 1; i <= count; i++) {
            Fleet fleet = readFleet(faction);
            if (fleet != null) {
                fleets.add(fleet);
            }
        }
        return fleets;
    }
    
//----------------------------------------------------------------------------------
//  Agents
//----------------------------------------------------------------------------------

    protected Set<Agent> readAgents() throws IOException {
        // readAgent returns a new Agent each time, so no agent is filtered here. The TreeSet
        // orders the agents by Agent's own comparison.
        TreeSet<Agent> agents = new TreeSet<Agent>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            Agent agent = readAgent();
            agents.add(agent);
        }
        return agents;
    }
    
    protected Fleet readFleet(Faction faction) throws IOException {
        // The route constraint is looked up by the name read next. The freight store limits name
        // is kept because the Fleet constructor also receives it, and the limits object found
        // under that name is passed to readFreightStore so that market prices are recorded in it.
        FleetDescriptor descriptor = new FleetDescriptor(readString(), readString()); //must read UID and name
        PlayerRouteConstraint routeConstraint = faction.getRouteConstraint(readString());
        String freightStoreLimitsName = readString();
        FreightStore freightStore = readFreightStore(faction.getFreightStoreLimits(freightStoreLimitsName));
        NavigationalConfiguration navConfig = readNavigationalConfiguration();
        LinkedList<MotionSegment> segments = readMotionSegments();
        String currentSystemUID = readString();
        String linkedPlanetUID = readString();
        Designation designation = readDesignation();
        RecoverableOrbitingConfiguration orbitingConfig = readOrbitingConfiguration();
        RecoverableTask recoveredTask = readFleetTask();
        // flags is a raw int passed to setFlags; it is not interpreted here.
        int flags = readInt();
        //read the members - if the list winds up empty, no fleet is returned
        List<FleetMember> members = readFleetMembers(faction);
        // The three fleet AI contexts follow the members, in the same string, integer and
        // string-set order as a faction's first three contexts.
        Map<Integer, String> fleetAIContextString = readAIStringContext();
        Map<Integer, Long> fleetAIContextLong = readAIIntegerContext();
        Map<Integer, Set<String>> fleetStringSetContext = readAIStringSetContext();
        //now build the fleet
        Fleet fleet = new Fleet(descriptor, freightStore, freightStoreLimitsName, navConfig, segments, members, 
            currentSystemUID, orbitingConfig, recoveredTask);
        fleet.setDesignation(designation);
        fleet.setLinkedPlanetUID(linkedPlanetUID);
        fleet.setAIStringContext(fleetAIContextString);
        fleet.setAIIntegerContext(fleetAIContextLong);
        fleet.setAIStringSetContext(fleetStringSetContext);
        fleet.setRouteConstraint(routeConstraint);
        fleet.setFlags(flags);
        // Only player fleets carry this tail: inhabitant data followed by eleven longs in a fixed
        // order. The tail is read whenever the faction is the player's, even if the fleet is about
        // to be dropped for having no members.
        if (faction.isPlayerFaction()) {
            Collection<InhabitantDatum> inhabitantData = readInhabitants();
            readLong(); //unused
            long replenishments = readLong();
            long spares = readLong();
            long munitionsNovaRemainder = readLong();
            long munitionsComplexNovaRemainder = readLong();
            long munitionsAntimatterRemainder = readLong();
            long munitionsCollapsedAntimatterRemainder = readLong();
            long munitionsMirrorFieldRemainder = readLong();
            long munitionsAblativeArmourRemainder = readLong();
            long hullRepairRemainder = readLong();
            readLong(); //unused
            fleet.setInhabitantData(inhabitantData);
            fleet.setReplenishments(replenishments);
            fleet.setSpares(spares);
            fleet.setMunitionsNovaRemainder(munitionsNovaRemainder);
            fleet.setMunitionsComplexNovaRemainder(munitionsComplexNovaRemainder);
            fleet.setMunitionsAntimatterRemainder(munitionsAntimatterRemainder);
            fleet.setMunitionsCollapsedAntimatterRemainder(munitionsCollapsedAntimatterRemainder);
            fleet.setMunitionsMirrorFieldRemainder(munitionsMirrorFieldRemainder);
            fleet.setMunitionsAblativeArmourRemainder(munitionsAblativeArmourRemainder);
            fleet.setHullRepairRemainder(hullRepairRemainder);
        }
        // The empty-member check comes last, after every field of the record, including the player
        // tail, has been consumed. Returning early would leave the next fleet reading from the
        // middle of this one.
        return members.size() == 0 ? null : fleet;
    }
    
    protected Collection<InhabitantDatum> readInhabitants() throws IOException {
        // Each inhabitant entry is a version int followed by two longs, a count and a fractional
        // value, in that order. Entries keep their stream order.
        List<InhabitantDatum> inhabitants = new LinkedList<InhabitantDatum>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            int serialVersion = readInt();
            long count2 = readLong();
            long fractionalUpdateBeingPaidForOut = readLong();
            inhabitants.add(new InhabitantDatum(serialVersion, count2, fractionalUpdateBeingPaidForOut));
        }
        return inhabitants;
    }

    protected List<FleetMember> readFleetMembers(Faction faction) throws IOException {
        // Members that readFleetMember cannot rebuild come back as null and are dropped. The list
        // can therefore be shorter than the stored count, and empty when every member is dropped.
        List<FleetMember> members = new LinkedList<FleetMember>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            FleetMember member = readFleetMember(faction);
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }
    
    protected FleetMember readFleetMember(Faction faction) throws IOException {
        // The first byte selects the layout. Unlike the hull, task and term readers, an unknown
        // member tag logs a warning and returns null instead of throwing, and reads no further
        // bytes for that member.
        byte memberType = readByte();
        switch(memberType) {
        case FLEETMEMBER_DEFAULT:
            {
                // A full member: damage, UID, an embedded hull model, an optional design number
                // and a designation name, read in that order.
                long damage = readLong();
                String uid = readString();
                FleetMemberHullModel hullModel = readHullModel();
                Long designUID = readOptionalLong();
                DefaultFleetMember member = new DefaultFleetMember(damage, uid, hullModel, designUID);
                member.setDesignation(readDesignation());
                return member;
            }
        case FLEETMEMBER_LIGHTWEIGHT_MOBILE:
            {
                // A lightweight mobile member stores only a design name. The design must exist
                // among the faction's ship designs, which for the player are set before fleets are
                // read. All four fields are consumed before the lookup, so a missing design drops
                // only this member. The stored damage goes to the constructor, and the pending
                // value is then applied through setDamage.
                long damage = readLong();
                String designName = readString();
                Long uid = readOptionalLong();
                long pendingDmg = readLong();
                MobileHullDesign design = faction.getShipDesign(designName);
                if (design != null) {
                    LightweightMobileFleetMember member = new LightweightMobileFleetMember(damage, design, faction.getFactionController().createSkillModel(), uid);
                    member.setDamage(pendingDmg);
                    return member;
                } else {
                    //no longer have the design
                    logger.warning(faction.getName() + " missing mobile design " + designName);
                    return null;
                }
            }
        case FLEETMEMBER_LIGHTWEIGHT_BASE:
            {
                // A lightweight base member stores a template name that the faction controller
                // resolves, and a plain long UID rather than the optional one used above. All six
                // fields are read before any lookup, so a missing controller or template drops
                // only this member, with a warning.
                long damage = readLong();
                String templateName = readString();
                long uid = readLong();
                long pendingDmg = readLong();
                long desiredAllocatedModules = readLong();
                long completionTimeMillans = readLong();
                FactionController controller = faction.getFactionController();
                if (controller != null) {
                    LightweightBaseTemplate template = controller.getBaseTemplate(templateName);
                    if (template != null) {
                        LightweightBaseFleetMember member = new LightweightBaseFleetMember(damage, uid, template, controller.createSkillModel());
                        member.setDesiredModules(desiredAllocatedModules);
                        member.setConstructionCompletionTimeMillans(completionTimeMillans);
                        member.setDamage(pendingDmg);
                        return member;
                    } else {
                        //no longer have the template
                        logger.warning(faction.getName() + " missing base template " + templateName);
                        return null;
                    }
                } else {
                    logger.warning(faction.getName() + " missing controller");
                    return null;
                }
            }
        default:
            // %02x on a byte prints its two's-complement hex, so tag 7 logs as 0x07. The format
            // ends with %n, so the logged text carries a trailing line separator.
            logger.warning(String.format("%s unknown member type 0x%02x%n", faction.getName(), memberType));
            return null;
        }
    }

    protected FleetMemberHullModel readHullModel() throws IOException {
        // Each case reads its full body before building the model. An unknown tag throws because
        // no layout is known for what follows it.
        byte hullType = readByte();
        switch(hullType) {
        case HULL_MOBILE:
            {
                // A mobile hull has a name, class and damage, then the installation, hardpoints,
                // munitions, attributes and skills. Those last five blocks are shared with station
                // and base hulls, but here they come after the three scalars.
                String name = readString();
                String hullClass = readString();
                long damage = readLong();
                Installation installation = readInstallation();
                MountingList mountingList = readHardpoints();
                MunitionSupply munitionSupply = readMunitions();
                AttributeModel attributeModel = readAttributes();
                SkillModel skillModel = readSkillModel();
                return new MobileFleetMemberHullModel(name, hullClass, damage, installation, mountingList, munitionSupply, attributeModel, skillModel);
            }
        case HULL_STATION:
            {
                //read the raw data
                String tradeZoneFreightTypeStr = readString();
                String name = readString();
                Installation installation = readInstallation();
                MountingList mountingList = readHardpoints();
                MunitionSupply munitionSupply = readMunitions();
                AttributeModel attributeModel = readAttributes();
                SkillModel skillModel = readSkillModel();
                //build the model
                try {
                    // A null trade zone name stays null, and the four alternative names are
                    // translated by getResourceType. An unrecognised name is caught, so the
                    // station is still built, with no trade zone, instead of being lost.
                    ResourceType tradeZoneType = tradeZoneFreightTypeStr == null ? null : getResourceType(tradeZoneFreightTypeStr);
                    return new StationFleetMemberHullModel(tradeZoneType, name, installation, mountingList, munitionSupply, attributeModel, skillModel);
                } catch (IllegalArgumentException e) {
                    return new StationFleetMemberHullModel(null, name, installation, mountingList, munitionSupply, attributeModel, skillModel);  //unknown resource type
                }
            }
        case HULL_BASE:
            {
                //read the raw data
                String tradeZoneFreightTypeStr = readString();
                String name = readString();
                Installation installation = readInstallation();
                MountingList mountingList = readHardpoints();
                MunitionSupply munitionSupply = readMunitions();
                AttributeModel attributeModel = readAttributes();
                SkillModel skillModel = readSkillModel();
                //build the model
                try {
                    // Uses the same fallback as the station case: an unknown resource name yields
                    // a base with a null trade zone rather than a dropped member.
                    ResourceType tradeZoneType = tradeZoneFreightTypeStr == null ? null : getResourceType(tradeZoneFreightTypeStr);
                    return new BaseFleetMemberHullModel(tradeZoneType, name, installation, mountingList, munitionSupply, attributeModel, skillModel);
                } catch (IllegalArgumentException e) {
                    return new BaseFleetMemberHullModel(null, name, installation, mountingList, munitionSupply, attributeModel, skillModel);  //unknown resource type
                }
            }
        default:
            throw new IllegalArgumentException(String.format("Unknown hull type 0x%02x", hullType));
        }
    }
    
    protected Installation readInstallation() throws IOException {        
        // The nine sub-models are read in this fixed stream order: real estate, equipment bay,
        // industrial, research, cargo, dock, shipyard, accommodation, recreation. The shipyard
        // model can hold constructions that embed further installations, so this method can
        // recurse.
        Installation installation = new Installation();
        //build the components
        installation.setRealEstateModel(readRealEstateModel());
        installation.setEquipmentBayModel(readEquipmentModel());
        installation.setIndustrialModel(readIndustrialModel());
        installation.setResearchModel(readResearchModel());
        installation.setCargoBayModel(readCargoBayModel());
        installation.setDockModel(readDockModel());
        installation.setShipyardModel(readShipyardModel());
        installation.setAccommodationModel(readAccommodationModel());
        installation.setRecreationModel(readRecreationModel());
        return installation;
    }
    
    protected InstallationRealEstateModel readRealEstateModel() throws IOException {
        // Unlike the other sub-models, real estate has no specified-module count. Instead it ends
        // with a damage value and a construction-suspended flag, for seven fields in all.
        InstallationRealEstateModel model = new InstallationRealEstateModel();
        model.setModules(readLong());
        model.setAllocatedModules(readLong());
        model.setPendingModules(readLong());
        model.setPendingModulesConstructionTimeMillans(readLong());
        model.setPendingModulesCompletionTimeMillans(readLong());
        model.setDamage(readLong());
        model.setConstructionSuspended(readBoolean());
        return model;
    }
    
    protected InstallationEquipmentBayModel readEquipmentModel() throws IOException {
        // Six module counters and times come first; this layout is shared by every module-based
        // model except real estate. The list of equipment items follows.
        InstallationEquipmentBayModel model = new InstallationEquipmentBayModel();
        model.setModules(readLong());
        model.setSpecifiedModules(readLong());
        model.setAllocatedModules(readLong());
        model.setPendingModules(readLong());
        model.setPendingModulesConstructionTimeMillans(readLong());
        model.setPendingModulesCompletionTimeMillans(readLong());
        model.setEquipment(readEquipment());
        return model;
    }
    
    protected InstallationDockModel readDockModel() throws IOException {
        // The dock, cargo, accommodation and recreation models consist only of the six shared
        // longs: modules, specified, allocated, pending, pending construction time and pending
        // completion time.
        InstallationDockModel model = new InstallationDockModel();
        model.setModules(readLong());
        model.setSpecifiedModules(readLong());
        model.setAllocatedModules(readLong());
        model.setPendingModules(readLong());
        model.setPendingModulesConstructionTimeMillans(readLong());
        model.setPendingModulesCompletionTimeMillans(readLong());
        return model;
    }
    
    protected InstallationCargoBayModel readCargoBayModel() throws IOException {
        InstallationCargoBayModel model = new InstallationCargoBayModel();
        model.setModules(readLong());
        model.setSpecifiedModules(readLong());
        model.setAllocatedModules(readLong());
        model.setPendingModules(readLong());
        model.setPendingModulesConstructionTimeMillans(readLong());
        model.setPendingModulesCompletionTimeMillans(readLong());
        return model;
    }
    
    protected InstallationAccommodationModel readAccommodationModel() throws IOException {
        InstallationAccommodationModel model = new InstallationAccommodationModel();
        model.setModules(readLong());
        model.setSpecifiedModules(readLong());
        model.setAllocatedModules(readLong());
        model.setPendingModules(readLong());
        model.setPendingModulesConstructionTimeMillans(readLong());
        model.setPendingModulesCompletionTimeMillans(readLong());
        return model;
    }
    
    protected InstallationRecreationModel readRecreationModel() throws IOException {
        InstallationRecreationModel model = new InstallationRecreationModel();
        model.setModules(readLong());
        model.setSpecifiedModules(readLong());
        model.setAllocatedModules(readLong());
        model.setPendingModules(readLong());
        model.setPendingModulesConstructionTimeMillans(readLong());
        model.setPendingModulesCompletionTimeMillans(readLong());
        return model;
    }
    
    protected InstallationIndustrialModel readIndustrialModel() throws IOException {
        // The six shared longs are followed by the factory list. readFactories throws on an
        // unknown factory tag, which aborts the whole installation.
        InstallationIndustrialModel model = new InstallationIndustrialModel();
        model.setModules(readLong());
        model.setSpecifiedModules(readLong());
        model.setAllocatedModules(readLong());
        model.setPendingModules(readLong());
        model.setPendingModulesConstructionTimeMillans(readLong());
        model.setPendingModulesCompletionTimeMillans(readLong());
        model.setFactories(readFactories());
        return model;
    }
    
    protected InstallationResearchModel readResearchModel() throws IOException {
        // The six shared longs are followed by the research facility list. readFacility throws on
        // an unknown tag just as readFactory does.
        InstallationResearchModel model = new InstallationResearchModel();
        model.setModules(readLong());
        model.setSpecifiedModules(readLong());
        model.setAllocatedModules(readLong());
        model.setPendingModules(readLong());
        model.setPendingModulesConstructionTimeMillans(readLong());
        model.setPendingModulesCompletionTimeMillans(readLong());
        model.setFacilities(readFacilities());
        return model;
    }
    
    protected InstallationShipyardModel readShipyardModel() throws IOException {
        // The six shared longs are followed by the ships under construction, each of which carries
        // its own installation design and installation.
        InstallationShipyardModel model = new InstallationShipyardModel();
        model.setModules(readLong());
        model.setSpecifiedModules(readLong());
        model.setAllocatedModules(readLong());
        model.setPendingModules(readLong());
        model.setPendingModulesConstructionTimeMillans(readLong());
        model.setPendingModulesCompletionTimeMillans(readLong());
        model.setContents(readConstructions());
        return model;
    }
    
    protected List<MobileHullConstruction> readConstructions() throws IOException {
        // Every construction read is kept, because readMobileHullConstruction has no path that
        // rejects one.
        List<MobileHullConstruction> designs = new LinkedList<MobileHullConstruction>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            designs.add(readMobileHullConstruction());
        }
        return designs;
    }
    
    protected MobileHullConstruction readMobileHullConstruction() throws IOException {
        // Fields in stream order: finish time, UID, name, class, time spent, the installation
        // construction, hardpoints, attributes and designation. The constructor takes no
        // designation, so it is applied afterwards.
        long finishedTime = readLong();
        String uid = readString();
        String name = readString();
        String hullClass = readString();
        long timeSpent = readLong();
        InstallationConstruction construction = readInstallationConstruction();
        MountingList mountingList = readHardpoints();
        AttributeModel attributeModel = readAttributes();
        Designation designation = readDesignation();
        MobileHullConstruction hull = new MobileHullConstruction(finishedTime, uid, name, hullClass, timeSpent, construction, mountingList, attributeModel);
        hull.setDesignation(designation);
        return hull;
    }
    
    protected InstallationConstruction readInstallationConstruction() throws IOException {
        // A construction is its target design followed by the partly built installation.
        // readInstallation may recurse again if that installation has a shipyard with
        // constructions of its own.
        InstallationConstruction construction = new InstallationConstruction();
        construction.setInstallationDesign(readInstallationDesign());
        construction.setInstallation(readInstallation());
        return construction;
    }
    
    protected List<Equipment> readEquipment() throws IOException {
        // Items with unknown equipment type names come back null and are dropped, so the list may
        // be shorter than the count.
        List<Equipment> equipment = new LinkedList<Equipment>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            Equipment equipmentItem = readEquipmentItem();
            if (equipmentItem != null) {
                equipment.add(equipmentItem);
            }
        }
        return equipment;
    }
    
    protected Equipment readEquipmentItem() throws IOException {
        // All seven fields are read before the type lookup, so an unknown name consumes exactly
        // this item's bytes, and the catch then falls through to return null. The first stored
        // long is applied as the module count.
        String equipmentTypeStr = readString();
        long modulesSalvaged = readLong();
        long specifiedModules = readLong();
        long allocatedModules = readLong();
        long pendingModules = readLong();
        long pendingModulesConstructionTimeMillans = readLong();
        long pendingModulesCompletionTimeMillans = readLong();
        try {
            EquipmentType type = EquipmentType.valueOf(equipmentTypeStr);
            DefaultEquipment equipmentItem = new DefaultEquipment(type);
            equipmentItem.setModules(modulesSalvaged);
            equipmentItem.setSpecifiedModules(specifiedModules);
            equipmentItem.setAllocatedModules(allocatedModules);
            equipmentItem.setPendingModules(pendingModules);
            equipmentItem.setPendingModulesConstructionTimeMillans(pendingModulesConstructionTimeMillans);
            equipmentItem.setPendingModulesCompletionTimeMillans(pendingModulesCompletionTimeMillans);
            return equipmentItem;
        } catch (IllegalArgumentException e) {
        }
        return null;
    }
    
    protected List<Factory> readFactories() throws IOException {
        // Each factory is added as returned. readFactory throws rather than returning null, so one
        // unknown factory aborts the whole list.
        List<Factory> factories = new LinkedList<Factory>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            factories.add(readFactory());
        }
        return factories;
    }
    
    protected Factory readFactory() throws IOException {
        // Every factory type begins with the same twelve reads: six module longs, desired and
        // current specialization, the current task, the manufacturing and construction suspended
        // flags, and the efficiency model. The cases differ only in the class built and, for two
        // types, a trailing field.
        byte factoryType = readByte();
        switch(factoryType) {
        case FACTORY_AGRICULTURE:
            {
                AgricultureFactory factory = new AgricultureFactory();
                factory.setModules(readLong());
                factory.setSpecifiedModules(readLong());
                factory.setAllocatedModules(readLong());
                factory.setPendingModules(readLong());
                factory.setPendingModulesConstructionTimeMillans(readLong());
                factory.setPendingModulesCompletionTimeMillans(readLong());
                factory.setDesiredSpecialization(readSpecialization());
                factory.setSpecialization(readSpecialization());
                // readFactoryTask can return null here, either for the null tag or when the task's
                // freight type or specialization cannot be resolved, which leaves the factory with
                // no task.
                factory.setTask(readFactoryTask());
                factory.setManufacturingSuspended(readBoolean());
                factory.setConstructionSuspended(readBoolean());
                factory.setEfficiencyModel(readEfficiencyModel());
                return factory;
            }
        case FACTORY_CHEMICAL:
            {
                ChemicalFactory factory = new ChemicalFactory();
                factory.setModules(readLong());
                factory.setSpecifiedModules(readLong());
                factory.setAllocatedModules(readLong());
                factory.setPendingModules(readLong());
                factory.setPendingModulesConstructionTimeMillans(readLong());
                factory.setPendingModulesCompletionTimeMillans(readLong());
                factory.setDesiredSpecialization(readSpecialization());
                factory.setSpecialization(readSpecialization());
                factory.setTask(readFactoryTask());
                factory.setManufacturingSuspended(readBoolean());
                factory.setConstructionSuspended(readBoolean());
                factory.setEfficiencyModel(readEfficiencyModel());
                return factory;
            }
        case FACTORY_COMPONENT:
            {
                ComponentFactory factory = new ComponentFactory();
                factory.setModules(readLong());
                factory.setSpecifiedModules(readLong());
                factory.setAllocatedModules(readLong());
                factory.setPendingModules(readLong());
                factory.setPendingModulesConstructionTimeMillans(readLong());
                factory.setPendingModulesCompletionTimeMillans(readLong());
                factory.setDesiredSpecialization(readSpecialization());
                factory.setSpecialization(readSpecialization());
                factory.setTask(readFactoryTask());
                factory.setManufacturingSuspended(readBoolean());
                factory.setConstructionSuspended(readBoolean());
                factory.setEfficiencyModel(readEfficiencyModel());
                return factory;
            }
        case FACTORY_MATERIALS:
            {
                MaterialsFactory factory = new MaterialsFactory();
                factory.setModules(readLong());
                factory.setSpecifiedModules(readLong());
                factory.setAllocatedModules(readLong());
                factory.setPendingModules(readLong());
                factory.setPendingModulesConstructionTimeMillans(readLong());
                factory.setPendingModulesCompletionTimeMillans(readLong());
                factory.setDesiredSpecialization(readSpecialization());
                factory.setSpecialization(readSpecialization());
                factory.setTask(readFactoryTask());
                factory.setManufacturingSuspended(readBoolean());
                factory.setConstructionSuspended(readBoolean());
                factory.setEfficiencyModel(readEfficiencyModel());
                return factory;
            }
        case FACTORY_MUNITIONS:
            {
                MunitionsFactory factory = new MunitionsFactory();
                factory.setModules(readLong());
                factory.setSpecifiedModules(readLong());
                factory.setAllocatedModules(readLong());
                factory.setPendingModules(readLong());
                factory.setPendingModulesConstructionTimeMillans(readLong());
                factory.setPendingModulesCompletionTimeMillans(readLong());
                factory.setDesiredSpecialization(readSpecialization());
                factory.setSpecialization(readSpecialization());
                factory.setTask(readFactoryTask());
                factory.setManufacturingSuspended(readBoolean());
                factory.setConstructionSuspended(readBoolean());
                factory.setEfficiencyModel(readEfficiencyModel());
                return factory;
            }
        case FACTORY_PRODUCT:
            {
                ProductFactory factory = new ProductFactory();
                factory.setModules(readLong());
                factory.setSpecifiedModules(readLong());
                factory.setAllocatedModules(readLong());
                factory.setPendingModules(readLong());
                factory.setPendingModulesConstructionTimeMillans(readLong());
                factory.setPendingModulesCompletionTimeMillans(readLong());
                factory.setDesiredSpecialization(readSpecialization());
                factory.setSpecialization(readSpecialization());
                factory.setTask(readFactoryTask());
                factory.setManufacturingSuspended(readBoolean());
                factory.setConstructionSuspended(readBoolean());
                factory.setEfficiencyModel(readEfficiencyModel());
                return factory;
            }
        case FACTORY_REFINERY:
            {
                RefineryFactory factory = new RefineryFactory();
                factory.setModules(readLong());
                factory.setSpecifiedModules(readLong());
                factory.setAllocatedModules(readLong());
                factory.setPendingModules(readLong());
                factory.setPendingModulesConstructionTimeMillans(readLong());
                factory.setPendingModulesCompletionTimeMillans(readLong());
                factory.setDesiredSpecialization(readSpecialization());
                factory.setSpecialization(readSpecialization());
                factory.setTask(readFactoryTask());
                factory.setManufacturingSuspended(readBoolean());
                factory.setConstructionSuspended(readBoolean());
                factory.setEfficiencyModel(readEfficiencyModel());
                // Refinery records carry one extra int after the efficiency model, which is set as
                // the refining remainder.
                factory.setRefiningRemainder(readInt());
                return factory;
            }
        case FACTORY_EXTRACTION:
            {
                ResourceExtractionFactory factory = new ResourceExtractionFactory();
                factory.setModules(readLong());
                factory.setSpecifiedModules(readLong());
                factory.setAllocatedModules(readLong());
                factory.setPendingModules(readLong());
                factory.setPendingModulesConstructionTimeMillans(readLong());
                factory.setPendingModulesCompletionTimeMillans(readLong());
                factory.setDesiredSpecialization(readSpecialization());
                factory.setSpecialization(readSpecialization());
                factory.setTask(readFactoryTask());
                factory.setManufacturingSuspended(readBoolean());
                factory.setConstructionSuspended(readBoolean());
                factory.setEfficiencyModel(readEfficiencyModel());
                // Extraction records carry one extra double after the efficiency model, which is
                // set as the remainder.
                factory.setRemainder(readDouble());
                return factory;
            }
        case FACTORY_SUPPLY:
            {
                SupplyFactory factory = new SupplyFactory();
                factory.setModules(readLong());
                factory.setSpecifiedModules(readLong());
                factory.setAllocatedModules(readLong());
                factory.setPendingModules(readLong());
                factory.setPendingModulesConstructionTimeMillans(readLong());
                factory.setPendingModulesCompletionTimeMillans(readLong());
                factory.setDesiredSpecialization(readSpecialization());
                factory.setSpecialization(readSpecialization());
                factory.setTask(readFactoryTask());
                factory.setManufacturingSuspended(readBoolean());
                factory.setConstructionSuspended(readBoolean());
                factory.setEfficiencyModel(readEfficiencyModel());
                return factory;
            }
        default:
            // Because the refinery and extraction layouts differ from the rest, an unknown tag
            // cannot be skipped, so it throws.
            throw new IllegalArgumentException(String.format("Unrecognised factory type 0x%02x", factoryType));
        }
    }
    
    protected FactoryTask readFactoryTask() throws IOException {
        // The null tag returns null with no payload. The other tags read their whole payload
        // before deciding whether to return null, which keeps the stream aligned.
        byte taskType = readByte();
        switch(taskType) {
        case FACTORYTASK_MANUFACTURE:
            {
                // A manufacture task is a freight item followed by two time values.
                // readFreightItem returns null for an unknown type or subtype; the two times are
                // still read before the task is dropped.
                FreightItem itemToManufacture = readFreightItem();
                long concTimeMillans = readLong();
                long completionTimeMillans = readLong();
                if (itemToManufacture != null) {
                    return new FactoryManufacturingTask(itemToManufacture, concTimeMillans, completionTimeMillans);
                } else {
                    return null;  //freight type no longer known
                }
            }
        case FACTORYTASK_BUFFERED:
            {
                // A buffered task carries only the freight item to buffer, and an unrecognised
                // item gives a null task.
                FreightItem itemToBuffer = readFreightItem();
                return itemToBuffer == null ? null : new FactoryBufferedTask(itemToBuffer);
            }
        case FACTORYTASK_NULL:
            return null;
        case FACTORYTASK_SPECIALIZE:
            {
                // A specialization task carries an optional freight type name and two time values.
                // An absent or unknown type gives null after the times are read.
                FreightType implementing = readSpecialization();
                long concTimeMillans = readLong();
                long completionTimeMillans = readLong();
                if (implementing != null) {
                    return new FactorySpecializationTask(implementing, concTimeMillans, completionTimeMillans);
                } else {
                    return null;  //specialization no longer known
                }
            }
        default:
            throw new IllegalArgumentException(String.format("Unrecognised factory task 0x%02x", taskType));
        }
    }
    
    protected FactoryEfficiencyModel readEfficiencyModel() throws IOException {
        // Layout: a batch count, then for each batch a double and a long passed to setBatch in
        // that order (Java evaluates arguments left to right) and a long of idle time. One further
        // double follows the list.
        int count = readInt();
        FactoryBatchEfficiency[] batches = new FactoryBatchEfficiency[count];
        for (int i = 0; i < count; i++) {
            batches[i] = new FactoryBatchEfficiency();
            batches[i].setBatch(readDouble(), readLong());
            batches[i].setIdleMillans(readLong());
        }
        FactoryEfficiencyModel model = new FactoryEfficiencyModel();
        readDouble();  //unused
        return model;
    }
    
    protected FreightType readSpecialization() throws IOException {
        // An absent specialization and an unknown freight type name both give null, and the name
        // is consumed either way. Names go through getFreightType, so for example RAW_CERAMICS
        // becomes RAW_INDUSTRIAL.
        boolean present = readBoolean();
        if (present) {
            String specializationType = readString();
            try {
                return getFreightType(specializationType);
            } catch (IllegalArgumentException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    protected List<Facility> readFacilities() throws IOException {
        // Each facility is kept. readFacility throws on an unknown tag instead of returning null.
        List<Facility> facilities = new LinkedList<Facility>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            facilities.add(readFacility());
        }
        return facilities;
    }
    
    protected Facility readFacility() throws IOException {
        // Both facility kinds read six module longs, desired and current proficiency, the task and
        // a single suspended flag. Facilities have no efficiency model, and they have one flag
        // where factories have two.
        byte facilityType = readByte();
        switch(facilityType) {
        case FACILITY_XENOANALYSIS:
            {
                XenoanalysisFacility facility = new XenoanalysisFacility();
                facility.setModules(readLong());
                facility.setSpecifiedModules(readLong());
                facility.setAllocatedModules(readLong());
                facility.setPendingModules(readLong());
                facility.setPendingModulesConstructionTimeMillans(readLong());
                facility.setPendingModulesCompletionTimeMillans(readLong());
                facility.setDesiredSpecialization(readProficiency());
                facility.setSpecialization(readProficiency());
                facility.setTask(readFacilityTask());
                facility.setSuspended(readBoolean());
                return facility;
            }
        case FACILITY_INCREMENTAL:
            {
                IncrementalResearchFacility facility = new IncrementalResearchFacility();
                facility.setModules(readLong());
                facility.setSpecifiedModules(readLong());
                facility.setAllocatedModules(readLong());
                facility.setPendingModules(readLong());
                facility.setPendingModulesConstructionTimeMillans(readLong());
                facility.setPendingModulesCompletionTimeMillans(readLong());
                facility.setDesiredSpecialization(readProficiency());
                facility.setSpecialization(readProficiency());
                facility.setTask(readFacilityTask());
                facility.setSuspended(readBoolean());
                return facility;
            }
        default:
            throw new IllegalArgumentException(String.format("Unrecognised factory type 0x%02x", facilityType));
        }
    }

    protected FacilityTask readFacilityTask() throws IOException {
        // A research task reads a long, a BigDecimal, a double and two time values, and always
        // produces a task. A specialization task becomes null when its proficiency is absent or
        // unknown, after its times have been read.
        byte taskType = readByte();
        switch(taskType) {
        case FACILITYTASK_NULL:
            return null;
        case FACILITYTASK_RESEARCH:
            {
                long itemToManufacture = readLong();
                BigDecimal unapplied = readBigDecimal();
                double fractionalSpent = readDouble();
                long concTimeMillans = readLong();
                long completionTimeMillans = readLong();
                return new FacilityResearchTask(itemToManufacture, unapplied, fractionalSpent, concTimeMillans, completionTimeMillans);
            }
        case FACILITYTASK_SPECIALIZE:
            {
                Proficiency implementing = readProficiency();
                long concTimeMillans = readLong();
                long completionTimeMillans = readLong();
                if (implementing != null) {
                    return new FacilitySpecializationTask(implementing, concTimeMillans, completionTimeMillans);
                } else {
                    return null;  //specialization no longer known
                }
            }
        default:
            throw new IllegalArgumentException(String.format("Unrecognised facility task 0x%02x", taskType));
        }
    }
    
    protected Proficiency readProficiency() throws IOException {
        // Reads a presence flag, then a name resolved directly with Proficiency.valueOf. There is
        // no name mapping like the one for freight types, so a name that is not a Proficiency
        // becomes null.
        boolean present = readBoolean();
        if (present) {
            String specializationType = readString();
            try {
                return Proficiency.valueOf(specializationType);
            } catch (IllegalArgumentException e) {
                return null;
            }
        } else {
            return null;
        }
    }
    
    protected SkillModel readSkillModel() throws IOException {
        // Builds an EnumMap keyed by Skill. Each entry is a name followed by two ints, optimal
        // then actual. Both ints are read before the name is resolved, so an unknown skill is
        // skipped cleanly, and a repeated skill keeps its last levels.
        EnumMap<Skill, SkillLevel> levels = new EnumMap<Skill, SkillLevel>(Skill.class);
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String skillStr = readString();
            int optimal = readInt();
            int actual = readInt();
            try {
                levels.put(Skill.valueOf(skillStr), new SkillLevel(optimal, actual));
            } catch (IllegalArgumentException e) {
            }
        }
        return new DefaultSkillModel(levels);
    }
    
    protected MunitionSupply readMunitions() throws IOException {
        // Six longs in a fixed order that matches the MunitionSupply constructor's argument order.
        // There is no presence flag, so the block is always 48 bytes.
        long availableNovas = readLong();
        long availableComplexNovas = readLong();
        long availableIonCannon = readLong();
        long availableProtons = readLong();
        long availableKKVs = readLong();
        long availableAA = readLong();
        return new MunitionSupply(availableNovas, availableComplexNovas, availableIonCannon, availableProtons, availableKKVs, availableAA);
    }
    
    protected RecoverableTask readFleetTask() throws IOException {
        // Tasks form a chain: each non-null task ends by recursively reading its nested task, and
        // the chain stops at TASK_NULL. For example, MOVE, then STOP, then NULL yields a move task
        // wrapping a stop task wrapping null. Each link in the chain adds one frame to the Java
        // call stack.
        byte taskType = readByte();
        switch(taskType) {
        case TASK_ARTERIALJUMP:
            {
                // The destination, description and update time come before the segment list,
                // although the constructor takes the list before the time. The nested task is read
                // last, as in every case.
                String destinationUID = readString();
                String taskDescription = readString();
                long lastUpdateTimeMillans = readLong();
                LinkedList<String> segmentSystemUIDs = new LinkedList<String>();
                int count = readInt();
                for (int i = 0; i < count; i++) {
                    segmentSystemUIDs.add(readString());
                }
                RecoverableTask nestedTask = readFleetTask();
                return new RecoverableArterialJumpTask(destinationUID, taskDescription, segmentSystemUIDs, lastUpdateTimeMillans, nestedTask);
            }
        case TASK_BUILD_BASE:
            {
                // The nested task is read before the resource type is resolved. When the build
                // zone name is unknown, the whole task, including its nested chain, is discarded
                // without leaving unread bytes.
                String designTypeUID = readString();
                String taskDescription = readString();
                String buildZoneCauUID = readString();
                RecoverableTask nestedTask = readFleetTask();
                try {
                    ResourceType buildZoneCau = getResourceType(buildZoneCauUID);
                    return new RecoverableBuildBaseTask(designTypeUID, taskDescription, buildZoneCau, nestedTask);
                } catch (IllegalArgumentException e) {
                    return null; //unknown resource type
                }
            }
        case TASK_BUILD_STATION:
            {
                // Works like the base case, except that a null station type or zone name is
                // allowed and is passed through as null.
                String designTypeUID = readString();
                String taskDescription = readString();
                String stationTypeOrBuildZoneCau = readString();
                RecoverableTask nestedTask = readFleetTask();
                try {
                    ResourceType stationTypeOrBuildZone = stationTypeOrBuildZoneCau == null ? null : getResourceType(stationTypeOrBuildZoneCau);
                    return new RecoverableBuildStationTask(designTypeUID, taskDescription, stationTypeOrBuildZone, nestedTask);
                } catch (IllegalArgumentException e) {
                    return null; //unknown resource type
                }
            }
        case TASK_NULL:
            return null;
        case TASK_ASTEROID_ORBIT:
            {
                // An asteroid orbit holds a description, a belt UID, an optional orbital
                // configuration and an expected arrival time.
                String taskDescription = readString();
                String beltUID = readString();
                OrbitalConfiguration config = readOrbitalConfiguration();
                long expectedArrivalTime = readLong();
                RecoverableTask nestedTask = readFleetTask();
                return new RecoverableEnterAsteroidFieldTask(taskDescription, beltUID, config, expectedArrivalTime, nestedTask);
            }
        case TASK_INTERCEPT:
            {
                // An intercept holds the target fleet UID and a proximity distance.
                String taskDescription = readString();
                String interceptFleetUID = readString();
                double proximity = readDouble();
                RecoverableTask nestedTask = readFleetTask();
                return new RecoverableInterceptTask(taskDescription, interceptFleetUID, proximity, nestedTask);
            }
        case TASK_MOVE:
            {
                // A move holds a target point and a proximity, three doubles in all.
                String taskDescription = readString();
                double x = readDouble();
                double y = readDouble();
                double proximity = readDouble();
                RecoverableTask nestedTask = readFleetTask();
                return new RecoverableMoveToTask(taskDescription, x, y, proximity, nestedTask);
            }
        case TASK_RELATIVE_ORBIT:
            {
                String taskDescription = readString();
                String primaryUID = readString();
                // A relative orbit holds a primary UID and an expected arrival time, but no
                // orbital configuration, unlike the asteroid and star orbits.
                long expectedArrivalTime = readLong();
                RecoverableTask nestedTask = readFleetTask();
                return new RecoverableRelativeOrbitTask(taskDescription, primaryUID, expectedArrivalTime, nestedTask);
            }
        case TASK_RENDEZVOUS:
            {
                // A rendezvous is the only task that embeds a rendezvous action, which is read
                // after the proximity and before the nested task.
                String taskDescription = readString();
                String rendezvousFleetUID = readString();
                double proximity = readDouble();
                RendezvousAction action = readRendezvousAction();
                RecoverableTask nestedTask = readFleetTask();
                return new RecoverableRendezvousTask(taskDescription, rendezvousFleetUID, proximity, action, nestedTask);
            }
        case TASK_STOP:
            {
                String taskDescription = readString();
                RecoverableTask nestedTask = readFleetTask();
                return new RecoverableStopTask(taskDescription, nestedTask);
            }
        case TASK_TRANSJUMP_DEEP:
            {
                // Both deep-space keys are mandatory here, each two doubles and a long, unlike the
                // system-bound variant below, whose departure key is optional.
                String taskDescription = readString();
                DeepSpaceKey departDeepSpace = readDeepSpaceKey();
                DeepSpaceKey arriveDeepSpace = readDeepSpaceKey();
                long transitTimeMillans = readLong();
                RecoverableTask nestedTask = readFleetTask();
                return new RecoverableTransfuseJumpToDeepSpaceTask(taskDescription, departDeepSpace, arriveDeepSpace, transitTimeMillans, nestedTask);
            }
        case TASK_STAR_ORBIT:
            {
                // A star orbit has the same layout as an asteroid orbit, with a star UID in place
                // of the belt UID.
                String taskDescription = readString();
                String starUid = readString();
                OrbitalConfiguration config = readOrbitalConfiguration();
                long expectedArrivalTime = readLong();
                RecoverableTask nestedTask = readFleetTask();
                return new RecoverableStarOrbitTask(taskDescription, starUid, config, expectedArrivalTime, nestedTask);
            }
        case TASK_TRANSJUMP_SYSTEM:
            {
                String taskDescription = readString();
                // The departure key is preceded by a presence flag and may be null.
                DeepSpaceKey departDeepSpace = readOptionalDeepSpaceKey();
                String arriveSystemUID = readString();
                long transitTimeMillans = readLong();
                RecoverableTask nestedTask = readFleetTask();
                return new RecoverableTransfuseJumpToSystemTask(taskDescription, departDeepSpace, arriveSystemUID, transitTimeMillans, nestedTask);
            }
        case TASK_GENERALJUMP_DEEP:
            {
                // The path is a count followed by that many system UIDs, and it is read before the
                // last update time.
                String taskDescription = readString();
                DeepSpaceKey arriveDeepSpace = readDeepSpaceKey();
                LinkedList<String> path = new LinkedList<String>();
                int count = readInt();
                for (int i = 0; i < count; i++) {
                    path.add(readString());
                }
                long lastUpdateTimeMillans = readLong();
                RecoverableTask nestedTask = readFleetTask();
                return new RecoverableGeneralJumpToDeepSpaceTask(taskDescription, arriveDeepSpace, path, lastUpdateTimeMillans, nestedTask);
            }
        case TASK_GENERALJUMP_SYSTEM:
            {
                String taskDescription = readString();
                String arriveSystemUID = readString();
                LinkedList<String> path = new LinkedList<String>();
                int count = readInt();
                for (int i = 0; i < count; i++) {
                    path.add(readString());
                }
                long lastUpdateTimeMillans = readLong();
                RecoverableTask nestedTask = readFleetTask();
                return new RecoverableGeneralJumpToSystemTask(taskDescription, arriveSystemUID, path, lastUpdateTimeMillans, nestedTask);
            }
        case TASK_PLANETARY_LANDING:
            {
                String taskDescription = readString();
                String planetUID = readString();
                RecoverableTask nestedTask = readFleetTask();
                // The constructor may reject its arguments with IllegalArgumentException, and the
                // task is then dropped. Its nested chain has already been read, so the stream
                // stays aligned.
                try {
                    return new RecoverablePlanetaryLandingTask(taskDescription, planetUID, nestedTask);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        case TASK_PENDING_GENERALJUMP_DEEP:
            {
                // Pending jumps store only a destination and the nested task, with no path or
                // timing.
                String taskDescription = readString();
                DeepSpaceKey arriveDeepSpace = readDeepSpaceKey();
                RecoverableTask nestedTask = readFleetTask();
                return new RecoverablePendingGeneralJumpToDeepSpaceTask(taskDescription, arriveDeepSpace, nestedTask);
            }
        case TASK_PENDING_GENERALJUMP_SYSTEM:
            {
                String taskDescription = readString();
                String arriveSystemUID = readString();
                RecoverableTask nestedTask = readFleetTask();
                return new RecoverablePendingGeneralJumpToSystemTask(taskDescription, arriveSystemUID, nestedTask);
            }
        case TASK_SCHWARZSCHILD_JUMP:
            {
                // This task holds only a description and the nested task.
                String taskDescription = readString();
                RecoverableTask nestedTask = readFleetTask();
                return new RecoverableSchwarzschildJumpTask(taskDescription, nestedTask);
            }
        default:
            // An unknown tag throws, leaving the stream positioned just after the tag byte.
            throw new IllegalArgumentException(String.format("Unknown task type 0x%02x", taskType));
        }
    }
    
    protected DeepSpaceKey readOptionalDeepSpaceKey() throws IOException {
        // The flag byte comes first, and an absent key reads nothing more.
        boolean present = readBoolean();
        if (present) {
            return readDeepSpaceKey();
        } else {
            return null;
        }
    }
    
    protected DeepSpaceKey readDeepSpaceKey() throws IOException {
        // Two doubles then a long, 24 bytes in all. Multiple declarators in one statement run left
        // to right, so x is read before y.
        double x = readDouble(), y = readDouble();
        long z = readLong();
        return new DeepSpaceKey(x, y, z);
    }
    
    protected RendezvousAction readRendezvousAction() throws IOException {
        // Most actions carry no payload. Freight reads two optional manifests, the first argument
        // first; import and export by type read one optional freight type set; immigrate and
        // emigrate read an inhabitant list; a limited passenger transfer reads two ints.
        byte rendezvousType = readByte();
        switch(rendezvousType) {
        case RENDEZVOUS_NULL:
            return null;
        case RENDEZVOUS_JOIN:
            return new JoinRendezvousAction();
        case RENDEZVOUS_FREIGHT:
            return new FreightRendezvousAction(readManifest(), readManifest());
        case RENDEZVOUS_IMPORT:
            return new ImportRendezvousAction();
        case RENDEZVOUS_EXPORT:
            return new ExportRendezvousAction();
        case RENDEZVOUS_IMPORT_TYPES:
            return new ImportTypesRendezvousAction(readFreightTypeSet());
        case RENDEZVOUS_EXPORT_TYPES:
            return new ExportTypesRendezvousAction(readFreightTypeSet());
        case RENDEZVOUS_IMMIGRATE:
            return new ImmigrateRendezvousAction(readInhabitants());
        case RENDEZVOUS_EMIGRATE:
            return new EmigrateRendezvousAction(readInhabitants());
        case RENDEZVOUS_TRANSFER_PAX:
            return new TransferPassengersRendezvousAction();
        case RENDEZVOUS_TRANSFER_LIM_PAX:
            return new TransferLimitedPassengersRendezvousAction(readInt(), readInt());
        case RENDEZVOUS_REARM:
            return new RearmRendezvousAction();
        case RENDEZVOUS_TRACK:
            return new TrackRendezvousAction();
        case RENDEZVOUS_DELIVER_TRIBUTE:
            return new DeliverTributeRendezvousAction();
        default:
            throw new IllegalArgumentException(String.format("Unknown rendezvous type 0x%02x", rendezvousType));
        }
    }
    
//----------------------------------------------------------------------------------
//  Manifest
//----------------------------------------------------------------------------------

    protected Manifest readManifest() throws IOException {
        // An absent manifest gives null, while a present one with zero items gives an empty
        // Manifest. Each item's name and quantity are read before the name is resolved, so unknown
        // freight types are skipped without misaligning the stream. Names are mapped through
        // getFreightType.
        boolean present = readBoolean();
        if (present) {
            List<ManifestItem> inventory = new LinkedList<ManifestItem>();
            int itemCount = readInt();
            for (int i = 0; i < itemCount; i++) {
                String freightTypeStr = readString();
                long quantity = readLong();
                try {
                    FreightType type = getFreightType(freightTypeStr);
                    inventory.add(new ManifestItem(type, quantity));
                } catch (IllegalArgumentException e) {
                    //items of unknown freight types are skipped
                }
            }
            return new Manifest(inventory);
        } else {
            return null;
        }
    }

//----------------------------------------------------------------------------------
//  Freight Type Set
//----------------------------------------------------------------------------------

    protected FreightTypeSet readFreightTypeSet() throws IOException {
        // An absent set gives null. A present set keeps only the types that resolve, so a set
        // written with one unknown and one known type comes back with one member.
        boolean present = readBoolean();
        if (present) {
            FreightTypeSet set = new FreightTypeSet();
            int typeCount = readInt();
            for (int i = 0; i < typeCount; i++) {
                String freightTypeStr = readString();
                try {
                    FreightType type = getFreightType(freightTypeStr);
                    set.add(type);
                } catch (IllegalArgumentException e) {
                    //unknown freight types are skipped
                }
            }
            return set;
        } else {
            return null;
        }
    }

//----------------------------------------------------------------------------------
//  Fleet and system lists
//----------------------------------------------------------------------------------

    protected List<String> readFleetList() throws IOException {
        // An absent list gives null and a present one with count 0 gives an empty list, so the two
        // cases stay distinct. Duplicate UIDs are kept, since this is a list.
        boolean present = readBoolean();
        if (present) {
            List<String> fleetUIDs = new LinkedList<String>();
            int count = readInt();
            for (int i = 0; i < count; i++) {
                fleetUIDs.add(readString());
            }
            return fleetUIDs;
        } else {
            return null;
        }
    }

    protected List<String> readSystemList() throws IOException {
        // Uses the same encoding as readFleetList, for system UIDs.
        boolean present = readBoolean();
        if (present) {
            List<String> systemUIDs = new LinkedList<String>();
            int count = readInt();
            for (int i = 0; i < count; i++) {
                systemUIDs.add(readString());
            }
            return systemUIDs;
        } else {
            return null;
        }
    }

//----------------------------------------------------------------------------------
//  Orbital configuration
//----------------------------------------------------------------------------------

    protected OrbitalConfiguration readOrbitalConfiguration() throws IOException {
        // A presence flag, then an offset double and an omega long.
        boolean present = readBoolean();
        if (present) {
            double offsetX = readDouble();
            long omega = readLong();
            return new OrbitalConfiguration(offsetX, omega);
        } else {
            return null;
        }
    }

//----------------------------------------------------------------------------------
//  Orbiting configuration
//----------------------------------------------------------------------------------

    protected RecoverableOrbitingConfiguration readOrbitingConfiguration() throws IOException {
        // A relative orbit reads a primary UID, k, omega, angle and radius. An absolute orbit
        // reads a system UID, the same four numbers and an extra y. The absolute case reuses the
        // variables declared in the relative case; Java allows this because all cases share one
        // switch block and each variable is assigned before use.
        byte orbitType = readByte();
        switch(orbitType) {
        case ORBIT_NULL:
            return null;
        case ORBIT_RELATIVE:
            String orbitingPrimaryUID = readString();
            long k = readLong();
            long omega = readLong();
            double angle = readDouble();
            double radius = readDouble();
            return new RecoverableRelativeOrbitingConfiguration(orbitingPrimaryUID, k, omega, angle, radius);
        case ORBIT_ABSOLUTE:
            String orbitingSystemUID = readString();
            k = readLong();
            omega = readLong();
            angle = readDouble();
            radius = readDouble();
            double y = readDouble();
            return new RecoverableAbsoluteOrbitingConfiguration(orbitingSystemUID, k, omega, angle, radius, y);
        default:
            throw new IllegalArgumentException(String.format("Unknown orbit type 0x%02x", orbitType));
        }
    }

//----------------------------------------------------------------------------------
//  Motion configuration (e.g. destination + motion segments)
//----------------------------------------------------------------------------------

    protected LinkedList<MotionSegment> readMotionSegments() throws IOException {
        // A zero count returns null rather than an empty list, so the Fleet constructor receives
        // null for a fleet with no stored motion.
        int count = readInt();
        if (count == 0) {
            return null;
        } else {
            LinkedList<MotionSegment> segments = new LinkedList<MotionSegment>();
            for (int i = 0; i < count; i++) {
                MotionSegment segment = readMotionSegment();
                segments.add(segment);
            }
            return segments;
        }
    }
    
    protected MotionSegment readMotionSegment() throws IOException {
        // Each tag fixes its own field order, and in every case the constructor arguments follow
        // the stream order.
        byte segmentType = readByte();
        switch(segmentType) {
        case MOTION_ANTICLOCKWISE:
            {
                // An arc segment holds the centre, radius, distance along the path and distance to
                // travel, an angular rate as a long, then velocity and maximum acceleration: seven
                // doubles and one long.
                double centreX = readDouble(), centreY = readDouble();
                double radius = readDouble();
                double metresAlongPath = readDouble(), distanceToTravel = readDouble();
                long omegaBasePerMillan = readLong();
                double velocity = readDouble(), maxAcceleration = readDouble();
                AnticlockwiseArcMotionSegment segment = new AnticlockwiseArcMotionSegment(
                        centreX, centreY, radius,
                        metresAlongPath, distanceToTravel,
                        omegaBasePerMillan, velocity, maxAcceleration);
                return segment;
            }
        case MOTION_CLOCKWISE:
            {
                double centreX = readDouble(), centreY = readDouble();
                double radius = readDouble();
                double metresAlongPath = readDouble(), distanceToTravel = readDouble();
                long omegaBasePerMillan = readLong();
                double velocity = readDouble(), maxAcceleration = readDouble();
                ClockwiseArcMotionSegment segment = new ClockwiseArcMotionSegment(
                        centreX, centreY, radius,
                        metresAlongPath, distanceToTravel,
                        omegaBasePerMillan, velocity, maxAcceleration);
                return segment;
            }
        case MOTION_LINEAR:
            {
                // A linear segment interleaves two longs among eight doubles, so the reads must
                // not be regrouped by type.
                double sourceX = readDouble(), sourceY = readDouble(), velocity = readDouble();
                long angleUnitsPerRev = readLong();
                double vx = readDouble(), vy = readDouble(), maxAcceleration = readDouble();
                long angleOfMotionUnits = readLong();
                double metresAlongPath = readDouble(), distanceToTravel = readDouble();
                LinearMotionSegment segment = new LinearMotionSegment(
                        sourceX, sourceY, velocity,
                        angleUnitsPerRev,
                        vx, vy, maxAcceleration,
                        angleOfMotionUnits,
                        metresAlongPath, distanceToTravel
                   );
                return segment;
            }
        case MOTION_CONSTANT:
            {
                // Here the angle and the time span are 8-byte doubles, whereas the angle fields in
                // the linear case are longs.
                double vx = readDouble(), vy = readDouble();
                double angleOfMotionUnits = readDouble();
                double timeSpanMillans = readDouble();
                long angleMoveUnitsPerRev = readLong();
                ConstantVelocityMotionSegment segment = new ConstantVelocityMotionSegment(vx, vy, angleOfMotionUnits, timeSpanMillans, angleMoveUnitsPerRev);
                return segment;
            }
        case MOTION_TERMINAL:
            {
                // A terminal segment holds the source point, the velocity components and the final
                // angle as doubles, followed by one long.
                double sourceX = readDouble(), sourceY = readDouble();
                double vx = readDouble(), vy = readDouble();
                double finalAngleOfMotionUnits = readDouble();
                long angleMoveUnitsPerRev = readLong();
                TerminalMotionSegment segment = new TerminalMotionSegment(sourceX, sourceY, vx, vy, finalAngleOfMotionUnits, angleMoveUnitsPerRev);
                return segment;
            }
        default:
            throw new IllegalArgumentException(String.format("Unrecognized motion segment 0x%02x", segmentType));
        }
    }
    
    protected NavigationalConfiguration readNavigationalConfiguration() throws IOException {
        // Four doubles, destination x and y then theta and omega, followed by a rotation flag, for
        // 33 bytes in all.
        double destinationX = readDouble(), destinationY = readDouble();
        double theta = readDouble(), omega = readDouble();
        boolean inRotation = readBoolean();
        return new NavigationalConfiguration(destinationX, destinationY, theta, omega, inRotation);
    }
    
//----------------------------------------------------------------------------------
//  Faction relations
//----------------------------------------------------------------------------------

    protected Map<String, FactionRelation> readFactionRelations() throws IOException {
        // Each relation is keyed by the monitored faction's UID and has four parts in order: a
        // base attitude int, opinion modifiers, treaties and possible treaties. Within each list,
        // an entry's fields are read before its enum lookup, so an unknown trigger or treaty type
        // drops just that entry. A repeated faction UID replaces the earlier relation.
        Map<String, FactionRelation> factionRelations = new TreeMap<String, FactionRelation>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String monitoredFactionUID = readString();
            int monitoredFactionAttitudeBase = readInt();
            List<OpinionModifier> modifiers = new LinkedList<OpinionModifier>();
            int modifierCount = readInt();
            for (int j = 0; j < modifierCount; j++) {
                String triggerStr = readString();
                int value = readInt();
                long expirationTimeMillans = readLong();
                try {
                    OpinionModifierTrigger trigger = OpinionModifierTrigger.valueOf(triggerStr);
                    modifiers.add(new OpinionModifier(trigger, value, expirationTimeMillans));
                } catch (IllegalArgumentException e) {
                    //unknown trigger - ignore
                }
            }
            List<Treaty> treaties = new LinkedList<Treaty>();
            int treatyCount = readInt();
            for (int j = 0; j < treatyCount; j++) {
                String triggerStr = readString();
                long expirationTimeMillans = readLong();
                try {
                    TreatyType trigger = TreatyType.valueOf(triggerStr);
                    treaties.add(new Treaty(trigger, expirationTimeMillans));
                } catch (IllegalArgumentException e) {
                    //unknown treaty type - ignore
                }
            }
            List<PossibleTreaty> possibleTreaties = new LinkedList<PossibleTreaty>();
            int possibleCount = readInt();
            for (int j = 0; j < possibleCount; j++) {
                String triggerStr = readString();
                BigInteger offer = readBigInteger();
                try {
                    TreatyType trigger = TreatyType.valueOf(triggerStr);
                    possibleTreaties.add(new PossibleTreaty(trigger, offer));
                } catch (IllegalArgumentException e) {
                    //unknown treaty type - ignore
                }
            }
            // The second constructor value is not read from the stream; 0 is passed every time.
            FactionRelation factionRelation = new DefaultFactionRelation(monitoredFactionAttitudeBase, 0, modifiers, treaties, possibleTreaties);
            factionRelations.put(monitoredFactionUID, factionRelation);
        }
        return factionRelations;
    }
    
    protected FactionKnowledge readFactionKnowledge() throws IOException {
        // Knowledge consists only of the proficiency levels read below.
        Map<Proficiency, ProficiencyLevel> skillLevels = readProficiencies();
        return new DefaultFactionKnowledge(skillLevels);
    }

    protected Map<Proficiency, ProficiencyLevel> readProficiencies() throws IOException {
        // Builds an EnumMap keyed by Proficiency. Each stored level is a name and a BigDecimal,
        // and both are read before the name is resolved. Unknown names are skipped, and a
        // duplicate keeps the later level.
        Map<Proficiency, ProficiencyLevel> currentStates = new EnumMap<Proficiency, ProficiencyLevel>(Proficiency.class);
        
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String proficiencyName = readString();
            BigDecimal level = readBigDecimal();
            try {
                Proficiency proficiency = Proficiency.valueOf(proficiencyName);
                currentStates.put(proficiency, new ProficiencyLevel(proficiency, level));
            } catch (IllegalArgumentException e) {
                //unknown proficiency - ignore
            }
        }
        return currentStates;
    }
    
//----------------------------------------------------------------------------------
//  Freight store (same code used in ships, stations and bases)
//----------------------------------------------------------------------------------

    protected FreightStore readFreightStore(FreightStoreLimits limits) throws IOException {
        // Order: store name, cargo space, alerts flag, freight items, then market prices. The
        // market block writes its prices into the limits object passed in; when that object is
        // null, the prices are read and discarded.
        String name = readString();
        long cargoSpace = readLong();
        boolean alertsPacified = readBoolean();
        List<FreightItem> items = readFreightItems();
        readMarket(limits); //store market prices
        FreightStore freightStore = new FreightStore(name, cargoSpace, limits, items);
        freightStore.setAlertsPacified(alertsPacified);
        return freightStore;
    }

//----------------------------------------------------------------------------------
//  Route constraint
//----------------------------------------------------------------------------------

    protected Map<String, PlayerRouteConstraint> readFactionRouteConstraints() throws IOException {
        // Keyed by faction UID, and the same UID is passed into each constraint. A repeated UID
        // keeps the later constraint.
        Map<String, PlayerRouteConstraint> constraints = new TreeMap<String, PlayerRouteConstraint>();
        int count = readInt();
        for (int i = 0 ; i < count; i++) {
            String factionUID = readString();
            constraints.put(factionUID, readPlayerRouteConstraint(factionUID));
        }
        return constraints;
    }
    
    protected PlayerRouteConstraint readPlayerRouteConstraint(String factionUID) throws IOException {
        // An attitude int, then the allowed and banned system sets, each a count followed by UIDs.
        int attitude = readInt();
        Set<String> allowedSystemUIDs = readConstraintSystems();
        Set<String> bannedSystemUIDs = readConstraintSystems();
        return new PlayerRouteConstraint(factionUID, attitude, allowedSystemUIDs, bannedSystemUIDs);
    }
    
    protected Set<String> readConstraintSystems() throws IOException {
        // A TreeSet, so duplicate UIDs collapse and the result is sorted rather than in stream
        // order.
        Set<String> systems = new TreeSet<String>();
        int count = readInt();
        for (int i = 0 ; i < count; i++) {
            String systemUID = readString();
            systems.add(systemUID);
        }
        return systems;
    }
    
//----------------------------------------------------------------------------------
//  Manifest limits
//----------------------------------------------------------------------------------
    
    protected Map<String, FreightStoreLimits> readFactionFreightStoreLimits() throws IOException {
        // Keyed by the unique name that readFleet later reads to find a fleet's limits.
        Map<String, FreightStoreLimits> factionFreightStoreLimits = new TreeMap<String, FreightStoreLimits>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String uniqueName = readString();
            factionFreightStoreLimits.put(uniqueName, readFreightStoreLimits());
        }
        return factionFreightStoreLimits;
    }
    
    protected FreightStoreLimits readFreightStoreLimits() throws IOException {
        // Four limit maps in stream order: purchase, critical purchase, sale, critical sale. The
        // two dual maps are not stored and are set to Collections.emptyMap, which is immutable, so
        // putting into them throws UnsupportedOperationException.
        Map<String, Integer> purchaseLimits = readFreightLimits();
        Map<String, Integer> criticalPurchaseLimits = readFreightLimits();
        Map<String, Integer> saleLimits = readFreightLimits();
        Map<String, Integer> criticalSaleLimits = readFreightLimits();
        Map<String, Integer> dualPurchaseLimits = Collections.emptyMap();
        Map<String, Integer> dualSaleLimits = Collections.emptyMap();
        return new FreightStoreLimits(purchaseLimits, criticalPurchaseLimits, saleLimits, criticalSaleLimits, dualPurchaseLimits, dualSaleLimits);
    }
    
    protected final List<FreightItem> readFreightItems() throws IOException {
        // Items that readFreightItem rejects come back null and are dropped, so the list can be
        // shorter than the count.
        List<FreightItem> items = new LinkedList<FreightItem>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            FreightItem freightItem = readFreightItem();
            if (freightItem != null) {
                items.add(freightItem);
            }
        }
        return items;
    }
    
    protected final void readMarket(FreightStoreLimits limits) throws IOException {
        // Each entry is a type name and optional minimum and maximum prices, all read before the
        // name is resolved. An unknown type throws inside the try and only that entry is skipped.
        // For a known type T with minimum 10 and an absent maximum, the call is setLimitPrices(T,
        // 10, null).
        int count = readInt();
        for (int i = 0; i < count; i++) {
            try {
                String typeUID = readString();
                Long minPrice = readOptionalLong();
                Long maxPrice = readOptionalLong();
                FreightType type = getFreightType(typeUID);
                //only record if the host store has limits
                if (limits != null) {
                    limits.setLimitPrices(type, minPrice, maxPrice);
                }
            } catch (IllegalArgumentException e) {
                //unknown freight type - ignore
            }
        }
    }
    
    protected FreightItem readOptionalFreightItem() throws IOException {
        // A presence flag precedes a normal freight item; a present but unrecognised item still
        // yields null.
        boolean present = readBoolean();
        if (present) {
            return readFreightItem();
        } else {
            return null;
        }
    }
    
    protected final FreightItem readFreightItem() throws IOException {
        // The type name, quantity and subtype tag are read first, then any subtype payload, and
        // only then is the type name resolved. An unknown freight type or xenotech group therefore
        // consumes the whole item before the catch returns null. A commodity item is built without
        // a subtype.
        try {
            String typeUID = readString();
            long quantity = readLong();
            byte subTypeType = readByte();
            FreightSubType subType = null;
            switch(subTypeType) {
            case FREIGHT_SUBTYPE_COMMODITY:
                break;
            case FREIGHT_SUBTYPE_XENOTECH:
                subType = new XenotechFreightSubType(Group.valueOf(readString()));
                break;
            case FREIGHT_SUBTYPE_RAW:
                subType = new RawResourceFreightSubType(readInt());
                break;
            default:
                // This throw is caught by the surrounding try, so an unknown subtype tag also
                // returns null, with no payload read for it.
                throw new IllegalArgumentException(String.format("Unrecognized subtype 0x%02x", subTypeType));
            }
            FreightType type = getFreightType(typeUID);
            return subType == null ? new FreightItem(type, quantity) : new FreightItem(type, subType, quantity);
        } catch (IllegalArgumentException e) {
            return null; //freight type or subtype not recognised
        }
    }

    protected final Map<String, Integer> readFreightLimits() throws IOException {
        // An entry whose quantity flag is absent is left out of the map, so a limit stored as
        // absent looks the same as one never stored. Names are kept as raw strings, without the
        // getFreightType mapping.
        Map<String, Integer> itemLimits = new TreeMap<String, Integer>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String freightType = readString();
            Integer quantity = readOptionalInt();
            if (quantity != null) {
                itemLimits.put(freightType, quantity);
            }
        }
        return itemLimits;
    }
    
//----------------------------------------------------------------------------------
//  AI
//----------------------------------------------------------------------------------
    
    protected Agent readAgent() throws IOException {
        //read the agent descriptor data
        String agentName = readString();
        // Order: name, description, fleet UID, active behaviour index, suspended flag, beliefs,
        // behaviours, services. The agent is assembled only after every part has been read.
        String agentDescription = readString();
        //read the fleet UID
        String fleetUID = readString();
        //read the active behaviour index
        int activeBehaviourIndex = readInt();
        //read the suspended state
        boolean suspended = readBoolean();
        //read the belief set
        BeliefSet beliefSet = readBeliefSet();
        //read the behaviours
        List<Behaviour> behaviours = readBehaviours(); 
        //read the services
        List<Service> services = readServices();
        Agent agent = new Agent(new AgentDescriptor(agentName, agentDescription), beliefSet);
        agent.setFleetUID(fleetUID);
        agent.setActiveBehaviourIndex(activeBehaviourIndex);
        agent.setBehaviours(behaviours);
        agent.setServices(services);
        agent.setSuspended(suspended);
        return agent;
    }
    
    protected List<Service> readServices() throws IOException {
        // Each service has the same fields as a behaviour, with a systems term read first and no
        // service binding. The systems term is wrapped in a SystemList constant, the type is set
        // to Systems and the fleet list is left empty, since this layout stores no service type or
        // fleet list. A state name that is not a ServiceState falls back to Inactive.
        List<Service> services = new LinkedList<Service>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String name = readString();
            String description = readString();
            boolean suspended = readBoolean();
            String stateName = readString();
            Term systems = readTerm();
            Term utility = readTerm();
            Term switchingCost = readTerm();
            Condition precondition = readCondition();
            AgentTask task = readAgentTask();
            BeliefChangeSet postcondition = readBeliefChangeSet();
            ServiceState state;
            try {
                state = ServiceState.valueOf(stateName);
            } catch (IllegalArgumentException e) {
                state = ServiceState.Inactive; //unknown state
            }
            Service service = new Service(new ServiceDescriptor(name, description), state);
            service.setSuspended(suspended);
            service.setType(ServiceType.Systems);
            // A systems term that is not a SystemTerm makes this cast throw ClassCastException.
            // The utility and switching-cost casts below require NumberTerm in the same way.
            service.setSystems(new SystemListConstant(new SystemList((SystemTerm)systems)));
            service.setFleets(new FleetListConstant());
            service.setUtility((NumberTerm)utility);
            service.setSwitchingCost((NumberTerm)switchingCost);
            service.setPrecondition(precondition);
            service.setTask(task);
            service.setPostcondition(postcondition);
            services.add(service);
        }
        return services;
    }
    
    protected List<Behaviour> readBehaviours() throws IOException {
        // Fields in stream order: name, description, suspended flag, state name, utility,
        // switching cost, precondition, task, postcondition and optional service binding.
        // Everything is read before the state name is resolved, and an unknown state falls back to
        // Inactive rather than dropping the behaviour.
        List<Behaviour> behaviours = new LinkedList<Behaviour>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String name = readString();
            String description = readString();
            boolean suspended = readBoolean();
            String stateName = readString();
            Term utility = readTerm();
            Term switchingCost = readTerm();
            Condition precondition = readCondition();
            AgentTask task = readAgentTask();
            BeliefChangeSet postcondition = readBeliefChangeSet();
            RecoveredBehaviourServiceBinding binding = readServiceBinding();
            BehaviourState state;
            try {
                state = BehaviourState.valueOf(stateName);
            } catch (IllegalArgumentException e) {
                state = BehaviourState.Inactive; //unknown state
            }
            Behaviour behaviour = new Behaviour(new BehaviourDescriptor(name, description), state);
            behaviour.setSuspended(suspended);
            behaviour.setUtility((NumberTerm)utility);
            behaviour.setSwitchingCost((NumberTerm)switchingCost);
            behaviour.setPrecondition(precondition);
            behaviour.setTask(task);
            behaviour.setPostcondition(postcondition);
            behaviour.setRecoveredServiceBinding(binding);
            behaviours.add(behaviour);
        }
        return behaviours;
    }
    
    protected RecoveredBehaviourServiceBinding readServiceBinding() throws IOException {
        // A binding keeps only two strings, the service agent's name and the service name; no
        // lookup happens here.
        boolean bound = readBoolean();
        if (bound) {
            String serviceAgentName = readString();
            String serviceName = readString();
            return new RecoveredBehaviourServiceBinding(serviceAgentName, serviceName);
        } else {
            return null;
        }
    }
    
    protected Condition readCondition() throws IOException {
        // A count of conjunctions, each a count of terms cast to Predicate. A count of zero gives
        // an empty Condition. A term tag that decodes to a non-predicate fails the cast with
        // ClassCastException, while TERM_NULL adds a null entry.
        Condition condition = new Condition();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            Conjunction conjunction = new Conjunction();
            int predicateCount = readInt();
            for (int j = 0; j < predicateCount; j++) {
                conjunction.add((Predicate)readTerm());
            }
            condition.add(conjunction);
        }
        return condition;
    }
    
    protected AgentTask readAgentTask() throws IOException {
        // Every non-null tag is followed by a term array, which readTerms reads and which is
        // passed unchanged to the task constructor; the tag alone decides the class.
        byte taskType = readByte();
        switch(taskType) {
        case AGENTTASK_GIVE:
            return new GiveAgentTask(readTerms());
        case AGENTTASK_NULL:
            return null;
        case AGENTTASK_MOVE:
            return new MoveToAgentTask(readTerms());
        case AGENTTASK_CELESTIAL_ORBIT:
            return new CelestialOrbitAgentTask(readTerms());
        case AGENTTASK_FILAMENT_ORBIT:
            return new FilamentOrbitAgentTask(readTerms());
        case AGENTTASK_ASTEROID_ORBIT:
            return new AsteroidOrbitAgentTask(readTerms());
        case AGENTTASK_DELIVER_TRIBUTE:
            return new DeliverTributeAgentTask(readTerms());
        case AGENTTASK_EXCHANGE:
            return new ExchangeAgentTask(readTerms());
        case AGENTTASK_EXPORT:
            return new ExportAgentTask(readTerms());
        case AGENTTASK_IMPORT:
            return new ImportAgentTask(readTerms());
        case AGENTTASK_TAKE:
            return new TakeAgentTask(readTerms());
        case AGENTTASK_EXPORT_TYPES:
            return new ExportTypesAgentTask(readTerms());
        case AGENTTASK_IMPORT_TYPES:
            return new ImportTypesAgentTask(readTerms());
        case AGENTTASK_TRANSFER_PAX:
            return new TransferPassengersAgentTask(readTerms());
        case AGENTTASK_TRANSFER_LIM_PAX:
            return new TransferLimitedPassengersAgentTask(readTerms());
        case AGENTTASK_REARM:
            return new RearmAgentTask(readTerms());
        case AGENTTASK_INTERCEPT:
            return new InterceptAgentTask(readTerms());
        case AGENTTASK_IDLE:
            return new IdleAgentTask(readTerms());
        case AGENTTASK_JUMP:
            return new JumpToAgentTask(readTerms());
        case AGENTTASK_RENDEZVOUS:
            return new RendezvousAgentTask(readTerms());
        case AGENTTASK_TRACK:
            return new TrackAgentTask(readTerms());
        default:
            throw new IllegalArgumentException(String.format("Unknown task type 0x%x", Integer.valueOf(taskType)));
        }
    }
    
    protected BeliefSet readBeliefSet() throws IOException {
        // Each belief is a name, a TermType name and a constant term. The term is read before the
        // type is checked, so an unknown type still consumes its bytes and the belief is dropped.
        // The term is cast to ConstantTerm, which fails for non-constant tags. The map is a
        // HashMap, so a repeated name keeps the later belief.
        Map<String, Belief> beliefs = new HashMap<String, Belief>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String name = readString();
            String type = readString();
            Term term = readTerm();  //must be of literal type
            try {
                TermType termType = TermType.valueOf(type);
                Belief belief = new Belief(name, termType);
                belief.setTerm((ConstantTerm)term);
                beliefs.put(name, belief);
            } catch (IllegalArgumentException e) {
                //unknown type - ignore
            }
        }
        BeliefSet beliefSet = new BeliefSet();
        beliefSet.setBeliefs(beliefs);
        return beliefSet;
    }
    
    protected FactionVariableDefinitionSet readFactionVariableDefinitionSet() throws IOException {
        // Definitions map a name to a TermType, and unknown type names are skipped after both
        // strings are read. These definitions decide which stored global and system variables the
        // next two readers keep.
        Map<String, FactionVariableDefinition> factionVariableDefinitions = new TreeMap<String, FactionVariableDefinition>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String name = readString();
            String type = readString();
            try {
                TermType termType = TermType.valueOf(type);
                factionVariableDefinitions.put(name, new FactionVariableDefinition(name, termType));
            } catch (IllegalArgumentException e) {
                //unknown type - ignore
            }
        }
        FactionVariableDefinitionSet factionVariableDefinitionSet = new FactionVariableDefinitionSet();
        factionVariableDefinitionSet.setFactionVariables(factionVariableDefinitions);
        return factionVariableDefinitionSet;
    }
    
    protected FactionGlobalVariableSet readFactionGlobalVariableSet(FactionVariableDefinitionSet definitions) throws IOException {
        // Each entry is a definition name and a constant term, both read before the lookup.
        // Entries that name a definition missing from the set are discarded.
        Map<FactionGlobalVariableKey, FactionGlobalVariable> variableValues = new TreeMap<FactionGlobalVariableKey, FactionGlobalVariable>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String definitionID = readString();
            ConstantTerm variableTerm = (ConstantTerm)readTerm();  //must be of literal type
            // get the definition (just to check the key exists!)
            FactionVariableDefinition definition = definitions.get(definitionID);
            if (definition != null) {
                FactionGlobalVariableKey key = new FactionGlobalVariableKey(definition);
                FactionGlobalVariable variable = new FactionGlobalVariable(key);
                variable.setTerm(variableTerm);
                variableValues.put(key, variable);
            } else {
                //unknown faction variable - ignore
            }
        }
        FactionGlobalVariableSet factionGlobalVariableSet = new FactionGlobalVariableSet();
        factionGlobalVariableSet.setFactionVariables(variableValues);
        return factionGlobalVariableSet;
    }
    
    protected FactionSystemVariableSet readFactionSystemVariableSet(FactionVariableDefinitionSet definitions) throws IOException {
        // Works like the global set, but each entry has two terms, the system as a SystemConstant
        // and then the value, and the key combines the definition with that system.
        Map<FactionSystemVariableKey, FactionSystemVariable> variableValues = new TreeMap<FactionSystemVariableKey, FactionSystemVariable>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String definitionID = readString();
            SystemConstant system = (SystemConstant)readTerm();  //must be of literal type
            ConstantTerm variableTerm = (ConstantTerm)readTerm();  //must be of literal type
            // get the definition (just to check the key exists!)
            FactionVariableDefinition definition = definitions.get(definitionID);
            if (definition != null) {
                FactionSystemVariableKey key = new FactionSystemVariableKey(definition, system);
                FactionSystemVariable variable = new FactionSystemVariable(key);
                variable.setTerm(variableTerm);
                variableValues.put(key, variable);
            } else {
                //unknown faction variable - ignore
            }
        }
        FactionSystemVariableSet factionSystemVariableSet = new FactionSystemVariableSet();
        factionSystemVariableSet.setFactionVariables(variableValues);
        return factionSystemVariableSet;
    }
    
    protected BeliefChangeSet readBeliefChangeSet() throws IOException {
        // Keyed by belief name in a HashMap, so a repeated belief name keeps the later change. The
        // term is stored as read, without the ConstantTerm cast used for beliefs, so any term kind
        // is accepted.
        Map<String, BeliefChange> changes = new HashMap<String, BeliefChange>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String belief = readString();
            Term term = readTerm();
            BeliefChange change = new BeliefChange(belief);
            change.setTerm(term);
            changes.put(belief, change);
        }
        BeliefChangeSet changeSet = new BeliefChangeSet();
        changeSet.setChanges(changes);
        return changeSet;
    }
    
    protected Term[] readTerms() throws IOException {
        // A count followed by that many terms, with TERM_NULL entries leaving null slots. For
        // count 2 with tags NUMBER_CONSTANT and NULL, the array holds a constant then null. A
        // negative count makes the allocation throw NegativeArraySizeException.
        int count = readInt();
        Term[] terms = new Term[count];
        for (int i = 0; i < count; i++) {
            Term term = readTerm();
            terms[i] = term;
        }
        return terms;
    }
    
    protected Term readTerm() throws IOException {
        // The int tag selects a family. Belief terms carry a belief name, global variables a
        // variable name, faction variables a name followed by a nested system term, functions a
        // term array, predicates a negation flag followed by a term array, and constants their
        // value. Nested reads make this recursive to whatever depth the stream describes.
        int termType = readInt();
        switch(termType) {
        case TERM_ASTEROIDBELT_BELIEF:
            {
                String beliefName = readString();
                return new AsteroidBeltTypeBeliefTerm(beliefName);
            }
        // Enum-valued constants turn a null name into a null constant, and an unknown name is
        // caught and also becomes a null constant. Belt, attitude, designation, freight and
        // resource constants all follow this pattern.
        case TERM_ASTEROIDBELT_CONSTANT:
            try {
                String beltName = readString();
                return beltName == null ? new AsteroidBeltTypeConstant(null) : new AsteroidBeltTypeConstant(ResourceBeltType.valueOf(beltName));
            } catch (IllegalArgumentException e) {
                return new AsteroidBeltTypeConstant(null);  //unknown type
            }
        case TERM_ASTEROIDBELT_FACTIONVAR:
            {
                String beltFacVarName = readString();
                // The nested term must decode to a SystemTerm, or this cast fails; TERM_NULL
                // leaves the system null.
                FactionSystemVariableTerm beltFactionVariableTerm = new AsteroidBeltTypeFactionVariableTerm(beltFacVarName);
                beltFactionVariableTerm.setSystem((SystemTerm)readTerm());
                return beltFactionVariableTerm;
            }
        case TERM_ASTEROIDBELT_GLOBALVAR:
            {
                String beltGlobVarName = readString();
                return new AsteroidBeltTypeGlobalVariableTerm(beltGlobVarName);
            }
        case TERM_ATTITUDE_BELIEF:
            {
                String beliefName = readString();
                return new AttitudeBeliefTerm(beliefName);
            }
        case TERM_ATTITUDE_CONSTANT:
            try {
                String attitude = readString();
                return attitude == null ? new AttitudeConstant(null) : new AttitudeConstant(Attitude.valueOf(attitude));
            } catch (IllegalArgumentException e) {
                return new AttitudeConstant(null);  //unknown type
            }
        case TERM_ATTITUDE_FACTIONVAR:
            {
                String attitudeFacVarName = readString();
                FactionSystemVariableTerm attitudeFactionVariableTerm = new AttitudeFactionVariableTerm(attitudeFacVarName);
                attitudeFactionVariableTerm.setSystem((SystemTerm)readTerm());
                return attitudeFactionVariableTerm;
            }
        case TERM_ATTITUDE_GLOBALVAR:
            {
                String attitudeGlobVarName = readString();
                return new AttitudeGlobalVariableTerm(attitudeGlobVarName);
            }
        case TERM_ATTITUDE_FACTION:
            {
                // Function terms receive their arguments only through setTerms after construction,
                // and the argument count is whatever count the stream gives.
                FactionAttitude factionAttitude = new FactionAttitude();
                factionAttitude.setTerms(readTerms());
                return factionAttitude;
            }
        case TERM_DESIGNATION_BELIEF:
            {
                String beliefName = readString();
                return new DesignationBeliefTerm(beliefName);
            }
        case TERM_DESIGNATION_CONSTANT:
            try {
                String designation = readString();
                return designation == null ? new DesignationConstant(null) : new DesignationConstant(Designation.valueOf(designation));
            } catch (IllegalArgumentException e) {
                return new DesignationConstant(null);  //unknown type
            }
        case TERM_DESIGNATION_FACTIONVAR:
            {
                String desFacVarName = readString();
                FactionSystemVariableTerm desFactionVariableTerm = new DesignationFactionVariableTerm(desFacVarName);
                desFactionVariableTerm.setSystem((SystemTerm)readTerm());
                return desFactionVariableTerm;
            }
        case TERM_DESIGNATION_GLOBALVAR:
            {
                String desGlobVarName = readString();
                return new DesignationGlobalVariableTerm(desGlobVarName);
            }
        case TERM_DESIGNATION_FLEET:
            {
                FleetDesignation fleetDesignation = new FleetDesignation();
                fleetDesignation.setTerms(readTerms());
                return fleetDesignation;
            }
        case TERM_FACTION_BELIEF:
            {
                String beliefName = readString();
                return new FactionBeliefTerm(beliefName);
            }
        case TERM_FACTION_CONSTANT:
            {
                String faction = readString();
                return new FactionConstant(faction);
            }
        case TERM_FACTION_FLEET:
            {
                FleetFaction fleetFaction = new FleetFaction();
                fleetFaction.setTerms(readTerms());
                return fleetFaction;
            }
        case TERM_FACTION_FACTIONVAR:
            {
                String facFacVarName = readString();
                FactionSystemVariableTerm facFactionVariableTerm = new FactionFactionVariableTerm(facFacVarName);
                facFactionVariableTerm.setSystem((SystemTerm)readTerm());
                return facFactionVariableTerm;
            }
        case TERM_FACTION_GLOBALVAR:
            {
                String facGlobVarName = readString();
                return new FactionGlobalVariableTerm(facGlobVarName);
            }
        // The OURS, THIS, CLIENT and LOCAL tags carry no payload beyond the tag itself.
        case TERM_FACTION_OURS:
            return new OurFactionConstant();
        case TERM_FLEET_BELIEF:
            {
                String beliefName = readString();
                return new FleetBeliefTerm(beliefName);
            }
        case TERM_FLEET_CONSTANT:
            {
                String fleetUID = readString();
                return new FleetConstant(fleetUID);
            }
        case TERM_FLEET_CLIENT:
            return new FleetClient();
        case TERM_FLEET_FACTIONVAR:
            {
                String facVarName = readString();
                FactionSystemVariableTerm facVarTerm = new FleetFactionVariableTerm(facVarName);
                facVarTerm.setSystem((SystemTerm)readTerm());
                return facVarTerm;
            }
        case TERM_FLEET_GLOBALVAR:
            {
                String facVarName = readString();
                return new FleetGlobalVariableTerm(facVarName);
            }
        case TERM_FLEET_GETFLEET:
            {
                GetFleet getFleet = new GetFleet();
                getFleet.setTerms(readTerms());
                return getFleet;
            }
        case TERM_FLEET_THIS:
            return new ThisFleetConstant();
        case TERM_FLEETLIST_BELIEF:
            {
                String beliefName = readString();
                return new FleetListBeliefTerm(beliefName);
            }
        case TERM_FLEETLIST_CONSTANT:
            {
                // Because readFleetList reads a presence flag, a constant can hold a null list as
                // distinct from an empty one.
                return new FleetListConstant(readFleetList());
            }
        case TERM_FLEETLIST_FACTIONVAR:
            {
                String facVarName = readString();
                FactionSystemVariableTerm facVarTerm = new FleetListFactionVariableTerm(facVarName);
                facVarTerm.setSystem((SystemTerm)readTerm());
                return facVarTerm;
            }
        case TERM_FLEETLIST_GLOBALVAR:
            {
                String facVarName = readString();
                return new FleetListGlobalVariableTerm(facVarName);
            }
        case TERM_FLEETLIST_REVERSELIST:
            {
                ReverseFleetList reverseFleetList = new ReverseFleetList();
                reverseFleetList.setTerms(readTerms());
                return reverseFleetList;
            }
        case TERM_FLEETLIST_ROTATELIST:
            {
                RotateFleetList rotateFleetList = new RotateFleetList();
                rotateFleetList.setTerms(readTerms());
                return rotateFleetList;
            }
        case TERM_FLEETLIST_SHUFFLELIST:
            {
                ShuffleFleetList shuffleFleetList = new ShuffleFleetList();
                shuffleFleetList.setTerms(readTerms());
                return shuffleFleetList;
            }
        case TERM_FREIGHTTYPE_BELIEF:
            {
                String beliefName = readString();
                return new FreightTypeBeliefTerm(beliefName);
            }
        case TERM_FREIGHTTYPE_CONSTANT:
            try {
                String freightType = readString();
                // Freight type constants go through getFreightType, so its four name mappings
                // apply here, while belt, attitude and designation constants use plain valueOf.
                return new FreightTypeConstant(freightType == null ? null : getFreightType(freightType));
            } catch (IllegalArgumentException e) {
                return new FreightTypeConstant(null);  //unknown type
            }
        case TERM_FREIGHTTYPE_FACTIONVAR:
            {
                String facVarName = readString();
                FactionSystemVariableTerm facVarTerm = new FreightTypeFactionVariableTerm(facVarName);
                facVarTerm.setSystem((SystemTerm)readTerm());
                return facVarTerm;
            }
        case TERM_FREIGHTTYPE_GLOBALVAR:
            {
                String facVarName = readString();
                return new FreightTypeGlobalVariableTerm(facVarName);
            }
        case TERM_FREIGHTTYPESET_BELIEF:
            {
                String beliefName = readString();
                return new FreightTypeSetBeliefTerm(beliefName);
            }
        case TERM_FREIGHTTYPESET_CONSTANT:
            {
                return new FreightTypeSetConstant(readFreightTypeSet());
            }
        case TERM_FREIGHTTYPESET_FACTIONVAR:
            {
                String facVarName = readString();
                FactionSystemVariableTerm facVarTerm = new FreightTypeSetFactionVariableTerm(facVarName);
                facVarTerm.setSystem((SystemTerm)readTerm());
                return facVarTerm;
            }
        case TERM_FREIGHTTYPESET_GLOBALVAR:
            {
                String facVarName = readString();
                return new FreightTypeSetGlobalVariableTerm(facVarName);
            }
        case TERM_MANIFEST_BELIEF:
            {
                String beliefName = readString();
                return new ManifestBeliefTerm(beliefName);
            }
        case TERM_MANIFEST_CONSTANT:
            {
                return new ManifestConstant(readManifest());
            }
        case TERM_MANIFEST_FACTIONVAR:
            {
                String facVarName = readString();
                FactionSystemVariableTerm facVarTerm = new ManifestFactionVariableTerm(facVarName);
                facVarTerm.setSystem((SystemTerm)readTerm());
                return facVarTerm;
            }
        case TERM_MANIFEST_GLOBALVAR:
            {
                String facVarName = readString();
                return new ManifestGlobalVariableTerm(facVarName);
            }
        case TERM_NUMBER_ADD:
            {
                Add add = new Add();
                add.setTerms(readTerms());
                return add;
            }
        case TERM_NUMBER_BELIEF:
            {
                String beliefName = readString();
                return new NumberBeliefTerm(beliefName);
            }
        case TERM_NUMBER_BHRTARGETCOUNT:
            {
                BehaviourTargetCount behaviourTargetCount = new BehaviourTargetCount();
                behaviourTargetCount.setTerms(readTerms());
                return behaviourTargetCount;
            }
        case TERM_NUMBER_CONDITIONAL:
            {
                NumberConditional numberConditional = new NumberConditional();
                numberConditional.setTerms(readTerms());
                return numberConditional;
            }
        case TERM_NUMBER_CONSTANT:
            {
                // A number constant is an optional double, so it may hold null.
                Double constant = readOptionalDouble();
                return new NumberConstant(constant);
            }
        case TERM_NUMBER_FACTIONVAR:
            {
                String facVarName = readString();
                FactionSystemVariableTerm facVarTerm = new NumberFactionVariableTerm(facVarName);
                facVarTerm.setSystem((SystemTerm)readTerm());
                return facVarTerm;
            }
        case TERM_NUMBER_FLEETTHREAT:
            {
                FleetThreat fleetThreat = new FleetThreat();
                fleetThreat.setTerms(readTerms());
                return fleetThreat;
            }
        case TERM_NUMBER_FREIGHTLOAD:
            {
                FreightLoad freightLoad = new FreightLoad();
                freightLoad.setTerms(readTerms());
                return freightLoad;
            }
        case TERM_NUMBER_FREIGHTSPACE:
            {
                FreightSpace freightSpace = new FreightSpace();
                freightSpace.setTerms(readTerms());
                return freightSpace;
            }
        case TERM_NUMBER_FREIGHTTYPELOAD:
            {
                FreightTypeLoad freightTypeLoad = new FreightTypeLoad();
                freightTypeLoad.setTerms(readTerms());
                return freightTypeLoad;
            }
        case TERM_NUMBER_FREIGHTTYPESPACE:
            {
                FreightTypeSpace freightTypeSpace = new FreightTypeSpace();
                freightTypeSpace.setTerms(readTerms());
                return freightTypeSpace;
            }
        case TERM_NUMBER_GLOBALVAR:
            {
                String facVarName = readString();
                return new NumberGlobalVariableTerm(facVarName);
            }
        case TERM_NUMBER_MAX:
            {
                Max max = new Max();
                max.setTerms(readTerms());
                return max;
            }
        case TERM_NUMBER_MIN:
            {
                Min min = new Min();
                min.setTerms(readTerms());
                return min;
            }
        case TERM_NUMBER_MULTIPLY:
            {
                Multiply multiply = new Multiply();
                multiply.setTerms(readTerms());
                return multiply;
            }
        case TERM_NUMBER_MININGOUTPUTSPACE:
            {
                MiningOutputSpace miningOutputSpace = new MiningOutputSpace();
                miningOutputSpace.setTerms(readTerms());
                return miningOutputSpace;
            }
        case TERM_NUMBER_SPARESDAYS:
            {
                SparesDays sparesDays = new SparesDays();
                sparesDays.setTerms(readTerms());
                return sparesDays;
            }
        case TERM_NUMBER_SUBTRACT:
            {
                Subtract subtract = new Subtract();
                subtract.setTerms(readTerms());
                return subtract;
            }
        case TERM_NUMBER_TRIBUTETIMEELAPSED:
            {
                TributeTimeElapsedPct tributeTimeElapsedPct = new TributeTimeElapsedPct();
                tributeTimeElapsedPct.setTerms(readTerms());
                return tributeTimeElapsedPct;
            }
        case TERM_NUMBER_DIVIDE:
            {
                Divide divide = new Divide();
                divide.setTerms(readTerms());
                return divide;
            }
        // TERM_NULL returns null, which becomes a null slot in a term array or a null predicate in
        // a conjunction.
        case TERM_NULL:
            return null;
        case TERM_ORBITABLE_BELIEF:
            {
                String beliefName = readString();
                return new OrbitableBeliefTerm(beliefName);
            }
        case TERM_ORBITABLE_CONSTANT:
            {
                // Orbitable constants keep a type string and a UID string exactly as read, with no
                // lookup.
                String orbitableType = readString();
                String orbitableUID = readString();
                return new OrbitableConstant(orbitableType, orbitableUID);
            }
        case TERM_ORBITABLE_FACTIONVAR:
            {
                String facVarName = readString();
                FactionSystemVariableTerm facVarTerm = new OrbitableFactionVariableTerm(facVarName);
                facVarTerm.setSystem((SystemTerm)readTerm());
                return facVarTerm;
            }
        case TERM_ORBITABLE_GLOBALVAR:
            {
                String facVarName = readString();
                return new OrbitableGlobalVariableTerm(facVarName);
            }
        case TERM_ORBITABLE_SYSPRIMARY:
            {
                SystemPrimaryStar systemPrimaryStar = new SystemPrimaryStar();
                systemPrimaryStar.setTerms(readTerms());
                return systemPrimaryStar;
            }
        case TERM_PREDICATE_ATT_EQ:
            {
                AttitudeEqualsPredicate predicate = new AttitudeEqualsPredicate();
                // In every predicate case the negation flag is read before the term array, so the
                // flag byte sits between the tag and the argument count.
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_DES_EQ:
            {
                DesignationEqualsPredicate predicate = new DesignationEqualsPredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_FAC_EQ:
            {
                FactionEqualsPredicate predicate = new FactionEqualsPredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_FLEET_EQ:
            {
                FleetEqualsPredicate predicate = new FleetEqualsPredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_STR_EQ:
            {
                StringEqualsPredicate predicate = new StringEqualsPredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_HASEXPORTS:
            {
                HasExportsPredicate predicate = new HasExportsPredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_HASEXPORTS_TYPE:
            {
                HasExportsOfTypesPredicate predicate = new HasExportsOfTypesPredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_HASTRIBUTEFOR:
            {
                HasTributePredicate predicate = new HasTributePredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_ISBHRTARGET:
            {
                IsBehaviourTargetPredicate predicate = new IsBehaviourTargetPredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_ISFLEETMEMBEROF:
            {
                IsFleetMemberOfPredicate predicate = new IsFleetMemberOfPredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_ISHOSTILE:
            {
                IsHostilePredicate predicate = new IsHostilePredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_ISMOBILE:
            {
                IsMobilePredicate predicate = new IsMobilePredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_ISSYSTEMMEMBEROF:
            {
                IsSystemMemberOfPredicate predicate = new IsSystemMemberOfPredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_ISTRACKED:
            {
                IsTrackedPredicate predicate = new IsTrackedPredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_NUM_EQ:
            {
                NumberEqualsPredicate predicate = new NumberEqualsPredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_NUM_GT:
            {
                NumberGreaterThanPredicate predicate = new NumberGreaterThanPredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_NUM_GTE:
            {
                NumberGreaterThanEqualsPredicate predicate = new NumberGreaterThanEqualsPredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_NUM_LT:
            {
                NumberLessThanPredicate predicate = new NumberLessThanPredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_NUM_LTE:
            {
                NumberLessThanEqualsPredicate predicate = new NumberLessThanEqualsPredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_SYS_EQ:
            {
                SystemEqualsPredicate predicate = new SystemEqualsPredicate();
                predicate.setNegation(readBoolean());
                predicate.setTerms(readTerms());
                return predicate;
            }
        case TERM_PREDICATE_TRUE:
            {
                // True carries only a negation flag and no terms.
                True predicate = new True();
                predicate.setNegation(readBoolean());
                return predicate;
            }
        case TERM_RESOURCETYPE_BELIEF:
            {
                String beliefName = readString();
                return new MiningResourceTypeBeliefTerm(beliefName);
            }
        case TERM_RESOURCETYPE_CONSTANT:
            try {
                String resourceType = readString();
                // Resource constants go through getResourceType, so its four name mappings apply
                // here as well.
                return new MiningResourceTypeConstant(resourceType == null ? null : getResourceType(resourceType));
            } catch (IllegalArgumentException e) {
                return new MiningResourceTypeConstant(null);  //unknown type
            }
        case TERM_RESOURCETYPE_FACTIONVAR:
            {
                String facVarName = readString();
                FactionSystemVariableTerm facVarTerm = new MiningResourceTypeFactionVariableTerm(facVarName);
                facVarTerm.setSystem((SystemTerm)readTerm());
                return facVarTerm;
            }
        case TERM_RESOURCETYPE_GLOBALVAR:
            {
                String facVarName = readString();
                return new MiningResourceTypeGlobalVariableTerm(facVarName);
            }
        case TERM_STRING_BELIEF:
            {
                String beliefName = readString();
                return new StringBeliefTerm(beliefName);
            }
        case TERM_STRING_CONSTANT:
            {
                // A string constant holds null when the string's presence flag is off.
                String constant = readString();
                return new StringConstant(constant);
            }
        case TERM_STRING_FACTIONVAR:
            {
                String facVarName = readString();
                FactionSystemVariableTerm facVarTerm = new StringFactionVariableTerm(facVarName);
                facVarTerm.setSystem((SystemTerm)readTerm());
                return facVarTerm;
            }
        case TERM_STRING_GLOBALVAR:
            {
                String facVarName = readString();
                return new StringGlobalVariableTerm(facVarName);
            }
        case TERM_SYSTEM_BELIEF:
            {
                String beliefName = readString();
                return new SystemBeliefTerm(beliefName);
            }
        case TERM_SYSTEM_CONSTANT:
            {
                String systemUID = readString();
                return new SystemConstant(systemUID);
            }
        case TERM_SYSTEM_FACTIONVAR:
            {
                String facVarName = readString();
                FactionSystemVariableTerm facVarTerm = new SystemFactionVariableTerm(facVarName);
                facVarTerm.setSystem((SystemTerm)readTerm());
                return facVarTerm;
            }
        case TERM_SYSTEM_GETSYSTEM:
            {
                GetSystem getSystem = new GetSystem();
                getSystem.setTerms(readTerms());
                return getSystem;
            }
        case TERM_SYSTEM_GLOBALVAR:
            {
                String facVarName = readString();
                return new SystemGlobalVariableTerm(facVarName);
            }
        case TERM_SYSTEM_LOCAL:
            return new LocalSystemConstant();
        case TERM_SYSTEM_LOCATION:
            {
                FleetLocation fleetLocation = new FleetLocation();
                fleetLocation.setTerms(readTerms());
                return fleetLocation;
            }
        case TERM_SYSTEMLIST_BELIEF:
            {
                String beliefName = readString();
                return new SystemListBeliefTerm(beliefName);
            }
        case TERM_SYSTEMLIST_CONSTANT:
            {
                return new SystemListConstant(readSystemList());
            }
        case TERM_SYSTEMLIST_FACTIONVAR:
            {
                String facVarName = readString();
                FactionSystemVariableTerm facVarTerm = new SystemListFactionVariableTerm(facVarName);
                facVarTerm.setSystem((SystemTerm)readTerm());
                return facVarTerm;
            }
        case TERM_SYSTEMLIST_GLOBALVAR:
            {
                String facVarName = readString();
                return new SystemListGlobalVariableTerm(facVarName);
            }
        case TERM_SYSTEMLIST_REVERSELIST:
            {
                ReverseSystemList reverseSystemList = new ReverseSystemList();
                reverseSystemList.setTerms(readTerms());
                return reverseSystemList;
            }
        case TERM_SYSTEMLIST_ROTATELIST:
            {
                RotateSystemList rotateSystemList = new RotateSystemList();
                rotateSystemList.setTerms(readTerms());
                return rotateSystemList;
            }
        case TERM_SYSTEMLIST_SHUFFLELIST:
            {
                ShuffleSystemList shuffleSystemList = new ShuffleSystemList();
                shuffleSystemList.setTerms(readTerms());
                return shuffleSystemList;
            }
        default:
            // An unknown tag throws, and readTerms and readCondition do not catch it, so one
            // unknown term aborts the enclosing record.
            throw new IllegalArgumentException(String.format("Unknown term type 0x%x", termType));
        }
    }
    
//----------------------------------------------------------------------------------
//  Utilities
//----------------------------------------------------------------------------------
    
    protected GalaxyGeneratorKey readGalaxyGeneratorKey() throws IOException {
        // An int, a long and an int, passed to the key in stream order.
        int version = readInt();
        long seed = readLong();
        int count = readInt();
        return new GalaxyGeneratorKey(version, seed, count);
    }

    protected Storyline readStoryline() throws IOException {
        // Only the classic storyline is recognised. Its four AI context maps are read in the same
        // order as a faction's first four, without the integer and double list maps.
        byte type = readByte();
        switch(type) {
        case STORYLINE_CLASSIC:
            {
                Storyline storyline = new ClassicStoryline();
                storyline.setAIStringContext(readAIStringContext());
                storyline.setAIIntegerContext(readAIIntegerContext());
                storyline.setAIStringSetContext(readAIStringSetContext());
                storyline.setAIIntegerMapContext(readAIIntegerMapContext());
                return storyline;
            }
        default:
            throw new IllegalArgumentException("Unknown storyline :" + type);
        }
    }
    
    protected UIDManager readUIDManager() throws IOException {
        // Nine long counters in a fixed order, from faction through to alliance, each passed to
        // its own setter.
        UIDManager manager = new UIDManager();
        manager.setNextFaction(readLong());
        manager.setNextFleet(readLong());
        manager.setNextShip(readLong());
        manager.setNextAgent(readLong());
        manager.setNextBehaviour(readLong());
        manager.setNextService(readLong());
        manager.setNextShipDesign(readLong());
        manager.setNextStructureDesign(readLong());
        manager.setNextAlliance(readLong());
        return manager;
    }
    
    protected ResourceZoneManager readResourceZoneManager() throws IOException {
        // Each activity entry stores the clock time before the yield modifier, while the
        // ResourceZoneActivity constructor takes them the other way round. A repeated system UID
        // keeps the later entry.
        ResourceZoneManager manager = new ResourceZoneManager();
        //activity map
        Map<String, ResourceZoneActivity> activityMap = new TreeMap<String, ResourceZoneActivity>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String systemUID = readString();
            long lastClockTime = readLong();
            double maxYieldModifier = readDouble();
            activityMap.put(systemUID, new ResourceZoneActivity(maxYieldModifier, lastClockTime));
        }
        manager.setRecoveredActivityMap(activityMap);
        return manager;
    }
    
    protected SettingsManager readSettingsManager() throws IOException {
        SettingsManager manager = new SettingsManager();
        readDouble(); // unused
        return manager;
    }
    
    protected Map<String, Alliance> readAlliances() throws IOException {
        // Alliances are keyed by the UID that the Alliance object reports, since no UID is read
        // here. Progress runs from 1 to count, as in readFactions.
        Map<String, Alliance> alliances = new TreeMap<String, Alliance>();
        int count = readInt();
        progressDialog.appendProgressText("Reading alliances...\n");
        progressDialog.initProgress(0, count);
        for (int i = 1; i <= count; i++) {
            Alliance alliance = readAlliance();
            alliances.put(alliance.getUID(), alliance);
            progressDialog.updateProgress(i);
        }
        return alliances;
    }
    
    protected Alliance readAlliance() throws IOException {
        // Name, description and a single colour int are all that is read for an alliance.
        String name = readString();
        String description = readString();
        GeneralColours colours = readAllianceColours();
        return new Alliance(name, description, colours);
    }

//----------------------------------------------------------------------------------
//  Designs
//----------------------------------------------------------------------------------

    protected List<MobileHullDesign> readShipDesigns() throws IOException {
        // A count followed by designs, each kept in stream order; readMobileHullDesign has no path
        // that rejects a design.
        List<MobileHullDesign> designs = new LinkedList<MobileHullDesign>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            designs.add(readMobileHullDesign());
        }
        return designs;
    }
    
    protected List<StaticHullDesign> readStructureDesigns() throws IOException {
        List<StaticHullDesign> designs = new LinkedList<StaticHullDesign>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            designs.add(readStaticHullDesign());
        }
        return designs;
    }

    protected InstallationDesign readInstallationDesign() throws IOException {
        // Six module counts in stream order (vacant real estate, cargo, dock, shipyard,
        // accommodation, recreation), then the factory, facility and equipment design lists. These
        // lists come in a different order from the installation's own sub-models.
        InstallationDesign design = new InstallationDesign();
        design.setVacantRealEstateModules(readLong());
        design.setCargoModules(readLong());
        design.setDockModules(readLong());
        design.setShipyardModules(readLong());
        design.setAccommodationModules(readLong());
        design.setRecreationModules(readLong());
        design.setFactoryDesigns(readFactoryDesigns());
        design.setFacilityDesigns(readFacilityDesigns());
        design.setEquipmentDesigns(readEquipmentDesigns());
        return design;
    }
    
    protected List<EquipmentDesign> readEquipmentDesigns() throws IOException {
        // Entries with unknown equipment type names are skipped after their module value has been
        // read.
        List<EquipmentDesign> designs = new LinkedList<EquipmentDesign>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String equipmentType = readString();
            long allocatedModules = readLong();
            try {
                EquipmentType type = EquipmentType.valueOf(equipmentType);
                designs.add(new EquipmentDesign(type, allocatedModules));
            } catch (IllegalArgumentException e) {
                //unknown type
            }
        }
        return designs;
    }
    
    protected List<FactoryDesign> readFactoryDesigns() throws IOException {
        // Each entry is a type name, a module count and an optional specialization. An unknown
        // specialization only sets the specialization to null, but an unknown factory type drops
        // the whole entry.
        List<FactoryDesign> designs = new LinkedList<FactoryDesign>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String factoryType = readString();
            long allocatedModules = readLong();
            String specialization = readString();
            FreightType specializationType = null; 
            if (specialization != null) {
                try {
                    specializationType = getFreightType(specialization);
                } catch (IllegalArgumentException e) {
                    //unknown specialization
                }
            }
            try {
                FactoryType type = FactoryType.valueOf(factoryType);
                designs.add(new FactoryDesign(type, allocatedModules, specializationType));
            } catch (IllegalArgumentException e) {
                //unknown type
            }
        }
        return designs;
    }
    
    protected List<FacilityDesign> readFacilityDesigns() throws IOException {
        // Same layout as factory designs, with a Proficiency specialization resolved by plain
        // valueOf.
        List<FacilityDesign> designs = new LinkedList<FacilityDesign>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String facilityType = readString();
            long allocatedModules = readLong();
            String specialization = readString();
            Proficiency specializationType = null; 
            if (specialization != null) {
                try {
                    specializationType = Proficiency.valueOf(specialization);
                } catch (IllegalArgumentException e) {
                    //unknown specialization
                }
            }
            try {
                FacilityType type = FacilityType.valueOf(facilityType);
                designs.add(new FacilityDesign(type, allocatedModules, specializationType));
            } catch (IllegalArgumentException e) {
                //unknown type
            }
        }
        return designs;
    }
    
//----------------------------------------------------------------------------------
//  Attributes
//----------------------------------------------------------------------------------

    protected AttributeModel readAttributes() throws IOException {
        // Builds an EnumMap keyed by Attribute. Each entry is a name followed by current and
        // maximum ints. Unknown names are skipped after both ints are read, and a repeated
        // attribute keeps the later level.
        Map<Attribute, AttributeLevel> levels = new EnumMap<Attribute, AttributeLevel>(Attribute.class);
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String attributeStr = readString();
            int current = readInt();
            int maximum = readInt();
            try {
                levels.put(Attribute.valueOf(attributeStr), new AttributeLevel(current, maximum));
            } catch (IllegalArgumentException e) {
            }
        }
        return new DefaultAttributeModel(levels);
    }

//----------------------------------------------------------------------------------
//  Hardpoints
//----------------------------------------------------------------------------------

    protected MountingList readHardpoints() throws IOException {
        // Each hardpoint reads its optional emplacement, two time values, a status name and
        // damage. A hardpoint whose emplacement is absent or of unknown type is read in full and
        // then left out, so the list can be shorter than the count.
        MountingList hardpoints = new MountingList();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            HardpointModel hp = new HardpointModel(readEmplacement());
            hp.setTaskDurationMillans(readLong());
            hp.setCompletionTimeMillans(readLong());
            //an unrecognised hardpoint status falls back to Active
            try {
                hp.setStatus(HardpointStatus.valueOf(readString()));
            } catch (IllegalArgumentException e) {
                hp.setStatus(HardpointStatus.Active);
            }
            hp.setDamage(readLong());
            if (hp.getEmplacement() != null) {
                hardpoints.add(hp);
            }
        }
        return hardpoints;
    }
    
    protected Emplacement readEmplacement() throws IOException {
        // The type name, requirements and firepower are all read before the type lookup, so an
        // unknown type returns null without leaving its two ints in the stream.
        boolean present = readBoolean();
        if (present) {
            String emplacementTypeStr = readString();
            int requirements = readInt();
            int firepower = readInt();
            try {
                return new Emplacement(EmplacementType.valueOf(emplacementTypeStr), requirements, firepower);
            } catch (IllegalArgumentException e) {
                return null; //unknown emplacement type
            }
        } else {
            return null;
        }
    }

//----------------------------------------------------------------------------------
//  Design
//----------------------------------------------------------------------------------

    protected MobileHullDesign readMobileHullDesign() throws IOException {
        // Name, short description, class, UID, installation design, hardpoints, attributes, next
        // class ID and designation. The class ID and designation follow the blocks and are applied
        // after construction.
        String name = readString();
        String shortDescription = readString();
        String hullClass = readString();
        String uid = readString();
        InstallationDesign design = readInstallationDesign();
        MountingList mountingList = readHardpoints();
        AttributeModel attributeModel = readAttributes();
        int classID = readInt();
        Designation designation = readDesignation();
        MobileHullDesign shipDesign = new MobileHullDesign(name, shortDescription, hullClass, uid, design, mountingList, attributeModel);
        shipDesign.setNextClassID(classID);
        shipDesign.setDesignation(designation);
        return shipDesign;
    }
    
    protected StaticHullDesign readStaticHullDesign() throws IOException {
        // Same layout as a mobile design, except that a hull type string occupies the class slot
        // and no UID follows it.
        String name = readString();
        String shortDescription = readString();
        String hullType = readString();
        InstallationDesign design = readInstallationDesign();
        MountingList mountingList = readHardpoints();
        AttributeModel attributeModel = readAttributes();
        int classID = readInt();
        Designation designation = readDesignation();
        StaticHullDesign shipDesign = new StaticHullDesign(name, shortDescription, hullType, design, mountingList, attributeModel);
        shipDesign.setNextClassID(classID);
        shipDesign.setDesignation(designation);
        return shipDesign;
    }

//----------------------------------------------------------------------------------
//  Freight types
//----------------------------------------------------------------------------------

    protected FreightType getFreightType(String uid) {
        // Maps four specific names onto FreightType values, sending the ceramics and aggregates
        // names to the industrial type of the same stage, and passes any other name to
        // FreightType.valueOf, which throws IllegalArgumentException for an unknown name. For
        // example, RAW_AGGREGATES gives RAW_INDUSTRIAL. uid must not be null; the callers that may
        // hold null test for it first.
        if (uid.equals("REFINED_CERAMICS")) {
            return FreightType.REFINED_INDUSTRIAL;
        } else if (uid.equals("RAW_CERAMICS")) {
            return FreightType.RAW_INDUSTRIAL;
        } else if (uid.equals("RAW_AGGREGATES")) {
            return FreightType.RAW_INDUSTRIAL;
        } else if (uid.equals("REFINED_AGGREGATES")) {
            return FreightType.REFINED_INDUSTRIAL;
        } else {
            return FreightType.valueOf(uid);
        }
    }
    
    protected ResourceType getResourceType(String uid) {
        // Maps AGGREGATES and CERAMICS to MINERALS_INDUSTRIAL and the two COMPOUNDS names to the
        // matching MINERALS types. Other names go to ResourceType.valueOf, which throws for an
        // unknown name, and callers catch that.
        if (uid.equals("AGGREGATES")) {
            return ResourceType.MINERALS_INDUSTRIAL;
        } else if (uid.equals("CERAMICS")) {
            return ResourceType.MINERALS_INDUSTRIAL;
        } else if (uid.equals("COMPOUNDS_ORGANIC")) {
            return ResourceType.MINERALS_ORGANIC;
        } else if (uid.equals("COMPOUNDS_INORGANIC")) {
            return ResourceType.MINERALS_INORGANIC;
        } else {
            return ResourceType.valueOf(uid);
        }
    }

//----------------------------------------------------------------------------------
//  Designation
//----------------------------------------------------------------------------------
    
    protected Designation readDesignation() throws IOException {
        // An unrecognised designation name falls back to Designation.None instead of failing.
        try {
            return Designation.valueOf(readString());
        } catch (IllegalArgumentException e) {
            return Designation.None;
        }
    }
    
//----------------------------------------------------------------------------------
//  Utility methods
//----------------------------------------------------------------------------------
    
    protected Map<Integer, String> readAIStringContext() throws IOException {
        // Each context map is keyed by an int and sorted in a TreeMap. A count of entries precedes
        // the key and value pairs, and a repeated key keeps the later value.
        Map<Integer, String> context = new TreeMap<Integer, String>();
        int countI = readInt();
        for (int i = 0; i < countI; i++) {
            int key = readInt();
            String value = readString();
            context.put(key, value);
        }
        return context;
    }

    protected Map<Integer, Long> readAIIntegerContext() throws IOException {
        // Keys are ints and values are 8-byte longs, read as key then value.
        Map<Integer, Long> context = new TreeMap<Integer, Long>();
        int countI = readInt();
        for (int i = 0; i < countI; i++) {
            int key = readInt();
            long value = readLong();
            context.put(key, value);
        }
        return context;
    }
    
    protected Map<Integer, Set<String>> readAIStringSetContext() throws IOException {
        // Each key is followed by its own count and that many strings, collected into a sorted
        // set, so duplicates within one entry collapse.
        Map<Integer, Set<String>> context = new TreeMap<Integer, Set<String>>();
        int countI = readInt();
        for (int i = 0; i < countI; i++) {
            int key = readInt();
            int countJ = readInt();
            TreeSet<String> set = new TreeSet<String>();
            for (int j = 0; j < countJ; j++) {
                set.add(readString());
            }
            context.put(key, set);
        }
        return context;
    }
    
    protected Map<Integer, Map<String, Long>> readAIIntegerMapContext() throws IOException {
        // Inner maps hold string keys with optional long values, so a value is null when its
        // presence flag is off.
        Map<Integer, Map<String, Long>> context = new TreeMap<Integer, Map<String, Long>>();
        int countI = readInt();
        for (int i = 0; i < countI; i++) {
            int key = readInt();
            int countJ = readInt();
            Map<String, Long> map = new TreeMap<String, Long>();
            for (int j = 0; j < countJ; j++) {
                map.put(readString(), readOptionalLong());
            }
            context.put(key, map);
        }
        return context;
    }
    
    protected Map<Integer, List<Long>> readAIIntegerListContext() throws IOException {
        // Inner lists keep stream order and hold null wherever a presence flag is off.
        Map<Integer, List<Long>> context = new TreeMap<Integer, List<Long>>();
        int countI = readInt();
        for (int i = 0; i < countI; i++) {
            int key = readInt();
            int countJ = readInt();
            List<Long> list = new LinkedList<Long>();
            for (int j = 0; j < countJ; j++) {
                list.add(readOptionalLong());
            }
            context.put(key, list);
        }
        return context;
    }
    
    protected Map<Integer, List<Double>> readAIDoubleListContext() throws IOException {
        // Same layout as the integer list context, with optional doubles.
        Map<Integer, List<Double>> context = new TreeMap<Integer, List<Double>>();
        int countI = readInt();
        for (int i = 0; i < countI; i++) {
            int key = readInt();
            int countJ = readInt();
            List<Double> list = new LinkedList<Double>();
            for (int j = 0; j < countJ; j++) {
                list.add(readOptionalDouble());
            }
            context.put(key, list);
        }
        return context;
    }
    
    protected String readString() throws IOException {
        // A presence flag, a four-byte length, then one byte per character. An absent string reads
        // as null, and a zero length gives the empty string. For example, bytes 01, 00 00 00 02,
        // 68 69 give "hi". Each byte is cast straight to char, so no charset decoding takes place,
        // and a negative length throws NegativeArraySizeException.
        boolean hasValue = readBoolean();
        if (hasValue) {
            int length = readInt();
            char[] string = new char[length];
            for (int i = 0; i < length; i++) {
                string[i] = (char)readByte();
            }
            return new String(string);
        } else {
            return null;
        }
    }
    
    protected boolean readBoolean() throws IOException {
        // Reads one raw byte, 0 for false and 1 for true. Any other value, including end of
        // stream, throws with the offending value in the message.
        int read = inputStream.read();
        switch(read) {
        case BOOLEAN_FALSE:  return false;
        case BOOLEAN_TRUE: return true;
        default:
            throw new IllegalArgumentException(String.format("Invalid boolean 0x%02x", read));
        }
    }
    
    protected byte readByte() throws IOException {
        // Narrows the int from InputStream.read to a byte, so stored values 0x80 to 0xFF become
        // negative. The byte tag constants compared against the result are all below 0x80.
        return (byte)inputStream.read();
    }

    protected short readShort() throws IOException {
        // Two bytes, most significant first; the cast to short keeps the low 16 bits, so bytes
        // 0x01 0x02 give 258.
        return (short)(inputStream.read() << 8 | inputStream.read());
    }

    protected int readInt() throws IOException {
        // Four bytes, most significant first, so bytes 00 00 01 2C give 300 and FF FF FF FE give
        // -2.
        return inputStream.read() << 24 | inputStream.read() << 16 | inputStream.read() << 8 | inputStream.read();
    }

    protected long readLong() throws IOException {
        // Eight bytes, most significant first. Each is masked to its low 8 bits before being
        // widened and shifted, so the bytes combine without sign bits spilling into higher
        // positions.
        return
            (0xFFL & inputStream.read()) << 56 |
            (0xFFL & inputStream.read()) << 48 |
            (0xFFL & inputStream.read()) << 40 |
            (0xFFL & inputStream.read()) << 32 |
            (0xFFL & inputStream.read()) << 24 |
            (0xFFL & inputStream.read()) << 16 |
            (0xFFL & inputStream.read()) << 8 |
            (0xFFL & inputStream.read());
    }
    
    protected BigInteger readBigInteger() throws IOException {
        // A four-byte length and then that many bytes, which BigInteger(byte[]) interprets as
        // big-endian two's complement, so the single byte 0xFF gives -1 and the bytes 00 FF give
        // 255. That constructor rejects a zero-length array with NumberFormatException.
        int length = readInt();
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = readByte();
        }
        return new BigInteger(bytes);
    }
    
    protected BigDecimal readBigDecimal() throws IOException {
        // An unscaled BigInteger followed by an int scale, combined as unscaled times 10 to the
        // power of minus scale; for example, 12345 with scale 2 gives 123.45.
        BigInteger unscaled = readBigInteger();
        int scale = readInt();
        return new BigDecimal(unscaled, scale);
    }
    
    protected double readDouble() throws IOException {
        // The eight bytes are the IEEE 754 bit pattern of the double, so 0x3FF0000000000000 gives
        // 1.0.
        return Double.longBitsToDouble(readLong());
    }

    protected Double readOptionalDouble() throws IOException {
        // A false flag gives null and reads nothing more; otherwise the next eight bytes are read
        // as a double.
        boolean present = readBoolean();
        return present ? readDouble() : null;
    }
    
    @SuppressWarnings("unused")
    protected float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    protected Long readOptionalLong() throws IOException {
        // Used where a value may be absent, such as member design numbers, market prices and AI
        // map values; a false flag gives null.
        boolean present = readBoolean();
        return present ? readLong() : null;
    }
    
    protected Integer readOptionalInt() throws IOException {
        // Used by readFreightLimits, where an absent value means the limit is left out.
        boolean present = readBoolean();
        return present ? readInt() : null;
    }

    @SuppressWarnings("unused")
    protected Short readOptionalShort() throws IOException {
        boolean present = readBoolean();
        return present ? readShort() : null;
    }
    
    @SuppressWarnings("unused")
    protected Byte readOptionalByte() throws IOException {
        boolean present = readBoolean();
        return present ? readByte() : null;
    }

}
