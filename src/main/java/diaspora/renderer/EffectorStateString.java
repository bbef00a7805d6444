package diaspora.renderer;

import diaspora.solar.object.fleet.engagement.EffectorState;

/**
 * Allows describing an effector's state, its EPM progress,
 * and its target.
 */
public class EffectorStateString implements Comparable<EffectorStateString>
{
    private final EffectorState state;

    private final LongFieldProgress epm;

    private final String target;

    /**
     * Constructor for this class.
     * 
     * @param state
     *            the state of this effector.
     * @param epm
     *            the effectors current progress.
     * @param target
     *            the target of this effector.
     */
    public EffectorStateString( final EffectorState state, final LongFieldProgress epm,
            final String target )
    {
        super();
        this.state = state;
        this.epm = epm;
        this.target = target;
    }

    /**
     * @return the current EPM progress of this item
     */
    public LongFieldProgress getEPM()
    {
        return epm;
    }

    /**
     * @return the state
     */
    public EffectorState getState()
    {
        return state;
    }

    /**
     * @return the target of this effector.
     */
    public String getTarget()
    {
        return target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo( final EffectorStateString rhs )
    {
        // Orders by state, then target, then EPM progress; epm must be non-null on both sides.
        int ret = this.state.compareTo( rhs.state );
        if( ret != 0 ) return ret;

        // A null target sorts after any non-null target.
        ret = cmp( this.target, rhs.target );
        if( ret != 0 ) return ret;

        return this.epm.compareTo( rhs.epm );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( final Object object )
    {
        if( object instanceof EffectorStateString )
        {
            final EffectorStateString string = (EffectorStateString) object;
            // Compares the same three fields as compareTo; hashCode is not overridden.
            return this.state == string.state && equals( this.target, string.target )
                    && this.epm.equals( string.epm );
        }
        return false;
    }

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

    /**
     * Nulls sort last. Two nulls compare as equal.
     */
    private static int cmp( String lhs, String rhs )
    {
        if( lhs == null ) return rhs == null ? 0 : 1;
        if( rhs == null ) return -1;
        return lhs.compareTo( rhs );
    }
}
