package diaspora.freight; public class FreightTypeSet  {  }
