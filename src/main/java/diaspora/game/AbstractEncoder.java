package diaspora.game;

import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourServiceBinding;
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
import diaspora.agent.term.FleetList;
import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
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
import diaspora.faction.Faction;
import diaspora.faction.FactionColours;
import diaspora.faction.FactionGovernmentMetrics;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.GovernmentMetric;
import diaspora.faction.Proficiency;
import diaspora.faction.ProficiencyLevel;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifier;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.PossibleTreaty;
import diaspora.faction.diplomacy.Treaty;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.ContainmentFactionDemandModel;
import diaspora.faction.diplomacy.demand.DefaultFactionDemandModel;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.FactionDemandModel;
import diaspora.faction.diplomacy.demand.TributeFactionDemandModel;
import diaspora.faction.diplomacy.news.NewsItem;
import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;
import diaspora.faction.variable.global.FactionGlobalVariable;
import diaspora.faction.variable.global.FactionGlobalVariableSet;
import diaspora.faction.variable.system.FactionSystemVariable;
import diaspora.faction.variable.system.FactionSystemVariableSet;
import diaspora.freight.CommodityFreightSubType;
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
import diaspora.hardpoint.HardpointModel;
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
import diaspora.installation.equipment.Equipment;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.factory.AgricultureFactory;
import diaspora.installation.factory.ChemicalFactory;
import diaspora.installation.factory.ComponentFactory;
import diaspora.installation.factory.Factory;
import diaspora.installation.factory.FactoryBufferedTask;
import diaspora.installation.factory.FactoryDesign;
import diaspora.installation.factory.FactoryEfficiencyModel;
import diaspora.installation.factory.FactoryManufacturingTask;
import diaspora.installation.factory.FactorySpecializationTask;
import diaspora.installation.factory.FactoryTask;
import diaspora.installation.factory.FactoryUtilizationModel;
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
import diaspora.installation.research.IncrementalResearchFacility;
import diaspora.installation.research.XenoanalysisFacility;
import diaspora.renderer.Efficiency;
import diaspora.resource.ResourceType;
import diaspora.resource.ResourceZoneActivity;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.solar.PlayerRouteConstraint;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.fleet.AbsoluteOrbitingConfiguration;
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
import diaspora.solar.object.fleet.OrbitingConfiguration;
import diaspora.solar.object.fleet.RearmRendezvousAction;
import diaspora.solar.object.fleet.RelativeOrbitingConfiguration;
import diaspora.solar.object.fleet.RendezvousAction;
import diaspora.solar.object.fleet.TrackRendezvousAction;
import diaspora.solar.object.fleet.TransferLimitedPassengersRendezvousAction;
import diaspora.solar.object.fleet.TransferPassengersRendezvousAction;
import diaspora.solar.object.fleet.member.Attribute;
import diaspora.solar.object.fleet.member.AttributeLevel;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.BaseFleetMemberHullModel;
import diaspora.solar.object.fleet.member.DefaultFleetMember;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberHullModel;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightMobileFleetMember;
import diaspora.solar.object.fleet.member.MobileFleetMemberHullModel;
import diaspora.solar.object.fleet.member.MobileHullConstruction;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MunitionModel;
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
import diaspora.solar.object.fleet.task.ArterialJumpTask;
import diaspora.solar.object.fleet.task.BuildBaseTask;
import diaspora.solar.object.fleet.task.BuildStationTask;
import diaspora.solar.object.fleet.task.EnterAsteroidFieldTask;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.GeneralJumpToDeepSpaceTask;
import diaspora.solar.object.fleet.task.GeneralJumpToSystemTask;
import diaspora.solar.object.fleet.task.InterceptTask;
import diaspora.solar.object.fleet.task.MoveToTask;
import diaspora.solar.object.fleet.task.PendingGeneralJumpToDeepSpaceTask;
import diaspora.solar.object.fleet.task.PendingGeneralJumpToSystemTask;
import diaspora.solar.object.fleet.task.PlanetaryLandingTask;
import diaspora.solar.object.fleet.task.RelativeOrbitTask;
import diaspora.solar.object.fleet.task.RendezvousTask;
import diaspora.solar.object.fleet.task.SchwarzschildJumpTask;
import diaspora.solar.object.fleet.task.StarOrbitTask;
import diaspora.solar.object.fleet.task.StopTask;
import diaspora.solar.object.fleet.task.TransfuseJumpToDeepSpaceTask;
import diaspora.solar.object.fleet.task.TransfuseJumpToSystemTask;
import diaspora.storyline.Storyline;
import diaspora.storyline.classic.ClassicStoryline;
import diaspora.uid.UIDManager;
import diaspora.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Base for writing a saved game as a flat binary stream. Nothing in the stream marks field names
 * or lengths beyond the explicit counts and tags, so the reader must consume fields in exactly the
 * order they are written here. Reordering, adding or removing a write in any method changes the
 * format for every save. Every byte passes through writeImpl, which keeps outputSize in step with
 * what was written. Multi-byte numbers are big-endian.
 */
public abstract class AbstractEncoder {
    
    //constants
    
    //booleans
    private static final byte BOOLEAN_FALSE = 0;
    /**
     * A boolean is one byte, 0 or 1. Presence flags throughout this class use the same byte, so an
     * absent value always costs exactly one byte.
     */
    private static final byte BOOLEAN_TRUE = 1;
    
    //FreightSubType
    private static final byte FREIGHT_SUBTYPE_COMMODITY = 0;
    /**
     * Freight subtype tag values are stored in saves. A value must never be renumbered or reused.
     */
    private static final byte FREIGHT_SUBTYPE_RAW = 1;
    private static final byte FREIGHT_SUBTYPE_XENOTECH = 2;
    
    //MotionSegment
    private static final byte MOTION_ANTICLOCKWISE = 0;
    /**
     * Motion segment tags choose which field layout follows in writeMotionSegment. The values are
     * fixed by existing saves.
     */
    private static final byte MOTION_CLOCKWISE = 1;
    private static final byte MOTION_LINEAR = 2;
    private static final byte MOTION_CONSTANT = 3;
    private static final byte MOTION_TERMINAL = 4;
    
    //OrbitingConfiguration
    private static final byte ORBIT_NULL = 0;
    /**
     * Orbit tag 0 stands for a null configuration. The reader must accept it wherever an orbiting
     * configuration is read.
     */
    private static final byte ORBIT_RELATIVE = 1;
    private static final byte ORBIT_ABSOLUTE = 2;
    
    //FleetTask
    private static final byte TASK_NULL = 0;
    /**
     * Fleet task tags are stored in saves. The values 4 and 13 are not assigned, and no write here
     * produces them.
     */
    private static final byte TASK_BUILD_BASE = 1;
    private static final byte TASK_BUILD_STATION = 2;
    private static final byte TASK_ASTEROID_ORBIT = 3;
    /**
     * The numbering skips 4. A new task type needs a fresh value rather than filling a gap, unless
     * the reader treats that value as free.
     */
    private static final byte TASK_INTERCEPT = 5;
    private static final byte TASK_MOVE = 6;
    private static final byte TASK_RELATIVE_ORBIT = 7;
    private static final byte TASK_RENDEZVOUS = 8;
    private static final byte TASK_STOP = 9;
    private static final byte TASK_ARTERIALJUMP = 10;
    private static final byte TASK_TRANSJUMP_DEEP = 11;
    private static final byte TASK_TRANSJUMP_SYSTEM = 12;
    /**
     * The numbering skips 13.
     */
    private static final byte TASK_STAR_ORBIT = 14;
    private static final byte TASK_GENERALJUMP_DEEP = 15;
    private static final byte TASK_GENERALJUMP_SYSTEM = 16;
    private static final byte TASK_PLANETARY_LANDING = 17;
    private static final byte TASK_PENDING_GENERALJUMP_DEEP = 18;
    private static final byte TASK_PENDING_GENERALJUMP_SYSTEM = 19;
    private static final byte TASK_SCHWARZSCHILD_JUMP = 20;
    
    //RendezvousAction
    private static final byte RENDEZVOUS_NULL = 0;
    /**
     * Join and several other actions carry no payload; only the tag is written for them.
     */
    private static final byte RENDEZVOUS_JOIN = 1;
    private static final byte RENDEZVOUS_FREIGHT = 2;
    private static final byte RENDEZVOUS_IMPORT = 3;
    private static final byte RENDEZVOUS_EXPORT = 4;
    private static final byte RENDEZVOUS_IMMIGRATE = 5;
    private static final byte RENDEZVOUS_EMIGRATE = 6;
    private static final byte RENDEZVOUS_REARM = 7;
    /**
     * Tags 8 and 9 are declared but never written by this class. The values stay reserved.
     */
    private static final byte RENDEZVOUS_DEPRECATED8 = 8;
    private static final byte RENDEZVOUS_DEPRECATED9 = 9;
    /**
     * Values after the reserved 8 and 9 keep counting upward, so existing saves still decode.
     */
    private static final byte RENDEZVOUS_IMPORT_TYPES = 10;
    private static final byte RENDEZVOUS_EXPORT_TYPES = 11;
    private static final byte RENDEZVOUS_TRANSFER_PAX = 12;
    private static final byte RENDEZVOUS_DELIVER_TRIBUTE = 13;
    private static final byte RENDEZVOUS_TRANSFER_LIM_PAX = 14;
    private static final byte RENDEZVOUS_TRACK = 15;
    
    //FleetMemberHullModel
    private static final byte HULL_MOBILE = 0;
    /**
     * Hull tags choose the field layout in writeHullModel. Mobile hulls differ from station and
     * base hulls.
     */
    private static final byte HULL_STATION = 1;
    private static final byte HULL_BASE = 2;
    
    //Factory
    private static final byte FACTORY_AGRICULTURE = 0;
    /**
     * Factory tags are fixed in saves. The order of the instanceof checks in writeFactory does not
     * affect these values.
     */
    private static final byte FACTORY_CHEMICAL = 1;
    private static final byte FACTORY_COMPONENT = 2;
    private static final byte FACTORY_MATERIALS = 3;
    private static final byte FACTORY_MUNITIONS = 4;
    private static final byte FACTORY_PRODUCT = 5;
    private static final byte FACTORY_REFINERY = 6;
    private static final byte FACTORY_EXTRACTION = 7;
    private static final byte FACTORY_SUPPLY = 8;
    
    //FactoryTask
    private static final byte FACTORYTASK_NULL = 0;
    /**
     * Factory task value 1 is unassigned, and 0 stands for no task.
     */
    private static final byte FACTORYTASK_MANUFACTURE = 2;
    private static final byte FACTORYTASK_SPECIALIZE = 3;
    private static final byte FACTORYTASK_BUFFERED = 4;
    
    //Facility
    private static final byte FACILITY_XENOANALYSIS = 0;
    /**
     * Facility tags are stored in saves.
     */
    private static final byte FACILITY_INCREMENTAL = 1;
    
    //FacilityTask
    private static final byte FACILITYTASK_NULL = 0;
    /**
     * Facility task value 1 is unassigned, and 0 stands for no task.
     */
    private static final byte FACILITYTASK_RESEARCH = 2;
    private static final byte FACILITYTASK_SPECIALIZE = 3;
    
    //Term/Predicate
    private static final int TERM_NULL = 0;
    /**
     * Term tags are written with writeInt, so each takes 4 bytes, unlike the single-byte tags of
     * the other groups. A reader must read a full int here.
     */
    private static final int TERM_NUMBER_ADD = 1;
    private static final int TERM_NUMBER_DIVIDE = 2;
    private static final int TERM_NUMBER_FREIGHTLOAD = 3;
    private static final int TERM_NUMBER_FREIGHTSPACE = 4;
    private static final int TERM_NUMBER_FREIGHTTYPELOAD = 5;
    private static final int TERM_NUMBER_FREIGHTTYPESPACE = 6;
    private static final int TERM_NUMBER_BELIEF = 7;
    private static final int TERM_NUMBER_CONDITIONAL = 8;
    private static final int TERM_NUMBER_CONSTANT = 9;
    private static final int TERM_NUMBER_MAX = 10;
    private static final int TERM_NUMBER_MIN = 11;
    private static final int TERM_NUMBER_MULTIPLY = 12;
    private static final int TERM_NUMBER_SUBTRACT = 13;
    private static final int TERM_STRING_BELIEF = 14;
    private static final int TERM_STRING_CONSTANT = 15;
    private static final int TERM_FREIGHTTYPE_BELIEF = 16;
    private static final int TERM_FREIGHTTYPE_CONSTANT = 17;
    private static final int TERM_FLEET_BELIEF = 18;
    private static final int TERM_FLEET_CONSTANT = 19;
    private static final int TERM_FLEET_THIS = 20;
    private static final int TERM_SYSTEM_BELIEF = 21;
    private static final int TERM_SYSTEM_CONSTANT = 22;
    private static final int TERM_SYSTEM_LOCAL = 23;
    private static final int TERM_RESOURCETYPE_BELIEF = 24;
    private static final int TERM_RESOURCETYPE_CONSTANT = 25;
    private static final int TERM_ASTEROIDBELT_BELIEF = 26;
    private static final int TERM_ASTEROIDBELT_CONSTANT = 27;
    private static final int TERM_ORBITABLE_BELIEF = 28;
    private static final int TERM_ORBITABLE_CONSTANT = 29;
    private static final int TERM_MANIFEST_BELIEF = 30;
    private static final int TERM_MANIFEST_CONSTANT = 31;
    private static final int TERM_PREDICATE_TRUE = 32;
    private static final int TERM_PREDICATE_NUM_EQ = 33;
    private static final int TERM_PREDICATE_NUM_GTE = 34;
    private static final int TERM_PREDICATE_NUM_GT = 35;
    private static final int TERM_PREDICATE_NUM_LT = 36;
    private static final int TERM_PREDICATE_NUM_LTE = 37;
    private static final int TERM_PREDICATE_HASEXPORTS = 38;
    private static final int TERM_SYSTEM_LOCATION = 39;
    private static final int TERM_PREDICATE_SYS_EQ = 40;
    private static final int TERM_NUMBER_MININGOUTPUTSPACE = 41;
    private static final int TERM_PREDICATE_ATT_EQ = 42;
    private static final int TERM_PREDICATE_DES_EQ = 43; //designation
    private static final int TERM_ATTITUDE_BELIEF = 44;
    private static final int TERM_ATTITUDE_CONSTANT = 45;
    private static final int TERM_DESIGNATION_BELIEF = 46;
    private static final int TERM_DESIGNATION_CONSTANT = 47;
    private static final int TERM_FACTION_CONSTANT = 48;
    private static final int TERM_FACTION_OURS = 49; //our faction
    private static final int TERM_FACTION_FLEET = 50;
    private static final int TERM_FACTION_BELIEF = 51;
    private static final int TERM_PREDICATE_ISMOBILE = 52;
    private static final int TERM_PREDICATE_FAC_EQ = 53; //faction
    private static final int TERM_ATTITUDE_FACTION = 54;
    private static final int TERM_DESIGNATION_FLEET = 55; //designation
    private static final int TERM_FLEET_CLIENT = 56; //client
    private static final int TERM_ORBITABLE_SYSPRIMARY = 57; //syspri
    private static final int TERM_NUMBER_SPARESDAYS = 58;
    private static final int TERM_PREDICATE_FLEET_EQ = 59; //fleet
    private static final int TERM_FREIGHTTYPESET_BELIEF = 60;
    private static final int TERM_FREIGHTTYPESET_CONSTANT = 61;
    private static final int TERM_PREDICATE_HASEXPORTS_TYPE = 62;
    private static final int TERM_FLEETLIST_CONSTANT = 63;
    private static final int TERM_FLEETLIST_BELIEF = 64;
    private static final int TERM_FLEET_GETFLEET = 65;
    private static final int TERM_FLEETLIST_REVERSELIST = 66;
    private static final int TERM_FLEETLIST_ROTATELIST = 67;
    private static final int TERM_FLEETLIST_SHUFFLELIST = 68;
    private static final int TERM_ASTEROIDBELT_FACTIONVAR = 69;
    private static final int TERM_ATTITUDE_FACTIONVAR = 70;
    private static final int TERM_DESIGNATION_FACTIONVAR = 71;
    private static final int TERM_FACTION_FACTIONVAR = 72;
    private static final int TERM_FLEET_FACTIONVAR = 73;
    private static final int TERM_FLEETLIST_FACTIONVAR = 74;
    private static final int TERM_FREIGHTTYPE_FACTIONVAR = 75;
    private static final int TERM_FREIGHTTYPESET_FACTIONVAR = 76;
    private static final int TERM_MANIFEST_FACTIONVAR = 77;
    private static final int TERM_RESOURCETYPE_FACTIONVAR = 78;
    private static final int TERM_NUMBER_FACTIONVAR = 79;
    private static final int TERM_ORBITABLE_FACTIONVAR = 80;
    private static final int TERM_STRING_FACTIONVAR = 81;
    private static final int TERM_SYSTEM_FACTIONVAR = 82;
    private static final int TERM_PREDICATE_ISFLEETMEMBEROF = 83;
    private static final int TERM_PREDICATE_HASTRIBUTEFOR = 84;
    private static final int TERM_ASTEROIDBELT_GLOBALVAR = 85;
    private static final int TERM_ATTITUDE_GLOBALVAR = 86;
    private static final int TERM_DESIGNATION_GLOBALVAR = 87;
    private static final int TERM_FACTION_GLOBALVAR = 88;
    private static final int TERM_FLEET_GLOBALVAR = 89;
    private static final int TERM_FLEETLIST_GLOBALVAR = 90;
    private static final int TERM_FREIGHTTYPE_GLOBALVAR = 91;
    private static final int TERM_FREIGHTTYPESET_GLOBALVAR = 92;
    private static final int TERM_MANIFEST_GLOBALVAR = 93;
    private static final int TERM_RESOURCETYPE_GLOBALVAR = 94;
    private static final int TERM_NUMBER_GLOBALVAR = 95;
    private static final int TERM_ORBITABLE_GLOBALVAR = 96;
    private static final int TERM_STRING_GLOBALVAR = 97;
    private static final int TERM_SYSTEM_GLOBALVAR = 98;
    private static final int TERM_NUMBER_TRIBUTETIMEELAPSED = 99;
    private static final int TERM_PREDICATE_ISSYSTEMMEMBEROF = 100;
    private static final int TERM_SYSTEMLIST_CONSTANT = 101;
    private static final int TERM_SYSTEMLIST_BELIEF = 102;
    private static final int TERM_SYSTEM_GETSYSTEM = 103;
    private static final int TERM_SYSTEMLIST_REVERSELIST = 104;
    private static final int TERM_SYSTEMLIST_ROTATELIST = 105;
    private static final int TERM_SYSTEMLIST_SHUFFLELIST = 106;
    private static final int TERM_SYSTEMLIST_FACTIONVAR = 107;
    private static final int TERM_SYSTEMLIST_GLOBALVAR = 108;
    private static final int TERM_PREDICATE_ISHOSTILE = 109;
    private static final int TERM_NUMBER_FLEETTHREAT = 110;
    private static final int TERM_PREDICATE_STR_EQ = 111; //strings
    private static final int TERM_PREDICATE_ISBHRTARGET = 112;
    private static final int TERM_NUMBER_BHRTARGETCOUNT = 113;
    private static final int TERM_PREDICATE_ISTRACKED = 114; //fleet tracking flag
    
    //AgentTask
    private static final byte AGENTTASK_NULL = 0;
    /**
     * Agent task values 1 and 7 are unassigned, and 0 stands for no task.
     */
    private static final byte AGENTTASK_ASTEROID_ORBIT = 2;
    private static final byte AGENTTASK_CELESTIAL_ORBIT = 3;
    private static final byte AGENTTASK_GIVE = 4;
    private static final byte AGENTTASK_IDLE = 5;
    private static final byte AGENTTASK_MOVE = 6;
    private static final byte AGENTTASK_FILAMENT_ORBIT = 8;
    private static final byte AGENTTASK_EXCHANGE = 9;
    private static final byte AGENTTASK_TAKE = 10;
    private static final byte AGENTTASK_IMPORT = 11;
    private static final byte AGENTTASK_EXPORT = 12;
    private static final byte AGENTTASK_REARM = 13;
    private static final byte AGENTTASK_IMPORT_TYPES = 14;
    private static final byte AGENTTASK_EXPORT_TYPES = 15;
    private static final byte AGENTTASK_TRANSFER_PAX = 16;
    private static final byte AGENTTASK_DELIVER_TRIBUTE = 17;
    private static final byte AGENTTASK_JUMP = 18;
    private static final byte AGENTTASK_INTERCEPT = 19;
    private static final byte AGENTTASK_TRANSFER_LIM_PAX = 20;
    private static final byte AGENTTASK_RENDEZVOUS = 21;
    private static final byte AGENTTASK_TRACK = 22;
    
