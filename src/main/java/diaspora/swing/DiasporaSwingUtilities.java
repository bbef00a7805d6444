/*
 * Static factories that put the custom spinner models in a JSpinner with a "#" integer-pattern
 * NumberEditor and a 20-column text field. The three typed factories set the formatter to reject
 * invalid keystrokes, commit each valid edit at once and type in overwrite mode.
 * createSpinEditJSpinner instead makes the field read-only, so only the arrows change the value.
 */
package diaspora.swing;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JSpinner.NumberEditor;
import javax.swing.text.NumberFormatter;

public final class DiasporaSwingUtilities {
	private DiasporaSwingUtilities() {
	}

	public static JSpinner createBigIntegerJSpinner(BigIntegerSpinnerNumberModel model) {
		JSpinner s = new JSpinner(model);

		NumberEditor ed = new NumberEditor(s, "#");
		// Parsing to BigDecimal keeps large typed numbers exact;
		// BigIntegerSpinnerNumberModel.setValue then truncates the BigDecimal to a BigInteger.
		ed.getFormat().setParseBigDecimal(true);

		JFormattedTextField ftf = ed.getTextField();
		// NumberEditor installs a NumberFormatter subclass on its field, which this cast relies
		// on.
		NumberFormatter nf = (NumberFormatter)ftf.getFormatter();

		// Each keystroke must leave parseable text, and every valid edit is pushed to the model
		// straight away.
		nf.setAllowsInvalid(false);
		nf.setCommitsOnValidEdit(true);
		nf.setOverwriteMode(true);

		ftf.setColumns(20);

		// The editor is built against the spinner but only takes effect once set on it.
		s.setEditor(ed);

		return s;
	}

	public static JSpinner createLongJSpinner(LongSpinnerNumberModel model) {
		JSpinner s = new JSpinner(model);

		NumberEditor ed = new NumberEditor(s, "#");
		JFormattedTextField ftf = ed.getTextField();
		NumberFormatter nf = (NumberFormatter)ftf.getFormatter();

		nf.setAllowsInvalid(false);
		nf.setCommitsOnValidEdit(true);
		nf.setOverwriteMode(true);

		ftf.setColumns(20);

		s.setEditor(ed);

		return s;
	}

	public static JSpinner createIntegerJSpinner(IntegerSpinnerNumberModel model) {
		JSpinner s = new JSpinner(model);

		NumberEditor ed = new NumberEditor(s, "#");
		JFormattedTextField ftf = ed.getTextField();
		NumberFormatter nf = (NumberFormatter)ftf.getFormatter();

		nf.setAllowsInvalid(false);
		nf.setCommitsOnValidEdit(true);
		nf.setOverwriteMode(true);

		ftf.setColumns(20);

		s.setEditor(ed);

		return s;
	}

	public static JSpinner createSpinEditJSpinner(IntegerSpinnerNumberModel model) {
		JSpinner s = new JSpinner(model);

		NumberEditor ed = new NumberEditor(s, "#");
		JFormattedTextField ftf = ed.getTextField();
		// A read-only field leaves the arrow buttons and keys as the only way to change the value.
		ftf.setEditable(false);
		ftf.setColumns(20);

		s.setEditor(ed);

		return s;
	}
}
