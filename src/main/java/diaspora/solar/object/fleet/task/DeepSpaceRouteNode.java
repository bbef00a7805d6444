package diaspora.solar.object.fleet.task;

import diaspora.galactic.GalacticModel;
import diaspora.galactic.object.DeepSpaceKey;
import diaspora.solar.SolarModel;

/**
 * Route node for a deep space cell; the cell is looked up (and made if needed) in the galactic
 * model, and every value is read from its solar model.
 */
public class DeepSpaceRouteNode implements GeneralRouteNode {
    
    private final GalacticModel galacticModel;
    
    private final DeepSpaceKey key;
    
    public DeepSpaceRouteNode(final GalacticModel galacticModel, final DeepSpaceKey key) {
        this.galacticModel = galacticModel;
        this.key = key;
    }
    
    @Override
    public long getSeed() {
        // Every getter looks the cell up again through the galactic model; nothing is cached here.
        return getSolarModel().getSystemSeed();
    }
    
    @Override
    public SolarModel getSolarModel() {
        // The class comment says the cell is looked up, and made if needed, on each call.
        return galacticModel.getDeepSpace(key).getSolarModel();
    }
    
    @Override
    public int getNextLinkMinorAxis() {
        return getSolarModel().getNextLinkMinorAxis();
    }
}
