/*
 * Describes a factory to be built: its type, a desired module count and an optional output
 * specialization. createFactory turns the design into the concrete factory subclass chosen by type
 * and copies the module count and specialization onto it. copy and designEquals let callers
 * duplicate designs and compare them by value instead of by identity.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.util.Equals;

public class FactoryDesign {		
	
	// Factory type
	private FactoryType factoryType;		
	
	// desired modules
	private long modules;

	// desired specialization or null
	private FreightType specialization;

	// Constructors
	
	public FactoryDesign() {
		super();
	}				
	
	public FactoryDesign(FactoryType factoryType, long modules) {
		this(factoryType, modules, null);
	}

	public FactoryDesign(FactoryType factoryType, long modules, FreightType specialization) {
		super();
		this.factoryType = factoryType;
		this.modules = modules;
		this.specialization = specialization;
	}

	// Accessors
	
	public FactoryType getFactoryType() {
		return factoryType;
	}
	
	public void setFactoryType(FactoryType factoryType) {
		this.factoryType = factoryType;
	}
	
	public FreightType getSpecialization() {
		return specialization;
	}

	public void setSpecialization(FreightType specialization) {
		this.specialization = specialization;
	}

	public long getModules() {
		return modules;
	}
	
	public void setModules(long modules) {
		this.modules = modules;
	}
	
	// Operators
		
	public Factory createFactory() {
		AbstractFactory factory;
		// Vacant yields null instead of a factory, so callers must handle a null result. A type
		// with no case here throws IllegalArgumentException, and a null type throws
		// NullPointerException from the switch itself.
		switch (factoryType) {
		case Vacant: return null;
		case Extraction: factory = new ResourceExtractionFactory(); break;
		case Agricultural: factory = new AgricultureFactory();break;
		case Chemicals: factory = new ChemicalFactory();break;
		case Components: factory = new ComponentFactory();break;
		case Materials: factory = new MaterialsFactory();break;
		case Products: factory = new ProductFactory();break;
		case Refinery: factory = new RefineryFactory();break;
		case Munitions: factory = new MunitionsFactory();break;
		case Supplies: factory = new SupplyFactory();break;
		default: throw new IllegalArgumentException("Could not create factory for type " + factoryType);
	}
	factory.setSpecifiedModules(modules);
	factory.setDesiredSpecialization(specialization);
	return factory;
	}
		
	public FactoryDesign copy() {
		return new FactoryDesign(factoryType, modules, specialization);
	}

	/**
	 * Two designs match only when type, module count and specialization all agree; a null argument
	 * throws NullPointerException.
	 */
	public boolean designEquals(FactoryDesign design) {
		return (this.factoryType == design.factoryType) 
				&& (this.modules == design.modules) 
				&& Equals.safeEquals(this.specialization, design.specialization);		
	}
	
}
