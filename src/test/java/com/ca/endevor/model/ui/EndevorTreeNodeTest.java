/*
 * Replays a tree refresh on a RootTreeNode with named test nodes. After refresh, setChild with an
 * existing name returns the node already there and clears its refreshing mark. Nodes not set again
 * keep the mark until removeUnrefreshedChildren or refreshFinished drops them.
 */
package com.ca.endevor.model.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** A rebuild of the tree keeps the nodes set again and drops the others. */
public class EndevorTreeNodeTest {

	static class Node extends EndevorTreeNode {
		private final String name;

		Node(String name) {
			this.name = name;
		}

		@Override
		public String getNodeName() {
			return name;
		}

		@Override
		public String getToolTip() {
			return name;
		}
	}

	/**
	 * Renders the children with a star for each node still refreshing and nests grandchildren, for
	 * example "(A(A1* A2) D)".
	 */
	private static String names(IEndevorTreeNode node) {
		StringBuilder sb = new StringBuilder();
		for (IEndevorTreeNode child : node.getChildren()) {
			sb.append(child.getNodeName()).append(child.isRefreshing() ? "*" : "").append(child.hasChildren() ? names(child) : "").append(' '); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return "(" + sb.toString().trim() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	// root with A (A1, A2), B, C, D
	private static RootTreeNode tree() {
		RootTreeNode root = new RootTreeNode();
		IEndevorTreeNode a = root.setChild(new Node("A")); //$NON-NLS-1$
		a.setChild(new Node("A1")); //$NON-NLS-1$
		a.setChild(new Node("A2")); //$NON-NLS-1$
		for (String n : new String[] {"B", "C", "D"}) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			root.setChild(new Node(n));
		}
		// Marks every node at every depth as refreshing, as the stars on A1, B and C in the later
		// assert show.
		root.refresh();
		return root;
	}

	@Test
	public void removeUnrefreshedThenFinish() {
		RootTreeNode root = tree();
		IEndevorTreeNode a = root.getChildren().get(0);
		assertSame(a, root.setChild(new Node("A"))); //$NON-NLS-1$
		a.setChild(new Node("A2")); //$NON-NLS-1$
		root.setChild(new Node("D")); //$NON-NLS-1$
		assertEquals("(A(A1* A2) B* C* D)", names(root)); //$NON-NLS-1$
		// Removes B and C but keeps A1, so only the root's own children are pruned here.
		// refreshFinished then removes A1 and clears the root's flag.
		root.removeUnrefreshedChildren();
		assertEquals("(A(A1* A2) D)", names(root)); //$NON-NLS-1$
		root.refreshFinished();
		assertEquals("(A(A2) D)", names(root)); //$NON-NLS-1$
		assertFalse(root.isRefreshing());
	}

	@Test
	public void finishAloneDropsEveryStaleNode() {
		RootTreeNode root = tree();
		root.setChild(new Node("C")); //$NON-NLS-1$
		// Without removeUnrefreshedChildren, refreshFinished alone drops A with its children, B
		// and D.
		root.refreshFinished();
		assertEquals("(C)", names(root)); //$NON-NLS-1$
	}
}
