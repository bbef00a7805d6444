package diaspora.solar.object.fleet;

/**
 * The members of a {@link Fleet} as the shipyard panel shows them: the columns of a
 * {@link FleetView} that matter for shipyards, with the shipyard capacity second.
 */
public class FleetShipyardView extends FleetView
{
	/**
	 * The FleetView column shown at each position of this view.
	 */
	private static final int[] COLUMNS = {
		COL_MEMBER,
		COL_SHIPYARD_CAPACITY,
		COL_DESIGNATION,
		COL_TYPE,
		COL_CLASS,
		COL_VOLUME,
		COL_DOCK_CAPACITY,
		COL_CARGO_CAPACITY
	};
	
	public FleetShipyardView(Fleet fleet)
	{
		super(fleet);
	}
	
	/**
	 * Names, classes and values all go through COLUMNS, so they stay aligned.
	 */
	@Override
	public int getColumnCount() { return COLUMNS.length; }
	
	@Override
	public String getColumnName(int c) { return super.getColumnName(COLUMNS[c]); }
	
	@Override
	public Class<?> getColumnClass(int c) { return super.getColumnClass(COLUMNS[c]); }
	
	/**
	 * c is a position in this view, and COLUMNS maps it to the FleetView column. Example: position
	 * 1 gives COL_SHIPYARD_CAPACITY.
	 */
	@Override
	public Object getValueAt(int row, int col) { return super.getValueAt(row, COLUMNS[col]); }
}
