/*
 * Builds one hull design from fixed values through MobileHullDesignFactory and prints Java source
 * for a static factory method that rebuilds that design. main collects attribute values, naming
 * strings, installation figures and a mounting list, and passes them to the factory. printStatic
 * then reads the design back through its getters and writes each part as code to standard output,
 * in a fixed order: installation modules, equipment, hardpoints, constructor call and designation.
 * The getMountingProportions methods each return a new list of emplacements, and main passes the
 * tenth to the factory.
 */
package diaspora.faction;

import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointModel;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.equipment.EquipmentType;
import diaspora.solar.object.fleet.member.DefaultAttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MobileHullDesignFactory;

import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StaticShipDesignUtil {

	public static void main(String[] args) {
		// EnumMap iterates in the enum's declaration order, not insertion order, so the map's
		// ordering is fixed by EquipmentType whatever order the puts below use.
		Map<EquipmentType, Integer> attributeValues = new EnumMap<EquipmentType, Integer>( EquipmentType.class );
		attributeValues.put(EquipmentType.Armour, 100);
		attributeValues.put(EquipmentType.DeflectorField, 100);
		attributeValues.put(EquipmentType.DeflectorStabliser, 50);
		attributeValues.put(EquipmentType.EPMShell, 50);
		attributeValues.put(EquipmentType.EPMAgency, 25);
		
		// The three naming strings are joined with slashes to form the design's first argument,
		// here "Aegis/Agent/M"; type and typeClass are also passed on separately.
		String factionName = "Aegis";
		Designation designation = Designation.Military;
		String type = "Agent";
		String typeClass = "M";
		
		// The factory's result is used only for printing, so every value passed here shows up in
		// the generated text solely through what the design's getters later return.
		MobileHullDesign constructedDesign = MobileHullDesignFactory.createMobileHullDesign(factionName + "/" + type + "/" + typeClass, type, typeClass,	// Info
				
				1681, 3d, 0.5,							// Installation
				0L, 0L,	0L, 0L, 0L, 0L,					// Modules
				null,									// Equipment
				attributeValues,						// Attributes
				0d,										// Commodity ValueVariance
				getMountingProportions10(),				// Mountings
				new DefaultAttributeModel(),			// Attribute Model
				designation								// Designation
				);
		
		// Output goes to standard output; nothing is written to a file, so the text must be copied
		// from the console into a source file.
		printStatic( constructedDesign );
		
	}

	
	/**
	 * Prints the body of a method that rebuilds the given design, reading each value back through
	 * the design's getters rather than from main's inputs. The printed code is four-space indented
	 * to sit inside a class body.
	 */
	private static void printStatic(MobileHullDesign design) {
		
		// The generated method name joins type and type class directly, so a type of "Agent" with
		// class "M" would yield createAgentM(); a type containing characters illegal in a Java
		// identifier would give uncompilable output.
		System.out.printf( "    private static MobileHullDesign create%s%s() {%n", design.getType(), design.getTypeClass() );
		System.out.printf( "        InstallationDesign d = new InstallationDesign();%n" );
		// The five module counts are printed with %d, which requires integral values; a
		// floating-point getter result would throw IllegalFormatConversionException here.
		System.out.printf( "        d.setCargoModules( %d );%n", 				design.getInstallationDesign().getCargoModules() );
		System.out.printf( "        d.setDockModules( %d );%n", 				design.getInstallationDesign().getDockModules() );
		System.out.printf( "        d.setShipyardModules( %d );%n", 			design.getInstallationDesign().getShipyardModules() );
		System.out.printf( "        d.setAccommodationModules( %d );%n", 		design.getInstallationDesign().getAccommodationModules() );
		System.out.printf( "        d.setRecreationModules( %d );%n", 			design.getInstallationDesign().getRecreationModules() );
		// %n writes the platform line separator, so the generated text uses the line endings of
		// the machine that runs this.
		System.out.printf( "%n" );

		// The vacant-module setter is only emitted when the count is positive, so a design with
		// zero vacant modules produces code that leaves that property at whatever
		// InstallationDesign defaults to.
		if( design.getInstallationDesign().getVacantRealEstateModules() > 0 ) {
			System.out.printf( "        // vacant to simulate manufacturing industry%n" );
			System.out.printf( "        d.setVacantRealEstateModules( %d );%n", 	design.getInstallationDesign().getVacantRealEstateModules() );
			System.out.printf( "%n" );
		}

		// The list declaration is printed even when the loop below adds nothing, so the generated
		// method always calls setEquipmentDesigns, possibly with an empty list.
		System.out.printf( "        List<EquipmentDesign> equipmentDesigns = new LinkedList<EquipmentDesign>();%n" );
		// Each equipment design becomes one add call in the order the getter returns them; the
		// type is written as an enum constant name so the output compiles against EquipmentType.
		for( EquipmentDesign equipmentDesign : design.getInstallationDesign().getEquipmentDesigns() ) {
			// The L suffix makes the printed module count a long literal, for example modules 3
			// prints as 3L.
			System.out.printf( "        equipmentDesigns.add( new EquipmentDesign( EquipmentType.%s, %dL ) );%n", 
					equipmentDesign.getType().name(), 
					equipmentDesign.getModules() );
		}
		System.out.printf( "        d.setEquipmentDesigns( equipmentDesigns );%n" );
		System.out.printf( "%n" );

		// Hardpoints are emitted in the order getMountings returns them, so the rebuilt list keeps
		// the same order as the original.
		System.out.printf( "        MountingList hardpoints = new MountingList();%n" );
		for( HardpointModel mounting : design.getMountings() ) {
			Emplacement emplacement = mounting.getEmplacement();
			// A mounting with an emplacement is printed through the Emplacement constructor with
			// type, unit size and unit count in that order; one without is printed using only its
			// volume.
			if( emplacement != null ) {
				System.out.printf( "        hardpoints.add( new HardpointModel( new Emplacement( EmplacementType.%s, %d, %d ) ) );%n", 
						emplacement.getType().name(), 
						emplacement.getUnitSize(), 
						emplacement.getUnits() );
			} else {
				// This branch drops everything about the mounting except its volume, so the
				// generated code rebuilds such a hardpoint from volume alone.
				System.out.printf( "        hardpoints.add( new HardpointModel( %d ) );%n", 	mounting.getVolume() );
			}
		}
		System.out.printf( "%n" );

		// The UID, type and type class are written inside double quotes without escaping, so a
		// quote or backslash in any of them would break the generated string literal.
		System.out.printf( "        MobileHullDesign design = new MobileHullDesign( \"%s\", \"%s\", \"%s\", d, hardpoints, attributes );%n", design.getUID(), design.getType(), design.getTypeClass() );
		System.out.printf( "%n" );
		// name() gives the enum constant's declared identifier, so the designation is rebuilt by
		// constant reference, for example Designation.Military.
		System.out.printf( "        design.setDesignation( Designation.%s );%n", design.getDesignation().name() );
		System.out.printf( "        return design;%n" );
		System.out.printf( "    }%n" );
	}

	
	/*
	 *   Mounting Configurations
	 */

	private static List<Emplacement> getMountingProportions1() {
		// Each method builds a new LinkedList on every call, so a caller may modify the result
		// without affecting later calls. Entries use the order printStatic emits: type, unit size,
		// units. This smallest set has one NovaEmission and one AntiMatter, each of size 1 with 1
		// unit.
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 1, 1 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 1, 1 ) );
		
		return mountings;
	}

	
	private static List<Emplacement> getMountingProportions2() {
		// Adds a single Sensor emplacement and weights NovaEmission and AntiMatter at 2 units each
		// against 1 ElectroMagnetic unit, all of size 1.
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		
		mountings.add( new Emplacement( EmplacementType.Sensor, 1, 1 ) );

		mountings.add( new Emplacement( EmplacementType.NovaEmission, 1, 2 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 1, 2 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 1, 1 ) );
		
		return mountings;
	}
	
	
	private static List<Emplacement> getMountingProportions3() {
		// From here, each weapon type is split across several sizes: NovaEmission has 2 units of
		// size 6 plus 4 of size 1, and AntiMatter repeats that split.
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		
		mountings.add( new Emplacement( EmplacementType.Sensor, 5, 1 ) );

		mountings.add( new Emplacement( EmplacementType.NovaEmission, 6, 2 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 1, 4 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 6, 2 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 1, 4 ) );

		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 5, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 1, 1 ) );
		
		return mountings;
	}
	
	
	private static List<Emplacement> getMountingProportions4() {
		// Adds a single-unit size-10 entry ahead of the 6 and 1 sizes for both NovaEmission and
		// AntiMatter, and a size-8 ElectroMagnetic entry above the 5 and 1 sizes.
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		
		mountings.add( new Emplacement( EmplacementType.Sensor, 8, 1 ) );

		mountings.add( new Emplacement( EmplacementType.NovaEmission, 10, 1 ) );

		mountings.add( new Emplacement( EmplacementType.NovaEmission, 6, 2 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 1, 4 ) );

		mountings.add( new Emplacement( EmplacementType.AntiMatter, 10, 1 ) );

		mountings.add( new Emplacement( EmplacementType.AntiMatter, 6, 2 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 1, 4 ) );

		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 8, 1 ) );
		
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 5, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 1, 1 ) );
		
		return mountings;
	}
		
	
	private static List<Emplacement> getMountingProportions5() {
		// The largest NovaEmission entry is size 20 with 1 unit, followed by sizes 10, 6 and 1
		// with 2, 4 and 8 units. Each step down in size doubles the unit count.
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		
		mountings.add( new Emplacement( EmplacementType.Sensor, 15, 1 ) );
		
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 20, 1 ) );
		
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 10, 2 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 6, 4 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 1, 8 ) );

		mountings.add( new Emplacement( EmplacementType.AntiMatter, 20, 1 ) );

		mountings.add( new Emplacement( EmplacementType.AntiMatter, 10, 2 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 6, 4 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 1, 8 ) );

		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 15, 1 ) );

		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 8, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 5, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 1, 1 ) );

		return mountings;
	}
		
	
	private static List<Emplacement> getMountingProportions6() {
		// The doubling of unit counts stops at 8: both size 6 and size 1 entries carry 8 units,
		// and the largest single-unit weapon entry grows to size 50.
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		
		mountings.add( new Emplacement( EmplacementType.Sensor, 25, 1 ) );
		
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 50, 1 ) );

		mountings.add( new Emplacement( EmplacementType.NovaEmission, 20, 2 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 10, 4 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 6, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 1, 8 ) );

		mountings.add( new Emplacement( EmplacementType.AntiMatter, 50, 1 ) );

		mountings.add( new Emplacement( EmplacementType.AntiMatter, 20, 2 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 10, 4 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 6, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 1, 8 ) );

		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 25, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 15, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 8, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 5, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 1, 1 ) );

		return mountings;
	}
	
	
	private static List<Emplacement> getMountingProportions7() {
		// Adds one further size between the largest entry and the 8-unit tiers, so NovaEmission
		// here spans seven sizes from 100 down to 1.
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		
		mountings.add( new Emplacement( EmplacementType.Sensor, 50, 1 ) );
		
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 100, 1 ) );
		
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 50, 2 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 20, 4 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 10, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 6, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 1, 8 ) );

		mountings.add( new Emplacement( EmplacementType.AntiMatter, 100, 1 ) );

		mountings.add( new Emplacement( EmplacementType.AntiMatter, 50, 2 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 20, 4 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 10, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 6, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 1, 8 ) );

		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 50, 1 ) );
		
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 25, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 15, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 8, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 5, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 1, 1 ) );

		return mountings;
	}
	
	
	private static List<Emplacement> getMountingProportions8() {
		// ElectroMagnetic here includes a size 16 entry where the neighbouring lists use 15; each
		// ElectroMagnetic entry in this list still has a single unit.
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		
		mountings.add( new Emplacement( EmplacementType.Sensor, 100, 1 ) );
		
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 200, 1 ) );
		
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 100, 2 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 50, 4 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 20, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 10, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 6, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 1, 8 ) );

		mountings.add( new Emplacement( EmplacementType.AntiMatter, 200, 1 ) );
		
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 100, 2 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 50, 4 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 20, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 10, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 6, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 1, 8 ) );

		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 100, 1 ) );

		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 50, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 25, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 16, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 8, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 5, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 1, 1 ) );

		return mountings;
	}
	
	
	private static List<Emplacement> getMountingProportions9() {
		// Sensor stays at size 100, the same as the previous list, while the largest weapon
		// entries grow to 500 for NovaEmission and AntiMatter and 200 for ElectroMagnetic.
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		
		mountings.add( new Emplacement( EmplacementType.Sensor, 100, 1 ) );
		
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 500, 1 ) );
		
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 200, 2 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 100, 4 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 50, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 20, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 10, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 6, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 1, 8 ) );
		
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 500, 1 ) );

		mountings.add( new Emplacement( EmplacementType.AntiMatter, 200, 2 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 100, 4 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 50, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 20, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 10, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 6, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 1, 8 ) );

		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 200, 1 ) );

		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 100, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 50, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 25, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 15, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 8, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 5, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 1, 1 ) );

		return mountings;
	}
	
	
	private static List<Emplacement> getMountingProportions10() {
		// This is the list main passes to the factory. Every NovaEmission and AntiMatter entry has
		// 8 units, across nine sizes from 1000 down to 1, while ElectroMagnetic keeps 1 unit per
		// size from 500 down to 1.
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		
		mountings.add( new Emplacement( EmplacementType.Sensor, 100, 1 ) );
		
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 1000, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 500, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 200, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 100, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 50, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 20, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 10, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 6, 8 ) );
		mountings.add( new Emplacement( EmplacementType.NovaEmission, 1, 8 ) );

		mountings.add( new Emplacement( EmplacementType.AntiMatter, 1000, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 500, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 200, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 100, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 50, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 20, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 10, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 6, 8 ) );
		mountings.add( new Emplacement( EmplacementType.AntiMatter, 1, 8 ) );
		
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 500, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 200, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 100, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 50, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 25, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 15, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 8, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 5, 1 ) );
		mountings.add( new Emplacement( EmplacementType.ElectroMagnetic, 1, 1 ) );
		
		return mountings;
	}
	
	
}
