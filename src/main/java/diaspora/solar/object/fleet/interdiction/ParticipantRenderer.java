/*
 * Draws a Participant as a table cell: a text area with type, class and name, a bracketed
 * hull-class number, armour and deflector bars side by side on top, an EPM bar beneath them and an
 * integrity bar at the bottom. One panel is reused for every cell, so each render call resets all
 * text, bars, border and colours from the value. Colours come from the participant's designation.
 */
package diaspora.solar.object.fleet.interdiction;

import diaspora.renderer.LongFieldProgress;
import diaspora.renderer.LongProgress;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.swing.DProgressBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.text.DecimalFormat;

import javax.swing.BoxLayout;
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

public class ParticipantRenderer extends JPanel implements TableCellRenderer {
  /**
   * Every non-empty bar runs from 0 to this value, so a fraction is shown with four digits of
   * precision.
   */
  private static final int PROGRESS_MAX = 10000;
  private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
  private final JTextArea textArea = new JTextArea();
  private final JLabel rankLabel = new JLabel("");
  private final JProgressBar deflector = new DProgressBar();
  private final JProgressBar armour = new DProgressBar();
  private final JProgressBar epm = new DProgressBar();
  private final JProgressBar integrity = new DProgressBar();
  private final JPanel northProgress = new JPanel(new BorderLayout());
  private final JPanel primaryFieldProgress = new JPanel();
  private final Border focusBorder;
  private final Border defaultBorder;

  public ParticipantRenderer() {
    setOpaque(true);
    textArea.setOpaque(true);
    rankLabel.setOpaque(true);
    // Focus border, with an empty border of the same size otherwise
    Border b = UIManager.getBorder("Table.focusCellHighlightBorder");
    if (b == null) {
      b = new LineBorder(Color.GRAY, 1);
    }
    focusBorder = b;
    // An empty border with the focus border's insets keeps the cell contents from shifting when
    // focus moves on or off the cell.
    defaultBorder = new EmptyBorder(b.getBorderInsets(this));
    // deflector, armour, EPM and integrity bars
    deflector.setPreferredSize(new Dimension(100, 8));
    armour.setPreferredSize(new Dimension(100, 8));
    epm.setPreferredSize(new Dimension(100, 8));
    integrity.setPreferredSize(new Dimension(100, 8));
    // Armour and deflector sit side by side in one row; that row plus the EPM bar form the top of
    // the cell.
    primaryFieldProgress.setLayout(new BoxLayout(primaryFieldProgress, BoxLayout.X_AXIS ));
    primaryFieldProgress.add(armour);
    primaryFieldProgress.add(deflector);

    northProgress.add(primaryFieldProgress, BorderLayout.NORTH);
    northProgress.add(epm, BorderLayout.CENTER);

    setLayout(new BorderLayout());
    add(textArea, BorderLayout.CENTER);
    add(rankLabel, BorderLayout.EAST);
    add(integrity, BorderLayout.SOUTH);
    add(northProgress, BorderLayout.NORTH);
  }

  @Override
  public Component getTableCellRendererComponent(final JTable table,
                                                 final Object value,
                                                 final boolean isSelected,
                                                 final boolean hasFocus,
                                                 final int row,
                                                 final int column) {
    if (hasFocus) {
      setBorder(focusBorder);
    } else {
      setBorder(defaultBorder);
    }
    // set data to reflect condition
    Designation designation;
    // A null cell shows placeholders, empty bars and Designation.None colours, so nothing from the
    // previously drawn participant remains on the shared panel.
    if (value == null) {
      textArea.setText("--");
      rankLabel.setText("[--]");
      designation = Designation.None;
      // The cast on null selects which setProgress overload receives it.
      setProgress(deflector, (LongFieldProgress) null);
      setProgress(armour, (LongFieldProgress) null);
      setProgress(epm, (LongFieldProgress) null);
      setProgress(integrity, (LongProgress) null);
    } else {
      final Participant participant = (Participant) value;
      textArea.setText(participant.getType() + " " + participant.getTypeClass() + "\n" + participant.getName());
      // Pads the hull class to two digits, e.g. 5 renders as "[05]".
      rankLabel.setText(String.format("[%02d]", participant.getDeploymentCost()));
      designation = participant.getDesignation();
      setProgress(deflector, participant.getDeflector());
      setProgress(armour, participant.getArmour());
      setProgress(epm, participant.getEPM());
      setProgress(integrity, participant.getIntegrity());
    }
    // set designation
    if (isSelected) {
      // A selected row uses a darker shade of the designation's primary colour, so the designation
      // stays recognisable.
      setAllBackground(designation.getPrimaryColor().darker());
    } else {
      setAllBackground(designation.getPrimaryColor());
    }
    setAllForeground(designation.getSecondaryColor());
    return this;
  }

  private void setProgress(final JProgressBar progressBar, final LongProgress fieldStrength) {
    if (fieldStrength == null) {
      progressBar.setMaximum(1);
      progressBar.setValue(0);
    } else {
      final long value = fieldStrength.getValue();
      final long max = fieldStrength.getMax();
      // With no maximum and no value the bar is set to 0 of 1 and shows empty.
      if (max <= 0 && value <= 0) {
        progressBar.setMaximum(1);
        progressBar.setValue(0);
      } else {
        progressBar.setMaximum(PROGRESS_MAX);
        // A negative maximum with a positive value shows an empty bar.
        if (max < 0) {
          progressBar.setValue(0);
        } else {
          // The multiplication is done in double, so a large long value is not wrapped before
          // dividing. Example: 25000 of 40000 gives 25000 * 10000 / 40000 = 6250 of 10000. With
          // maximum 0 and a positive value the double division gives infinity, which the int cast
          // turns into Integer.MAX_VALUE.
          progressBar.setValue((int) ((value * (double) PROGRESS_MAX) / max));
        }
      }
    }
  }

  /**
   * Same scaling as the LongProgress overload, applied to field strengths.
   */
  private void setProgress(final JProgressBar progressBar, final LongFieldProgress fieldStrength) {
    if (fieldStrength == null) {
      progressBar.setMaximum(1);
      progressBar.setValue(0);
    } else {
      final long value = fieldStrength.getValue();
      final long max = fieldStrength.getMax();
      if (max <= 0 && value <= 0) {
        progressBar.setMaximum(1);
        progressBar.setValue(0);
      } else {
        progressBar.setMaximum(PROGRESS_MAX);
        if (max < 0) {
          progressBar.setValue(0);
        } else {
          progressBar.setValue((int) ((value * (double) PROGRESS_MAX) / max));
        }
      }
    }
  }

  /**
   * Colours the panel, text, rank and both holder panels so no default colour shows between the
   * bars; the progress bars themselves keep their own colours.
   */
  private final void setAllBackground(final Color backgroundColor) {
    super.setBackground(backgroundColor);
    textArea.setBackground(backgroundColor);
    rankLabel.setBackground(backgroundColor);
    primaryFieldProgress.setBackground(backgroundColor);
    northProgress.setBackground(backgroundColor);
  }

  private final void setAllForeground(final Color foregroundColor) {
    super.setForeground(foregroundColor);
    textArea.setForeground(foregroundColor);
    rankLabel.setForeground(foregroundColor);
    primaryFieldProgress.setForeground(foregroundColor);
    northProgress.setForeground(foregroundColor);
  }
}
