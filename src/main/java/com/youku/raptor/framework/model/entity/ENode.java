/*
 * Tree node for page, module, component and item data, each holding style, layout, data and report
 * entities plus a parent link and an ordered child list. Children are added, replaced and looked
 * up by index or id, and addNode and updateNode point the child's parent here. verify walks the
 * tree and drops any child that is null or fails isValid after its own verification. isValid
 * applies a different rule per level.
 */
package com.youku.raptor.framework.model.entity;

import android.text.TextUtils;

import com.youku.raptor.foundation.utils.Log;

import java.util.ArrayList;

/**
 * 数据抽象对象树节点基类，
 * 具有(parent/node)树状结构。
 * 节点的级别分为Page页面、Module区域、Component组件、Item子项。
 * Item节点必须要有type和有效的data属性，否则为非法节点。
 * 非Item节点有子节点时按子节点判断有效性，没有子节点时必须要有data属性。
 */

public class ENode extends BaseEntity {
    protected String TAG = "ENode";

    public static final int LEVEL_PAGE      = 0; //页面

    public static final int LEVEL_MODULE    = 1; //模块

    public static final int LEVEL_COMPONENT = 2; //组件

    public static final int LEVEL_ITEM      = 3; //子项

    public int level; //view 节点的级别

    public String type = ""; //type字段保存

    public String id;

    public EStyle style; //当前节点样式

    public ELayout layout; //当前节点布局

    public EData data; //当前节点数据

    public EReport report; //统计上报信息

    public ENode parent; //指向父节点

    public ArrayList<ENode> nodes; //指向子节点数组

    public boolean next; //标记是否有下一页

    // 缓存toString结果
    private transient String toString;

    public boolean isPageNode() {
        return level == LEVEL_PAGE;
    }

    public boolean isModuleNode() {
        return level == LEVEL_MODULE;
    }

    public boolean isComponentNode() {
        return level == LEVEL_COMPONENT;
    }

    public boolean isItemNode() {
        return level == LEVEL_ITEM;
    }

    public boolean hasNodes() {
        return (nodes != null && nodes.size() > 0);
    }

    /**
     * A null node is ignored. Duplicates are not checked, so adding the same node twice lists it
     * twice.
     */
    public void addNode(ENode node) {
        if (node == null) {
            return;
        }
        if (nodes == null) {
            nodes = new ArrayList<>();
        }
        nodes.add(node);
        node.parent = this;
    }

    public void addNode(int idx, ENode node) {
        if (node == null) {
            return;
        }
        if (nodes == null) {
            nodes = new ArrayList<>();
        }
        // An index equal to size appends. Any other out-of-range index adds nothing and leaves
        // node.parent unchanged, although the list is still created.
        if (idx >= 0 && idx <= nodes.size()) {
            nodes.add(idx, node);
            node.parent = this;
        }
    }

    public void removeNode(int idx) {
        if (!hasNodes()) {
            return;
        }
        if (idx >= 0 && idx < nodes.size()) {
            nodes.remove(idx);
        }
    }

    public void removeNode(ENode node) {
        if (!hasNodes()) {
            return;
        }
        nodes.remove(node);
    }

    public void updateNode(int idx, ENode node) {
        // Nodes whose level is outside page..item are rejected. Only an existing slot is replaced,
        // so an index equal to size does nothing, unlike addNode.
        if (node == null || !isValidLevel(node.level)) {
            return;
        }
        if (nodes == null) {
            nodes = new ArrayList<>();
        }
        if (idx >= 0 && idx < nodes.size()) {
            nodes.remove(idx);
            nodes.add(idx, node);
            node.parent = this;
        }
    }

    public int getPosInParent() {
        if (parent == null || parent.nodes == null) {
            return -1;
        }
        // Matches by identity, so a different node with the same content returns -1.
        for (int i = 0; i < parent.nodes.size(); i++) {
            if (parent.nodes.get(i) == this) {
                return i;
            }
        }
        return -1;
    }

