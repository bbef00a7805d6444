package diaspora.solar.tree;

import diaspora.solar.object.SolarObject;

import java.util.List;

/**
 * A node in a tree of SolarObjects. Parent links and child lists are kept in step only by addChild
 * and removeChild; calling setParent alone leaves the parent's child list unchanged.
 */
public interface SolarObjectTreeNode {

    /**
     * The label used for this node in paths returned by getPath.
     */
    public String getName();

    /**
     * Returns a SolarObject or null if this node does not represent
     * a SolarObject.
     *
     * @return a SolarObject or null if this node does not represent
     * a SolarObject.
     */
    public SolarObject getSolarObject();

    /**
     * Returns the current number of children for this node.
     *
     * @return the current number of children for this node.
     */
    public int getNumberOfChildren();

    /**
     * Returns an array with all children for this node aligned in their
     * order.
     *
     * @return an array with all children for this node aligned in their
     * order.
     */
    public SolarObjectTreeNode[] getChildren();

    /**
     * Returns the parent node for this node, may be null if this node is a
     * root node.
     *
     * @return the parent node for this node, may be null.
     */
    public SolarObjectTreeNode getParent();

    /**
     * Sets the parent node for this node.
     *
     * @param parent the parent for this node, may be null.
     */
    public void setParent(SolarObjectTreeNode parent);

    /**
     * Adds a child to this node, thus changing the number of children,
     * setting the parent of the child and updating the ordering.
     *
     * @param node the node to add.
     */
    public void addChild(SolarObjectTreeNode node);

    /**
     * Removes a child node from this node.
     *
     * @param node the node to remove.
     */
    public void removeChild(SolarObjectTreeNode node);

    /**
     * Returns a list of Strings representing the path to this node.  The
     * first element will be the root node and the last element will be this
     * node and all elements inbetween will be the nodes in between.
     *
     * @return a list of Strings representing the path to this node.  The
     * first element will be the root node and the last element will be this
     * node and all elements inbetween will be the nodes in between.
     */
    public List<String> getPath();

    /**
     * Returns a list of nodes representing the path to this node.  The
     * first element will be the root node and the last element will be this
     * node and all SolarObjectTreeNodes inbetween will be the nodes
     * in between.
     *
     * @return a list of nodes representing the path to this node.  The
     * first element will be the root node and the last element will be this
     * node and all elements inbetween will be the nodes in between.
     */
    public List<SolarObjectTreeNode> getNodePath();

    /**
     * Returns true if the passed node is an ancestor (parent, parent's parent,
     * etc.) of this node.
     *
     * @param node the candidate ancestor.
     * @return true if the passed node is an ancestor (parent, parent's parent,
     * etc.) of this node.
     */
    public boolean isDescendentOf(SolarObjectTreeNode node);
}
