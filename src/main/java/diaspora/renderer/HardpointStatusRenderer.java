/*
 * Colours a hardpoint status cell by state and shows the status name. Each status has a fixed
 * background and text colour. Selected non-empty rows darken the status background, and an empty
 * cell shows "--" on the pending grey.
 */
package diaspora.renderer;

import diaspora.hardpoint.HardpointStatus;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class HardpointStatusRenderer extends DefaultTableCellRenderer {

    /**
     * Pending statuses and empty cells share this grey; when a pending row is selected, darker()
     * turns it into (140,140,140).
     */
    private static final Color BG_PENDING = new Color(200, 200, 200);
    private static final Color FG_PENDING = Color.BLACK;

    /**
     * Constructing is the only status with white text, set against its blue background.
     */
    private static final Color BG_CONSTRUCTING = Color.BLUE;
    private static final Color FG_CONSTRUCTING = Color.WHITE;

    private static final Color BG_ACTIVE = Color.GREEN;
    private static final Color FG_ACTIVE = Color.BLACK;

    private static final Color BG_DECONSTRUCTING = Color.YELLOW;
    private static final Color FG_DECONSRUCTING = Color.BLACK;

    private static final Color BG_REPAIRING = Color.MAGENTA;
    private static final Color FG_REPAIRING = Color.BLACK;


    /**
     * Constructor.
     */
    public HardpointStatusRenderer() {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // An empty cell uses the pending colours and, unlike a status, is not darkened when
        // selected.
        if (value == null) {
            setForeground(FG_PENDING);
            setBackground(BG_PENDING);
            setText("--");
            setToolTipText(null);
        } else {
            HardpointStatus status = (HardpointStatus) value;

            // Each listed case sets foreground and background as a pair; for a selected Active
            // row, darker() turns Color.GREEN (0,255,0) into (0,178,0).
            switch (status) {
            case Pending:
                setForeground(FG_PENDING);
                setBackground(BG_PENDING);
                break;
            case Constructing:
                setForeground(FG_CONSTRUCTING);
                setBackground(BG_CONSTRUCTING);
                break;
            case Deconstructing:
                setForeground(FG_DECONSRUCTING);
                setBackground(BG_DECONSTRUCTING);
                break;
            case Active:
                setForeground(FG_ACTIVE);
                setBackground(BG_ACTIVE);
                break;
            case Repairing:
                setForeground(FG_REPAIRING);
                setBackground(BG_REPAIRING);
                break;
            default:
                // do nothing
                break;
            }

            // The darkening runs after the switch so it acts on the status colour rather than the
            // superclass selection background.
            if (isSelected) {
                setBackground(getBackground().darker());
            }

            setText(status.toString());
        }


        return component;
    }

}
