package diaspora.resource; public class ResourceZoneActivity  {  }
