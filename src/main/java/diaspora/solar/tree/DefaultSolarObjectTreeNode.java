package diaspora.solar.tree;

import diaspora.solar.object.SolarObject;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A generic tree node for use in trees containing SolarObjects.  The
 * contained SolarObject cannot be replaced once the node is created.
 */
public class DefaultSolarObjectTreeNode implements SolarObjectTreeNode {

    /**
     * Null for a root node; only addChild and removeChild set it here, so the parent and its
     * children list stay consistent only when those are used.
     */
    private SolarObjectTreeNode parent;
    /**
     * Copy-on-write so getChildren and getNumberOfChildren can run while another thread adds or
     * removes children without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<SolarObjectTreeNode> children =
            new CopyOnWriteArrayList<SolarObjectTreeNode>();
    private final SolarObject solarObject;

    public DefaultSolarObjectTreeNode(SolarObject solarObject) {
        this.solarObject = solarObject;
    }

    /**
     * Returns the name of the contained SolarObject.
     *
     * @return the name of the contained SolarObject.
     */
    public String getName() {
        return solarObject.getName();
    }

    /**
     * Sets the parent node for this node.
     *
     * @param parent the parent for this node, may be null.
     */
    public void setParent(SolarObjectTreeNode parent) {
        this.parent = parent;
    }

    /**
     * Returns the parent node for this node, may be null if this node is a
     * root node.
     *
     * @return the parent node for this node, may be null.
     */
    public SolarObjectTreeNode getParent() {
        return parent;
    }

    /**
     * Returns the current number of children for this node.
     *
     * @return the current number of children for this node.
     */
    public int getNumberOfChildren() {
        return children.size();
    }

    /**
     * Returns an array with all children for this node aligned in their
     * order.
     *
     * @return an array with all children for this node aligned in their
     * order.
     */
    public SolarObjectTreeNode[] getChildren() {
        return children.toArray(new SolarObjectTreeNode[children.size()]);
    }

    public SolarObject getSolarObject() {
        return solarObject;
    }

    /**
     * Adds a child to this node, thus changing the number of children,
     * setting the parent of the child and updating the ordering.
     *
     * @param node the node to add.
     */
    public void addChild(SolarObjectTreeNode node) {
        // The parent is set before the node is listed; adding the same node twice lists it twice.
        node.setParent(this);
        children.add(node);
    }

    /**
     * Removes a child node from this node.
     *
     * @param node the node to remove.
     */
    public void removeChild(SolarObjectTreeNode node) {
        // The parent is cleared even if the node was not a child of this node.
        node.setParent(null);
        children.remove(node);
    }

    /**
     * Returns a list of Strings representing the path to this node.  The
     * first element will be the root node and the last element will be this
     * node and all elements inbetween will be the nodes in between.
     *
     * @return a list of Strings representing the path to this node.  The
     * first element will be the root node and the last element will be this
     * node and all elements inbetween will be the nodes in between.
     */
    public List<String> getPath() {
        // Built by recursing to the root first, so the root's name ends up first and this node's
        // name last, e.g. [star, planet, moon].
        List<String> path;
        // A RootSolarObjectTreeNode parent contributes an empty list, so its "root" name never
        // appears in the path.
        if (parent != null) {
            path = parent.getPath();
        } else {
            path = new LinkedList<String>();
        }

        path.add(solarObject.getName());
        return path;
    }

    /**
     * Same recursion as getPath, but collects the node objects; a RootSolarObjectTreeNode parent
     * adds nothing.
     */
    public List<SolarObjectTreeNode> getNodePath() {
        List<SolarObjectTreeNode> path;
        if (parent != null) {
            path = parent.getNodePath();
        } else {
            path = new LinkedList<SolarObjectTreeNode>();
        }

        path.add(this);
        return path;
    }

    /**
     * Returns true if the passed node is an ancestor (parent, parent's parent,
     * etc.) of this node.
     *
     * @param node the candidate ancestor.
     * @return true if the passed node is an ancestor (parent, parent's parent,
     * etc.) of this node.
     */
    public boolean isDescendentOf(SolarObjectTreeNode node) {
        // Compared by identity; passing null returns true for a node with no parent.
        if (node == parent) {
            return true;
        }

        if (parent == null) {
            return false;
        }

        // Walks one level up per call, so the cost grows with depth; a cycle in the parent links
        // would never end.
        return parent.isDescendentOf(node);
    }
}
