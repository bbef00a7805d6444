package diaspora.solar.tree;

import diaspora.solar.object.SolarObject;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The single top node of a tree. It holds no SolarObject, has no parent and contributes nothing to
 * the paths of its descendants.
 */
public class RootSolarObjectTreeNode implements SolarObjectTreeNode {

    private final CopyOnWriteArrayList<SolarObjectTreeNode> children =
            new CopyOnWriteArrayList<SolarObjectTreeNode>();

    /**
     * Always returns "root".
     */
    public String getName() {
        return "root";
    }

    /**
     * Always returns null since this is the root node.
     */
    public SolarObjectTreeNode getParent() {
        return null;
    }

    /**
     * Always throws an UnsupportedOperationException.
     */
    public void setParent(SolarObjectTreeNode parent) {
        // Throwing here means a root can never be added under another node, because addChild calls
        // setParent first.
        throw new UnsupportedOperationException("Cannot set parent on root node");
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

    /**
     * Always returns null.
     */
    public SolarObject getSolarObject() {
        return null;
    }

    /**
     * Adds a child to this node, thus changing the number of children,
     * setting the parent of the child and updating the ordering.
     *
     * @param node the node to add.
     */
    public void addChild(SolarObjectTreeNode node) {
        // A node added here reports this root as its parent, yet its getPath and getNodePath do
        // not include the root.
        node.setParent(this);
        children.add(node);
    }

    /**
     * Removes a child node from this node.
     *
     * @param node the node to remove.
     */
    public void removeChild(SolarObjectTreeNode node) {
        // Clears the parent before the node leaves the list, so for a short time the node can
        // still be listed with a null parent.
        node.setParent(null);
        children.remove(node);
    }

    /**
     * Empty so that descendants' paths start with their first real SolarObject rather than "root".
     */
    public List<String> getPath() {
        return new LinkedList<String>();
    }

    /**
     * Always returns an empty list.
     */
    public List<SolarObjectTreeNode> getNodePath() {
        return new LinkedList<SolarObjectTreeNode>();
    }

    /**
     * Always returns false.
     */
    public boolean isDescendentOf(SolarObjectTreeNode node) {
        // A root has no ancestors, so no node, not even itself or null, counts as one.
        return false;
    }
}
