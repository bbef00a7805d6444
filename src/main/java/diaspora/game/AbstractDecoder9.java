package diaspora.game;

import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreLimits;
import diaspora.installation.equipment.Equipment;
import diaspora.installation.factory.AbstractFactory;
import diaspora.installation.factory.AgricultureFactory;
import diaspora.installation.factory.ChemicalFactory;
import diaspora.installation.factory.ComponentFactory;
import diaspora.installation.factory.Factory;
import diaspora.installation.factory.FactoryEfficiencyModel;
import diaspora.installation.factory.FactoryUtilizationModel;
import diaspora.installation.factory.MaterialsFactory;
import diaspora.installation.factory.MunitionsFactory;
import diaspora.installation.factory.ProductFactory;
import diaspora.installation.factory.RefineryFactory;
import diaspora.installation.factory.ResourceExtractionFactory;
import diaspora.installation.factory.SupplyFactory;
import diaspora.renderer.Efficiency;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Field formats of version 9, as far as FleetEncoder (fleet files, version 2) writes them: a
 * freight store no longer carries market prices (they moved into the freight store limits),
 * equipment items end with a construction-suspended flag, and factories store their efficiency
 * and utilization models as AbstractEncoder writes them. Every other field is read as in version
 * 3.
 */
public class AbstractDecoder9 extends AbstractDecoder3 {

    public AbstractDecoder9(InputStream inputStream, GameProgressDialog progressDialog) {
        super(inputStream, progressDialog);
    }

    // Description, capacity, alerts flag and items; no market block follows.
    @Override
    protected FreightStore readFreightStore(FreightStoreLimits limits) throws IOException {
        String name = readString();
        long cargoSpace = readLong();
        boolean alertsPacified = readBoolean();
        List<FreightItem> items = readFreightItems();
        // The alerts flag is not a constructor argument, so it is set after the store is built.
        FreightStore freightStore = new FreightStore(name, cargoSpace, limits, items);
        freightStore.setAlertsPacified(alertsPacified);
        return freightStore;
    }

    // The version 1 fields, then the construction-suspended flag. The flag is read even when the
    // item is dropped for an unknown type, so the stream stays aligned.
    @Override
    protected Equipment readEquipmentItem() throws IOException {
        Equipment equipmentItem = super.readEquipmentItem();
        boolean constructionSuspended = readBoolean();
        if (equipmentItem != null) {
            equipmentItem.setConstructionSuspended(constructionSuspended);
        }
        return equipmentItem;
    }

    // A one-byte factory type, then the fields every factory shares, then the efficiency and
    // utilization models. Refinery adds a trailing int remainder and extraction a trailing double
    // remainder.
    @Override
    protected Factory readFactory() throws IOException {
        // Bytes are signed, but the message prints them unsigned, so a byte of -1 shows as 0xff.
        byte factoryType = readByte();
        AbstractFactory factory;
        switch(factoryType) {
        case FACTORY_AGRICULTURE:
            factory = new AgricultureFactory();
            break;
        case FACTORY_CHEMICAL:
            factory = new ChemicalFactory();
            break;
        case FACTORY_COMPONENT:
            factory = new ComponentFactory();
            break;
        case FACTORY_MATERIALS:
            factory = new MaterialsFactory();
            break;
        case FACTORY_MUNITIONS:
            factory = new MunitionsFactory();
            break;
        case FACTORY_PRODUCT:
            factory = new ProductFactory();
            break;
        case FACTORY_REFINERY:
            factory = new RefineryFactory();
            break;
        case FACTORY_EXTRACTION:
            factory = new ResourceExtractionFactory();
            break;
        case FACTORY_SUPPLY:
            factory = new SupplyFactory();
            break;
        default:
            // An unknown factory type aborts decoding, because its field count is unknown.
            throw new IllegalArgumentException(String.format("Unrecognised factory type 0x%02x", factoryType));
        }
        // Six longs in fixed order: the four module counts, then the pending construction and
        // completion times.
        factory.setModules(readLong());
        factory.setSpecifiedModules(readLong());
        factory.setAllocatedModules(readLong());
        factory.setPendingModules(readLong());
        factory.setPendingModulesConstructionTimeMillans(readLong());
        factory.setPendingModulesCompletionTimeMillans(readLong());
        // The desired specialization comes before the current one; both use the same format, so
        // swapping them would go unnoticed.
        factory.setDesiredSpecialization(readSpecialization());
        factory.setSpecialization(readSpecialization());
        factory.setTask(readFactoryTask());
        factory.setManufacturingSuspended(readBoolean());
        factory.setConstructionSuspended(readBoolean());
        factory.setEfficiencyModel(readEfficiencyModel());
        factory.setUtilizationModel(readUtilizationModel());
        // Only these two types carry a trailing remainder; for every other type the factory ends
        // with the utilization model.
        if (factory instanceof RefineryFactory) {
            ((RefineryFactory)factory).setRefiningRemainder(readInt());
        } else if (factory instanceof ResourceExtractionFactory) {
            ((ResourceExtractionFactory)factory).setRemainder(readDouble());
        }
        return factory;
    }

    // Modules used and available, four times, then the optional override efficiency.
    @Override
    protected FactoryEfficiencyModel readEfficiencyModel() throws IOException {
        FactoryEfficiencyModel model = new FactoryEfficiencyModel();
        model.setModulesUsed(readDouble());
        model.setModulesAvailable(readDouble());
        model.setWorkingDurationMillans(readLong());
        model.setBlockedDurationMillans(readLong());
        model.setBlockedStartMillans(readLong());
        model.setLastReductionMillans(readLong());
        // With no override stored, setEfficiency is not called.
        Double overrideEfficiency = readOptionalDouble();
        if (overrideEfficiency != null) {
            model.setEfficiency(new Efficiency(overrideEfficiency));
        }
        return model;
    }

    // Work and idle durations, the end of the last batch and the last reduction time.
    protected FactoryUtilizationModel readUtilizationModel() throws IOException {
        FactoryUtilizationModel model = new FactoryUtilizationModel();
        // Four longs with nothing in the stream between them, so their order alone decides which
        // duration each value fills.
        model.setWorkDurationMillans(readLong());
        model.setIdleDurationMillans(readLong());
        model.setLastWorkEndMillans(readLong());
        model.setLastReductionMillans(readLong());
        return model;
    }

}
