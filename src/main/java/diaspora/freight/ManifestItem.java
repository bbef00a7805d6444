/*
 * Immutable pair of a freight type and a volume, with its description fixed from the type's
 * toString at construction. add and multiply return new items and leave the receiver unchanged;
 * for example, volume 5 gives 8 after add(3) and 20 after multiply(4).
 */
package diaspora.freight;

public class ManifestItem
{
    protected final FreightType type;
    protected final String description;
    protected final long volume;

    public ManifestItem(FreightType type, long volume)
    {
        this.type = type;
        this.volume = volume;
        this.description = type.toString();
    }

    public String getDescription()
    {
        return this.description;
    }

    public FreightType getType()
    {
        return type;
    }

    public long getVolume()
    {
        return volume;
    }

    public ManifestItem add(long v)
    {
        ManifestItem val = new ManifestItem(this.type, this.volume + v);

        return val;
    }

    public ManifestItem multiply(long y)
    {
        ManifestItem val = new ManifestItem(this.type, this.volume * y);

        return val;
    }    

    @Override
    public String toString()
    {
        return this.description;
    }
    
    /**
     * Compares only the type; volumes play no part.
     */
    public boolean matches(FreightItem item)
    {
        return type.equals(item.getType());
    }
}
