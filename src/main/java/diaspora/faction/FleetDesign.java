package diaspora.faction; public class FleetDesign  {  }
