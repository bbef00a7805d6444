/*
 * Maps each freight class to a fixed pair of background and foreground colours and applies them to
 * a Swing component. The freight class, freight type, freight item, factory type and facility type
 * renderers in this package all colour their cells through this one method. Changing a colour here
 * therefore changes it in each of those tables. A null class, and any class without a case, gets
 * the grey default.
 */
package diaspora.renderer;

import diaspora.freight.FreightClass;

import java.awt.Color;
import java.awt.Component;

/**
 * Applies the colors for a given FreightClass.
 */
public final class FreightClassUtil {
    /**
     * Background and foreground pairs, one pair per class; most use black text, but PRODUCTS,
     * XENOTECH and MERCHANDISE use white text on their darker backgrounds.
     */
    private static final Color BG_RAW = new Color(250, 135, 130);
    private static final Color FG_RAW = Color.BLACK;
    private static final Color BG_REFINED = new Color(255, 150, 85);
    private static final Color FG_REFINED = Color.BLACK;
    private static final Color BG_AGRICULTURAL = new Color(250, 250, 90);
    private static final Color FG_AGRICULTURAL = Color.BLACK;
    private static final Color BG_CHEMICALS = new Color(90, 255, 150);
    private static final Color FG_CHEMICALS = Color.BLACK;
    private static final Color BG_MATERIALS = new Color(200, 235, 100);
    private static final Color FG_MATERIALS = Color.BLACK;
    private static final Color BG_COMPONENTS = new Color(100, 240, 240);
    private static final Color FG_COMPONENTS = Color.BLACK;
    private static final Color BG_PRODUCTS = new Color(120, 110, 220);
    private static final Color FG_PRODUCTS = Color.WHITE;
    private static final Color BG_XENOTECH = new Color(140, 110, 180);
    private static final Color FG_XENOTECH = Color.WHITE;
    private static final Color BG_MUNITIONS = new Color(255, 120, 255);
    private static final Color FG_MUNITIONS = Color.BLACK;
    private static final Color BG_SUPPLIES = new Color(255, 200, 200);
    private static final Color FG_SUPPLIES = Color.BLACK;
    private static final Color BG_MERCHANDISE = new Color(180, 50, 140);
    private static final Color FG_MERCHANDISE = Color.WHITE;
    private static final Color BG_LIVE = new Color(200, 200, 180);
    private static final Color FG_LIVE = Color.BLACK;
    /**
     * Neutral grey used for null and for any class without a case below; the calling renderers
     * darken it to (140,140,140) for selected rows.
     */
    private static final Color BG_DEFAULT = new Color(200, 200, 200);
    private static final Color FG_DEFAULT = Color.BLACK;

    /**
     * Private, so the class is only used through its static method.
     */
    private FreightClassUtil() {
        // Uninitializable class.
    }

    /**
     * Applies the appropriate style to the given component for the given FreightClass.
     *
     * @param component The component.
     * @param fc        The freight class.
     */
    public static final void applyColor(final Component component, final FreightClass fc) {
        // Null is handled before the switch, because switching on a null enum reference throws a
        // NullPointerException.
        if (fc == null) {
            component.setBackground(BG_DEFAULT);
            component.setForeground(FG_DEFAULT);
        } else {
            // Every branch sets both colours together, so a reused component never pairs a new
            // background with the text colour of a previous class.
            switch (fc) {
            case AGRICULTURE:
                component.setBackground(BG_AGRICULTURAL);
                component.setForeground(FG_AGRICULTURAL);
                break;
            case CHEMICALS:
                component.setBackground(BG_CHEMICALS);
                component.setForeground(FG_CHEMICALS);
                break;
            case COMPONENTS:
                component.setBackground(BG_COMPONENTS);
                component.setForeground(FG_COMPONENTS);
                break;
            case MATERIALS:
                component.setBackground(BG_MATERIALS);
                component.setForeground(FG_MATERIALS);
                break;
            case PRODUCTS:
                component.setBackground(BG_PRODUCTS);
                component.setForeground(FG_PRODUCTS);
                break;
            case REFINED_RESOURCES:
                component.setBackground(BG_REFINED);
                component.setForeground(FG_REFINED);
                break;
            case RAW_RESOURCES:
                component.setBackground(BG_RAW);
                component.setForeground(FG_RAW);
                break;
            case MUNITIONS:
                component.setBackground(BG_MUNITIONS);
                component.setForeground(FG_MUNITIONS);
                break;
            case SUPPLIES:
                component.setBackground(BG_SUPPLIES);
                component.setForeground(FG_SUPPLIES);
                break;
            case XENOTECH:
                component.setBackground(BG_XENOTECH);
                component.setForeground(FG_XENOTECH);
                break;
            case MERCHANDISE:
                component.setBackground(BG_MERCHANDISE);
                component.setForeground(FG_MERCHANDISE);
                break;
            case LIVE:
                component.setBackground(BG_LIVE);
                component.setForeground(FG_LIVE);
                break;
            // Reached by any enum constant not listed above, which is then drawn the same way as
            // null.
            default:
                component.setBackground(BG_DEFAULT);
                component.setForeground(FG_DEFAULT);
                break;
            }
        }
    }
}
