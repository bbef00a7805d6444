/*
 * Keeps parameters by name and listens to each of them. It relays add, remove, replace and value
 * events to its own listeners through the task manager of the context given to init. Each
 * notification runs asynchronously over a snapshot of the listeners taken when the event occurs. A
 * new set listener first receives a copy of the current parameters. init must precede any add,
 * remove or listener registration.
 */
package diaspora.solar.object.fleet.agent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParameterSet implements ParameterListener {
	private final Map<String, Parameter> parameters = new HashMap<String, Parameter>();
	private final String name;
	private final ParameterSetType type;
	private final CopyOnWriteArrayList<ParameterSetListener> listeners = new CopyOnWriteArrayList<ParameterSetListener>();
	private AgentContext context;
	
	public ParameterSet(String name, ParameterSetType type) {
		this.name = name;
		this.type = type;
	}
	
	public void init(AgentContext context) {
		this.context = context;
	}
	
	public String getName() {
		return name;
	}
	
	public ParameterSetType getType() {
		return type;
	}
	
	/**
	 * Returns a copy, so callers can't change the set's contents through it.
	 */
	public Map<String, Parameter> getParameters() {
		return new HashMap<String, Parameter>(parameters);
	}
	
	public Parameter getParameter(String name) {
		return parameters.get(name);
	}
	
	public void addParameter(final Parameter parameter) {
		String name = parameter.getParameterKey().getName();
		final Parameter old = parameters.get(name);
		// Listeners are snapshotted before the map changes; those added later see this parameter
		// in their image instead.
		final Iterator<ParameterSetListener> it = listeners.iterator();
		
		parameters.put(name, parameter);
		// Registering makes the parameter queue a parameterValueInit back to this set, which is
		// then forwarded to set listeners.
		parameter.addParameterListener(this);
		
		// A matching name means replacement: the old parameter stops forwarding to this set, and
		// listeners get parameterReplaced instead of parameterAdded.
		if (old != null) {
			old.removeParameterListener(this);
			
			context.getTaskManager().execute(new Runnable() {
				@Override public void run() {
					while (it.hasNext()) {
						it.next().parameterReplaced(ParameterSet.this, old, parameter);
					}
				}
			});
		} else {
			context.getTaskManager().execute(new Runnable() {
				@Override public void run() {
					while (it.hasNext()) {
						it.next().parameterAdded(ParameterSet.this, parameter);
					}
				}
			});
		}
	}
	
	/**
	 * An unknown name changes nothing and sends no event.
	 */
	public void removeParameter(String name) {
		final Parameter old = parameters.remove(name);
		if (old != null) {
			old.removeParameterListener(this);
			final Iterator<ParameterSetListener> it = listeners.iterator();
			
			context.getTaskManager().execute(new Runnable() {
				@Override public void run() {
					while (it.hasNext()) {
						it.next().parameterRemoved(ParameterSet.this, old);
					}
				}
			});
		}
	}
	
	public void addParameterSetListener(final ParameterSetListener listener) {
		listeners.add(listener);
		
		context.getTaskManager().execute(new Runnable() {
			@Override public void run() {
				// getParameters is called when the task runs, so the image reflects the map at
				// that moment, not at registration.
				listener.parameterImage(ParameterSet.this, getParameters());
			}
		});
	}
	
	public void removeParameterSetListener(ParameterSetListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Forwards a member's change with one more asynchronous hop, adding this set as the source.
	 */
	@Override
	public void parameterValueChanged(final Parameter parameter, final Object oldValue, final Object newValue) {
		final Iterator<ParameterSetListener> it = listeners.iterator();
		context.getTaskManager().execute(new Runnable() {
			@Override public void run() {
				while (it.hasNext()) {
					it.next().parameterValueChanged(ParameterSet.this, parameter, oldValue, newValue);
				}
			}
		});
	}

	@Override
	public void parameterValueInit(final Parameter parameter, final Object initialValue) {
		final Iterator<ParameterSetListener> it = listeners.iterator();
		context.getTaskManager().execute(new Runnable() {
			@Override public void run() {
				while (it.hasNext()) {
					it.next().parameterValueInit(ParameterSet.this, parameter, initialValue);
				}
			}
		});
	}
}
