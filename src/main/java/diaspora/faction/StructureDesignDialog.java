package diaspora.faction; public class StructureDesignDialog  {  }
