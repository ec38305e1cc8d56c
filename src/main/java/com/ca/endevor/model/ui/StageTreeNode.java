/*
 * Explorer node for a stage location. The node name, tooltip and stage number are built from the
 * StageJsonBean of the descriptor's stage. Entry status and sequence number are delegated to the
 * Stage object. Both the name and the tooltip add the stage name only when it is neither null nor
 * empty.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.service.beans.StageJsonBean;

/**
 * Data structure to represent a Stage (level) in the Explorer tree<br>
 * 
 * @see LocationTreeNode
 */
public class StageTreeNode extends LocationTreeNode
{
	// Constructors

	public StageTreeNode(LocationDescriptor locDesc)
	{
		super (locDesc);
		
		// Runs after super has asserted that the descriptor is non-null. The methods below call
		// getStage() without a null check and rely on this.
		assert (locDesc.getStage() != null);
	}
	

	public boolean isEntry()
	{
		// This is false only when the descriptor has no stage. Otherwise the Stage object decides.
		return this.locationDesc.isEntry();
	}
	
	public final int getSequenceNum()
	{
		return (this.locationDesc.getStage().getSequenceNumber());
	}
	
	@Override
	public String getNodeName() {
	    String nodeString = null; // The node name
       
	    // Get the stage bean
	    StageJsonBean currentBean = this.locationDesc.getStage().getBean();
        // Example: id 1, number 2 and name TEST give "1 [2 - TEST]". A null or empty name gives "1
        // [2]".
        if((currentBean.getStgName() != null)
            && (!currentBean.getStgName().equals("")))
        {
            nodeString  = 
                new StringBuilder(String.valueOf(currentBean.getStgId()))
                .append(" [")
                .append(currentBean.getStgNum())
                .append(" - ")
                .append(currentBean.getStgName())
                .append("]").toString();
            
        }
        else
        {
            nodeString = 
                new StringBuilder(String.valueOf(currentBean.getStgId()))
                .append(" [")
                .append(currentBean.getStgNum())
                .append("]").toString();
        }
        return nodeString;
    }

    /**
     * Returns the bean's stage number text, the same value that appears in brackets in the node
     * name.
     */
    public String getStageNumber() {
        StageJsonBean currentBean = this.locationDesc.getStage().getBean();
        return currentBean.getStgNum();
    }
	
	public String getToolTip()
	{
	    String nodeString = null; // Tool tip for the stage
       
        // Get the stage bean
        StageJsonBean currentBean = this.locationDesc.getStage().getBean();
        // Uses the same empty-name rule as getNodeName. The Messages labels are joined with no
        // added separators, so any spacing has to be part of the message text.
        if((currentBean.getStgName() != null)
            && (! currentBean.getStgName().equals("")))
        {
            nodeString = 
                new StringBuilder(String.valueOf(Messages.StageTreeNode_StageIdString))
                .append(currentBean.getStgId())
                .append(Messages.StageTreeNode_StageNumberString)
                .append(currentBean.getStgNum())
                .append(Messages.StageTreeNode_StageNameString)
                .append(currentBean.getStgName()).toString();
            
        }
        else
        {
            nodeString = 
                new StringBuilder(String.valueOf(Messages.StageTreeNode_StageIdString))
                .append(currentBean.getStgId())
                .append(Messages.StageTreeNode_StageNumberString)
                .append(currentBean.getStgNum()).toString();               
        }
        return nodeString;
    }

	

}
