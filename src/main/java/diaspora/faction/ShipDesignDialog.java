package diaspora.faction; public class ShipDesignDialog  {  }
