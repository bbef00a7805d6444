package diaspora.storyline.classic.factions.involved;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.composition.ShipyardCapacityFleetComposition;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.task.RendezvousTask;
import diaspora.storyline.classic.AbstractClassicFactionController;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

public class InvolvedClassicFactionController extends AbstractClassicFactionController
{
	/**
	 * Count of transport fleets, compared against the number of occupied systems.
	 */
	private final Set<Fleet> interSystemTransportFleets=new HashSet<>();
	/**
	 * Count of contact fleets, compared against the number of occupied systems.
	 */
	private final Set<Fleet> contactFleets=new HashSet<>();
	private final DefaultFleetComposition battleFleetComposition=new DefaultFleetComposition();
	
	/**
	 * minClassCount is the per-class minimum used in step one. maxTypeCount caps each type in step
	 * two.
	 */
	private static final class MobileHullTypeDesigns
	{
		private final String type;
		private final int minClassCount;
		private final int maxTypeCount;
		private final MobileHullDesign designs[];
		
		public MobileHullTypeDesigns(String type,int minClassCount,int maxTypeCount,MobileHullDesign designs[])
		{
			this.type=type;
			this.minClassCount=minClassCount;
			this.maxTypeCount=maxTypeCount;
			this.designs=designs;
		}
	}
	
	private boolean createSVTransitFleet(Fleet shipyard,int desiredVolume,DefaultFleetComposition maxFleetComposition)
	{
		List<FleetMember> eligible=new LinkedList<>();
		
		for(FleetMember member:shipyard.getConstituents())
		{
			// The "(M)" variants count as survey vessels too.
			if(member.getType().equals("GSV")||member.getType().equals("MSV")||member.getType().equals("LSV")
					||member.getType().equals("GSV(M)")||member.getType().equals("MSV(M)")||
					member.getType().equals("LSV(M)"))
				eligible.add(member);
		}
		
		List<FleetMember> createMembers=new LinkedList<>();
		// Picks 1 to 10 survey vessels. Removing each pick from the eligible list stops any member
		// being chosen twice.
		int limit=1+context.getRandomizer().nextInt(10);
		
		for(int n=0;n<limit&&eligible.size()>0;++n)
			createMembers.add(eligible.remove(context.getRandomizer().nextInt(eligible.size())));
		
		if(createMembers.size()>0)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
					InvolvedGroupStaticData.getRandomSVFleetName(context.getRandomizer()));
			Fleet created=new Fleet(descriptor);
			
			created.init(context);
			
			for(FleetMember createMember:createMembers)
			{
				// Docked contents are emptied before a member moves to the new fleet.
				createMember.getDockModel().removeAll();
				createMember.setFleet(created);
			}
			
