package diaspora.galactic.generator; public class SystemResourceFieldInitialConfiguration  {  }
