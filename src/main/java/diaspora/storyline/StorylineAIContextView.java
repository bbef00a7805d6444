/*
 * Presents the storyline's AI context as a read-only two-column Swing table of tag name and
 * formatted value. update() queues a task on the Swing event thread that, holding the BigLock
 * lock, rebuilds every row from the four context stores and then fires a table event. Each row's
 * text comes from StorylineConstants, which names the tag and formats its value according to the
 * store's type.
 */
package diaspora.storyline;

import diaspora.BigLock;
import diaspora.DiasporaContext;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class StorylineAIContextView extends AbstractTableModel {

    private final Storyline storyline;
    private final StorylineConstants constants;
	/**
	 * Rebuilt wholesale by update() on the event thread, which is also where the JTable reads it.
	 */
	private ArrayList<TagValue> values = new ArrayList<TagValue>();
    private DiasporaContext context;
    
    private static final int COL_TAG = 0;
    private static final int COL_VALUE = 1;

    public StorylineAIContextView(DiasporaContext context) {
    	this.context = context;
    	this.storyline = context.getStoryline();
    	this.constants = storyline.getConstants();
    }

    public int getRowCount() {
        return values.size();
    }

    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        switch(column) {
            case 0 :
            	return "Tag";
            case 1 :
            	return "Value";
            default:
            	return "col " + column;
        }        
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch(column) {
            case 0 :
            case 1 :
            	return String.class;
            default:
            	return Object.class;
        }        
    }
 
    /**
     * Any column other than the two defined ones returns null.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        TagValue tv = values.get(rowIndex);
        switch (columnIndex) {
        	case COL_TAG :
        		return tv.tag;
        	case COL_VALUE :
        		return tv.value;
        }
        return null;
    }
 
    @Override
    public boolean isCellEditable(int row, int column) {
    	return false;
    }
    
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    	// nothing
    }
    
    /**
     * schedule context update
     */
    public void update() {
    	SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The lock is held across all four reads so no store can change while its map is
				// being iterated.
				ReentrantLock lock = getLock();
				lock.lock();
				try {
					// The row count before the rebuild decides which event is fired afterwards.
					int rows = getRowCount();
					values.clear();
					// Rows are appended store by store (integers, strings, string sets, then
					// integer maps), each in ascending tag order. A tag present in several stores
					// yields several rows.
					for (Map.Entry<Integer, Long> entry : storyline.getAIIntegerContext().entrySet()) {
						int tag = entry.getKey();
						Long value = entry.getValue();
						values.add(new TagValue(constants.getTagName(tag), constants.getTagValue(tag,value,context)));
					}
					for (Map.Entry<Integer, String> entry : storyline.getAIStringContext().entrySet()) {
						int tag = entry.getKey();
						String value = entry.getValue();
						values.add(new TagValue(constants.getTagName(tag), constants.getTagValue(tag,value,context)));
					}
					for (Map.Entry<Integer, Set<String>> entry : storyline.getAIStringSetContext().entrySet()) {
						int tag = entry.getKey();
						Set<String> value = entry.getValue();
						values.add(new TagValue(constants.getTagName(tag), constants.getTagValue(tag,value,context)));
					}
					for (Map.Entry<Integer, Map<String,Long>> entry : storyline.getAIIntegerMapContext().entrySet()) {
						int tag = entry.getKey();
						Map<String,Long> value = entry.getValue();
						values.add(new TagValue(constants.getTagName(tag), constants.getTagValue(tag,value,context)));
					}
					// If there were 3 rows before and 3 after, fireTableRowsUpdated(0, 2) is
					// fired. Going from 3 to 4 fires fireTableDataChanged, so the table and its
					// sorter relearn the row count. Going from 0 to 0 fires nothing.
					int rows2 = getRowCount();
					if ( rows2 == rows) {
						if (rows2 > 0) {
							fireTableRowsUpdated(0, rows2-1);
						}
					} else {
						fireTableDataChanged();
					}
				} finally {
					lock.unlock();
				}
			}
		});
    }
    
	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}

    
    /**
     * An immutable pair of display strings for one row.
     */
    private class TagValue {
    	private final String tag;
    	private final String value;
    	public TagValue(String tag, String value) {
    		this.tag = tag;
    		this.value = value;
    	}
    }

}
