/*
 * Supplies an Eclipse tree viewer with a System > Subsystem > Environment > Stage > Element
 * hierarchy built from a project's map element list. getElements and the "map" property event both
 * call buildTree, which reuses one shared root node: each call refreshes the root, walks the list
 * in order setting child nodes level by level, then calls removeUnrefreshedChildren and
 * refreshFinished. The provider is registered with the ProjectController singleton from
 * construction until dispose, and with the current input Project between inputChanged calls.
 * Property events pass Project values to the owning view and then reset or refresh the viewer.
 * inputChanged must run before any property event, because viewer is only assigned there.
 */
package com.ca.endevor.ui.views.providers;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.model.ui.EnvironmentTreeNode;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.model.ui.RootTreeNode;
import com.ca.endevor.model.ui.StageTreeNode;
import com.ca.endevor.model.ui.SubSystemTreeNode;
import com.ca.endevor.model.ui.SystemTreeNode;
import com.ca.endevor.ui.views.ElementTreeView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class ElementTreeViewContentProvider implements ITreeContentProvider, PropertyChangeListener {
	/**
	 * Set only in inputChanged; propertyChange dereferences it, so it must have been assigned
	 * first.
	 */
	private TreeViewer viewer = null;
	/**
	 * Created lazily by the first buildTree call and kept afterwards, so every rebuild changes the
	 * same node objects that the viewer already shows.
	 */
	private IEndevorTreeNode root = null;
	private ElementTreeView elementTreeViewToNotify;

	/**
	 * Registers with the ProjectController singleton here; the matching removal is in dispose.
	 */
	public ElementTreeViewContentProvider(ElementTreeView elementTreeView) {
		elementTreeViewToNotify= elementTreeView;
		ProjectController.getInstance().addPropertyChangeListener(this);
	}
	@Override
	public Object[] getChildren(Object parentElement) {
		// Objects that are not IEndevorTreeNode have no children, and null is returned for them.
		if (parentElement instanceof IEndevorTreeNode) {
			return ((IEndevorTreeNode)parentElement).getChildren().toArray();
		}
		return null;
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof IEndevorTreeNode) {
			return ((IEndevorTreeNode)element).getParent();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof IEndevorTreeNode)  {
			return ((IEndevorTreeNode)element).hasChildren();
		}
		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof IProject) {
			Project prj = (Project) inputElement;
			LinkedList<Element> list = prj.fetchMapElementsList();
			Connection source = RepositoryController.getInstance().
					getConnection(prj.getConnection());
            IEndevorTreeNode node = buildTree(list, source);
			return node.getChildren().toArray();
		} else {
			return null;
		}
	}

	@Override
	public void dispose() {
		ProjectController.getInstance().removePropertyChangeListener(this);
	}

	@Override
	public void inputChanged(Viewer parViewer, Object oldInput, Object newInput) {
		// The cast means this provider works only with a TreeViewer.
		this.viewer = (TreeViewer) parViewer;

		// Detaching from the old project stops its events reaching this provider once the viewer
		// shows another project.
		if(oldInput != null) {
			Project old = (Project)oldInput;
			old.removePropertyChangeListener(this);
		}
		if (newInput!=null) {
			Project  newP = (Project) newInput;
			newP.addPropertyChangeListener(this);
			if (this.elementTreeViewToNotify!=null) {
				this.elementTreeViewToNotify.reDrawRequestedElementsDetails(newP);
			}
		}
		

	}

	/**
	 * Recurses depth-first over getChildren, visiting every descendant of the node.
	 */
	protected void removeListenerFrom(IEndevorTreeNode node) {
		Iterator<IEndevorTreeNode> iterator = node.getChildren().iterator();
		while (iterator.hasNext()) {
			IEndevorTreeNode aNode = iterator.next();
			removeListenerFrom(aNode);         
		} 			
	}

	protected void addListenerTo(IEndevorTreeNode node) {
		Iterator<IEndevorTreeNode> iterator = node.getChildren().iterator();
		while (iterator.hasNext()) {
			IEndevorTreeNode aNode = iterator.next();
			addListenerTo(aNode); 
		} 	
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if(event.getNewValue() instanceof Project) {
			this.elementTreeViewToNotify.reDrawRequestedElementsDetails((Project) event.getNewValue());
		}
		if (event.getPropertyName().equals("searchProjectViews")) {
			Project newProject = (Project)event.getNewValue();
			if(newProject != null) {
				viewer.setInput(newProject);
				// Expands the first four levels of the newly set tree.
				viewer.expandToLevel(4);
			}
			viewer.refresh();
		}
		if (event.getPropertyName().equals("map")) {			
			Project newProject = (Project)event.getNewValue();
			if (newProject!=null) {
				LinkedList<Element> list = newProject.fetchMapElementsList();
				Connection source = RepositoryController.getInstance().
						getConnection(newProject.
								getConnection());
				// The returned root is ignored, because the viewer's top items are already the
				// shared root's children.
				buildTree(list, source);
			}
			viewer.refresh();
		}
	}

	/**
	 * A level node is set only when that level's key differs from the previous element's key, or
	 * when a higher level just changed and cleared the saved keys below it. The list must
	 * therefore be ordered by system, subsystem, environment and stage. Example:
	 * A(SYS1,SUB1,DEV,1) sets all five nodes. B(SYS1,SUB1,DEV,1) matches every saved key, so it
	 * adds only an element under the same stage. C(SYS1,SUB2,DEV,1) changes the subsystem, which
	 * clears saveEnv, saveStg and saveEle, so new subsystem, environment, stage and element nodes
	 * are set.
	 */
	private IEndevorTreeNode buildTree(LinkedList<Element> list, Connection source) {
		// A null list is treated as empty, and the root then ends with no children after the
		// cleanup at the end.
		if (list == null) {
			list = new LinkedList<Element>();
		}

		if (root==null) {
			root = new RootTreeNode();
		}
		// Starts the pass that removeUnrefreshedChildren and refreshFinished close, so these three
		// calls must keep this order.
		root.refresh();
		Element ele = null;
		Environment envModel = null ;
		SubSystem subsysModel = null ;
		Stage stageModel = null ;
		com.ca.endevor.model.entities.System sysModel = null ;
		String saveEnv = null;
		String saveSys = null;
		String saveSub = null;
		String saveEle = null;
		String saveStg = null;
		SystemTreeNode sysNode = null;
		SubSystemTreeNode subNode = null;
		EnvironmentTreeNode envNode = null;
		StageTreeNode stgNode = null;
		ElementTreeNode elementNode = null;
		LocationDescriptor locDesc = null;
		
		// The position of each mapped location becomes the environment sequence number below.
		LinkedList<LocationDescriptor> map = source.getMappedLocations();
		for (int i = 0; i < list.size(); i++) {
			ele = list.get(i);
			envModel = source.findEnvironment(ele.getEnvironment().
					getName());
			sysModel = source.findSystem(ele.getEnvironment().
					getName(), ele.getSystem().getName());
			subsysModel = source.findSubSystem(ele.getEnvironment().
					getName(), ele.getSystem().getName(), ele.getSubsystem().getName());
			stageModel =source.findStage(ele.getEnvironment().getName(),
					ele.getStage().getSequenceNumber());
			// Clearing the lower keys forces new subsystem, environment, stage and element nodes
			// under a new system, even when their names repeat.
			if ((saveSys == null) || !saveSys.equals(ele.getSystem().getName())) { // sysNode
				locDesc = new LocationDescriptor(envModel, sysModel, null, null);
				saveSys = ele.getSystem().getName();
				sysNode = new SystemTreeNode(locDesc);
				// The node returned by setChild is the one kept and used as the parent of lower
				// levels.
				sysNode = (SystemTreeNode) root.setChild(sysNode);
				sysNode.setLocationDesc(locDesc);
				
				saveSub = null;
				saveEle = null;
				saveEnv = null;
				saveStg = null;
			}
			if ((saveSub == null) || !saveSub.equals(ele.getSubsystem().getName())) { // subNode
				locDesc = new LocationDescriptor(envModel, sysModel, subsysModel, null);
				saveSub = ele.getSubsystem().getName();
				subNode = new SubSystemTreeNode(locDesc);
				subNode = (SubSystemTreeNode) sysNode.setChild(subNode);
				subNode.setLocationDesc(locDesc);
				saveEle = null;
				saveEnv = null;
				saveStg = null;
			}
			if ((saveEnv == null) || !saveEnv.equals(ele.getEnvironment().getName())) { // environmentNode
				// The environment descriptor carries only the environment model.
				locDesc = new LocationDescriptor(envModel, null , null, null);
				saveEnv = ele.getEnvironment().getName();
				envNode =  new EnvironmentTreeNode(locDesc);
				// Every matching mapping overwrites the number, so the last match wins; with no
				// match the numbers stay unchanged. Example: map [DEV, QA] and element environment
				// QA give j = 1 on both the environment node and its subsystem node.
				for (int j = 0; j < map.size(); j ++) {
					LocationDescriptor current = map.get(j);
					Environment mappedEnv = current.getEnvironment();
					if (mappedEnv.getName().equals(ele.getEnvironment().getName())) {
						envNode.setEnvironmentSequenceNumber(j);
						subNode.setSequenceNum(j);
					} 
				}
				envNode = (EnvironmentTreeNode) subNode.setChild(envNode);
				envNode.setLocationDesc(locDesc);
				
				saveStg = null;
				saveEle = null;
			}
			// Stages are keyed only by sequence number, so stage 1 under a new environment is
			// separated only because an environment change clears saveStg.
			if ((saveStg == null) || !saveStg.equals(ele.getStage().getSequenceNumberAsString())) { // stageNode
				locDesc = new LocationDescriptor(envModel, sysModel , subsysModel, stageModel);
				saveStg = ele.getStage().getSequenceNumberAsString();
				stgNode =  new StageTreeNode(locDesc);			
				stgNode = (StageTreeNode) envNode.setChild(stgNode);
				stgNode.setLocationDesc(locDesc);
				saveEle = null;
			} 
			// An adjacent duplicate full name under the same stage adds no second element node.
			if ((saveEle == null) || !saveEle.equals(ele.getFullName())) { // elementNode
				saveEle = new String(ele.getFullName());
				elementNode = new ElementTreeNode(ele);
				elementNode = (ElementTreeNode)stgNode.setChild(elementNode);
				elementNode.setElement(ele);
			}
		}
		root.removeUnrefreshedChildren();
		root.refreshFinished();
	
		return root;
	}
}
