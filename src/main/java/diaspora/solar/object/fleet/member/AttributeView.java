package diaspora.solar.object.fleet.member; public class AttributeView  {  }
