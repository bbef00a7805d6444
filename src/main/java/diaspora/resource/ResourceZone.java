package diaspora.resource; public class ResourceZone  {  }
