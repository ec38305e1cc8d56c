/*
 * Base for the nodes of the Endevor tree. It holds a node's child list and parent link, compares
 * nodes by runtime class and name, and supplies empty property-sheet and adapter defaults.
 * setChild returns an existing equal child rather than adding a second one. A reload runs in a set
 * order. First, refresh() flags the node and every descendant. Next, setChild is called for each
 * child still present, which clears the flag on the match. Last, refreshFinished() drops children
 * still flagged and recurses into the rest.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.model.IProcessIndicationElement;
import com.ca.endevor.model.Project;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IContributorResourceAdapter;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public abstract class EndevorTreeNode implements IEndevorTreeNode, IPropertySource, IAdaptable, IProcessIndicationElement {
	/**
	 * Descriptors offered to the property sheet; subclasses fill this list, and it starts empty.
	 */
	protected Vector<IPropertyDescriptor> m_descriptors = new Vector<IPropertyDescriptor>();
	public static final String C_INFO = "Info";

	/** Children of the endevor tree node. */
	private LinkedList<IEndevorTreeNode> children = null;
	/** Parent of the endevor tree node. */
	private IEndevorTreeNode parent = null;
	/**
	 * Set by refresh() and cleared by refreshed() or refreshFinished(). A child still set when its
	 * parent finishes is treated as gone and removed.
	 */
	private boolean isRefreshing = false;

	/**
	 * Constructor
	 */
	public EndevorTreeNode() {
		children = new LinkedList<IEndevorTreeNode>();
	}

	public abstract String getNodeName();

	public abstract String getToolTip();

	/**
	 * Recreates the list if it is null, so callers always get a list to add to.
	 */
	public LinkedList<IEndevorTreeNode> getChildren() {
		if (children == null)
			children = new LinkedList<IEndevorTreeNode>();
		return children;
	}

	/**
	 * Appends at the end, with no sorting.
	 */
	public final IEndevorTreeNode setChild(IEndevorTreeNode child) {
		return setChild(child, false);
	}

	/**
	 * Adds the child unless an equal child already exists, in which case the
	 * existing child is marked as refreshed and returned. With sort set, the
	 * child is inserted in name order.
	 */
	public final IEndevorTreeNode setChild(IEndevorTreeNode child, boolean sort) {
		// Counts existing children whose names sort before the new one; that count is the insert
		// position. Given children "A" and "C", adding "B" counts only "A", so "B" goes in at
		// index 1, giving A, B, C.
		int index = 0;
		if (hasChildren()) {
			Iterator<IEndevorTreeNode> tempChildren = getChildren().iterator();
			while (tempChildren.hasNext()) {
				IEndevorTreeNode childNode = tempChildren.next();
				// Matching uses the existing child's equals, so for element nodes name, type and
				// version level decide. The match is marked refreshed, which keeps it through
				// refreshFinished, and the new object is dropped.
				if (childNode.equals(child)) {
					childNode.refreshed();
					return childNode;
				} else {
					if (sort && (childNode.getNodeName().compareTo(child.getNodeName())) < 0)
						index++;
				}
			}
		}
		// Only a newly added child gets its parent set here.
		child.setParent(this);
		if (sort)
			getChildren().add(index, child);
		else
			getChildren().add(child);
		return child;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.IEndevorTreeNode#replaceChild(com.ca.endevor.model
	 * .ui.IEndevorTreeNode)
	 */
	public final void replaceChild(IEndevorTreeNode child) {
		// Swaps in the new child at the position of the first equal child, keeping order; nothing
		// happens when no child matches.
		for (int i = 0; i < children.size(); i++) {
			IEndevorTreeNode oldChild = children.get(i);
			if (oldChild.equals(child)) {
				children.remove(i);
				children.add(i, child);
				child.setParent(this);

				break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.IEndevorTreeNode#getParent()
	 */
	public IEndevorTreeNode getParent() {
		return this.parent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ca.endevor.model.ui.IEndevorTreeNode#setParent(com.ca.endevor.model.ui.
	 * IEndevorTreeNode)
	 */
	public void setParent(IEndevorTreeNode parent) {
		this.parent = parent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object) {
		// Nodes of different runtime classes never match, even when they share a name; two null
		// names count as equal.
		if (object == null || !(object instanceof EndevorTreeNode)
				|| !(getClass().equals(object.getClass())))
			return false;
		EndevorTreeNode node = (EndevorTreeNode) object;
		if ((getNodeName() == null && node.getNodeName() == null)
				|| (getNodeName() != null && getNodeName().equals(node.getNodeName())))
			return true;
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * @return true if children exists.
	 */
	public final boolean hasChildren() {
		boolean hasChildren = false;

		if (children != null && children.size() > 0) {
			hasChildren = true;
		}

		return hasChildren;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.IEndevorTreeNode#isChild()
	 */
	public final boolean isChild() {
		if (this.parent != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns the child with the given name.
	 * 
	 * @param name
	 *            - of the child node to find.
	 * 
	 * @return child with the given name.
	 */
	public IEndevorTreeNode findChild(String name) {
		// Returns the first child whose name equals the given one exactly, or null when none does.
		if (hasChildren()) {
			Iterator<IEndevorTreeNode> iterator = this.children.iterator();

			while (iterator.hasNext()) {
				IEndevorTreeNode child = iterator.next();

				if (child.getNodeName().equals(name)) {
					return child;
				}
			}
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// Copies the descriptors into a new array on each call.
		return m_descriptors.toArray(new IPropertyDescriptor[m_descriptors.size()]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java
	 * .lang.Object)
	 */
	public Object getPropertyValue(Object id) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(java.
	 * lang.Object)
	 */
	public boolean isPropertySet(Object id) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(java.
	 * lang.Object)
	 */
	public void resetPropertyValue(Object id) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang
	 * .Object, java.lang.Object)
	 */
	public void setPropertyValue(Object id, Object value) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		// The node serves as its own contributor resource adapter; any other adapter class gets
		// null.
		if (adapter == IContributorResourceAdapter.class)
			return this;
		else
			return null;
	}

	/**
	 * Clears flagged children depth-first: a flagged child's own flagged descendants go first,
	 * then the child itself is removed by name.
	 */
	public void removeUnrefreshedChildren() {
		for (int i = 0; i < children.size(); i++) {
			IEndevorTreeNode child = children.get(i);

			if (child.isRefreshing()) {
				child.removeUnrefreshedChildren();
				removeChild(child);
				// the list shrank, so look at the same index again
				i--;
			}
		}
	}

	/**
	 * Removes only the first child whose name equals the project's name.
	 */
	public final void removeChild(Project prj) {
		for (int i = 0; i < children.size(); i++) {
			IEndevorTreeNode oldChild = children.get(i);
			if (oldChild.getNodeName().equals(prj.getName())) {
				children.remove(i);
				break;
			}
		}
	}

	private void removeChild(IEndevorTreeNode child) {
		// Removal is by name, so the first child with that name is the one removed.
		removeChild(child.getNodeName());
	}

	/**
	 * Removes the child that has the specified name.
	 * 
	 * @param child
	 *            - name of the child to remove.
	 */
	public final void removeChild(String child) {
		for (int i = 0; i < children.size(); i++) {
			IEndevorTreeNode oldChild = children.get(i);
			if (oldChild.getNodeName().equals(child)) {
				children.remove(i);
				break;
			}
		}
	}

	/**
	 * Drops all children by replacing the list, without touching their parent links.
	 */
	public void resetChildren() {
		children = new LinkedList<IEndevorTreeNode>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.IEndevorTreeNode#refresh()
	 */
	@Override
	public void refresh() {
		// Flags this node before its children, so the whole subtree is marked stale until re-added
		// or finished.
		isRefreshing = true;

		if (hasChildren()) {
			Iterator<IEndevorTreeNode> tempChildren = getChildren().iterator();
			while (tempChildren.hasNext()) {
				IEndevorTreeNode child = tempChildren.next();
				child.refresh();
			}
		}
	}

	@Override
	public boolean isRefreshing() {
		return isRefreshing;
	}

	@Override
	public void refreshed() {
		isRefreshing = false;
	}

	@Override
	public void refreshFinished() {
		// Clears this node's own flag first, so its parent will keep it.
		isRefreshing = false;
		if (hasChildren()) {
			Iterator<IEndevorTreeNode> tempChildren = getChildren().iterator();
			while (tempChildren.hasNext()) {
				IEndevorTreeNode child = tempChildren.next();
				if (child.isRefreshing()) {
					removeChild(child);
					// Removing a child invalidates the running iterator, so the walk restarts at
					// the head. Children already handled are visited again but stay, since their
					// flags are cleared.
					tempChildren = getChildren().iterator();
				} else {
					child.refreshFinished();
				}
			}
		}

	}

	public void resetChildren(LinkedList<IEndevorTreeNode> newChildren) {
		resetChildren();
		// Each child goes through setChild, so children that compare equal collapse into the
		// first, which is marked refreshed.
		newChildren.stream().forEach(child -> {
			setChild(child);
		});
	}
}
