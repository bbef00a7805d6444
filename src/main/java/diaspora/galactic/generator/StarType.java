/*
 * Star classes, each flagged for whether it can support life; B through M can, the others cannot.
 */
package diaspora.galactic.generator;

public enum StarType {
	Q(false),
	E(false),
	B(true),
	A(true),
	F(true),
	G(true),
	K(true),
	M(true),
	L(false),
	T(false),
	Y(false),
	D(false); // white dwarf

	private final boolean canSupportLife;
	
	private StarType(boolean canSupportLife) {
		this.canSupportLife = canSupportLife;
	}
	
	public boolean canSupportLife() {
		return canSupportLife;
	}
}
