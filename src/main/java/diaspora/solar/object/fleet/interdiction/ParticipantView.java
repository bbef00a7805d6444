/*
 * Table model with a single column whose cells are whole Participant objects for
 * ParticipantRenderer to draw. Every change after construction is posted to the Swing event
 * thread, where it edits the list and fires the matching table event. Callers therefore return
 * before the change is applied.
 */
package diaspora.solar.object.fleet.interdiction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * A table model of interdiction participants
 *
 */
public class ParticipantView extends AbstractTableModel {
  /**
   * Read by the table on the event thread; after construction it is changed only inside runnables
   * posted to that thread, so reads and changes do not overlap.
   */
  private final ArrayList<Participant> participants = new ArrayList<Participant>();
  public static final int COL_MEMBER = 0;

  public ParticipantView() {
    ;
  }

  public ParticipantView(final List<Participant> initialParticipants) {
    // Copies the elements into this model's own list, so later changes to the given list do not
    // affect the table.
    participants.addAll(initialParticipants);
  }

  public Participant getParticipant(final int rowIndex) {
    return participants.get(rowIndex);
  }

  @Override
  public int getRowCount() {
    return participants.size();
  }

  @Override
  public int getColumnCount() {
    return 1;
  }

  @Override
  public String getColumnName(final int columnIndex) {
    switch (columnIndex) {
      case COL_MEMBER:
        return "Member";
    }
    // Any column other than COL_MEMBER gets a generic "col N" name.
    return "col " + columnIndex;
  }

  @Override
  public Class<?> getColumnClass(final int columnIndex) {
    switch (columnIndex) {
      case COL_MEMBER:
        return Participant.class;
    }
    return Object.class;
  }

  @Override
  public Object getValueAt(final int rowIndex, final int columnIndex) {
    Participant participant = participants.get(rowIndex);
    switch (columnIndex) {
      case COL_MEMBER: {
        // The whole participant is the cell value; all formatting happens in the renderer.
        return participant; // return object, renderer will interpret
      }
    }
    return null;
  }

  public void add(final Participant participant) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        int rowIndex = participants.size();
        participants.add(participant);
        fireTableRowsInserted(rowIndex, rowIndex);
      }
    });
  }

  public void remove(final Participant participant) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // Matching uses equals, so the first participant with the same hull class, type class,
        // type and name is the one removed.
        final int rowIndex = participants.indexOf(participant);
        participants.remove(rowIndex);
        fireTableRowsDeleted(rowIndex, rowIndex);
      }
    });
  }

  public void setParticipants(final List<Participant> newParticipants) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        participants.clear();
        participants.addAll(newParticipants);
        fireTableDataChanged();
      }
    });
  }

  public void update() {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (participants.size() > 0) {
          // Marks every row changed so the renderer redraws current strengths; an empty list is
          // skipped because the range 0 to -1 names no rows.
          fireTableRowsUpdated(0, participants.size() - 1);
        }
      }
    });
  }
}
