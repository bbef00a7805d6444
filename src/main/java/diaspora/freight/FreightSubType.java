package diaspora.freight; public abstract class FreightSubType  { protected FreightSubType(String s){} }
