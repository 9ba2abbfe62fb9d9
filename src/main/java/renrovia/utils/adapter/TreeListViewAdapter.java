/*
 * Turns a list of annotated beans into a linked tree of Node objects and shows it as a flat list.
 * It reads each bean's tagged fields by reflection, links each node to every node whose id equals
 * its pId, and expands nodes above the default level. It then flattens the roots, plus the
 * children of expanded nodes, into the visible list. Every change to the tree goes through
 * refresh, which rebuilds that visible list and tells the ListView. Row positions index the
 * visible list, so positions change after each expand, collapse or added child.
 */
package renrovia.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import renrovia.utils.Node;
import renrovia.utils.annotation.AddChild;
import renrovia.utils.annotation.TreeNodeChecked;
import renrovia.utils.annotation.TreeNodeId;
import renrovia.utils.annotation.TreeNodeLabel;
import renrovia.utils.annotation.TreeNodePid;
import renrovia.utils.annotation.TreeNodeSFMC;
import renrovia.utils.annotation.TreeNodeTarget;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Tree list over beans whose fields carry the TreeNode* annotations. The list shows the roots and
 * the children of every expanded node. A row click expands or collapses a node that has children
 * and is then passed to the OnTreeNodeClickListener, so the ListView needs no listener of its own.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    private List<Node> mRootNodes = new ArrayList<>();
    /**
     * Rebuilt as a new list on each refresh, in depth-first order, so a position stays valid only
     * until the next refresh.
     */
    private List<Node> mNodes = new ArrayList<>();   //可见节点
    /**
     * The highest id seen so far. addExtraNode adds one to it, so added nodes get ids above every
     * bean's id.
     */
    private int maxId = 0;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /**
     * Installs its own item click listener on the ListView, replacing any earlier one. Reflection
     * failures on a bean surface as IllegalAccessException.
     */
    public TreeListViewAdapter(Context context, ListView listView, List<?> datas, int defaultExpandLevel) throws IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        List<Node> nodes = new ArrayList<>();
        for (Object bean : datas) {
            nodes.add(getNode(bean));
        }
        // Compares every pair of nodes. If two nodes share an id, a child is added to both of
        // their lists, but its parent is the last match.
        for (Node n : nodes) {
            maxId = Math.max(maxId, n.getId());
            for (Node m : nodes) {
                if (n.getpId() == m.getId()) {
                    m.getChildren().add(n);
                    n.setParent(m);
                }
            }
        }
        // Runs after all links are made, because getLevel needs them. For example,
        // defaultExpandLevel 1 expands only roots (level 0 < 1), and 0 expands nothing.
        for (Node n : nodes) {
            if (n.getLevel() < defaultExpandLevel) {
                n.setExpand(true);
            }
            // A node whose pId matches no id becomes a root. Roots keep the order of the data
            // list.
            if (n.getParent() == null) {
                mRootNodes.add(n);
            }
        }
        refresh();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the visible list as it was drawn. Expanding or
                // collapsing changes only the rows below this node, so the listener still gets the
                // node's own row.
                Node node = mNodes.get(position);
                // A leaf has nothing to toggle, but it is still passed on to the listener.
                if (!node.isLeaf()) {
                    node.setExpand(!node.isExpand());
                    refresh();
                }
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(node, position);
                }
            }
        });
    }

    /**
     * Fields the bean lacks keep the defaults of 0, null and false.
     */
    private Node getNode(Object bean) throws IllegalAccessException {
        int id = 0;
        int pId = 0;
        String label = null;
        String targetID = null;
        boolean isChecked = false;
        String SFMC = null;
        String addChild = null;
        // Only fields declared in the bean's own class are read, not inherited ones. A field
        // carrying several tags counts only for the first tag in this else-if order.
        for (Field field : bean.getClass().getDeclaredFields()) {
            // Lets private bean fields be read.
            field.setAccessible(true);
            if (field.getAnnotation(TreeNodeId.class) != null) {
                // getInt and getBoolean need matching primitive fields. A field of another type
                // throws IllegalArgumentException.
                id = field.getInt(bean);
            } else if (field.getAnnotation(TreeNodePid.class) != null) {
                pId = field.getInt(bean);
            } else if (field.getAnnotation(TreeNodeLabel.class) != null) {
                label = (String) field.get(bean);
            } else if (field.getAnnotation(TreeNodeTarget.class) != null) {
                targetID = (String) field.get(bean);
            } else if (field.getAnnotation(TreeNodeChecked.class) != null) {
                isChecked = field.getBoolean(bean);
            } else if (field.getAnnotation(TreeNodeSFMC.class) != null) {
                SFMC = (String) field.get(bean);
            } else if (field.getAnnotation(AddChild.class) != null) {
                addChild = (String) field.get(bean);
            }
        }
        return new Node(id, pId, label, targetID, isChecked, SFMC, addChild);
    }

    /**
     * Adds a child to the visible node at position, after its existing children, and expands it.
     * The parent keeps its position, so this can be called repeatedly with the same one.
     */
    public void addExtraNode(int position, String label, String targetID, boolean isChecked, String SFMC, String addChild) {
        // The position is in the visible list, so the parent must currently be shown.
        Node parent = mNodes.get(position);
        maxId++;
        Node node = new Node(maxId, parent.getId(), label, targetID, isChecked, SFMC, addChild);
        node.setParent(parent);
        // Appended after existing children. Expanding the parent right after makes the new child
        // visible at once.
        parent.getChildren().add(node);
        parent.setExpand(true);
        refresh();
    }

    /**
     * For example, root A is expanded with children B and C, and B is collapsed with child D. The
     * rows are then A, B, C.
     */
    private void refresh() {
        mNodes = new ArrayList<>();
        addVisible(mRootNodes);
        notifyDataSetChanged();
    }

    private void addVisible(List<Node> nodes) {
        for (Node n : nodes) {
            mNodes.add(n);
            if (n.isExpand()) {
                addVisible(n.getChildren());
            }
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever rows are expanded or collapsed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getConvertView(mNodes.get(position), position, convertView, parent);
    }

    /**
     * Subclasses build each row from its node; getLevel can drive indentation.
     */
    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
