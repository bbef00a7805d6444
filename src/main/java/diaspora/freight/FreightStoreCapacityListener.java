package diaspora.freight; public interface FreightStoreCapacityListener  {  }
