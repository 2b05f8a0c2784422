/*
 * Swing tree model that builds its nodes on demand from a configuration handler instead of storing
 * a node hierarchy. In sources mode the root's children are the handler's settings list. In groups
 * mode they are group names, and each name expands to config.getGroup(name). getChild wraps each
 * child object in a DefaultMutableTreeNode and caches it by user object, so repeated calls return
 * the same node and tree paths and selection stay stable. switchMode clears that cache and fires a
 * structure change from the root.
 */
package ssg.tools.easyconfig.models;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import ssg.tools.easyconfig.data.NSetting;
import ssg.tools.easyconfig.data.NSettingSource;
import ssg.tools.easyconfig.data.handler.IConfigurationHandler;

public class ConfigurationTreeModel extends DefaultTreeModel {
	public static final int MODE_UNKNOWN = -1;
	public static final int MODE_SOURCES = 0;
	public static final int MODE_GROUPS = 1;
			
	/**
	 * Keyed by user object through equals and hashCode, so two equal settings share one node; the
	 * root handler is entered at construction.
	 */
	Map<Object, DefaultMutableTreeNode> cache = new HashMap<Object, DefaultMutableTreeNode>();
	IConfigurationHandler config;
	
	private int mode = MODE_SOURCES;

	public ConfigurationTreeModel(IConfigurationHandler config) {
		super(new DefaultMutableTreeNode(config));
		this.config = config;
		cache.put(config, (DefaultMutableTreeNode) getRoot());
	}

	@Override
	public Object getChild(Object parent, int index) {
		// The parent may be a TreePath, a node or a raw user object; each is reduced to its user
		// object before the child list is chosen.
		Object obj = getUserObject(parent);
		if (obj instanceof IConfigurationHandler) {
			switch (getMode()) {
				case MODE_SOURCES:
					obj = ((IConfigurationHandler) obj).getSettings().get(index);
					break;
				case MODE_GROUPS:
					obj = ((IConfigurationHandler) obj).getGroups().get(index);
					break;
				default:
					break;
			}
		} else if (obj instanceof NSettingSource) {
			obj = ((NSettingSource) obj).getSettings().get(index);
		} else if (obj instanceof String && getMode() == MODE_GROUPS) {
			// Group names are resolved against the root handler, whatever node the string sits
			// under.
			obj = config.getGroup((String) obj).get(index);
		} else {
			return null;
		}
		if (cache.containsKey(obj)) {
			return cache.get(obj);
		}
		DefaultMutableTreeNode tn = new DefaultMutableTreeNode(obj);
		cache.put(obj, tn);
		return tn;
	}

	@Override
	public int getChildCount(Object parent) {
		Object obj = getUserObject(parent);
		if (obj instanceof IConfigurationHandler) {
			switch (getMode()) {
				case MODE_SOURCES:
					return ((IConfigurationHandler) obj).getSettings().size();
				case MODE_GROUPS:
					return ((IConfigurationHandler) obj).getGroups().size();
				default:
					return 0;
			}
		} else if (obj instanceof NSettingSource) {
			return ((NSettingSource) obj).getSettings().size();
		} else if (obj instanceof String && getMode() == MODE_GROUPS) {
			return config.getGroup((String) obj).size();
		} else {
			return -1;
		}
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		Object obj = getUserObject(parent);
		// children are given as the tree nodes that getChild returns
		child = getUserObject(child);
		if (obj instanceof IConfigurationHandler) {
			if (getMode() == MODE_GROUPS) {
				return ((IConfigurationHandler) obj).getGroups().indexOf(child);
			}
			return ((IConfigurationHandler) obj).getSettings().indexOf(child);
		} else if (obj instanceof NSettingSource) {
			return ((NSettingSource) obj).getSettings().indexOf(child);
		} else if (obj instanceof String && getMode() == MODE_GROUPS) {
			return config.getGroup((String) obj).indexOf(child);
		} else {
			return -1;
		}
	}

	/**
	 * Passing null empties the whole cache; otherwise only the entry for that object's user object
	 * is dropped, so the next getChild creates a new node for it.
	 */
	public void clearCache(Object obj) {
		if (obj != null) {
			obj = getUserObject(obj);
			if (obj != null) {
				cache.remove(obj);
			}
		} else {
			cache.clear();
		}
	}

	/**
	 * Only nodes wrapping an NSetting are leaves; handlers, setting sources and group names count
	 * as expandable even when they are empty.
	 */
	@Override
	public boolean isLeaf(Object node) {
		return getSetting(node) != null;
	}

	public static Object getUserObject(Object obj) {
		if (obj instanceof TreePath) {
			obj = ((TreePath) obj).getLastPathComponent();
		}
		if (obj instanceof DefaultMutableTreeNode) {
			return ((DefaultMutableTreeNode) obj).getUserObject();
		} else {
			return obj;
		}
	}

	NSettingSource getSettingSource(Object obj) {
		obj = getUserObject(obj);
		if (obj instanceof NSettingSource) {
			return (NSettingSource) obj;
		} else {
			return null;
		}
	}

	NSetting getSetting(Object obj) {
		obj = getUserObject(obj);
		if (obj instanceof NSetting) {
			return (NSetting) obj;
		} else {
			return null;
		}
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * switch between MODE_SOURCES and MODE_GROUPS
	 * @param nextMode - MODE_SOURCES, MODE_GROUPS or MODE_UNKNOWN for switching any possible mode
	 */
	public void switchMode(int nextMode) {
		if (nextMode != MODE_UNKNOWN) {
			this.mode = nextMode;
		} else {
			if (mode == MODE_SOURCES) {
				mode = MODE_GROUPS;
			} else {
				mode = MODE_SOURCES;
			}
		}
		// The cached nodes belong to the previous layout, so they are discarded before listeners
		// are told to reload from the root.
		clearCache(null);
		this.fireTreeStructureChanged(getRoot(), new TreePath(getRoot()).getPath(), null, null);
	}
}
