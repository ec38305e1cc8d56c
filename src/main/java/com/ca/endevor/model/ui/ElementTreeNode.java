/*
 * Wraps one Element as a tree node and reads name, type, version level, signout and processor
 * details straight from it. It also keeps an optional synced local file alongside the element.
 * Identity is the element's full name plus type and version level, and the hash uses the name
 * alone, so equal nodes always hash alike. The tooltip is built from the element's stage data, and
 * the node adapts to BaseElement by handing back the wrapped element.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;

/**
 * @category Endevor nodes
 * 
 *           Tree node representing actual element.
 */
public class ElementTreeNode extends EndevorTreeNode implements IElementTreeNode, IAdaptable {
	/**
	 * Set by the constructor through setElement; every delegating getter dereferences it.
	 */
	private Element element;
	/** local file null is no file ever synced */
	private IFile localFile = null;

	public ElementTreeNode(Element from) {
		setElement(from);
	}

	@Override
	public final boolean equals(Object object) {
		if (object instanceof ElementTreeNode) {
			ElementTreeNode elementNode = (ElementTreeNode) object;
			// When this node's own type or version level is null, the node never compares equal,
			// not even to itself.
			if (getType() == null || getVerlevel() == null) {
				return false;
			}
			// Name, type and version level must all match. Two nodes that differ only in version
			// level are distinct, so setChild keeps both.
			if (getNodeName().equals(elementNode.getNodeName())
					&& getType().equals(elementNode.getType())
					&& getVerlevel().equals(elementNode.getVerlevel()))
				return true;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// A null name hashes to 0. Hashing the name alone stays consistent with equals, which
		// needs equal names.
		return getNodeName() == null ? 0 : getNodeName().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.IElementTreeNode#getLocalFile()
	 */
	@Override
	public IFile getLocalFile() {
		return localFile;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.IElementTreeNode#setLocalFile(org.eclipse.core
	 * .resources.IFile)
	 */
	@Override
	public void setLocalFile(IFile localFile) {
		this.localFile = localFile;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.IElementTreeNode#getVerlevel()
	 */
	public String getVerlevel() {
		return element.getVvll();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.IElementTreeNode#getSignout()
	 */
	public String getSignout() {
		return element.getSignout();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.IElementTreeNode#getCCID()
	 */
	public final String getCCID() {
		return element.getCCID();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.IElementTreeNode#isUsingComponents()
	 */
	public final boolean isUsingComponents() {
		return element.isUsingComponents();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.IElementTreeNode#isNosource()
	 */
	public final boolean isNosource() {
		return element.isNosource();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.IElementTreeNode#getType()
	 */
	public final String getType() {
		return element.getType().getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.IElementTreeNode#getProcName()
	 */
	public final String getProcName() {
		return element.getProcName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.IElementTreeNode#getProcGroupName()
	 */
	public final String getProcGroupName() {
		return element.getProcGroupName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.IElementTreeNode#getLlUpdateTime()
	 */
	public final String getLlUpdateTime() {
		return element.getElmLastLLDate();
	}

	/**
	 * @return Element instance.
	 */
	public final Element getElement() {
		return element;
	}

	/**
	 * @param from
	 *            - element to set.
	 */
	public final void setElement(Element from) {
		this.element = from;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.EndevorTreeNode#getToolTip()
	 */
	@Override
	public final String getToolTip() {
		// A null or empty stage name leaves the name segment out, so the tooltip shows only the
		// stage id and number.
		if (element.getBean().getStgName() == null || element.getBean().getStgName().equals(""))
			return Messages.ElementTreeNode_StageIdString + element.getBean().getStgId()
				+ Messages.ElementTreeNode_StageNumberString + element.getBean().getStgNum();
		else
			return Messages.ElementTreeNode_StageIdString + element.getBean().getStgId()
			+ Messages.ElementTreeNode_StageNumberString + element.getBean().getStgNum()
			+ Messages.ElementTreeNode_StageNameString + element.getBean().getStgName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.EndevorTreeNode#getNodeName()
	 */
	@Override
	public String getNodeName() {
		// The element's full name is what equals, hashCode and the parent's name-based lookups and
		// removals compare.
		return element.getFullName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class adapter) {
		// Adapter requests for any class other than BaseElement fall through to the base node,
		// which answers only IContributorResourceAdapter.
		if (adapter == BaseElement.class)
			return getElement();
		else
			return super.getAdapter(adapter);
	}

}