    //FleetMember
    private static final byte FLEETMEMBER_DEFAULT = 0;
    /**
     * Fleet member tags choose between the full member layout and the two lightweight layouts.
     */
    private static final byte FLEETMEMBER_LIGHTWEIGHT_MOBILE = 1;
    private static final byte FLEETMEMBER_LIGHTWEIGHT_BASE = 2;
    
    //FactionDemand
    private static final byte DEMAND_DEFAULT = 0;
    /**
     * Demand model tags are stored in saves.
     */
    private static final byte DEMAND_TRIBUTE = 1;
    private static final byte DEMAND_CONTAINMENT = 2;
    
    //Storyline Type
    private static final byte STORYLINE_CLASSIC = 0;
    
    /**
     * The OutputStream to write the serialized game data to.
     */
    protected final OutputStream outputStream;
    
    /**
     * Progress dialog for updating on overall progress, tied to the game
     * loading progress dialog.
     */
    protected final GameProgressDialog progressDialog;
    
    /**
     * The number of bytes written to the output stream.
     */
    protected long outputSize = 0L;
    
    /**
     * Constructor.
     * 
     * @param outputStream the OutputStream to serialize to
     * @param progressDialog the GameProgressDialog
     */
    public AbstractEncoder(OutputStream outputStream, 
                           GameProgressDialog progressDialog) {
        // The stream is kept as given. It is not wrapped or buffered here, so buffering is the
        // caller's choice.
        this.outputStream = outputStream;
        if (progressDialog != null)
            this.progressDialog = progressDialog;
        else
            this.progressDialog = new GameProgressDialog() {
                // A null dialog is replaced by a do-nothing one, so the progress calls in the
                // write loops need no null checks.
                @Override
                public void updateProgress(int value) {}
                
                @Override
                public void initProgress(int min, int max) {}
                
                @Override
                public void appendProgressText(String message) {}
                
                @Override
                public void destroy() {}
            };
    }
    
    /*
     * GALACTIC MODEL
     */
    
    /**
     * Encodes a GalaxyGeneratorKey.
     * 
     * @param key the GalaxyGeneratorKey to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeGalaxyGeneratorKey(GalaxyGeneratorKey key) throws IOException {
        //version
        writeInt(key.getVersion());
        //seed
        writeLong(key.getSeed());
        //total solar systems
        writeInt(key.getTotalSolarSystems());
    }
    
    /**
     * Encodes a UIDManager.
     * 
     * @param uidManager the UIDManager to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeUIDManager(UIDManager uidManager) throws IOException {
        // The order of these UID counters is part of the format. The reader restores them in this
        // same order so that new UIDs continue past the saved ones.
        writeLong(uidManager.getNextFaction());
        writeLong(uidManager.getNextFleet());
        writeLong(uidManager.getNextShip());
        writeLong(uidManager.getNextAgent());
        writeLong(uidManager.getNextBehaviour());
        writeLong(uidManager.getNextService());
        writeLong(uidManager.getNextShipDesign());
        writeLong(uidManager.getNextStructureDesign());
        writeLong(uidManager.getNextAlliance());
    }
    
    /**
     * Encodes a ResourceZoneManager.
     * 
     * @param resourceZoneManager the ResourceZoneManager to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeResourceZoneManager(ResourceZoneManager resourceZoneManager)
            throws IOException {
        //recoverable resource zone activity
        Map<String,ResourceZoneActivity> recoverables =
                resourceZoneManager.getRecoverableResourceZoneActivity();
        // The entry count comes first so the reader knows how many key/value records follow. An
        // empty map writes just 00 00 00 00.
        writeInt(recoverables.size());
        for (Entry<String,ResourceZoneActivity> entry : recoverables.entrySet()) {
            ResourceZoneActivity value = entry.getValue();
            //resource zone uid
            writeString(entry.getKey());
            //extracted total
            writeLong(value.getExtracted());
            //current extraction rate
            writeDouble(value.getCurrentExtractionRate());
        }
    }
    
    /**
     * Encodes a SettingsManager.
     * 
     * @param settingsManager the SettingsManager to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeSettingsManager(SettingsManager settingsManager)
            throws IOException {
        // There is no count or tags here: nine fixed fields in a fixed order. Adding a setting
        // means changing the reader as well.
        writeDouble(settingsManager.getPlayerBuildRate());
        writeDouble(settingsManager.getAIBuildRate());
        writeDouble(settingsManager.getStorylineProgressionRate());
        writeInt(settingsManager.getFlags());
        writeDouble(settingsManager.getAISupportFactor());
        writeDouble(settingsManager.getAIInfluenceFactor());
        writeDouble(settingsManager.getResearchRate());
        writeInt(settingsManager.getInteriorHostility());
        writeInt(settingsManager.getOutcastHostility());
    }
    
    /**
     * Encodes alliances.
     * 
     * @param alliances the alliances to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeAlliances(Collection<Alliance> alliances)
            throws IOException {
        // Progress runs from 0 to the alliance count and advances once per alliance written. For 3
        // alliances the dialog goes to 1, then 2, then 3.
        progressDialog.appendProgressText("Saving alliances...\n");
        progressDialog.initProgress(0, alliances.size());
        int count = 0;
        //count
        writeInt(alliances.size());
        for (Alliance a : alliances) {
            writeAlliance(a);
            progressDialog.updateProgress(++count);
        }
    }
    
    /**
     * Encodes an alliance.
     * 
     * @param a the Alliance to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeAlliance(Alliance a) throws IOException {
        //uid
        writeString(a.getUID());
        //name
        writeString(a.getName());
        //colours
        writeAllianceColours(a.getAllianceColours());
    }
    
    /**
     * Encodes a storyline
     * 
     * @param storyline the storyline
     * @throws IOException if an I/O error occurs
     */
    protected void writeStoryline(Storyline storyline) throws IOException {
        // Only the classic storyline can be encoded. Any other type throws before anything is
        // written for it, so no tag byte is written.
        if (storyline instanceof ClassicStoryline) {
            writeByte(STORYLINE_CLASSIC);
            writeAIStringContext(storyline.getAIStringContext());
            writeAIIntegerContext(storyline.getAIIntegerContext());
            writeAIStringSetContext(storyline.getAIStringSetContext());
            writeAIIntegerMapContext(storyline.getAIIntegerMapContext());
        } else
            throw new IllegalArgumentException("Cannot encode " + storyline.getClass());
    }
    
    /**
     * Encodes factions.
     * 
     * @param factions the factions to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFactions(Collection<Faction> factions)
            throws IOException {
        // Progress restarts from 0 for the factions phase. Its maximum is the number of factions,
        // not a grand total across phases.
        progressDialog.appendProgressText("Saving factions...\n");
        progressDialog.initProgress(0, factions.size());
        int count = 0;
        //count
        writeInt(factions.size());
        for (Faction f : factions) {
            writeFaction(f);
            progressDialog.updateProgress(++count);
        }
    }
    
    /**
     * Encodes a pending legislation queue.
     * 
     * @param legislationQueue the pending legislation queue to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writePendingLegislation(Collection<PendingLegislation> legislationQueue)
            throws IOException {
        //count
        writeInt(legislationQueue.size());
        // The legislation type is written by enum name. Renaming an enum constant makes older
        // saves unreadable by name lookup.
        for (PendingLegislation pItem : legislationQueue) {
            //created time
            writeLong(pItem.getCreatedMillans());
            //deadline time
            writeLong(pItem.getDeadlineMillans());
            //policy
            writeString(pItem.getPolicy());
            //headline summary
            writeString(pItem.getHeadlineSummary());
            //type
            writeString(pItem.getType().name());
            //parameter
            writeString(pItem.getParameter());
            //resistance
            writeInt(pItem.getResistance());
            //probability
            writeInt(pItem.getProbability());
            //influence spent
            writeInt(pItem.getInfluenceSpent());
        }
    }
    
    /**
     * Encodes a faction.
     * 
     * @param faction the Faction to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFaction(Faction faction) throws IOException {
        //uid
        writeString(faction.getUID());
        //seed
        writeLong(faction.getSeed());
        //name
        writeString(faction.getName());
        //group (type)
        writeString(faction.getGroup().name());
        //government type
        writeString(faction.getGovernment().name());
        //colours
        writeFactionColours(faction.getFactionColours());
        //alliance uid
        writeString(faction.getAllianceUID());
        //faction relations
        writeFactionRelations(faction.getRelations());
        //faction knowledge
        writeFactionKnowledge(faction.getFactionKnowledge());
        //faction variable definitions
        writeFactionVariableDefinitionSet(faction.getFactionVariableDefinitions());
        //faction global variables
        writeFactionGlobalVariableSet(faction.getFactionGlobalVariables());
        //faction system variables
        writeFactionSystemVariableSet(faction.getFactionSystemVariables());
        //government metrics
        writeFactionGovernmentMetrics(faction.getGovernmentMetrics());
        //pending legislation
        writePendingLegislation(faction.getPendingLegislation());
        //contextually significant data
        writeAIStringContext(faction.getAIStringContext());
        // The AI contexts follow in this fixed order: string, integer, string-set, integer-map,
        // integer-list, double-list. A storyline writes only the first four.
        writeAIIntegerContext(faction.getAIIntegerContext());
        writeAIStringSetContext(faction.getAIStringSetContext());
        writeAIIntegerMapContext(faction.getAIIntegerMapContext());
        writeAIIntegerListContext(faction.getAIIntegerListContext());
        // The block after this is written only for the player faction. The reader must apply the
        // same isPlayerFaction test to know whether those fields are present.
        writeAIDoubleListContext(faction.getAIDoubleListContext());
        //player faction specific
        if (faction.isPlayerFaction()) {
            //route constraints
            writeRouteConstraints(faction.getRouteConstraints());
            //manifest limits
            writeFreightStoreLimits(faction.getFreightStoreLimits());
            //ship designs
            writeShipDesigns(faction.getShipDesignsList());
            //structure designs
            writeStructureDesigns(faction.getStructureDesignsList());
            //fleet->system sightings
            writeFleetSystemSightings(faction.getFleetSystemSightings());
            //drams
            writeBigInteger(faction.getDrams());
            //demands
            writeFactionDemands(faction.getDemandsList());
            //delayed correspondence
            writeFactionCorrespondence(faction.getMessagesList());
            //news items
            writeFactionNews(faction.getNewsList());
        }
        //fleets
        writeFleets(faction);
        //agents
        writeAgents(faction.getAgentsList());
    }
    
    /**
     * Encodes alliance colours.
     * 
     * @param colours the GeneralColours to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeAllianceColours(GeneralColours colours)
            throws IOException {
        //primary
        writeInt(colours.getPrimaryColor().getRGB());
    }
    
    /**
     * Encodes faction colours.
     * 
     * @param colours the FactionColours to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFactionColours(FactionColours colours)
            throws IOException {
        //primary
        writeInt(colours.getPrimaryColor().getRGB());
    }
    
    /**
     * Encodes knowledge of enemy fleets.
     * 
     * @param fleetSystemMap the Map of fleets to systems to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFleetSystemSightings(Map<Fleet,SolarModel> fleetSystemMap)
            throws IOException {
        //count
        writeInt(fleetSystemMap.size());
        // Sightings are stored as pairs of UIDs rather than objects, so the reader has to resolve
        // both the fleet and the system after they are loaded.
        for (Entry<Fleet,SolarModel> entry : fleetSystemMap.entrySet()) {
            //fleet uid
            writeString(entry.getKey().getUID());
            //system uid
            writeString(entry.getValue().getUID());
        }
    }
    
    /**
     * Encodes a list of faction demands.
     * 
     * @param demands the demands to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFactionDemands(List<FactionDemand> demands)
            throws IOException {
        //count
        writeInt(demands.size());
        for (FactionDemand fd : demands) {
            // Either reference may be null. A null reference is written as an absent string, which
            // is the single byte 00.
            Fleet referenceFleet = fd.getReferenceFleet();
            SolarModel referenceSystem = fd.getReferenceSolarModel();
            //storyline id
            writeInt(fd.getStorylineID());
            //created
            writeLong(fd.getCreatedMillans());
            //last updated
            writeLong(fd.getUpdatedMillans());
            //deadline
            writeLong(fd.getDeadlineMillans());
            //faction uid
            writeString(fd.getFaction().getUID());
            //fleet uid
            writeString(referenceFleet != null ? referenceFleet.getUID() : null);
            //system uid
            writeString(referenceSystem != null ? referenceSystem.getUID() : null);
            //demand model
            FactionDemandModel model = fd.getModel();
            // After the common demand fields, a model tag and the model's own fields follow. The
            // default model takes its type and message from the demand itself.
            if (model instanceof DefaultFactionDemandModel) {
                //default type
                writeByte(DEMAND_DEFAULT);
                //demand type
                writeString(fd.getType().name());
                //message
                writeString(fd.getMessage());
            } else if (model instanceof TributeFactionDemandModel) {
                // Tribute quantities are BigIntegers, so they are not limited to the long range.
                TributeFactionDemandModel tfdm = (TributeFactionDemandModel)model;
                //tribute type
                writeByte(DEMAND_TRIBUTE);
                //freight type
                writeString(tfdm.getFreightType().name());
                //initial quantity
                writeBigInteger(tfdm.getInitialQuantity());
                //remaining quantity
                writeBigInteger(tfdm.getRemainingQuantity());
            } else if (model instanceof ContainmentFactionDemandModel) {
                // Containment stores two ints: the limit and the current count of occupied
                // systems.
                ContainmentFactionDemandModel cfdm =
                        (ContainmentFactionDemandModel)model;
                //containment type
                writeByte(DEMAND_CONTAINMENT);
                //occupied systems limit
                writeInt(cfdm.getOccupiedSystemLimit());
                //currently occupied systems
                writeInt(cfdm.getCurrentOccupied());
            } else
                throw new IllegalArgumentException("Cannot encode "+model.getClass());
        }
    }
    
    /**
     * Encodes faction correspondence.
     * 
     * @param messages the messages to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFactionCorrespondence(List<Message> messages)
            throws IOException {
        //count
        writeInt(messages.size());
        for (Message m : messages) {
            // Message references are optional, as in demands, and are written as nullable UIDs.
            Fleet referenceFleet = m.getReferenceFleet();
            SolarModel referenceSystem = m.getReferenceSolarModel();
            //timestamp
            writeLong(m.getTimestampMillans());
            //sender uid
            writeString(m.getSender().getUID());
            //subject
            writeString(m.getSubject());
            //message
            writeString(m.getMessage());
            //urgent
            writeBoolean(m.isUrgent());
            //read
            writeBoolean(m.isRead());
            //fleet uid
            writeString(referenceFleet != null ? referenceFleet.getUID() : null);
            //system uid
            writeString(referenceSystem != null ? referenceSystem.getUID() : null);
        }
    }
    
    /**
     * Encodes faction news.
     * 
     * @param newsItems a list of news items to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFactionNews(Collection<NewsItem> newsItems)
            throws IOException {
        //count
        writeInt(newsItems.size());
        for (NewsItem ni : newsItems) {
            // The faction set is written as a count followed by UIDs, in the set's own iteration
            // order.
            Set<Faction> factions = ni.getFactions();
            SolarModel location = ni.getLocation();
            //timestamp
            writeLong(ni.getTimestampMillans());
            //category
            writeString(ni.getCategory().name());
            //headline
            writeString(ni.getHeadline());
            //message
            writeString(ni.getMessage());
            //urgent
            writeBoolean(ni.isUrgent());
            //read
            writeBoolean(ni.isRead());
            //location uid (or null)
            writeString(location != null ? location.getUID() : null);
            //factions count
            writeInt(factions.size());
            //faction uids
            for (Faction f : factions) {
                writeString(f.getUID());
            }
        }
    }
    
    /**
     * Encodes contexts with String values.
     * 
     * @param strings the String context
     * @throws IOException if an I/O error occurs
     */
    protected void writeAIStringContext(Map<Integer,String> strings)
            throws IOException {
       //count
       writeInt(strings.size());
       // Context ids are ints; values are strings and may be null.
       for (Entry<Integer,String> entry : strings.entrySet()) {
           //context id
           writeInt(entry.getKey());
           //value
           writeString(entry.getValue());
       }
    }
    
    /**
     * Encodes contexts with Integer values.
     * 
     * @param integers the Integer context
     * @throws IOException if an I/O error occurs
     */
    protected void writeAIIntegerContext(Map<Integer,Long> integers)
            throws IOException {
       //count
       writeInt(integers.size());
       // These values are written as plain longs with no presence flag, so every entry must hold a
       // non-null Long.
       for (Entry<Integer,Long> entry : integers.entrySet()) {
           //context id
           writeInt(entry.getKey());
           //value
           writeLong(entry.getValue());
       }
    }
    
    /**
     * Encodes contexts with String Set values.
     * 
     * @param stringSets the String Set context
     * @throws IOException if an I/O error occurs
     */
    protected void writeAIStringSetContext(Map<Integer,Set<String>> stringSets)
            throws IOException {
        //count
        writeInt(stringSets.size());
        for (Entry<Integer,Set<String>> entry : stringSets.entrySet()) {
            //context id
            writeInt(entry.getKey());
            // Each set is written as its own count followed by its strings, nested inside the
            // outer count.
            Set<String> values = entry.getValue();
            //item count
            writeInt(values.size());
            for (String s : values) {
                writeString(s);
            }
        }
    }
    
    /**
     * Encodes contexts with Integer Map values.
     * 
     * @param intMaps the Integer Map context
     * @throws IOException if an I/O error occurs
     */
    protected void writeAIIntegerMapContext(Map<Integer,Map<String,Long>> intMaps)
            throws IOException {
        //count
        writeInt(intMaps.size());
        for (Entry<Integer,Map<String,Long>> entry : intMaps.entrySet()) {
            //context key
            writeInt(entry.getKey());
            Map<String,Long> intMap = entry.getValue();
            //map size
            writeInt(intMap.size());
            // Inner map values go through writeOptionalLong, so a null value survives as an absent
            // entry.
            for (Entry<String,Long> mapEntry : intMap.entrySet()) {
                //map key
                writeString(mapEntry.getKey());
                //map value
                writeOptionalLong(mapEntry.getValue());
            }
        }
    }
    
    /**
     * Encodes contexts with Integer List values.
     * 
     * @param intLists the Integer List context
     * @throws IOException if an I/O error occurs
     */
    protected void writeAIIntegerListContext(Map<Integer,List<Long>> intLists)
            throws IOException {
        //count
        writeInt(intLists.size());
        for (Entry<Integer,List<Long>> entry : intLists.entrySet()) {
            //context key
            writeInt(entry.getKey());
            List<Long> intList = entry.getValue();
            //list size
            writeInt(intList.size());
            // List items may be null; each item carries its own presence byte.
            for (Long item : intList) {
                //list value
                writeOptionalLong(item);
            }
        }
    }
    
    /**
     * Encodes contexts with Double List values.
     * 
     * @param dblLists the Double List context
     * @throws IOException if an I/O error occurs
     */
    protected void writeAIDoubleListContext(Map<Integer,List<Double>> dblLists)
            throws IOException {
        //count
        writeInt(dblLists.size());
        for (Entry<Integer,List<Double>> entry : dblLists.entrySet()) {
            //context key
            writeInt(entry.getKey());
            List<Double> dblList = entry.getValue();
            //list size
            writeInt(dblList.size());
            // Double list items may be null, each behind a presence byte.
            for (Double item : dblList) {
                //list value
                writeOptionalDouble(item);
            }
        }
    }
    
