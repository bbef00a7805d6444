/*
 * Holds a freight volume for each FreightType in an array indexed by ordinal, with a running total
 * kept in step on every write. Reads and writes take the lock returned by BigLock. Registered
 * ManifestView objects get a fresh copy of the volumes when they are added and after each
 * setVolume, so they never hold the live array. copy and merge build new manifests, and neither
 * carries over the views.
 */
package diaspora.freight;

import diaspora.BigLock;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class Manifest
{
    private static final Logger logger = Logger.getLogger(Manifest.class.getName());
    private static final FreightType[] TYPES = FreightType.values();
    /**
     * One slot per FreightType in ordinal order; zero means the type is absent.
     */
    private final long[] volumes = new long[TYPES.length];
    private List<ManifestView> views = new LinkedList<ManifestView>();
    /**
     * The sum of all volumes, adjusted by the difference on each setVolume rather than recomputed.
     */
    private long totalQuantity = 0L;

    public Manifest()
    {        
    }
    
    /**
     * Sets each item's type slot to its volume and adds that volume to the total.
     */
    public Manifest(Collection<ManifestItem> items)
    {        
        Iterator<ManifestItem> iter = items.iterator();
        
        while (iter.hasNext())
        {
            ManifestItem item = iter.next();
            
            long volume = item.getVolume();

            volumes[item.getType().ordinal()] = volume;
            
            totalQuantity += volume;
        }
    }
    
    /**
     * Builds a fresh list of items for the positive slots, in ordinal order, so changes to the
     * returned list do not affect the manifest.
     */
    public List<ManifestItem> getItems()
    {
        final ReentrantLock lock = getLock();
        
        lock.lock();
        try
        {
            List<ManifestItem> manifest = new LinkedList<ManifestItem>();

            for (int i = 0; i < volumes.length; ++i)
            {
                if (volumes[i] > 0) manifest.add(new ManifestItem(TYPES[i], volumes[i]));
            }

            return manifest;
        }
        finally
        {
            lock.unlock();
        }
    }
    
    private final long[] getVolumesCopy()
    {
        final ReentrantLock lock = getLock();

        lock.lock();

        try
        {
            return volumes.clone();
        }
        finally
        {
            lock.unlock();
        }
    }
    
    public void addView(ManifestView view)
    {
        final ReentrantLock lock = getLock();

        lock.lock();
        try
        {
            // The new view receives the full current volumes at once. getVolumesCopy locks again
            // while the lock is already held, which a ReentrantLock permits for the thread that
            // holds it.
            views.add(view);
            view.tableDataChanged(this.getVolumesCopy());
        }
        finally
        {
            lock.unlock();
        }
    }
    
    public void removeView(ManifestView view)
    {
        final ReentrantLock lock = getLock();

        lock.lock();
        try
        {
            views.remove(view);
        }
        finally
        {
            lock.unlock();
        }
    }

    public void setVolume(FreightType type, long value)
    {              
        final ReentrantLock lock = getLock();
        lock.lock();
        
        try
        {
            int typeOrdinal = type.ordinal();
            long oldValue = volumes[typeOrdinal];
            volumes[typeOrdinal] = value;
            // For example, an old value of 10 and a new value of 4 lower the total by 6.
            totalQuantity += (value - oldValue);

            if (views.size() > 0)
            {
                long[] tmpVolumes = this.getVolumesCopy();
                Iterator<ManifestView> itViews = views.iterator();

                while (itViews.hasNext())
                {
                    ManifestView v = itViews.next();

                    // Reports a single-row change, with the first and last row both set to the
                    // ordinal, using a snapshot taken under the lock.
                    v.rowsUpdated(typeOrdinal, typeOrdinal, tmpVolumes);
                }
            }
        }
        finally
        {
            lock.unlock();
        }
    }
    
    private final ReentrantLock getLock()
    {
        return BigLock.getLock();
    }
    
    public Manifest copy()
    {
        final ReentrantLock lock = getLock();
        lock.lock();
        
        try
        {
            // Copies the volumes and the total only; the copy starts with no views.
            Manifest val = new Manifest();
            
            for (int i = 0; i < volumes.length; ++i)
            {
                val.volumes[i] = volumes[i];
            }
            
            val.totalQuantity = this.totalQuantity;

            return val;
        }
        finally
        {
            lock.unlock();
        }
    }
    
    /**
     * Adds the volumes slot by slot into a new manifest; neither input is locked or changed.
     */
    public static Manifest merge(Manifest a, Manifest b)
    {
        Manifest c = new Manifest();
        
        for (int i = 0; i < a.volumes.length; ++i)
        {
            c.volumes[i] = a.volumes[i] + b.volumes[i];
            
            c.totalQuantity = a.totalQuantity + b.totalQuantity;
        }
        
        return c;
    }
            
    /**
     * Gets the total volume of this <code>Manifest</code>.
     * 
     * @return The total volume (SCU) in this <code>Manifest</code>.
     */
    public long getTotalQuantity()
    {
        return this.totalQuantity;
    }   
    
    @Override
    public String toString()
    {
        return "<manifest>";
    }
}
