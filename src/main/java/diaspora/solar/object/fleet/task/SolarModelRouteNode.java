/*
 * Wraps a SolarModel as a GeneralRouteNode, answering seed, model and next-link minor axis
 * straight from that model.
 */
package diaspora.solar.object.fleet.task;

import diaspora.solar.SolarModel;

public class SolarModelRouteNode implements GeneralRouteNode {
    
    private final SolarModel solarModel;
    
    public SolarModelRouteNode(final SolarModel solarModel) {
        this.solarModel = solarModel;
    }
    
    @Override
    public long getSeed() {
        return solarModel.getSystemSeed();
    }
    
    @Override
    public SolarModel getSolarModel() {
        return solarModel;
    }
    
    @Override
    public int getNextLinkMinorAxis() {
        return solarModel.getNextLinkMinorAxis();
    }
}
