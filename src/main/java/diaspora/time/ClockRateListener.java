/*
 * Callback raised when a clock's rate, pause state or time base changes.
 */
package diaspora.time;

public interface ClockRateListener {
	void clockRateChanged();
}
