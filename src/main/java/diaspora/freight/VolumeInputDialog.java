/*
 * Modal dialog that asks for a whole-number volume. Ok parses the trimmed text as a Long. Invalid
 * text marks the field red and keeps the dialog open, while valid text records the volume and
 * closes it. Cancel or the window's close box leave canceled true. The static showInputDialog
 * methods build the dialog, size it 400 pixels wide, block until it closes, and return the volume
 * or null.
 */
package diaspora.freight;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class VolumeInputDialog 
extends JDialog {
    private final JTextField tfVolume =
        new JTextField(10);

    /**
     * Defaults treat a dialog closed by the window frame as canceled with no volume.
     */
    private boolean canceled = true;
    private Long volume = null;

    private final JPanel getTitledComponent(JComponent c,
                                            String title) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(c);
        panel.setBorder(new TitledBorder(title));
        return panel;
    }

    private JButton getJButton(String text, ActionListener l) {
        JButton b = new JButton(text);
        b.addActionListener(l);
        return b;
    }

    public VolumeInputDialog(Window window, 
                             String title) {
        this(window, title, null);
    }

    public VolumeInputDialog(Window window, 
                             String title, 
                             Long initialValue) {
        // Application-modal, so setVisible(true) blocks the caller until close or dispose.
        super(window, title, Dialog.ModalityType.APPLICATION_MODAL);
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        mainPanel.add(getTitledComponent(tfVolume, "Volume"));
        mainPanel.add(Box.createVerticalGlue());
        // Prefills the field; with no initial value it starts empty, and pressing Ok then fails to
        // parse.
        if (initialValue != null) {
            tfVolume.setText(initialValue.toString());
        }
        add(mainPanel, BorderLayout.NORTH);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(
            getJButton("Ok", new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        try {
                            // Accepts an optional sign within long range: " 250 " gives 250 and
                            // "-5" gives -5, while "", "1.5" or "1,000" throw.
                            volume = new Long(tfVolume.getText().trim());
                        } catch (NumberFormatException e) {
                            // Flag invalid input and keep the dialog open.
                            tfVolume.setBorder(new LineBorder(Color.RED, 2));
                            return;
                        }

                        // The flag is set only after a successful parse, so canceled false always
                        // comes with a non-null volume.
                        canceled = false;
                        close();
                    }
                })
            );

        buttonPanel.add(
            getJButton("Cancel", new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        canceled = true;
                        close();
                    }
                })
            );
        add(buttonPanel,
            BorderLayout.SOUTH);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    public Long getVolume() {
        return volume;
    }

    public boolean isCanceled() {
        return canceled;
    }

    private void close() {
        setVisible(false);
        dispose();
    }

    /**
     * The dialog is owned by the window containing parentComponent. pack sets the natural height,
     * then the width is forced to 400.
     */
    public static Long showInputDialog(Component parentComponent,
                                       String title) {
        Window w = 
            SwingUtilities.getWindowAncestor(parentComponent);
        VolumeInputDialog d =
            new VolumeInputDialog(w, title);
        d.pack();
        d.setSize(new Dimension(400, d.getSize().height));
        // Returns only after Ok with valid input or cancel, because the dialog is modal.
        d.setVisible(true);
        if (!d.isCanceled()) {
            return d.getVolume();
        }
        return null;
    }

    /**
     * Same flow as above, but the field starts with initialVolume's text.
     */
    public static Long showInputDialog(Component parentComponent,
                                       String title,
                                       Long initialVolume) {
        Window w = 
            SwingUtilities.getWindowAncestor(parentComponent);        
        VolumeInputDialog d =
            new VolumeInputDialog(w, title, initialVolume);
        d.pack();
        d.setSize(new Dimension(400, d.getSize().height));
        d.setVisible(true);
        if (!d.isCanceled()) {
            return d.getVolume();
        }
        return null;
    }

}
