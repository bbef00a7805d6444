package diaspora.solar.object.fleet.member; public interface AttributeModel  {  }
