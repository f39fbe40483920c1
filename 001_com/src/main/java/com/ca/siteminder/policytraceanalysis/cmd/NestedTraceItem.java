/*
 * Groups time and count trace items, count calculators, nested items, average transaction time
 * calculators and source file line calculators under one node of a tree. Each calculator or nested
 * item is made on first request by series name and wired to this node as parent, to the shared
 * trace main and, except nested items, to the properties that trace main supplies. Time ticks, log
 * restarts and close events are passed down from this node to the lists and maps it holds, though
 * not every event reaches every kind of child. Children read properties through the trace main, so
 * it must be set on this node before anything is added.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.util.RuntimeProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * This class contains a list of trace items, calculators and nested trace items.
 *
 *
 */
public class NestedTraceItem extends TraceItem_Abstract implements GroupTraceItem {

    public NestedTraceItem(String itemName) {
        super();
        this.itemTemplateName = itemName;
    }

    @Override
    String getItemType() {
        return "NestedTraceItem";
    }

    @Override
    public String getGroupTagId() {
        // Builds a colon-joined path up the tree: under a parent whose id is "MAIN", an item named
        // "A" gets "MAIN:A", and its child "B" gets "MAIN:A:B".
        return getParentItem().getGroupTagId() + ":" + getItemTemplateName();
    }

    public RuntimeProperties getTraceItemProperties() {
        // Every add and get-or-create method below reads properties through here, so each depends
        // on a trace main already being set on this node.
        return getSmTraceMain().getTraceItemProperties();
    }

/** **************************************************
 * 
 * TraceItemList
 * 
 */

    ArrayList<TraceItem> traceItemList = null;
    ArrayList<TraceItem> getTraceItemList() { 
        // Made on first use, so callers never see null. Items stay in the order they were added,
        // which is the order events reach them.
        if (traceItemList == null) traceItemList = new ArrayList<TraceItem>();
        return traceItemList; 
    }

    /* ****************************************
     * 
     * The TimeTraceItem factory.
     * 
     */
     TimeTraceItemFactory timeTraceItemFactory = new TimeTraceItemFactory();

    public TimeTraceItem addTimeTraceItem(String itemName) {
        System.out.println("Adding : " + itemName);

        // The factory builds the item and wires it to this node and the properties; the item is
        // then kept in the shared trace item list.
        TimeTraceItem timeTraceItem = timeTraceItemFactory.buildTraceItem(itemName, this, getTraceItemProperties());
        
        getTraceItemList().add(timeTraceItem);

        return timeTraceItem;
    }

    public CountTraceItem addCountTraceItem(String itemName) {
        CountTraceItem countTraceItem = new CountTraceItem(itemName);
        // Parent and trace main are set before read, because read is handed properties obtained
        // through the same trace main.
        countTraceItem.setParentItem(this);
        countTraceItem.setSmTraceMain(getSmTraceMain());
        countTraceItem.read(getTraceItemProperties());
        getTraceItemList().add(countTraceItem);
        return countTraceItem;
    }

    /**
     * Keyed by the bare item name, not the display name. Adding the same name twice replaces the
     * map entry, while both items stay in the trace item list.
     */
    HashMap<String, TimeTraceItem> timeTraceItemMap = new HashMap<String, TimeTraceItem>();

    public HashMap<String, TimeTraceItem> getChildTimeTraceItemMap() {
        return timeTraceItemMap;
    }

    public TimeTraceItem getChildTimeTraceItem(String itemName) {
        return timeTraceItemMap.get(itemName);
    }

    public TimeTraceItem addChildTimeTraceItem(TimeTraceItem parentTraceItem, String itemName) {        
        // The parent's display name is used as a prefix: a parent shown as "Login" with item name
        // "Auth" gives "Login : Auth".
        String itemDisplayName = parentTraceItem.getItemDisplayName() + " : " + itemName;
        System.out.println("Adding : " + itemDisplayName);

        parentTraceItem.getItemTemplateName();
        TimeTraceItem timeTraceItem = timeTraceItemFactory.buildChildTraceItem(itemDisplayName, parentTraceItem, this, 
                getTraceItemProperties());
        ((TimeTraceItem_Abstract) timeTraceItem).childReportType = TimeTraceItem_Abstract.ChildReportType.None;
        getTraceItemList().add(timeTraceItem);
        // Stored under the short name so that getChildTimeTraceItem can find it with the name the
        // caller passed in.
        timeTraceItemMap.put(itemName, timeTraceItem); 
        return timeTraceItem;
    }

    @Override
    public void setSmTraceMain(SmTraceMainInterface traceMain) {
        // Pushes the new trace main to the counters, nested items and both calculator maps. Items
        // in the trace item list are not updated here.
        super.setSmTraceMain(traceMain);
        for (SmTraceMainChild item : getCounterList()) {
            item.setSmTraceMain(traceMain);
        }
        for (SmTraceMainChild item : getNestedTraceItemList()) {
            item.setSmTraceMain(traceMain);
        }
        for (SmTraceMainChild item : getTransCalculatorList()) {
            item.setSmTraceMain(traceMain);
        }
        for (SmTraceMainChild item : getSrcFileLineCalculatorList()) {
            item.setSmTraceMain(traceMain);
        }
    }

/** **************************************************
 * 
 * CounterList
 * 
 */

    HashMap<String, CountCalculator> counterLookup = new HashMap<String, CountCalculator>();

