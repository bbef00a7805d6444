/*
 * Holds the inputs of one research recipe: the proficiency it advances, a complexity rating, a
 * trial count per batch and the freight items a batch uses. Equality, hashing and ordering look
 * only at the specialization, so two sets for the same proficiency match whatever their other
 * values.
 */
package diaspora.installation.research;

import diaspora.faction.Proficiency;
import diaspora.freight.ManifestItem;

import java.util.LinkedList;
import java.util.List;

public class ResearchInputParameters implements Comparable<ResearchInputParameters> {
	private final Proficiency specialization;
	private final int complexity;
	private final long batchTrials;
	private final List<ManifestItem> batchConstituents;
	
	public ResearchInputParameters(
			Proficiency specialization, int complexity, long batchTrials, ManifestItem... items) {
		this.specialization = specialization;
		this.complexity = complexity;
		this.batchTrials = batchTrials;
		// The varargs items are copied in order into a new list, and with no items the list stays
		// empty.
		batchConstituents = new LinkedList<ManifestItem>();
		for (ManifestItem item : items) {
			batchConstituents.add(item);
		}
	}

	public Proficiency getSpecialization() {
		return specialization;
	}
	
	/**
	 * Returns the held list itself, so any change a caller makes to it alters this object.
	 */
	public List<ManifestItem> getBatchConstituents() {
		return batchConstituents;
	}
	
	public long getBatchTrials() {
		return batchTrials;
	}
	
	public int getComplexity() {
		return complexity;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof ResearchInputParameters) {
			return ((ResearchInputParameters) o).specialization == specialization;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return specialization == null ? 0 : specialization.hashCode();
	}

	@Override
	public int compareTo(ResearchInputParameters o) {
		if (o == null) {
			return 1;
		}
		// A null argument sorts before this object. Otherwise the enum's declaration order
		// decides.
		return specialization.compareTo(o.specialization);
	}
}
