/*
 * Checked exception declared by DockModel.add, carrying only a message.
 */
package diaspora.solar.object.fleet.member;

public class DockOverflowException extends Exception {

	public DockOverflowException(String message) {
		super(message);
	}

}
