package diaspora.freight; public class FreightTypeSetView  {  }
