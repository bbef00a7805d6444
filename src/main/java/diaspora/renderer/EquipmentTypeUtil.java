/*
 * Maps an EquipmentType to a fixed pair of background and foreground colours and applies both to
 * any AWT component. Null and unlisted types get light grey with black text. Table renderers call
 * the static applyColor after their superclass setup and before darkening for selection. The
 * private constructor blocks outside instantiation, so the class is used through its static method
 * even though it extends DefaultTableCellRenderer.
 */
package diaspora.renderer;

import diaspora.installation.equipment.EquipmentType;

import java.awt.Color;
import java.awt.Component;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Applies colours to components based on an Equipment type.
 */
public class EquipmentTypeUtil extends DefaultTableCellRenderer
{
    // Render tuples.
    private final static Color BG_DEFAULT = new Color( 200, 200, 200 );
    private final static Color FG_DEFAULT = Color.BLACK;

    /**
     * Each listed type has its own pair; armour and warp, the two darkest backgrounds, are the
     * only ones paired with white text.
     */
    private final static Color BG_ARMOUR = new Color( 120, 100, 120 );
    private final static Color FG_ARMOUR = Color.WHITE;
    private final static Color BG_EPM_SHELL = new Color( 10, 220, 230 );
    private final static Color FG_EPM_SHELL = Color.BLACK;
    private final static Color BG_EPM_AGENCY = new Color( 120, 240, 250 );
    private final static Color FG_EPM_AGENCY = Color.BLACK;
    private final static Color BG_DEFLECTOR = new Color( 250, 120, 230 );
    private final static Color FG_DEFLECTOR = Color.BLACK;
    private final static Color BG_STAB = new Color( 250, 160, 240 );
    private final static Color FG_STAB = Color.BLACK;
    private final static Color BG_WARP = new Color( 20, 10, 140 );
    private final static Color FG_WARP = Color.WHITE;
    private final static Color BG_JUMP = new Color( 250, 40, 10 );
    private final static Color FG_JUMP = Color.BLACK;
    private final static Color BG_RADAR = new Color( 150, 250, 140 );
    private final static Color FG_RADAR = Color.BLACK;

    /**
     * Private, so the class is not instantiated from outside and its work goes through applyColor.
     */
    private EquipmentTypeUtil()
    {
        // Nothing to do here.
    }

    /**
     * Sets the background and foreground colours of the component based on the Equipment type.
     */
    public final static void applyColor( final Component component, final EquipmentType type )
    {
        // Null has to be handled before the switch, because switching on a null enum reference
        // throws NullPointerException.
        if( type == null )
        {
            component.setBackground( BG_DEFAULT );
            component.setForeground( FG_DEFAULT );
        }
        else
        {
            // Every case ends in break, so each call applies exactly one colour pair and the order
            // of the cases does not matter.
            switch( type )
            {
                case Armour:
                    component.setBackground( BG_ARMOUR );
                    component.setForeground( FG_ARMOUR );
                    break;
                case EPMAgency:
                    component.setBackground( BG_EPM_AGENCY );
                    component.setForeground( FG_EPM_AGENCY );
                    break;
                case DeflectorField:
                    component.setBackground( BG_DEFLECTOR );
                    component.setForeground( FG_DEFLECTOR );
                    break;
                case EPMShell:
                    component.setBackground( BG_EPM_SHELL );
                    component.setForeground( FG_EPM_SHELL );
                    break;
                case DeflectorStabliser:
                    component.setBackground( BG_STAB );
                    component.setForeground( FG_STAB );
                    break;
                case JumpDrive:
                    component.setBackground( BG_JUMP );
                    component.setForeground( FG_JUMP );
                    break;
                case WarpDrive:
                    component.setBackground( BG_WARP );
                    component.setForeground( FG_WARP );
                    break;
                // Every EquipmentType constant without a case of its own falls here and gets the
                // same grey and black as null.
                default:
                    component.setBackground( BG_DEFAULT );
                    component.setForeground( FG_DEFAULT );
                    break;
            }
        }
    }
}