    /**
     * Encodes GalacticModel data not constituent in FactionFleets.
     * 
     * @param dto the GalacticModelSaveData to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeGalacticModelSaveData(GalacticModelSaveData dto)
            throws IOException {
        //scanned systems
        writeUIDs(dto.getScannedSystemUIDs());
        //noted systems
        writeUIDs(dto.getDetectedSystemUIDs());
        //sov claims
        writeClaims(dto.getSovereigntyClaims());
        //conquest claims
        writeConquestClaims(dto.getConquestClaims());
    }
    
    /**
     * Encodes claims.
     * 
     * @param claims the claims to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeClaims(Map<String,Map<String,Long>> claims)
            throws IOException {
        //count
        writeInt(claims.size());
        for (Entry<String,Map<String,Long>> entry : claims.entrySet()) {
            // Nested layout: the outer key, then the inner count, then the inner key/long pairs.
            // Inner values are plain longs with no presence flag.
            writeString(entry.getKey());
            Map<String,Long> map = entry.getValue();
            writeInt(map.size());
            for (Entry<String,Long> e : map.entrySet()) {
                writeString(e.getKey());
                writeLong(e.getValue());
            }
        }
    }
    
    /**
     * Encodes conquest claims.
     * 
     * @param claims the conquest claims to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeConquestClaims(Map<String,Pair<String,Long>> claims)
    throws IOException {
        //count
        writeInt(claims.size());
        for (Entry<String,Pair<String,Long>> entry : claims.entrySet()) {
            writeString(entry.getKey());
            Pair<String,Long> p = entry.getValue();
            // A conquest claim is written as key, pair key, then pair value. The pair value must
            // be non-null because it is written as a plain long.
            writeString(p.getKey());
            writeLong(p.getValue());
        }
    }
    
    /**
     * Encodes system UIDs.
     * 
     * @param uids the UIDs to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeUIDs(Set<String> uids) throws IOException {
        //count
        writeInt(uids.size());
        // System UIDs are written in the set's iteration order, each with a presence byte.
        for (String systemUID : uids) {
            writeString(systemUID);
        }
    }
    
    /**
     * Encodes named objects.
     * 
     * @param namedObjects the named objects
     * @throws IOException if an I/O error occurs
     */
    protected void writeNamedObjects(Map<String,String> namedObjects)
            throws IOException {
        //count
        writeInt(namedObjects.size());
        for (Entry<String,String> entry : namedObjects.entrySet()) {
            //uid
            writeString(entry.getKey());
            //name
            writeString(entry.getValue());
        }
    }
    
    /*
     * FLEETS
     */
    
    /**
     * Encodes fleets.
     * 
     * @param faction the faction whose fleets to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFleets(Faction faction) throws IOException {
        // The fleet count comes first. Each fleet then receives the owning faction so that
        // writeFleet can pick the player or non-player layout.
        List<Fleet> fleets = faction.getFleets();
        //count
        writeInt(fleets.size());
        for (Fleet f : fleets) {
            writeFleet(faction, f);
        }
    }
    
    /**
     * Encodes agents.
     * 
     * @param agents the List of Agents to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeAgents(List<Agent> agents) throws IOException {
        //count
        writeInt(agents.size());
        for (Agent a : agents) {
            writeAgent(a);
        }
    }
    
    /**
     * Encodes a player route constraint.
     * 
     * @param routeConstraint the route constraint to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeRouteConstraint(PlayerRouteConstraint routeConstraint)
            throws IOException {
        //name (or null)
        writeString(routeConstraint == null ? null : routeConstraint.getName());
    }
    
    /**
     * Encodes a Fleet.
     * 
     * @param faction the faction owning the fleet
     * @param fleet the Fleet to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFleet(Faction faction, Fleet fleet) throws IOException {
        //descriptor
        writeFleetDescriptor(fleet.getDescriptor());
        //route constraint
        writeRouteConstraint(fleet.getRouteConstraint());
        //manifest limit id
        writeString(fleet.getFreightStoreLimitID());
        //manifest
        writeFreightStore(fleet.getFreightStore());
        //navigation configuration
        writeNavigationalConfiguration(fleet.getNavigationalConfiguration());
        //motion segments
        writeMotionSegments(fleet.getMotionSegments());
        //system uid
        writeString(fleet.getSystemUID());
        //planet uid
        writeString(fleet.getLinkedPlanetUID());
        //designation
        writeDesignation(fleet.getDesignation());
        //orbiting configuration
        writeOrbitingConfiguration(fleet.getOrbitingConfiguration());
        //task
        writeFleetTask(fleet.getTask());
        //flags
        writeInt(fleet.getFlags());
        //constituent fleet models
        writeFleetMembers(fleet.getConstituents());
        //contextually significant data
        writeAIStringContext(fleet.getAIStringContext());
        writeAIIntegerContext(fleet.getAIIntegerContext());
        writeAIStringSetContext(fleet.getAIStringSetContext());
        // Player fleets add inhabitants, supplies and luxuries. All other fleets write only the
        // tracked DIAN long. The reader must branch on the same player test.
        if (faction.isPlayerFaction()) {
            //inhabitant data
            writeInhabitants(fleet.getInhabitantData());
            //replenishments
            writeLong(fleet.getReplenishments());
            //spares
            writeLong(fleet.getSpares());
            //nova munitions remainder
            writeLong(fleet.getMunitionsNovaRemainder());
            //complex nova munitions remainder
            writeLong(fleet.getMunitionsComplexNovaRemainder());
            //antimatter munitions remainder
            writeLong(fleet.getMunitionsAntimatterRemainder());
            //collapsed antimatter munitions remainder
            writeLong(fleet.getMunitionsCollapsedAntimatterRemainder());
            //mirror field munitions remainder
            writeLong(fleet.getMunitionsMirrorFieldRemainder());
            //ablative armour munitions remainder
            writeLong(fleet.getMunitionsAblativeArmourRemainder());
            //hull repair remainder
            writeLong(fleet.getHullRepairRemainder());
            //cultural factor
            writeInt(fleet.getCulturalFactor());
            //last spares replenishment date
            writeLong(fleet.getLastSparesTime());
            //luxuries
            Map<FreightType,Long> luxuries = fleet.getLuxuries();
            //luxuries count
            writeInt(luxuries.size());
            // Luxuries are keyed by FreightType name, and their amounts are plain longs.
            for (Entry<FreightType,Long> entry : luxuries.entrySet()) {
                //luxury type
                writeString(entry.getKey().name());
                //luxury amount
                writeLong(entry.getValue());
            }
        } else {
            //DIAN
            writeLong(fleet.getTrackedDian());
        }
    }
    
    /**
     * Encodes inhabitants of a fleet.
     * 
     * @param inhabitants the inhabitants to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeInhabitants(Collection<InhabitantDatum> inhabitants)
            throws IOException {
        //count
        writeInt(inhabitants.size());
        // One record per age group: the age as an int, then the male and female counts as longs.
        for (InhabitantDatum i : inhabitants) {
            //age
            writeInt(i.getAge());
            //male
            writeLong(i.getMale());
            //female
            writeLong(i.getFemale());
        }
    }
    
    /**
     * Encodes fleet members (constituent ships).
     * 
     * @param shipModels the constituent ship models
     * @throws IOException if an I/O error occurs
     */
    protected void writeFleetMembers(Collection<FleetMember> shipModels)
            throws IOException {
        //count
        writeInt(shipModels.size());
        for (FleetMember s : shipModels) {
            writeFleetMember(s);
        }
    }
    
