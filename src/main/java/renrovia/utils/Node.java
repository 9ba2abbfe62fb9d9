/*
 * Holds one tree entry's values and its links to its parent and its children, and works out its
 * depth by walking up the parent links. Only expand state, checked state, addChild and the parent
 * link change after construction. Children are added from outside through the list that
 * getChildren returns.
 */
package renrovia.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the region tree, built from an OrgBean. A node whose children have not been
 * loaded yet has none, so it counts as a leaf.
 */
public class Node {
    private int id;
    private int pId;
    private String label;
    private String targetID;
    private boolean isChecked;
    private String SFMC;
    private String addChild;
    /**
     * New nodes start collapsed, so their children stay hidden until someone calls
     * setExpand(true).
     */
    private boolean isExpand = false;
    private Node parent;
    /**
     * Starts empty. getChildren returns this same list, so the adapter builds the tree by adding
     * to it directly.
     */
    private List<Node> children = new ArrayList<>();

    public Node(int id, int pId, String label, String targetID, boolean isChecked, String SFMC, String addChild) {
        this.id = id;
        this.pId = pId;
        this.label = label;
        this.targetID = targetID;
        this.isChecked = isChecked;
        this.SFMC = SFMC;
        this.addChild = addChild;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getLabel() {
        return label;
    }

    public String getTargetID() {
        return targetID;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getSFMC() {
        return SFMC;
    }

    public String getAddChild() {
        return addChild;
    }

    public void setAddChild(String addChild) {
        this.addChild = addChild;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    /**
     * Roots are level 0; each generation adds 1.
     */
    public int getLevel() {
        // Counts the steps to the root through recursion. For example, a node whose parent's
        // parent has no parent is at level 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }
}
