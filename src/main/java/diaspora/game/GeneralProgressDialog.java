package diaspora.game;

import diaspora.swing.DProgressBar;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Application-modal dialog with a progress bar and a text log, shown while work runs on another
 * thread. Its progress methods may be called from any thread; the changes are made on the Swing
 * thread. Once destroyed the dialog stays hidden, even if it is shown after the work has ended.
 */
@SuppressWarnings("serial")
public class GeneralProgressDialog extends JDialog implements GameProgressDialog {
	private final JProgressBar progressBar;
	private final JTextArea progressText;

	/**
	 * Volatile because destroy may run on a worker thread while setVisible runs on the Swing
	 * thread.
	 */
	private volatile boolean destroyed = false;

	public GeneralProgressDialog(String title) {
		// With a null owner and application modality, input to every other window of the
		// application is blocked while the dialog shows.
		super(null, title, Dialog.ModalityType.APPLICATION_MODAL);

		progressBar = new DProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);

		progressText = new JTextArea(10, 50);
		progressText.setMargin(new Insets(5, 5, 5, 5));
		progressText.setEditable(false);

		JPanel mainComponent = new JPanel(new BorderLayout());
		mainComponent.add(progressBar, BorderLayout.NORTH);
		mainComponent.add(new JScrollPane(progressText), BorderLayout.CENTER);
		mainComponent.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		add(mainComponent, BorderLayout.CENTER);

		// The dialog closes when the work ends, not at the user's request.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	@Override
	public void appendProgressText(final String text) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressText.append(text);
				// Moving the caret to the end keeps the log scrolled to the newest text.
				progressText.setCaretPosition(progressText.getDocument().getLength());
			}
		});
	}

	@Override
	public void initProgress(final int min, final int max) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressBar.setMinimum(min);
				progressBar.setMaximum(max);
				// Each new stage starts at its minimum.
				progressBar.setValue(min);
			}
		});
	}

	@Override
	public void updateProgress(final int value) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressBar.setValue(value);
			}
		});
	}

	@Override
	public void destroy() {
		// The flag is set before the hide is queued, so a setVisible(true) that arrives later is
		// ignored.
		destroyed = true;

		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				GeneralProgressDialog.super.setVisible(false);
				dispose();
			}
		});
	}

	@Override
	public void setVisible(boolean b) {
		// The work may already be over when the caller gets round to showing the dialog.
		if (b && destroyed)
			return;

		// For a modal dialog, setVisible(true) blocks its caller until destroy hides the dialog.
		// So the work has to run on another thread.
		super.setVisible(b);
	}
}
