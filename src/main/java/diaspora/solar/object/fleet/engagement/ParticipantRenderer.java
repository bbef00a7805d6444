/*
 * Draws a participant as a single table cell: type, class and name in a text area, the hull class
 * as a rank tag, and bars for deflector, armour and hull integrity. One panel instance is
 * reconfigured and returned for every cell, so each call must set all text, bars, border and
 * colours. Colours come from the participant's designation and are darkened when the row is
 * selected.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.renderer.LongFieldProgress;
import diaspora.renderer.LongProgress;
import diaspora.solar.object.fleet.member.Designation;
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
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class ParticipantRenderer extends JPanel implements TableCellRenderer  {
	/**
	 * Bars use a fixed 0 to 10000 scale so long-valued progress fits JProgressBar's int range.
	 */
	private static final int PROGRESS_MAX = 10000;

	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

	private final JTextArea textArea;
	private final JLabel rankLabel;
	private final JProgressBar deflector;
	private final JProgressBar armour;
	private final JProgressBar integrity;
	private final JPanel northProgress;
	private final JPanel primaryFieldProgress;

	private final Border focusBorder;
	private final Border defaultBorder;

	public ParticipantRenderer() {
		super();

		textArea = new JTextArea();
		rankLabel = new JLabel("");
		deflector = new DProgressBar();
		armour = new DProgressBar();
		integrity = new DProgressBar();
		northProgress = new JPanel(new BorderLayout());
		primaryFieldProgress = new JPanel();

		setOpaque(true);

		textArea.setOpaque(true);
		rankLabel.setOpaque(true);

		Border border = UIManager.getBorder("Table.focusCellHighlightBorder");
		if (border == null) {
			border = new LineBorder(Color.GRAY, 1);
		}
		focusBorder = border;
		// An empty border with the focus border's insets keeps cell content from shifting as focus
		// moves between cells.
		defaultBorder = new EmptyBorder(border.getBorderInsets(this));

		deflector.setPreferredSize(new Dimension(100, 8));
		armour.setPreferredSize(new Dimension(100, 8));
		integrity.setPreferredSize(new Dimension(100, 8));

		// Deflector sits above armour at the top, and integrity runs along the bottom.
		northProgress.add(deflector, BorderLayout.NORTH);
		northProgress.add(armour, BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(textArea, BorderLayout.CENTER);
		add(rankLabel, BorderLayout.EAST);
		add(integrity, BorderLayout.SOUTH);
		add(northProgress, BorderLayout.NORTH);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value,
			final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		Designation designation;

		if (hasFocus) {
			setBorder(this.focusBorder);
		} else {
			setBorder(this.defaultBorder);
		}

		// An empty cell shows placeholders and uses the None designation, so the colour lookup
		// below still has a value.
		if (value == null) {
			textArea.setText("--");
			rankLabel.setText("[--]");
			designation = Designation.None;
			setProgress(deflector, (LongFieldProgress) null);
			setProgress(armour, (LongFieldProgress) null);
			setProgress(integrity, (LongProgress) null);
		} else {
			Participant p = (Participant) value;
			textArea.setText(p.getType() + " " + p.getTypeClass() + "\n" + p.getName());
			// Hull class is shown as two digits, so 7 appears as [07].
			rankLabel.setText(String.format("[%02d]", p.getDeploymentCost()));
			designation = p.getDesignation();

			setProgress(deflector, p.getDeflector());
			setProgress(armour, p.getArmour());
			setProgress(integrity, p.getIntegrity());
		}

		if (isSelected) {
			setAllBackground(designation.getPrimaryColor().darker());
		} else {
			setAllBackground(designation.getPrimaryColor());
		}
		setAllForeground(designation.getSecondaryColor());
		return this;
	}

	/**
	 * Scales the value into PROGRESS_MAX: a value of 25000 out of a max of 60000 gives
	 * 25000*10000/60000 = 4166. When both value and max are zero or negative, the bar is shown
	 * empty with a maximum of 1. A negative max alone gives 0.
	 */
	private void setProgress(final JProgressBar progressBar, final LongProgress value) {
		if (value == null) {
			progressBar.setMaximum(1);
			progressBar.setValue(0);
		} else {
			long viewValue = value.getValue();
			long viewMax = value.getMax();
			if ((viewMax <= 0) && (viewValue <= 0)) {
				progressBar.setMaximum(1);
				progressBar.setValue(0);
			} else {
				progressBar.setMaximum(PROGRESS_MAX);
				if (viewMax < 0) {
					progressBar.setValue(0);
				} else {
					progressBar.setValue((int) ((viewValue * (double) PROGRESS_MAX) / viewMax));
				}
			}
		}
	}

	/**
	 * Uses the same scaling as the LongProgress overload and serves the deflector and armour bars.
	 */
	private void setProgress(final JProgressBar progressBar, final LongFieldProgress value) {
		if (value == null) {
			progressBar.setMaximum(1);
			progressBar.setValue(0);
		} else {
			long viewValue = value.getValue();
			long viewMax = value.getMax();
			if ((viewMax <= 0) && (viewValue <= 0)) {
				progressBar.setMaximum(1);
				progressBar.setValue(0);
			} else {
				progressBar.setMaximum(PROGRESS_MAX);
				if (viewMax < 0) {
					progressBar.setValue(0);
				} else {
					progressBar.setValue((int) ((viewValue * (double) PROGRESS_MAX) / viewMax));
				}
			}
		}
	}

	/**
	 * The child components are opaque, so each one needs the colour set directly or the panel
	 * colour would not show through.
	 */
	private final void setAllBackground(final Color color) {
		super.setBackground(color);
		this.textArea.setBackground(color);
		this.rankLabel.setBackground(color);
		this.primaryFieldProgress.setBackground(color);
		this.northProgress.setBackground(color);
	}

	private final void setAllForeground(final Color color) {
		super.setForeground(color);
		this.textArea.setForeground(color);
		this.rankLabel.setForeground(color);
		this.primaryFieldProgress.setForeground(color);
		this.northProgress.setForeground(color);
	}
}
