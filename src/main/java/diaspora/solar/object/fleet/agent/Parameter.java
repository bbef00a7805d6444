/*
 * Holds one value of a keyed parameter within a set and notifies listeners asynchronously through
 * the task manager of the context given to init. init must come before setValue or listener
 * registration. A new listener first gets the current value as an init event, and each later
 * setValue delivers the old and new values.
 */
package diaspora.solar.object.fleet.agent;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Parameter {
	private final ParameterKey key;
	private final ParameterSet set;
	private final CopyOnWriteArrayList<ParameterListener> listeners = new CopyOnWriteArrayList<ParameterListener>();
	private Object value;
	private AgentContext context;
	
	public Parameter(String name, ParameterType type, ParameterSet set) {
		this(new ParameterKey(name, type), set);
	}
	
	public Parameter(ParameterKey key, ParameterSet set) {
		this.key = key;
		this.set = set;
	}
	
	public void init(AgentContext context) {
		this.context = context;
	}
	
	public ParameterKey getParameterKey() {
		return key;
	}
	
	public ParameterSet getParameterSet() {
		return set;
	}
	
	/**
	 * The listener iterator is taken before queuing and is a snapshot, so listeners added after
	 * this call miss this change and removed ones still receive it.
	 */
	public void setValue(final Object value) {
		final Object oldValue = this.value;
		final Object newValue = value;
		this.value = value;
		final Iterator<ParameterListener> it = listeners.iterator();
		
		context.getTaskManager().execute(new Runnable() {
			@Override public void run() {
				while (it.hasNext()) {
					it.next().parameterValueChanged(Parameter.this, oldValue, newValue);
				}
			}
		});
	}
	
	public Object getValue() {
		return value;
	}
	
	public void addParameterListener(final ParameterListener listener) {
		listeners.add(listener);
		
		// The value is captured now, so the init event reports the value at registration even if
		// setValue runs before the task does.
		final Object initialValue = this.value;
		context.getTaskManager().execute(new Runnable() {
			@Override public void run() {
				listener.parameterValueInit(Parameter.this, initialValue);
			}
		});
	}
	
	public void removeParameterListener(ParameterListener listener) {
		listeners.remove(listener);
	}
}
