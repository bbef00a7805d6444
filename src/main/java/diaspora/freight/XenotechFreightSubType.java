/*
 * Freight subtype tied to a faction Group and labelled with the group's name in parentheses.
 * Equality compares the group by reference, and the hash comes from the group. Any instance built
 * for a group therefore equals the shared constant for that group.
 */
package diaspora.freight;

import diaspora.faction.Group;

public class XenotechFreightSubType
extends FreightSubType {
    /**
     * Shared instances, one per listed Group, for callers that need a ready subtype.
     */
    public static final XenotechFreightSubType HUMAN = 
        new XenotechFreightSubType(Group.Human);

    public static final XenotechFreightSubType ARAK = 
        new XenotechFreightSubType(Group.Outcast);

    public static final XenotechFreightSubType INTERIOR = 
        new XenotechFreightSubType(Group.Interior);

    public static final XenotechFreightSubType EMPIRE = 
        new XenotechFreightSubType(Group.Empire);

    public static final XenotechFreightSubType FEDERATION = 
        new XenotechFreightSubType(Group.Federation);

    public static final XenotechFreightSubType INVOLVED = 
        new XenotechFreightSubType(Group.Involved);

    public static final XenotechFreightSubType AEGIS = 
        new XenotechFreightSubType(Group.Aegis);

    public static final XenotechFreightSubType ROAMER = 
        new XenotechFreightSubType(Group.Roamer);

    private final Group group;

    /**
     * Public, so extra instances can be created; each still equals the constant for the same
     * group.
     */
    public XenotechFreightSubType(Group group) {
        super("(" + group.toString() + ")");
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    @Override
    public int hashCode() {
        return group.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof XenotechFreightSubType) {
            // Reference comparison of groups, consistent with hashCode using the same group.
            return (((XenotechFreightSubType) o).group ==
                    group);
        }
        return false;
    }

}
