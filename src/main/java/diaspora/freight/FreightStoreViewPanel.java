package diaspora.freight; public class FreightStoreViewPanel  {  }
