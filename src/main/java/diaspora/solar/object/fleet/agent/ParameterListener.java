/*
 * Callbacks a parameter sends: first its value at registration, then old and new values on each
 * setValue.
 */
package diaspora.solar.object.fleet.agent;

public interface ParameterListener {
	void parameterValueInit(Parameter parameter, Object initialValue);
	
	void parameterValueChanged(Parameter parameter, Object oldValue, Object newValue);
}
