package diaspora.resource; public class ResourceZoneManager  {  }
