/*
 * Adapts a SkillModel to a Swing table with columns for skill name, base-attribute string and
 * mastery level. Rows are snapshots: each SkillValue copies the skill and its mastery when it is
 * built. As a result, getValueAt shows the model as of construction or the last update, not live
 * values. update rebuilds the snapshot on the event dispatch thread and tells listeners which rows
 * were deleted, inserted or changed.
 */
package diaspora.solar.object.fleet.member;

import java.util.ArrayList;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class SkillView extends AbstractTableModel {

	private final SkillModel model;
	/**
	 * Row snapshot in the model map's iteration order, which for an EnumMap is the Skill
	 * declaration order.
	 */
	private ArrayList<SkillValue> skills = new ArrayList<SkillValue>();
	
	public static final int
		COL_NAME = 0,
		COL_ATTRIBUTES = 1,
		COL_MASTERY_LEVEL = 2;
	
	public SkillView(final SkillModel model) {
		this.model = model;
		for ( Map.Entry<Skill,SkillLevel> skillEntry : model.getSkills().entrySet() ) {
			skills.add( new SkillValue(skillEntry.getKey(), skillEntry.getValue().getMasteryLevel()) );
		}
	}    
	
	public SkillModel getModel() {
		return this.model;
	}
		
	@Override
	public int getRowCount() {
		return skills.size();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case COL_NAME:
				return "Skill";
			case COL_ATTRIBUTES:
				return "Attributes";
			case COL_MASTERY_LEVEL:
				return "Mastery Level";
		}
		// Indexes outside the three columns get a generic label rather than an error.
		return "col " + columnIndex;
	}

	@Override
	public Class<?> getColumnClass(int col) {
		switch ( col ) {
			case COL_NAME:
			case COL_ATTRIBUTES:
				return String.class;
			case COL_MASTERY_LEVEL:
				return Integer.class;
		}
		return Object.class;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		final SkillValue skill = skills.get(rowIndex);
		switch (columnIndex) {
			case COL_NAME:
				return skill.skill.getDescription();
			case COL_ATTRIBUTES:
				return skill.skill.getAttributeDescription();
			case COL_MASTERY_LEVEL:
				return skill.masteryLevel;
		}
		return null;
	}

	public void update() {
		SwingUtilities.invokeLater(new Runnable() {
            @Override
			public void run() {
				// Example: shrinking from 5 rows to 3 fires a deletion of rows 3 to 4, then an
				// update of rows 0 to 2; growing from 3 to 5 fires an insertion of rows 3 to 4 and
				// an update of rows 0 to 2.
				int oldRowCount = skills.size();
				skills.clear();
				for ( Map.Entry<Skill,SkillLevel> skillEntry : model.getSkills().entrySet() ) {
					skills.add( new SkillValue(skillEntry.getKey(), skillEntry.getValue().getMasteryLevel()) );
				}
				int newRowCount = skills.size();
				if ( oldRowCount > newRowCount ) {
					fireTableRowsDeleted(newRowCount,oldRowCount-1);
					if ( newRowCount > 0 ) {
						fireTableRowsUpdated(0,newRowCount-1);
					}
				} else if ( oldRowCount < newRowCount ) {
					fireTableRowsInserted(oldRowCount,newRowCount-1);
					if ( oldRowCount > 0 ) {
						fireTableRowsUpdated(0,oldRowCount-1);
					}
				} else if ( newRowCount > 0 ) {
					fireTableRowsUpdated(0,newRowCount-1);
				}
            }
		});
	}
	
	private static class SkillValue {
		private Skill skill;
		private int masteryLevel;
		public SkillValue(Skill skill, int masteryLevel) {
			this.skill = skill;
			this.masteryLevel = masteryLevel;
		}
	}
	
}