			created.putAIIntegerValue(100,31L);
			created.spawnFrom(shipyard);
			created.setDesignation(Designation.General);
			orbitPrimary(created);
			return true;
		}
		
		return false;
	}
	
	private boolean checkInterSystemTransportFleet(Fleet shipyard,int desiredVolume,DefaultFleetComposition maxFleetComposition,
			AtomicLong outResponse)
	{
		// Creates a transport only while this controller tracks fewer of them than it has occupied
		// systems.
		if(interSystemTransportFleets.size()<getOccupiedSystems().size())
			return createInterSystemTransportFleet(shipyard,desiredVolume,maxFleetComposition);
		
		return false;
	}
	
	private boolean createInterSystemTransportFleet(Fleet shipyard,int desiredVolume,
			DefaultFleetComposition maxFleetComposition)
	{
		// Gives up when the largest shipyard slot cannot hold a GTC.
		if(maxFleetComposition.getMaxShipyardCapacity()<InvolvedGroupStaticData.GTC_INTERSTELLAR.getVolume())
			return false;
		
		int countGTC=0;
		int countGOUMurderer=0;
		int countGOUDelinquent=0;
		int countGOUAbominator=0;
		int countLMPGladius=0;
		List<FleetMember> create=new LinkedList<>();
		List<FleetMember> sources=shipyard.getConstituents();
		
		// Largest volume first, so each capped class takes its biggest members.
		Collections.sort(sources,new Comparator<FleetMember>() {
			public int compare(FleetMember m1,FleetMember m2)
			{
				return Long.compare(m2.getVolume(),m1.getVolume());
			}
		});

		for(FleetMember source:sources)
		{
			if(onWarFooting())
			{
				if(source.getTypeClass().equals(InvolvedGroupStaticData.GOU_ABOMINATOR.getTypeClass())
						&&countGOUAbominator<4)
				{
					create.add(source);
					++countGOUAbominator;
				}
				
				if(source.getTypeClass().equals(InvolvedGroupStaticData.GOU_DELINQUENT.getTypeClass())
						&&countGOUDelinquent<8)
				{
					create.add(source);
					++countGOUDelinquent;
				}
				
				if(source.getTypeClass().equals(InvolvedGroupStaticData.GOU_MURDERER.getTypeClass())
						&&countGOUMurderer<16)
				{
					create.add(source);
					++countGOUMurderer;
				}
				
				if(source.getTypeClass().equals(InvolvedGroupStaticData.LMP_GLADIUS.getTypeClass())
						&&countLMPGladius<countGOUMurderer+countGOUDelinquent+countGOUAbominator)
				{
					create.add(source);
					++countLMPGladius;
				}
			}
			
			if(source.getTypeClass().equals(InvolvedGroupStaticData.GTC_INTERSTELLAR.getTypeClass())
					&&countGTC<4)
			{
				create.add(source);
				++countGTC;
			}
		}
		
		// At least one GTC is required. War-footing escorts alone never form a transport fleet.
		if(create.size()>0&&countGTC>=1)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
					InvolvedGroupStaticData.getRandomInterSystemTransportFleetName(context.getRandomizer()));
			Fleet created=new Fleet(descriptor);
			
			created.init(context);
			
			for(FleetMember member:create)
			{
				member.getDockModel().removeAll();
				member.setFleet(created);
			}
			
			created.putAIIntegerValue(100,13L);
			created.spawnFrom(shipyard);
			created.setDesignation(Designation.Cargo);
			orbitPrimary(created);
			return true;
		}
		
		return false;
	}
	
	private boolean checkContactFleet(Fleet shipyard,int desiredVolume,DefaultFleetComposition maxFleetComposition,
			AtomicLong outResponse)
	{
		// Creates a contact fleet only while fewer are tracked than there are occupied systems.
		if(contactFleets.size()<getOccupiedSystems().size())
			return createContactFleet(shipyard,desiredVolume,maxFleetComposition);
		
		return false;
	}
	
	private boolean createContactFleet(Fleet shipyard,int desiredVolume,DefaultFleetComposition maxFleetComposition)
	{
		if(maxFleetComposition.getMaxShipyardCapacity()<InvolvedGroupStaticData.GCV_PLAINS.getVolume())
			return false;
		
		int countGCVPlains=0;
		int countGCU=0;
		int countLCU=0;
		List<FleetMember> create=new LinkedList<>();
		List<FleetMember> sources=shipyard.getConstituents();
		
		Collections.sort(sources,new Comparator<FleetMember>() {
			public int compare(FleetMember m1,FleetMember m2)
			{
				return Long.compare(m2.getVolume(),m1.getVolume());
			}
		});
		
		List<FleetMember> possibleGCU=new LinkedList<>();
		List<FleetMember> possibleLCU=new LinkedList<>();

		for(FleetMember source:sources)
		{
			// Only the first GCV Plains is taken. The else-if keeps it out of the GCU/LCU pools.
			if(source.getTypeClass().equals(InvolvedGroupStaticData.GCV_PLAINS.getTypeClass())&&countGCVPlains<1)
			{
				create.add(source);
				++countGCVPlains;
			}
			else if(source.getType().equals("GCU"))
				possibleGCU.add(source);
			else if(source.getType().equals("LCU"))
				possibleLCU.add(source);
		}
		
		Collections.shuffle(possibleGCU);
		
		// The limit is drawn from 0 to min(size,9)-1, so at most 8 GCU. A draw of 0 adds none.
		for(int n=0,limit=context.getRandomizer().nextInt(Math.min(possibleGCU.size(),9));n<limit&&
				possibleGCU.size()>0;++n) //Done like this to randomise if a contact fleet should exist at all
		{ 
			create.add(possibleGCU.remove(0));
		}
		
		Collections.shuffle(possibleLCU);
		
		// At most 4 LCU, by the same rule as the GCU above.
		for(int n=0,limit=context.getRandomizer().nextInt(Math.min(possibleLCU.size(),5));n<limit&&
				possibleLCU.size()>0;++n) //Done like this to randomise if a contact fleet should exist at all
		{
			create.add(possibleLCU.remove(0));
		}
		
		// Needs more than 6 members including the one GCV Plains, so at least 6 GCU/LCU. For
		// example, 4 GCU, 2 LCU and the GCV make 7, which forms the fleet. Low random draws often
		// prevent it.
		if(create.size()>6&&countGCVPlains>=1)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
					InvolvedGroupStaticData.getRandomContactFleetName(context.getRandomizer()));
			Fleet created=new Fleet(descriptor);
			
			created.init(context);
			
			for(FleetMember member:create)
			{
				member.getDockModel().removeAll();
				member.setFleet(created);
			}
			
			created.putAIIntegerValue(100,29L);
			created.spawnFrom(shipyard);
			created.setDesignation(Designation.Military);
			orbitPrimary(created);
			return true;
		}
		
		return false;
	}
	
	private boolean checkGuardFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition,long desiredVolumeSCU,
			AtomicLong outResponse)
	{
		// Creates a guard fleet when this solar model has none, otherwise reinforces the existing
		// one.
		Fleet guard=getGuardFleet(shipyard.getSolarModel());
		
		if(guard==null)
			return createGuardFleet(shipyard,maxFleetComposition);
		else
			return checkGuardFleet(shipyard,maxFleetComposition,guard,desiredVolumeSCU,outResponse);
	}
	
	private boolean createGuardFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition)
	{
		if(!onWarFooting())
			return createPeacetimeGuardFleet(shipyard,maxFleetComposition);
		
		return createWarGuardFleet(shipyard,maxFleetComposition);
	}
	
	/**
	 * Takes up to 2 Scree, 2 Ridge and 1 Trench. Any single match is enough to form the fleet.
	 */
	private boolean createPeacetimeGuardFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition)
	{
		if(maxFleetComposition.getMaxShipyardCapacity()<InvolvedGroupStaticData.LCU_SCREE.getVolume())
			return false;
		
		int desireLCU=2;
		int desireLCURidge=2;
		int desireGCUTrench=1;
		List<FleetMember> create=new LinkedList<>();
		List<FleetMember> sources=shipyard.getConstituents();

		for(FleetMember member:sources)
		{
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LCU_SCREE.getTypeClass())&&desireLCU>0)
			{
				create.add(member);
				--desireLCU;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LCU_RIDGE.getTypeClass())&&desireLCURidge>0)
			{
				create.add(member);
				--desireLCURidge;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.GCU_TRENCH.getTypeClass())&&desireGCUTrench>0)
			{
				create.add(member);
				--desireGCUTrench;
			}
		}
		
		if(create.size()>0)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
					InvolvedGroupStaticData.getRandomGuardFleetName(context.getRandomizer()));
			Fleet created=new Fleet(descriptor);
			
			created.init(context);
			
			for(FleetMember member:create)
			{
				member.getDockModel().removeAll();
				member.setFleet(created);
			}
			
			created.putAIIntegerValue(100,3L);
			created.spawnFrom(shipyard);
			orbitPrimary(created);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Takes up to 4 Killer, 2 Hooligan and 1 Troublemaker. Any single match forms the fleet.
	 */
	private boolean createWarGuardFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition)
	{
		if(maxFleetComposition.getMaxShipyardCapacity()<InvolvedGroupStaticData.LMP_GLADIUS.getVolume())
			return false;
		
		int desireLou=4;
		int desireLouB=2;
		int desireLouC=1;
		List<FleetMember> create=new LinkedList<>();
		List<FleetMember> sources=shipyard.getConstituents();

		for(FleetMember member:sources)
		{
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LOU_KILLER.getTypeClass())&&desireLou>0)
			{
				create.add(member);
				--desireLou;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LOU_HOOLIGAN.getTypeClass())&&desireLouB>0)
			{
				create.add(member);
				--desireLouB;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LOU_TROUBLEMAKER.getTypeClass())&&desireLouC>0)
			{
				create.add(member);
				--desireLouC;
			}
		}
		
		if(create.size()>0)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
					InvolvedGroupStaticData.getRandomGuardFleetName(context.getRandomizer()));
			Fleet created=new Fleet(descriptor);
			
			created.init(context);
			
			for(FleetMember member:create)
			{
				member.getDockModel().removeAll();
				member.setFleet(created);
			}
			
			created.putAIIntegerValue(100,3L);
			created.spawnFrom(shipyard);
			orbitPrimary(created);
			return true;
		}
		
		return false;
	}
	
	private boolean checkGuardFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition,Fleet guard,
			long desiredVolumeSCU,AtomicLong outResponse)
	{
		// The guard budget is a third of the desired volume, by integer division: 100 becomes 33.
		// It is passed with priority 4.
		if(!onWarFooting())
			return checkBattleFleet(shipyard,maxFleetComposition,guard,GUARD_PEACE,desiredVolumeSCU/3,4);

		return checkBattleFleet(shipyard,maxFleetComposition,guard,GUARD_WAR,desiredVolumeSCU/3,4);
	}
	
	/**
	 * Tops up an existing battle fleet within a maintenance budget. Chosen members leave the
	 * shipyard as a separate fleet named "Transfer" and rendezvous with the battle fleet to join
	 * it. Returns false when the fleet already costs more than the budget or nothing could be
	 * chosen.
	 */
	private boolean checkBattleFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition,Fleet battleFleet,
			MobileHullTypeDesigns designs[],long desiredVolumeSCU,int priority)
	{
		if(battleFleet.getMaintenanceSCU()>desiredVolumeSCU) //Going over budget!
			return false;
		
		// Reused field acting as an output buffer, so calls to this method must not overlap.
		battleFleet.getFleetComposition(battleFleetComposition);
			
		List<FleetMember> create=new LinkedList<>();
		double desired=desiredVolumeSCU-battleFleet.getMaintenanceSCU();
		
		if(desired<0) //Going over budget!
			return false;
		
		//Step One: Minimum
		
		for(int n=0;n<designs.length&&!(desired<=0);++n)
		{
			for(int o=0;o<designs[n].designs.length;++o)
			{
				int countClass=battleFleetComposition.getMemberClassCount(designs[n].designs[o].getTypeClass());

				// Step one raises each design class to its minimum, ordered by the designs array,
				// and stops early once the budget is spent.
				if(countClass<designs[n].minClassCount)
					desired-=tryObtainMultiple(designs[n].designs[o],designs[n].minClassCount-countClass,create,
							battleFleetComposition,shipyard);
			}
		}
		
		//Step Two: Type limits
		
		desired=desiredVolumeSCU-battleFleet.getMaintenanceSCU();
		
		// Step two draws shuffled military members of the listed designs until the budget is
		// covered. The last pick may overshoot it by up to that member's maintenance.
		if(desired>0)
		{
			Set<String> limitTypeClassNames=new TreeSet<>();
			Map<String,Integer> limitTypeMap=new TreeMap<>();
			
			for(MobileHullTypeDesigns design:designs)
			{
				for(int n=0;n<design.designs.length;++n)
				{
					// Candidates are matched on "type/typeClass", so only the exact designs listed
					// qualify. The cap is kept per type, and a later entry of the same type
					// overwrites the earlier maxTypeCount.
					limitTypeClassNames.add(design.designs[n].getType()+"/"+design.designs[n].getTypeClass());
					limitTypeMap.put(design.designs[n].getType(),design.maxTypeCount);
				}
			}
			
			List<FleetMember> possible=maxFleetComposition.getMilitaryMobileMembers();
			
			Collections.shuffle(possible);
			
			for(FleetMember member:possible)
			{
				String name=member.getType()+"/"+member.getTypeClass();
				
				if(limitTypeClassNames.contains(name))
				{
					int remaining=limitTypeMap.getOrDefault(member.getType(),0);
				
					// The cap counts down in the map while the fleet's own count stays fixed. With
					// maxTypeCount 3 and one of that type already in the fleet: 3>1 takes one, 2>1
					// takes another, 1>1 stops, so two are added.
					if(remaining>battleFleetComposition.getMemberTypeCount(member.getType()))
					{
						limitTypeMap.put(member.getType(),remaining-1);
						create.add(member);
						desired-=member.getMaintenanceSCU();
						
						if(desired<=0) //Satisfy desired.
							break;
					}
				}
			}
		}
		
		if(create.size()>0)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),"Transfer");
			Fleet created=new Fleet(descriptor);
			
			created.init(context);
			
			for(FleetMember member:create)
			{
				member.getDockModel().removeAll();
				member.setFleet(created);
			}
			
			// Stored under the same AI key that the create methods fill with fixed values.
			created.putAIIntegerValue(100,priority);
			created.spawnFrom(shipyard);
			created.setTask(new RendezvousTask(created,context,DEFAULT_TASK_CALLBACK,battleFleet,Fleet.RANGE,
				new JoinRendezvousAction()));
			return true;
		}
		
		return false;
	}
	
	private boolean checkTackleFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition,long desiredVolumeSCU,
			AtomicLong outResponse)
	{
		// Tackle fleets are neither created nor reinforced in peacetime.
		if(!onWarFooting()) //Only deploy when in war.
			return false;
		
		Fleet guard=getTackleFleet(shipyard.getSolarModel());
		
		if(guard==null)
			return createTackleFleet(shipyard,maxFleetComposition);
		else
			return checkTackleFleet(shipyard,maxFleetComposition,guard,desiredVolumeSCU,outResponse);
	}	
	
	/**
	 * Takes up to 4 Stiletto, 2 each of Gladius, Rapier and Estoc, and 1 of each LOU class. Any
	 * single match forms the fleet.
	 */
	private boolean createTackleFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition)
	{
		if(maxFleetComposition.getMaxShipyardCapacity()<InvolvedGroupStaticData.LMP_GLADIUS.getVolume())
			return false;
		
		int desireLMPStiletto=4;
		int desireLMPGladius=2;
		int desireLMPRapier=2;
		int desireLMPEstoc=2;
		int desireLouA=1;
		int desireLouB=1;
		int desireLouC=1;
		List<FleetMember> create=new LinkedList<>();
		List<FleetMember> sources=shipyard.getConstituents();

		for(FleetMember member:sources)
		{
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LMP_STILETTO.getTypeClass())&&desireLMPStiletto>0)
			{
				create.add(member);
				--desireLMPStiletto;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LMP_GLADIUS.getTypeClass())&&desireLMPGladius>0)
			{
				create.add(member);
				--desireLMPGladius;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LMP_RAPIER.getTypeClass())&&desireLMPRapier>0)
			{
				create.add(member);
				--desireLMPRapier;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LMP_ESTOC.getTypeClass())&&desireLMPEstoc>0)
			{
				create.add(member);
				--desireLMPEstoc;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LOU_KILLER.getTypeClass())&&desireLouA>0)
			{
				create.add(member);
				--desireLouA;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LOU_HOOLIGAN.getTypeClass())&&desireLouB>0)
			{
				create.add(member);
				--desireLouB;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LOU_TROUBLEMAKER.getTypeClass())&&desireLouC>0)
			{
				create.add(member);
				--desireLouC;
			}
		}
		
		if(create.size()>0)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
					InvolvedGroupStaticData.getRandomTackleFleetName(context.getRandomizer()));
			Fleet created=new Fleet(descriptor);
			
			created.init(context);
			
			for(FleetMember member:create)
			{
				member.getDockModel().removeAll();
				member.setFleet(created);
			}
			
			created.putAIIntegerValue(100,5L);
			created.spawnFrom(shipyard);
			orbitPrimary(created);
			return true;
		}
		
		return false;
	}
	
	private boolean checkTackleFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition,Fleet guard,
			long desiredVolumeSCU,AtomicLong outResponse)
	{
		// The tackle budget is a sixth of the desired volume (100 becomes 16). It is passed with
		// priority 6.
		return checkBattleFleet(shipyard,maxFleetComposition,guard,MILITARY_TACKLE,desiredVolumeSCU/6,6);
	}
	
	/**
	 * Returns the new habitat fleet, or null when capacity is below an LSV Blue or the shipyard
	 * has no survey vessel. One survey vessel is taken at random. The escorts, and in war the
	 * extra GOU hulls, are optional up to their counts.
	 */
	private Fleet createSeedFleet(Fleet shipyard,ShipyardCapacityFleetComposition maxFleetComposition)
	{
		if(maxFleetComposition.getMaxShipyardCapacity()<InvolvedGroupStaticData.LSV_BLUE.getVolume())
			return null;
		
		List<FleetMember> eligible=new LinkedList<>();
		
		for(FleetMember member:shipyard.getConstituents())
		{
			if(member.getType().equals("GSV")||member.getType().equals("MSV")||member.getType().equals("LSV")
					||member.getType().equals("GSV(M)")||member.getType().equals("MSV(M)")||
					member.getType().equals("LSV(M)"))
				eligible.add(member);
		}
		
		int countGCUMountain=1;
		int countGCUEscarpment=2;
		int countLCURidge=2;
		int countGOUAbominator=2;
		int countGOUDelinquent=4;
		int countGOUMurderer=8;
		
		// Without a survey vessel there is no seed fleet at all, even if escorts are available.
		if(eligible.size()>0)
		{
			List<FleetMember> create=new LinkedList<>();
			
			create.add(eligible.remove(context.getRandomizer().nextInt(eligible.size())));
			
			for(FleetMember member:shipyard.getConstituents())
			{
				if(onWarFooting())
				{
					if(member.getTypeClass().equals(InvolvedGroupStaticData.GOU_ABOMINATOR.getTypeClass())
							&&countGOUAbominator>0)
					{
						create.add(member);
						--countGOUAbominator;
					}
					
					if(member.getTypeClass().equals(InvolvedGroupStaticData.GOU_DELINQUENT.getTypeClass())
							&&countGOUDelinquent>0)
					{
						create.add(member);
						--countGOUDelinquent;
					}
					
					if(member.getTypeClass().equals(InvolvedGroupStaticData.GOU_MURDERER.getTypeClass())
							&&countGOUMurderer>0)
					{
						create.add(member);
						--countGOUMurderer;
					}
				}
				
				if(member.getTypeClass().equals(InvolvedGroupStaticData.GCU_MOUNTAIN.getTypeClass())
						&&countGCUMountain>0)
				{
					create.add(member);
					--countGCUMountain;
				}
				
				if(member.getTypeClass().equals(InvolvedGroupStaticData.GCU_ESCARPMENT.getTypeClass())
						&&countGCUEscarpment>0)
				{
					create.add(member);
					--countGCUEscarpment;
				}
				
				if(member.getTypeClass().equals(InvolvedGroupStaticData.LCU_RIDGE.getTypeClass())&&countLCURidge>0)
				{
					create.add(member);
					--countLCURidge;
				}
			}
			
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
					InvolvedGroupStaticData.getRandomSeedFleetName(context.getRandomizer()));
			Fleet created=new Fleet(descriptor);
			
			created.init(context);
			
			for(FleetMember member:create)
			{
				member.getDockModel().removeAll();
				member.setFleet(created);
			}
			
			created.putAIIntegerValue(100,15L);
			created.spawnFrom(shipyard);
			created.setDesignation(Designation.Habitat);
			orbitPrimary(created);
			return created;
		}
		
		return null;
	}
	
	/**
	 * Builds toward 4 Stilettos, then 4 Boulders. Returns true as soon as a build fails so the
	 * caller tries something else. Returns false when both quotas are met or the largest slot is
	 * too small.
	 */
	private boolean checkBeltBasePrimaryFleet(Fleet shipyard,int desiredVolume,DefaultFleetComposition maxFleetComposition,
			AtomicLong outResponse)
	{
		int countLMPStiletto=maxFleetComposition.getMemberClassCount(InvolvedGroupStaticData.LMP_STILETTO.getTypeClass());
		int countSLBoulder=maxFleetComposition.getMemberClassCount(InvolvedGroupStaticData.SL_BOULDER.getTypeClass());
		// With a total capacity of 3000, each build uses a construct unit of 100.
		long constructUnit=maxFleetComposition.getTotalShipyardCapacity()/30; //Base it on 1/30 of the cap.
		
		//desiredVolume is not considered here
		
		while(countLMPStiletto<4&&maxFleetComposition.getMaxShipyardCapacity()>=
				InvolvedGroupStaticData.LMP_STILETTO.getVolume())
		{
			if(!tryBuildMember(shipyard,InvolvedGroupStaticData.LMP_STILETTO,outResponse,constructUnit))
				return true; //Give up and go for something else.
			
			++countLMPStiletto;
		}
		
		while(countSLBoulder<4&&maxFleetComposition.getMaxShipyardCapacity()>=
				InvolvedGroupStaticData.SL_BOULDER.getVolume())
		{
			if(!tryBuildMember(shipyard,InvolvedGroupStaticData.SL_BOULDER,outResponse,constructUnit))
				return true; //Give up and go for something else.
			
			++countSLBoulder;
		}
		
		return false;
	}
}
