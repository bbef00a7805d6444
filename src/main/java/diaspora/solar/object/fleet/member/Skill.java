/*
 * Catalogues the crew skills: each constant carries a display name, a fixed and a per-point part
 * of its starting mastery, a learning requirement and five base attributes, some of them repeated.
 * A host's skill base is the integer mean of its five base attribute values, and the starting
 * mastery is the fixed part plus that base times the multiplier. SkillLevel uses the learning
 * requirement as the number of practice steps before a mastery roll. On each roll it calls
 * trainAttributes, so every base attribute is trained, and a repeated one twice.
 */
package diaspora.solar.object.fleet.member;

public enum Skill {

	Agriculture("Agriculture", 0, 3, 32,
			Attribute.Planning, Attribute.Planning, 
			Attribute.Perception, Attribute.Reaction, Attribute.Prediction),
			
	Barrage("Barrage", 30, 3, 8,
			Attribute.Perception, Attribute.Perception,
			Attribute.Reaction, Attribute.Reaction, Attribute.Prediction),
			
	ChemicalEngineering("Chemical Engineering", 0, 3, 64, 
			Attribute.Planning, Attribute.Planning,
			Attribute.Perception, Attribute.Reaction, Attribute.Prediction),
			
	Command("Command", 0, 2, 1, 
			Attribute.Planning, Attribute.Planning,
			Attribute.Creativity, Attribute.Creativity, Attribute.Prediction),
			
	ComponentFabrication("Component Fabrication", 0, 3, 128,
			Attribute.Planning, Attribute.Planning,
			Attribute.Creativity, Attribute.Creativity, Attribute.Prediction),
			
	Construction("Construction", 0, 3, 64, 
			Attribute.Planning, Attribute.Planning,
			Attribute.Perception, Attribute.Creativity, Attribute.Prediction),
			
	DeflectorModulation("Deflector Modulation", 30, 3, 8,
			Attribute.Reaction, Attribute.Reaction,
			Attribute.Creativity, Attribute.Creativity, Attribute.Prediction),
			
	EM("Electro-magnetic Penetration", 30, 3, 8,
			Attribute.Creativity, Attribute.Creativity,
			Attribute.Planning, Attribute.Planning, Attribute.Prediction),
			
	EPM("Electro-magnetic Protective Measures", 30, 2, 8,
			Attribute.Reaction, Attribute.Reaction,
			Attribute.Creativity, Attribute.Creativity, Attribute.Prediction),
			
	Evasion("Evasion", 30, 3, 8,
			Attribute.Perception, Attribute.Perception,
			Attribute.Reaction, Attribute.Reaction, Attribute.Prediction),
			
	Logistics("Logistics", 0, 3, 16,
			Attribute.Planning, Attribute.Planning,
			Attribute.Creativity, Attribute.Creativity, Attribute.Prediction),
			
	MaterialsScience("Materials Science", 0, 3, 32,
			Attribute.Planning, Attribute.Planning,
			Attribute.Perception, Attribute.Creativity, Attribute.Prediction),
			
	OrdnanceFabrication("Ordnance Fabrication", 0, 3, 8,
			Attribute.Planning, Attribute.Planning,
			Attribute.Perception, Attribute.Reaction, Attribute.Prediction),
			
	ProductAssembly("Product Assembly", 0, 3, 128,
			Attribute.Planning, Attribute.Planning,
			Attribute.Creativity, Attribute.Creativity, Attribute.Prediction),
			
	PD("Physical  Dissociation", 30, 3, 8,
			Attribute.Creativity, Attribute.Creativity,
			Attribute.Planning, Attribute.Planning, Attribute.Prediction),
			
	Refining("Refining", 0, 3, 32,
			Attribute.Planning, Attribute.Planning,
			Attribute.Perception, Attribute.Reaction, Attribute.Prediction),
			
