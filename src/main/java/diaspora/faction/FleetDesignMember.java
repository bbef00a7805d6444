package diaspora.faction; public class FleetDesignMember  {  }
