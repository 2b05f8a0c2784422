/*
 * Builds a tree in which each node holds one item, a parent link and an ordered set of child
 * nodes. Nodes compare equal by item alone, so the child set drops duplicate items, and a fresh
 * node can serve as a lookup probe. find searches depth first within a level limit, and path
 * follows parent links back up to list the items from the root down.
 */
package ssg.tools.easyconfig.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Tree<T> {

    /**
     * Static depth limit used by path; matches deeper than this are not found.
     */
    public static int MAX_DEPTH = 1000;

    T item;
    Tree<T> parent;
    /**
     * LinkedHashSet keeps insertion order, which is also the order that find and getChildren
     * visit.
     */
    Set<Tree<T>> children = new LinkedHashSet<Tree<T>>();

    public Tree(T item) {
        this.item = item;
    }

    public Tree(T item, T child) {
        this.item = item;
        addChild(child);
    }

    public Tree(T item, Collection<T> children) {
        this.item = item;
        if (children != null) {
            for (T child : children) {
                addChild(child);
            }
        }
    }

    public Tree(T item, T[] children) {
        this.item = item;
        if (children != null) {
            for (T child : children) {
                addChild(child);
            }
        }
    }

    /**
     * Null items and items already present are ignored; each new child is a leaf node with this
     * node as its parent.
     */
    public void addChild(T child) {
        Tree<T> tt = new Tree<T>(child);
        if (child != null && !children.contains(tt)) {
            tt.parent = this;
            children.add(tt);
        }
    }

    public void removeChild(T child) {
        // children are stored as tree nodes, equal by item
        Tree<T> tt = new Tree<T>(child);
        // Only direct children are removed; equal items deeper down stay.
        if (child != null && children.contains(tt)) {
            children.remove(tt);
        }
    }

    public Collection<T> getChildren() {
        List<T> result = new ArrayList<T>(children.size());
        for (Tree<T> ch : children) {
            result.add(ch.item);
        }
        return result;
    }

    public boolean isChild(T item, int level) {
        Tree<T> tt = find(item, level);
        return tt != null;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /**
     * level is the depth still allowed: 0 checks only this node, and 1 also its children. Example:
     * for a with child b, find(b, 0) is null and find(b, 1) returns b's node. The first match in
     * insertion order wins.
     */
    public Tree<T> find(T child, int level) {
        // below the given level
        if (level < 0) {
            return null;
        }
        if (item != null && item.equals(child)) {
            return this;
        }
        if (hasChildren()) {
            for (Tree<T> tt : children) { // next level
                Tree<T> found = tt.find(child, level - 1);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public List<T> path(T child) {
        Tree<T> tt = find(child, MAX_DEPTH);
        if (tt == null) {
            // When the item is not found, the result holds just that item rather than being empty.
            return Collections.singletonList(child);
        }
        List<T> result = new ArrayList<T>();
        while (tt != null) {
            result.add(0, tt.item);
            tt = tt.parent;
        }
        return result;
    }

    @Override
    public String toString() {
        return item + (!(children.isEmpty()) ? (" [" + children.size() + "] " +  children) : "");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Tree<T> other = (Tree<T>) obj;
        // Parent and children are ignored, so nodes under different parents with equal items are
        // equal.
        if (this.item != other.item && (this.item == null || !this.item.equals(other.item))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 11 * hash + (this.item != null ? this.item.hashCode() : 0);
        return hash;
    }
}
