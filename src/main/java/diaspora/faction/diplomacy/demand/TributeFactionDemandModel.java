package diaspora.faction.diplomacy.demand;

import diaspora.freight.FreightType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

/**
 * Demand for a quantity of one freight type, delivered in parts; the message is rebuilt after each
 * delivery, so it always shows what is still owed.
 */
public class TributeFactionDemandModel extends AbstractFactionDemandModel {

	private final FreightType freightType;
	private final BigInteger initialQuantity;
	private BigInteger remainingQuantity;
	
	public TributeFactionDemandModel(FreightType freightType, BigInteger initialQuantity, BigInteger remainingQuantity) {
		// The message is built before the fields are set, so the static helper takes the values as
		// arguments.
		super(FactionDemandType.Tribute, getMessage(freightType, initialQuantity, remainingQuantity));
		this.freightType = freightType;
		this.initialQuantity = initialQuantity;
		this.remainingQuantity = remainingQuantity;
	}

	public FreightType getFreightType() {
		return freightType;
	}

	public BigInteger getInitialQuantity() {
		return initialQuantity;
	}

	public BigInteger getRemainingQuantity() {
		return remainingQuantity;
	}
	
	/**
	 * Takes a delivery off the quantity still owed, never going below zero. Returns true when the
	 * demand is met.
	 */
	public boolean decrementQuantity(BigInteger quantity) {
		// Example: 30 owed and 50 delivered leaves 0, not -20. A negative quantity adds to the
		// amount owed.
		remainingQuantity = remainingQuantity.subtract(quantity).max(BigInteger.ZERO);
		setMessage(getMessage(freightType, initialQuantity, remainingQuantity));
		return isSatisfied();
	}
	
	public boolean isSatisfied() {
		// Also true when the constructor was given a zero or negative remaining quantity.
		return remainingQuantity.signum() <= 0;
	}
	
	/**
	 * The part still owed, from 1 (nothing delivered) to 0 (met). A demand of nothing counts as
	 * met.
	 */
	public double getRemainingProportion() {
		if (initialQuantity.signum() <= 0)
			return 0.0;
		// Example: 25 of 100 left gives 0.25. DECIMAL64 bounds the digits, so quotients such as
		// 1/3 do not throw.
		return new BigDecimal(remainingQuantity).divide(new BigDecimal(initialQuantity), MathContext.DECIMAL64).doubleValue();
	}
	
	/**
	 * The part delivered, from 0 to 1.
	 */
	public double getFilledProportion() {
		return 1.0 - getRemainingProportion();
	}
	
	private static String getMessage(FreightType freightType, BigInteger initialQuantity, BigInteger remainingQuantity) {
		// %,d groups thousands, as in "1,500", and accepts BigInteger directly.
		return String.format("Deliver %,d units of %s (%,d remaining)", initialQuantity, freightType, remainingQuantity);
	}
	
}