    /**
     * Encodes a fleet member.
     * 
     * @param shipModel the FleetMember to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFleetMember(FleetMember shipModel) throws IOException {
        // The fleet member tag decides the layout. A default member carries a full hull model; the
        // lightweight kinds carry only design or template references plus counters.
        if (shipModel instanceof DefaultFleetMember) {
            DefaultFleetMember df = (DefaultFleetMember)shipModel;
            writeByte(FLEETMEMBER_DEFAULT);
            //uid
            writeLong(df.getUID());
            //name
            writeString(df.getName());
            //hull model
            writeHullModel(df.getHullModel());
            //docked with
            writeOptionalLong(df.getDockedWithUID());
            //designation
            writeDesignation(df.getDesignation());
        } else if (shipModel instanceof LightweightMobileFleetMember) {
            // A lightweight mobile member references its design by UID instead of carrying a hull
            // model.
            LightweightMobileFleetMember lm = (LightweightMobileFleetMember)shipModel;
            writeByte(FLEETMEMBER_LIGHTWEIGHT_MOBILE);
            //uid
            writeLong(lm.getUID());
            //design uid
            writeString(lm.getDesignUID());
            //docked with
            writeOptionalLong(lm.getDockedWithUID());
            //damage
            writeLong(lm.getDamage());
        } else if (shipModel instanceof LightweightBaseFleetMember) {
            // A lightweight base member stores its module counts and construction completion time
            // directly.
            LightweightBaseFleetMember lb = (LightweightBaseFleetMember)shipModel;
            writeByte(FLEETMEMBER_LIGHTWEIGHT_BASE);
            //uid
            writeLong(lb.getUID());
            //template id
            writeString(lb.getTemplateID());
            //modules
            writeLong(lb.getModules());
            //damage
            writeLong(lb.getDamage());
            //desired modules
            writeLong(lb.getDesiredModules());
            //construction completion time
            writeLong(lb.getConstructionCompletionTimeMillans());
        } else
            throw new IllegalArgumentException("Cannot encode "+shipModel.getClass());
    }
    
    /**
     * Encodes a fleet member hull model.
     * 
     * @param hullModel the hull model to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeHullModel(FleetMemberHullModel hullModel)
            throws IOException {
        // Mobile hulls write their type and volume. Station and base hulls write a nullable
        // resource type instead, and have no type or volume. After that, all three layouts share
        // the same tail.
        if (hullModel instanceof MobileFleetMemberHullModel) {
            writeByte(HULL_MOBILE);
            //hull type
            writeString(hullModel.getType());
            //hull type class
            writeString(hullModel.getTypeClass());
            //volume
            writeLong(hullModel.getVolume());
            //installations
            writeInstallation(hullModel.getInstallation());
            //hardpoints
            writeHardpoints(hullModel.getHardpoints());
            //munitions
            writeMunitionModel(hullModel.getMunitionModel());
            //attributes
            writeAttributes(hullModel.getAttributeModel());
            //skills
            writeSkillModel(hullModel.getSkillModel());
        } else if (hullModel instanceof StationFleetMemberHullModel) {
            writeByte(HULL_STATION);
            //resource type
            ResourceType rt = 
                    ((StationFleetMemberHullModel)hullModel).getResourceType();
            // A missing resource type is written as a null string.
            writeString(rt == null ? null : rt.name());
            //hull type class
            writeString(hullModel.getTypeClass());
            //installations
            writeInstallation(hullModel.getInstallation());
            //hardpoints
            writeHardpoints(hullModel.getHardpoints());
            //munitions
            writeMunitionModel(hullModel.getMunitionModel());
            //attributes
            writeAttributes(hullModel.getAttributeModel());
            //skills
            writeSkillModel(hullModel.getSkillModel());
        } else if (hullModel instanceof BaseFleetMemberHullModel) {
            writeByte(HULL_BASE);
            //resource type
            ResourceType rt = 
                    ((BaseFleetMemberHullModel)hullModel).getResourceType();
            // Same layout as a station hull, but under the HULL_BASE tag.
            writeString(rt == null ? null : rt.name());
            //hull type class
            writeString(hullModel.getTypeClass());
            //installations
            writeInstallation(hullModel.getInstallation());
            //hardpoints
            writeHardpoints(hullModel.getHardpoints());
            //munitions
            writeMunitionModel(hullModel.getMunitionModel());
            //attributes
            writeAttributes(hullModel.getAttributeModel());
            //skills
            writeSkillModel(hullModel.getSkillModel());
        } else
            throw new IllegalArgumentException("Cannot encode "+hullModel.getClass());
    }
    
    /**
     * Encodes installations.
     * 
     * @param inst the installation model to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeInstallation(Installation inst) throws IOException {
        //real estate model
        writeRealEstateModel(inst.getRealEstateModel());
        //equipment model
        writeEquipmentModel(inst.getEquipmentBayModel());
        //industrial model
        writeIndustrialModel(inst.getIndustrialModel());
        //research model
        writeResearchModel(inst.getResearchModel());
        //cargo bay model
        writeCargoBayModel(inst.getCargoBayModel());
        //docking model
        writeDockModel(inst.getDockModel());
        //shipyard model
        writeShipyardModel(inst.getShipyardModel());
        //accommodation model
        writeAccommodationModel(inst.getAccommodationModel());
        //recreation model
        writeRecreationModel(inst.getRecreationModel());
    }
    
    /**
     * Encodes baseline space occupied by a mobile hull and its installations.
     * 
     * @param ream the installation real estate model to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeRealEstateModel(InstallationRealEstateModel ream)
            throws IOException {
        //standard equivalent modules
        writeLong(ream.getModules());
        //allocated modules
        writeLong(ream.getAllocatedModules());
        //pending scaling modules
        writeLong(ream.getPendingModules());
        //pending module construction time
        writeLong(ream.getPendingModulesConstructionTimeMillans());
        //pending module completion time
        writeLong(ream.getPendingModulesCompletionTimeMillans());
        //real estate damage
        writeLong(ream.getDamage());
        //construction suspended flag
        writeBoolean(ream.isConstructionSuspended());
    }
    
    /**
     * Encodes a fleet member equipment model.
     * 
     * @param eqModel the installation equipment model to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeEquipmentModel(InstallationEquipmentBayModel eqModel)
            throws IOException {
        //standard equivalent modules
        writeLong(eqModel.getModules());
        //specified modules
        writeLong(eqModel.getSpecifiedModules());
        //allocated modules
        writeLong(eqModel.getAllocatedModules());
        //pending scaling modules
        writeLong(eqModel.getPendingModules());
        //pending module construction time
        writeLong(eqModel.getPendingModulesConstructionTimeMillans());
        //pending module completion time
        writeLong(eqModel.getPendingModulesCompletionTimeMillans());
        //equipment
        List<Equipment> equipment = eqModel.getEquipment();
        //equipment
        writeEquipment(equipment);
    }
    
    /**
     * Encodes a docking model.
     * 
     * @param dkModel the installation dock model to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeDockModel(InstallationDockModel dkModel)
            throws IOException {
        //standard equivalent modules
        writeLong(dkModel.getModules());
        //specified modules
        writeLong(dkModel.getSpecifiedModules());
        //allocated modules
        writeLong(dkModel.getAllocatedModules());
        //pending scaling modules
        writeLong(dkModel.getPendingModules());
        //pending module construction time
        writeLong(dkModel.getPendingModulesConstructionTimeMillans());
        //pending module completion time
        writeLong(dkModel.getPendingModulesCompletionTimeMillans());
    }
    
    /**
     * Encodes a cargo bay model.
     * 
     * @param cbModel the installation cargo bay model to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeCargoBayModel(InstallationCargoBayModel cbModel)
            throws IOException {
        //standard equivalent modules
        writeLong(cbModel.getModules());
        //specified modules
        writeLong(cbModel.getSpecifiedModules());
        //allocated modules
        writeLong(cbModel.getAllocatedModules());
        //pending scaling modules
        writeLong(cbModel.getPendingModules());
        //pending module construction time
        writeLong(cbModel.getPendingModulesConstructionTimeMillans());
        //pending module completion time
        writeLong(cbModel.getPendingModulesCompletionTimeMillans());
    }
    
    /**
     * Encodes an accommodation model.
     * 
     * @param acModel the installation accommodation model to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeAccommodationModel(InstallationAccommodationModel acModel)
            throws IOException {
        //standard equivalent modules
        writeLong(acModel.getModules());
        //specified modules
        writeLong(acModel.getSpecifiedModules());
        //allocated modules
        writeLong(acModel.getAllocatedModules());
        //pending scaling modules
        writeLong(acModel.getPendingModules());
        //pending module construction time
        writeLong(acModel.getPendingModulesConstructionTimeMillans());
        //pending module completion time
        writeLong(acModel.getPendingModulesCompletionTimeMillans());
    }
    
    /**
     * Encodes a recreation model.
     * 
     * @param rcModel the installation recreation model to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeRecreationModel(InstallationRecreationModel rcModel)
            throws IOException {
        //standard equivalent modules
        writeLong(rcModel.getModules());
        //specified modules
        writeLong(rcModel.getSpecifiedModules());
        //allocated modules
        writeLong(rcModel.getAllocatedModules());
        //pending scaling modules
        writeLong(rcModel.getPendingModules());
        //pending module construction time
        writeLong(rcModel.getPendingModulesConstructionTimeMillans());
        //pending module completion time
        writeLong(rcModel.getPendingModulesCompletionTimeMillans());
    }
    
    /**
     * Encodes an industrial model.
     * 
     * @param imModel the installation industrial model to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeIndustrialModel(InstallationIndustrialModel imModel)
            throws IOException {
        //standard equivalent modules
        writeLong(imModel.getModules());
        //specified modules
        writeLong(imModel.getSpecifiedModules());
        //allocated modules
        writeLong(imModel.getAllocatedModules());
        //pending scaling modules
        writeLong(imModel.getPendingModules());
        //pending module construction time
        writeLong(imModel.getPendingModulesConstructionTimeMillans());
        //pending module completion time
        writeLong(imModel.getPendingModulesCompletionTimeMillans());
        //factories
        List<Factory> factories = imModel.getFactories();
        //factories
        writeFactories(factories);
    }
    
    /**
     * Encodes a research model.
     * 
     * @param resModel the installation research model to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeResearchModel(InstallationResearchModel resModel)
            throws IOException {
        //standard equivalent modules
        writeLong(resModel.getModules());
        //specified modules
        writeLong(resModel.getSpecifiedModules());
        //allocated modules
        writeLong(resModel.getAllocatedModules());
        //pending scaling modules
        writeLong(resModel.getPendingModules());
        //pending module construction time
        writeLong(resModel.getPendingModulesConstructionTimeMillans());
        //pending module completion time
        writeLong(resModel.getPendingModulesCompletionTimeMillans());
        //facilities
        List<Facility> facilities = resModel.getFacilities();
        //facilities
        writeFacilities(facilities);
    }
    
    /**
     * Encodes a shipyard model.
     * 
     * @param sbModel the installation shipyard model to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeShipyardModel(InstallationShipyardModel sbModel)
            throws IOException {
        //standard equivalent modules
        writeLong(sbModel.getModules());
        //specified modules
        writeLong(sbModel.getSpecifiedModules());
        //allocated modules
        writeLong(sbModel.getAllocatedModules());
        //pending scaling modules
        writeLong(sbModel.getPendingModules());
        //pending module construction time
        writeLong(sbModel.getPendingModulesConstructionTimeMillans());
        //pending module completion time
        writeLong(sbModel.getPendingModulesCompletionTimeMillans());
        // Shipyard contents are the pending constructions, written after the six module fields.
        List<MobileHullConstruction> contents = sbModel.getContents();
        //pending constructions
        writeConstructions(contents);
    }
    
    /**
     * Encodes a list of pending constructions.
     * 
     * @param constructions a List of pending constructions to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeConstructions(List<MobileHullConstruction> constructions)
            throws IOException {
        //count
        writeInt(constructions.size());
        // Each construction nests a full installation, so saves grow with the number of queued
        // builds.
        for (MobileHullConstruction ehc : constructions) {
            writeMobileHullConstruction(ehc);
        }
    }
    
    /**
     * Encodes a shipyard construction.
     * 
     * @param ehc the MobileHullConstruction to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeMobileHullConstruction(MobileHullConstruction ehc)
            throws IOException {
        //ship uid
        writeLong(ehc.getShipUID());
        //type
        writeString(ehc.getType());
        //type class
        writeString(ehc.getTypeClass());
        //name
        writeString(ehc.getName());
        //volume
        writeLong(ehc.getVolume());
        //installation construction
        writeInstallationConstruction(ehc.getInstallationConstruction());
        //hardpoints
        writeHardpoints(ehc.getHardpoints());
        //attributes
        writeAttributes(ehc.getAttributeModel());
        //designation
        writeDesignation(ehc.getDesignation());
    }
    
    /**
     * Encodes installation construction parameters.
     * 
     * @param ic the InstallationConstruction to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeInstallationConstruction(InstallationConstruction ic)
            throws IOException {
        //installation design
        writeInstallationDesign(ic.getInstallationDesign());
        //installation bases
        writeInstallation(ic.getInstallation());
    }
    
    /**
     * Encodes equipment items.
     * 
     * @param equipment the equipment to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeEquipment(List<Equipment> equipment) throws IOException {
        //count
        writeInt(equipment.size());
        for (Equipment item : equipment) {
            writeEquipmentItem(item);
        }
    }
    
    /**
     * Encodes an equipment item.
     * 
     * @param equipment the Equipment to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeEquipmentItem(Equipment equipment) throws IOException {
        //equipment type
        writeString(equipment.getEquipmentType().name());
        //modules (standard equivalent) installed
        writeLong(equipment.getModules());
        //specified modules (standard equivalent)
        writeLong(equipment.getSpecifiedModules());
        //allocated modules (standard equivalent)
        writeLong(equipment.getAllocatedModules());
        //pending scaling modules
        writeLong(equipment.getPendingModules());
        //pending scaling construction time
        writeLong(equipment.getPendingModulesConstructionTimeMillans());
        //pending scaling completion time
        writeLong(equipment.getPendingModulesCompletionTimeMillans());
        //construction suspended flag
        writeBoolean(equipment.isConstructionSuspended());
    }
    
    /**
     * Encodes an industrial installation factories.
     * 
     * @param factories the factories to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFactories(List<Factory> factories) throws IOException {
        //count
        writeInt(factories.size());
        for (Factory f : factories) {
            writeFactory(f);
        }
    }
    
    /**
     * Encodes a factory.
     * 
     * @param factory the Factory to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFactory(Factory factory) throws IOException {
        // Every factory kind shares the same 15-field prefix. Refinery then adds an int remainder
        // and extraction adds a double remainder. The other kinds add nothing.
        if (factory instanceof AgricultureFactory) {
            AgricultureFactory agfact = (AgricultureFactory)factory;
            writeByte(FACTORY_AGRICULTURE);
            //modules
            writeLong(agfact.getModules());
            //specified modules
            writeLong(agfact.getSpecifiedModules());
            //allocated modules
            writeLong(agfact.getAllocatedModules());
            //pending modules
            writeLong(agfact.getPendingModules());
            //pending modules start time
            writeLong(agfact.getPendingModulesConstructionTimeMillans());
            //pending modules completion time
            writeLong(agfact.getPendingModulesCompletionTimeMillans());
            //desired specialization
            writeSpecialization(agfact.getDesiredSpecialization());
            //specialization
            writeSpecialization(agfact.getSpecialization());
            //task
            writeFactoryTask(agfact.getTask());
            //manufacturing suspended flag
            writeBoolean(agfact.isManufacturingSuspended());
            //construction suspended flag
            writeBoolean(agfact.isConstructionSuspended());
            //efficiency model
            writeEfficiencyModel(agfact.getEfficiencyModel());
            //utilization model
            writeUtilizationModel(agfact.getUtilizationModel());
        } else if (factory instanceof ChemicalFactory) {
            ChemicalFactory cfact = (ChemicalFactory)factory;
            writeByte(FACTORY_CHEMICAL);
            //modules
            writeLong(cfact.getModules());
            //specified modules
            writeLong(cfact.getSpecifiedModules());
            //allocated modules
            writeLong(cfact.getAllocatedModules());
            //pending modules
            writeLong(cfact.getPendingModules());
            //pending modules start time
            writeLong(cfact.getPendingModulesConstructionTimeMillans());
            //pending modules completion time
            writeLong(cfact.getPendingModulesCompletionTimeMillans());
            //desired specialization
            writeSpecialization(cfact.getDesiredSpecialization());
            //specialization
            writeSpecialization(cfact.getSpecialization());
            //task
            writeFactoryTask(cfact.getTask());
            //manufacturing suspended flag
            writeBoolean(cfact.isManufacturingSuspended());
            //construction suspended flag
            writeBoolean(cfact.isConstructionSuspended());
            //efficiency model
            writeEfficiencyModel(cfact.getEfficiencyModel());
            //utilization model
            writeUtilizationModel(cfact.getUtilizationModel());
        } else if (factory instanceof ComponentFactory) {
            ComponentFactory comfact = (ComponentFactory)factory;
            writeByte(FACTORY_COMPONENT);
            //modules
            writeLong(comfact.getModules());
            //specified modules
            writeLong(comfact.getSpecifiedModules());
            //allocated modules
            writeLong(comfact.getAllocatedModules());
            //pending modules
            writeLong(comfact.getPendingModules());
            //pending modules start time
            writeLong(comfact.getPendingModulesConstructionTimeMillans());
            //pending modules completion time
            writeLong(comfact.getPendingModulesCompletionTimeMillans());
            //desired specialization
            writeSpecialization(comfact.getDesiredSpecialization());
            //specialization
            writeSpecialization(comfact.getSpecialization());
            //task
            writeFactoryTask(comfact.getTask());
            //manufacturing suspended flag
            writeBoolean(comfact.isManufacturingSuspended());
            //construction suspended flag
            writeBoolean(comfact.isConstructionSuspended());
            //efficiency model
            writeEfficiencyModel(comfact.getEfficiencyModel());
            //utilization model
            writeUtilizationModel(comfact.getUtilizationModel());
        } else if (factory instanceof MaterialsFactory) {
            MaterialsFactory matfact = (MaterialsFactory)factory;
            writeByte(FACTORY_MATERIALS);
            //modules
            writeLong(matfact.getModules());
            //specified modules
            writeLong(matfact.getSpecifiedModules());
            //allocated modules
            writeLong(matfact.getAllocatedModules());
            //pending modules
            writeLong(matfact.getPendingModules());
            //pending modules start time
            writeLong(matfact.getPendingModulesConstructionTimeMillans());
            //pending modules completion time
            writeLong(matfact.getPendingModulesCompletionTimeMillans());
            //desired specialization
            writeSpecialization(matfact.getDesiredSpecialization());
            //specialization
            writeSpecialization(matfact.getSpecialization());
            //task
            writeFactoryTask(matfact.getTask());
            //manufacturing suspended flag
            writeBoolean(matfact.isManufacturingSuspended());
            //construction suspended flag
            writeBoolean(matfact.isConstructionSuspended());
            //efficiency model
            writeEfficiencyModel(matfact.getEfficiencyModel());
            //utilization model
            writeUtilizationModel(matfact.getUtilizationModel());
        } else if (factory instanceof MunitionsFactory) {
            MunitionsFactory majfact = (MunitionsFactory)factory;
            writeByte(FACTORY_MUNITIONS);
            //modules
            writeLong(majfact.getModules());
            //specified modules
            writeLong(majfact.getSpecifiedModules());
            //allocated modules
            writeLong(majfact.getAllocatedModules());
            //pending modules
            writeLong(majfact.getPendingModules());
            //pending modules start time
            writeLong(majfact.getPendingModulesConstructionTimeMillans());
            //pending modules completion time
            writeLong(majfact.getPendingModulesCompletionTimeMillans());
            //desired specialization
            writeSpecialization(majfact.getDesiredSpecialization());
            //specialization
            writeSpecialization(majfact.getSpecialization());
            //task
            writeFactoryTask(majfact.getTask());
            //manufacturing suspended flag
            writeBoolean(majfact.isManufacturingSuspended());
            //construction suspended flag
            writeBoolean(majfact.isConstructionSuspended());
            //efficiency model
            writeEfficiencyModel(majfact.getEfficiencyModel());
            //utilization model
            writeUtilizationModel(majfact.getUtilizationModel());
        } else if (factory instanceof ProductFactory) {
            ProductFactory profact = (ProductFactory)factory;
            writeByte(FACTORY_PRODUCT);
            //modules
            writeLong(profact.getModules());
            //specified modules
            writeLong(profact.getSpecifiedModules());
            //allocated modules
            writeLong(profact.getAllocatedModules());
            //pending modules
            writeLong(profact.getPendingModules());
            //pending modules start time
            writeLong(profact.getPendingModulesConstructionTimeMillans());
            //pending modules completion time
            writeLong(profact.getPendingModulesCompletionTimeMillans());
            //desired specialization
            writeSpecialization(profact.getDesiredSpecialization());
            //specialization
            writeSpecialization(profact.getSpecialization());
            //task
            writeFactoryTask(profact.getTask());
            //manufacturing suspended flag
            writeBoolean(profact.isManufacturingSuspended());
            //construction suspended flag
            writeBoolean(profact.isConstructionSuspended());
            //efficiency model
            writeEfficiencyModel(profact.getEfficiencyModel());
            //utilization model
            writeUtilizationModel(profact.getUtilizationModel());
        } else if (factory instanceof RefineryFactory) {
            RefineryFactory refact = (RefineryFactory)factory;
            writeByte(FACTORY_REFINERY);
            //modules
            writeLong(refact.getModules());
            //specified modules
            writeLong(refact.getSpecifiedModules());
            //allocated modules
            writeLong(refact.getAllocatedModules());
            //pending modules
            writeLong(refact.getPendingModules());
            //pending modules start time
            writeLong(refact.getPendingModulesConstructionTimeMillans());
            //pending modules completion time
            writeLong(refact.getPendingModulesCompletionTimeMillans());
            //desired specialization
            writeSpecialization(refact.getDesiredSpecialization());
            //specialization
            writeSpecialization(refact.getSpecialization());
            //task
            writeFactoryTask(refact.getTask());
            //manufacturing suspended flag
            writeBoolean(refact.isManufacturingSuspended());
            //construction suspended flag
            writeBoolean(refact.isConstructionSuspended());
            //efficiency model
            writeEfficiencyModel(refact.getEfficiencyModel());
            //utilization model
            writeUtilizationModel(refact.getUtilizationModel());
            //refining remainder
            writeInt(refact.getRefiningRemainder());
        } else if (factory instanceof ResourceExtractionFactory) {
            // Extraction keeps its remainder as a double, whereas refinery keeps an int.
            ResourceExtractionFactory rxfact = (ResourceExtractionFactory)factory;
            writeByte(FACTORY_EXTRACTION);
            //modules
            writeLong(rxfact.getModules());
            //specified modules
            writeLong(rxfact.getSpecifiedModules());
            //allocated modules
            writeLong(rxfact.getAllocatedModules());
            //pending modules
            writeLong(rxfact.getPendingModules());
            //pending modules start time
            writeLong(rxfact.getPendingModulesConstructionTimeMillans());
            //pending modules completion time
            writeLong(rxfact.getPendingModulesCompletionTimeMillans());
            //desired specialization
            writeSpecialization(rxfact.getDesiredSpecialization());
            //specialization
            writeSpecialization(rxfact.getSpecialization());
            //task
            writeFactoryTask(rxfact.getTask());
            //manufacturing suspended flag
            writeBoolean(rxfact.isManufacturingSuspended());
            //construction suspended flag
            writeBoolean(rxfact.isConstructionSuspended());
            //efficiency model
            writeEfficiencyModel(rxfact.getEfficiencyModel());
            //utilization model
            writeUtilizationModel(rxfact.getUtilizationModel());
            //extraction remainder
            writeDouble(rxfact.getRemainder());
        } else if (factory instanceof SupplyFactory) {
            SupplyFactory spfact = (SupplyFactory)factory;
            writeByte(FACTORY_SUPPLY);
            //modules
            writeLong(spfact.getModules());
            //specified modules
            writeLong(spfact.getSpecifiedModules());
            //allocated modules
            writeLong(spfact.getAllocatedModules());
            //pending modules
            writeLong(spfact.getPendingModules());
            //pending modules start time
            writeLong(spfact.getPendingModulesConstructionTimeMillans());
            //pending modules completion time
            writeLong(spfact.getPendingModulesCompletionTimeMillans());
            //desired specialization
            writeSpecialization(spfact.getDesiredSpecialization());
            //specialization
            writeSpecialization(spfact.getSpecialization());
            //task
            writeFactoryTask(spfact.getTask());
            //manufacturing suspended flag
            writeBoolean(spfact.isManufacturingSuspended());
            //construction suspended flag
            writeBoolean(spfact.isConstructionSuspended());
            //efficiency model
            writeEfficiencyModel(spfact.getEfficiencyModel());
            //utilization model
            writeUtilizationModel(spfact.getUtilizationModel());
        } else
            throw new IllegalArgumentException("Cannot encode "+factory.getClass());
    }
    
    /**
     * Encodes a factory task.
     * 
     * @param factoryTask the FactoryTask to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFactoryTask(FactoryTask factoryTask)
            throws IOException {
        // A null task is written as the tag byte alone.
        if (factoryTask == null)
            writeByte(FACTORYTASK_NULL);
        else if (factoryTask instanceof FactoryManufacturingTask) {
            // A manufacturing task writes its output item, duration and completion time.
            FactoryManufacturingTask fmtask = (FactoryManufacturingTask)factoryTask;
            writeByte(FACTORYTASK_MANUFACTURE);
            //output
            writeFreightItem(fmtask.getOutput());
            //task duration
            writeLong(fmtask.getTaskDurationMillans());
            //completion time
            writeLong(fmtask.getCompletionTimeMillans());
        } else if (factoryTask instanceof FactorySpecializationTask) {
            FactorySpecializationTask fstask = (FactorySpecializationTask)factoryTask;
            writeByte(FACTORYTASK_SPECIALIZE);
            //pending specialization
            writeSpecialization(fstask.getPendingSpecialization());
            //task duration
            writeLong(fstask.getTaskDurationMillans());
            //completion time
            writeLong(fstask.getCompletionTimeMillans());
        } else if (factoryTask instanceof FactoryBufferedTask) {
            // A buffered task writes only its output item, with no timing fields.
            FactoryBufferedTask fbtask = (FactoryBufferedTask)factoryTask;
            writeByte(FACTORYTASK_BUFFERED);
            //output
            writeFreightItem(fbtask.getOutput());
        } else
            throw new IllegalArgumentException("Cannot encode "+factoryTask.getClass());
    }
    
    /**
     * Encodes an efficiency model.
     * 
     * @param efficiencyModel the FactoryEfficiencyModel to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeEfficiencyModel(FactoryEfficiencyModel efficiencyModel)
            throws IOException {
        // The override efficiency is optional. When none is set, the efficiency lock is written as
        // an absent double.
        Efficiency efficiency = efficiencyModel.getOverrideEfficiency();
        //modules used
        writeDouble(efficiencyModel.getModulesUsed());
        //modules available
        writeDouble(efficiencyModel.getModulesAvailable());
        //working duration
        writeLong(efficiencyModel.getWorkingDurationMillans());
        //blocked duration
        writeLong(efficiencyModel.getBlockedDurationMillans());
        //blocked start time
        writeLong(efficiencyModel.getBlockedStartMillans());
        //last update time
        writeLong(efficiencyModel.getLastReductionMillans());
        //efficiency lock
        writeOptionalDouble(efficiency == null ? null : Double.valueOf(efficiency.getEfficiency()));
    }
    
    /**
     * Encodes a factory utilization model.
     * 
     * @param utilizationModel the FactoryUtilizationModel to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeUtilizationModel(FactoryUtilizationModel utilizationModel)
            throws IOException {
        //work duration
        writeLong(utilizationModel.getWorkDurationMillans());
        //idle duration
        writeLong(utilizationModel.getIdleDurationMillans());
        //work end time
        writeLong(utilizationModel.getLastWorkEndMillans());
        //last update time
        writeLong(utilizationModel.getLastReductionMillans());
    }
    
    /**
     * Encodes a specialization (nullable FreightType).
     * 
     * @param specialization the specialization to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeSpecialization(FreightType specialization)
            throws IOException {
        //present flag
        if (specialization == null)
            writeBoolean(false);
        else {
            // Presence byte, then the FreightType name. A specialization written this way reads
            // back by enum name.
            writeBoolean(true);
            //specialization
            writeString(specialization.name());
        }
    }
    
    /**
     * Encodes facilities.
     * 
     * @param facilities the facilities to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFacilities(List<Facility> facilities) throws IOException {
        //count
        writeInt(facilities.size());
        for (Facility f : facilities) {
            writeFacility(f);
        }
    }
    
    /**
     * Encodes a facility.
     * 
     * @param facility the Facility to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFacility(Facility facility) throws IOException {
        // Both facility kinds share the same layout; only the tag tells them apart.
        if (facility instanceof XenoanalysisFacility) {
            XenoanalysisFacility xenofac = (XenoanalysisFacility)facility;
            writeByte(FACILITY_XENOANALYSIS);
            //modules
            writeLong(xenofac.getModules());
            //specified modules
            writeLong(xenofac.getSpecifiedModules());
            //allocated modules
            writeLong(xenofac.getAllocatedModules());
            //pending modules
            writeLong(xenofac.getPendingModules());
            //pending modules start time
            writeLong(xenofac.getPendingModulesConstructionTimeMillans());
            //pending modules completion time
            writeLong(xenofac.getPendingModulesCompletionTimeMillans());
            //desired specialization
            writeProficiency(xenofac.getDesiredSpecialization());
            //specialization
            writeProficiency(xenofac.getSpecialization());
            //task
            writeFacilityTask(xenofac.getTask());
            //suspended flag
            writeBoolean(xenofac.isSuspended());
        } else if (facility instanceof IncrementalResearchFacility) {
            IncrementalResearchFacility resfac = (IncrementalResearchFacility)facility;
            writeByte(FACILITY_INCREMENTAL);
            //modules
            writeLong(resfac.getModules());
            //specified modules
            writeLong(resfac.getSpecifiedModules());
            //allocated modules
            writeLong(resfac.getAllocatedModules());
            //pending modules
            writeLong(resfac.getPendingModules());
            //pending modules start time
            writeLong(resfac.getPendingModulesConstructionTimeMillans());
            //pending modules completion time
            writeLong(resfac.getPendingModulesCompletionTimeMillans());
            //desired specialization
            writeProficiency(resfac.getDesiredSpecialization());
            //specialization
            writeProficiency(resfac.getSpecialization());
            //task
            writeFacilityTask(resfac.getTask());
            //suspended flag
            writeBoolean(resfac.isSuspended());
        } else
            throw new IllegalArgumentException("Cannot encode "+facility.getClass());
    }
    
    /**
     * Encodes a facility task.
     * 
     * @param facilityTask the task to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFacilityTask(FacilityTask facilityTask) throws IOException {
        // A null facility task is written as the tag byte alone.
        if (facilityTask == null)
            writeByte(FACILITYTASK_NULL);
        else if (facilityTask instanceof FacilityResearchTask) {
            FacilityResearchTask frtask = (FacilityResearchTask)facilityTask;
            writeByte(FACILITYTASK_RESEARCH);
            //trials
            writeLong(frtask.getTrials());
            //proficiency
            writeBigDecimal(frtask.getMaterialProficiency());
            //complexity
            writeDouble(frtask.getComplexity());
            //task duration
            writeLong(frtask.getTaskDurationMillans());
            //completion time
            writeLong(frtask.getCompletionTimeMillans());
        } else if (facilityTask instanceof FacilitySpecializationTask) {
            FacilitySpecializationTask fstask = (FacilitySpecializationTask)facilityTask;
            writeByte(FACILITYTASK_SPECIALIZE);
            //pending specialization
            writeProficiency(fstask.getPendingSpecialization());
            //task duration
            writeLong(fstask.getTaskDurationMillans());
            //completion time
            writeLong(fstask.getCompletionTimeMillans());
        } else
            throw new IllegalArgumentException("Cannot encode "+facilityTask.getClass());
    }
    
    /**
     * Encodes a proficiency (nullable).
     * 
     * @param proficiency the proficiency to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeProficiency(Proficiency proficiency) throws IOException {
        // Presence byte, then the Proficiency name.
        if (proficiency == null)
            writeBoolean(false);
        else {
            writeBoolean(true);
            //proficiency
            writeString(proficiency.name());
        }
    }
    
    /**
     * Encodes a FleetMemberMunitionModel.
     * 
     * @param munitionModel the munitions to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeMunitionModel(MunitionModel munitionModel) throws IOException {
        //Nova
        writeLong(munitionModel.getNova());
        //Complex Nova
        writeLong(munitionModel.getComplexNova());
        //Antimatter
        writeLong(munitionModel.getAntimatter());
        //Collapsed Antimatter
        writeLong(munitionModel.getCollapsedAntimatter());
        //Mirror Field
        writeLong(munitionModel.getMirrorField());
        //Ablative Armour
        writeLong(munitionModel.getAblativeArmour());
    }
    
    /**
     * Encodes a SkillModel.
     * 
     * @param skillModel the SkillModel to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeSkillModel(SkillModel skillModel) throws IOException {
        // An EnumMap iterates in enum declaration order, so the entries come out in a stable
        // order.
        EnumMap<Skill,SkillLevel> levels = skillModel.getSkills();
        //count
        writeInt(levels.size());
        for (Map.Entry<Skill,SkillLevel> entry : levels.entrySet()) {
            //skill
            writeString(entry.getKey().name());
            //level
            writeInt(entry.getValue().getMasteryLevel());
            //progress
            writeInt(entry.getValue().getLearningProgress());
        }
    }
    
    /**
     * Encodes hardpoints.
     * 
     * @param mountings the hardpoints to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeHardpoints(MountingList mountings) throws IOException {
        //count
        writeInt(mountings.size());
        // Each hardpoint is written as an optional emplacement, task duration, completion time,
        // status name and damage. There is no tag, so every entry has the same shape.
        for (HardpointModel m : mountings) {
            writeEmplacement(m.getEmplacement());
            writeLong(m.getTaskDurationMillans());
            writeLong(m.getCompletionTimeMillans());
            writeString(m.getStatus().name());
            writeLong(m.getDamage());
        }
    }
    
    /**
     * Encodes an AttributeModel.
     * 
     * @param attributeModel the AttributeModel to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeAttributes(AttributeModel attributeModel) throws IOException {
        // Attributes are written in enum order, as name, level and training progress.
        EnumMap<Attribute,AttributeLevel> levels = attributeModel.getAttributes();
        //count
        writeInt(levels.size());
        for (Map.Entry<Attribute,AttributeLevel> entry : levels.entrySet()) {
            //attribute
            writeString(entry.getKey().name());
            //level
            writeInt(entry.getValue().getLevel());
            //progress
            writeInt(entry.getValue().getTrainingProgress());
        }
    }
    
    /**
     * Encodes an Emplacement.
     * 
     * @param emplacement the Emplacement to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeEmplacement(Emplacement emplacement) throws IOException {
        // An empty hardpoint slot has no emplacement and is written as a single 00 byte.
        if (emplacement == null)
            writeBoolean(false);
        else {
            writeBoolean(true);
            //type
            writeString(emplacement.getType().name());
            //unit size
            writeInt(emplacement.getUnitSize());
            //units
            writeInt(emplacement.getUnits());
        }
    }
    
    /**
     * Encodes a Designation.
     * 
     * @param designation the Designation to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeDesignation(Designation designation) throws IOException {
        //designation
        writeString(designation.name());
    }
    
    /**
     * Encodes MobileHullDesign data.
     * 
     * @param design the MobileHullDesign to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeMobileHullDesign(MobileHullDesign design)
            throws IOException {
        //uid
        writeString(design.getUID());
        //type
        writeString(design.getType());
        //type class
        writeString(design.getTypeClass());
        //prefix
        writeString(design.getNamePrefix());
        //installation design
        writeInstallationDesign(design.getInstallationDesign());
        //mountings
        writeHardpoints(design.getMountings());
        //attributes
        writeAttributes(design.getAttributeModel());
        //class id
        writeInt(design.getNextClassID());
        //designation
        writeDesignation(design.getDesignation());
    }
    
    /**
     * Encodes StaticHullDesign data.
     * 
     * @param design the StaticHullDesign to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeStaticHullDesign(StaticHullDesign design)
            throws IOException {
        //uid
        writeString(design.getUID());
        //type class
        writeString(design.getTypeClass());
        //prefix
        writeString(design.getNamePrefix());
        //installation design
        writeInstallationDesign(design.getInstallationDesign());
        //mountings
        writeHardpoints(design.getMountings());
        //attributes
        writeAttributes(design.getAttributeModel());
        //class id
        writeInt(design.getNextClassID());
        //designation
        writeDesignation(design.getDesignation());
    }
    
    /**
     * Encodes a design's InstallationDesign data.
     * 
     * @param installationDesign the InstallationDesign to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeInstallationDesign(InstallationDesign installationDesign)
            throws IOException {
        //vacant slots
        writeLong(installationDesign.getVacantRealEstateModules());
        //cargo bays
        writeLong(installationDesign.getCargoModules());
        //docks
        writeLong(installationDesign.getDockModules());
        //shipyard
        writeLong(installationDesign.getShipyardModules());
        //accommodation
        writeLong(installationDesign.getAccommodationModules());
        //recreation
        writeLong(installationDesign.getRecreationModules());
        //Factories
        writeFactoryDesigns(installationDesign.getFactoryDesigns());
        //Facilities
        writeFacilityDesigns(installationDesign.getFacilityDesigns());
        //Equipment bays
        writeEquipmentDesigns(installationDesign.getEquipmentDesigns());
    }
    
    /**
     * Encodes Factory designs.
     * 
     * @param factoryDesigns a list of FactoryDesign templates
     * @throws IOException if an I/O error occurs
     */
    protected void writeFactoryDesigns(List<FactoryDesign> factoryDesigns)
            throws IOException {
        //count
        writeInt(factoryDesigns.size());
        // A factory design's specialization may be null and is written as a nullable string. The
        // presence-flag form used in writeSpecialization is not used here.
        for (FactoryDesign fad : factoryDesigns) {
            //factory type
            writeString(fad.getFactoryType().name());
            //modules
            writeLong(fad.getModules());
            //specialization
            FreightType specialization = fad.getSpecialization();
            // A null specialization is written as the absent-string byte.
            writeString(specialization == null ? null : specialization.name());
        }
    }
    
