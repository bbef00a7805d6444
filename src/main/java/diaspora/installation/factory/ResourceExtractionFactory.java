package diaspora.installation.factory;

import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.resource.ResourceZone;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Factory extracting raw resources from the resource zone its installation sits in. It consumes
 * no freight; the volume extracted per module is scaled by the zone's yield and capped by the
 * zone's maximum daily extraction, and fractions of a unit are carried over to the next batch in
 * the remainder.
 */
public class ResourceExtractionFactory extends AbstractFactory {

	/**
	 * The specialization time is exactly half the manufacturing time.
	 */
	private static final long BASE_MANUFACTURING_TIME_MILLANS = 16777216L;
	private static final long BASE_SPECIALIZATION_TIME_MILLANS = 8388608L;

	/**
	 * Volume extracted per module and batch at a yield of 100.
	 */
	private static final long EXTRACTION_PER_MODULE = 4L;

	private static final Map<FreightType, ManufacturingParameters> PARAMETERS = new EnumMap<FreightType, ManufacturingParameters>(
			FreightType.class);

	/**
	 * Fraction of a unit left over from earlier batches.
	 */
	private double remainder = 0d;

	public double getRemainder() {
		return remainder;
	}

	public void setRemainder(double remainder) {
		this.remainder = remainder;
	}

	@Override
	public FactoryType getFactoryType() {
		return FactoryType.Extraction;
	}

	@Override
	protected long getBaseManufacturingTimeMillans() {
		return BASE_MANUFACTURING_TIME_MILLANS;
	}

	@Override
	protected long getBaseSpecializationTimeMillans() {
		return BASE_SPECIALIZATION_TIME_MILLANS;
	}

	/**
	 * Any freight type can be extracted where a zone holds it, so the parameters are made on first
	 * request.
	 */
	@Override
	protected ManufacturingParameters getManufacturingParameters(
			FreightType specialization) {
		// The map is static and filled lazily, and an EnumMap is not thread-safe. Every instance
		// therefore locks the one shared map around the check and the insert.
		synchronized (PARAMETERS) {
			ManufacturingParameters parameters = PARAMETERS.get(specialization);
			if (parameters == null) {
				// Every extracted type gets the same parameters: no constituents, complexity 1.0
				// and EXTRACTION_PER_MODULE per batch. The description follows the constant.
				parameters = new ManufacturingParameters(specialization, 1.0,
						EXTRACTION_PER_MODULE, "Extraction of "
								+ EXTRACTION_PER_MODULE
								+ " per module at yield 100",
						new ManifestItem[0]);
				PARAMETERS.put(specialization, parameters);
			}
			return parameters;
		}
	}

	/**
	 * The freight types of the resource zones the installation can reach.
	 */
	@Override
	public FreightType[] getManufacturingOptions() {
		// An EnumSet keeps one option per freight type even when several zones hold it, in enum
		// declaration order. With no installation or no zones the array is empty.
		EnumSet<FreightType> options = EnumSet.noneOf(FreightType.class);
		if (installation != null) {
			Collection<ResourceZone> zones = installation
					.getInstallationContainer().getResourceZones();
			if (zones != null) {
				for (ResourceZone zone : zones) {
					options.add(zone.getType().getFreightType());
				}
			}
		}
		return options.toArray(new FreightType[options.size()]);
	}

	/**
	 * Extraction takes no inputs, so no manifest is acquired before a batch.
	 */
	@Override
	protected List<ManifestItem> getManufacturingManifest() {
		return null;
	}

	/**
	 * Volume extracted by the modules at the zone's yield. Away from a zone holding the
	 * specialization nothing is extracted, but the task still runs so extraction resumes when the
	 * installation is back in such a zone.
	 */
	@Override
	protected FreightItem getOutput(long completedModules,
			List<FreightItem> insufficientFreightItems) {
		ManufacturingParameters manufacturingParameters = getManufacturingParameters();
		if (manufacturingParameters == null) {
			return null;
		}
		FreightType type = manufacturingParameters.getType();

		ResourceZone zone = installation.getInstallationContainer()
				.getResourceZone(type);
		if (zone == null) {
			// A zero-volume item keeps the task running. The remainder carries over unchanged.
			return new FreightItem(type, 0L);
		}

		// Example: 3 modules at 4 per batch and yield 60 give 7.2. With a remainder of 0.5 that
		// makes 7.7, so 7 is requested and 0.7 carried.
		double volume = completedModules * manufacturingParameters.getBatchOutput()
				* zone.getYield() / 100d + remainder;
		long requested = (long) volume;
		// Only the fraction is carried over; any part of the request refused by the zone's cap is
		// not.
		remainder = volume - requested;
		// The zone yields no more than its maximum daily extraction per batch.
		long extracted = context.getResourceZoneManager().extract(zone,
				requested);
		return new FreightItem(type, extracted);
	}
}
