/*
 * A FactoryTask with no duration that carries one FreightItem of output. Its progress, duration
 * and completion time are all zero, and completing it passes the task back to the factory's buffer
 * check with a true flag.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightItem;
import diaspora.renderer.TimeProgress;

/**
 * Task holding buffered output; on completion the factory checks its buffer.
 */
public class FactoryBufferedTask implements FactoryTask {

	private FreightItem output;
	
	public FactoryBufferedTask() {		
		super();
	}
	
	public FactoryBufferedTask(FreightItem output) {		
		super();
		this.setOutput(output);
	}	
	
	public FreightItem getOutput() {
		return output;
	}

	public void setOutput(FreightItem output) {
		this.output = output;
	}

	@Override
	public TimeProgress getProgress(long timeMillans) {
		return TimeProgress.getProgress(timeMillans, 0L, 0L);
	}

	@Override
	public long getTaskDurationMillans() {
		return 0L;
	}

	@Override
	public long getCompletionTimeMillans() {
		return 0;
	}

	@Override
	public String getDescription() {
		// Call this only when isValid is true, since a null output would make getVolume throw a
		// NullPointerException.
		return "Buffered [" + output.getVolume() + "]";
	}

	@Override
	public boolean isValid() {
		return output != null;	
	}

	@Override
	public void complete(Factory factory) {		
		factory.checkBuffer(this, true);		
	}

}
