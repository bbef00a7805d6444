/*
 * Shows a vertical slider from -80 to +10 dB that starts at the audio manager's current master
 * gain. Each value change is passed to the manager's setMasterGain, which applies it to every
 * loaded clip. Closing only hides the dialog, so it keeps its state if shown again.
 */
package diaspora.sound;

import diaspora.DiasporaContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MasterGainDialog extends JDialog {

    private static final Font LABEL_FONT = new Font("Monospaced", Font.BOLD, 16);

    public MasterGainDialog(JFrame parent, final DiasporaContext context) {
        super(parent, "Audio");
        setLayout(new BorderLayout());

        // The cast drops the fraction, so a gain of -3.7 starts the slider at -3. A stored gain
        // outside -80 to 10 makes the JSlider constructor throw IllegalArgumentException.
        final JSlider masterGain = new JSlider(
                JSlider.VERTICAL,
                -80,
                +10,
                (int) context.getAudioManager().getMasterGain());

        Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
        labels.put(+10, getLabel(" 10 dB"));
        labels.put(0, getLabel("  0 dB"));
        labels.put(-20, getLabel("-20 dB"));
        labels.put(-40, getLabel("-40 dB"));
        labels.put(-60, getLabel("-60 dB"));
        labels.put(-80, getLabel("-80 dB"));

        masterGain.setMajorTickSpacing(10);
        masterGain.setMinorTickSpacing(1);
        masterGain.setPaintTicks(true);
        masterGain.setPaintLabels(true);
        masterGain.setLabelTable(labels);
        // With minor spacing 1, snapping keeps the slider on whole-decibel values.
        masterGain.setSnapToTicks(true);
        masterGain.setBorder(new TitledBorder("Master Gain"));

        masterGain.addChangeListener(new ChangeListener() {

            // A slider fires change events during a drag as well, so the gain follows the knob
            // continuously, not only on release.
            public void stateChanged(ChangeEvent e) {
                context.getAudioManager().setMasterGain(masterGain.getValue() * 1f);
            }
        });

        add(masterGain, BorderLayout.CENTER);

        setPreferredSize(new Dimension(150, 400));
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    }

    private JLabel getLabel(String s) {
        JLabel label = new JLabel(s);
        label.setFont(LABEL_FONT);
        return label;
    }
}
