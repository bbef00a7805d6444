/*
 * Events a parameter set sends: an image of its parameters on registration, membership changes,
 * and value events forwarded from its parameters.
 */
package diaspora.solar.object.fleet.agent;

import java.util.Map;

public interface ParameterSetListener {
	void parameterImage(ParameterSet set, Map<String, Parameter> parameters);
	
	void parameterAdded(ParameterSet set, Parameter parameter);
	
	void parameterRemoved(ParameterSet set, Parameter parameter);
	
	void parameterReplaced(ParameterSet set, Parameter oldParameter, Parameter newParameter);
	
	void parameterValueInit(ParameterSet set, Parameter parameter, Object initialValue);
	
	void parameterValueChanged(ParameterSet set, Parameter parameter, Object oldValue, Object newValue);
}
