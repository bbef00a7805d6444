package diaspora.freight; public class CommodityFreightSubType extends FreightSubType { CommodityFreightSubType(){super("");} }
