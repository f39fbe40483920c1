/*
 * Builds configured time-trace items. It reads the TransItem/name/SubType property (default
 * "default"), lowercases it and picks an implementation by prefix, then attaches the parent and
 * main object and lets the item read its own properties. Child items are always basic items built
 * from the parent's template name.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.util.RuntimeProperties;

class TimeTraceItemFactory {
	TimeTraceItem buildTraceItem(String itemName, GroupTraceItem parent, RuntimeProperties properties) {
		TimeTraceItem timeTraceItem = null;
    	String key = TraceItem_Abstract.buildKey("TransItem", itemName, "SubType");
        String subType = properties.getProperty(key, "default");

        // Matching is case-insensitive and by prefix, so a value such as "ExecuteTime2" selects
        // the execute-time item; "enqueue" maps to the total-transaction item.
        subType = subType.toLowerCase();
	        
        if (subType.startsWith("default")){
        	timeTraceItem = new TimeTraceItem_Basic(itemName);
        }
        else if (subType.startsWith("executetime")){
        	timeTraceItem = new TimeTraceItem_ExecuteTime(itemName);
        }
        else if (subType.startsWith("enqueue")){
        	timeTraceItem = new TimeTraceItem_TotalTrans(itemName);
        }
        else if (subType.startsWith("transid")){
        	timeTraceItem = new TimeTraceItem_TransViaTransId(itemName);
        }
        else if (subType.startsWith("threadstate")){
        	timeTraceItem = new TimeTraceItem_ThreadState(itemName);
        }
        else {
        	// An unrecognized subtype stops construction, and the error names the property key
        	// that held it.
        	throw new RuntimeException("Unknown SubType " + subType + " for " + key);
        }
        // read runs only after the parent and main object are attached.
        timeTraceItem.setParentItem(parent);
        timeTraceItem.setSmTraceMain(parent.getSmTraceMain());
        timeTraceItem.read(properties);
        return timeTraceItem;
	}

    /**
     * Every child is a basic item, whatever the parent's subtype, since the parent looks up its
     * child's threads as a TimeTraceItem_Basic.
     */
    TimeTraceItem buildChildTraceItem(String itemDisplayName, TimeTraceItem parentTimeTraceItem, GroupTraceItem parent, RuntimeProperties properties) {
        String parentItemName = parentTimeTraceItem.getItemTemplateName();
        TimeTraceItem timeTraceItem = new TimeTraceItem_Basic(parentItemName, itemDisplayName);
        timeTraceItem.setParentItem(parent);
        timeTraceItem.setSmTraceMain(parent.getSmTraceMain());
        timeTraceItem.read(properties);
        return timeTraceItem;
}
}
