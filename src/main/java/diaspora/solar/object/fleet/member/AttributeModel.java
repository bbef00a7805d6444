package diaspora.solar.object.fleet.member;

import java.util.EnumMap;

/**
 * The attributes of a fleet member's crew, at their levels. Skills read their base from here and
 * train it.
 */
public interface AttributeModel {

	/**
	 * Called with the owning fleet member before the model is used.
	 */
	public void init(FleetMember member);

	/**
	 * The view builds its rows from this map, one row per entry.
	 */
	public EnumMap<Attribute,AttributeLevel> getAttributes();

	/**
	 * The level of the attribute.
	 */
	public int get(Attribute attr);

	/**
	 * Raises the attribute by one level and returns the new level.
	 */
	public int inc(Attribute attr);

	/**
	 * Lowers the attribute by one level and returns the new level.
	 */
	public int dec(Attribute attr);

	/**
	 * The sum of all attribute levels.
	 */
	public int getAttributePoints();

	/**
	 * A model with the same levels that changes independently of this one.
	 */
	public AttributeModel copy();

	public AttributeLevel getLevel(Attribute attr);

	/**
	 * One session of training of the attribute, as a skill is used.
	 */
	public void train(Attribute attr);

	public AttributeView getView();
}
