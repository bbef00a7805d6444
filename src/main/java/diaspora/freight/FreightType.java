/*
 * Lists every freight type with its display text and its FreightClass, both fixed at construction.
 * Declaration order is ordinal order, which sets the iteration order of values() and of an
 * EnumSet, so it decides the rows of FreightTypeSetView and the order of FreightTypeSet.getTypes.
 * toString gives the display text, while getFreightClass lets other code treat types by class:
 * FreightStoreLimitsUtil gives seed limits by class and hub limits to every type in values().
 */
package diaspora.freight;

/**
 * Every kind of cargo a freight store can hold. Saves store a type by its name, so constants must
 * never be renamed; the display name and the class are what the views show. Each mined resource
 * has its raw type, which refineries turn into the refined type.
 */
public enum FreightType {
    /**
     * Eleven raw types, all RAW_RESOURCES; seed limits set nothing for this class, so new seed
     * stores hold no rule for them.
     */
    RAW_METALS_FERROUS("Raw Ferrous Metals", FreightClass.RAW_RESOURCES),
    RAW_METALS_NONFERROUS("Raw Non-ferrous Metals", FreightClass.RAW_RESOURCES),
    RAW_METALS_PRECIOUS("Raw Precious Metals", FreightClass.RAW_RESOURCES),
    RAW_METALS_RARE("Raw Rare Metals", FreightClass.RAW_RESOURCES),
    RAW_METALS_SUPERHEAVY("Raw Superheavy Metals", FreightClass.RAW_RESOURCES),
    RAW_INDUSTRIAL("Raw Industrial Minerals", FreightClass.RAW_RESOURCES),
    RAW_COMPOUNDS_ORGANIC("Raw Organic Minerals", FreightClass.RAW_RESOURCES),
    RAW_COMPOUNDS_INORGANIC("Raw Inorganic Minerals", FreightClass.RAW_RESOURCES),
    RAW_WATER("Raw Water", FreightClass.RAW_RESOURCES),
    RAW_E_FILAMENTS("Raw E-Filaments", FreightClass.RAW_RESOURCES),
    RAW_Q_FILAMENTS("Raw Q-Filaments", FreightClass.RAW_RESOURCES),
    /**
     * Twelve refined types in an order that differs from the raw group, so an ordinal offset does
     * not map a raw type to its refined one; REFINED_K_FILAMENTS has no raw type above.
     */
    REFINED_COMPOUNDS_INORGANIC("Inorganic Compounds", FreightClass.REFINED_RESOURCES),
    REFINED_COMPOUNDS_ORGANIC("Organic Compounds", FreightClass.REFINED_RESOURCES),
    REFINED_E_FILAMENTS("E-Filaments", FreightClass.REFINED_RESOURCES),
    REFINED_INDUSTRIAL("Industrial Minerals", FreightClass.REFINED_RESOURCES),
    REFINED_K_FILAMENTS("K-Filaments", FreightClass.REFINED_RESOURCES),
    REFINED_METALS_FERROUS("Ferrous Metals", FreightClass.REFINED_RESOURCES),
    REFINED_METALS_NONFERROUS("Non-ferrous Metals", FreightClass.REFINED_RESOURCES),
    REFINED_METALS_PRECIOUS("Precious Metals", FreightClass.REFINED_RESOURCES),
    REFINED_METALS_RARE("Rare Metals", FreightClass.REFINED_RESOURCES),
    REFINED_METALS_SUPERHEAVY("Superheavy Metals", FreightClass.REFINED_RESOURCES),
    REFINED_Q_FILAMENTS("Q-Filaments", FreightClass.REFINED_RESOURCES),
    REFINED_WATER("Water", FreightClass.REFINED_RESOURCES),
    /**
     * Agriculture, chemicals, materials and components follow; none of these classes gets seed
     * limits, only the hub limits every type receives.
     */
    AGRICULTURE_BEVERAGES("Beverages", FreightClass.AGRICULTURE),
    AGRICULTURE_FRUIT_VEGETABLES("Fruit & Vegetables", FreightClass.AGRICULTURE),
    AGRICULTURE_GRAINS("Grains", FreightClass.AGRICULTURE),
    AGRICULTURE_PROTEINS("Proteins", FreightClass.AGRICULTURE),
    CHEMICALS_COMPRESSED_AIR("Compressed Air", FreightClass.CHEMICALS),
    CHEMICALS_FERTILIZER("Fertilizer", FreightClass.CHEMICALS),
    CHEMICALS_MINERALIZED_WATER("Mineralized Water", FreightClass.CHEMICALS),
    CHEMICALS_PHARMACEUTICALS("Pharmaceuticals", FreightClass.CHEMICALS),
    CHEMICALS_POLYMERS("Polymers", FreightClass.CHEMICALS),
    MATERIALS_ALLOYS("Alloys", FreightClass.MATERIALS),
    MATERIALS_COMPOSITES("Composites", FreightClass.MATERIALS),
    MATERIALS_EXOTICS("Exotics", FreightClass.MATERIALS),
    MATERIALS_FABRICS("Fabrics", FreightClass.MATERIALS),
    MATERIALS_FINISHES("Finishes", FreightClass.MATERIALS),
    MATERIALS_PLASTICS("Plastics", FreightClass.MATERIALS),
    MATERIALS_SEMICONDUCTORS("Semiconductors", FreightClass.MATERIALS),
    MATERIALS_SOIL("Soil", FreightClass.MATERIALS),
    MATERIALS_SUBSTRATE("Substrate", FreightClass.MATERIALS),
    MATERIALS_SUPERCONDUCTORS("Superconductors", FreightClass.MATERIALS),
    COMPONENTS_CLOTHING("Clothing", FreightClass.COMPONENTS),
    COMPONENTS_ELECTRONICS("Electronics", FreightClass.COMPONENTS),
    COMPONENTS_ENCASEMENTS("Encasements", FreightClass.COMPONENTS),
    COMPONENTS_FIELD_GENERATORS("Field Generators", FreightClass.COMPONENTS),
    COMPONENTS_HYDROPONICS("Hydroponics", FreightClass.COMPONENTS),
    COMPONENTS_INTELLIGENCE_ARRAYS("Intelligence Arrays", FreightClass.COMPONENTS),
    COMPONENTS_MECHANICS("Mechanics", FreightClass.COMPONENTS),
    COMPONENTS_NANOTECH("Nanotech", FreightClass.COMPONENTS),
    COMPONENTS_PLATING("Plating", FreightClass.COMPONENTS),
    COMPONENTS_POWER_CONVERTERS("Power Converters", FreightClass.COMPONENTS),
    COMPONENTS_ROBOTICS("Robotics", FreightClass.COMPONENTS),
    COMPONENTS_STRUCTURAL("Structural", FreightClass.COMPONENTS),
    COMPONENTS_UPHOLSTERY("Upholstery", FreightClass.COMPONENTS),
    /**
     * Eighteen PRODUCTS types; each seed store gives each one the SEED_PRODUCTS_BP limit and an
     * import threshold of FreightStoreLimits.BP.
     */
    PRODUCTS_COMMUNICATIONS("Communications", FreightClass.PRODUCTS),
    PRODUCTS_CONSUMER_ELECTRONICS("Consumer Electronics", FreightClass.PRODUCTS),
    PRODUCTS_CONTROL_SYSTEMS("Control Systems", FreightClass.PRODUCTS),
    PRODUCTS_DROIDS("Droids", FreightClass.PRODUCTS),
    PRODUCTS_FIELD_PROJECTORS("Field Projectors", FreightClass.PRODUCTS),
    PRODUCTS_FURNISHINGS("Furnishings", FreightClass.PRODUCTS),
    PRODUCTS_HEAVY_MACHINERY("Heavy Machinery", FreightClass.PRODUCTS),
    PRODUCTS_JUMP_ACTUATOR("Jump Actuator", FreightClass.PRODUCTS),
    PRODUCTS_LANDSCAPING("Landscaping", FreightClass.PRODUCTS),
    PRODUCTS_LIFE_SUPPORT("Life Support", FreightClass.PRODUCTS),
    PRODUCTS_POWER_SUPPLIES("Power Supplies", FreightClass.PRODUCTS),
    PRODUCTS_PREFAB("Prefab", FreightClass.PRODUCTS),
    PRODUCTS_SCIENTIFIC("Scientific", FreightClass.PRODUCTS),
    PRODUCTS_SENSORS("Sensors", FreightClass.PRODUCTS),
    PRODUCTS_SOUL_FABRIC("Soul Fabric", FreightClass.PRODUCTS),
    PRODUCTS_TOOLS("Tools", FreightClass.PRODUCTS),
    PRODUCTS_WARP_INDUCTOR("Warp Inductor", FreightClass.PRODUCTS),
    PRODUCTS_WEAPON_SYSTEMS("Weapon Systems", FreightClass.PRODUCTS),
    /**
     * Six MUNITIONS types, given the SEED_MUNITIONS_BP limit and the same import threshold in seed
     * stores.
     */
    MUNITIONS_ABLATIVE_ARMOUR("Ablative Armour", FreightClass.MUNITIONS),
    MUNITIONS_ANTIMATTER("Antimatter", FreightClass.MUNITIONS),
    MUNITIONS_COLLAPSED_ANTIMATTER("Collapsed Antimatter", FreightClass.MUNITIONS),
    MUNITIONS_COMPLEX_NOVA("Complex Nova", FreightClass.MUNITIONS),
    MUNITIONS_MIRROR_FIELD("Mirror Field", FreightClass.MUNITIONS),
    MUNITIONS_NOVA("Nova", FreightClass.MUNITIONS),
    /**
     * Four SUPPLIES types; in seed stores they get the SEED_SUPPLIES_BP limit, the import
     * threshold and, alone among the classes, the SUPPLIES_ALERT_BP alert threshold.
     */
    SUPPLIES_FOREIGN_AID("Foreign Aid", FreightClass.SUPPLIES),
    SUPPLIES_HULL_REPAIR("Hull Repair", FreightClass.SUPPLIES),
    SUPPLIES_REPLENISHMENTS("Replenishments", FreightClass.SUPPLIES),
    SUPPLIES_SPARE_PARTS("Spare Parts", FreightClass.SUPPLIES),
    /**
     * Nine XENOTECH types; the class gets no seed limits.
     */
    XENOTECH_COMMAND_SYSTEMS("Command Systems", FreightClass.XENOTECH),
    XENOTECH_DEFLECTOR_FIELD_GENERATORS("Deflector Field Generators", FreightClass.XENOTECH),
    XENOTECH_DEFLECTOR_FIELD_STABILISERS("Deflector Field Stabilisers", FreightClass.XENOTECH),
    XENOTECH_DREDGE_COMPONENTS("Dredge Components", FreightClass.XENOTECH),
    XENOTECH_EPM_SYSTEMS("EPM Systems", FreightClass.XENOTECH),
    XENOTECH_HULL_PLATING("Hull Plating", FreightClass.XENOTECH),
    XENOTECH_JUMP_ACTUATORS("Jump Actuators", FreightClass.XENOTECH),
    XENOTECH_WARP_INDUCTORS("Warp Inductors", FreightClass.XENOTECH),
    /**
     * Shares its display text with PRODUCTS_WEAPON_SYSTEMS, so toString alone cannot tell the two
     * apart; only the constant or the class column does.
     */
    XENOTECH_WEAPON_SYSTEMS("Weapon Systems", FreightClass.XENOTECH),
    /**
     * Nine MERCHANDISE types, then three LIVE types; neither class gets seed limits.
     */
    MERCHANDISE_BEVERAGE("Beverage", FreightClass.MERCHANDISE),
    MERCHANDISE_ESSENTIAL_OILS("Essential Oils", FreightClass.MERCHANDISE),
    MERCHANDISE_FLOWERS("Flowers", FreightClass.MERCHANDISE),
    MERCHANDISE_FRUIT("Fruit", FreightClass.MERCHANDISE),
    MERCHANDISE_GEMSTONES("Gemstones", FreightClass.MERCHANDISE),
    MERCHANDISE_MINERALS_ORNAMENTAL("Ornamental Minerals", FreightClass.MERCHANDISE),
    MERCHANDISE_PETS("Pets", FreightClass.MERCHANDISE),
    MERCHANDISE_PSYCHOACTIVE("Psychoactive", FreightClass.MERCHANDISE),
    MERCHANDISE_SPICES("Spices", FreightClass.MERCHANDISE),
    LIVE_PIRATES("Pirates", FreightClass.LIVE),
    LIVE_PRISONERS("Prisoners", FreightClass.LIVE),
    /**
     * The semicolon ends the constants; a new constant goes before it and, because values() feeds
     * the hub limits and the set view, appears in both without further code.
     */
    LIVE_REFUGEES("Refugees", FreightClass.LIVE);
    /**
     * Display text returned by toString; there is no other getter for it.
     */
    private final String description;
    /**
     * Never null for the constants above, since each passes a FreightClass; the views show it and
     * seed limits switch on it.
     */
    private final FreightClass freightClass;

    private FreightType(String description, FreightClass freightClass) {
        this.description = description;
        this.freightClass = freightClass;
    }

    public FreightClass getFreightClass() {
        return freightClass;
    }

    /**
     * Because this returns the display text, the constant name and not toString is the form that
     * valueOf can turn back into a type.
     */
    @Override
    public String toString() {
        return description;
    }
}
