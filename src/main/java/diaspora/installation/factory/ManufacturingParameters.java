package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds one manufacturing option: the freight type made, its complexity, the output of one batch
 * and the freight a batch consumes.
 */
public class ManufacturingParameters implements Comparable<ManufacturingParameters> {

	private final FreightType type;
	private final double complexity;
	private final long batchOutput;
	private final String outputText;
	private final List<ManifestItem> batchConstituents;

	public ManufacturingParameters(FreightType type, double complexity,
			long batchOutput, ManifestItem... items) {
		this(type, complexity, batchOutput, null, items);
	}

	/**
	 * The output text, when given, replaces the batch size in the renderer's tooltip, for outputs
	 * whose amount is not a fixed batch (such as extraction).
	 */
	public ManufacturingParameters(FreightType type, double complexity,
			long batchOutput, String outputText, ManifestItem... items) {
		super();
		this.type = type;
		this.complexity = complexity;
		this.batchOutput = batchOutput;
		this.outputText = outputText;
		// A new list, so later changes to the varargs array do not reach it.
		batchConstituents = new LinkedList<ManifestItem>();
		for (ManifestItem item : items) {
			batchConstituents.add(item);
		}
	}

	public FreightType getType() {
		return type;
	}

	/**
	 * Factor on the manufacturing time of a batch.
	 */
	public double getComplexity() {
		return complexity;
	}

	/**
	 * Volume produced by one batch, that is one module's worth of constituents.
	 */
	public long getBatchOutput() {
		return batchOutput;
	}

	/**
	 * Description of the output, or null when the batch output describes it.
	 */
	public String getOutputText() {
		return outputText;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ManifestItem> getBatchConstituents() {
		return batchConstituents;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ManufacturingParameters) {
			// Equality uses the type alone, so two options for the same type with different
			// constituents are equal. hashCode and compareTo follow the same rule.
			return ((ManufacturingParameters) o).type == type;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return type == null ? 0 : type.hashCode();
	}

	@Override
	public int compareTo(ManufacturingParameters o) {
		if (o == null) {
			return 1;
		}
		// Orders by FreightType declaration order.
		return type.compareTo(o.type);
	}

	@Override
	public String toString() {
		return String.valueOf(type);
	}
}
