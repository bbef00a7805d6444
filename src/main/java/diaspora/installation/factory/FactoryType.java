/*
 * Catalogue of factory kinds. Each constant links a display name, the skill that governs it, its
 * construction parameters (a long value and a list of freight items) and the freight types it may
 * be specialized to make. The factory classes' parameter tables are keyed by the same freight
 * types. An output option with no table entry gets null from that factory's
 * getManufacturingParameters. The getters return the stored objects, so the option array a caller
 * receives is the one every user of the constant sees.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.solar.object.fleet.member.Skill;

/**
 * Catalogue of factory kinds with their skill, build cost and the freight types they can be
 * specialized to make.
 */
public enum FactoryType {
	/**
	 * Extraction lists no output options of its own: what it extracts comes from the resource
	 * zones its installation sits in.
	 */
	Extraction("extraction",
			Skill.ResourceExtraction,
			new FactoryConstructionParameters(33554432l,
					new ManifestItem(FreightType.PRODUCTS_PREFAB, 2),
					new ManifestItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 4),
					new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 2),
					new ManifestItem(FreightType.PRODUCTS_DROIDS, 1),
					new ManifestItem(FreightType.PRODUCTS_TOOLS, 2)),
			new FreightType[] {}),
	/**
	 * Four agriculture outputs. Its construction needs landscaping and life support products
	 * instead of heavy machinery or control systems.
	 */
	Agricultural("agricultural",
			Skill.Agriculture,
			new FactoryConstructionParameters(33554432l,
					new ManifestItem(FreightType.PRODUCTS_PREFAB, 2),
					new ManifestItem(FreightType.PRODUCTS_LANDSCAPING, 4),
					new ManifestItem(FreightType.PRODUCTS_LIFE_SUPPORT, 1),
					new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 1),
					new ManifestItem(FreightType.PRODUCTS_TOOLS, 1)),
			new FreightType[] {
				FreightType.AGRICULTURE_BEVERAGES,
				FreightType.AGRICULTURE_FRUIT_VEGETABLES,
				FreightType.AGRICULTURE_GRAINS,
				FreightType.AGRICULTURE_PROTEINS
			}),
	/**
	 * The only kind whose construction manifest asks for scientific products. It has five chemical
	 * outputs.
	 */
	Chemicals("chemicals",
			Skill.ChemicalEngineering,
			new FactoryConstructionParameters(33554432l,
					new ManifestItem(FreightType.PRODUCTS_PREFAB, 3),
					new ManifestItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 2),
					new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 2),
					new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 1),
					new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 1)),
			new FreightType[] {
				FreightType.CHEMICALS_COMPRESSED_AIR,
				FreightType.CHEMICALS_FERTILIZER,
				FreightType.CHEMICALS_MINERALIZED_WATER,
				FreightType.CHEMICALS_PHARMACEUTICALS,
				FreightType.CHEMICALS_POLYMERS
			}),
	/**
	 * Thirteen component outputs, the second longest option list after Products.
	 */
	Components("components",
			Skill.ComponentFabrication,
			new FactoryConstructionParameters(33554432l,
					new ManifestItem(FreightType.PRODUCTS_PREFAB, 2),
					new ManifestItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 2),
					new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 1),
					new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 2),
					new ManifestItem(FreightType.PRODUCTS_TOOLS, 2),
					new ManifestItem(FreightType.PRODUCTS_DROIDS, 1)),
			new FreightType[] {
				FreightType.COMPONENTS_CLOTHING,
				FreightType.COMPONENTS_ELECTRONICS,
				FreightType.COMPONENTS_ENCASEMENTS,
				FreightType.COMPONENTS_FIELD_GENERATORS,
				FreightType.COMPONENTS_HYDROPONICS,
				FreightType.COMPONENTS_INTELLIGENCE_ARRAYS,
				FreightType.COMPONENTS_MECHANICS,
				FreightType.COMPONENTS_NANOTECH,
				FreightType.COMPONENTS_PLATING,
				FreightType.COMPONENTS_POWER_CONVERTERS,
				FreightType.COMPONENTS_ROBOTICS,
				FreightType.COMPONENTS_STRUCTURAL,
				FreightType.COMPONENTS_UPHOLSTERY
			}),
	/**
	 * These ten options match the ten entries in the MaterialsFactory table one for one. Adding an
	 * option here without a table entry leaves that specialization with no manufacturing
	 * parameters.
	 */
	Materials("materials",
			Skill.MaterialsScience,
			new FactoryConstructionParameters(33554432l,
					new ManifestItem(FreightType.PRODUCTS_PREFAB, 3),
					new ManifestItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 3),
					new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 2),
					new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 1),
					new ManifestItem(FreightType.PRODUCTS_TOOLS, 1)),
			new FreightType[] {
				FreightType.MATERIALS_ALLOYS,
				FreightType.MATERIALS_COMPOSITES,
				FreightType.MATERIALS_EXOTICS,
				FreightType.MATERIALS_FABRICS,
				FreightType.MATERIALS_FINISHES,
				FreightType.MATERIALS_PLASTICS,
				FreightType.MATERIALS_SEMICONDUCTORS,
				FreightType.MATERIALS_SOIL,
				FreightType.MATERIALS_SUBSTRATE,
				FreightType.MATERIALS_SUPERCONDUCTORS
			}),
	/**
	 * Products and Munitions pass 50331648 as the first construction value; the other constructed
	 * kinds pass 33554432. Its eighteen options match the ProductFactory table. They include every
	 * product its own construction manifest lists, such as prefab and tools.
	 */
	Products("products",
			Skill.ProductAssembly,
			new FactoryConstructionParameters(50331648l,
					new ManifestItem(FreightType.PRODUCTS_PREFAB, 3),
					new ManifestItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 2),
					new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 1),
					new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 2),
					new ManifestItem(FreightType.PRODUCTS_TOOLS, 3),
					new ManifestItem(FreightType.PRODUCTS_DROIDS, 2)),
			new FreightType[] {
				FreightType.PRODUCTS_COMMUNICATIONS,
				FreightType.PRODUCTS_CONSUMER_ELECTRONICS,
				FreightType.PRODUCTS_CONTROL_SYSTEMS,
				FreightType.PRODUCTS_DROIDS,
				FreightType.PRODUCTS_FIELD_PROJECTORS,
				FreightType.PRODUCTS_FURNISHINGS,
				FreightType.PRODUCTS_HEAVY_MACHINERY,
				FreightType.PRODUCTS_JUMP_ACTUATOR,
				FreightType.PRODUCTS_LANDSCAPING,
				FreightType.PRODUCTS_LIFE_SUPPORT,
				FreightType.PRODUCTS_POWER_SUPPLIES,
				FreightType.PRODUCTS_PREFAB,
				FreightType.PRODUCTS_SCIENTIFIC,
				FreightType.PRODUCTS_SENSORS,
				FreightType.PRODUCTS_SOUL_FABRIC,
				FreightType.PRODUCTS_TOOLS,
				FreightType.PRODUCTS_WARP_INDUCTOR,
				FreightType.PRODUCTS_WEAPON_SYSTEMS
			}),
	/**
	 * Its construction manifest has four item kinds, the fewest of any kind here. The twelve
	 * options match the twelve entries RefineryFactory registers.
	 */
	Refinery("refinery",
			Skill.Refining,
			new FactoryConstructionParameters(33554432l,
					new ManifestItem(FreightType.PRODUCTS_PREFAB, 3),
					new ManifestItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 4),
					new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 2),
					new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 1)),
			new FreightType[] {
				FreightType.REFINED_COMPOUNDS_INORGANIC,
				FreightType.REFINED_COMPOUNDS_ORGANIC,
				FreightType.REFINED_E_FILAMENTS,
				FreightType.REFINED_INDUSTRIAL,
				FreightType.REFINED_K_FILAMENTS,
				FreightType.REFINED_METALS_FERROUS,
				FreightType.REFINED_METALS_NONFERROUS,
				FreightType.REFINED_METALS_PRECIOUS,
				FreightType.REFINED_METALS_RARE,
				FreightType.REFINED_METALS_SUPERHEAVY,
				FreightType.REFINED_Q_FILAMENTS,
				FreightType.REFINED_WATER
			}),
	/**
	 * The only kind whose construction asks for field projectors. Two of its outputs, complex nova
	 * and collapsed antimatter, are made from two of its other outputs, nova and antimatter.
	 */
	Munitions("munitions",
			Skill.OrdnanceFabrication,
			new FactoryConstructionParameters(50331648l,
					new ManifestItem(FreightType.PRODUCTS_PREFAB, 4),
					new ManifestItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 2),
					new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 2),
					new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 2),
					new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 1),
					new ManifestItem(FreightType.PRODUCTS_DROIDS, 1)),
			new FreightType[] {
				FreightType.MUNITIONS_ABLATIVE_ARMOUR,
				FreightType.MUNITIONS_ANTIMATTER,
				FreightType.MUNITIONS_COLLAPSED_ANTIMATTER,
				FreightType.MUNITIONS_COMPLEX_NOVA,
				FreightType.MUNITIONS_MIRROR_FIELD,
				FreightType.MUNITIONS_NOVA
			}),
	/**
	 * Four supply outputs, all listed in order.
	 */
	Supplies("supplies",
			Skill.Logistics,
			new FactoryConstructionParameters(33554432l,
					new ManifestItem(FreightType.PRODUCTS_PREFAB, 3),
					new ManifestItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 1),
					new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 1),
					new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 1),
					new ManifestItem(FreightType.PRODUCTS_TOOLS, 2),
					new ManifestItem(FreightType.PRODUCTS_DROIDS, 1)),
			new FreightType[] {
				FreightType.SUPPLIES_FOREIGN_AID,
				FreightType.SUPPLIES_HULL_REPAIR,
				FreightType.SUPPLIES_REPLENISHMENTS,
				FreightType.SUPPLIES_SPARE_PARTS
			}),
	/**
	 * Vacant has null skill and construction parameters and no output options; code that reads
	 * them, as the design table does, must treat Vacant as a special case first.
	 */
	Vacant("vacant", null, null, new FreightType[] {});

	/**
	 * Lowercase display text returned by toString.
	 */
	private final String name;
	/**
	 * Null only for Vacant.
	 */
	private final Skill skill;
	private final FactoryConstructionParameters constructionParameters;
	/**
	 * Kept in the order listed. The array is empty for Extraction and Vacant.
	 */
	private final FreightType[] outputOptions;

	FactoryType(String name, Skill skill,
			FactoryConstructionParameters constructionParameters,
			FreightType[] outputOptions) {
		this.name = name;
		this.skill = skill;
		this.constructionParameters = constructionParameters;
		this.outputOptions = outputOptions;
	}

	public Skill getSkill() {
		return skill;
	}

	public FactoryConstructionParameters getConstructionParameters() {
		return constructionParameters;
	}

	/**
	 * This is the stored array itself, not a copy, so writing to it changes the catalogue for
	 * every caller.
	 */
	public FreightType[] getOutputOptions() {
		return outputOptions;
	}

	@Override
	public String toString() {
		// The lowercase display name, not the constant name, so valueOf cannot parse this text
		// back.
		return name;
	}
}
