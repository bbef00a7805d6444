package diaspora.storyline.classic.factions.interior;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.freight.FreightStoreLimits;
import diaspora.game.RecoveryYellowPages;
import diaspora.hardpoint.Emplacement;
import diaspora.installation.equipment.EquipmentType;
import diaspora.settings.SettingsListener;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MobileHullDesignFactory;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.ClassicFactionMerchandisePrices;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class InteriorClassicFactionController extends AbstractClassicFactionController implements SettingsListener{

	/**
	 * Groups the designs that share one military designation, along with the count limits applied
	 * to that type.
	 */
	private static final class MobileHullTypeDesigns {
		private final String type;
		private final int minClassCount;
		private final int maxTypeCount;
		private final List<MobileHullDesign> designs;
		public MobileHullTypeDesigns(String type, int minClassCount, int maxTypeCount, List<MobileHullDesign> designs) {
			super();
			this.type = type;
			this.minClassCount = minClassCount;
			this.maxTypeCount = maxTypeCount;
			this.designs = designs;
		}
		
	}
	
	private final ClassicFactionMerchandisePrices merchandisePrices;
	
	private final List<MobileHullTypeDesigns> militaryTackle = new LinkedList<MobileHullTypeDesigns>();
	private final List<MobileHullDesign> cargoDesigns = new LinkedList<MobileHullDesign>();
	private final List<MobileHullDesign> passengerDesigns = new LinkedList<MobileHullDesign>();
	private final List<MobileHullDesign> extractionDesigns = new LinkedList<MobileHullDesign>();
	private final List<MobileHullDesign> manufacturingDesigns = new LinkedList<MobileHullDesign>();
	private final List<MobileHullTypeDesigns> militaryExport = new LinkedList<MobileHullTypeDesigns>();
	private final List<MobileHullDesign> exportCargoDesigns = new LinkedList<MobileHullDesign>();
	private final List<MobileHullDesign> exportPassengerDesigns = new LinkedList<MobileHullDesign>();
	private final List<MobileHullDesign> exportExtractionDesigns = new LinkedList<MobileHullDesign>();
	private final List<MobileHullDesign> exportManufacturingDesigns = new LinkedList<MobileHullDesign>();

	
	private final FreightStoreLimits HUB_LIMITS = new FreightStoreLimits(); 
	private final FreightStoreLimits HUB_LIMITS_REFUGEES = new FreightStoreLimits(); 
	

	/**
	 * Holds the emplacement proportions used when fitting out every capital design of one military
	 * type code.
	 */
	private static final class MilitaryTypeTemplate {
		private final List<Emplacement> mountingProportions;
		
		public MilitaryTypeTemplate(List<Emplacement> mountingProportions) {
			super();
			this.mountingProportions = mountingProportions;
		}
	}

	
	
	
	/**
	 * Builds domestic military designs from a random start of 5 or 6 up to class 50, each tagged
	 * with its type code plus "L", and groups them by designation into militaryTackle.
	 */
	private void createLightCapitalShips(double overallMaintenance,Map<EquipmentType, Integer> equipmentMaxCounts,Map<Character, MilitaryTypeTemplate> typeTemplates,Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 5 + randomiser.nextInt(2);
		// TreeMap keeps designations sorted, so militaryTackle receives one entry per type in a
		// fixed order whatever order the classes appeared in.
		final Map<String,List<MobileHullDesign>> byType = new TreeMap<String,List<MobileHullDesign>>();
		while (shipClass <= 50) {
			char typeCode = getMilitaryTypeBase(shipClass);
			// A missing template for this type code throws a NullPointerException on the next
			// call, so typeTemplates must cover every code getMilitaryTypeBase can return for
			// classes 5 to 50.
			MilitaryTypeTemplate mtt = typeTemplates.get(typeCode);
			String designation = typeCode+"L";
			MobileHullDesign lc = createCapital(index++,designation,shipClass,randomiser,overallMaintenance,0d,equipmentMaxCounts,mtt.mountingProportions,0d, manufacturers);
			addShipDesign(lc);
			List<MobileHullDesign> designs = byType.get(designation);
			if(designs==null) { 
				designs = new LinkedList<MobileHullDesign>();
				byType.put(designation, designs);
			}
			designs.add(lc);
			
			// The step grows with the square root of the class, so large classes are spaced more
			// widely. At class 16 the step is 1 plus 0 to 3; at class 49 it is 1 plus 0 to 6. The
			// cast truncates, so classes 5 to 8 give nextInt(2), which is always a positive bound.
			shipClass += 1 + randomiser.nextInt((int)Math.pow(shipClass,0.5d));
		}
		final Set<Map.Entry<String, List<MobileHullDesign>>> entries = byType.entrySet();
		for(Map.Entry<String, List<MobileHullDesign>> entry:entries) {
			// Domestic types use 2 and 100 as their minimum class and maximum type counts; export
			// types use 2 and 10.
			militaryTackle.add(new MobileHullTypeDesigns(entry.getKey(), 2, 100, entry.getValue()));
		}
	}

	/**
	 * Same as the domestic capitals, but capped at class 25, tagged "X", priced for export and
	 * grouped into militaryExport.
	 */
	private void createExportCapitalShips(double overallMaintenance,double civilianExportValue, Map<EquipmentType, Integer> equipmentMaxCounts,Map<Character, MilitaryTypeTemplate> typeTemplates,Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 5 + randomiser.nextInt(2);
		final Map<String,List<MobileHullDesign>> byType = new TreeMap<String,List<MobileHullDesign>>();
		while (shipClass <= 25) {
			char typeCode = getMilitaryTypeBase(shipClass);
			MilitaryTypeTemplate mtt = typeTemplates.get(typeCode);
			String designation = typeCode+"X";
			// Export capitals take civilianExportValue both as export maintenance and, scaled by
			// 1.1, as merchandise space; domestic capitals pass zero for both.
			MobileHullDesign lc = createCapital(index++,designation,shipClass,randomiser,overallMaintenance,civilianExportValue,equipmentMaxCounts,mtt.mountingProportions,civilianExportValue * 1.1d, manufacturers);
			double maintenanceSCU = lc.getMaintenanceSCU();
			// Export price is the square of maintenance, so it climbs steeply with size: a
			// maintenance of 12.5 SCU gives a price of 156.
			lc.setExportPrice((long)(maintenanceSCU*maintenanceSCU));
			addShipDesign(lc);
			List<MobileHullDesign> designs = byType.get(designation);
			if(designs==null) { 
				designs = new LinkedList<MobileHullDesign>();
				byType.put(designation, designs);
			}
			designs.add(lc);
			shipClass += 1 + randomiser.nextInt((int)Math.pow(shipClass,0.5d));
		}
		final Set<Map.Entry<String, List<MobileHullDesign>>> entries = byType.entrySet();
		for(Map.Entry<String, List<MobileHullDesign>> entry:entries) {
			militaryExport.add(new MobileHullTypeDesigns(entry.getKey(), 2, 10, entry.getValue()));
		}
	}

	
	
	
	private void createCargoShips(double overallMaintenance,double exportMaintenance, Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 5 + randomiser.nextInt(4);
		final Map<EquipmentType, Integer> equipmentMaxCounts = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipmentMaxCounts.put(EquipmentType.Armour, 10+randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorField, 50+randomiser.nextInt(25));
		equipmentMaxCounts.put(EquipmentType.DeflectorStabliser, 5+randomiser.nextInt(3));
		List<Emplacement> mountingProportions = getTransportMountingProportions();
		while (shipClass <= 30) {
			MobileHullDesign lc = createCargo(index++,"TT",shipClass,randomiser,overallMaintenance,exportMaintenance,equipmentMaxCounts,mountingProportions, manufacturers);
			addShipDesign(lc);
			cargoDesigns.add(lc);
			// The bound shipClass/2 must stay positive for nextInt; the start of at least 5 keeps
			// it at 2 or more. Each step adds at least 4, so with a start of 5 to 8 and a cap of
			// 30 the loop makes only a few designs.
			shipClass += 4 + randomiser.nextInt(shipClass/2);
		}
	}

	
	private void createExportCargoShips(double overallMaintenance,double civilianExportValue, Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 10 + randomiser.nextInt(4);
		final Map<EquipmentType, Integer> equipmentMaxCounts = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipmentMaxCounts.put(EquipmentType.Armour, 10+randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorField, 50+randomiser.nextInt(25));
		equipmentMaxCounts.put(EquipmentType.DeflectorStabliser, 5+randomiser.nextInt(3));
		List<Emplacement> mountingProportions = getTransportMountingProportions();
		while (shipClass <= 20) {
			MobileHullDesign lc = createCargo(index++,"XTT",shipClass,randomiser,overallMaintenance,civilianExportValue,equipmentMaxCounts,mountingProportions, manufacturers);
			double maintenanceSCU = lc.getMaintenanceSCU();
			lc.setExportPrice((long)(maintenanceSCU*maintenanceSCU));
			addShipDesign(lc);
			exportCargoDesigns.add(lc);
			shipClass += 4 + randomiser.nextInt(shipClass/2);
		}
	}

	
	private void createPassengerShips(double overallMaintenance,double exportMaintenance, Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 5 + randomiser.nextInt(4);
		final Map<EquipmentType, Integer> equipmentMaxCounts = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipmentMaxCounts.put(EquipmentType.Armour, randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorField, 10+randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorStabliser, 1+randomiser.nextInt(4));
		List<Emplacement> mountingProportions = getTransportMountingProportions();
		while (shipClass <= 25) {
			MobileHullDesign lc = createPassenger(index++,"TP",shipClass,randomiser,overallMaintenance,exportMaintenance,equipmentMaxCounts,mountingProportions, manufacturers);
			addShipDesign(lc);
			passengerDesigns.add(lc);
			shipClass += 4 + randomiser.nextInt(shipClass/2);
		}
	}


	private void createExportPassengerShips(double overallMaintenance,double civilianExportValue, Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 10 + randomiser.nextInt(4);
		final Map<EquipmentType, Integer> equipmentMaxCounts = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipmentMaxCounts.put(EquipmentType.Armour, randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorField, 10+randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorStabliser, 1+randomiser.nextInt(4));
		List<Emplacement> mountingProportions = getTransportMountingProportions();
		while (shipClass <= 20) {
			MobileHullDesign lc = createPassenger(index++,"XTP",shipClass,randomiser,overallMaintenance,civilianExportValue,equipmentMaxCounts,mountingProportions, manufacturers);
			double maintenanceSCU = lc.getMaintenanceSCU();
			lc.setExportPrice((long)(maintenanceSCU*maintenanceSCU));
			addShipDesign(lc);
			exportPassengerDesigns.add(lc);
			shipClass += 4 + randomiser.nextInt(shipClass/2);
		}
	}

	
	
	private void createExtractionShips(double overallMaintenance,double exportMaintenance, Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 5 + randomiser.nextInt(4);
		final Map<EquipmentType, Integer> equipmentMaxCounts = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipmentMaxCounts.put(EquipmentType.Armour, randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorField, 30+randomiser.nextInt(10));
		equipmentMaxCounts.put(EquipmentType.DeflectorStabliser, 3+randomiser.nextInt(4));
		List<Emplacement> mountingProportions = getExtractionMountingProportions();
		while (shipClass <= 35) {
			MobileHullDesign lc = createExtraction(index++,"TX",shipClass,randomiser,overallMaintenance,exportMaintenance,equipmentMaxCounts,mountingProportions, manufacturers);
			addShipDesign(lc);
			extractionDesigns.add(lc);
			shipClass += 4 + randomiser.nextInt(shipClass/2);
		}
	}


	private void createExportExtractionShips(double overallMaintenance,double civilianExportValue, Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 10 + randomiser.nextInt(4);
		final Map<EquipmentType, Integer> equipmentMaxCounts = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipmentMaxCounts.put(EquipmentType.Armour, randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorField, 30+randomiser.nextInt(10));
		equipmentMaxCounts.put(EquipmentType.DeflectorStabliser, 3+randomiser.nextInt(4));
		List<Emplacement> mountingProportions = getExtractionMountingProportions();
		while (shipClass <= 22) {
			MobileHullDesign lc = createExtraction(index++,"XTX",shipClass,randomiser,overallMaintenance,civilianExportValue,equipmentMaxCounts,mountingProportions, manufacturers);
			double maintenanceSCU = lc.getMaintenanceSCU();
			lc.setExportPrice((long)(maintenanceSCU*maintenanceSCU));
			addShipDesign(lc);
			exportExtractionDesigns.add(lc);
			shipClass += 4 + randomiser.nextInt(shipClass/2);
		}
	}
	
	private void createManufacturingShips(double overallMaintenance,double exportMaintenance, Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 10 + randomiser.nextInt(4);
		final Map<EquipmentType, Integer> equipmentMaxCounts = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipmentMaxCounts.put(EquipmentType.Armour, randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorField, 30+randomiser.nextInt(10));
		equipmentMaxCounts.put(EquipmentType.DeflectorStabliser, 3+randomiser.nextInt(4));
		List<Emplacement> mountingProportions = getIndustryMountingProportions();
		while (shipClass <= 40) {
			MobileHullDesign lc = createManufacturing(index++,"TF",shipClass,randomiser,overallMaintenance,exportMaintenance,equipmentMaxCounts,mountingProportions, manufacturers);
			addShipDesign(lc);
			manufacturingDesigns.add(lc);
			shipClass += 4 + randomiser.nextInt(shipClass/2);
		}
	}


	private void createExportManufacturingShips(double overallMaintenance,double civilianExportValue, Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 10 + randomiser.nextInt(4);
		final Map<EquipmentType, Integer> equipmentMaxCounts = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipmentMaxCounts.put(EquipmentType.Armour, randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorField, 30+randomiser.nextInt(10));
		equipmentMaxCounts.put(EquipmentType.DeflectorStabliser, 3+randomiser.nextInt(4));
		List<Emplacement> mountingProportions = getIndustryMountingProportions();
		while (shipClass <= 24) {
			MobileHullDesign lc = createManufacturing(index++,"XTF",shipClass,randomiser,overallMaintenance,civilianExportValue,equipmentMaxCounts,mountingProportions, manufacturers);
			double maintenanceSCU = lc.getMaintenanceSCU();
			lc.setExportPrice((long)(maintenanceSCU*maintenanceSCU));
			addShipDesign(lc);
			exportManufacturingDesigns.add(lc);
			shipClass += 4 + randomiser.nextInt(shipClass/2);
		}
	}
	
	
	
	
	private MobileHullDesign createPinnace(int index, String type,int shipClassID,Random randomiser,double overallMaintenance,Map<EquipmentType, Integer> equipmentMaxCounts,List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		final String className = InteriorNameFactory.getShipTypeClass(faction, type, shipClassID, randomiser,manufacturers);
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, type, index), "PI", className, shipClassID, overallMaintenance,0, 0, 0, 0, 3, 0, 0, null, equipmentMaxCounts, 0d, mountingProportions, InteriorGroupStaticData.ATTRIBUTES, Designation.Military);
	}
	
	private MobileHullDesign createCapital(int index,String typeCode,int shipClassID,Random randomiser,double overallMaintenance,double exportMaintenance,Map<EquipmentType, Integer> equipmentMaxCounts,List<Emplacement> mountingProportions, double merchandiseSpace, List<ShipManufacturer> manufacturers) {
		final String className = InteriorNameFactory.getShipTypeClass(faction, typeCode, shipClassID, randomiser,manufacturers);
		// The index++ here only changes the local copy; callers pass a fresh index each time.
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, typeCode, index++), typeCode, className, shipClassID, overallMaintenance,exportMaintenance, 0, 0, 5, 1, 1, 0, null, equipmentMaxCounts, merchandiseSpace, mountingProportions, InteriorGroupStaticData.ATTRIBUTES, Designation.Military);
	}

	private MobileHullDesign createCargo(int index,String typeCode,int shipClassID,Random randomiser,double overallMaintenance, double exportMaintenance,Map<EquipmentType, Integer> equipmentMaxCounts,List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		final String className = InteriorNameFactory.getShipTypeClass(faction, typeCode, shipClassID, randomiser,manufacturers);
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, typeCode, index++), typeCode, className, shipClassID,  overallMaintenance,exportMaintenance, 0, 0, 1000, 1, 1, 0, null, equipmentMaxCounts,0d, mountingProportions, InteriorGroupStaticData.ATTRIBUTES, Designation.Cargo);
	}

	private MobileHullDesign createPassenger(int index,String typeCode,int shipClassID,Random randomiser,double overallMaintenance,double exportMaintenance,Map<EquipmentType, Integer> equipmentMaxCounts,List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		final String className = InteriorNameFactory.getShipTypeClass(faction, typeCode, shipClassID, randomiser,manufacturers);
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, typeCode, index++), typeCode, className, shipClassID, overallMaintenance,exportMaintenance, 0, 0, 2, 50, 50, 0, null, equipmentMaxCounts, 0d, mountingProportions, InteriorGroupStaticData.ATTRIBUTES, Designation.Habitat);
	}

	private MobileHullDesign createExtraction(int index,String typeCode,int shipClassID,Random randomiser,double overallMaintenance,double exportMaintenance,Map<EquipmentType, Integer> equipmentMaxCounts,List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		final String className = InteriorNameFactory.getShipTypeClass(faction, typeCode, shipClassID, randomiser,manufacturers);
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, typeCode, index++), typeCode, className, shipClassID,  overallMaintenance,exportMaintenance, 0, 0, 75, 1, 1, 500, MobileHullDesignFactory.EXTRACTION_REFINERY_FACTORY_TEMPLATE, equipmentMaxCounts, 0d, mountingProportions, InteriorGroupStaticData.ATTRIBUTES, Designation.Extraction);
	}
	
	private MobileHullDesign createManufacturing(int index,String typeCode,int shipClassID,Random randomiser,double overallMaintenance,double exportMaintenance,Map<EquipmentType, Integer> equipmentMaxCounts,List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		final String className = InteriorNameFactory.getShipTypeClass(faction, typeCode, shipClassID, randomiser,manufacturers);
		int storageSpace;
		// Storage comes in three tiers: above 20 it is 10000, from 16 to 20 it is 5000, and 15 or
		// below it is 1600.
		if(shipClassID>20) storageSpace = 10000;
		else if(shipClassID>15) storageSpace = 5000;
		else storageSpace = 1600;
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, typeCode, index++), typeCode, className, shipClassID,  overallMaintenance,exportMaintenance, 0, storageSpace, 400, 1, 1, 500, MobileHullDesignFactory.MANUFACTURING_FACTORY_TEMPLATE, equipmentMaxCounts, 0d, mountingProportions, InteriorGroupStaticData.ATTRIBUTES, Designation.Manufacturing);
	}
	
	
	// Stores the time of the next tick before proposing legislation, then reschedules itself
	private final class NewLegislationTick implements Runnable {
		public NewLegislationTick() {
			super();
		}
		@Override
		public void run() {
			// The next tick is stored in AI slot 149 before legislation is proposed, so a restore
			// after a failure still finds the schedule; init reads the same slot.
			long nowMillans = context.getClock().getTimeInMillans();
			long nextTick = nowMillans + getLegislativeTickDurationMillans();
			faction.putAIIntegerValue(149, nextTick);
			try {
				addPendingLegislation(nowMillans);
			} finally {
				context.getTaskManager().scheduleAbsolute(this, nextTick);
			}
					
		} 
	}

	
	@Override
	public void init(DiasporaContext context) {
		super.init(context);
		// The prices are initialised before both hub markets are added and filled, and markets are
		// updated only after initMarket, so the first update sees every market.
		merchandisePrices.init(context);
		merchandisePrices.addMarket(HUB_LIMITS);
		merchandisePrices.addMarket(HUB_LIMITS_REFUGEES);
		initMarket();
		merchandisePrices.updateMarkets();
		faction.getGovernment().initMetrics(faction.getGovernmentMetrics(), context.getRandomizer());
		
		// The daily tick is resumed only when a saved time exists in slot 123; otherwise init
		// schedules none.
		Long nextTickMillansLong = faction.getAIIntegerValue(123);
		if(nextTickMillansLong!=null) {
			context.getTaskManager().scheduleAbsolute(DAILY_TICK,nextTickMillansLong);
		}
		
		// The treaty-opinion tick resumes from slot 117. When the slot is empty, a time one tick
		// duration from now is stored first, so later restores reuse it.
		nextTickMillansLong= faction.getAIIntegerValue(117);
		long nextTickMillans;
		if(nextTickMillansLong==null) {
			nextTickMillans = context.getClock().getTimeInMillans() + getTreatyOpinionTickDurationMillans();
			faction.putAIIntegerValue(117, nextTickMillans);	
		}else {
			nextTickMillans = nextTickMillansLong.longValue(); 
		}
		context.getTaskManager().scheduleAbsolute(new FactionTreatyOpinionTick(),nextTickMillans);
		
		
		// With pending legislation, the first check runs at the earliest deadline; a negative
		// firstTick marks that none has been read yet. Without any, the check runs one
		// pending-legislation interval from now.
		if(faction.getPendingLegislationCount()>0) {
			long firstTick = -1;
			for(PendingLegislation pl:faction.getPendingLegislation()) {
				if(firstTick<0 || pl.getDeadlineMillans()<firstTick) {
					firstTick = pl.getDeadlineMillans();
				}
			}
			context.getTaskManager().scheduleAbsolute(new CheckPendingLegislationTick(),firstTick);
		}else {
			context.getTaskManager().scheduleAbsolute(new CheckPendingLegislationTick(),context.getClock().getTimeInMillans() + getPendingLegislationTickTimeMillans());
		}
		nextTickMillansLong= faction.getAIIntegerValue(149);
		if(nextTickMillansLong==null) {
			nextTickMillans = context.getClock().getTimeInMillans() + getLegislativeTickDurationMillans();
			faction.putAIIntegerValue(149, nextTickMillans);	
		}else {
			nextTickMillans = nextTickMillansLong.longValue(); 
		}
		context.getTaskManager().scheduleAbsolute(new NewLegislationTick(),nextTickMillans);
		
		// The traffic tick is not persisted and always restarts one duration after init.
		nextTickMillans = context.getClock().getTimeInMillans() + getLocalTrafficTickDurationMillans();
		context.getTaskManager().scheduleAbsolute(new FactionTrafficTick(),nextTickMillans);
		context.getSettingsManager().addSettingsListener(this);
	}


	@Override
	public void recover(RecoveryYellowPages recoveryYellowPages) {
		super.recover(recoveryYellowPages);
		
		// Kindred and animosity modifiers are set again on every restore for each known faction:
		// +20 toward Interior, +10 toward Empire and Federation, and -20 animosity toward Outcast.
		// Other groups are left unchanged. Null entries in the faction list are skipped.
		for(Faction otherFaction:context.getFactionManager().getFactions()) {
			if(otherFaction==null) continue;
			switch(otherFaction.getGroup()) {
			case Interior : {
				faction.getRelationTo(otherFaction).setOpinionModifier(OpinionModifierTrigger.Kindred, 20);
				break;
			}
			case Empire : 
			case Federation : {
				faction.getRelationTo(otherFaction).setOpinionModifier(OpinionModifierTrigger.Kindred, 10);
				break;
			}
			case Outcast : {
				faction.getRelationTo(otherFaction).setOpinionModifier(OpinionModifierTrigger.Animosity, -20);
				break;
			}
			}
		}
		// Player animosity is refreshed only after the group modifiers, so it is computed from the
		// restored relations.
		updatePlayerAnimosity();
	}
	

}
