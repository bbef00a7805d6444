package diaspora.util;

import java.util.Random;

/**
 * Statistics utilities
 */
public final class StatisticsUtil {
    /**
     * One shared generator for all calls; java.util.Random is thread-safe but contended.
     */
    private static final Random RANDOM = new Random();
    
    private StatisticsUtil() {}
    
	/** 
	 * How many 'successes' should we have as a result of attempting 'trials' number of events if
	 * the probability of success is probability.  This is a random number generator used
	 * to produce a realistic value for systems of very large scale. <br>
	 * 
	 * This algorithm calculates as follows: <br>
	 * 
	 * (1) Fewer than 100 trials: each trial succeeds if a random number between 0 and 1 does not
	 * exceed the probability. <br>
	 * (2) If trials * probability is at least .1, the binomial distribution is approximately normal,
	 * so a normally distributed value with the binomial mean and standard deviation is used. <br>
	 * (3) Otherwise successes are rare; a random number decides between two, one or zero successes,
	 * using the binomial probabilities of exactly two and exactly one success. <br>
	 * 
	 * @param trials event count
	 * @param probability probability of success
	 * @return number of successes
	 */
	public static long getTestResult(long trials, double probability) {
		// Out-of-range inputs are clamped: nonpositive trials or probability give 0, and
		// probability of 1 or more gives every trial.
		if (trials <= 0) { 				//we won't be succeeding here
			return 0;
		}
		if (probability >= 1.0) {		//we'll always succeed here
			return trials;
		}
		if (probability <= 0.0) {		//we'll never succeed here
			return 0;
		}
		
		//small group of trials, just go at it
		if (trials < 100) {
		    // An int is enough here because fewer than 100 trials can succeed.
		    int successes = 0;
		    for (int i = 0; i < trials; i++) {
		        if (RANDOM.nextDouble() <= probability) {
		            successes++;
		        }
		    }
		    return successes;
		}
		
		//large number of trials
		if ((trials * probability) >= .1) {
			//distribution is approximately normal
		    double q = 1 - probability;
		    // With 1000 trials at 0.5 the mean is 500 and the standard deviation is about 15.8.
		    double mean = trials * probability;
		    double stdDev = Math.sqrt(trials * probability * q);
		    //we could get a value that is less than zero using the Gaussian distribution.  If this happens
		    //we just return zero
		    long succ = Math.round(RANDOM.nextGaussian() * stdDev + mean);
		    // Only the low end is clamped, so a result can exceed trials when the mean is near
		    // trials.
		    return Math.max(0, succ);
		}
		else {	
			//distribution is far from normal, use a shortcut
			//the probability of succeeding exactly twice is 't*(t-1)/2*(p^2)*((1-p)^(t-2))', and of succeeding
			//exactly once is 't*(p^1)*((1-p)^(t-1))'.  We compare both to a random value
			//and return the appropriate result.
			double succeedTwice = trials * ((trials - 1) / 2.0) * probability * probability * Math.pow(1 - probability, trials - 2);
			// With 1000 trials at 0.00005, two successes come out at about 0.0012 and one at about
			// 0.048.
			double succeedOnce = trials * probability * Math.pow(1 - probability, trials - 1);
			// One draw is checked against cumulative bands, so two and one successes exclude each
			// other and more than two never occurs.
			double successRand = RANDOM.nextDouble();		//the random event that determines success
			if (successRand <= succeedTwice) {    			//succeed twice 
				return 2;
			} 
			if (successRand <= (succeedOnce + succeedTwice)) {		//success one time
				return 1;
			}
			return 0;								//fail
		}
	}
}
