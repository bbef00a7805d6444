/*
 * Renders a Proficiency table cell as its name, coloured like a freight class picked by the
 * proficiency's group, and shows "--" with the neutral colouring for an empty cell. The static
 * applyColor holds the proficiency-to-freight-class mapping so other renderers in this package can
 * reuse it. Null and any proficiency without a case are handed to FreightClassUtil.applyColor with
 * null.
 */
package diaspora.renderer;

import diaspora.faction.Proficiency;
import diaspora.freight.FreightClass;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class ProficiencyRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The superclass call sets up the default selection and focus look first. The text and
		// colours set afterwards override it, and the returned component is this same renderer.
		Component toReturn = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value==null)
		{
			setText("--");
			// One renderer instance paints every cell, so the tooltip is cleared here or a tooltip
			// from an earlier cell would stay.
			setToolTipText(null);
			FreightClassUtil.applyColor(this, null);
		}
		else
		{
			Proficiency prof = (Proficiency)value;
			setText(prof.toString());
			applyColor(this, prof);
		}
		// Darkening runs after the colour is applied; done earlier, applyColor would overwrite it
		// and selected rows would look unselected.
		if (isSelected)
			setBackground(getBackground().darker());
		return toReturn;
	}
	/**
	 * Yields map to RAW_RESOURCES, armour to MATERIALS, deflector to CHEMICALS, EPM to COMPONENTS,
	 * ship handling to PRODUCTS, hull resistances to AGRICULTURE, JumpRange to MUNITIONS and
	 * WarpAcceleration to SUPPLIES; a constant with no case falls to default.
	 */
	public static void applyColor(Component c, Proficiency prof)
	{
		if (prof==null)
			FreightClassUtil.applyColor(c, null);
		else switch (prof)
		{
			case AntiMatterYield:
			case DissociatorYield:
			case EMYield:
			case NovaYield:
			case ExtractionYield:
				FreightClassUtil.applyColor(c, FreightClass.RAW_RESOURCES);
			break;
			case ArmourAntiMatterResistance:
			case ArmourNovaResistance:
			case ArmourStrength:
				FreightClassUtil.applyColor(c, FreightClass.MATERIALS);
			break;
			case DeflectorAntiMatterResistance:
			case DeflectorDissociatorResistance:
			case DeflectorNovaResistance:
			case DeflectorStrength:
			case DeflectorStabilization:
				FreightClassUtil.applyColor(c, FreightClass.CHEMICALS);
			break;
			case EPMAgency:
			case EPMStrength:
				FreightClassUtil.applyColor(c, FreightClass.COMPONENTS);
			break;
			case Evasion:
			case FleetCoordination:
			case HullArchitecture:
			case Targetting:
				FreightClassUtil.applyColor(c, FreightClass.PRODUCTS);
			break;
			case HullAntiMatterResistance:
			case HullDissociatorResistance:
			case HullNovaResistance:
				FreightClassUtil.applyColor(c, FreightClass.AGRICULTURE);
			break;
			case JumpRange:
				FreightClassUtil.applyColor(c, FreightClass.MUNITIONS);
			break;
			case WarpAcceleration:
				FreightClassUtil.applyColor(c, FreightClass.SUPPLIES);
			break;
			default:
				FreightClassUtil.applyColor(c, null);
		}
	}
}
