package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.info.InfoPanel;
import diaspora.solar.object.fleet.member.FleetMember;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The inhabitants of a {@link Fleet} by age, kept current from the fleet's events, with the
 * total against the fleet's accommodation. The row arguments of the getters are rows of the
 * table as shown.
 */
public class FleetInhabitantsViewPanel extends InfoPanel implements FleetListener
{
	private final Fleet fleet;
	/**
	 * One entry per age, from 0 to Fleet.INHABITANT_MAX_AGE - 1, all zero until the first image
	 * arrives.
	 */
	private final InhabitantsView view = new InhabitantsView(new long[Fleet.INHABITANT_MAX_AGE], new long[Fleet.INHABITANT_MAX_AGE]);
	private final InhabitantsViewPanel panel = new InhabitantsViewPanel(view);
	private final JLabel summary = new JLabel(" ");
	/**
	 * Written only on the event thread, by the queued tasks below.
	 */
	private long accommodation = 0L;
	
	public FleetInhabitantsViewPanel(Fleet fleet, DiasporaContext context)
	{
		super("Inhabitants");
		this.fleet = fleet;
		setLayout(new BorderLayout());
		add(summary, BorderLayout.NORTH);
		add(panel, BorderLayout.CENTER);
		// The fleet answers with an image of its current state.
		fleet.addFleetListener(this);
	}
	
	public JTable getTable()
	{
		return panel.getTable();
	}
	
	public int getAge(int row)
	{
		return panel.getAge(row);
	}
	
	public long getMales(int row)
	{
		return panel.getMales(row);
	}
	
	public long getFemales(int row)
	{
		return panel.getFemales(row);
	}
	
	@Override
	public void dispose()
	{
		// Detaches at once. Tasks already queued may still update the view and the summary after
		// this.
		fleet.removeFleetListener(this);
		view.dispose();
	}
	
	/**
	 * Shows the given counts on the Swing thread, with the total against the accommodation.
	 */
	private void show(final long[] males, final long[] females)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				view.setInhabitants(males, females);
				updateSummary();
			}
		});
	}
	
	/**
	 * Must run on the event thread after setInhabitants, so that it sums the new counts. The
	 * view's row count must not exceed the length of either array.
	 */
	private void updateSummary()
	{
		long total = 0L;
		for (int age = 0; age < view.getRowCount(); age++)
			total += view.getMaleInhabitants()[age] + view.getFemaleInhabitants()[age];
		summary.setText("Inhabitants: " + total + " of " + accommodation + " accommodation");
	}

	/* === FleetListener methods === */

	@Override
	public void fleetImage(Fleet fleet, Collection<FleetMember> fleetMembers, final long fleetAccommodation, long[] maleInhabitants, long[] femaleInhabitants, long replenishmentsDays, long sparesDays)
	{
		// Queued before show, and invokeLater keeps the order, so the summary built in show
		// already uses the new accommodation.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				accommodation = fleetAccommodation;
			}
		});
		show(maleInhabitants, femaleInhabitants);
	}

	@Override
	public void fleetInhabitantsUpdated(Fleet fleet, long[] maleInhabitants, long[] femaleInhabitants)
	{
		show(maleInhabitants, femaleInhabitants);
	}

	@Override
	public void fleetAccommodationUpdated(Fleet fleet, final long fleetAccommodation)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				accommodation = fleetAccommodation;
				updateSummary();
			}
		});
	}

	@Override
	public void fleetMemberAdded(Fleet fleet, FleetMember member)
	{
		// Accommodation changes arrive as their own event.
	}

	@Override
	public void fleetMemberRemoved(Fleet fleet, FleetMember member)
	{
		// Accommodation changes arrive as their own event.
	}

	@Override
	public void fleetSuppliesUpdated(Fleet fleet, long replenishmentsDays, long sparesDays)
	{
		// Supplies are not shown here.
	}
}