    /**
     * Encodes Facility designs.
     * 
     * @param facilityDesigns a list of FacilityDesign templates
     * @throws IOException if an I/O error occurs
     */
    protected void writeFacilityDesigns(List<FacilityDesign> facilityDesigns)
            throws IOException {
        //count
        writeInt(facilityDesigns.size());
        for (FacilityDesign frd : facilityDesigns) {
            //type
            writeString(frd.getType().name());
            //modules
            writeLong(frd.getModules());
            //specialization
            Proficiency specialization = frd.getSpecialization();
            // A facility design's specialization is nullable and is encoded the same way.
            writeString(specialization == null ? null : specialization.name());
        }
    }
    
    /**
     * Encodes Equipment designs.
     * 
     * @param equipmentDesigns a list of EquipmentDesign templates
     * @throws IOException if an I/O error occurs
     */
    protected void writeEquipmentDesigns(List<EquipmentDesign> equipmentDesigns)
            throws IOException {
        //count
        writeInt(equipmentDesigns.size());
        for (EquipmentDesign eqdn : equipmentDesigns) {
            //type
            writeString(eqdn.getType().name());
            //modules
            writeLong(eqdn.getModules());
        }
    }
    
    /*
     * FLEET TASKS AND NAVIGATION
     */
    
    /**
     * Encodes a fleet task and its chained tasks. Terminal tasks are encoded
     * as a null task.
     * 
     * @param fleetTask the FleetTask to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFleetTask(FleetTask fleetTask) throws IOException {
        // A terminal task is written as TASK_NULL, exactly like a null task. This ends the chain,
        // because nothing after a terminal task is saved.
        if (fleetTask == null || fleetTask.isTerminal())
            writeByte(TASK_NULL);
        else {
            // Each task writes its tag and fields, then recurses into its chained task below. A
            // chain of n tasks is therefore n records followed by a closing TASK_NULL.
            if (fleetTask instanceof BuildBaseTask) {
                BuildBaseTask bbtask = (BuildBaseTask)fleetTask;
                writeByte(TASK_BUILD_BASE);
                //behaviour uid
                writeString(bbtask.getBehaviourUID());
                //planet uid
                writeString(bbtask.getPlanetUID());
                //resource type
                writeString(bbtask.getResourceType().name());
            } else if (fleetTask instanceof BuildStationTask) {
                BuildStationTask bstask = (BuildStationTask)fleetTask;
                writeByte(TASK_BUILD_STATION);
                // A build-station task may have no resource type; it is then written as a null
                // string.
                ResourceType rt = bstask.getResourceType();
                //behaviour uid
                writeString(bstask.getBehaviourUID());
                //target uid
                writeString(bstask.getTargetUID());
                //resource type
                writeString(rt == null ? null : rt.name());
            } else if (fleetTask instanceof EnterAsteroidFieldTask) {
                EnterAsteroidFieldTask eatask = (EnterAsteroidFieldTask)fleetTask;
                writeByte(TASK_ASTEROID_ORBIT);
                //behaviour uid
                writeString(eatask.getBehaviourUID());
                //field uid
                writeString(eatask.getFieldUID());
                //orbital configuration
                writeOrbitalConfiguration(eatask.getOrbitalConfiguration());
                //arrival time
                writeLong(eatask.getArrivalTime());
            } else if (fleetTask instanceof RendezvousTask) {
                RendezvousTask rtask = (RendezvousTask)fleetTask;
                writeByte(TASK_RENDEZVOUS);
                //behaviour uid
                writeString(rtask.getBehaviourUID());
                //target uid
                writeString(rtask.getTargetUID());
                //range
                writeDouble(rtask.getRange());
                //action
                writeRendezvousAction(rtask.getAction());
            } else if (fleetTask instanceof InterceptTask) {
                InterceptTask itask = (InterceptTask)fleetTask;
                writeByte(TASK_INTERCEPT);
                //behaviour uid
                writeString(itask.getBehaviourUID());
                //target uid
                writeString(itask.getTargetUID());
                //range
                writeDouble(itask.getRange());
            } else if (fleetTask instanceof MoveToTask) {
                MoveToTask mtask = (MoveToTask)fleetTask;
                writeByte(TASK_MOVE);
                //behaviour uid
                writeString(mtask.getBehaviourUID());
                //target x
                writeDouble(mtask.getTargetX());
                //target y
                writeDouble(mtask.getTargetY());
                //target speed
                writeDouble(mtask.getTargetSpeed());
            } else if (fleetTask instanceof RelativeOrbitTask) {
                RelativeOrbitTask rotask = (RelativeOrbitTask)fleetTask;
                writeByte(TASK_RELATIVE_ORBIT);
                //behaviour uid
                writeString(rotask.getBehaviourUID());
                //orbitable uid
                writeString(rotask.getOrbitableUID());
                //arrival time
                writeLong(rotask.getArrivalTime());
            } else if (fleetTask instanceof StopTask) {
                StopTask stask = (StopTask)fleetTask;
                writeByte(TASK_STOP);
                //behaviour uid
                writeString(stask.getBehaviourUID());
            } else if (fleetTask instanceof ArterialJumpTask) {
                ArterialJumpTask ajtask = (ArterialJumpTask)fleetTask;
                writeByte(TASK_ARTERIALJUMP);
                //behaviour uid
                writeString(ajtask.getBehaviourUID());
                //link uid
                writeString(ajtask.getLinkUID());
                //arrival time
                writeLong(ajtask.getArrivalTime());
                //onward route count
                writeInt(ajtask.getOnwardRoute().size());
                //onward route system uids
                for (SolarModel system : ajtask.getOnwardRoute()) {
                    // Onward route systems are written as UIDs in route order, after their count.
                    writeString(system.getUID());
                }
            } else if (fleetTask instanceof TransfuseJumpToDeepSpaceTask) {
                TransfuseJumpToDeepSpaceTask tdtask = (TransfuseJumpToDeepSpaceTask)fleetTask;
                writeByte(TASK_TRANSJUMP_DEEP);
                //behaviour uid
                writeString(tdtask.getBehaviourUID());
                //next
                writeDeepSpaceKey(tdtask.getNext());
                //target
                writeDeepSpaceKey(tdtask.getTarget());
                //arrival time
                writeLong(tdtask.getArrivalTime());
            } else if (fleetTask instanceof TransfuseJumpToSystemTask) {
                TransfuseJumpToSystemTask tstask = (TransfuseJumpToSystemTask)fleetTask;
                writeByte(TASK_TRANSJUMP_SYSTEM);
                //behaviour uid
                writeString(tstask.getBehaviourUID());
                //intermediate (optional)
                writeOptionalDeepSpaceKey(tstask.getIntermediate());
                //target uid
                writeString(tstask.getTargetUID());
                //arrival time
                writeLong(tstask.getArrivalTime());
            } else if (fleetTask instanceof StarOrbitTask) {
                StarOrbitTask sotask = (StarOrbitTask)fleetTask;
                writeByte(TASK_STAR_ORBIT);
                //behaviour uid
                writeString(sotask.getBehaviourUID());
                //star uid
                writeString(sotask.getStarUID());
                //orbital configuration
                writeOrbitalConfiguration(sotask.getOrbitalConfiguration());
                //arrival time
                writeLong(sotask.getArrivalTime());
            } else if (fleetTask instanceof GeneralJumpToSystemTask) {
                GeneralJumpToSystemTask gstask = (GeneralJumpToSystemTask)fleetTask;
                writeByte(TASK_GENERALJUMP_SYSTEM);
                //behaviour uid
                writeString(gstask.getBehaviourUID());
                //target uid
                writeString(gstask.getTargetUID());
                //waypoint count
                writeInt(gstask.getWaypoints().size());
                //waypoint system uids
                for (SolarModel system : gstask.getWaypoints()) {
                    // For a jump to a system, the waypoints come before the arrival time. A jump
                    // to deep space uses the same field order.
                    writeString(system.getUID());
                }
                //arrival time
                writeLong(gstask.getArrivalTime());
            } else if (fleetTask instanceof GeneralJumpToDeepSpaceTask) {
                GeneralJumpToDeepSpaceTask gdtask = (GeneralJumpToDeepSpaceTask)fleetTask;
                writeByte(TASK_GENERALJUMP_DEEP);
                //behaviour uid
                writeString(gdtask.getBehaviourUID());
                //target
                writeDeepSpaceKey(gdtask.getTarget());
                //waypoint count
                writeInt(gdtask.getWaypoints().size());
                //waypoint system uids
                for (SolarModel system : gdtask.getWaypoints()) {
                    writeString(system.getUID());
                }
                //arrival time
                writeLong(gdtask.getArrivalTime());
            } else if (fleetTask instanceof PlanetaryLandingTask) {
                PlanetaryLandingTask pltask = (PlanetaryLandingTask)fleetTask;
                writeByte(TASK_PLANETARY_LANDING);
                //behaviour uid
                writeString(pltask.getBehaviourUID());
                //planet uid
                writeString(pltask.getPlanetUID());
            } else if (fleetTask instanceof PendingGeneralJumpToSystemTask) {
                PendingGeneralJumpToSystemTask pstask = (PendingGeneralJumpToSystemTask)fleetTask;
                writeByte(TASK_PENDING_GENERALJUMP_SYSTEM);
                //behaviour uid
                writeString(pstask.getBehaviourUID());
                //target uid
                writeString(pstask.getTargetUID());
            } else if (fleetTask instanceof PendingGeneralJumpToDeepSpaceTask) {
                PendingGeneralJumpToDeepSpaceTask pdtask = (PendingGeneralJumpToDeepSpaceTask)fleetTask;
                writeByte(TASK_PENDING_GENERALJUMP_DEEP);
                //behaviour uid
                writeString(pdtask.getBehaviourUID());
                //target
                writeDeepSpaceKey(pdtask.getTarget());
            } else if (fleetTask instanceof SchwarzschildJumpTask) {
                SchwarzschildJumpTask sjtask = (SchwarzschildJumpTask)fleetTask;
                writeByte(TASK_SCHWARZSCHILD_JUMP);
                //behaviour uid
                writeString(sjtask.getBehaviourUID());
            } else
                throw new IllegalArgumentException("Cannot encode "+fleetTask.getClass());
            //chained task
            writeFleetTask(fleetTask.getChainedTask());
        }
    }
    
    /**
     * Encodes an optional DeepSpaceKey.
     * 
     * @param key the DeepSpaceKey to encode, can be null
     * @throws IOException if an I/O error occurs
     */
    protected void writeOptionalDeepSpaceKey(DeepSpaceKey key) throws IOException {
        // Presence byte, then x, y and seed. A null key is written as 00 alone.
        if (key != null) {
            writeBoolean(true);
            writeDeepSpaceKey(key);
        } else
            writeBoolean(false);
    }
    
    /**
     * Encodes a DeepSpaceKey.
     * 
     * @param key the DeepSpaceKey to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeDeepSpaceKey(DeepSpaceKey key) throws IOException {
        //x
        writeDouble(key.getX());
        //y
        writeDouble(key.getY());
        //seed
        writeLong(key.getSeed());
    }
    
    /**
     * Encodes a rendezvous action.
     * 
     * @param action the RendezvousAction to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeRendezvousAction(RendezvousAction action) throws IOException {
        // Actions with no data write only their tag. Freight, migration, type-set and
        // limited-passenger actions add fields after the tag.
        if (action == null)
            writeByte(RENDEZVOUS_NULL);
        else if (action instanceof JoinRendezvousAction)
            writeByte(RENDEZVOUS_JOIN);
        else if (action instanceof FreightRendezvousAction) {
            FreightRendezvousAction fra = (FreightRendezvousAction)action;
            // Both manifests are nullable, and each carries its own presence byte.
            writeByte(RENDEZVOUS_FREIGHT);
            //in cargo
            writeManifest(fra.getInCargo());
            //out cargo
            writeManifest(fra.getOutCargo());
        } else if (action instanceof ImportRendezvousAction)
            writeByte(RENDEZVOUS_IMPORT);
        else if (action instanceof ExportRendezvousAction)
            writeByte(RENDEZVOUS_EXPORT);
        else if (action instanceof ImmigrateRendezvousAction) {
            ImmigrateRendezvousAction ira = (ImmigrateRendezvousAction)action;
            writeByte(RENDEZVOUS_IMMIGRATE);
            //inhabitants
            writeInhabitants(ira.getInhabitantData());
        } else if (action instanceof EmigrateRendezvousAction) {
            EmigrateRendezvousAction era = (EmigrateRendezvousAction)action;
            writeByte(RENDEZVOUS_EMIGRATE);
            //inhabitants
            writeInhabitants(era.getInhabitantData());
        } else if (action instanceof RearmRendezvousAction)
            writeByte(RENDEZVOUS_REARM);
        else if (action instanceof ImportTypesRendezvousAction) {
            ImportTypesRendezvousAction ita = (ImportTypesRendezvousAction)action;
            writeByte(RENDEZVOUS_IMPORT_TYPES);
            //types
            writeFreightTypeSet(ita.getTypes());
        } else if (action instanceof ExportTypesRendezvousAction) {
            ExportTypesRendezvousAction eta = (ExportTypesRendezvousAction)action;
            writeByte(RENDEZVOUS_EXPORT_TYPES);
            //types
            writeFreightTypeSet(eta.getTypes());
        } else if (action instanceof TransferPassengersRendezvousAction)
            writeByte(RENDEZVOUS_TRANSFER_PAX);
        else if (action instanceof DeliverTributeRendezvousAction)
            writeByte(RENDEZVOUS_DELIVER_TRIBUTE);
        else if (action instanceof TransferLimitedPassengersRendezvousAction) {
            TransferLimitedPassengersRendezvousAction tla =
                    (TransferLimitedPassengersRendezvousAction)action;
            // The age bounds are written as min then max.
            writeByte(RENDEZVOUS_TRANSFER_LIM_PAX);
            //min age
            writeInt(tla.getMinAge());
            //max age
            writeInt(tla.getMaxAge());
        } else if (action instanceof TrackRendezvousAction)
            writeByte(RENDEZVOUS_TRACK);
        else
            throw new IllegalArgumentException("Cannot encode "+action.getClass());
    }
    
    /**
     * Encodes a manifest (nullable).
     * 
     * @param manifest the Manifest to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeManifest(Manifest manifest) throws IOException {
        // Presence byte, then a count and (type name, volume) pairs in list order.
        if (manifest == null)
            writeBoolean(false);
        else {
            writeBoolean(true);
            List<ManifestItem> items = manifest.getItems();
            //count
            writeInt(items.size());
            for (ManifestItem item : items) {
                //freight type
                writeString(item.getType().name());
                //volume
                writeLong(item.getVolume());
            }
        }
    }
    
    /**
     * Encodes a freight type set (nullable).
     * 
     * @param typeSet the FreightTypeSet to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFreightTypeSet(FreightTypeSet typeSet) throws IOException {
        // Presence byte, then a count and freight type names in set order.
        if (typeSet == null)
            writeBoolean(false);
        else {
            writeBoolean(true);
            Set<FreightType> types = typeSet.getTypes();
            //count
            writeInt(types.size());
            for (FreightType ft : types) {
                writeString(ft.name());
            }
        }
    }
    
    /**
     * Encodes a fleet list (nullable).
     * 
     * @param fleetList the FleetList to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFleetList(FleetList fleetList) throws IOException {
        // A null list is written as a single 00 byte. A null entry inside the list is written as
        // an absent UID, so the list length is kept.
        if (fleetList == null)
            writeBoolean(false);
        else {
            writeBoolean(true);
            List<Fleet> fleets = fleetList.getFleets();
            //count
            writeInt(fleets.size());
            for (Fleet f : fleets) {
                //fleet uid
                writeString(f == null ? null : f.getUID());
            }
        }
    }
    
    /**
     * Encodes a system list (nullable). Local system entries are encoded as
     * "local", other non-constant entries as null.
     * 
     * @param systemList the SystemList to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeSystemList(SystemList systemList) throws IOException {
        if (systemList == null)
            writeBoolean(false);
        else {
            writeBoolean(true);
            List<SystemTerm> systems = systemList.getSystems();
            //count
            writeInt(systems.size());
            for (SystemTerm st : systems) {
                // A local system is written as the literal "local". Any other system term that is
                // not a constant is written as null, so only constants and local entries keep a
                // value when read back.
                if (st instanceof LocalSystemConstant)
                    writeString("local");
                else if (st instanceof SystemConstant)
                    writeString(((SystemConstant)st).getSystemUID());
                else
                    writeString(null);
            }
        }
    }
    
    /**
     * Encodes an orbital configuration (nullable).
     * 
     * @param configuration the OrbitalConfiguration to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeOrbitalConfiguration(OrbitalConfiguration configuration)
            throws IOException {
        // Presence byte, then the radius as a double and the period as a long.
        if (configuration == null)
            writeBoolean(false);
        else {
            writeBoolean(true);
            //orbital radius
            writeDouble(configuration.getOrbitalRadius());
            //orbital period
            writeLong(configuration.getOrbitalPeriod());
        }
    }
    
    /**
     * Encodes an orbiting configuration.
     * 
     * @param configuration the OrbitingConfiguration to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeOrbitingConfiguration(OrbitingConfiguration configuration)
            throws IOException {
        // Relative and absolute orbits write their fields in different orders. Relative writes
        // period then radius then theta; absolute writes period, theta, radius, speed.
        if (configuration == null)
            writeByte(ORBIT_NULL);
        else if (configuration instanceof RelativeOrbitingConfiguration) {
            RelativeOrbitingConfiguration roc = (RelativeOrbitingConfiguration)configuration;
            writeByte(ORBIT_RELATIVE);
            //orbitable uid
            writeString(roc.getOrbitableUID());
            //orbit epoch
            writeLong(roc.getOrbitEpoch());
            //orbit period
            writeLong(roc.getOrbitPeriod());
            //orbit radius
            writeDouble(roc.getOrbitRadius());
            //orbit entry theta
            writeDouble(roc.getOrbitEntryTheta());
        } else if (configuration instanceof AbsoluteOrbitingConfiguration) {
            AbsoluteOrbitingConfiguration aoc = (AbsoluteOrbitingConfiguration)configuration;
            writeByte(ORBIT_ABSOLUTE);
            //orbiting uid
            writeString(aoc.getOrbitingUID());
            //orbit epoch
            writeLong(aoc.getOrbitEpoch());
            //orbit period
            writeLong(aoc.getOrbitPeriod());
            //orbit entry theta
            writeDouble(aoc.getOrbitEntryTheta());
            //orbit radius
            writeDouble(aoc.getOrbitRadius());
            //orbit speed
            writeDouble(aoc.getOrbitSpeed());
        } else
            throw new IllegalArgumentException("Cannot encode "+configuration.getClass());
    }
    
    /**
     * Encodes motion segments.
     * 
     * @param segments the motion segments to encode, can be null
     * @throws IOException if an I/O error occurs
     */
    protected void writeMotionSegments(List<MotionSegment> segments)
            throws IOException {
        // A null list is written as count 0, so the reader gets an empty list and cannot tell null
        // from empty.
        if (segments == null)
            writeInt(0);
        else {
            //count
            writeInt(segments.size());
            for (MotionSegment ms : segments) {
                writeMotionSegment(ms);
            }
        }
    }
    
