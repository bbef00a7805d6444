package diaspora.solar.object.fleet.member; public enum Attribute  { Perception,Reaction,Prediction,Planning,Creativity; }