    /**
     * A live view of the map's values, so counters created later by getCounter show up in it.
     */
    public Collection<CountCalculator> getCounterList() {
        return counterLookup.values();
    }

    @Override
    public CountCalculator getCounter(String seriesName){
        // Get-or-create: there is at most one counter per series name, and repeat calls return the
        // same instance.
        CountCalculator counter = counterLookup.get(seriesName);
        if (counter == null) {
            counter = CountCalculator.build(getTraceItemProperties(), seriesName);
            counter.setParentItem(this);
            counter.setSmTraceMain(getSmTraceMain());
            // The counter takes its tick length from this node, so it buckets counts on the same
            // time ticks.
            counter.setTickLength(getTimeTickLength());
            counter.read(getTraceItemProperties());
            counterLookup.put(seriesName, counter);
        }
        return counter;
    }

/** **************************************************
 * 
 * Nested TraceList
 * 
 */

    HashMap<String, NestedTraceItem> nestedLookup = new HashMap<String, NestedTraceItem>();

    @Override
    public Collection<NestedTraceItem> getNestedTraceItemList() {
        return nestedLookup.values();
    }

    @Override
    public Set<String> getNestedTraceItemKeys(){
        return nestedLookup.keySet();
    }
    
    @Override
    public NestedTraceItem getNestedTraceItem(String seriesName){
        NestedTraceItem nestedItem = nestedLookup.get(seriesName);
        if (nestedItem == null) {
            // A new nested item gets its parent and trace main but does not read any properties
            // here.
            nestedItem = new NestedTraceItem(seriesName);
            nestedItem.setParentItem(this);
            nestedItem.setSmTraceMain(getSmTraceMain());
            nestedLookup.put(seriesName, nestedItem);
        }
        return nestedItem;
    }

/** **************************************************
 * 
 * AvCalculator List
 * 
 */

    HashMap<String, AvTransTimeCalculator> transCalcLookup = new HashMap<String, AvTransTimeCalculator>();

    public Collection<AvTransTimeCalculator> getTransCalculatorList() {
        return transCalcLookup.values();
    }

    @Override
    public AvTransTimeCalculator getTransCalculator(String seriesName){
        AvTransTimeCalculator calculator = transCalcLookup.get(seriesName);
        if (calculator == null) {
            // A new calculator always uses the millisecond variant.
            calculator = new AvTransTimeCalculator_MilliSec(seriesName);
            calculator.setParentItem(this);
            calculator.setSmTraceMain(getSmTraceMain());
            calculator.read(getTraceItemProperties());
            transCalcLookup.put(seriesName, calculator);
        }
        return calculator;
    }

/** **************************************************
 * 
 * SrcFileLineTimeCalculator List
 * 
 */

    HashMap<String, SrcFileLineTimeCalculator> srcFileLineLookup = new HashMap<String, SrcFileLineTimeCalculator>();

    public Collection<SrcFileLineTimeCalculator> getSrcFileLineCalculatorList() {
        return srcFileLineLookup.values();
    }

    @Override
    public SrcFileLineTimeCalculator getSrcFileLineCalculator(String seriesName){
        SrcFileLineTimeCalculator calculator = srcFileLineLookup.get(seriesName);
        if (calculator == null) {
            calculator = new SrcFileLineTimeCalculator(seriesName);
            calculator.setParentItem(this);
            calculator.setSmTraceMain(getSmTraceMain());
            calculator.read(getTraceItemProperties());
            srcFileLineLookup.put(seriesName, calculator);
        }
        return calculator;
    }

/** **************************************************
 * 
 * Event Methods
 * 
 */

    @Override
    public void limitMemoryUsage(){
        // Only the trace item list is asked to limit memory; counters and nested items are not.
        for (TraceItem item : getTraceItemList()) {
            item.limitMemoryUsage();
        }
    }
    
    /**
     * Lines are not consumed at this level.
     */
    @Override
    public void addLine(SmTraceLine msg) {
       //NOOP
    }

    @Override
    public void mainCheckTimeTick(long timestamp) {
        // Ticks go first to counters, then to trace items, then recursively to nested items, so
        // the whole subtree sees the same timestamp.
        for (CountCalculator item : getCounterList()) {
            item.mainCheckTimeTick(timestamp);
        }
        for (TraceItem item : getTraceItemList()) {
            item.mainCheckTimeTick(timestamp);
        }
        for (NestedTraceItem item : getNestedTraceItemList()) {
            item.mainCheckTimeTick(timestamp);
        }
    }

    @Override
    public void checkTimeTick(long timestamp) {
        // The tick is passed on only when the config flag is set; otherwise this call does
        // nothing.
        if (Config.isRunOldCheckTimeTick()) {
            mainCheckTimeTick(timestamp);
        }
    }

    @Override
    public void detectedLogRestart(SmTraceLine line) {
        // Restarts reach trace items and nested items, but not counters or calculators.
        for (TraceItem item : getTraceItemList()) {
            item.detectedLogRestart(line);
        }
        for (NestedTraceItem item : getNestedTraceItemList()) {
            item.detectedLogRestart(line);
        }        
    }
    
    @Override
    public void closeTrace() {
        // Trace items close first, then nested subtrees, then counters.
        for (TraceItem item : getTraceItemList()) {
            item.closeTrace();
        }
        for (NestedTraceItem item : getNestedTraceItemList()) {
            item.closeTrace();
        }
        for (CountCalculator item : getCounterList()) {
            item.closeTrace();
        }
    }

}
