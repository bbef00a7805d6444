/*
 * Round-trips the player's named cargo limit sets through CargoLimitEncoder and CargoLimitDecoder,
 * and compares all six persistence maps of each set. Before saving, every rule for spare parts in
 * the "Seed" set is given its own value, so a field written into the wrong slot shows up as a
 * mismatch.
 */
package diaspora.game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Saving and loading the player's cargo limits, with rules set as the freight limits screen sets
 * them.
 */
class CargoLimitEncoderTest {

	@Test
	void savedCargoLimitsLoadBackWithEveryRule() throws Exception {

		DiasporaContext context = NewGame.start();
		Map<String, FreightStoreLimits> limits = context.getFactionManager().getPlayerFaction().getFreightStoreLimits();
		FreightStoreLimits seed = limits.get("Seed");
		// The values 2500, 1000, 2000 and 500 all differ, so swapped limit or threshold fields
		// cannot compare equal.
		seed.setBPLimit(FreightType.SUPPLIES_SPARE_PARTS, 2500);
		seed.setBPImportThreshold(FreightType.SUPPLIES_SPARE_PARTS, 1000);
		seed.setBPExportThreshold(FreightType.SUPPLIES_SPARE_PARTS, 2000);
		seed.setBPAlertThreshold(FreightType.SUPPLIES_SPARE_PARTS, 500);
		// Only the import side has a price: the export side stays unset.
		seed.setLimitPrices(FreightType.SUPPLIES_SPARE_PARTS, 42L, null);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CargoLimitEncoder encoder = new CargoLimitEncoder(out);
		encoder.persistFreightStoreLimits(limits);
		encoder.close();
		CargoLimitDecoder decoder = new CargoLimitDecoder(new ByteArrayInputStream(out.toByteArray()));
		Map<String, FreightStoreLimits> loaded = decoder.readFreightStoreLimits();
		decoder.close();

		// The loaded map must hold exactly the same set names.
		assertEquals(limits.keySet(), loaded.keySet());
		for (Map.Entry<String, FreightStoreLimits> entry : limits.entrySet()) {
			FreightStoreLimits original = entry.getValue();
			FreightStoreLimits back = loaded.get(entry.getKey());
			assertEquals(original.getPersistenceLimits(), back.getPersistenceLimits());
			assertEquals(original.getPersistenceImportThresholds(), back.getPersistenceImportThresholds());
			assertEquals(original.getPersistenceExportThresholds(), back.getPersistenceExportThresholds());
			assertEquals(original.getPersistenceAlertThresholds(), back.getPersistenceAlertThresholds());
			assertEquals(original.getPersistenceImportLimitPrices(), back.getPersistenceImportLimitPrices());
			assertEquals(original.getPersistenceExportLimitPrices(), back.getPersistenceExportLimitPrices());
		}
		assertEquals(42L, loaded.get("Seed").getImportLimitPrice(FreightType.SUPPLIES_SPARE_PARTS));
		// The unset export price must come back as null, not as a number such as zero.
		assertEquals(null, loaded.get("Seed").getExportLimitPrice(FreightType.SUPPLIES_SPARE_PARTS));
	}
}
