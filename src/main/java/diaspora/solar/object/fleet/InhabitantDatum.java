/*
 * An unchanging record of the male and female inhabitant counts at one age.
 */
package diaspora.solar.object.fleet;

public class InhabitantDatum {
	private final int age; 
	private final long male;
	private final long female;

	/**
	 * Negative counts are stored as zero.
	 */
	public InhabitantDatum(final int age, final long male, final long female) {
		this.age = age;
		this.male = Math.max(0, male);
		this.female = Math.max(0, female);
	}

	public int getAge() {
		return age;
	}

	public long getMale() {
		return male;
	}

	public long getFemale() {
		return female;
	}

	public long getTotal() { 
		return male + female;
	}
}
