package diaspora.freight; public class FreightStoreLimits  {  }
