package diaspora.renderer;

import diaspora.hardpoint.EmplacementType;

/**
 * Allows displaying an Emplacement alternative name, and a background
 * colour representing the type.
 */
public class EmplacementString implements Comparable<EmplacementString>
{
    private final String value;

    private final EmplacementType type;

    /**
     * Constructor for this class.
     * 
     * @param value
     *            the value to show for an Emplacement.
     * @param type
     *            the Emplacement type.
     */
    public EmplacementString( final String value, final EmplacementType type )
    {
        super();
        this.value = value;
        this.type = type;
    }

    /**
     * @return the label to show for an Emplacement.
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @return the Emplacement type.
     */
    public EmplacementType getType()
    {
        return type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo( final EmplacementString rhs )
    {
        // Null values sort after all non-null values; two nulls are equal.
        if( this.value == null && rhs.value == null )
        {
            return 0;
        }
        else if( this.value == null )
        {
            return 1;
        }
        // Remember, this.value can't be null in this line of code.
        else if( rhs.value == null )
        {
            return -1;
        }
        return this.value.compareTo( rhs.value );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( final Object object )
    {
        if( object instanceof EmplacementString )
        {
            // Equality rests on value only; type is ignored. hashCode is not overridden.
            return equals( ( (EmplacementString) object ).value, this.value );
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
