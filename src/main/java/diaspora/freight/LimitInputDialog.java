/*
 * Modal dialog for editing one limit value plus five optional settings: import, export and alert
 * thresholds in parts per ten thousand (‱), and import and export limit prices. Each optional
 * setting pairs a spinner with a check box. The box says whether the setting is set, and moving
 * the spinner above zero ticks it automatically. The constructor seeds the controls from its
 * arguments and the caller shows the dialog. After it closes, the getters read the controls back,
 * giving null for any unticked setting, and isCanceled tells whether the values were confirmed
 * with Ok.
 */
package diaspora.freight;

import diaspora.swing.DiasporaSwingUtilities;
import diaspora.swing.LongSpinnerNumberModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LimitInputDialog extends JDialog
{
    /**
     * Each check box decides whether the matching getter returns its spinner value or null. The
     * spinner keeps its number either way, so unticking drops a setting without resetting the
     * number shown.
     */
    private final JCheckBox allowImport = new JCheckBox();
    private final JCheckBox allowExport = new JCheckBox();
    private final JCheckBox alert = new JCheckBox();
    private final JCheckBox importLimitPx = new JCheckBox();
    private final JCheckBox exportLimitPx = new JCheckBox();
    /**
     * Threshold and limit spinners range from 0 to 10000 per ten thousand, that is 0% to 100%; a
     * value of 250 means 2.5%.
     */
    private final LongSpinnerNumberModel spImportPct = new LongSpinnerNumberModel(0L, 0L, 10000L);
    private final LongSpinnerNumberModel spExportPct = new LongSpinnerNumberModel(0L, 0L, 10000L);
    private final LongSpinnerNumberModel spAlert = new LongSpinnerNumberModel(0L, 0L, 10000L);
    private final LongSpinnerNumberModel spLimit = new LongSpinnerNumberModel(0L, 0L, 10000L);
    /**
     * Limit price spinners allow 0 to 1,000,000, and the getters return these values unchanged.
     */
    private final LongSpinnerNumberModel spImportLimitPx = new LongSpinnerNumberModel(0L, 0L, 1000000L);
    private final LongSpinnerNumberModel spExportLimitPx = new LongSpinnerNumberModel(0L, 0L, 1000000L);
    /**
     * Starts true so that closing the window with its title-bar button, which never runs the Ok
     * handler, reports the dialog as canceled.
     */
    private boolean canceled = true;
    
    /**
     * Wraps a control in a vertical box panel with a titled border, so each setting gets its own
     * labelled frame.
     */
    private final JPanel getTitledComponent(JComponent c, String title)
    {
        JPanel val = new JPanel();
        val.setLayout(new BoxLayout(val, BoxLayout.Y_AXIS));
        val.add(c);
        val.setBorder(new TitledBorder(title));
        return val;
    }
    
    private JButton getJButton(String text, ActionListener actionListener)
    {
        JButton val = new JButton(text);
        val.addActionListener(actionListener);
        return val;
    }
    
    /**
     *
     * @param parent
     * @param title
     * @param importThreshold
     * @param exportThreshold
     * @param alertThreshold
     * @param limit
     * @param importLimitPrice
     * @param exportLimitPrice
     */
    public LimitInputDialog(Window parent, String title, Integer importThreshold, Integer exportThreshold, Integer alertThreshold, int limit, Long importLimitPrice, Long exportLimitPrice)
    {
        // Application modality makes the caller's setVisible(true) block until close hides the
        // dialog, so the caller reads results only after editing ends.
        super(parent, title, Dialog.ModalityType.APPLICATION_MODAL);
        
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        
        // The limit has no check box, so getLimit returns the spinner value whatever the user
        // does.
        contentPane.add(getTitledComponent(DiasporaSwingUtilities.createLongJSpinner(this.spLimit), "Limit (‱)"));
        
        JPanel _import = new JPanel(new FlowLayout());        
        _import.add(DiasporaSwingUtilities.createLongJSpinner(spImportPct));
        _import.add(allowImport);
        // Moving the spinner to any value above zero ticks the box, so the user need not tick it
        // separately. Setting it back to zero leaves the box as it is.
        spImportPct.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                if (spImportPct.getValue().intValue() > 0) allowImport.setSelected(true);
            }
        });
        contentPane.add(getTitledComponent(_import, "Import Threshold (‱)")); 
        
        JPanel _export = new JPanel(new FlowLayout());
        _export.add(DiasporaSwingUtilities.createLongJSpinner(spExportPct));
        _export.add(allowExport);
        spExportPct.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                if (spExportPct.getValue().intValue() > 0) allowExport.setSelected(true);
            }
        });
        contentPane.add(getTitledComponent(_export, "Export Threshold (‱)"));
        
        JPanel _alert = new JPanel(new FlowLayout());
        _alert.add(DiasporaSwingUtilities.createLongJSpinner(spAlert));
        _alert.add(alert);
        spAlert.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                if (spAlert.getValue().intValue() > 0) alert.setSelected(true);
            }
        });
        contentPane.add(getTitledComponent(_alert, "Alert Threshold (‱)"));
        
        JPanel _importLimitPrice = new JPanel(new FlowLayout());
        _importLimitPrice.add(DiasporaSwingUtilities.createLongJSpinner(spImportLimitPx));
        _importLimitPrice.add(importLimitPx);
        // The price spinners use the same auto-tick rule, comparing long values.
        spImportLimitPx.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                if (spImportLimitPx.getValue() > 0L) importLimitPx.setSelected(true);
            }
        });
        contentPane.add(getTitledComponent(_importLimitPrice, "Import Limit Price"));

        JPanel _exportLimitPrice = new JPanel(new FlowLayout());
        _exportLimitPrice.add(DiasporaSwingUtilities.createLongJSpinner(spExportLimitPx));
        _exportLimitPrice.add(exportLimitPx);
        spExportLimitPx.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                if (spExportLimitPx.getValue() > 0L) exportLimitPx.setSelected(true);
            }
        });
        contentPane.add(getTitledComponent(_exportLimitPrice, "Export Limit Price"));

        
        contentPane.add(Box.createVerticalGlue());
        
        // Seeding happens after the listeners are attached, so a positive initial value also ticks
        // its box through the listener. The explicit setSelected calls below also cover an initial
        // value of zero, which the listener would not tick.
        this.spLimit.setValue(limit);
        
        // A null argument means the setting is off: the box is unticked and the spinner stays at
        // 0. For example, importThreshold 150 gives a ticked box showing 150, and
        // getImportThreshold returns 150 unless the user changes it.
        if (importThreshold != null)
        {
            allowImport.setSelected(true);
            spImportPct.setValue(importThreshold);
        }
        else
        {
            allowImport.setSelected(false);
        }
        
        if (exportThreshold != null)
        {
            allowExport.setSelected(true);
            spExportPct.setValue(exportThreshold);
        }
        else
        {
            allowExport.setSelected(false);
        }

        if (alertThreshold != null)
        {
            alert.setSelected(true);
            spAlert.setValue(alertThreshold);
        }
        else
        {
            alert.setSelected(false);
        }

        if (importLimitPrice != null)
        {
            importLimitPx.setSelected(true);
            spImportLimitPx.setValue(importLimitPrice);
        }
        else
        {
            importLimitPx.setSelected(false);
        }

        if (exportLimitPrice != null)
        {
            exportLimitPx.setSelected(true);
            spExportLimitPx.setValue(exportLimitPrice);
        }
        else
        {
            exportLimitPx.setSelected(false);
        }

        add(contentPane, BorderLayout.NORTH);
        
        JPanel buttonPane = new JPanel(new FlowLayout());
        buttonPane.add(getJButton("Ok", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Clearing canceled before close matters because the caller checks isCanceled only
                // after the blocking show returns.
                canceled = false;
                close();
            }
        }));
        buttonPane.add(getJButton("Cancel", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                canceled = true;
                close();
            }
        }));
        add(buttonPane, BorderLayout.SOUTH);
        
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }
    
    /**
     * Parses the trimmed text of a field. Blank text gives null, a negative number is raised to 0
     * (" -5 " gives 0), and non-numeric text throws NumberFormatException from the Long
     * constructor.
     */
    private final Long getLong(JTextField f)
    {
        String s = f.getText().trim();
        if (s.length() == 0) return null;
        
        Long val = new Long(s);
        if (val < 0) return 0L;
        return val;
    }

    /**
     * Returns null when the import box is unticked, otherwise the spinner value narrowed to int;
     * the 0 to 10000 range fits in an int without loss.
     */
    public Integer getImportThreshold()
    {
        if (allowImport.isSelected()) return spImportPct.getValue().intValue();
        return null;
    }

    public Integer getExportThreshold()
    {
        if (allowExport.isSelected()) return spExportPct.getValue().intValue();
        return null;
    }

    public Integer getAlertThreshold()
    {
        if (alert.isSelected()) return spAlert.getValue().intValue();
        return null;
    }
    
    public int getLimit()
    {
        return spLimit.getValue().intValue();
    }

    public Long getImportLimitPrice()
    {
        if (importLimitPx.isSelected()) return spImportLimitPx.getValue();
        return null;
    }

    public Long getExportLimitPrice()
    {
        if (exportLimitPx.isSelected()) return spExportLimitPx.getValue();
        return null;
    }

    public boolean isCanceled()
    {
        return this.canceled;
    }
    
    /**
     * Hides the dialog before disposing it; hiding is what releases the caller's blocked modal
     * setVisible call.
     */
    private void close()
    {
        this.setVisible(false);
        this.dispose();
    }
}
