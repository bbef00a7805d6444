package diaspora.solar; public class SystemResourcesViewPanel  {  }
