/*
 * Turns a named counter into fixed-length time ticks and keeps, for each tick, the last value, the
 * minimum, the maximum and a time-weighted average; each finished tick goes to a storage list.
 * Callers report changes through setValue, incValue or decValue with a timestamp. Each of these
 * first runs mainCheckTimeTick, which either adds value × elapsed time to a running total while
 * the time is inside the current tick, or saves finished ticks and steps forward one tick at a
 * time. The storage list is picked on first use from the trace main's store type: in-memory lists,
 * a gzip temp file of serialized steps, or database rows. Global extremes cover all ticks until
 * reset, and closeTrace saves the open tick and then flushes or commits the list.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesCounter;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesCounterIntStep;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesCounterIntStepStmt;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStep;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStepStmt;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;
import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.util.RuntimeProperties;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;

public class CountCalculator extends SmTraceMainChild_Abstract {
    static Logger logger = Logger.getLogger(CountCalculator.class);
    
    static final String COUNTER_ActiveThreads = "ActiveThreads";
    
    /**********************************************************************************
     * Fields
     **********************************************************************************/
    String seriesName = "";
    
    public CountDataType getCountDataType() {
        return CountDataType.CountDataType_Integer;
    }
    /**
     * Only lastUpdateTime starts at -1; value, maxValue and minValue start at Java's default 0.
     * lastUpdateTime marks the moment up to which totalValue has already been accumulated.
     */
    long value,maxValue, minValue, lastUpdateTime = -1;
    /**
     * Sum of value × milliseconds spent at that value within the current tick; dividing it by
     * tickLength gives the tick's average.
     */
    double totalValue;
    
    boolean reportEnabled = false;
    /**
     * Stays true until checkRange first runs, so hasSomeData reports whether any value was
     * recorded since construction or reset.
     */
    boolean firstDataItem = true;
    
    /**
     * The global extremes start at 0, and checkRange only lowers the minimum and raises the
     * maximum. A series whose values are all positive therefore still reports a global minimum of
     * 0.
     */
    long globalMinValue = 0;
    long globalMaxValue = 0;
    double globalMaxAvValue = 0;
    long numFrames = 0;
    
    /**
     * -1 means no tick is set up, and checkTimeTickRange tests for it. A tick covers startTimeTick
     * up to, but not including, endTimeTick, with endTimeTick = startTimeTick + tickLength.
     */
    long startTimeTick = -1;
    long endTimeTick = -1;
    /**
     * Tick length in milliseconds, matching the Date.getTime() values it is added to; the default
     * is one second.
     */
    long tickLength = 1000;
    
    /**
     * Only one listener is held, and addListener replaces any earlier one.
     */
    CheckTimeTickListener listener = null;
    
    /**********************************************************************************
     * Utilities
     **********************************************************************************/
    
    public static String getBaseCalcName(String str) {
    	// Strips one known subtype suffix. For example "Conn.Max" gives "Conn", while "Conn.Foo"
    	// and "Conn" come back unchanged.
    	if (str.indexOf(".") != -1) {
	    	for (CountSubtype subtype : CountSubtype.values()) {
	    		String suffix = "." + subtype.toString();
	    		if (str.endsWith(suffix)) {
	    			return str.substring(0,str.length() - suffix.length());
	    		}
	    	}
    	}
    	return str;
    }
    public CountSubtype getCalcSubtype(String str) {
    	return getXCalcSubtype(str);
    }
    public static CountSubtype getXCalcSubtype(String str) {
    	// Takes the text after the last dot. "A.B.Min" gives Min, a name with no dot gives Value,
    	// and an unknown suffix such as "A.Foo" prints a message and also gives Value; valueOf
    	// matches case exactly.
    	int idx = str.lastIndexOf('.');
    	if (idx == -1) return CountSubtype.Value;
    	String subtype = str.substring(idx + 1);
    	try {
    		return CountSubtype.valueOf(subtype);
    	} catch (IllegalArgumentException e) {
    		System.out.println("Subtype of : " + subtype + " not found ");
    	}
		return CountSubtype.Value;
    }

    public static CountCalculator build(RuntimeProperties runtimeProperties, String name) {
    	// Reads the property CountItem_<name>_DataType with a default of "Integer". Only the exact
    	// string "Float" selects the float implementation; every other value yields an integer
    	// calculator.
    	String DataTypeKey = buildKey(name, "DataType");
    	String DataType = runtimeProperties.getProperty(DataTypeKey,"Integer");
    	CountCalculator calc = null;
    	if (DataType.equals("Float")) {
    		calc = new CountCalculator_FloatImpl(name);
    	} else {
    		calc = new CountCalculator(name);
    	}
    	return calc;
    }
	/**********************************************************************************
	 * Constructors
	 **********************************************************************************/        
    public CountCalculator(String prefixName) {
        seriesName = prefixName;
    }
    public String getSeriesName(){
        return seriesName;
    }
    public String getName() {
        return seriesName;
    }

    /**********************************************************************************
     * Utility methods
     **********************************************************************************/  
    
    String buildKey(String Attr) {
        return buildKey(getName(),Attr);
    }
    public static String buildKey(String name, String Attr) {
        String Prefix = "CountItem";
        // For example, buildKey("Conn", "ReportEnabled") gives "CountItem_Conn_ReportEnabled".
        return String.format("%s_%s_%s",Prefix,name,Attr);
    }
    /**********************************************************************************
     * getter methods
     **********************************************************************************/        
    public boolean isReportEnabled(){
        return reportEnabled;
    }
    public void setIsReportEnabled(boolean flag) {
        reportEnabled = flag;
    }
    public void read(RuntimeProperties runtimeProperties) {
        // When reporting is enabled, the first tick is anchored at the selection start time rather
        // than at the first data time. This happens because mainCheckTimeTick sees an unset tick
        // and starts one there.
        reportEnabled = runtimeProperties.getPropertyAsBoolean(buildKey("ReportEnabled"),reportEnabled);
        if (reportEnabled) {
            // set first tick
            Date startTime = getSmTraceMain().getTraceData().getSelectStartTime();
            mainCheckTimeTick(startTime.getTime());
        }
    }
    
    /**********************************************************************************
     * Time Tick methods
     * 
     * When the user is viewing the log, with a given interval, they are wanting to see the AVERAGE 
     * of the data, for the specified interval.
     * 
     * Therefore we need to calculate the average value over time of the given time interval.  In order to do this
     * we need to know the start and end time of the interval.  And, we need to add up (over time) 
     * the value of the data, for the given interval.
     * 
     * We then divide the value by the length of the interval, which will give us the average value.
     * 
     * In addition to the average value, we also store the minimum and maximum values that the data was over the time interval.
     * 
     *
	 **********************************************************************************/
    
    public long getGlobalMinValue() {
    	return globalMinValue;
    }
    public long getGlobalMaxValue() {
    	return globalMaxValue;
    }
    public double getGlobalMaxAvValue() {
    	return globalMaxAvValue;
    }
    public long getNumFrames() {
        return numFrames;
    }
    public long getTickLength() {
        return tickLength;
    }
    public void setTickLength(long value) {
        tickLength = value;
    }
    public long getStartTimeTick() {
        return startTimeTick;
    }
    public void setStartTimeTick(long value) {
        startTimeTick = value;
    }
    public long getEndTimeTick() {
        return endTimeTick;
    }    
    public void setEndTimeTick(long value) {
        endTimeTick = value;
    }
    
    /**
     * Returns 0 unless currentTime is at least one full tick past the end tick, and otherwise
     * returns the distance from the end tick. With start 0, end 1000 and length 1000, a time of
     * 1500 gives 0 and a time of 2500 gives 1500.
     */
    public long getTimeTickDiff(long currentTime) {
    	if (getStartTimeTick() == -1) return 0;
    	
    	if (currentTime < getStartTimeTick())
    		return 0;
    	if (currentTime < getEndTimeTick())
    		return 0;
    	if (currentTime < getEndTimeTick() + getTickLength())
    		return 0;
    	
    	return currentTime - getEndTimeTick();
    }
    public enum TimeTickCheckResult {
    		TIMETICK_NotStarted,    //  Time tick range has not yet been setup
    		TIMETICK_BeforeStart,   //  The currentTime is prior to the start time
    		TIMETICK_WithinRange,   //  The currenTime is within the time tick range
    		TIMETICK_AfterEnd ;     //  The currentTime is greater than the current time tick range.
    }      
    public TimeTickCheckResult checkTimeTickRange( long currentTime) {   
    	// The unset check must come first, because with start and end at -1 every real time would
    	// compare as after the end.
    	if (getStartTimeTick() == -1) return TimeTickCheckResult.TIMETICK_NotStarted;
    	
    	if (currentTime < getStartTimeTick())
    		return TimeTickCheckResult.TIMETICK_BeforeStart;
    	// A time equal to the end tick starts the next tick, as in the AfterEnd loop below.
    	if (currentTime < getEndTimeTick())
    		return TimeTickCheckResult.TIMETICK_WithinRange;
    	if (currentTime > getEndTimeTick())  
    		return TimeTickCheckResult.TIMETICK_AfterEnd;
    	return TimeTickCheckResult.TIMETICK_AfterEnd;
    }
 
    public void addListener(CheckTimeTickListener aListener) {
    	listener = aListener;
    }
    void notifyListener(TimeTickCheckResult result, long currentTime) {
    	if (listener != null)
    		listener.timeTick(result, currentTime);
    }
    public interface CheckTimeTickListener {
    	void timeTick(TimeTickCheckResult result, long currentTime);
    }
    
    // Advances the time tick range so that it covers the given time, saving each finished
    // tick on the way, or adds to the running average while the time is within the current tick.
    public void checkTimeTick(long currentTime) {
        // Does nothing unless Config.isRunOldCheckTimeTick() is true. The timestamped setters call
        // mainCheckTimeTick directly instead, so ticks still advance through them.
        if (Config.isRunOldCheckTimeTick()) {
            mainCheckTimeTick(currentTime);
        }
    }
    public void mainCheckTimeTick(long currentTime) {
    	if (CountCalculator.traceAValue == true) {
    		if (getSeriesName().equals(CountCalculator.traceName)) {
    			System.out.println(getSeriesName() + " Last Update Time :" + lastUpdateTime + "  " + value + " set ");
    		}
    	}
    	// A repeated call at the same timestamp has no elapsed time to add, so it returns before
    	// notifying the listener. After startNewTimeTick sets lastUpdateTime to the tick start, a
    	// call exactly at the tick start also returns here.
    	if (lastUpdateTime == currentTime)
    		return ;
    	
    	TimeTickCheckResult rangeCheck = checkTimeTickRange(currentTime);
        // The listener gets the range result from before any tick state changes below.
        notifyListener(rangeCheck, currentTime);
        
    	switch (rangeCheck) {
    	case TIMETICK_AfterEnd:
    		// Each pass accumulates the current value up to the tick end, saves that tick, shifts
    		// the window by one tickLength and opens the next tick. With start 0, length 1000 and
    		// current 3500, ticks 0, 1000 and 2000 are saved and the open tick becomes 3000 to
    		// 4000. BeforeStart falls to default and changes nothing.
    		while (currentTime >= getEndTimeTick() ) {
	        	finishPrevTimeTick();
	        	incTimeTick();	        	
	        	startNewTimeTick();
    		}
    		return;
    	case TIMETICK_NotStarted:
    		// first time called after a reset
    		// initialize the current timestamp range.
    	    Date selectStartTime = getSmTraceMain().getTraceData().getSelectStartTime();
    	    Long defaultLong = selectStartTime.getTime();
    		setStartTimeTick(defaultLong);
	        setEndTimeTick(defaultLong + getTickLength());
	        startNewTimeTick();
    		// If the first timestamp already lies past the first tick, the same catch-up loop
    		// fills the gap with saved ticks.
    		if (currentTime >= getEndTimeTick() ) {
    			while (currentTime >= getEndTimeTick() ) {
    	        	finishPrevTimeTick();
    	        	incTimeTick();	        	
    	        	startNewTimeTick();
        		}
    			return;
    		}
    		break;
    	case TIMETICK_WithinRange:
    		// Credits the time since lastUpdateTime at the value held until now, before the caller
    		// replaces that value.
    		updateAvValue(currentTime);
    		break;
    	default:
    		break;
    	}
    	
    }
    /**
     * Follows the same tick steps as mainCheckTimeTick but in if form. It does not skip repeated
     * timestamps, does not notify the listener, and on the very first call sets up the tick
     * without accumulating.
     */
    public void XcheckTimeTick(long currentTime) {
    	if (CountCalculator.traceAValue == true) {
    		if (getSeriesName().equals(CountCalculator.traceName)) {
    			System.out.println(getSeriesName() + " Last Update Time :" + lastUpdateTime + "  " + value + " set ");
    		}
    	}
        if (getStartTimeTick() == -1) {
    	    Date defaultDate = getSmTraceMain().getTraceData().getSelectStartTime();
    	    Long defaultLong = defaultDate.getTime();
    		setStartTimeTick(defaultLong);
	        setEndTimeTick(defaultLong + getTickLength());
	        startNewTimeTick();
    		if (currentTime >= getEndTimeTick() ) {
    			while (currentTime >= getEndTimeTick() ) {
    	        	finishPrevTimeTick();
    	        	incTimeTick();	        	
    	        	startNewTimeTick();
        		}
    			return;
    		}
    		
        	return;
        	
        }
        if (currentTime < getStartTimeTick()) {
        	return ;
    	}
        
        if (currentTime < getEndTimeTick()) {
        	updateAvValue(currentTime);
        	return;
        }
        if (currentTime >= getEndTimeTick() ) {
        	while (currentTime >= getEndTimeTick() ) {
	        	finishPrevTimeTick();
	        	incTimeTick();	        	
	        	startNewTimeTick();
    		}
    		return;
        }
    }
    void updateAvValue(long currentTime) {
    	// Example: value 3, lastUpdateTime 1000 and currentTime 1400 add 3 × 400 = 1200 to
    	// totalValue. When the time goes backwards the difference is negative, so nothing is added
    	// and lastUpdateTime is kept, with an optional debug print.
    	long timeDifference = currentTime - lastUpdateTime;
    	if (timeDifference < 0) {
    		if (AvTransPerTimeStepCalculator.debugTimeDiff == true) {
    			SimpleDateFormat fmt = (SimpleDateFormat) SmTraceLine.preciseLogDateTimeFormat.clone();
	    		String newTime = fmt.format(new Date(currentTime));
	    		String oldTime = fmt.format(new Date(lastUpdateTime));
	    		System.out.println("opps Current Time: " + newTime + " Last time : " + oldTime + " find time that was back : " + timeDifference);
    		}
    		return;
    	}
    	// Uses the value that was in force since lastUpdateTime. This is why every timestamped
    	// setter runs the tick check before changing value.
    	long addValue = timeDifference  * getValue();
    	totalValue += addValue;
        lastUpdateTime = currentTime;
    }
    
    void incTimeTick() {
        // The new tick starts exactly at the old end, so ticks stay contiguous with no gap or
        // overlap.
        long newStart = getEndTimeTick();
        setStartTimeTick(newStart);
        setEndTimeTick(newStart + getTickLength());
    }
    /**
     * When true, each new tick starts with the counter at 0; when false, the value carries over
     * from the previous tick.
     */
    boolean resetCounterAtEachInterval = true;
    public boolean isResetCounterAtEachInterval() {
		return resetCounterAtEachInterval;
	}
	public void setResetCounterAtEachInterval(boolean resetCounterAtEachInterval) {
		this.resetCounterAtEachInterval = resetCounterAtEachInterval;
	}
	void startNewTimeTick() {
        // Accumulation for the new tick counts from its own start. Min and max are seeded with the
        // starting value, which is 0 when the counter resets each interval.
        lastUpdateTime = startTimeTick;
        if (isResetCounterAtEachInterval() == true) {
        	value = 0;
        }
        minValue = value;
        maxValue = value;
        totalValue = 0.0;
    }
    
    public SmTraceMainInterface.StoreType getStoreType() {
		return getSmTraceMain().getStoreType();
	}
    CountDataList dataList = null;
    /**
     * The data list for the trace main's store type, created on first use and kept.
     */
    public CountDataList getDataList() {
    	// The store type is read only when the list is first created, so a later change of store
    	// type does not replace an existing list.
    	if (dataList == null) {
    		switch (getStoreType()) {
    		case STORETYPE_Disk:
    			dataList = new CountDataList_Disk();
    			break;
    		case STORETYPE_Rdb:
    			dataList = new CountDataList_Rdb();
    			break;
    		default:
    			dataList = new CountDataList_Memory();
    		}
    	}
    	return dataList;
    }
    /**
     * Start time of the last tick handed to storage. finishPrevTimeTick compares against it so the
     * same tick is never saved twice, for example by closeTrace and then a later catch-up loop.
     */
    long lastSavedTimeTick = -1;
    void finishPrevTimeTick() {
    	long thisTimeTickLabel = getStartTimeTick();
        if (thisTimeTickLabel == lastSavedTimeTick) {
        	return;
        }
        lastSavedTimeTick = thisTimeTickLabel;
        // Credits the rest of the tick, up to its end, at the current value before the average is
        // taken.
        updateAvValue(getEndTimeTick());
        CountStepData stepData = new CountStepData();
        stepData.timeTickLabel = new Date(getStartTimeTick());
        stepData.value = value;
        stepData.maxValue = maxValue;
        stepData.minValue = minValue;
        // The average is totalValue divided by the full tick length. With length 1000, value 2 for
        // 600 ms and then 5 for 400 ms, the total is 1200 + 2000 = 3200 and the average is 3.2.
        stepData.avValue = getAvValue();
        if (CountCalculator.traceAValue == true) {
    		if (getSeriesName().equals(CountCalculator.traceName)) {
    			System.out.println(getSeriesName() + " Saving Time Tick :" + getEndTimeTick() + " " + stepData);
    		}
    	}
        
        // Only ever raised, so it holds the largest tick average seen since the last reset.
        if (stepData.avValue > globalMaxAvValue )
        	globalMaxAvValue = stepData.avValue;
        
        saveTimeStep(stepData);
        numFrames++;
    }
    void saveTimeStep(CountStepData obj) {
    	getDataList().addFromStepData(obj);
    }
    /**********************************************************************************
     * utility functions
     **********************************************************************************/        
    public void closeTrace() {
    	// Saves the tick that is still open, crediting its remaining time up to the tick end at
    	// the current value, and then lets the list flush or commit.
    	finishPrevTimeTick();
    	getDataList().closeTrace();
    }
    
    public void reset() {
    	// Setting startTimeTick to -1 makes the next tick check re-anchor at the selection start.
    	// tickLength, the listener, reportEnabled and lastUpdateTime are left as they are.
    	firstDataItem = true;
    	startTimeTick = -1;
    	endTimeTick = -1;
    	
    	value = 0;
    	minValue = 0;
    	maxValue = 0;
    	totalValue = 0;
    	
    	globalMinValue = 0;
    	globalMaxValue = 0;
    	globalMaxAvValue = 0;
    	clearDataList();
        numFrames = 0;
    }
    void clearDataList() {
    	getDataList().clear();
    }
    /**
     * Replaces the value without a tick check, so no elapsed time is credited to the old value.
     */
    public void setValue( long value) {
        this.value = value;
        checkRange();
    }
    public long getValue() {
        return value;
    }
    public void incValue () {
        value++;
        checkRange();
    }
    public void decValue () {
        value--;
        checkRange();
    }
    public long getLastUpdatedTime() {
    	return lastUpdateTime;
    }
    /**
     * Always divides by the full tick length, so in the middle of a tick it reflects only the part
     * accumulated so far.
     */
    public double getAvValue() {
        return totalValue/getTickLength();
    }
    /**********************************************************************************
     * Print methods methods
     **********************************************************************************/    
    void print() {
        
    }
    public void setValues(long currentTimeTick, long aValue, long aMinValue, long aMaxValue) {
        value = aValue;
        // Setting totalValue to aValue × tickLength makes getAvValue return aValue exactly; for
        // example 4 × 1000 = 4000, and 4000 / 1000 = 4. currentTimeTick is not used to check ticks
        // here.
        totalValue = aValue * getTickLength();
        minValue = aMinValue;
        maxValue = aMaxValue;
        checkRange();
    }
    
    /**********************************************************************************
     * Data methods methods
     **********************************************************************************/

    public void setValue(long currentTimeTick, long newValue ) {
    	// Runs the tick check first so the elapsed time is credited at the old value, and only
    	// then stores newValue.
    	mainCheckTimeTick(currentTimeTick);
        value = newValue;
        if (logger.isDebugEnabled()) {
        	if (this.getSeriesName().endsWith("_Active")) {
        		logger.debug(getSeriesName() + " Last Update Time :" + lastUpdateTime + "  " + newValue + "(+1)");
        	}
        }
    	if (CountCalculator.traceAValue == true) {
    		if (getSeriesName().equals(CountCalculator.traceName)) {
    			System.out.println(getSeriesName() + " Last Update Time :" + lastUpdateTime + "  " + value + " set ");
    		}
    	}
        checkRange();
    }
    
    public void setFloatValue(double newValue) {
    	// Integer calculators accept no float data; these float entry points always throw here.
    	throw new RuntimeException("Integer values stored not Float values");
    }
    
    public void setFloatValues(long currentTimeTick, double aValue, double aMinValue, double aMaxValue) {
    	throw new RuntimeException("Integer values stored not Float values");
    }
    
    public void setFloatValue(long currentTimeTick, double newValue ) {
    	throw new RuntimeException("Integer values stored not Float values");
    }
    
    public void incValue ( long currentTimeTick ) {
    	mainCheckTimeTick(currentTimeTick);
        value++;
        if (logger.isDebugEnabled()) {
        	if (this.getSeriesName().endsWith("_Active")) {
        		logger.debug(getSeriesName() + " Last Update Time :" + lastUpdateTime + "  " + value + "(+1) : " + new Date(lastUpdateTime));
        	}
        }
        checkRange();
    }
    public void decValue ( long currentTimeTick ) {
    	mainCheckTimeTick(currentTimeTick);
        value--;
        if (logger.isDebugEnabled()) {
        	if (this.getSeriesName().endsWith("_Active")) {
        		logger.debug(getSeriesName() + " Last Update Time :" + lastUpdateTime + "  " + value + "(-1) : " + new Date(lastUpdateTime));
        	}
        }
        checkRange();
    }
    public boolean hasSomeData() {
      // True once any value change has run checkRange since construction or reset.
      return !firstDataItem;
    }
    void checkRange() {
    	// Updates the current tick's min and max and then the global extremes. It runs after each
    	// value change.
    	if (firstDataItem == true) {
            firstDataItem = false;
        }
        if (value > maxValue)
            maxValue = value;
        if (value < minValue)
            minValue = value;
        if (maxValue > globalMaxValue)
            globalMaxValue = maxValue;
        if (minValue < globalMinValue)  
            globalMinValue = minValue;  
    }
   
    @Override
    public String toString() {
        return getSeriesName() + ":" + numFrames;
    }
    
    /**
     * Static debug switch: when true, tick steps of the series named traceName are printed to
     * standard output.
     */
    static boolean traceAValue = false;
    static String traceName ="SQLConnections_NumConnections";
    
    /**
     * Storage for finished ticks as parallel lists, where index i of each list refers to the same
     * tick.
     */
    public interface CountDataList extends Serializable{
    	String getSeriesName();
    	long getTickLength();
    	ArrayList<Date> getTimeTickLabels();
    	ArrayList<Long> getValues();
    	ArrayList<Long> getMaxValues();
    	ArrayList<Long> getMinValues();
    	ArrayList<Double> getFloatValues();
    	ArrayList<Double> getFloatMaxValues();
    	ArrayList<Double> getFloatMinValues();
    	ArrayList<Double> getAvValues();
    	
    	void addFromStepData(CountStepData obj);
    	
    	void closeTrace();
    	void clear();
    	void load();
    }
    /**
     * An inner class, so it reads the series name and tick length from the enclosing calculator.
     * The five lists are appended together and must stay the same length.
     */
    abstract class CountDataList_Abstract implements CountDataList {
    	
    	public String getSeriesName() {
    		return CountCalculator.this.getSeriesName();
    	}
    	public long getTickLength() {
    		return CountCalculator.this.tickLength;
    	}
    	ArrayList<Long> values = new ArrayList<Long>();
    	ArrayList<Long> maxValues = new ArrayList<Long>();
    	ArrayList<Long> minValues = new ArrayList<Long>();
    	ArrayList<Double> avValues = new ArrayList<Double>();
    	ArrayList<Date> timeTickLabel = new ArrayList<Date>();
    	
    	public ArrayList<Long> getValues() {
    		return values;
    	}
    	public ArrayList<Long> getMaxValues() {
    		return maxValues;
    	}
    	public ArrayList<Long> getMinValues() {
    		return minValues;
    	}
    	public ArrayList<Double> getFloatValues() {
    		throw new RuntimeException("Integer values stored not Float values");
    	}
    	public ArrayList<Double> getFloatMaxValues() {
    		throw new RuntimeException("Integer values stored not Float values");
    	}
    	public ArrayList<Double> getFloatMinValues() {
    		throw new RuntimeException("Integer values stored not Float values");
    	}
    	
    	public ArrayList<Double> getAvValues() {
    		return avValues;
    	}
    	public ArrayList<Date> getTimeTickLabels() {
    		return timeTickLabel;
    	}
    	public void addFromStepData(CountStepData stepData) {
    		// After closeTrace, the next add first empties the lists, so a new run replaces the
    		// old data instead of appending to it.
    		if (finishedWriting == true) {
    			clear();
    			finishedWriting = false;
    		}
    		timeTickLabel.add(stepData.timeTickLabel);
    		values.add(stepData.value);
    		maxValues.add(stepData.maxValue);
    		minValues.add(stepData.minValue);
    		
    		avValues.add(stepData.avValue);
    	}
    	public void clear() {
    		// Swaps in new lists rather than clearing the old ones, so lists handed out earlier by
    		// the getters keep their contents.
    		values = new ArrayList<Long>();
        	maxValues = new ArrayList<Long>();
        	minValues = new ArrayList<Long>();
        	avValues = new ArrayList<Double>();
        	timeTickLabel = new ArrayList<Date>();
    	}
    	boolean finishedWriting = false;
    	public void closeTrace() {
    		finishedWriting = true;
    	}
    }
    
    class CountDataList_Memory extends CountDataList_Abstract {
    	public void closeTrace() {
    		super.closeTrace();    		
    	}
    	public void clear() {
    		super.clear();
    	}
    	public void load() {
    		
    	}
    }
    
    enum ValueType {
    	Val,Min,Max,Av
    }
    
    /**
     * Stores each tick as a row keyed by a numeric series id. The series row is found by
     * "<groupTagId>_<seriesName>" and created with the next free id if it is absent.
     */
    class CountDataList_Rdb extends CountDataList_Abstract {
    	SeriesCounter seriesCounter = null;
    	
    	SeriesCounter getSeriesCounter() {
    		// The looked-up or created series row is cached, so the database is searched only once
    		// per list.
    		if (seriesCounter == null) {
	    		String saveName = CountCalculator.this.getParentItem().getGroupTagId() + "_" + getSeriesName();
	    		seriesCounter = getRdb().getSeriesCounterFactory().get(saveName);
	    		if (seriesCounter == null) {
	    			seriesCounter = getRdb().getSeriesCounterFactory().newRow();
	    			seriesCounter.setSeriesName(saveName);
	    			seriesCounter.setSeriesId(CountCalculator.getNextSeriesId());
	    			seriesCounter.setSeriesType(getCountDataType().name());
	    			seriesCounter.save();
	    		}
    		}
    		return seriesCounter;
    	}
    	int getSeriesId() {
    		return getSeriesCounter().getSeriesId();
    	}
    	TraceDataDBConnection getRdb() {
    		return getSmTraceMain().getRdb();
    	}
    	
    	public void addFromStepData(CountStepData stepData) {
    		// Does not start a transaction itself; on failure it rolls back the connection's
    		// current transaction and rethrows, wrapping checked exceptions in RuntimeException.
    		try {
            	SeriesCounterIntStep stepDataRow = getRdb().getSeriesCounterIntStepFactory().newRow();
        		stepDataRow.setSeriesId(getSeriesId());
        		stepDataRow.setStartTime(stepData.timeTickLabel);
        		stepDataRow.setValue(stepData.value);
        		stepDataRow.setMinValue(stepData.minValue);
        		stepDataRow.setMaxValue(stepData.maxValue);
        		stepDataRow.setAvValue(stepData.avValue);
        		stepDataRow.save();
        	} catch (RuntimeException runEx) {
        		getRdb().rollbackTransaction();
        		throw runEx;
        	} catch (Exception e) {
        		getRdb().rollbackTransaction();
        		throw new RuntimeException(e);
        	}
    	}
    	public void closeTrace() {
    		// Commits only if the connection reports an open transaction.
    		if(getRdb().inTransaction())
    			getRdb().commitTransaction();
    	}
    	public void clear() {    		
    		// Deletes every step row of this series inside its own transaction.
    		try {
            	getRdb().startTransaction();
            	getRdb().getSeriesCounterIntStepFactory().clearSeries(getSeriesId());
            	getRdb().commitTransaction();
        	} catch (RuntimeException runEx) {
        		getRdb().rollbackTransaction();
        		throw runEx;
        	} catch (Exception e) {
        		getRdb().rollbackTransaction();
        		throw new RuntimeException(e);
        	}
    	}
    	public void load() {


    	}
    	
    	public ArrayList<Long> getLongValues(ValueType valueType) {
	   		// Reads all rows of the series ordered by start time on every call. Tick labels are
	   		// filled only while the label list is empty, so they load once and are reused
	   		// afterwards. Asking for Av throws, wrapped again by the outer catch.
	   		try {    			
	        	SeriesCounterIntStepStmt stmt = getRdb().getSeriesCounterIntStepFactory().newStmt();
	        	stmt.whereSeriesId(getSeriesId());
	        	stmt.orderByStartTime();
	        	ArrayList<Long> values = new ArrayList<Long>();
	        	boolean addTimeTick = false;
	        	if (timeTickLabel.size() == 0)
	        		addTimeTick = true;
	        	for ( SeriesCounterIntStep stepData : stmt.execute()) {
                    if (addTimeTick)
                        timeTickLabel.add(stepData.getStartTimeAsDate());

	                switch (valueType) {
	        		case Val :
	        			values.add(stepData.getValue());
	        			break;
	        		case Min :
	        			values.add(stepData.getMinValue());
	        			break;
	        		case Max :
	        			values.add(stepData.getMaxValue());
	        			break;
	        		default:
	        			throw new RuntimeException("Unable to get Long value for " + valueType);
	        		}
	        	}
	        	return values;
	    	} catch (Exception e) {
	    		throw new RuntimeException(e);
	    	}
    	}
    	public ArrayList<Double> getDoubleValues(ValueType valueType) {
	   		// Only Av is allowed here; any other type throws.
	   		try {    			
	        	SeriesCounterIntStepStmt stmt = getRdb().getSeriesCounterIntStepFactory().newStmt();
	        	stmt.whereSeriesId(getSeriesId());
	        	stmt.orderByStartTime();
	        	boolean addTimeTick = false;
	        	if (timeTickLabel.size() == 0)
	        		addTimeTick = true;
	        	ArrayList<Double> values = new ArrayList<Double>();
	        	for ( SeriesCounterIntStep stepData : stmt.execute()) {
                    if (addTimeTick)
                        timeTickLabel.add(stepData.getStartTimeAsDate());

	        		switch (valueType) {
	        		case Av :
	        			values.add(stepData.getAvValue());
	        			break;
	        		default:
	        			throw new RuntimeException("Unable to get Double value for " + valueType);
	        		}
	        	}
	        	return values;
	    	} catch (Exception e) {
	    		throw new RuntimeException(e);
	    	}
    	}
    	public ArrayList<Long> getValues() {
    		return this.getLongValues(ValueType.Val);
    		
    	}
    	public ArrayList<Long> getMaxValues() {
    		return this.getLongValues(ValueType.Max);
    	}
    	public ArrayList<Long> getMinValues() {
    		return this.getLongValues(ValueType.Min);
    	}
    	public ArrayList<Double> getAvValues() {
    		return this.getDoubleValues(ValueType.Av);    		
    	}
    	public ArrayList<Date> getTimeTickLabels() {
    		// Labels come in as a side effect of loading the values.
    		if (timeTickLabel.size() == 0) {
    			getValues();
    		}
    		return timeTickLabel;
    	}
    }
    public enum CountDataType {
		CountDataType_Integer,    
		CountDataType_Float;
    }
    /**
     * Appends each finished tick as a serialized object to a gzip temp file through the enclosing
     * calculator's streams, and reads the file back into the in-memory lists on first read.
     */
    class CountDataList_Disk extends CountDataList_Abstract {
    	
    	public void addFromStepData(CountStepData stepData) {
    		try {
                if (!isWriting()) {
                    openOutputStream();
                }
                oos.writeObject(stepData);
                // Flushing after each step pushes it to the gzip stream at once, though the file
                // is only readable as a whole after the stream is closed.
                oos.flush();
                return;
            } catch (IOException e) {
                throw  new RuntimeException(e);
            }
    	}
    	public void closeTrace() {
    		closeOutputStream();
    	}
    	public void clear() {
    		// Deletes the file but keeps saveFile, so the next write recreates it at the same
    		// path.
    		File file = getSaveFile();
    		if (file.exists()) {
    			file.delete();
    		}
    		super.clear();
    	}
    	
    	public void load() {
    		// A null saveFile means nothing was ever written. Otherwise steps are read until
    		// readNext returns null and appended through the inherited add, which fills the
    		// in-memory lists.
    		if (isSaveFileExists() == false)
        		return;
    		ObjectInputStream is = getInputStream();
    		while(true) {
    			CountStepData stepData = readNext(is);
    			if (stepData == null)
    				break;
    			super.addFromStepData(stepData);
    		}
    		closeInputStream(is);
    	}
    	void checkLoad() {
    		// Closing the writer first finishes the gzip stream so the file is complete before it
    		// is read. Loading happens only while the label list is empty, so it runs once until
    		// clear.
    		if (isWriting()) {
    			closeOutputStream();
    		}
    		if (timeTickLabel.size() == 0) {
    			load();
    		}
    	}
    	public ArrayList<Long> getValues() {
    		checkLoad();
    		return super.getValues();
    	}
    	public ArrayList<Long> getMaxValues() {
    		checkLoad();
    		return super.getMaxValues();
    	}
    	public ArrayList<Long> getMinValues() {
    		checkLoad();
    		return super.getMinValues();
    	}
    	public ArrayList<Double> getAvValues() {
    		checkLoad();
    		return super.getAvValues();
    	}
    	public ArrayList<Date> getTimeTickLabels() {
    		checkLoad();
    		return super.getTimeTickLabels();
    	}
    }
    
    /**
     * Output state shared by the disk list; isWriting uses a non-null oos to mean a file is open
     * for writing.
     */
    File saveFile = null;
    FileOutputStream fos = null;
    ObjectOutputStream oos = null;
    boolean isWriting() {
        if (oos != null)
            return true;
        return false;
    }
    void appendToDisk(CountStepData obj) {
        // Opens the output stream if needed, writes one step and flushes, turning IO failures into
        // RuntimeException.
        try {
            if (!isWriting()) {
                openOutputStream();
            }
            oos.writeObject(obj);
            oos.flush();
        } catch (IOException e) {
            throw  new RuntimeException(e);
        }
    }
    boolean isSaveFileExists() {
    	if (saveFile == null)
    		return false;
    	return saveFile.exists();
    }
    File getSaveFile() {
        // Created once per calculator as "<seriesName>_<random>.gz" in the trace's work temp
        // directory and marked for deletion when the JVM exits.
        if (saveFile == null) {
            File tmpDir = getSmTraceMain().getTraceData().getOrCreateWorkTmpDir();
            try {
            	saveFile = File.createTempFile((new StringBuilder(getSeriesName())).append("_").toString(), ".gz", tmpDir);
            } catch (IOException e) {
            	throw new RuntimeException(e);
            }
            saveFile.deleteOnExit();
        }
        return saveFile;
    }

    void closeOutputStream() {
        // Closing the object stream also closes the gzip and file streams beneath it. Setting both
        // fields to null ends writing, and a later write opens a new FileOutputStream, which
        // starts the file empty.
        try {
            if (oos != null)
                oos.flush();
            if (fos != null)
                fos.flush();
            if (oos != null)
                oos.close();
            if (fos != null)
                fos.close();
            oos = null;
            fos = null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    void openOutputStream()  {
        if (oos == null) {
            try {
                // The chain is file, then gzip, then object stream; the ObjectOutputStream
                // constructor writes its stream header at once.
                fos = new FileOutputStream(getSaveFile());
                GZIPOutputStream gz = new GZIPOutputStream(fos );
                oos = new ObjectOutputStream(gz);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
            	throw new RuntimeException(e);
			}
        }
    }
    
    ObjectInputStream ois = null;
    
    ObjectInputStream getInputStream(){
    	try {
    		// The input stream is built once and cached in ois.
    		if (ois == null) {
    			FileInputStream fis = new FileInputStream(getSaveFile());
    			GZIPInputStream gs = new GZIPInputStream(fis);
    			ois = new ObjectInputStream(gs);
    		}
    		return ois;
    	} catch (IOException e) {
        	throw new RuntimeException(e);
        }
    }
    CountStepData readNext(ObjectInputStream is) {
    	try {
			return (CountStepData) is.readObject();
    	} catch (EOFException e1) {
    		return null;
    	} catch (IOException e1) {
			return null;
		} catch (ClassNotFoundException e1) {
			throw new RuntimeException(e1);
		}		
    }
    void closeInputStream(ObjectInputStream is) {
    	try {
    		is.close();
    	} catch (IOException e1) {

		}
    	
    }
    
     /**
      * Like the other database list, but rows are keyed by the "<groupTagId>_<seriesName>" string
      * and each tick start is stored as milliseconds, turned back into a Date when read.
      */
     class XCountDataList_Rdb extends CountDataList_Abstract {
    	String saveName = null;
    	XCountDataList_Rdb() {
    		
    		
    	}
    	String getSaveName() {
    		if (saveName == null) {
    			saveName = CountCalculator.this.getParentItem().getGroupTagId() + "_" + getSeriesName();
    		}    		
    		return saveName;
    	}
    	
    	TraceDataDBConnection getRdb() {
    		return getSmTraceMain().getRdb();
    	}
    	
    	public void addFromStepData(CountStepData stepData) {
    		try {
            	SeriesDataCountStep stepDataRow = getRdb().getSeriesDataCountStepFactory().newRow();
        		stepDataRow.setSeriesName(getSaveName());
        		stepDataRow.setTimeTick(stepData.timeTickLabel.getTime());
        		stepDataRow.setValue(stepData.value);
        		stepDataRow.setMinValue(stepData.minValue);
        		stepDataRow.setMaxValue(stepData.maxValue);
        		stepDataRow.setAvValue(stepData.avValue);
        		stepDataRow.save();
        	} catch (RuntimeException runEx) {
        		getRdb().rollbackTransaction();
        		throw runEx;
        	} catch (Exception e) {
        		getRdb().rollbackTransaction();
        		throw new RuntimeException(e);
        	}
    	}
    	public void closeTrace() {
    		if(getRdb().inTransaction())
    			getRdb().commitTransaction();
    	}
    	public void clear() {    		
    		try {
            	getRdb().startTransaction();
            	// Clearing uses the series data factory with the same saved name, inside its own
            	// transaction.
            	getRdb().getSeriesDataFactory().clearSeries(getSaveName());
            	getRdb().commitTransaction();
        	} catch (RuntimeException runEx) {
        		getRdb().rollbackTransaction();
        		throw runEx;
        	} catch (Exception e) {
        		getRdb().rollbackTransaction();
        		throw new RuntimeException(e);
        	}
    	}
    	public void load() {


    	}
    	
    	public ArrayList<Long> getLongValues(ValueType valueType) {
	   		try {    			
	        	SeriesDataCountStepStmt stmt = getRdb().getSeriesDataCountStepFactory().newStmt();
	        	stmt.whereSeriesName(getSaveName());
	        	stmt.orderByTimeTick();
	        	ArrayList<Long> values = new ArrayList<Long>();
	        	boolean addTimeTick = false;
	        	if (timeTickLabel.size() == 0)
	        		addTimeTick = true;
	        	for ( SeriesDataCountStep stepData : stmt.execute()) {
	        		if (addTimeTick)
	        			timeTickLabel.add(new Date(stepData.getTimeTick()));
	        		switch (valueType) {
	        		case Val :
	        			values.add(stepData.getValue());
	        			break;
	        		case Min :
	        			values.add(stepData.getMinValue());
	        			break;
	        		case Max :
	        			values.add(stepData.getMaxValue());
	        			break;
	        		default:
	        			throw new RuntimeException("Unable to get Long value for " + valueType);
	        		}
	        	}
	        	return values;
	    	} catch (Exception e) {
	    		throw new RuntimeException(e);
	    	}
    	}
    	public ArrayList<Double> getDoubleValues(ValueType valueType) {
	   		try {    			
	        	SeriesDataCountStepStmt stmt = getRdb().getSeriesDataCountStepFactory().newStmt();
	        	stmt.whereSeriesName(getSaveName());
	        	stmt.orderByTimeTick();
	        	boolean addTimeTick = false;
	        	if (timeTickLabel.size() == 0)
	        		addTimeTick = true;
	        	ArrayList<Double> values = new ArrayList<Double>();
	        	for ( SeriesDataCountStep stepData : stmt.execute()) {
	        		if (addTimeTick)
	        			timeTickLabel.add(new Date(stepData.getTimeTick()));
	        		switch (valueType) {
	        		case Av :
	        			values.add(stepData.getAvValue());
	        			break;
	        		default:
	        			throw new RuntimeException("Unable to get Double value for " + valueType);
	        		}
	        	}
	        	return values;
	    	} catch (Exception e) {
	    		throw new RuntimeException(e);
	    	}
    	}
    	public ArrayList<Long> getValues() {
    		return this.getLongValues(ValueType.Val);
    		
    	}
    	public ArrayList<Long> getMaxValues() {
    		return this.getLongValues(ValueType.Max);
    	}
    	public ArrayList<Long> getMinValues() {
    		return this.getLongValues(ValueType.Min);
    	}
    	public ArrayList<Double> getAvValues() {
    		return this.getDoubleValues(ValueType.Av);    		
    	}
    	public ArrayList<Date> getTimeTickLabels() {
    		if (timeTickLabel.size() == 0) {
    			getValues();
    		}
    		return timeTickLabel;
    	}
    }
    /**
     * Static and synchronized, so calculators share one counter starting at 0 and each call gets a
     * distinct id.
     */
    static synchronized int getNextSeriesId() {
    	return nextSeriesId++;
    }
    static int seq = 0;
    static int nextSeriesId = 0;
    /**
     * These names are the suffixes that getBaseCalcName strips and getXCalcSubtype parses.
     */
    public enum CountSubtype {
    	Max,Min,Value,Average;
    }
}
