/*
 * Shows a faction alert precedence as a centred icon with no text. The three icons are loaded once
 * at construction and shared by every cell. Each call picks one icon by precedence and then blanks
 * the text the superclass took from the value.
 */
package diaspora.renderer;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.faction.FactionAlertPrecedence;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class FactionAlertPrecedenceRenderer extends DefaultTableCellRenderer {

    private final ImageIcon info;
    private final ImageIcon warning;
    private final ImageIcon pacified;

    /**
     * The constructor.
     *
     * @param context The diaspora context.
     */
    public FactionAlertPrecedenceRenderer(final DiasporaContext context) {
        super();

        setHorizontalAlignment(SwingConstants.CENTER);

        warning = IconLoader.getIcon("diaspora/icons/dias_alert_exclamation.png");
        pacified = IconLoader.getIcon("diaspora/icons/dias_alert_error.png");
        info = IconLoader.getIcon("diaspora/icons/dias_alert_information.png");
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        FactionAlertPrecedence precedence = (FactionAlertPrecedence) value;

        // INFO and INFO_PACIFIED share the information icon, while WARNING and WARNING_PACIFIED
        // each have their own icon.
        switch (precedence) {
        case INFO:
        case INFO_PACIFIED:
            setIcon(info);
            break;
        case WARNING:
            setIcon(warning);
            break;
        case WARNING_PACIFIED:
            setIcon(pacified);
            break;
        default:
            break;
        }

        // Clears the toString text set by the superclass call, so only the icon shows.
        setText("");

        return this;
    }
}
