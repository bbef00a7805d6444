package diaspora.util;

/*
 * Probability functions used to determine probability depending on risk
 */

public interface ProbabilityFunction {
	/*
	 * f(x) = p
	 * x = risk
	 * p = probability of success
	 */
	public double p(double risk);
}
