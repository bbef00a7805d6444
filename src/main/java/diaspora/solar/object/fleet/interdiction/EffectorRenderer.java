/*
 * Draws one effector table cell as a panel of three stacked parts: the participant name, the
 * emplacement's brief description, and an ammo bar shown only for the player's members. Colours
 * come from the emplacement type, darkened when the row is selected, and a null cell value draws
 * dashes with the table's own colours. The same instance is reused for every cell, so each call
 * resets text, colours, border and the bar.
 */
package diaspora.solar.object.fleet.interdiction;

import diaspora.hardpoint.EmplacementType;
import diaspora.renderer.LongProgress;
import diaspora.swing.DProgressBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class EffectorRenderer extends JPanel implements TableCellRenderer {

	/**
	 * Fixed scale of the ammo bar; long ammo counts are mapped onto 0 to this value so they fit
	 * the int range of JProgressBar.
	 */
	private static final int PROGRESS_MAX = 10000;

	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
	private final JLabel member = new JLabel();
	private final JLabel summary = new JLabel();
	private final JProgressBar ammo = new DProgressBar();
	
	private final Border focusBorder;
	private final Border defaultBorder;

	public EffectorRenderer() {
		this.setOpaque(true);
		member.setOpaque(true);
		summary.setOpaque(true);
		ammo.setOpaque(true);
		
		Border border = UIManager.getBorder("Table.focusCellHighlightBorder");
        if (border == null)
            border = new LineBorder(Color.GRAY, 1);
        
        focusBorder = border;
        // The unfocused border is empty but has the same insets as the focus border, so the cell
        // content does not shift when focus moves.
        defaultBorder = new EmptyBorder(border.getBorderInsets(this));

		ammo.setPreferredSize(new Dimension(100, 8));

		setLayout(new BorderLayout());
		add(member, BorderLayout.NORTH);
		add(summary, BorderLayout.CENTER);
		add(ammo, BorderLayout.SOUTH);
	}
	
	@Override public Component getTableCellRendererComponent(JTable table, Object anObject, boolean isSelected, boolean hasFocus, int row, int column) {
		if (hasFocus) {
			setBorder(focusBorder);
		} else {
			setBorder(defaultBorder);
		}
		
		member.setFont(table.getFont());
		
		if (anObject == null) {
			member.setText("--");
			summary.setText("--");
			setProgress(ammo, null);
			if (isSelected) {
				setAllBackground(table.getSelectionBackground());
				setAllForeground(table.getSelectionForeground());
			} else {
				setAllBackground(table.getBackground());
				setAllForeground(table.getForeground());
			}
		} else {
			Effector effector = (Effector)anObject;
			member.setText(effector.getParticipant().getName());
			summary.setText(effector.getEmplacement().getBriefDescription());
			// the ammo bar is only shown for the player's own members
			if (effector.getParticipant().isPlayerParticipant()) {
		        // Re-adding is needed because an earlier call for a non-player row may have
		        // removed the bar; adding to SOUTH again puts it back in that slot.
		        add(ammo, BorderLayout.SOUTH);
		        setProgress(ammo, effector.getEmplacement().getAmmo(effector.getParticipant().getMember()));
			} else {
				remove(ammo);
			}
	        EmplacementType et = effector.getEmplacement().getType();
	        if (isSelected) {
	        	setAllBackground(et.getPrimaryColor().darker());
	        } else {
	        	setAllBackground(et.getPrimaryColor());
	        }
	        setAllForeground(et.getSecondaryColor());
		}
		return this;
	}

	/**
	 * A null progress shows a full bar, while zero or negative value and max together show an
	 * empty one; otherwise the value is scaled, e.g. 250 of 1000 gives 2500 of 10000.
	 */
	private void setProgress(JProgressBar bar, LongProgress progress) {
		if (progress == null) {
			bar.setMaximum(1);
			bar.setValue(1);
		} else {
			long value = progress.getValue();
			long max = progress.getMax();
			
			if (max <= 0 && value <= 0) {
				bar.setMaximum(1);
				bar.setValue(0);
			} else {
				bar.setMaximum(PROGRESS_MAX);
				if (max < 0)
					bar.setValue(0);
				else
					bar.setValue((int)(value * (double)PROGRESS_MAX / (double)max));
			}
		}
	}
	
	/**
	 * The ammo bar is left out, so it keeps its own colours.
	 */
	private final void setAllBackground(Color color) {
		super.setBackground(color);
		summary.setBackground(color);
		member.setBackground(color);
	}
	
	private final void setAllForeground(Color color) {
		super.setForeground(color);
		summary.setForeground(color);
		member.setForeground(color);
	}
}
