package diaspora.info;

import diaspora.swing.TabComponent;

import javax.swing.JPanel;

/**
 * Encapsulates a tab component. Basically, if you want a tabbed panel, you probably want
 * this.
 * 
 *
 */
public abstract class InfoPanel extends JPanel
{
	protected final TabComponent tabComponent;
	
	/**
	 * The tab name passed here becomes the TabComponent that InfoFrame.selectTab matches by name.
	 */
	public InfoPanel(final String tabName)
	{
		tabComponent = new TabComponent(tabName);
	}
	
	public TabComponent getTabComponent()
	{
		return tabComponent;
	}
	
	/**
	 * 
	 * Called when the panel is selected in the infoFrame. If the caller
	 * asked to select a panel, the currentlySelected object will be passed in.
	 * 
	 * This is used in the case of a tab displaying a list of items. 
	 * 
	 * @param currentlySelected
	 */
	public void select(Object currentlySelected)
	{
	}
	
	/**
	 * Called by InfoFrame when its window closes; subclasses release their resources here.
	 */
	public abstract void dispose();
	
	/**
	 * Called after each show and hide of the enclosing frame; by default it does nothing.
	 */
	public void setParentFrameVisible(final boolean value)
	{
	}
}
