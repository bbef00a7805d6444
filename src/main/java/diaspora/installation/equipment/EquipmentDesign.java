package diaspora.installation.equipment;

/**
 * Represents the design of a particular
 * piece of equipment in an installation's
 * equipment bays.
 */
public class EquipmentDesign {
	private EquipmentType type;
	private long modules;
	
	public EquipmentDesign() {
	}
	
	public EquipmentDesign(EquipmentType type, long modules) {
		this.type = type;
		this.modules = modules;
	}
	
	public EquipmentType getType() {
		return type;
	}
	
	public void setType(EquipmentType type) {
		this.type = type;
	}
	
	public long getModules() {
		return modules;
	}
	
	public void setModules(long modules) {
		this.modules = modules;
	}
	
	public Equipment createEquipment() {
		DefaultEquipment equipment = new DefaultEquipment(type);
		equipment.setSpecifiedModules(modules);
		return equipment;
	}
	
	public EquipmentDesign copy() {
		return new EquipmentDesign(type,modules);
	}
	
	public void addDamagedCapabilities(EquipmentCapabilities capabilities,double percent) {
		// Calculate the damage as a number of absolute modules
		long damagedModules = (long)(modules * percent / 100.00);
		addCapabilities(type,modules,modules - damagedModules,capabilities);
	}
	
	public void addCapabilities(EquipmentCapabilities capabilities) {
		addCapabilities(type,modules,modules,capabilities);
	}
	
	public static void addCapabilities(EquipmentType type,long modules,long usableModules,EquipmentCapabilities capabilities) {
		// Types without a case here add no capabilities.
		switch (type) {
		case WarpDrive:
			capabilities.incWarp(
					getWarpPower(usableModules),
					getWarpPower(modules)
					);
			break;
		case JumpDrive:
			capabilities.incJump(
					getJumpCapability(usableModules),
					getJumpCapability(modules)
					);
			break;
		case Armour:
			capabilities.incArmour(
					(long)Math.pow(usableModules * 20L,1.100),
					(long)Math.pow(modules * 20L,1.100)
					);
			break;
		
		case DeflectorField:
			capabilities.incDeflector(
					(long)Math.pow(usableModules * 20L,1.100),
					(long)Math.pow(modules * 20L,1.100)
					);
			break;
			
		case DeflectorStabliser:
			capabilities.incDeflectorStabiliser(
					(long)Math.pow(usableModules * 20L,1.100),
					(long)Math.pow(modules * 20L,1.100)
					);
			break;
			
		case EPMShell:
			capabilities.incEPM(
					(long)Math.pow(usableModules * 20L,1.100),
					(long)Math.pow(modules * 20L,1.100)
					);
			break;
			
		case EPMAgency:
			capabilities.incEPMAgency(
					(long)Math.pow(usableModules * 20L,1.100),
					(long)Math.pow(modules * 20L,1.100)
					);
			break;
		}
	}
	
	// TCM. TODO WHAT IS THE TRADEOFF FOR ALSO USING THE MODULE COUNT IN THIS MATH?
	//      ARE YOU BETTER OFF WITH *ALL* WARP MODULNES IN A SINGLE WARP DRIVE OR 
	//      SPLIT UP FOR ACCELERATION REASONS?
	public static double getWarpPower(final double modules) {
		return Math.pow(modules * 20.0,1.250);
	}
	
	private static double getJumpCapability(final long modules) {
		// Below the minimum size of 1000 modules a jump drive contributes nothing, so damage that
		// pushes usable modules under it removes the jump ability entirely.
		if (modules >= EquipmentType.JumpDrive.getMinSize())
			return Math.pow(modules * 20L,1.250);
		else
			return 0;
	}

	public boolean designEquals(EquipmentDesign design) {
		// Compares type by identity, which holds for enum constants, and modules by value.
		return type == design.type &&
			   modules == design.modules;
		
	}
}
