/*
 * Pairs a display string with the DeploymentArea it belongs to, so the string renderer can colour
 * the text by area. Ordering and equality use different fields: compareTo ranks by deployment area
 * alone, while equals compares only the strings.
 */
package diaspora.renderer;

import diaspora.solar.object.fleet.engagement.DeploymentArea;

public class DeploymentString implements Comparable<DeploymentString> {

	private final String value;
	private final DeploymentArea deploymentArea;

	public DeploymentString(String value, DeploymentArea deploymentArea) {
		super();
		this.value = value;
		this.deploymentArea = deploymentArea;
	}

	public String getValue() {
		return value;
	}

	public DeploymentArea getDeployment() {
		return deploymentArea;
	}

	public int compareTo(DeploymentString other) {
		return deploymentArea.compareTo(other.deploymentArea);
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof DeploymentString) { 
			DeploymentString other = (DeploymentString) object;
			return equals(other.value, value);
		} else {
			return false;
		}
	}

	/**
	 * Null-safe equality, in which two nulls are equal and a single null is not.
	 */
	private static boolean equals(Object A, Object B) {
		if (A == null) {
			return B == null;
		} else {
			if (B == null)
				return false;
			else
				return A.equals(B);
		}
	}

}
