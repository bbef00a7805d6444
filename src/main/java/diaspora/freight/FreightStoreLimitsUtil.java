package diaspora.freight; public class FreightStoreLimitsUtil  {  }
