package diaspora.resource; public enum IndigenousLife  { BEVERAGE,FLOWERS,FRUIT,OILS,PETS,PSYCHOACTIVE,SPICE; }
