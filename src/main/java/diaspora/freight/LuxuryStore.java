/*
 * Keeps a stock of each of nine luxury freight types for a population, counted in units where one
 * SCU equals 2048 units. acquireLuxuries refills at most one type below its threshold from a
 * FreightStore. consume draws every type down by the population and counts the types still in
 * stock. getStores and setStores move the stock out of and into a map keyed by freight type.
 */
package diaspora.freight;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;

public class LuxuryStore
{
    public static final int LUXURIES_PER_SCU = 2048;
    
    public static final FreightType LUXURIES[] = {
        FreightType.MERCHANDISE_BEVERAGE,
        FreightType.MERCHANDISE_ESSENTIAL_OILS,
        FreightType.MERCHANDISE_FLOWERS,
        FreightType.MERCHANDISE_FRUIT,
        FreightType.MERCHANDISE_GEMSTONES,
        FreightType.MERCHANDISE_MINERALS_ORNAMENTAL,
        FreightType.MERCHANDISE_PETS,
        FreightType.MERCHANDISE_PSYCHOACTIVE,
        FreightType.MERCHANDISE_SPICES
    };
    
    /**
     * Indexed in step with LUXURIES; values are in luxury units, not SCU.
     */
    private final long stores[] = new long[LUXURIES.length];
    
    public void acquireLuxuries(FreightStore freightStore, long population)
    {
        for (int i = 0; i < LUXURIES.length; ++i)
        {
            long store = stores[i];

            // The threshold is 256 units per head. For example, population 100 with an empty store
            // gives a demand of 1 + 51300 / 2048 = 26 SCU, which adds 53248 units against a
            // threshold of 25600.
            if (store < population * 256L)
            {
                // top up to about twice the threshold, in whole SCU
                long demand = 1L + (population * 256L + 257L * population - store) / LUXURIES_PER_SCU;
                
                long taken = freightStore.acquire(LUXURIES[i], new LinkedList(), demand);
                
                if (taken > 0L)
                {
                    stores[i] += taken * LUXURIES_PER_SCU;
                    
                    // Returning here means only the first type in array order that receives
                    // freight is refilled per call. A type for which nothing is taken lets the
                    // loop try the next one.
                    return;
                }
            }
        }
    }
    
    /**
     * Only types with a positive stock appear in the map.
     */
    public Map<FreightType,java.lang.Long> getStores()
    {
        Map<FreightType,java.lang.Long> val = new EnumMap<FreightType,java.lang.Long>(FreightType.class);
        
        for (int i = 0; i < LUXURIES.length; ++i)
        {
            if (this.stores[i] > 0L) val.put(LUXURIES[i], this.stores[i]);
        }
        
        return val;
    }
    
    /**
     * Only positive entries for luxury types are copied in. Types missing from the map or mapped
     * to zero keep their current stock.
     */
    public void setStores(Map<FreightType,java.lang.Long> luxuryStores)
    {
        Iterator<Entry<FreightType,java.lang.Long>> iter = luxuryStores.entrySet().iterator();
        
        while(iter.hasNext())
        {
            Entry<FreightType,java.lang.Long> e = iter.next();
            
            FreightType type = e.getKey();
            long stored = e.getValue();
            
            if (stored > 0L) 
            {
                for (int i = 0; i < LUXURIES.length; ++i)
                {
                    if (LUXURIES[i] == type)
                    {
                        this.stores[i] = stored;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each type loses population units, floored at 0. For example, a stock of 500 with population
     * 600 ends at 0 and is not counted.
     */
    public int consume(long population)
    {
        int classes = 0;
        
        for (int i = 0; i < LUXURIES.length; ++i)
        {
            this.stores[i] = Math.max(0, this.stores[i] - population);
            
            if (this.stores[i] > 0) ++classes;
        }
        
        return classes;
    }    
}
