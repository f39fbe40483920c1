package com.ca.siteminder.policytraceanalysis.cmd;

/**
 * This is the root node for the local nested trace tree.
 * 
 *
 */
public class NestedTraceItem_RootNode extends NestedTraceItem {

	NestedTraceItem_RootNode() {
		super("MAIN");
	}
	
	/**
	 * The root returns its own name, "MAIN", which ends the parent recursion in the superclass.
	 */
	@Override 
	public String getGroupTagId() {
		return this.getItemTemplateName();
	}

	transient SmTraceMainInterface traceMain = null;
	
    /**
     * Only the root's own reference is stored. Unlike the superclass, nothing is pushed down to
     * children.
     */
    @Override
	public void setSmTraceMain(SmTraceMainInterface traceMain) {
		this.traceMain = traceMain;
	}


	@Override
	public SmTraceMainInterface getSmTraceMain() {
		return traceMain;
	}
	
}
