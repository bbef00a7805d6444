/*
 * Mutable holder for a double efficiency, defaulting to 0. It sorts by Double.compare and counts
 * two instances as equal when their values are equal under ==.
 */
package diaspora.renderer;

/**
 * Depicts the efficiency of something.
 */
public class Efficiency implements Comparable<Efficiency>
{
    private double efficiency = 0.00d;

    public Efficiency()
    {
        this( 0 );
    }

    public Efficiency( double efficiency )
    {
        this.efficiency = efficiency;
    }

    public double getEfficiency()
    {
        return efficiency;
    }

    public void setEfficiency( double efficiency )
    {
        this.efficiency = efficiency;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object o )
    {
        if( o instanceof Efficiency )
        {
            // == on doubles means NaN never equals NaN here, while compareTo treats two NaNs as
            // equal; 0.0 and -0.0 are equal here, but compareTo puts -0.0 first.
            return ( (Efficiency) o ).efficiency == efficiency;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo( Efficiency rhs )
    {
        return Double.compare( this.efficiency, rhs.efficiency );
    }
}