	ResourceExtraction("Resource Extraction", 0, 3, 32,
			Attribute.Perception, Attribute.Perception,
			Attribute.Planning, Attribute.Planning, Attribute.Prediction),
			
	Xenoanalysis("Xenoanalysis", 0, 2, 12,
			Attribute.Planning, Attribute.Planning,
			Attribute.Perception, Attribute.Creativity, Attribute.Prediction),
			
	ResearchOperations("Research Operations", 0, 2, 32,
			Attribute.Planning, Attribute.Planning,
			Attribute.Planning, Attribute.Prediction, Attribute.Creativity),
			
	GeneralMathematics("General Mathematics", 0, 2, 64,
			Attribute.Planning, Attribute.Planning,
			Attribute.Prediction, Attribute.Creativity, Attribute.Creativity),
			
	AppliedPhysics("Applied Physics", 0, 2, 64,
			Attribute.Planning, Attribute.Perception,
			Attribute.Prediction, Attribute.Creativity, Attribute.Creativity),
			
	SystemsEngineering("Systems Engineering", 0, 2, 64,
			Attribute.Planning, Attribute.Planning,
			Attribute.Prediction, Attribute.Perception, Attribute.Creativity);
	
	private final String description;
	/**
	 * Built once in the constructor from the attributes' short descriptions, bracketed and
	 * comma-separated in declared order, for display in the skill table.
	 */
	private final String attributeDescription;
	private final int initialMasteryLevelConstant;
	private final int initialMasteryLevelMultiplier;
	/**
	 * Counted by SkillLevel as practice steps: progress must rise above this value, so a
	 * requirement of 8 takes 9 increments before a mastery roll.
	 */
	private final int learningRequirement;
	/**
	 * Every declared constant passes five entries; order matters only for the display string,
	 * while a duplicate doubles that attribute's weight in the skill base.
	 */
	private final Attribute[] baseAttributes;
	
	Skill(String description, int initialMasteryLevelConstant, int initialMasteryLevelMultiplier, int learningRequirement, Attribute... baseAttributes) {
		this.description = description;
		this.initialMasteryLevelConstant = initialMasteryLevelConstant;
		this.initialMasteryLevelMultiplier = initialMasteryLevelMultiplier;
		this.learningRequirement = learningRequirement;
		this.baseAttributes = baseAttributes;
		// A comma follows each short description, and the last comma is then overwritten with the
		// closing bracket, so no trailing separator remains.
		StringBuilder s = new StringBuilder("[");
		for ( Attribute a : baseAttributes ) {
			s.append(a.getShortDescription()).append(',');
		}
		s.setCharAt(s.length()-1, ']');
		this.attributeDescription = s.toString();
	}
	
	public String getAttributeDescription() {
		return this.attributeDescription;
	}
	
	/**
	 * Example with every attribute at 12: the skill base is 12, so Agriculture starts at 0 + 12*3
	 * = 36 and Barrage at 30 + 12*3 = 66.
	 */
	public int getInitialMasteryLevel(AttributeModel skillHost) {
		return initialMasteryLevelConstant + (getSkillBase(skillHost)*this.initialMasteryLevelMultiplier);
	}
	
	public int getLearningRequirement() {
		return this.learningRequirement;
	}
	
	public int getSkillBase(AttributeModel skillHost) {
		int s = 0;
		for ( Attribute a : this.baseAttributes ) {
			s += skillHost.get(a);
		}
		// Divides by five, the count every constant supplies, and truncates: values summing to 62
		// give a base of 12, not 12.4.
		s /= 5;
		return s;
	}
	
	/**
	 * Calls train once per array entry, so for Agriculture Planning is trained twice and
	 * Perception, Reaction and Prediction once each.
	 */
	public void trainAttributes(AttributeModel trainee) {
		for ( Attribute a : this.baseAttributes ) {
			trainee.train(a);
		}
	}
	
	public String getDescription() {
		return this.description;
	}
	
	@Override
	public String toString() {
		return this.description;
	}
	
}
