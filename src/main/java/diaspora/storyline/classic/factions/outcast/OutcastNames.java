/*
 * Holds the syllable tables for outcast names and assembles names from them: one head, zero or
 * more middle pieces and one tail, each picked uniformly with a generator supplied by the caller.
 * Passing a seeded Random makes a name reproducible, as OutcastNameFactory does for systems. A
 * small main prints sample names for inspection.
 */
package diaspora.storyline.classic.factions.outcast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class OutcastNames
{

    /**
     * Heads open every name with a capitalised cluster, while mids and tails are lowercase, some
     * with an apostrophe, so an assembled name carries exactly one capital, at its start.
     */
    private final static List<String> MAJOR_NAME_HEAD = asList(
            "B", "Bk", "Bl", "Bm", "Bn", "Br", "Bs", "Bt", "Cb", "Chm",
            "D", "Dk", "Dt", "Gb", "Gir", "Gl", "Gr", "Gs", "Hd", "Hl",
            "Hr", "Ik", "Ill", "Im", "It", "Jb", "Jl", "Jm", "Jn", "Jr", "Js",
            "K", "Kd", "Kf", "Khr", "Kht", "Kid", "Kik", "Kil", "Kim", "Kit", "Kin", "Kr", "Krim", "Kish", "Kst", "Kt", "Kw",
            "L", "Lid", "Lik", "Lk", "Ll", "Ln",
            "Mik", "Mis", "Mit", "Mk", "Ml",
            "N", "Nd", "Nf", "Ng", "Nik", "Nj", "Nr", "Nth", "Nv",
            "Phl", "Pr", "Prm", "Pst",
            "Qib", "Qig",
            "R", "Rib", "Rig", "Rik", "Rim", "Rin", "Rish",
            "Sib", "Sk", "Sl", "Sm", "Sn", "Sp", "St", "Sv", "Sw",
            "T", "Tb", "Tm", "Tn", "Tr", "Ts", "Tt",
            "Vd", "Viv", "Vl", "Vn", "Vt",
            "Z", "Zik", "Zm", "Zn", "Zr", "Zw");
    private final static List<String> MAJOR_NAME_MID  = asList(
            "'b", "'br", "'c", "'ch", "'d", "'dd", "'k", "'l", "'lk", "'ln", "'m", "'mb", "'mk", "'mn", "'mr", "'n", "'r", "'rg", "'rj", "'rn", "'s", "'sd", "'sg", "'sh", "'sk", "'t", "'tk", "'tl",
            "hib", "hibr", "hic", "hich", "hid", "hidd", "hik", "hil", "hlik", "hlin", "him", "hmib", "hmik", "hmin", "hmir", "hin", "hr", "hirg", "hirj", "hirn", "his", "hsid", "hsig", "hsih", "hsik", "hit", "htik", "htil", "htin", "hiv",
            "id", "im", "in", "int", "is", "ith", "its", "iv", "iz", "nd",
            "wib", "wibr", "wic", "wich", "wid", "widd", "wik", "wil", "wilk", "wiln", "wim", "wimb", "wimk", "wimn", "wmir", "wn", "wir", "wirg", "wirj", "wirn", "wis", "wisd", "wsig", "wish", "wisk", "wit", "wtik", "wtil", "wtin", "wiv");
    private final static List<String> MAJOR_NAME_TAIL = asList(
            "'c", "'ci", "'ch", "'k", "'kh", "'n", "'p", "'q", "'r", "'s", "'si", "'st", "'t", "'tch", "'v", "'z",
            "i", "ib", "ic", "ich", "ikh", "im", "in", "iq", "ir", "is", "isi", "itch", "iv");


    private OutcastNames()
    {
        // no instances
    }
    
    
    /**
     * Copies the arguments into a new mutable ArrayList, which is how the tables above are built.
     */
    public static ArrayList<String> asList(String ... etc)
    {
        ArrayList<String> result = new ArrayList<String>();
        for (String e : etc) {
            result.add(e);
        }
        return result;
    }


    public static String getRandomElement(List<String> l, Random r)
    {
        // Makes a uniform pick; an empty list makes nextInt throw.
        return l.get(r.nextInt(l.size()));
    }


    public static String getMajorName(Random r, int syllables)
    {
        // Counts below two are raised to two because a head and a tail are always present, and
        // each syllable above two adds one middle piece. For example, 3 can give head Kr, mid im
        // and tail is, forming Krimis.
        if (syllables < 2) syllables = 2;
        StringBuilder result = new StringBuilder(getRandomElement(MAJOR_NAME_HEAD, r));
        for (int i = 0; i < syllables - 2; i++)
        {
            result.append(getRandomElement(MAJOR_NAME_MID, r));
        }
        result.append(getRandomElement(MAJOR_NAME_TAIL, r));
        return result.toString();
    }
    
    
    public static void main(String args[])
    {
        Random r = new Random();
        // Prints 50 five-syllable samples, each with three middle pieces, to show what the tables
        // produce.
        for (int i = 0; i < 50; i++) System.out.println(OutcastNames.getMajorName(r, 5));
    }

}
