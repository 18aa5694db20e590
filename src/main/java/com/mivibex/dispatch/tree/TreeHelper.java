/*
 * Builds and maintains a flat, display-ordered tree of Node objects from any bean type.
 * convertData2Nodes reads the fields named id, pId, name and userEntity by reflection, links
 * parents to children by comparing every pair of nodes, and sets icons. getSortedNodes walks down
 * from each root so that every node is listed after its parent, and expands nodes down to the
 * requested level. filterVisibleNode picks the rows to show from that list, and setNodeChecked
 * pushes a check state down to all descendants and then re-evaluates each ancestor in turn.
 */
package com.mivibex.dispatch.tree;

import com.mivibex.mcu.R;
import com.mivibex.usermanager.UserObserver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TreeHelper {
    /**
     * 过滤出可见的节点（根节点或父节点已展开的节点），并设置图标
     *
     * @param datas 所有节点
     * @return 可见的节点
     */
    public static List<Node> filterVisibleNode(List<Node> datas) {
        List<Node> result = new ArrayList<>();
        for (Node node : datas) {
            if (node.isRoot() || node.isParentExpand()) {
                // Icons are reset on every filter pass, so they follow the current expand state.
                setNodeIcon(node);
                result.add(node);
            }
        }
        return result;
    }


    /**
     * 传入我们的普通bean，转化为我们排序后的Node
     *
     * @param datas              源数据
     * @param defaultExpandLevel 默认展开层级，0则代表全部都不展开，1：代表只展开第一层
     * @return 返回排序后的node数据
     */
    public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel, boolean hideChecked) throws IllegalAccessException, IllegalArgumentException {

        List<Node> result = new ArrayList<>();
        List<Node> nodes = convertData2Nodes(datas, hideChecked);
        List<Node> rootNodes = getRootNodes(nodes);

        for (Node node : rootNodes) {
            // Roots start at level 1, so defaultExpandLevel 0 expands nothing, 1 expands only the
            // roots, and 2 expands the roots and their children.
            addNode(result, node, defaultExpandLevel, 1);
        }

        return result;
    }

    /**
     * 把一个节点上的所有的内容都挂上去
     */
    private static void addNode(List<Node> nodes, Node rootNode, int defaultExpandLeval, int currentLevel) {

        nodes.add(rootNode);
        // Nodes are only ever set to expanded here, so a node that is already expanded stays
        // expanded.
        if (defaultExpandLeval >= currentLevel) {
            rootNode.setExpand(true);
        }

        // Recursing child by child gives pre-order: a parent, then each child's whole subtree
        // before the next sibling.
        if (rootNode.isLeaf()) return;
        for (int i = 0; i < rootNode.getChildrenNodes().size(); i++) {
            addNode(nodes, rootNode.getChildrenNodes().get(i), defaultExpandLeval, currentLevel + 1);
        }

    }

    /**
     * 将根节点放入集合
     */
    public static List<Node> getRootNodes(List<Node> nodes) {
        List<Node> root = new ArrayList<>();
        for (Node node : nodes) {
            if (node.isRoot()) root.add(node);
        }
        return root;
    }

    /**
     * 把用户传入的bean转化为Node
     */
    public static <T> List<Node> convertData2Nodes(List<T> data, boolean hideChecked) throws IllegalAccessException, IllegalArgumentException {

        List<Node> nodesList = new ArrayList<>();
        for (T t : data) {
            // A bean that lacks these fields gives id and pId of -1 and a null name and entity.
            int id = -1;
            int parentId = -1;
            String name = null;
            Object userEntity = null;
            Node node = null;
            Class<?> clazz = t.getClass();
            // getDeclaredFields returns only the bean class's own fields, so id, pId and similar
            // fields declared in a superclass are not read.
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if ("id".equals(field.getName())) {
                    field.setAccessible(true);
                    // getInt accepts only an int field or a smaller primitive that widens to int;
                    // any other type throws IllegalArgumentException.
                    id = field.getInt(t);
                }
                if ("pId".equals(field.getName())) {
                    field.setAccessible(true);
                    parentId = field.getInt(t);
                }
                if ("name".equals(field.getName())) {
                    field.setAccessible(true);
                    // A name field that is not a String throws ClassCastException.
                    name = (String) field.get(t);
                }
                if ("userEntity".equals(field.getName())) {
                    field.setAccessible(true);
                    userEntity = field.get(t);
                }

                if ("desc".equals(field.getName())) {//暂时不做处理
                }
                if ("length".equals(field.getName())) {//暂时不做处理
                }
            }

            node = new Node(id, parentId, name, userEntity);
            node.setHideChecked(hideChecked);

            nodesList.add(node);
        }


        /*
         * 设置Node间，父子关系;让每两个节点都比较一次，即可设置其中的关系
         */
        for (int i = 0; i < nodesList.size(); i++) {
            Node node = nodesList.get(i);
            for (int j = i + 1; j < nodesList.size(); j++) {
                Node n = nodesList.get(j);
                if (node.getId() == n.getpId()) {
                    node.getChildrenNodes().add(n);
                    n.setParent(node);
                } else if (node.getpId() == n.getId()) {
                    node.setParent(n);
                    n.getChildrenNodes().add(node);
                }
            }
        }
        // 设置图标
        for (Node n : nodesList) {
            setNodeIcon(n);
        }

        return nodesList;
    }

    /**
     * 为Node设置图标
     */
    public static void setNodeIcon(Node n) {
        int defaultNodeIcon = -1;
        boolean flag = false;
        if (n.getChildrenNodes().size() > 0) {
            flag = true;
        }
        // A node whose name matches a user group also counts as a branch, so a group with no child
        // nodes still gets a folder icon.
        if (UserObserver.getUserGroupForName(n.getName()) != null) {
            flag = true;
        }
        // 设置图标
        if (flag && n.isExpand()) {
            // Level-0 branches get the same icon whether expanded or collapsed, and deeper
            // branches get an open or closed icon.
            if (n.getLevel() == 0) {
                defaultNodeIcon = R.drawable.contacts_image_dark_blue;
            } else {
                defaultNodeIcon = R.drawable.dispatch_user_list_tree_node_open_image;
            }
            n.setIcon(defaultNodeIcon);
        } else if (flag && !n.isExpand()) {
            if (n.getLevel() == 0) {
                defaultNodeIcon = R.drawable.contacts_image_dark_blue;
            } else {
                defaultNodeIcon = R.drawable.dispatch_user_list_tree_node_close_image;
            }
            n.setIcon(defaultNodeIcon);
        } else {
            // Leaves, which have no children and no matching group, get -1.
            n.setIcon(defaultNodeIcon);
        }
    }


    /**
     * 设置节点是否选中
     */
    public static void setNodeChecked(Node n, boolean isChecked) {
        // 设置节点选中
        n.setChecked(isChecked);
        // 设置所有子节点选中
        setChildrenNodeChecked(n, isChecked);
        // 根据子节点更新所有父节点的选中状态
        setParentNodeChecked(n);
    }

    /**
     * 设置所有子节点选中
     */
    private static void setChildrenNodeChecked(Node n, boolean isChecked) {
        // Sets this node and every descendant to the same state, recursing until it reaches
        // leaves.
        n.setChecked(isChecked);
        if (!n.isLeaf()) {
            for (Node node : n.getChildrenNodes()) {
                setChildrenNodeChecked(node, isChecked);
            }
        }
    }

    /**
     * 子节点全部选中时父节点选中，否则父节点不选中
     */
    private static void setParentNodeChecked(Node n) {
        // Recursion stops at a root, which has no parent to update.
        if (n.isRoot()) {
            return;
        }
        Node parentNode = n.getParent();
        boolean isAllChecked = true;
        // One unchecked sibling clears the parent even if it was checked before. For example, if
        // C1 is checked and C2 unchecked, checking C2 checks their parent, and then the
        // grandparent is evaluated the same way.
        for (Node node : parentNode.getChildrenNodes()) {
            if (!node.isChecked()) {
                isAllChecked = false;
                break;
            }
        }
        if (isAllChecked) {
            parentNode.setChecked(true);
        } else {
            parentNode.setChecked(false);
        }
        setParentNodeChecked(parentNode);
    }
}
