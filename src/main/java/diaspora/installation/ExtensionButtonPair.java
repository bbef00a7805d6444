package diaspora.installation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;

/**
 * A pair of toolbar buttons that double or halve the specified size of the selected extendables.
 * Doubling asks the permitter first, so an extendable only grows where there is room for it.
 */
public class ExtensionButtonPair
{
	private final ExtensionPermitter permitter;
	private final JButton button1 = new JButton("x2");
	private final JButton button2 = new JButton("/2");
	/**
	 * Never null. An empty list means the buttons act on nothing.
	 */
	private List<Extendable> extendables = Collections.emptyList();

	public ExtensionButtonPair(ExtensionPermitter permitter)
	{
		this.permitter = permitter;

		button1.setToolTipText("double size");
		button1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Each extendable doubles on its own check, so one that does not fit leaves the
				// others unaffected. An empty one grows to a single module.
				for(Extendable x : extendables)
				{
					// For example, a size of 6 asks to grow by 6, to 12.
					final long by = Math.max(1L, x.getSpecifiedModules());
					if(ExtensionButtonPair.this.permitter.canExtend(x, by))
						x.incAndGetSpecifiedModules(by);
				}
			}
		});

		button2.setToolTipText("halve size");
		button2.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Shrinking needs no permission; odd sizes round up, so 5 becomes 3.
				for(Extendable x : extendables)
				{
					// Halving 1 gives 0, so a one-module extendable keeps its size.
					final long by = x.getSpecifiedModules() / 2L;
					if(by > 0L)
						x.incAndGetSpecifiedModules(-by);
				}
			}
		});
	}

	public JButton getButton1()
	{
		return button1;
	}

	public JButton getButton2()
	{
		return button2;
	}

	public void setEnabled(boolean enabled)
	{
		button1.setEnabled(enabled);
		button2.setEnabled(enabled);
	}

	/**
	 * Sets the single extendable the buttons act on; null clears it.
	 */
	public void setExtendable(Extendable extendable)
	{
		if(extendable == null)
			extendables = Collections.emptyList();
		else
			extendables = Collections.singletonList(extendable);
	}

	public void setExtendables(Collection<? extends Extendable> extendables)
	{
		// Copied, so later changes to the caller's collection do not change what the buttons act
		// on.
		this.extendables = new ArrayList<Extendable>(extendables);
	}
}
