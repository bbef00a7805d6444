/*
 * Draws an Effector as a table cell. A top bar shows hardpoint integrity, two labels give the
 * participant name and the emplacement description, and a bottom bar shows ammunition for player
 * participants only. A single panel is reconfigured on every call, so each call must reset every
 * child it changes. Colours come from the emplacement type, or from the table for empty cells.
 */
package diaspora.solar.object.fleet.engagement;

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

public class EffectorRenderer extends JPanel implements TableCellRenderer {
	/**
	 * Bars run on a 0 to 10000 scale so that fractional progress keeps resolution in an int.
	 */
	private final static int PROGRESS_MAX = 10000;
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
	
	private final JLabel member;
	private final JLabel summary;
	private final JProgressBar damage;
	private final JProgressBar ammo;
	
	private final Border focusBorder;
	private final Border defaultBorder;

	public EffectorRenderer() {
		super();
		
		member = new JLabel();
		summary = new JLabel();
		damage = new DProgressBar();
		ammo = new DProgressBar();
		
		setOpaque(true);
		
		member.setOpaque(true);
		summary.setOpaque(true);
		ammo.setOpaque(true);

		Border border = UIManager.getBorder("Table.focusCellHighlightBorder");
		if (border == null) {
			border = new LineBorder(Color.GRAY, 1);
		}
		focusBorder = border;
		// Same insets as the focus border, so content does not shift when focus moves between
		// cells.
		defaultBorder = new EmptyBorder(border.getBorderInsets(this));
		
		damage.setPreferredSize(new Dimension(100, 8));
		ammo.setPreferredSize(new Dimension(100, 8));

		JPanel sub = new JPanel(new BorderLayout());
		sub.add(member, BorderLayout.NORTH);
		sub.add(summary, BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(damage, BorderLayout.NORTH);
		add(sub, BorderLayout.CENTER);
		add(ammo, BorderLayout.SOUTH);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (hasFocus) {
			setBorder(focusBorder);
		} else {
			setBorder(defaultBorder);
		}

		member.setFont(table.getFont());
		if (value == null) {
			member.setText("--");
			summary.setText("--");
			setProgress(damage, null);
			setProgress(ammo, null);

			// apply color scheme
			if (isSelected) {
				setAllBackground(table.getSelectionBackground());
				setAllForeground(table.getSelectionForeground());
			} else {
				setAllBackground(table.getBackground());
				setAllForeground(table.getForeground());
			}
		} else {
			// Any non-null value must be an Effector, or the cast fails.
			Effector effector = ((Effector)value);
			
			// set text
			setProgress(damage, effector.getIntegrity());
			member.setText(effector.getParticipant().getName());
			summary.setText(effector.getEmplacement().getBriefDescription());
			// show ammo?
			if (effector.getParticipant().isPlayerParticipant()) {
				// player units
				add(ammo, BorderLayout.SOUTH);
				setProgress(ammo, effector.getEmplacement().getAmmo(effector.getParticipant().getMember()));
			} else {
				// enemies
				remove(ammo);
			}

			// apply color scheme
			EmplacementType type = effector.getEmplacement().getType();
			if (isSelected) {
				// Selection darkens the type colour instead of using the table's selection
				// colours.
				setAllBackground(type.getPrimaryColor().darker());
			} else {
				setAllBackground(type.getPrimaryColor());
			}
			setAllForeground(type.getSecondaryColor());
		}

		return this;
	}

	private void setProgress(JProgressBar damage, LongProgress integrity) {
		// A null progress draws a full bar, 1 of 1.
		if (integrity == null) {
			damage.setMaximum(1);
			damage.setValue(1);
		} else {
			long value = integrity.getValue();
			long max = integrity.getMax();
			// With nothing to measure, the bar is drawn empty instead of dividing by zero.
			if (max <= 0 && value <= 0) {
				damage.setMaximum(1);
				damage.setValue(0);
			} else {
				damage.setMaximum(PROGRESS_MAX);
				if (max < 0) {
					damage.setValue(0);
				} else {
					// Example: value 250 of max 1000 gives 2500 of 10000.
					damage.setValue((int)((value * (double)PROGRESS_MAX) / max));
				}
			}
		}
	}
	
	/**
	 * Colours the panel and both labels but leaves the progress bars unchanged.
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
