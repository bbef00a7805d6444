package diaspora.storyline.classic.factions.empire;
import diaspora.settings.SettingsListener;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.composition.DesignationCountFleetComposition;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.task.RendezvousTask;
import diaspora.storyline.classic.AbstractClassicFactionController;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class EmpireClassicFactionController extends AbstractClassicFactionController implements SettingsListener
{
	private final Set<Fleet> interSystemTransportFleets=new HashSet<>();

	private static final class MobileHullTypeDesigns
	{
		@SuppressWarnings("unused")
		private final String type;
		private final int minClassCount;
		private final int maxTypeCount;
		private final MobileHullDesign[] designs;

		public MobileHullTypeDesigns(String type, int minClassCount, int maxTypeCount, MobileHullDesign[] designs)
		{
			this.type=type;
			this.minClassCount=minClassCount;
			this.maxTypeCount=maxTypeCount;
			this.designs=designs;
		}
	}

	// daily tick
	
	private final long getSeedTickDurationMillans()
	{
		// The seed interval is 512 Mi plus up to 256 Mi millans, drawn at random.
		return (long)(512.0*1024.0*1024.0+context.getRandomizer().nextDouble()*256.0*1024.0*1024.0);
	}
	
	@Override
	protected long getAssaultTickDurationMillans()
	{
		return (long)(4096.0*1024.0*1024.0+context.getRandomizer().nextDouble()*1024.0*1024.0*1024.0);
	}
	
	@Override
	protected long getDefenceTickDurationMillans()
	{
		return (long)(2048.0*1024.0*1024.0+context.getRandomizer().nextDouble()*1024.0*1024.0*1024.0);
	}

	private final long getTreatyOpinionTickDurationMillans()
	{
		return (long)(4096.0*1024.0*1024.0+context.getRandomizer().nextDouble()*2048.0*1024.0*1024.0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void yearlyTick()
	{
		double threat=faction.getThreat();
		
		// threat history, newest first, at most eight entries
		List<Double> history=(List<Double>)faction.getAIDoubleList(122);
		
		// Adds the newest entry at the front and drops the oldest, so the list keeps at most eight
		// years.
		history.add(0,Double.valueOf(threat));
		
		if (history.size()>8)
		{
			history.remove(history.size()-1);
		}
		
		faction.putAIDoubleList(122,history);
	}
	
	@Override
	public void dailyTick(double exp)
	{
		@SuppressWarnings("resource")
		ReentrantLock lock=getLock();
		
		// Holds the controller lock across the base tick and the rescheduling, so nothing
		// interleaves between them.
		lock.lock();

		try
		{
			super.dailyTick(exp);
			
			// The next daily tick comes at a random delay of up to 65536 millans, which is 16 Mi
			// divided by 256. It is stored under key 123 and also scheduled.
			long nextTick=context.getClock().getTimeInMillans()+(long)(context.getRandomizer().nextDouble()*16.0*1024.0*1024.0/256.0);
			
			faction.putAIIntegerValue(123,nextTick);
			
			context.getTaskManager().scheduleAbsolute(DAILY_TICK,nextTick);
		}
		finally
		{
			lock.unlock();
		}
	}

// composition check

	private void checkNavalBaseComposition(Fleet f, int supply, DesignationCountFleetComposition composition)
	{
		// Stations are added only to fleets tied to a base object whose freight capacity is above
		// 10000.
		if (f.getBaseObjectUID()!=null && f.getFreightStore().getCapacity()>10000L)
		{
			int baseCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_NAVALBASE_TEMPLATE.getDesignation());
			
			if (baseCount==0)
			{
				addNavalBaseFleetMember(context,f,1L).setDesiredModules(10000000000L);
			}
		}
	}
	
	private void checkMajorOutpostComposition(Fleet f, int supply, DesignationCountFleetComposition composition)
	{
		if (f.getBaseObjectUID()!=null && f.getFreightStore().getCapacity()>10000L)
		{
			int baseCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_OUTPOST_TEMPLATE.getDesignation());
			
			if (baseCount==0)
			{
				addOutpostFleetMember(context,f,1L).setDesiredModules(50000000L);
			}
		}
	}
	
	private void checkMinorOutpostComposition(Fleet f, int supply, DesignationCountFleetComposition composition)
	{
		if (f.getBaseObjectUID()!=null && f.getFreightStore().getCapacity()>10000L)
		{
			int militaryCount=composition.getStaticMemberCount(Designation.Military);
			
			if (militaryCount==0)
			{
				addOutpostFleetMember(context,f,1L).setDesiredModules(5000000L);
			}
		}
	}
	
	private void checkBeltBaseComposition(Fleet f, int supply, DesignationCountFleetComposition composition)
	{
		if (f.getBaseObjectUID()!=null && f.getFreightStore().getCapacity()>10000L)
		{
			int beltCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_BELT_TEMPLATE.getDesignation());
			
			OrbitalResourceField field=f.getOrbitingResourceField();
			
			if (beltCount==0 && field!=null)
			{
				addManufacturingStationFleetMember(context,f,1L).setDesiredModules(getRandomModules(2500L*field.getAIExtraction(),context.getRandomizer()));
			}
		}
	}
	
	private void checkFilamentBaseComposition(Fleet f, int supply, DesignationCountFleetComposition composition)
	{
		if (f.getBaseObjectUID()!=null && f.getFreightStore().getCapacity()>10000L)
		{
			int beltCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_BELT_TEMPLATE.getDesignation());
			
			OrbitalResourceField field=f.getOrbitingResourceField();
			
			if (beltCount==0 && field!=null)
			{
				addManufacturingStationFleetMember(context,f,1L).setDesiredModules(getRandomModules(1500L*field.getAIExtraction(),context.getRandomizer()));
			}
		}
	}

	private void checkPlanetaryBaseComposition(Fleet f, int supply, DesignationCountFleetComposition composition)
	{
		Planet p=f.getLinkedPlanet();
	
		if (f.getFreightStore().getCapacity()>10000L && p!=null)
		{
			int habitatCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_BASE_HABITAT_TEMPLATE.getDesignation());
			
			// Habitats are topped up to supply, capped at 12; a supply of 0 or less adds none.
			while (habitatCount<Math.min(supply,12))
			{
				addBaseHabitatFleetMember(context,f,1L).setDesiredModules(getRandomModules(50L*p.getAISupport(),context.getRandomizer()));
				habitatCount++;
			}
			
			int manufacturingCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE.getDesignation());
			
			if (manufacturingCount<1)
			{
				addBaseManufacturingFleetMember(context,f,1L).setDesiredModules(getRandomModules(4000L*p.getAISupport(),context.getRandomizer()));
			}

			int extractionCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE.getDesignation());
	
			// Extraction stations are topped up to 9 times supply, capped at 18. For example, a
			// supply of 1 gives 9 and a supply of 3 gives 18.
			while (extractionCount<Math.min(9*supply,18))
			{
				LightweightBaseFleetMember station=addBaseExtractionFleetMember(context,f,1L);
			
				long modules=getRandomModules(50L*p.getAIExtraction(),context.getRandomizer());
				
				// One station in three on average gets four times the modules.
				if (context.getRandomizer().nextInt(3)==0)
				{
					modules*=4;
				}
				
				station.setDesiredModules(modules);
				
				extractionCount++;
			}
		}
	}
	
	private void checkPlanetaryMineComposition(Fleet f, int supply, DesignationCountFleetComposition composition)
	{
		Planet p=f.getLinkedPlanet();
	
		if (f.getFreightStore().getCapacity()>10000L && p!=null)
		{
			int manufacturingCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE.getDesignation());
			
			if (manufacturingCount<1)
			{
				addBaseManufacturingFleetMember(context,f,1L).setDesiredModules(getRandomModules(40L*p.getAISupport(),context.getRandomizer()));
			}

			int extractionCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE.getDesignation());
	
			// The same rule as the planetary base, but capped at 16 with one tenth the module
			// scale.
			while (extractionCount<Math.min(9*supply,16))
			{
				LightweightBaseFleetMember station=addBaseExtractionFleetMember(context,f,1L);
			
				long modules=getRandomModules(5L*p.getAIExtraction(),context.getRandomizer());
				
				if (context.getRandomizer().nextInt(3)==0)
				{
					modules*=4;
				}
				
				station.setDesiredModules(modules);
				
				extractionCount++;
			}
		}
	}

	private boolean checkBasicBaseDefenceFleet(Fleet f, DefaultFleetComposition composition, AtomicLong shipyardCapacityPool)
	{
		// The build supply is the total shipyard capacity divided by 30. For example, a capacity
		// of 3000 gives 100.
		long supply=composition.getTotalShipyardCapacity()/30L;
		
		long max=f.getSolarModel().getAISupport();
		
		// Nothing is built once mobile maintenance exceeds the system's AI support.
		if (f.getMobileMaintenanceSCU()>max)
		{
			return false;
		}
		
		double remainingSCU=max-f.getMobileMaintenanceSCU();

		for (int i=0;i<MILITARY_STATIC.length;i++)
		{
			EmpireClassicFactionController.MobileHullTypeDesigns spec=MILITARY_STATIC[i];
		
			for (int j=0;j<spec.designs.length;j++)
			{
				double localSCU=spec.designs[j].getMaintenanceSCU();
				
				// A design is built only while its class is below the minimum and it fits in the
				// largest shipyard.
				if (composition.getMemberClassCount(spec.designs[j].getTypeClass())<spec.minClassCount && composition.getMaxShipyardCapacity()>=spec.designs[j].getVolume())
				{
					if (remainingSCU>=localSCU)
					{
						boolean success=tryBuildMember(f,spec.designs[j],shipyardCapacityPool,supply);
						
						if (!success)
						{
							// Returning true after a failed build stops further attempts this
							// pass.
							return true;
						}

						remainingSCU-=localSCU;
					}
				}
			}
		}
		
		return false;
	}

	private boolean checkBasicExportFleet(Fleet f, DefaultFleetComposition composition, AtomicLong shipyardCapacityPool)
	{
		long supply=composition.getTotalShipyardCapacity()/30L;
		
		for (int i=0;i<EXPORT.length;i++)
		{
			EmpireClassicFactionController.MobileHullTypeDesigns spec=EXPORT[i];
		
			for (int j=0;j<spec.designs.length;j++)
			{
				if (composition.getMemberClassCount(spec.designs[j].getTypeClass())<spec.minClassCount && composition.getMaxShipyardCapacity()>=spec.designs[j].getVolume())
				{
					boolean success=tryBuildMember(f,spec.designs[j],shipyardCapacityPool,supply);
					
					if (!success)
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}

	private boolean checkBaseDefenceFleet(Fleet f, DefaultFleetComposition composition, long max, AtomicLong shipyardCapacityPool)
	{
		if (f.getMobileMaintenanceSCU()>max)
		{
			return false;
		}
		
		long supply=composition.getTotalShipyardCapacity()/30L;
		
		int excessCount=0;
		
		for (int i=0;i<MILITARY_EXCESS.length;i++)
		{
			// Only the leading MILITARY_EXCESS designs that fit the shipyard are drawn from. This
			// assumes the array is ordered by volume, because nextInt picks only from the first
			// excessCount entries.
			if (MILITARY_EXCESS[i].getVolume()<=composition.getMaxShipyardCapacity())
			{
				excessCount++;
			}
		}
		
		if (excessCount>0)
		{
			int tries=0;
			
			double d=max-f.getMobileMaintenanceSCU();
			
			// Ten random draws at most, so a budget too small for any affordable design cannot
			// loop forever.
			while (d>0.0 && tries<10)
			{
				tries++;
				
				int index=context.getRandomizer().nextInt(excessCount);
				
				MobileHullDesign design=MILITARY_EXCESS[index];
				
				int classCount=composition.getMemberClassCount(design.getTypeClass());
				int typeCount=composition.getMemberTypeCount(design.getType());
				
				double localSCU=design.getMaintenanceSCU();

				// Per-design limits: fewer than 20 of a class and fewer than 60 of a type in the
				// base fleet.
				if (classCount<20 && typeCount<60)
				{
					if (d>=localSCU)
					{
						boolean success=tryBuildMember(f,design,shipyardCapacityPool,supply);
						
						if (!success)
						{
							// failed to build
							
							f.putAIStringValue(113,design.getUID());
							
							return true;
						}
						
						d-=localSCU;
					}
				}
			}
		}

		return false;
	}

	private boolean checkInterSystemTransportFleet(Fleet f, int maintenanceCapacity, DefaultFleetComposition composition, AtomicLong shipyardCapacityPool)
	{
		// Aims at one transport fleet per occupied system.
		if (interSystemTransportFleets.size()<getOccupiedSystems().size())
		{
			boolean success=createInterSystemTransportFleet(f,maintenanceCapacity,composition);
			return success;
		}
		
		return false;
	}
	
	private boolean createInterSystemTransportFleet(Fleet f, int maintenanceCapacity, DefaultFleetComposition composition)
	{
		if (composition.getMaxShipyardCapacity()<EmpireGroupStaticData.CTV_TYPE_I.getVolume())
		{
			return false;
		}
		
		// Takes 1 to 4 CTVs. Escort types are added only when the faction is hostile to the
		// player, each count drawn between ctvCount and about three times it.
		int ctvCount=1+context.getRandomizer().nextInt(4);
		
		boolean isPlayerHostile=faction.isHostileTowardsPlayer();
		
		int igaCount=(isPlayerHostile?ctvCount+context.getRandomizer().nextInt(ctvCount*3):0);
		int ifaCount=(isPlayerHostile?ctvCount+context.getRandomizer().nextInt(ctvCount*3):0);
		int idaCount=(isPlayerHostile?ctvCount+context.getRandomizer().nextInt(ctvCount*2):0);

		List<FleetMember> members=new LinkedList<FleetMember>();
		
		List<FleetMember> constituents=f.getConstituents();
		
		// Shuffles the base fleet's constituent list in place, so which members are taken is
		// random.
		Collections.shuffle(constituents);

		for (FleetMember member : constituents)
		{
			if (member.getType().equals("CTV") && ctvCount>0)
			{
				members.add(member);
				ctvCount--;
			}

			if (member.getType().equals("IGA") && igaCount>0)
			{
				members.add(member);
				igaCount--;
			}

			if (member.getType().equals("IFA") && ifaCount>0)
			{
				members.add(member);
				ifaCount--;
			}

			if (member.getType().equals("IDA") && idaCount>0)
			{
				members.add(member);
				idaCount--;
			}
		}
		
		// The transport is formed only if every requested CTV was found; escorts alone are never
		// sent.
		if (members.size()>0 && ctvCount==0)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),EmpireGroupStaticData.getRandomGeneralTransportFleetName(context.getRandomizer()));
			Fleet intersystem=new Fleet(descriptor);
			
			intersystem.init(context);
			
			for (FleetMember member : members)
			{
				// Members are undocked before changing fleet, so no dock relations carry over into
				// the new fleet.
				member.getDockModel().removeAll();
				member.setFleet(intersystem);
			}		
			
			// Value 13 under key 100 marks the fleet role; the scout uses 7 and the guard uses 3.
			intersystem.putAIIntegerValue(100,13L);
			
			intersystem.spawnFrom(f);
			
			intersystem.setDesignation(Designation.Cargo);
			
			orbitPrimary(intersystem);
			
			return true;
		}
		
		return false;
	}
	
	private boolean checkScoutFleet(Fleet f, int maintenanceCapacity, DefaultFleetComposition composition, AtomicLong shipyardCapacityPool)
	{
		Fleet scout=getScoutFleet(f.getSolarModel());
		
		if (scout==null)
		{
			boolean success=createScoutFleet(f,maintenanceCapacity,composition);
			return success;
		}
		
		return false;
	}

	private boolean createScoutFleet(Fleet f, int maintenanceCapacity, DefaultFleetComposition composition)
	{
		if (composition.getMaxShipyardCapacity()<EmpireGroupStaticData.IGA_ESCAPADE.getVolume())
		{
			return false;
		}
		
		List<FleetMember> members=new LinkedList<FleetMember>();
		
		List<FleetMember> constituents=f.getConstituents();
		
		LinkedList<FleetMember> iga=new LinkedList<FleetMember>();
		LinkedList<FleetMember> ifx=new LinkedList<FleetMember>();
		LinkedList<FleetMember> idx=new LinkedList<FleetMember>();
		LinkedList<FleetMember> icx=new LinkedList<FleetMember>();
		
		for (FleetMember member : constituents)
		{
			if (member.getType().equals("IGA"))
			{
				iga.add(member);
			}
			else
			if (member.getType().equals("IFX"))
			{
				ifx.add(member);
			}
			else
			if (member.getType().equals("IDX"))
			{
				idx.add(member);
			}
			else
			if (member.getType().equals("ICX"))
			{
				icx.add(member);
			}
		}
		
		Collections.shuffle(iga);
		
		// Requests 4 to 8 IGA, 4 to 6 IFX, 2 to 4 IDX and 1 to 2 ICX, each limited by how many are
		// available.
		int n=4+context.getRandomizer().nextInt(5);
		
		for (int i=0;i<n && iga.size()>0;i++)
		{
			members.add(iga.removeFirst());
		}
		
		Collections.shuffle(ifx);
		
		n=4+context.getRandomizer().nextInt(3);

		for (int i=0;i<n && ifx.size()>0;i++)
		{
			members.add(ifx.removeFirst());
		}

		Collections.shuffle(idx);
		
		n=2+context.getRandomizer().nextInt(3);

		for (int i=0;i<n && idx.size()>0;i++)
		{
			members.add(idx.removeFirst());
		}

		Collections.shuffle(icx);
		
		n=1+context.getRandomizer().nextInt(2);

		for (int i=0;i<n && icx.size()>0;i++)
		{
			members.add(icx.removeFirst());
		}
		
		// More than six gathered members are required; a smaller group is left in the base.
		if (members.size()>6)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),EmpireGroupStaticData.getRandomScoutFleetName(context.getRandomizer()));
			Fleet scout=new Fleet(descriptor);
			
			scout.init(context);
			
			for (FleetMember member : members)
			{
				member.getDockModel().removeAll();
				member.setFleet(scout);
			}		
			
			scout.putAIIntegerValue(100,7L);
			
			scout.spawnFrom(f);
			
			scout.setDesignation(Designation.Military);
			
			orbitPrimary(scout);
			
			return true;
		}
		
		return false;
	}

	private boolean checkGuardFleet(Fleet f, DefaultFleetComposition composition, AtomicLong shipyardCapacityPool)
	{
		SolarModel model=f.getSolarModel();
		
		if (model!=null)
		{
			Fleet guard=getGuardFleet(f.getSolarModel());
			
			if (guard==null)
			{
				boolean success=createGuardFleet(f,composition);
				return success;
			}
			else
			{
				long max=model.getAISupport();
				
				boolean success=checkGuardFleet(f,composition,guard,max,shipyardCapacityPool);
				
				return success;
			}
		}
		
		return false;
	}

	private boolean createGuardFleet(Fleet f, DefaultFleetComposition composition)
	{
		if (composition.getMaxShipyardCapacity()<EmpireGroupStaticData.IGA_ESCAPADE.getVolume())
		{
			return false;
		}
		
		// A guard fleet seeds with up to 2 Escapade, 2 Endeavour and 1 Gladiator, and forms with
		// as few as one member.
		int escapade=2;
		int endeavour=2;
		int gladiator=1;
		
		List<FleetMember> members=new LinkedList<FleetMember>();
		
		for (FleetMember member : f.getConstituents())
		{
			if (member.getTypeClass().equals(EmpireGroupStaticData.IGA_ESCAPADE.getTypeClass()) && escapade>0)
			{
				members.add(member);
				escapade--;
			}

			if (member.getTypeClass().equals(EmpireGroupStaticData.IGA_ENDEAVOUR.getTypeClass()) && endeavour>0)
			{
				members.add(member);
				endeavour--;
			}

			if (member.getTypeClass().equals(EmpireGroupStaticData.IFA_GLADIATOR.getTypeClass()) && gladiator>0)
			{
				members.add(member);
				gladiator--;
			}
		}
		
		if (members.size()>0)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),EmpireGroupStaticData.getRandomGuardFleetName(context.getRandomizer()));
			Fleet guard=new Fleet(descriptor);
			
			guard.init(context);
			
			for (FleetMember member : members)
			{
				member.getDockModel().removeAll();
				member.setFleet(guard);
			}		
			
			guard.putAIIntegerValue(100,3L);
			
			guard.spawnFrom(f);
			
			orbitPrimary(guard);
			
			return true;
		}
		
		return false;
	}

	private boolean checkGuardFleet(Fleet f, DefaultFleetComposition composition, Fleet guard, long max, AtomicLong shipyardCapacityPool)
	{
		// Guard fleets may use a third of the system's AI support as their maintenance budget; 4
		// is the fleet and transfer type tag.
		return checkBattleFleet(f,composition,guard,MILITARY_GUARD,max/3L,4);
	}

	private final DefaultFleetComposition battleFleetComposition=new DefaultFleetComposition();
	
	private boolean checkBattleFleet(Fleet base, DefaultFleetComposition composition, Fleet battle, MobileHullTypeDesigns[] spec, long max, int fleetAndTransferType)
	{
		// A battle fleet already over its maintenance budget gets nothing this pass and the call
		// reports no work done.
		if (battle.getMaintenanceSCU()>max)
		{
			return false;
		}
		
		// Reuses one shared composition object, so this method is not reentrant and two threads
		// must not call it at once.
		battle.getFleetComposition(battleFleetComposition);
		
		List<FleetMember> purchaseDesigns=new LinkedList<FleetMember>();
		
		double remainingSCU=max-battle.getMaintenanceSCU();
		
		if (remainingSCU>0)
		{
			// Pass one tops each design class up to its minClassCount; remainingSCU may go
			// negative here, which skips pass two.
			for (int i=0;i<spec.length && remainingSCU>0;i++)
			{
				MobileHullTypeDesigns clazz=spec[i];
				
				for (int j=0;j<clazz.designs.length;j++)
				{
					int actualTypeClassCount=battleFleetComposition.getMemberClassCount(clazz.designs[j].getTypeClass());
					
					if (actualTypeClassCount<clazz.minClassCount)
					{
						double newSCU=tryObtainMultiple(clazz.designs[j],clazz.minClassCount-actualTypeClassCount,purchaseDesigns,battleFleetComposition,base);
						remainingSCU-=newSCU;
					}
				}
			}
		}
		
		// Pass two fills any remaining budget with spare military members of the base whose type
		// and class appear in the spec, capped per type by maxTypeCount.
		if (remainingSCU>0)
		{
			Set<String> okType=new TreeSet<String>();
			Map<String,Integer> okClassMax=new TreeMap<String,Integer>();
			
			for (MobileHullTypeDesigns clazz : spec)
			{
				for (int j=0;j<clazz.designs.length;j++)
				{
					okType.add(clazz.designs[j].getType()+"/"+clazz.designs[j].getTypeClass());
					// When several spec entries share a type, the last entry's maxTypeCount wins.
					okClassMax.put(clazz.designs[j].getType(),clazz.maxTypeCount);
				}
			}
			
			List<FleetMember> members=composition.getMilitaryMobileMembers(); 
			
			Collections.shuffle(members);
			
			for (FleetMember member : members)
			{
				String type=member.getType()+"/"+member.getTypeClass();
				
				if (okType.contains(type))
				{
					Integer localMax=okClassMax.getOrDefault(member.getType(),Integer.valueOf(0));
					
					int actualTypeCount=battleFleetComposition.getMemberTypeCount(member.getType());
					
					if (localMax.intValue()>actualTypeCount)
					{
						// The cap is counted down per pick while actualTypeCount stays unchanged,
						// so each type takes at most maxTypeCount minus its current count. For
						// example, a cap of 5 with 2 present allows 3 picks.
						okClassMax.put(member.getType(),Integer.valueOf(localMax-1));
						purchaseDesigns.add(member);
						remainingSCU-=member.getMaintenanceSCU();
						
						if (remainingSCU<=0.0)
						{
							break;
						}
					}
				}
			}
		}
		
		// Picked members leave their docks and move into one transfer fleet, which then travels to
		// the battle fleet and joins it. No fleet is created when nothing was picked.
		if (purchaseDesigns.size()>0)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),"Transfer");
			Fleet transferFleet=new Fleet(descriptor);
			
			transferFleet.init(context);
			
			for (FleetMember member : purchaseDesigns)
			{
				member.getDockModel().removeAll();
				member.setFleet(transferFleet);
			}		
			
			transferFleet.putAIIntegerValue(100,fleetAndTransferType);
			
			transferFleet.spawnFrom(base);
			
			transferFleet.setTask(new RendezvousTask(transferFleet,context,DEFAULT_TASK_CALLBACK,battle,Fleet.RANGE,new JoinRendezvousAction()));
			
			return true;
		}

		return false;
	}
}
