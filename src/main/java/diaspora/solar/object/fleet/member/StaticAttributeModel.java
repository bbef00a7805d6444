/*
 * Holds attribute levels, all five at 12 by default, that practice never changes: train does
 * nothing, and inc and dec throw UnsupportedOperationException. copy returns this same instance
 * rather than a duplicate. An absent attribute reads as 1: get leaves the map alone, while
 * getLevel stores a new level-1 entry.
 */
package diaspora.solar.object.fleet.member;

import diaspora.BigLock;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class StaticAttributeModel implements AttributeModel {

	private final EnumMap<Attribute,AttributeLevel> attributes = new EnumMap<Attribute,AttributeLevel>(Attribute.class);
	private AttributeView view;
	
	private static EnumMap<Attribute,AttributeLevel> createDefaultAttributes() {
		final EnumMap<Attribute,AttributeLevel> m = new EnumMap<Attribute,AttributeLevel>(Attribute.class);
		m.put(Attribute.Perception, new AttributeLevel(12));
		m.put(Attribute.Reaction, new AttributeLevel(12));
		m.put(Attribute.Prediction, new AttributeLevel(12));
		m.put(Attribute.Planning, new AttributeLevel(12));
		m.put(Attribute.Creativity, new AttributeLevel(12));
		return m;
	}
	
	public StaticAttributeModel() {
		this(createDefaultAttributes());
	}
	
	/**
	 * putAll copies the mappings, so later changes to the caller's map do not affect this one, but
	 * the AttributeLevel objects themselves are shared.
	 */
	public StaticAttributeModel(EnumMap<Attribute,AttributeLevel> m) {
		this.attributes.putAll(m);
	}
	
	@Override
	public void init(FleetMember member) {
	}
	
	@Override
	public EnumMap<Attribute, AttributeLevel> getAttributes() {
		return this.attributes;
	}

	@Override
	public int get(final Attribute attr) {
		final AttributeLevel attrLevel = attributes.get(attr);
		if ( attrLevel != null ) {
			return attrLevel.getLevel();
		} else {
			return 1;
		}
	}
	
	@Override
	public int inc(final Attribute attr) {
		throw new UnsupportedOperationException();		
	}

	@Override
	public int dec(final Attribute attr) {
		throw new UnsupportedOperationException();		
	}
	
	/**
	 * Sums every stored level, so the default model gives 5 * 12 = 60.
	 */
	@Override
	public int getAttributePoints() {
		int attributePoints = 0;
		for ( Map.Entry<Attribute,AttributeLevel> al :  attributes.entrySet() ) {
			attributePoints += al.getValue().getLevel();
		}
		return attributePoints;
	}
	
	@Override
	public StaticAttributeModel copy() {
		return this;
	}

	@Override
	public AttributeLevel getLevel(Attribute attr) {
		AttributeLevel l = attributes.get(attr);
		if ( l == null ) {
			l = new AttributeLevel(1);
			this.attributes.put(attr,l);
		}
		return l;
	}	
	
	@Override
	public void train(Attribute attr) {
		
	}

	@Override
	public AttributeView getView() {
		// The view is created at most once, under the lock from BigLock, so concurrent callers
		// receive the same AttributeView.
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if ( view == null ) {
				view = new AttributeView(this);
			}
			return view;		
		} finally {
			lock.unlock();
		}
	}

	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}
	
	@Override
	public boolean equals(Object o) {
		// Equal to any AttributeModel whose attribute map is equal, whatever its class.
		if ( o instanceof AttributeModel ) {
			AttributeModel other = (AttributeModel)o;
			return this.getAttributes().equals(other.getAttributes());
		}
		return false;
	}
	
	
}
