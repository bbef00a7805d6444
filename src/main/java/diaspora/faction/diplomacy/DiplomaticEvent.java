package diaspora.faction.diplomacy;

import diaspora.faction.Faction;

/**
 * Represents an event that occurred which has diplomatic consequences
 *
 */
public class DiplomaticEvent
{
	/**
	 * attachment is untyped; its class depends on the event type, such as a
	 * CombatConclusionAttachment for CombatConclusion.
	 */
	private final DiplomaticEventType type;
	private final Faction             agent;
	private final Faction 						object;
	private final Object              attachment;
	
	/**
	 * initializes the instance
	 * @param type 
	 * @param agent
	 * @param object 
	 */
  public DiplomaticEvent(DiplomaticEventType type, Faction agent, Faction object)
  {
  	// An event built this way has a null attachment, so readers must check for null before using
  	// it.
  	this(type, agent, object, null);
  }

	/**
	 * initializes the instance
	 * @param type 
	 * @param agent
	 * @param object 
	 * @param attachment 
	 */
  public DiplomaticEvent(DiplomaticEventType type, Faction agent, Faction object, Object attachment)
  {
    this.type = type;
    this.agent = agent;
    this.object = object;
    this.attachment = attachment;
  }

	/**
	 * @return the type
	 */
	public DiplomaticEventType getType()
	{
		return type;
	}

	/**
	 * @return the agent
	 */
	public Faction getAgent()
	{
		return agent;
	}

	/**
	 * @return the object
	 */
	public Faction getObject()
	{
		return object;
	}

	/**
	 * @return the attachment
	 */
	public Object getAttachment()
	{
		return attachment;
	}
}
