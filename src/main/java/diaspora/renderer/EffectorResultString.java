package diaspora.renderer;

import diaspora.solar.object.fleet.engagement.EffectorResult;

/**
 * Allows describing an effector action, and the result of making the action.
 */
public class EffectorResultString implements Comparable<EffectorResultString>
{
    private final String description;

    private final String effect;

    private final EffectorResult result;

    /**
     * Constructor for this class.
     * 
     * @param description
     *            the description of this effector action.
     * @param effect
     *            the resulting effect of the action.
     * @param result
     *            a minimal representation of the effect.
     */
    public EffectorResultString( final String description, final String effect, final EffectorResult result )
    {
        super();
        this.description = description;
        this.effect = effect;
        this.result = result;
    }

    /**
     * @return the description of this effector action.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @return the resulting effect of the action.
     */
    public String getEffect()
    {
        return effect;
    }

    /**
     * @return a minimal representation of the effect.
     */
    public EffectorResult getResult()
    {
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo( final EffectorResultString rhs )
    {
        // Orders by result only, while equals compares description only, so two items can compare
        // as 0 without being equal, and the reverse.
        return this.result.compareTo( rhs.result );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( final Object object )
    {
        if( object instanceof EffectorResultString )
        {
            // Equality rests solely on description; effect and result are ignored. hashCode is not
            // overridden to match.
            return equals( ( (EffectorResultString) object ).description, this.description );
        }
        return false;
    }

    /**
     * Null-tolerant equality: two nulls are equal, one null is not.
     */
    private static boolean equals( Object lhs, Object rhs )
    {
        if( lhs == null )
        {
            return rhs == null;
        }
        if( rhs == null )
        {
            return false;
        }
        return lhs.equals( rhs );
    }
}
