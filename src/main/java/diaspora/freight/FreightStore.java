package diaspora.freight; public class FreightStore  {  }
