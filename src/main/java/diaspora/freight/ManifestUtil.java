/*
 * Renders manifest items as HTML table strings with a Description column and a Volume (SCU)
 * column, formatting volumes with thousands separators.
 */
package diaspora.freight;

import java.text.DecimalFormat;
import java.util.List;

public final class ManifestUtil
{
    /**
     * Grouping pattern with no decimals: 1234567 prints as 1,234,567.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

    private ManifestUtil()
    {
    }
    
    /**
     * Null gives an empty string. An empty list still yields the header plus one n/a row;
     * otherwise there is one row per item, in list order.
     */
    public static String manifestToHTMLTable(List<ManifestItem> manifest)
    {
        if (manifest == null) return "";
        
        StringBuilder b = new StringBuilder();

        b.append("<table style='border: 1px black solid; background-color: black' width='100%' cellspacing='1' cellpadding='2'><tr><th style='background-color: white'align=\"left\">Description</th><th style='background-color: white' align=\"left\">Volume (SCU)</th></tr>");

        if (manifest.size() == 0)
        {
            b.append("<tr><td style='background-color: white' align=\"left\">n/a</td><td style='background-color: white' align=\"right\">n/a</td></tr>");
        }

        java.util.Iterator<ManifestItem> iter = manifest.iterator();

        while (iter.hasNext())
        {
            ManifestItem item = iter.next();

            b.append(String.format("<tr><td style='background-color: white' align=\"left\">%s</td><td style='background-color: white' align=\"right\">%s</td></tr>", item.getDescription(), DECIMAL_FORMAT.format(item.getVolume())));
        }

        b.append("</table>");
        
        return b.toString();
    }

    /**
     * Builds the same table layout for a single item; null gives an empty string.
     */
    public static String manifestItemToHTMLTable(ManifestItem item)
    {
        if (item == null) return "";

        StringBuilder b = new StringBuilder();

        b.append("<table style='border: 1px black solid; background-color: black' width='100%' cellspacing='1' cellpadding='2'><tr><th style='background-color: white'align=\"left\">Description</th><th style='background-color: white' align=\"left\">Volume (SCU)</th></tr>");

        b.append(String.format("<tr><td style='background-color: white' align=\"left\">%s</td><td style='background-color: white' align=\"right\">%s</td></tr>", item.getDescription(), DECIMAL_FORMAT.format(item.getVolume())));

        b.append("</table>");
        
        return b.toString();
    }
}
