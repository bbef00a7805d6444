/*
 * Transparent tab header panel holding one left-aligned label with no gaps. updateLabel skips text
 * equal to the last request and otherwise applies the new text to the label later on the event
 * queue.
 */
package diaspora.swing;

import java.awt.EventQueue;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TabComponent extends JPanel {
	private final JLabel label;
	private String text;

	public TabComponent(String text) {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		this.label = new JLabel();
		setName(text);
		setOpaque(false);
		this.text = text;
		this.label.setText(text);
		add(this.label);
	}

	public void updateLabel(final String text) {
		// The comparison is against the last requested text, which is updated at once on the
		// caller's thread, not against the label's current text.
		if (!this.text.equals(text)) {
			this.text = text;
			// Deferring to the event queue keeps the label change on the event dispatch thread
			// whichever thread calls this.
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					label.setText(text);
				}
			});
		}
	}
}
