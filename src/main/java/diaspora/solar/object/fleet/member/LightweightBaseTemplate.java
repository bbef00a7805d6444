/*
 * Describes a blueprint for a lightweight base: its template ID, type and type class, designation
 * and attribute model, a set of proportions for cargo, dock, shipyard, general areas and equipment
 * sub-areas, a construction time and a generated name. Implementations supply only the values; the
 * interface sets no ranges for the proportions.
 */
package diaspora.solar.object.fleet.member;

import diaspora.solar.object.fleet.Fleet;

public interface LightweightBaseTemplate {

	  public String getTemplateID();
	
	  public String getType();

	  public String getTypeClass();

	  public Designation getDesignation();
	  
	  public AttributeModel getAttributeModel();
	  
	  public double getCargoProportion();  
	  public double getDockProportion();    
	  public double getShipyardProportion(); 
	  
	  public double getEquipmentProportion();  
	  public double getAccommodationProportion();  
	  public double getRecreationProportion();  
	  public double getIndustrialProportion();  
	  
	  public double getEquipmentArmourProportion();  
	  public double getEquipmentDeflectorFieldProportion();  
	  public double getEquipmentDeflectorStabiliserProportion();  
	  public double getEquipmentEPMShellProportion();  
	  public double getEquipmentEPMAgencyProportion();  
	  
	  /**
	   * The construction time depends on the fleet passed in, so it can differ from fleet to
	   * fleet.
	   */
	  public long getConstructionTimeMillans( final Fleet fleet );
	  /**
	   * The name comes from an example member rather than from the template alone.
	   */
	  public String getName( final LightweightBaseFleetMember prototypicalMember );

	}