    /**
     * Encodes a motion segment.
     * 
     * @param segment the MotionSegment to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeMotionSegment(MotionSegment segment) throws IOException {
        // Each segment is written as a tag, then fixed fields with no labels. Both arc kinds share
        // one layout. Linear adds end state and distance, constant velocity has no acceleration,
        // and terminal has both acceleration and bearing.
        if (segment instanceof AnticlockwiseArcMotionSegment) {
            AnticlockwiseArcMotionSegment acms = (AnticlockwiseArcMotionSegment)segment;
            writeByte(MOTION_ANTICLOCKWISE);
            writeDouble(acms.getX0());
            writeDouble(acms.getY0());
            writeDouble(acms.getRadius());
            writeDouble(acms.getTheta0());
            writeDouble(acms.getSpeed0());
            writeLong(acms.getStartTimeInMillans());
            writeDouble(acms.getExtent());
            writeDouble(acms.getAcceleration());
        } else if (segment instanceof ClockwiseArcMotionSegment) {
            ClockwiseArcMotionSegment cms = (ClockwiseArcMotionSegment)segment;
            writeByte(MOTION_CLOCKWISE);
            writeDouble(cms.getX0());
            writeDouble(cms.getY0());
            writeDouble(cms.getRadius());
            writeDouble(cms.getTheta0());
            writeDouble(cms.getSpeed0());
            writeLong(cms.getStartTimeInMillans());
            writeDouble(cms.getExtent());
            writeDouble(cms.getAcceleration());
        } else if (segment instanceof LinearMotionSegment) {
            LinearMotionSegment lms = (LinearMotionSegment)segment;
            writeByte(MOTION_LINEAR);
            writeDouble(lms.getX0());
            writeDouble(lms.getY0());
            writeDouble(lms.getSpeed0());
            writeLong(lms.getStartTimeInMillans());
            writeDouble(lms.getX1());
            writeDouble(lms.getY1());
            writeDouble(lms.getSpeed1());
            writeLong(lms.getEndTimeInMillans());
            writeDouble(lms.getAcceleration());
            writeDouble(lms.getDistance());
        } else if (segment instanceof ConstantVelocityMotionSegment) {
            ConstantVelocityMotionSegment cvms = (ConstantVelocityMotionSegment)segment;
            writeByte(MOTION_CONSTANT);
            writeDouble(cvms.getX0());
            writeDouble(cvms.getY0());
            writeDouble(cvms.getSpeed());
            writeDouble(cvms.getBearing());
            writeLong(cvms.getStartTimeInMillans());
        } else if (segment instanceof TerminalMotionSegment) {
            TerminalMotionSegment tms = (TerminalMotionSegment)segment;
            // A terminal segment writes speed, acceleration and bearing, then the start time.
            writeByte(MOTION_TERMINAL);
            writeDouble(tms.getX0());
            writeDouble(tms.getY0());
            writeDouble(tms.getSpeed());
            writeDouble(tms.getAcceleration());
            writeDouble(tms.getBearing());
            writeLong(tms.getStartTimeInMillans());
        } else
            throw new IllegalArgumentException("Cannot encode "+segment.getClass());
    }
    
    /**
     * Encodes a navigational configuration.
     * 
     * @param configuration the NavigationalConfiguration to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeNavigationalConfiguration(NavigationalConfiguration configuration)
            throws IOException {
        //x
        writeDouble(configuration.getX());
        //y
        writeDouble(configuration.getY());
        //bearing
        writeDouble(configuration.getBearing());
        //speed
        writeDouble(configuration.getSpeed());
        //nullified flag
        writeBoolean(configuration.isNullified());
    }
    
    /**
     * Encodes faction knowledge.
     * 
     * @param knowledge the FactionKnowledge to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFactionKnowledge(FactionKnowledge knowledge) throws IOException {
        //proficiencies
        writeProficiencies(knowledge.getProficiencies());
    }
    
    /**
     * Encodes proficiency levels.
     * 
     * @param proficiencies the Map of proficiencies to levels
     * @throws IOException if an I/O error occurs
     */
    protected void writeProficiencies(Map<Proficiency,ProficiencyLevel> proficiencies)
            throws IOException {
        //count
        writeInt(proficiencies.size());
        // Each proficiency level is written as a BigDecimal, as unscaled value plus scale.
        for (Entry<Proficiency,ProficiencyLevel> entry : proficiencies.entrySet()) {
            //proficiency
            writeString(entry.getKey().name());
            //level
            writeBigDecimal(entry.getValue().get());
        }
    }
    
    /*
     * FREIGHT
     */
    
    /**
     * Encodes a freight store.
     * 
     * @param store the FreightStore to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFreightStore(FreightStore store) throws IOException {
        //description
        writeString(store.getDescription());
        //capacity
        writeLong(store.getCapacity());
        //alerts pacified flag
        writeBoolean(store.isAlertsPacified());
        //items
        writeFreightItems(store.getItems());
    }
    
    /**
     * Encodes freight items.
     * 
     * @param items the freight items to encode
     * @throws IOException if an I/O error occurs
     */
    protected final void writeFreightItems(List<FreightItem> items) throws IOException {
        //count
        writeInt(items.size());
        for (FreightItem item : items) {
            writeFreightItem(item);
        }
    }
    
    /**
     * Encodes an optional freight item.
     * 
     * @param item the FreightItem to encode, can be null
     * @throws IOException if an I/O error occurs
     */
    protected void writeOptionalFreightItem(FreightItem item) throws IOException {
        // Presence byte, then a full freight item.
        if (item == null)
            writeBoolean(false);
        else {
            writeBoolean(true);
            writeFreightItem(item);
        }
    }
    
    /**
     * Encodes a freight item.
     * 
     * @param item the FreightItem to encode
     * @throws IOException if an I/O error occurs
     */
    protected final void writeFreightItem(FreightItem item) throws IOException {
        //freight type
        writeString(item.getType().name());
        //volume
        writeLong(item.getVolume());
        //sub type
        FreightSubType subType = item.getSubType();
        // A subtype tag follows type and volume. Commodity has no payload, raw adds an int yield,
        // and xenotech adds its group name.
        if (subType instanceof CommodityFreightSubType)
            writeByte(FREIGHT_SUBTYPE_COMMODITY);
        else if (subType instanceof RawResourceFreightSubType) {
            RawResourceFreightSubType raw = (RawResourceFreightSubType)subType;
            writeByte(FREIGHT_SUBTYPE_RAW);
            //yield
            writeInt(raw.getYield());
        } else if (subType instanceof XenotechFreightSubType) {
            XenotechFreightSubType xeno = (XenotechFreightSubType)subType;
            writeByte(FREIGHT_SUBTYPE_XENOTECH);
            //group
            writeString(xeno.getGroup().name());
        } else
            throw new IllegalArgumentException("Cannot encode "+subType.getClass());
    }
    
    /**
     * Encodes a fleet descriptor.
     * 
     * @param descriptor the FleetDescriptor to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFleetDescriptor(FleetDescriptor descriptor) throws IOException {
        //uid
        writeString(descriptor.getUID());
        //name
        writeString(descriptor.getName());
    }
    
    /*
     * AGENTS
     */
    
    /**
     * Encodes an agent.
     * 
     * @param agent the Agent to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeAgent(Agent agent) throws IOException {
        //uid
        writeString(agent.getDescriptor().getUID());
        //name
        writeString(agent.getDescriptor().getName());
        //fleet uid
        writeString(agent.getFleetUID());
        //active behaviour index
        writeInt(agent.getActiveBehaviourIndex());
        //suspended flag
        writeBoolean(agent.isSuspended());
        //beliefs
        writeBeliefSet(agent.getBeliefSet());
        //behaviours
        writeBehaviours(agent.getBehaviours());
        //services
        writeServices(agent.getServices());
    }
    
    /**
     * Encodes services.
     * 
     * @param services the services to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeServices(List<Service> services) throws IOException {
        //count
        writeInt(services.size());
        // A service's terms and condition are written through the general term encoders, so nested
        // terms recurse.
        for (Service s : services) {
            //uid
            writeString(s.getDescriptor().getUID());
            //name
            writeString(s.getDescriptor().getName());
            //suspended flag
            writeBoolean(s.isSuspended());
            //state
            writeString(s.getState().name());
            //type
            writeString(s.getType().name());
            //systems
            writeTerm(s.getSystems());
            //fleets
            writeTerm(s.getFleets());
            //utility
            writeTerm(s.getUtility());
            //switching cost
            writeTerm(s.getSwitchingCost());
            //precondition
            writeCondition(s.getPrecondition());
            //task
            writeAgentTask(s.getTask());
            //postcondition
            writeBeliefChangeSet(s.getPostcondition());
        }
    }
    
    /**
     * Encodes behaviours.
     * 
     * @param behaviours the behaviours to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeBehaviours(List<Behaviour> behaviours) throws IOException {
        //count
        writeInt(behaviours.size());
        // Behaviours use the same layout as services, except they have no systems or fleets terms
        // and end with an optional service binding.
        for (Behaviour b : behaviours) {
            //uid
            writeString(b.getDescriptor().getUID());
            //name
            writeString(b.getDescriptor().getName());
            //suspended flag
            writeBoolean(b.isSuspended());
            //state
            writeString(b.getState().name());
            //utility
            writeTerm(b.getUtility());
            //switching cost
            writeTerm(b.getSwitchingCost());
            //precondition
            writeCondition(b.getPrecondition());
            //task
            writeAgentTask(b.getTask());
            //postcondition
            writeBeliefChangeSet(b.getPostcondition());
            //service binding
            writeServiceBinding(b.getServiceBinding());
        }
    }
    
    /**
     * Encodes a behaviour service binding (nullable).
     * 
     * @param binding the BehaviourServiceBinding to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeServiceBinding(BehaviourServiceBinding binding)
            throws IOException {
        // Presence byte, then the service UID and the client UID.
        if (binding == null)
            writeBoolean(false);
        else {
            writeBoolean(true);
            //service uid
            writeString(binding.getService().getUID());
            //client uid
            writeString(binding.getClient().getUID());
        }
    }
    
    /**
     * Encodes a condition as a disjunction of conjunctions of predicates.
     * 
     * @param condition the Condition to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeCondition(Condition condition) throws IOException {
        // A condition is written as a count of conjunctions, each holding a count of predicates.
        // Predicates are written as terms, with int tags.
        List<Conjunction> conjunctions = condition.getConjunctions();
        //conjunction count
        writeInt(conjunctions.size());
        for (Conjunction c : conjunctions) {
            List<Predicate> predicates = c.getPredicates();
            //predicate count
            writeInt(predicates.size());
            for (Predicate p : predicates) {
                writeTerm(p);
            }
        }
    }
    
    /**
     * Encodes an agent task.
     * 
     * @param agentTask the AgentTask to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeAgentTask(AgentTask agentTask) throws IOException {
        // Every agent task writes its tag, then its term array. Terms are the only payload, so
        // adding a task type only needs a new tag.
        if (agentTask == null)
            writeByte(AGENTTASK_NULL);
        else if (agentTask instanceof AsteroidOrbitAgentTask) {
            AsteroidOrbitAgentTask t = (AsteroidOrbitAgentTask)agentTask;
            writeByte(AGENTTASK_ASTEROID_ORBIT);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof CelestialOrbitAgentTask) {
            CelestialOrbitAgentTask t = (CelestialOrbitAgentTask)agentTask;
            writeByte(AGENTTASK_CELESTIAL_ORBIT);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof GiveAgentTask) {
            GiveAgentTask t = (GiveAgentTask)agentTask;
            writeByte(AGENTTASK_GIVE);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof IdleAgentTask) {
            IdleAgentTask t = (IdleAgentTask)agentTask;
            writeByte(AGENTTASK_IDLE);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof MoveToAgentTask) {
            MoveToAgentTask t = (MoveToAgentTask)agentTask;
            writeByte(AGENTTASK_MOVE);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof FilamentOrbitAgentTask) {
            FilamentOrbitAgentTask t = (FilamentOrbitAgentTask)agentTask;
            writeByte(AGENTTASK_FILAMENT_ORBIT);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof ExchangeAgentTask) {
            ExchangeAgentTask t = (ExchangeAgentTask)agentTask;
            writeByte(AGENTTASK_EXCHANGE);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof TakeAgentTask) {
            TakeAgentTask t = (TakeAgentTask)agentTask;
            writeByte(AGENTTASK_TAKE);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof ImportAgentTask) {
            ImportAgentTask t = (ImportAgentTask)agentTask;
            writeByte(AGENTTASK_IMPORT);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof ExportAgentTask) {
            ExportAgentTask t = (ExportAgentTask)agentTask;
            writeByte(AGENTTASK_EXPORT);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof RearmAgentTask) {
            RearmAgentTask t = (RearmAgentTask)agentTask;
            writeByte(AGENTTASK_REARM);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof ImportTypesAgentTask) {
            ImportTypesAgentTask t = (ImportTypesAgentTask)agentTask;
            writeByte(AGENTTASK_IMPORT_TYPES);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof ExportTypesAgentTask) {
            ExportTypesAgentTask t = (ExportTypesAgentTask)agentTask;
            writeByte(AGENTTASK_EXPORT_TYPES);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof TransferPassengersAgentTask) {
            TransferPassengersAgentTask t = (TransferPassengersAgentTask)agentTask;
            writeByte(AGENTTASK_TRANSFER_PAX);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof DeliverTributeAgentTask) {
            DeliverTributeAgentTask t = (DeliverTributeAgentTask)agentTask;
            writeByte(AGENTTASK_DELIVER_TRIBUTE);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof JumpToAgentTask) {
            JumpToAgentTask t = (JumpToAgentTask)agentTask;
            writeByte(AGENTTASK_JUMP);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof InterceptAgentTask) {
            InterceptAgentTask t = (InterceptAgentTask)agentTask;
            writeByte(AGENTTASK_INTERCEPT);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof TransferLimitedPassengersAgentTask) {
            TransferLimitedPassengersAgentTask t = (TransferLimitedPassengersAgentTask)agentTask;
            writeByte(AGENTTASK_TRANSFER_LIM_PAX);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof RendezvousAgentTask) {
            RendezvousAgentTask t = (RendezvousAgentTask)agentTask;
            writeByte(AGENTTASK_RENDEZVOUS);
            writeTerms(t.getTerms());
        } else if (agentTask instanceof TrackAgentTask) {
            TrackAgentTask t = (TrackAgentTask)agentTask;
            writeByte(AGENTTASK_TRACK);
            writeTerms(t.getTerms());
        } else
            throw new IllegalArgumentException("Cannot encode "+agentTask.getClass());
    }
    
    /**
     * Encodes a belief set.
     * 
     * @param beliefSet the BeliefSet to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeBeliefSet(BeliefSet beliefSet) throws IOException {
        // The map key is not written. Each belief is stored under its own key, so the reader
        // rebuilds the map from belief.getKey().
        Map<?,Belief> beliefs = beliefSet.getBeliefs();
        //count
        writeInt(beliefs.size());
        for (Entry<?,Belief> entry : beliefs.entrySet()) {
            Belief belief = entry.getValue();
            //key
            writeString(belief.getKey());
            //type
            writeString(belief.getType().name());
            //term
            writeTerm(belief.getTerm());
        }
    }
    
    /*
     * FACTION RELATIONS AND VARIABLES
     */
    
    /**
     * Encodes faction relations.
     * 
     * @param relations the Map of factions to relations
     * @throws IOException if an I/O error occurs
     */
    protected void writeFactionRelations(Map<Faction,FactionRelation> relations)
            throws IOException {
        //count
        writeInt(relations.size());
        // Relations are keyed by faction UID. Each relation nests three counted lists: opinion
        // modifiers, active treaties and possible treaties.
        for (Entry<Faction,FactionRelation> entry : relations.entrySet()) {
            FactionRelation relation = entry.getValue();
            //faction uid
            writeString(entry.getKey().getUID());
            //flags
            writeInt(relation.getFlags());
            //influence
            writeInt(relation.getInfluence());
            //opinion modifiers
            Collection<OpinionModifier> modifiers = relation.getOpinionModifiers();
            writeInt(modifiers.size());
            for (OpinionModifier om : modifiers) {
                //trigger
                writeString(om.getTrigger().name());
                //modifier
                writeInt(om.getModifier());
                //last changed
                writeLong(om.getLastChangedMillans());
            }
            //active treaties
            Collection<Treaty> activeTreaties = relation.getActiveTreaties();
            writeInt(activeTreaties.size());
            for (Treaty t : activeTreaties) {
                //type
                writeString(t.getType().name());
                //creation time
                writeLong(t.getCreationTimeMillans());
            }
            //possible treaties
            Collection<PossibleTreaty> possibleTreaties = relation.getPossibleTreaties();
            writeInt(possibleTreaties.size());
            for (PossibleTreaty pt : possibleTreaties) {
                //type
                writeString(pt.getType().name());
                //cost
                writeBigInteger(pt.getCostDrams());
            }
        }
    }
    
