/*
 * Spinner editor for a SpinnerNumberModel that shows the value in an editable, right-aligned text
 * field using the locale's integer format. The field is made wide enough for the longer of the
 * formatted minimum and maximum.
 */
package diaspora.galactic;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class SystemNumberEditor extends JSpinner.DefaultEditor {
	public SystemNumberEditor(JSpinner spinner) {
		super(spinner);
		// The casts below and in getModel depend on the model being a SpinnerNumberModel.
		if (!(spinner.getModel() instanceof SpinnerNumberModel)) {
			throw new IllegalArgumentException("model not a SpinnerNumberModel");
		}
		SpinnerNumberModel model = (SpinnerNumberModel)spinner.getModel();
		NumberFormat format = NumberFormat.getIntegerInstance();
		NumberFormatter formatter = new NumberFormatter(format);
		// Typed values keep the model's class, which its bounds are compared with.
		formatter.setValueClass(model.getValue().getClass());
		// The single formatter is used for display, editing and null values alike.
		DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter);
		JFormattedTextField ftf = getTextField();
		ftf.setEditable(true);
		ftf.setFormatterFactory(factory);
		ftf.setHorizontalAlignment(SwingConstants.RIGHT);
		try {
			String minString = formatter.valueToString(model.getMinimum());
			String maxString = formatter.valueToString(model.getMaximum());
			// For example, with a minimum of 1 and a maximum of 1000 and grouping on, "1,000"
			// gives five columns.
			ftf.setColumns(Math.max(minString.length(), maxString.length()));
		} catch (ParseException ex) {
			
		}
	}
	
	public NumberFormat getFormat() {
		// The cast depends on the NumberFormatter installed by the constructor still being the
		// field's formatter.
		return (NumberFormat)((NumberFormatter)getTextField().getFormatter()).getFormat();
	}
	
	public SpinnerNumberModel getModel() {
		return (SpinnerNumberModel)getSpinner().getModel();
	}
}
