/*
 * Contract that InfoFrame reads: a source object, an optionally editable name, tab panels, and
 * history-item listener support.
 */
package diaspora.info;

import diaspora.swing.HistoryItem;

import java.util.List;

public interface InfoGenerator extends HistoryItem
{
	public Object getSource();
	
	public String getParentName();
	
	public void showParent();
	
	public String getName();
	
	public void setName(String name);
	
	public List<InfoPanel> getPanels();
    
    public boolean isNameEditable();
}