    /**
     * Encodes faction variable definitions.
     * 
     * @param definitionSet the FactionVariableDefinitionSet to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFactionVariableDefinitionSet(FactionVariableDefinitionSet definitionSet)
            throws IOException {
        // Each definition writes its key and type name. Values are written separately in the
        // global and system sets.
        Collection<FactionVariableDefinition> definitions = definitionSet.getDefinitions();
        //count
        writeInt(definitions.size());
        for (FactionVariableDefinition d : definitions) {
            //key
            writeString(d.getKey());
            //type
            writeString(d.getType().name());
        }
    }
    
    /**
     * Encodes faction global variables.
     * 
     * @param variableSet the FactionGlobalVariableSet to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFactionGlobalVariableSet(FactionGlobalVariableSet variableSet)
            throws IOException {
        Map<?,FactionGlobalVariable> variables = variableSet.getFactionGlobalVariables();
        //count
        writeInt(variables.size());
        for (Entry<?,FactionGlobalVariable> entry : variables.entrySet()) {
            FactionGlobalVariable v = entry.getValue();
            //definition key
            writeString(v.getKey().getDefinition().getKey());
            //term
            writeTerm(v.getTerm());
        }
    }
    
    /**
     * Encodes faction system variables.
     * 
     * @param variableSet the FactionSystemVariableSet to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFactionSystemVariableSet(FactionSystemVariableSet variableSet)
            throws IOException {
        Map<?,FactionSystemVariable> variables = variableSet.getFactionSystemVariables();
        //count
        writeInt(variables.size());
        for (Entry<?,FactionSystemVariable> entry : variables.entrySet()) {
            FactionSystemVariable v = entry.getValue();
            //definition key
            writeString(v.getKey().getDefinition().getKey());
            //system term
            writeTerm(v.getKey().getSystem());
            //term
            writeTerm(v.getTerm());
        }
    }
    
    /**
     * Encodes faction government metrics.
     * 
     * @param governmentMetrics the FactionGovernmentMetrics to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFactionGovernmentMetrics(FactionGovernmentMetrics governmentMetrics)
            throws IOException {
        Map<GovernmentMetric,Integer> metrics = governmentMetrics.getMetrics();
        //count
        writeInt(metrics.size());
        // Metrics are written by enum name, each with an int value.
        for (Entry<GovernmentMetric,Integer> entry : metrics.entrySet()) {
            //metric
            writeString(entry.getKey().name());
            //value
            writeInt(entry.getValue());
        }
    }
    
    /**
     * Encodes a belief change set.
     * 
     * @param changeSet the BeliefChangeSet to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeBeliefChangeSet(BeliefChangeSet changeSet) throws IOException {
        Map<?,BeliefChange> changes = changeSet.getChanges();
        //count
        writeInt(changes.size());
        // The map key is not written. Each change stores its own key.
        for (Entry<?,BeliefChange> entry : changes.entrySet()) {
            BeliefChange change = entry.getValue();
            //key
            writeString(change.getKey());
            //term
            writeTerm(change.getTerm());
        }
    }
    
    /*
     * TERMS/PREDICATES
     */
    
    /**
     * Encodes terms.
     * 
     * @param terms the terms to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeTerms(Term[] terms) throws IOException {
        //count
        writeInt(terms.length);
        // A term array is written as a count followed by each term. A null element is written as
        // TERM_NULL, which keeps the array length.
        for (Term t : terms) {
            writeTerm(t);
        }
    }
    
    /**
     * Encodes a term.
     * 
     * @param term the term to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeTerm(Term term) throws IOException {
        // The term tag is a 4-byte int. Predicates write a negation boolean before their terms.
        // Faction-variable terms write a key and then a nested system term. Global-variable and
        // belief terms write only a key.
        if (term == null)
            writeInt(TERM_NULL);
        else if (term instanceof Add) {
            Add t = (Add)term;
            writeInt(TERM_NUMBER_ADD);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof Divide) {
            Divide t = (Divide)term;
            writeInt(TERM_NUMBER_DIVIDE);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof FreightLoad) {
            FreightLoad t = (FreightLoad)term;
            writeInt(TERM_NUMBER_FREIGHTLOAD);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof FreightSpace) {
            FreightSpace t = (FreightSpace)term;
            writeInt(TERM_NUMBER_FREIGHTSPACE);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof FreightTypeLoad) {
            FreightTypeLoad t = (FreightTypeLoad)term;
            writeInt(TERM_NUMBER_FREIGHTTYPELOAD);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof FreightTypeSpace) {
            FreightTypeSpace t = (FreightTypeSpace)term;
            writeInt(TERM_NUMBER_FREIGHTTYPESPACE);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof NumberBeliefTerm) {
            NumberBeliefTerm t = (NumberBeliefTerm)term;
            writeInt(TERM_NUMBER_BELIEF);
            //key
            writeString(t.getKey());
        } else if (term instanceof NumberConditional) {
            NumberConditional t = (NumberConditional)term;
            writeInt(TERM_NUMBER_CONDITIONAL);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof NumberConstant) {
            // A NumberConstant value may be null, so it is written as an optional double.
            NumberConstant t = (NumberConstant)term;
            writeInt(TERM_NUMBER_CONSTANT);
            //value
            writeOptionalDouble(t.getValue());
        } else if (term instanceof Max) {
            Max t = (Max)term;
            writeInt(TERM_NUMBER_MAX);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof Min) {
            Min t = (Min)term;
            writeInt(TERM_NUMBER_MIN);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof Multiply) {
            Multiply t = (Multiply)term;
            writeInt(TERM_NUMBER_MULTIPLY);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof Subtract) {
            Subtract t = (Subtract)term;
            writeInt(TERM_NUMBER_SUBTRACT);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof StringBeliefTerm) {
            StringBeliefTerm t = (StringBeliefTerm)term;
            writeInt(TERM_STRING_BELIEF);
            //key
            writeString(t.getKey());
        } else if (term instanceof StringConstant) {
            StringConstant t = (StringConstant)term;
            writeInt(TERM_STRING_CONSTANT);
            //value
            writeString(t.getValue());
        } else if (term instanceof FreightTypeBeliefTerm) {
            FreightTypeBeliefTerm t = (FreightTypeBeliefTerm)term;
            writeInt(TERM_FREIGHTTYPE_BELIEF);
            //key
            writeString(t.getKey());
        } else if (term instanceof FreightTypeConstant) {
            FreightTypeConstant t = (FreightTypeConstant)term;
            writeInt(TERM_FREIGHTTYPE_CONSTANT);
            //value
            FreightType ft = t.getValue();
            // A null constant value is written as a null string, and the other enum constants
            // below do the same.
            writeString(ft == null ? null : ft.name());
        } else if (term instanceof FleetBeliefTerm) {
            FleetBeliefTerm t = (FleetBeliefTerm)term;
            writeInt(TERM_FLEET_BELIEF);
            //key
            writeString(t.getKey());
        } else if (term instanceof FleetConstant) {
            FleetConstant t = (FleetConstant)term;
            writeInt(TERM_FLEET_CONSTANT);
            //value
            writeString(t.getFleetUID());
        } else if (term instanceof ThisFleetConstant) {
            // ThisFleetConstant has no payload; it is resolved when read back.
            writeInt(TERM_FLEET_THIS);
        } else if (term instanceof SystemBeliefTerm) {
            SystemBeliefTerm t = (SystemBeliefTerm)term;
            writeInt(TERM_SYSTEM_BELIEF);
            //key
            writeString(t.getKey());
        } else if (term instanceof SystemConstant) {
            SystemConstant t = (SystemConstant)term;
            writeInt(TERM_SYSTEM_CONSTANT);
            //system uid
            writeString(t.getSystemUID());
        } else if (term instanceof LocalSystemConstant) {
            // LocalSystemConstant has no payload.
            writeInt(TERM_SYSTEM_LOCAL);
        } else if (term instanceof MiningResourceTypeBeliefTerm) {
            MiningResourceTypeBeliefTerm t = (MiningResourceTypeBeliefTerm)term;
            writeInt(TERM_RESOURCETYPE_BELIEF);
            //key
            writeString(t.getKey());
        } else if (term instanceof MiningResourceTypeConstant) {
            MiningResourceTypeConstant t = (MiningResourceTypeConstant)term;
            writeInt(TERM_RESOURCETYPE_CONSTANT);
            //resource type
            ResourceType res = t.getValue();
            writeString(res == null ? null : res.name());
        } else if (term instanceof AsteroidBeltTypeBeliefTerm) {
            AsteroidBeltTypeBeliefTerm t = (AsteroidBeltTypeBeliefTerm)term;
            writeInt(TERM_ASTEROIDBELT_BELIEF);
            //key
            writeString(t.getKey());
        } else if (term instanceof AsteroidBeltTypeConstant) {
            AsteroidBeltTypeConstant t = (AsteroidBeltTypeConstant)term;
            writeInt(TERM_ASTEROIDBELT_CONSTANT);
            //asteroidbelt type
            ResourceBeltType rbt = t.getValue();
            writeString(rbt == null ? null : rbt.name());
        } else if (term instanceof OrbitableBeliefTerm) {
            OrbitableBeliefTerm t = (OrbitableBeliefTerm)term;
            writeInt(TERM_ORBITABLE_BELIEF);
            //key
            writeString(t.getKey());
        } else if (term instanceof OrbitableConstant) {
            OrbitableConstant t = (OrbitableConstant)term;
            // An orbitable is identified by a system UID and an orbitable UID together.
            writeInt(TERM_ORBITABLE_CONSTANT);
            //system uid
            writeString(t.getSystemUID());
            //orbitable uid
            writeString(t.getOrbitableUID());
        } else if (term instanceof ManifestBeliefTerm) {
            ManifestBeliefTerm t = (ManifestBeliefTerm)term;
            writeInt(TERM_MANIFEST_BELIEF);
            //key
            writeString(t.getKey());
        } else if (term instanceof ManifestConstant) {
            ManifestConstant t = (ManifestConstant)term;
            writeInt(TERM_MANIFEST_CONSTANT);
            //manifest
            writeManifest(t.getValue());
        } else if (term instanceof True) {
            True t = (True)term;
            // True carries only its negation flag, with no terms.
            writeInt(TERM_PREDICATE_TRUE);
            //negation
            writeBoolean(t.isNegation());
        } else if (term instanceof NumberEqualsPredicate) {
            NumberEqualsPredicate t = (NumberEqualsPredicate)term;
            writeInt(TERM_PREDICATE_NUM_EQ);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof NumberGreaterThanEqualsPredicate) {
            NumberGreaterThanEqualsPredicate t = (NumberGreaterThanEqualsPredicate)term;
            writeInt(TERM_PREDICATE_NUM_GTE);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof NumberGreaterThanPredicate) {
            NumberGreaterThanPredicate t = (NumberGreaterThanPredicate)term;
            writeInt(TERM_PREDICATE_NUM_GT);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof NumberLessThanEqualsPredicate) {
            NumberLessThanEqualsPredicate t = (NumberLessThanEqualsPredicate)term;
            writeInt(TERM_PREDICATE_NUM_LTE);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof NumberLessThanPredicate) {
            NumberLessThanPredicate t = (NumberLessThanPredicate)term;
            writeInt(TERM_PREDICATE_NUM_LT);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof HasExportsPredicate) {
            HasExportsPredicate t = (HasExportsPredicate)term;
            writeInt(TERM_PREDICATE_HASEXPORTS);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof FleetLocation) {
            FleetLocation t = (FleetLocation)term;
            writeInt(TERM_SYSTEM_LOCATION);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof SystemEqualsPredicate) {
            SystemEqualsPredicate t = (SystemEqualsPredicate)term;
            writeInt(TERM_PREDICATE_SYS_EQ);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof MiningOutputSpace) {
            MiningOutputSpace t = (MiningOutputSpace)term;
            writeInt(TERM_NUMBER_MININGOUTPUTSPACE);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof FactionConstant) {
            FactionConstant t = (FactionConstant)term;
            writeInt(TERM_FACTION_CONSTANT);
            //value
            writeString(t.getFactionUID());
        } else if (term instanceof OurFactionConstant) {
            // OurFactionConstant has no payload.
            writeInt(TERM_FACTION_OURS);
        } else if (term instanceof FleetFaction) {
            FleetFaction t = (FleetFaction)term;
            writeInt(TERM_FACTION_FLEET);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof FactionBeliefTerm) {
            FactionBeliefTerm t = (FactionBeliefTerm)term;
            writeInt(TERM_FACTION_BELIEF);
            //key
            writeString(t.getKey());
        } else if (term instanceof IsFleetMemberOfPredicate) {
            IsFleetMemberOfPredicate t = (IsFleetMemberOfPredicate)term;
            writeInt(TERM_PREDICATE_ISFLEETMEMBEROF);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof IsMobilePredicate) {
            IsMobilePredicate t = (IsMobilePredicate)term;
            writeInt(TERM_PREDICATE_ISMOBILE);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof FactionEqualsPredicate) {
            FactionEqualsPredicate t = (FactionEqualsPredicate)term;
            writeInt(TERM_PREDICATE_FAC_EQ);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof HasTributePredicate) {
            HasTributePredicate t = (HasTributePredicate)term;
            writeInt(TERM_PREDICATE_HASTRIBUTEFOR);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        }  else if (term instanceof AttitudeBeliefTerm) {
            AttitudeBeliefTerm t = (AttitudeBeliefTerm)term;
            writeInt(TERM_ATTITUDE_BELIEF);
            //key
            writeString(t.getKey());
        } else if (term instanceof AttitudeConstant) {
            AttitudeConstant t = (AttitudeConstant)term;
            writeInt(TERM_ATTITUDE_CONSTANT);
            //value
            Attitude value = t.getValue();
            writeString(value == null ? null : value.name());
        } else if (term instanceof DesignationBeliefTerm) {
            DesignationBeliefTerm t = (DesignationBeliefTerm)term;
            writeInt(TERM_DESIGNATION_BELIEF);
            //key
            writeString(t.getKey());
        } else if (term instanceof DesignationConstant) {
            DesignationConstant t = (DesignationConstant)term;
            writeInt(TERM_DESIGNATION_CONSTANT);
            //value
            Designation value = t.getValue();
            writeString(value == null ? null : value.name());
        } else if (term instanceof DesignationEqualsPredicate) {
            DesignationEqualsPredicate t = (DesignationEqualsPredicate)term;
            writeInt(TERM_PREDICATE_DES_EQ);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof AttitudeEqualsPredicate) {
            AttitudeEqualsPredicate t = (AttitudeEqualsPredicate)term;
            writeInt(TERM_PREDICATE_ATT_EQ);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof FleetDesignation) {
            FleetDesignation t = (FleetDesignation)term;
            writeInt(TERM_DESIGNATION_FLEET);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof FactionAttitude) {
            FactionAttitude t = (FactionAttitude)term;
            writeInt(TERM_ATTITUDE_FACTION);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof FleetClient) {
            // FleetClient has no payload.
            writeInt(TERM_FLEET_CLIENT);
        } else if (term instanceof SystemPrimaryStar) {
            SystemPrimaryStar t = (SystemPrimaryStar)term;
            writeInt(TERM_ORBITABLE_SYSPRIMARY);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof SparesDays) {
            SparesDays t = (SparesDays)term;
            writeInt(TERM_NUMBER_SPARESDAYS);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof FleetEqualsPredicate) {
            FleetEqualsPredicate t = (FleetEqualsPredicate)term;
            writeInt(TERM_PREDICATE_FLEET_EQ);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof FreightTypeSetBeliefTerm) {
            FreightTypeSetBeliefTerm t = (FreightTypeSetBeliefTerm)term;
            writeInt(TERM_FREIGHTTYPESET_BELIEF);
            //key
            writeString(t.getKey());
        } else if (term instanceof FreightTypeSetConstant) {
            FreightTypeSetConstant t = (FreightTypeSetConstant)term;
            writeInt(TERM_FREIGHTTYPESET_CONSTANT);
            //types
            writeFreightTypeSet(t.getValue());
        } else if (term instanceof HasExportsOfTypesPredicate) {
            HasExportsOfTypesPredicate t = (HasExportsOfTypesPredicate)term;
            writeInt(TERM_PREDICATE_HASEXPORTS_TYPE);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof FleetListConstant) {
            FleetListConstant t = (FleetListConstant)term;
            writeInt(TERM_FLEETLIST_CONSTANT);
            //list
            writeFleetList(t.getValue());
        } else if (term instanceof FleetListBeliefTerm) {
            FleetListBeliefTerm t = (FleetListBeliefTerm)term;
            writeInt(TERM_FLEETLIST_BELIEF);
            //key
            writeString(t.getKey());
        } else if (term instanceof GetFleet) {
            GetFleet t = (GetFleet)term;
            writeInt(TERM_FLEET_GETFLEET);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof ReverseFleetList) {
            ReverseFleetList t = (ReverseFleetList)term;
            writeInt(TERM_FLEETLIST_REVERSELIST);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof RotateFleetList) {
            RotateFleetList t = (RotateFleetList)term;
            writeInt(TERM_FLEETLIST_ROTATELIST);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof ShuffleFleetList) {
            ShuffleFleetList t = (ShuffleFleetList)term;
            writeInt(TERM_FLEETLIST_SHUFFLELIST);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof AsteroidBeltTypeFactionVariableTerm) {
            // A faction-variable term's system term is itself encoded by writeTerm, so nested
            // terms recurse to any depth.
            AsteroidBeltTypeFactionVariableTerm t = (AsteroidBeltTypeFactionVariableTerm)term;
            writeInt(TERM_ASTEROIDBELT_FACTIONVAR);
            //key
            writeString(t.getKey());
            //system term
            writeTerm(t.getSystem());
        } else if (term instanceof AttitudeFactionVariableTerm) {
            AttitudeFactionVariableTerm t = (AttitudeFactionVariableTerm)term;
            writeInt(TERM_ATTITUDE_FACTIONVAR);
            //key
            writeString(t.getKey());
            //system term
            writeTerm(t.getSystem());
        } else if (term instanceof DesignationFactionVariableTerm) {
            DesignationFactionVariableTerm t = (DesignationFactionVariableTerm)term;
            writeInt(TERM_DESIGNATION_FACTIONVAR);
            //key
            writeString(t.getKey());
            //system term
            writeTerm(t.getSystem());
        } else if (term instanceof FactionFactionVariableTerm) {
            FactionFactionVariableTerm t = (FactionFactionVariableTerm)term;
            writeInt(TERM_FACTION_FACTIONVAR);
            //key
            writeString(t.getKey());
            //system term
            writeTerm(t.getSystem());
        } else if (term instanceof FleetFactionVariableTerm) {
            FleetFactionVariableTerm t = (FleetFactionVariableTerm)term;
            writeInt(TERM_FLEET_FACTIONVAR);
            //key
            writeString(t.getKey());
            //system term
            writeTerm(t.getSystem());
        } else if (term instanceof FleetListFactionVariableTerm) {
            FleetListFactionVariableTerm t = (FleetListFactionVariableTerm)term;
            writeInt(TERM_FLEETLIST_FACTIONVAR);
            //key
            writeString(t.getKey());
            //system term
            writeTerm(t.getSystem());
        } else if (term instanceof FreightTypeFactionVariableTerm) {
            FreightTypeFactionVariableTerm t = (FreightTypeFactionVariableTerm)term;
            writeInt(TERM_FREIGHTTYPE_FACTIONVAR);
            //key
            writeString(t.getKey());
            //system term
            writeTerm(t.getSystem());
        } else if (term instanceof FreightTypeSetFactionVariableTerm) {
            FreightTypeSetFactionVariableTerm t = (FreightTypeSetFactionVariableTerm)term;
            writeInt(TERM_FREIGHTTYPESET_FACTIONVAR);
            //key
            writeString(t.getKey());
            //system term
            writeTerm(t.getSystem());
        } else if (term instanceof ManifestFactionVariableTerm) {
            ManifestFactionVariableTerm t = (ManifestFactionVariableTerm)term;
            writeInt(TERM_MANIFEST_FACTIONVAR);
            //key
            writeString(t.getKey());
            //system term
            writeTerm(t.getSystem());
        } else if (term instanceof MiningResourceTypeFactionVariableTerm) {
            MiningResourceTypeFactionVariableTerm t = (MiningResourceTypeFactionVariableTerm)term;
            writeInt(TERM_RESOURCETYPE_FACTIONVAR);
            //key
            writeString(t.getKey());
            //system term
            writeTerm(t.getSystem());
        } else if (term instanceof NumberFactionVariableTerm) {
            NumberFactionVariableTerm t = (NumberFactionVariableTerm)term;
            writeInt(TERM_NUMBER_FACTIONVAR);
            //key
            writeString(t.getKey());
            //system term
            writeTerm(t.getSystem());
        } else if (term instanceof OrbitableFactionVariableTerm) {
            OrbitableFactionVariableTerm t = (OrbitableFactionVariableTerm)term;
            writeInt(TERM_ORBITABLE_FACTIONVAR);
            //key
            writeString(t.getKey());
            //system term
            writeTerm(t.getSystem());
        } else if (term instanceof StringFactionVariableTerm) {
            StringFactionVariableTerm t = (StringFactionVariableTerm)term;
            writeInt(TERM_STRING_FACTIONVAR);
            //key
            writeString(t.getKey());
            //system term
            writeTerm(t.getSystem());
        } else if (term instanceof SystemFactionVariableTerm) {
            SystemFactionVariableTerm t = (SystemFactionVariableTerm)term;
            writeInt(TERM_SYSTEM_FACTIONVAR);
            //key
            writeString(t.getKey());
            //system term
            writeTerm(t.getSystem());
        } else if (term instanceof AsteroidBeltTypeGlobalVariableTerm) {
            // Global-variable terms are keyed only, with no system term.
            AsteroidBeltTypeGlobalVariableTerm t = (AsteroidBeltTypeGlobalVariableTerm)term;
            writeInt(TERM_ASTEROIDBELT_GLOBALVAR);
            //key
            writeString(t.getKey());
        } else if (term instanceof AttitudeGlobalVariableTerm) {
            AttitudeGlobalVariableTerm t = (AttitudeGlobalVariableTerm)term;
            writeInt(TERM_ATTITUDE_GLOBALVAR);
            //key
            writeString(t.getKey());
        } else if (term instanceof DesignationGlobalVariableTerm) {
            DesignationGlobalVariableTerm t = (DesignationGlobalVariableTerm)term;
            writeInt(TERM_DESIGNATION_GLOBALVAR);
            //key
            writeString(t.getKey());
        } else if (term instanceof FactionGlobalVariableTerm) {
            FactionGlobalVariableTerm t = (FactionGlobalVariableTerm)term;
            writeInt(TERM_FACTION_GLOBALVAR);
            //key
            writeString(t.getKey());
        } else if (term instanceof FleetGlobalVariableTerm) {
            FleetGlobalVariableTerm t = (FleetGlobalVariableTerm)term;
            writeInt(TERM_FLEET_GLOBALVAR);
            //key
            writeString(t.getKey());
        } else if (term instanceof FleetListGlobalVariableTerm) {
            FleetListGlobalVariableTerm t = (FleetListGlobalVariableTerm)term;
            writeInt(TERM_FLEETLIST_GLOBALVAR);
            //key
            writeString(t.getKey());
        } else if (term instanceof FreightTypeGlobalVariableTerm) {
            FreightTypeGlobalVariableTerm t = (FreightTypeGlobalVariableTerm)term;
            writeInt(TERM_FREIGHTTYPE_GLOBALVAR);
            //key
            writeString(t.getKey());
        } else if (term instanceof FreightTypeSetGlobalVariableTerm) {
            FreightTypeSetGlobalVariableTerm t = (FreightTypeSetGlobalVariableTerm)term;
            writeInt(TERM_FREIGHTTYPESET_GLOBALVAR);
            //key
            writeString(t.getKey());
        } else if (term instanceof ManifestGlobalVariableTerm) {
            ManifestGlobalVariableTerm t = (ManifestGlobalVariableTerm)term;
            writeInt(TERM_MANIFEST_GLOBALVAR);
            //key
            writeString(t.getKey());
        } else if (term instanceof MiningResourceTypeGlobalVariableTerm) {
            MiningResourceTypeGlobalVariableTerm t = (MiningResourceTypeGlobalVariableTerm)term;
            writeInt(TERM_RESOURCETYPE_GLOBALVAR);
            //key
            writeString(t.getKey());
        } else if (term instanceof NumberGlobalVariableTerm) {
            NumberGlobalVariableTerm t = (NumberGlobalVariableTerm)term;
            writeInt(TERM_NUMBER_GLOBALVAR);
            //key
            writeString(t.getKey());
        } else if (term instanceof OrbitableGlobalVariableTerm) {
            OrbitableGlobalVariableTerm t = (OrbitableGlobalVariableTerm)term;
            writeInt(TERM_ORBITABLE_GLOBALVAR);
            //key
            writeString(t.getKey());
        } else if (term instanceof StringGlobalVariableTerm) {
            StringGlobalVariableTerm t = (StringGlobalVariableTerm)term;
            writeInt(TERM_STRING_GLOBALVAR);
            //key
            writeString(t.getKey());
        } else if (term instanceof SystemGlobalVariableTerm) {
            SystemGlobalVariableTerm t = (SystemGlobalVariableTerm)term;
            writeInt(TERM_SYSTEM_GLOBALVAR);
            //key
            writeString(t.getKey());
        } else if (term instanceof TributeTimeElapsedPct) {
            TributeTimeElapsedPct t = (TributeTimeElapsedPct)term;
            writeInt(TERM_NUMBER_TRIBUTETIMEELAPSED);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof IsSystemMemberOfPredicate) {
            IsSystemMemberOfPredicate t = (IsSystemMemberOfPredicate)term;
            writeInt(TERM_PREDICATE_ISSYSTEMMEMBEROF);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof SystemListConstant) {
            SystemListConstant t = (SystemListConstant)term;
            writeInt(TERM_SYSTEMLIST_CONSTANT);
            //list
            writeSystemList(t.getValue());
        } else if (term instanceof SystemListBeliefTerm) {
            SystemListBeliefTerm t = (SystemListBeliefTerm)term;
            writeInt(TERM_SYSTEMLIST_BELIEF);
            //key
            writeString(t.getKey());
        } else if (term instanceof GetSystem) {
            GetSystem t = (GetSystem)term;
            writeInt(TERM_SYSTEM_GETSYSTEM);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof ReverseSystemList) {
            ReverseSystemList t = (ReverseSystemList)term;
            writeInt(TERM_SYSTEMLIST_REVERSELIST);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof RotateSystemList) {
            RotateSystemList t = (RotateSystemList)term;
            writeInt(TERM_SYSTEMLIST_ROTATELIST);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof ShuffleSystemList) {
            ShuffleSystemList t = (ShuffleSystemList)term;
            writeInt(TERM_SYSTEMLIST_SHUFFLELIST);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof SystemListFactionVariableTerm) {
            SystemListFactionVariableTerm t = (SystemListFactionVariableTerm)term;
            writeInt(TERM_SYSTEMLIST_FACTIONVAR);
            //key
            writeString(t.getKey());
            //system term
            writeTerm(t.getSystem());
        } else if (term instanceof SystemListGlobalVariableTerm) {
            SystemListGlobalVariableTerm t = (SystemListGlobalVariableTerm)term;
            writeInt(TERM_SYSTEMLIST_GLOBALVAR);
            //key
            writeString(t.getKey());
        } else if (term instanceof IsHostilePredicate) {
            IsHostilePredicate t = (IsHostilePredicate)term;
            writeInt(TERM_PREDICATE_ISHOSTILE);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof FleetThreat) {
            FleetThreat t = (FleetThreat)term;
            writeInt(TERM_NUMBER_FLEETTHREAT);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof StringEqualsPredicate) {
            StringEqualsPredicate t = (StringEqualsPredicate)term;
            writeInt(TERM_PREDICATE_STR_EQ);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof IsBehaviourTargetPredicate) {
            IsBehaviourTargetPredicate t = (IsBehaviourTargetPredicate)term;
            writeInt(TERM_PREDICATE_ISBHRTARGET);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof BehaviourTargetCount) {
            BehaviourTargetCount t = (BehaviourTargetCount)term;
            writeInt(TERM_NUMBER_BHRTARGETCOUNT);
            //terms
            writeTerms(t.getTerms());
        } else if (term instanceof IsTrackedPredicate) {
            IsTrackedPredicate t = (IsTrackedPredicate)term;
            writeInt(TERM_PREDICATE_ISTRACKED);
            //negation
            writeBoolean(t.isNegation());
            //terms
            writeTerms(t.getTerms());
        } else
            throw new IllegalArgumentException("Cannot encode "+term.getClass());
    }
    
    /**
     * Encodes player route constraints.
     * 
     * @param routeConstraints the Map of name to PlayerRouteConstraint data
     * @throws IOException if an I/O error occurs
     */
    protected void writeRouteConstraints(Map<String,PlayerRouteConstraint> routeConstraints)
            throws IOException {
        //count
        writeInt(routeConstraints.size());
        // Route constraints are keyed by name. This is the data that the per-fleet constraint
        // names in writeRouteConstraint refer to.
        for (Entry<String,PlayerRouteConstraint> entry : routeConstraints.entrySet()) {
            //name
            writeString(entry.getKey());
            //constraint data
            writePlayerRouteConstraint(entry.getValue());
        }
    }
    
