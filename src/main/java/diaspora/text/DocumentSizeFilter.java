package diaspora.text;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Rejects any edit that would leave the document longer than maxCharacters, beeping instead.
 */
public class DocumentSizeFilter extends DocumentFilter {
	private final int maxCharacters;

	public DocumentSizeFilter(int maxChars) {
		this.maxCharacters = maxChars;
	}

	@Override
	public void insertString(DocumentFilter.FilterBypass fb, int offset, String s, AttributeSet attributeSet) throws BadLocationException {
		//This rejects the entire insertion if it would make
		//the contents too long. Another option would be
		//to truncate the inserted string so the contents
		//would be exactly maxCharacters in length.
		if ((fb.getDocument().getLength() + s.length()) <= maxCharacters) {
			super.insertString(fb, offset, s, attributeSet);
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	@Override
	public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String s, AttributeSet attributeSet) throws BadLocationException {
		//This rejects the entire replacement if it would make
		//the contents too long. Another option would be
		//to truncate the replacement string so the contents
		//would be exactly maxCharacters in length.
		// a null replacement text only deletes
		int added = s == null ? 0 : s.length();
		// The replaced length is taken off first, so replacing 3 of 10 characters with 3 new ones
		// passes at limit 10.
		if ((fb.getDocument().getLength() + added - length) <= maxCharacters) {
			super.replace(fb, offset, length, s, attributeSet);
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
	}
}
