/*
 * Builds two text descriptions of a solar model and caches them: a basic one (name with star kind,
 * body counts, resource fields) and a scanned one that appends remarks, the primary sovereign's
 * name and that sovereign's alliance name. Both public getters first call checkState, which
 * compares a snapshot of name, sovereign, alliance and ruins flag with the model and rebuilds both
 * arrays whenever any of them differs. The scanned description always starts with the basic lines
 * in the same order.
 */
package diaspora.galactic.object;

import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.solar.SolarModel;
import diaspora.util.StringUtil;

import java.util.Set;

/**
 * Utility for obtaining descriptions of a {@link SolarModel}.
 * 
 */
public class SolarModelDescriptor
{
	/**
	 * Nothing is built here; both descriptions are created on the first getter call, because
	 * basicDescription starts out null.
	 */
	public SolarModelDescriptor(final SolarModel solarModel)
	{
		this.solarModel = solarModel;
	}

	private final SolarModel solarModel;
	private String[] basicDescription;
	private String[] scannedDescription;
	/**
	 * Snapshot of the model values taken at the last rebuild; checkState compares against these.
	 */
	private String name = null;
	private Faction primarySovereign = null;
	private Alliance primaryAlliance = null;
	private boolean abandonedRuins = false;

	/*
	 * Extraneous should be added in the following order:
	 * (1) remarks (e.g. in-system remarks);
	 * (2) remarks (e.g. abandoned ruins);
	 * (3) primary sovereign;
	 * (4) primary alliance.
	 */
	private void recalcDescription()
	{
		final Set<String> resourceFields = solarModel.getResourceFields();
		final String[] remarks = getRemarks();

		name = solarModel.getName();
		primarySovereign = solarModel.getPrimarySovereign();
		primaryAlliance = primarySovereign != null ? primarySovereign.getAlliance() : null;
		abandonedRuins = solarModel.hasAbandonedRuins();

		// Four fixed lines, then one line per resource field.
		basicDescription = new String[4 + resourceFields.size()];
		// Zero stars gives "(rogue)", exactly one gives the primary star's class, and any higher
		// count gives "(binary)".
		switch (solarModel.getNumberOfStars())
		{
		case 0:
			basicDescription[0] = String.format("%s (rogue)", name);
			break;
		case 1:
			basicDescription[0] = String.format("%s (class %s)", name, solarModel.getPrimaryStar().getStarType());
			break;
		default:
			basicDescription[0] = String.format("%s (binary)", name);
			break;
		}

		// Only a count of exactly one is singular, so zero reads "0 rocky planets".
		if (solarModel.getNumberOfRockyPlanets() == 1)
		{
			basicDescription[1] = solarModel.getNumberOfRockyPlanets() + " rocky planet";
		}
		else
		{
			basicDescription[1] = solarModel.getNumberOfRockyPlanets() + " rocky planets";
		}
		if (solarModel.getNumberOfGasGiants() == 1)
		{
			basicDescription[2] = solarModel.getNumberOfGasGiants() + " gas giant";
		}
		else
		{
			basicDescription[2] = solarModel.getNumberOfGasGiants() + " gas giants";
		}
		if (solarModel.getNumberOfSatellites() == 1)
		{
			basicDescription[3] = solarModel.getNumberOfSatellites() + " satellite";
		}
		else
		{
			basicDescription[3] = solarModel.getNumberOfSatellites() + " satellites";
		}

		// The index keeps counting through the remark and sovereign sections, so each section
		// starts right after the one before.
		int index = 4;
		for (final String resourceField : resourceFields)
		{
			basicDescription[index++] = resourceField;
		}

		String[] scannedBase;
		// With 2 resource fields and 2 remarks, basic has 6 lines and remarks go to slots 6 and 7;
		// a sovereign with an alliance then makes a 10-line scanned array.
		if (remarks.length > 0)
		{
			scannedBase = new String[basicDescription.length + remarks.length];
			System.arraycopy(basicDescription, 0, scannedBase, 0, basicDescription.length);

			for (int i = 0; i < remarks.length; i++)
			{
				scannedBase[index++] = StringUtil.capitalize(remarks[i]); // capitalize the first letter
			}
		}
		else
		{
			// Without remarks, the scanned base is the same array object as the basic description.
			scannedBase = basicDescription;
		}

		if (primarySovereign != null)
		{
			if (primaryAlliance != null)
			{
				scannedDescription = new String[scannedBase.length + 2];
				System.arraycopy(scannedBase, 0, scannedDescription, 0, scannedBase.length);
				scannedDescription[index++] = primarySovereign.getName();
				scannedDescription[index++] = primaryAlliance.getName();
			}
			else
			{
				scannedDescription = new String[scannedBase.length + 1];
				System.arraycopy(scannedBase, 0, scannedDescription, 0, scannedBase.length);
				scannedDescription[index++] = primarySovereign.getName();
			}
		}
		else
		{
			// no extraneous info
			scannedDescription = scannedBase;
		}
	}

	private void checkState()
	{
		final String tmpName = solarModel.getName();
		final Faction tmpPrimarySovereign = solarModel.getPrimarySovereign();
		final Alliance tmpPrimaryAlliance = primarySovereign != null ? primarySovereign.getAlliance() : null;
		final boolean tmpAbandonedRuins = solarModel.hasAbandonedRuins();

		// Name and faction values are compared by reference, so even an equal but different name
		// string causes a rebuild.
		if (basicDescription == null || tmpName != name || tmpPrimarySovereign != primarySovereign
				|| tmpPrimaryAlliance != primaryAlliance || tmpAbandonedRuins != abandonedRuins)
		{
			recalcDescription();
		}
	}

	/**
	 * Returns an always up to date basic description.
	 */
	public String[] getBasicDescription()
	{
		checkState();
		// The cached array itself is returned, not a copy.
		return basicDescription;
	}

	/**
	 * Returns an always up to date advanced description.
	 */
	public String[] getScannedDescription()
	{
		checkState();
		return scannedDescription;
	}

	private String[] getRemarks()
	{
		final String[] remarks = solarModel.getRemarks();

		// Ruins are added as the last remark, after the model's own remarks.
		if (solarModel.hasAbandonedRuins())
		{
			final String[] result = new String[remarks.length + 1];
			System.arraycopy(remarks, 0, result, 0, remarks.length);
			result[result.length - 1] = "Abandoned Ruins";
			return result;
		}
		else
		{
			return remarks;
		}
	}
}