    /**
     * Encodes a PlayerRouteConstraint.
     * 
     * @param constraint the PlayerRouteConstraint to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writePlayerRouteConstraint(PlayerRouteConstraint constraint)
            throws IOException {
        //constraint flags
        writeInt(constraint.getFlags());
        //whitelist
        writeConstraintSystems(constraint.getWhitelist());
        //blacklist
        writeConstraintSystems(constraint.getBlacklist());
    }
    
    /**
     * Encodes a set of constraint system UIDs (black- or white-list).
     * 
     * @param systemUIDs the set of system UIDs
     * @throws IOException if an I/O error occurs
     */
    protected void writeConstraintSystems(Set<String> systemUIDs)
            throws IOException {
        //count
        writeInt(systemUIDs.size());
        for (String s : systemUIDs) {
            writeString(s);
        }
    }
    
    /**
     * Encodes FreightStore limits.
     * 
     * @param manifestLimits the FreightStore limits
     * @throws IOException if an I/O error occurs
     */
    protected void writeFreightStoreLimits(Map<String,FreightStoreLimits> manifestLimits)
            throws IOException {
        //count
        writeInt(manifestLimits.size());
        // This calls the single-limits overload, not itself.
        for (Entry<String,FreightStoreLimits> entry : manifestLimits.entrySet()) {
            //limits id
            writeString(entry.getKey());
            //limits
            writeFreightStoreLimits(entry.getValue());
        }
    }
    
    /**
     * Encodes a set of FreightStoreLimits.
     * 
     * @param limits the FreightStoreLimits
     * @throws IOException if an I/O error occurs
     */
    protected void writeFreightStoreLimits(FreightStoreLimits limits)
            throws IOException {
        //persistence limits
        writeFreightLimits(limits.getPersistenceLimits());
        //persistence import thresholds
        writeFreightLimits(limits.getPersistenceImportThresholds());
        //persistence export thresholds
        writeFreightLimits(limits.getPersistenceExportThresholds());
        //persistence alert thresholds
        writeFreightLimits(limits.getPersistenceAlertThresholds());
        //persistence import limit prices
        writeLimitPrices(limits.getPersistenceImportLimitPrices());
        //persistence export limit prices
        writeLimitPrices(limits.getPersistenceExportLimitPrices());
    }
    
    /**
     * Encodes freight limits.
     * 
     * @param limits the freight limits to encode
     * @throws IOException if an I/O error occurs
     */
    protected final void writeFreightLimits(Map<String,Integer> limits)
            throws IOException {
        //count
        writeInt(limits.size());
        // Limit values may be null, so each is written as an optional int.
        for (Entry<String,Integer> entry : limits.entrySet()) {
            //freight type
            writeString(entry.getKey());
            //limit/threshold amount
            writeOptionalInt(entry.getValue());
        }
    }
    
    /**
     * Encodes limit prices.
     * 
     * @param prices the limit prices to encode
     * @throws IOException if an I/O error occurs
     */
    protected final void writeLimitPrices(Map<String,Long> prices)
            throws IOException {
        //count
        writeInt(prices.size());
        // Prices may be null, so each is written as an optional long.
        for (Entry<String,Long> entry : prices.entrySet()) {
            //freight type
            writeString(entry.getKey());
            //price
            writeOptionalLong(entry.getValue());
        }
    }
    
    /*
     * HULL DESIGNS
     */
    
    /**
     * Encodes shipyard designs.
     * 
     * @param shipDesignsList a list of mobile hull designs
     * @throws IOException if an I/O error occurs
     */
    protected void writeShipDesigns(List<MobileHullDesign> shipDesignsList)
            throws IOException {
        //count
        writeInt(shipDesignsList.size());
        // Designs are written in list order. A mobile design includes its type; a static design
        // does not.
        for (MobileHullDesign mchd : shipDesignsList) {
            writeMobileHullDesign(mchd);
        }
    }
    
    /**
     * Encodes hull designs.
     * 
     * @param structureDesignsList a list of hull designs
     * @throws IOException if an I/O error occurs
     */
    protected void writeStructureDesigns(List<StaticHullDesign> structureDesignsList)
            throws IOException {
        //count
        writeInt(structureDesignsList.size());
        for (StaticHullDesign shd : structureDesignsList) {
            writeStaticHullDesign(shd);
        }
    }
        
    
    /*
     * GENERAL ENCODERS
     */
    
    /**
     * Encodes a String.
     * 
     * @param s the String to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeString(String s)
            throws IOException {
        // A String is written as a presence byte, then an int char count, then one byte per char.
        // Each byte is the low 8 bits of that char. For example, "ab" becomes 01, 00 00 00 02, 61
        // 62, which is 7 bytes. An empty string is 01 followed by 00 00 00 00, and null is a
        // single 00. This lets the reader tell null apart from empty.
        if (s == null)
            writeBoolean(false);
        else {
            writeBoolean(true);
            writeInt(s.length());
            // Only the low byte of each char is kept, so the count written above equals the number
            // of bytes that follow.
            for (int i = 0; i < s.length(); i++) {
                writeByte((byte)s.charAt(i));
            }
        }
    }
    
    /**
     * Protected method that should call the actual output stream's write(int)
     * method as well as updating the serialized byte counter. All other writing
     * methods call this.
     * 
     * @param i the int to be written to the output stream
     * @throws IOException if an I/O error occurs
     */
    protected void writeImpl(int i) throws IOException {
        // Count the byte before the write, so outputSize counts every byte handed to the stream,
        // including the byte whose write throws.
        outputSize++;
        // OutputStream.write(int) writes only the low 8 bits, so callers may pass shifted or
        // sign-extended values without masking.
        outputStream.write(i);
    }
    
    /**
     * This method encodes a boolean value to the output stream.
     * 
     * @param v the boolean value to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeBoolean(boolean v)
            throws IOException {
        writeImpl(v ? BOOLEAN_TRUE : BOOLEAN_FALSE);
    }
    
    /**
     * This method encodes an 8bit byte to the output stream.
     * 
     * @param b the byte value to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeByte(byte b)
            throws IOException {
        writeImpl(b);
    }
    
    /**
     * This method encodes a 16bit short value to the output stream.
     * 
     * @param value the short value to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeShort(short value)
            throws IOException {
        // Big-endian: high byte first. The shift result is truncated to its low 8 bits by the
        // stream. For example, 0x1234 is written as 12 34.
        writeImpl(value >> 8);
        writeImpl(value);
    }
    
    /**
     * This method encodes a 32bit int value to the output stream.
     * 
     * @param value the int value to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeInt(int value)
            throws IOException {
        // Big-endian 4 bytes, high byte first. For example, 258 is written as 00 00 01 02, and -1
        // is written as FF FF FF FF.
        writeImpl(value >> 24);
        writeImpl(value >> 16);
        writeImpl(value >> 8);
        writeImpl(value);
    }
    
    /**
     * This method encodes a 64bit long value to the output stream.
     * 
     * @param value the long value to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeLong(long value)
            throws IOException {
        // Big-endian 8 bytes. Each cast to byte keeps the low 8 bits of the shifted value, which
        // the stream then writes as one byte.
        writeImpl((byte)(value >> 56));
        writeImpl((byte)(value >> 48));
        writeImpl((byte)(value >> 40));
        writeImpl((byte)(value >> 32));
        writeImpl((byte)(value >> 24));
        writeImpl((byte)(value >> 16));
        writeImpl((byte)(value >> 8));
        writeImpl((byte)value);
    }
    
    /**
     * This method encodes an arbitrary precision integer to the output stream.
     * 
     * @param value the BigInteger to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeBigInteger(BigInteger value)
            throws IOException {
        // toByteArray gives the minimal two's-complement big-endian form, so the sign is kept in
        // the bytes themselves. For example, 255 becomes 00 FF and -1 becomes FF.
        byte[] bytes = value.toByteArray();
        writeInt(bytes.length);
        for (byte b : bytes) {
            writeImpl(b);
        }
    }
    
    /**
     * This method encodes an arbitrary precision decimal number to the output
     * stream.
     * 
     * @param value the BigDecimal to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeBigDecimal(BigDecimal value)
            throws IOException {
        // A BigDecimal is written as its unscaled integer followed by its scale. For example,
        // 12.34 is written as unscaled 1234 (bytes 04 D2) with scale 2, and 1.2E+3 is written as
        // 12 with scale -2.
        writeBigInteger(value.unscaledValue());
        writeInt(value.scale());
    }
    
    /**
     * This method encodes a 64bit double value to the output stream.
     * 
     * @param value the double value to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeDouble(double value)
            throws IOException {
        // Raw bits keep every double exactly, including NaN payloads, infinities and -0.0, so the
        // reader gets back the same bits.
        writeLong(Double.doubleToRawLongBits(value));
    }
    
    /**
     * This method encodes an optional 64-bit double precision value (boolean
     * presence followed by (optional) value) to the output stream.
     * 
     * @param value the Double object to encode, can be null
     * @throws IOException if an I/O error occurs
     */
    protected void writeOptionalDouble(Double value)
            throws IOException {
        if (value == null)
            writeBoolean(false);
        else {
            writeBoolean(true);
            // Same bit layout as writeDouble, behind a presence byte: a null value is 1 byte and a
            // present value is 9 bytes.
            writeLong(Double.doubleToRawLongBits(value));
        }
    }
    
    /**
     * This method encodes a 32bit float value to the output stream.
     * 
     * @param value the float value to encode
     * @throws IOException if an I/O error occurs
     */
    protected void writeFloat(float value)
            throws IOException {
        // Raw float bits are written as a 4-byte big-endian int.
        writeInt(Float.floatToRawIntBits(value));
    }
    
    /**
     * This method encodes an optional 64-bit long integer value (boolean
     * presence followed by (optional) value) to the output stream.
     * 
     * @param value the Long object to encode, can be null
     * @throws IOException if an I/O error occurs
     */
    protected void writeOptionalLong(Long value)
            throws IOException {
        if (value == null)
            writeBoolean(false);
        else {
            writeBoolean(true);
            // A present value is 9 bytes: the flag, then 8 big-endian bytes.
            writeLong(value);
        }
    }
    
    /**
     * This method encodes an optional 32-bit integer value (boolean presence
     * followed by (optional) value) to the output stream.
     * 
     * @param value the Integer object to encode, can be null
     * @throws IOException if an I/O error occurs
     */
    protected void writeOptionalInt(Integer value)
            throws IOException {
        if (value == null)
            writeBoolean(false);
        else {
            writeBoolean(true);
            // A present value is 5 bytes: the flag, then the int.
            writeInt(value);
        }
    }
    
    /**
     * This method encodes an optional 16-bit short integer value (boolean
     * presence followed by (optional) value) to the output stream.
     * 
     * @param value the Short object to encode, can be null
     * @throws IOException if an I/O error occurs
     */
    protected void writeOptionalShort(Short value)
            throws IOException {
        if (value == null)
            writeBoolean(false);
        else {
            writeBoolean(true);
            // A present value is 3 bytes: the flag, then the short.
            writeShort(value);
        }
    }
    
    /**
     * This method encodes an optional 8-bit byte value (boolean
     * presence followed by (optional) value) to the output stream.
     * 
     * @param value the Byte object to encode, can be null
     * @throws IOException if an I/O error occurs
     */
    protected void writeOptionalByte(Byte value)
            throws IOException {
        if (value == null)
            writeBoolean(false);
        else {
            writeBoolean(true);
            // A present value is 2 bytes: the flag, then the byte.
            writeByte(value);
        }
    }
    
    /**
     * Flushes and closes the output stream. Should always be called upon
     * completion of the encoding operation.
     * 
     * @throws IOException if an I/O error occurs
     */
    public void close() throws IOException {
        // Flush before closing so buffered bytes reach the destination. Closing also closes the
        // stream that was passed to the constructor.
        outputStream.flush();
        outputStream.close();
    }
    
}
