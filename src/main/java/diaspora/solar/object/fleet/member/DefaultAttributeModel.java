package diaspora.solar.object.fleet.member;

import java.util.EnumMap;
import java.util.Map;

/**
 * An attribute model that changes: attributes rise through training and can be raised or
 * lowered directly. A missing attribute is added at level 1 when first looked up.
 */
public class DefaultAttributeModel implements AttributeModel {

	/**
	 * The level every attribute starts at in a new model, as in the static default.
	 */
	public static final int DEFAULT_LEVEL = 12;

	private final EnumMap<Attribute,AttributeLevel> attributes = new EnumMap<Attribute,AttributeLevel>(Attribute.class);
	private final AttributeView view;

	private static EnumMap<Attribute,AttributeLevel> createDefaultAttributes() {
		final EnumMap<Attribute,AttributeLevel> m = new EnumMap<Attribute,AttributeLevel>(Attribute.class);
		for (Attribute a : Attribute.values()) {
			m.put(a, new AttributeLevel(DEFAULT_LEVEL));
		}
		return m;
	}

	public DefaultAttributeModel() {
		// Five attributes at 12 each: a new model has 60 attribute points.
		this(createDefaultAttributes());
	}

	/**
	 * The levels are copied, so the model never shares them with the caller.
	 */
	public DefaultAttributeModel(Map<Attribute,AttributeLevel> levels) {
		// Attributes missing from the map are added at level 1 when first looked up.
		for (Map.Entry<Attribute,AttributeLevel> e : levels.entrySet()) {
			this.attributes.put(e.getKey(), e.getValue().copy());
		}
		// Built after the levels are copied, so the view's first snapshot holds them.
		this.view = new AttributeView(this);
	}

	/**
	 * This model does not use the member.
	 */
	@Override
	public void init(FleetMember member) {
	}

	@Override
	public synchronized EnumMap<Attribute,AttributeLevel> getAttributes() {
		// Returns the model's own map, not a copy; changes made through it do not refresh the
		// view.
		return this.attributes;
	}

	@Override
	public synchronized int get(Attribute attr) {
		// Java monitors are reentrant, so calling the synchronized getLevel here does not block.
		return getLevel(attr).getLevel();
	}

	@Override
	public synchronized int inc(Attribute attr) {
		int level = getLevel(attr).inc();
		// The view refreshes later on the Swing event thread.
		view.update();
		return level;
	}

	@Override
	public synchronized int dec(Attribute attr) {
		int level = getLevel(attr).dec();
		view.update();
		return level;
	}

	@Override
	public synchronized int getAttributePoints() {
		int attributePoints = 0;
		for (AttributeLevel level : attributes.values()) {
			attributePoints += level.getLevel();
		}
		return attributePoints;
	}

	@Override
	public synchronized DefaultAttributeModel copy() {
		// The copy gets its own copied levels and its own view.
		return new DefaultAttributeModel(attributes);
	}

	@Override
	public synchronized AttributeLevel getLevel(Attribute attr) {
		AttributeLevel l = attributes.get(attr);
		if (l == null) {
			l = new AttributeLevel(1);
			attributes.put(attr, l);
			// A new row changes the row count, so the view fires a full data change.
			view.update();
		}
		return l;
	}

	@Override
	public synchronized void train(Attribute attr) {
		// Only a level rise changes what the view shows, so plain progress does not refresh it.
		if (getLevel(attr).train()) {
			view.update();
		}
	}

	@Override
	public AttributeView getView() {
		return view;
	}

	@Override
	public synchronized boolean equals(Object o) {
		if (o instanceof AttributeModel) {
			// Compares with any attribute model by its map; AttributeLevel equality includes
			// progress, so equal levels with different progress are unequal.
			return this.attributes.equals(((AttributeModel) o).getAttributes());
		}
		return false;
	}

	@Override
	public synchronized int hashCode() {
		return attributes.hashCode();
	}
}
