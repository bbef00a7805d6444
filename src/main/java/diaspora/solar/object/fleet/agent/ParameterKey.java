package diaspora.solar.object.fleet.agent;

/**
 * Name and type that identify a parameter within its parameter set.
 */
public class ParameterKey {
	private final String name;
	/**
	 * Set once; only the name has a getter.
	 */
	private final ParameterType type;
	
	public ParameterKey(String name, ParameterType type) {
		this.name = name;
		this.type = type;
	}
	
	public String getName() {
		return name;
	}
}
