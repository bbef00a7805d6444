/*
 * Builds Swing buttons that pause, resume and change the clock rate, and keeps the icons and
 * enabled state of every created button in step. The rate is doubled or halved, or set directly to
 * 1 or 16384. Every button-driven rate change goes through setRateImpl, which updates all button
 * lists before setting the clock. Pausing uses this controller's own PauseLock, so a user pause
 * stacks with other pause reasons. init must run before any create method, because each one reads
 * the clock through the context.
 */
package diaspora.time;

import diaspora.DiasporaContext;
import diaspora.IconLoader;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;

public class UserClockController {
	private final PauseLock pauseLock = new PauseLock("user request");
	/**
	 * Tracks only this controller's pause; other locks can keep the clock paused while this is
	 * false.
	 */
	private boolean userPaused = false;

	private DiasporaContext context;

	/**
	 * Starting from rate 1, fourteen doublings reach this value exactly.
	 */
	private static final int MAX_CLOCK_RATE = 16384;

	private final List<JButton> pauseButtons = new LinkedList<JButton>();
	private final List<JButton> slowButtons = new LinkedList<JButton>();
	private final List<JButton> speedButtons = new LinkedList<JButton>();
	private final List<JButton> minButtons = new LinkedList<JButton>();
	private final List<JButton> maxButtons = new LinkedList<JButton>();

	public void init(DiasporaContext context) {
		this.context = context;
	}

	public JButton createPauseButton() {
		JButton pauseButton = new JButton(IconLoader.getIcon("diaspora/icons/dias_control_pause_blue.png"));
		pauseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				togglePause();
			}
		});
		pauseButton.setToolTipText("pause clock");

		pauseButtons.add(pauseButton);

		return pauseButton;
	}

	public JButton createMinButton() {
		final JButton min = new JButton(IconLoader.getIcon("diaspora/icons/dias_control_start_blue.png"));
		min.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// At the minimum rate, only the button is disabled and the clock is not touched,
				// so no listener notification is sent.
				if (context.getClock().getRate() == 1) {
					min.setEnabled(false);
					return;
				}
				setRateImpl(1);
			}
		});
		min.setToolTipText("minimum clock rate");
		// The initial enabled state comes from the clock rate at creation time.
		min.setEnabled(context.getClock().getRate() > 1);

		minButtons.add(min);

		return min;
	}

	public JButton createSlowButton() {
		final JButton slower = new JButton(IconLoader.getIcon("diaspora/icons/dias_control_rewind_blue.png"));
		slower.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// slowDown returns false at rate 1, and the button then disables itself.
				if (!slowDown()) {
					slower.setEnabled(false);
				}
			}
		});
		slower.setToolTipText("decrease clock rate");
		slower.setEnabled(context.getClock().getRate() > 1);

		slowButtons.add(slower);

		return slower;
	}

	public boolean speedMax() {
		int clockRate = context.getClock().getRate();
		if (clockRate < MAX_CLOCK_RATE) {
			int newClockRate = MAX_CLOCK_RATE;
			setRateImpl(newClockRate);
			return true;
		}
		return false;
	}

	public boolean speedMin() {
		int clockRate = context.getClock().getRate();
		if (clockRate > 1) {
			setRateImpl(1);
			return true;
		}
		return false;
	}

	public boolean speedUp() {
		int clockRate = context.getClock().getRate();
		if (clockRate < MAX_CLOCK_RATE) {
			// Doubling 8192 gives 16384, after which setRateImpl disables the speed and max
			// buttons.
			int newClockRate = clockRate * 2;
			setRateImpl(newClockRate);
			return true;
		}
		return false;
	}

	public boolean slowDown() {
		int clockRate = context.getClock().getRate();
		if (clockRate > 1) {
			// Integer halving: 3 becomes 1, and rate 1 is left unchanged.
			int newClockRate = clockRate / 2;
			setRateImpl(newClockRate);
			return true;
		}
		return false;
	}

	public void togglePause() {
		DiasporaClock clock = context.getClock();

		if (userPaused) {
			// Releasing only this controller's lock resumes the clock only if no other lock is
			// held.
			clock.release(pauseLock);
			userPaused = false;
		} else {
			clock.pause(pauseLock);
			userPaused = true;
		}

		context.getClock().getRate();
		for (JButton button : pauseButtons) {
			// The icon shows the next action: play while paused, pause while running.
			button.setIcon(userPaused ?
					IconLoader.getIcon("diaspora/icons/dias_control_play_blue.png") :
					IconLoader.getIcon("diaspora/icons/dias_control_pause_blue.png"));
			button.setToolTipText(userPaused ? "resume clock" : "pause clock");
		}
	}

	public void setRate(final int clockRate) {
		// Button state must change on the Swing event thread, so calls from other threads are
		// queued with invokeLater and the clock rate changes later.
		if (EventQueue.isDispatchThread()) {
			setRateImpl(clockRate);
		} else {
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					setRateImpl(clockRate);
				}
			});
		}
	}

	/**
	 * At rate 1, the slow and min buttons are disabled and the speed and max buttons are enabled;
	 * the clock then notifies listeners such as the task manager.
	 */
	private void setRateImpl(int clockRate) {
		for (JButton button : maxButtons) {
			button.setEnabled(clockRate < MAX_CLOCK_RATE);
		}
		for (JButton button : speedButtons) {
			button.setEnabled(clockRate < MAX_CLOCK_RATE);
		}
		for (JButton button : slowButtons) {
			button.setEnabled(clockRate > 1);
		}
		for (JButton button : minButtons) {
			button.setEnabled(clockRate > 1);
		}
		context.getClock().setRate(clockRate);
	}

	public JButton createSpeedButton() {
		final JButton faster = new JButton(IconLoader.getIcon("diaspora/icons/dias_control_fastforward_blue.png"));
		faster.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				if (!speedUp()) {
					faster.setEnabled(false);
				}
			}
		});
		faster.setToolTipText("increase clock rate");
		faster.setEnabled(context.getClock().getRate() < MAX_CLOCK_RATE);

		speedButtons.add(faster);

		return faster;
	}

	public JButton createMaxButton() {
		final JButton max = new JButton(IconLoader.getIcon("diaspora/icons/dias_control_end_blue.png"));
		max.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// At the maximum rate, only the button is disabled, and no rate change or
				// notification occurs.
				if (context.getClock().getRate() == MAX_CLOCK_RATE) {
					max.setEnabled(false);
					return;
				}
				setRateImpl(MAX_CLOCK_RATE);
			}
		});
		max.setToolTipText("maximum clock rate");
		max.setEnabled(context.getClock().getRate() < MAX_CLOCK_RATE);

		maxButtons.add(max);

		return max;
	}
}
