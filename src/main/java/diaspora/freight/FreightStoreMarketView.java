package diaspora.freight; public class FreightStoreMarketView  {  }
