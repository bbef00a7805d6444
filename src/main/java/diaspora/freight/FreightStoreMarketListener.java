package diaspora.freight; public interface FreightStoreMarketListener  {  }