    public int getPosInParentById() {
        if (parent == null || parent.nodes == null) {
            return -1;
        }
        for (int i = 0; i < parent.nodes.size(); i++) {
            // Matches by id, so the first sibling with the same id wins, and a null id matches the
            // first sibling whose id is also null.
            if (TextUtils.equals(parent.nodes.get(i).id, this.id)) {
                return i;
            }
        }
        return -1;
    }

    public int getChildPosById(String id) {
        if (!hasNodes()) {
            return -1;
        }
        for (int i = 0; i < nodes.size(); i++) {
            if (TextUtils.equals(id, nodes.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    public ENode getChildByPos(int position) {
        if (!hasNodes()) {
            return null;
        }
        if (position >= 0 && position < nodes.size()) {
            return nodes.get(position);
        }
        return null;
    }

    @Override
    public ENode verify() {
        if (isItemNode() || nodes == null) {
            return this;
        }
        // i advances only when the child is kept, because remove(i) slides the next child into
        // slot i. For children valid, invalid, valid: i=0 is kept, the second child is removed,
        // the third moves to 1 and is kept, leaving two.
        for (int i = 0; i < nodes.size();) {
            ENode node = nodes.get(i);
            // Each child is verified before its own isValid is checked, so pruning happens bottom
            // up.
            if (node != null && node.verify().isValid()) {
                ++i;
            } else {
                Log.d(TAG, "remove node: " + node);
                nodes.remove(i);
            }
        }
        return this;
    }

    @Override
    public boolean isValid() {
        boolean flag = true;
        if (this.isItemNode()) {
            // An item needs a non-empty type and valid data; its children are not consulted.
            flag = !TextUtils.isEmpty(type) && data != null && data.isValid();
        } else if (isValidLevel(level)) {
            final int size = nodes == null ? 0 : nodes.size();
            if (size > 0) {
                int i = 0;
                // Counts the leading run of valid children and stops at the first null or invalid
                // one. For children valid, invalid, valid, i is 1: a page or module passes, while
                // a component fails because it needs i equal to size.
                while (i < size && nodes.get(i) != null && nodes.get(i).isValid()) {
                    i++;
                }
                flag = isComponentNode() ? i == size : i > 0;
            } else {
                // A non-item node with no children passes when data is present, without checking
                // data.isValid.
                flag = data != null;
            }
        } else {
            flag = false;
        }
        if (!flag) {
            Log.d(TAG, "invalid node: " + this);
        }
        return flag;
    }

    @Override
    public String toString() {
        // The string is cached on the first call, so it keeps the level, id and type from that
        // moment.
        if (!TextUtils.isEmpty(toString)) {
            return toString;
        }
        toString = getLevelName(level) + "[ID-" + id + "|TYPE-" + type + "]";
        return toString;
    }

    public static boolean isComponentNodeAndChildrenLayoutValid(ENode node) {
        return (node != null && node.hasNodes() && isChildrenLayoutValid(node));
    }

    public static boolean isChildrenLayoutValid(ENode node) {
        // Recursion ends at childless items, which need a valid layout. Any other node passes only
        // if every child passes, and a node with an empty child list passes.
        if (node.level == ENode.LEVEL_ITEM && !node.hasNodes()) {
            return node.layout != null && node.layout.isValid();
        }
        for (ENode childNode : node.nodes) {
            if (!isChildrenLayoutValid(childNode)) {
                return false;
            }
        }
        return true;
    }

    public static String getLevelName(int level) {
        // An unknown level gives an empty name.
        String name = "";
        switch (level) {
            case LEVEL_PAGE:
                name = "PageNode";
                break;
            case LEVEL_MODULE:
                name = "ModuleNode";
                break;
            case LEVEL_COMPONENT:
                name = "ComponentNode";
                break;
            case LEVEL_ITEM:
                name = "ItemNode";
                break;
            default:
                break;
        }
        return name;
    }

    public static boolean isValidLevel(int level) {
        return (level >= LEVEL_PAGE && level <= LEVEL_ITEM);
    }

}
