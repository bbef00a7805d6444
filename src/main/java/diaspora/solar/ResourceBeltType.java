package diaspora.solar; public enum ResourceBeltType  { Inner,Outer,Filament; }
