package diaspora.renderer;

import diaspora.installation.equipment.EquipmentType;

/**
 * Allows displaying an Equipment Type, and a background
 * colour representing the type.
 */
public class EquipmentString implements Comparable<EquipmentString>
{
    private final String value;

    private final EquipmentType type;

    /**
     * Constructor for this class.
     * 
     * @param value
     *            the value to show for an equipment type.
     * @param type
     *            the Equipment type.
     */
    public EquipmentString( final String value, final EquipmentType type )
    {
        super();
        this.value = value;
        this.type = type;
    }

    /**
     * @return the label to show for an Equipment Type.
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @return the Equipment type which provides this value.
     */
    public EquipmentType getType()
    {
        return type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo( final EquipmentString rhs )
    {
        // Null values sort last; two nulls are equal.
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
        if( object instanceof EquipmentString )
        {
            // Only value decides equality; type is ignored.
            return equals( ( (EquipmentString) object ).value, this.value );
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return value == null ? 0 : value.hashCode();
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
