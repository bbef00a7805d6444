package diaspora.freight; public class FreightItem  {  }
