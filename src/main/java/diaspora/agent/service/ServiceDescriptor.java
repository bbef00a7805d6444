package diaspora.agent.service;

/**
 * Identity and display name of a service.
 */
public class ServiceDescriptor {
	/**
	 * Final, so renaming never changes the identity.
	 */
	private final String uid;
	private String name;

	public ServiceDescriptor(String uid, String name) {
		this.uid = uid;
		this.name = name;
	}

	public String getUID() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
