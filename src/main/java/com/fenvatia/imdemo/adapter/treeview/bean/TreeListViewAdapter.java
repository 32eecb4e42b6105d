/*
 * Builds and displays an expandable tree from a flat bean list. buildNodes links nodes by id and
 * pId, orders them depth-first in mAllNodes and copies the visible ones to mNodes, which backs
 * getCount, getItem and getView. A click toggles the node, refilters and then calls the listener.
 * notifyDataSetChanged rebuilds only when the list contents differ from the snapshot taken at the
 * last build.
 */
package com.fenvatia.imdemo.adapter.treeview.bean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可展开收起的树形列表。数据项的 id、pId、label 字段按名字读出建成节点，
 * 列表只显示上级都展开的节点；点一个节点切换它的展开状态并通知监听者
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	protected Context mContext;
	/**
	 * 全部节点，先序排列
	 */
	protected List<Node> mAllNodes = new ArrayList<Node>();
	/**
	 * 当前可见的节点
	 */
	protected List<Node> mNodes = new ArrayList<Node>();
	/**
	 * Held by reference, so the caller may change this list and call notifyDataSetChanged to
	 * rebuild.
	 */
	private List<T> mDatas;
	/**
	 * 建树时的数据项，数据列表换了内容时据此重建
	 */
	private List<T> mBuiltDatas = new ArrayList<T>();
	private int mDefaultExpandLevel;
	private OnTreeNodeClickListener onTreeNodeClickListener;

	/**
	 * @param defaultExpandLevel 层级小于它的节点默认展开
	 */
	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalAccessException {
		mContext = context;
		mDatas = datas;
		mDefaultExpandLevel = defaultExpandLevel;
		buildNodes();
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taken before the toggle, because expandOrCollapse refills mNodes; the listener
				// gets this node and its old position.
				Node node = mNodes.get(position);
				expandOrCollapse(position);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	private void buildNodes() throws IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		for (T t : mDatas) {
			// id and pId must be numeric fields; String.valueOf turns a null label into the text
			// null.
			nodes.add(new Node(getInt(t, "id"), getInt(t, "pId"), String.valueOf(getValue(t, "label")), t));
		}
		// pId 等于某个节点 id 的挂到那个节点下，找不到上级的是根
		Map<Integer, Node> byId = new HashMap<Integer, Node>();
		for (Node n : nodes) {
			// When ids repeat, the first bean keeps the id as a parent target.
			if (!byId.containsKey(n.getId())) {
				byId.put(n.getId(), n);
			}
		}
		List<Node> roots = new ArrayList<Node>();
		for (Node n : nodes) {
			Node p = byId.get(n.getpId());
			// The ancestor check stops cycles. With A.pId = B and B.pId = A, A is linked under B;
			// B then finds A already beneath it and becomes a root.
			if (p != null && p != n && !isAncestor(n, p)) {
				n.setParent(p);
				p.getChildren().add(n);
			} else {
				roots.add(n);
			}
		}
		// A rebuild makes new Node objects, so expansion state returns to the defaults.
		mAllNodes.clear();
		for (Node root : roots) {
			addNode(root);
		}
		mBuiltDatas = new ArrayList<T>(mDatas);
		filterVisibleNodes();
	}

	private boolean isAncestor(Node node, Node p) {
		for (Node a = p; a != null; a = a.getParent()) {
			if (a == node) {
				return true;
			}
		}
		return false;
	}

	private void addNode(Node node) {
		mAllNodes.add(node);
		// Parents are linked before this runs, so getLevel is correct here; a default level of 1
		// expands only roots.
		if (node.getLevel() < mDefaultExpandLevel) {
			node.setExpand(true);
		}
		for (Node child : node.getChildren()) {
			addNode(child);
		}
	}

	private void filterVisibleNodes() {
		mNodes.clear();
		for (Node node : mAllNodes) {
			if (node.isVisible()) {
				mNodes.add(node);
			}
		}
	}

	private static Object getValue(Object bean, String name) throws IllegalAccessException {
		// Climbs the superclass chain so fields declared in a parent class are found;
		// setAccessible opens private fields.
		for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(bean);
			} catch (NoSuchFieldException e) {
				// 在父类里找
			}
		}
		throw new IllegalAccessException(bean.getClass().getName() + " has no field " + name);
	}

	private static int getInt(Object bean, String name) throws IllegalAccessException {
		return ((Number) getValue(bean, name)).intValue();
	}

	/**
	 * 切换一个有子节点的节点的展开状态
	 */
	public void expandOrCollapse(int position) {
		Node node = mNodes.get(position);
		if (node != null && !node.isLeaf()) {
			node.setExpand(!node.isExpand());
			filterVisibleNodes();
			// Calls the base method directly, skipping this class's rebuild check, since only
			// visibility changed.
			super.notifyDataSetChanged();
		}
	}

	/**
	 * 数据列表换了内容时重建节点
	 */
	@Override
	public void notifyDataSetChanged() {
		// List.equals compares element by element, so editing a bean in place without changing the
		// list does not rebuild.
		if (!mBuiltDatas.equals(mDatas)) {
			try {
				buildNodes();
			} catch (IllegalAccessException e) {
				// On failure the old nodes stay and the view is still refreshed.
				e.printStackTrace();
			}
		}
		super.notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 按层级缩进
		int indent = (int) (node.getLevel() * 24 * mContext.getResources().getDisplayMetrics().density);
		convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(),
				convertView.getPaddingBottom());
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
