/*
 * Turns trace-log lines that match this item's patterns into time-series values held in
 * CountCalculator objects. Each line enters through addLine. It may first trigger interval
 * processing, then it is tested against the match patterns (or accepted outright in line-counter
 * mode). It is then dispatched on extractCountType to a parser that increments, steps or sets
 * named counters fetched from the parent item. Plain counters are cached in calcMap and the calc
 * field, while per-key counters for SQL data sources and agent servers sit under a nested
 * "<template>_SubList" item. Two LastStatsThreadLineState objects remember the last statistics
 * line, so that long silences zero the curves and message totals become per-tick deltas. read must
 * run before any counter is fetched, because cached counters take the reset flag and tick length
 * only when first created.
 */
package com.ca.siteminder.policytraceanalysis.cmd;

import com.ca.siteminder.policytraceanalysis.data.TraceReportData;
import com.ca.siteminder.smanalysismain.cmd.Config;
import com.ca.siteminder.util.RuntimeProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.logging.Logger;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The inherited helpers supply the template name, parent item, tick length and property-key
 * building that every counter lookup and property read below depends on.
 */
public class CountTraceItem extends TraceItem_Abstract implements TraceItem 
{
    private static final Logger logger = Logger.getLogger(CountTraceItem.class.getName()); 

    /**
     * Starts true, but read overwrites it for every extraction type except NormalCount and the
     * unknown-value fallback, so the ResetAtInterval property only matters for those. It is copied
     * into each counter as the counter is obtained.
     */
    boolean resetAtInterval = true;
    /**
     * When true, findItemInLine accepts every line without consulting matchPatterns, so
     * NormalCount then counts all lines.
     */
    boolean lineCounter = false;
    boolean monitorValue = false;
    /**
     * Chooses which parser reportFoundItem calls and which set of counters mainCheckTimeTick and
     * closeTrace walk; read is the only place that changes it.
     */
    ExtractCountType extractCountType = ExtractCountType.COUNTTYPE_NormalCount;
    boolean countUsage = false;
    SmTransactionInfo lastTransaction = null;
    
    /**
     * Replaced in read by the list built from this item's MatchPattern properties; an empty list
     * means no line matches unless lineCounter is set.
     */
    ArrayList<SmLineMatcher> matchPatterns = new ArrayList<SmLineMatcher>();
    /**
     * Last line handed to addLine, recorded whether or not it matched.
     */
    SmTraceLine	lastLine = null;
    
    /**
     * Group 1 is the server token used as the nested key, and groups 2 and 3 are parsed as
     * doubles. For "Server h:8080: Current total capacity: 10, current throughput: 2.5" the greedy
     * \S+ backtracks to leave the key "h:8080", with capacity 10.0 and throughput 2.5.
     */
    Pattern reportAgentPattern = Pattern.compile("Server (\\S+): Current total capacity: *(\\S+), current throughput: *(\\S+)");
    /**
     * Only the server token is captured; each selection line adds one to that server's Count
     * counter.
     */
    Pattern reportAgentSelectPattern = Pattern.compile("Selected server (\\S+): Current total capacity: .*, current throughput: .*");
    Pattern reportGatewaySSGTracePattern = Pattern.compile("service.name=(\\S+) policy.name=(.*) policy.guid=(\\S+) assertion.number=(.*) assertion.shortname=(.*) assertion.start=(\\d+) assertion.latency=(\\d+) status=(\\d+)");
    
    /**
     * Set when the publishing-initiated line is seen, and cleared only when the next all-zero
     * connection line is swallowed. Non-zero connection lines in between leave it set.
     */
    boolean ignoreNextZeroStats    = false;
    /**
     * Each thread-pool pattern lists the fields of one log layout in order; their group counts are
     * 6, 12, 11, 12, 12, 13 and 15 respectively, matching the checks in reportStatsThreadLine.
     */
    Pattern threadFmtR6Sp4 = Pattern.compile("Thread pool: Msgs= *(\\d+) Waits= *(\\d+) Misses= *(\\d+) Max Depth= *(\\d+) Current Threads= *(\\d+) Max Threads= *(\\d+)");
    Pattern threadFmtR6Sp5 = Pattern.compile("Thread pool: Msgs= *(\\d+) Waits= *(\\d+) Misses= *(\\d+) PriorityRatio= *(\\d+) Max HP Msg= *(\\d+) Max NP Msg= *(\\d+) Current Depth= *(\\d+) Max Depth= *(\\d+) Current High Depth=  *(\\d+) Current Norm Depth= *(\\d+) Current Threads= *(\\d+) Max Threads= *(\\d+)");
    /**
     * This layout is a prefix of the Busy Threads layouts below, so a line carrying Busy Threads
     * also matches here. That is why detection tries the longer patterns first and guards this one
     * with a null check.
     */
    Pattern threadFmtR12Sp3 = Pattern.compile("Thread pool: Msgs= *(\\d+) Waits= *(\\d+) Misses= *(\\d+) Max HP Msg= *(\\d+) Max NP Msg= *(\\d+) Current Depth= *(\\d+) Max Depth= *(\\d+) Current High Depth= *(\\d+) Current Norm Depth= *(\\d+) Current Threads= *(\\d+) Max Threads= *(\\d+)");
    Pattern threadFmtR12_52SP1 = Pattern.compile("Thread pool: Msgs= *(\\d+) Waits= *(\\d+) Misses= *(\\d+) Max HP Msg= *(\\d+) Max NP Msg= *(\\d+) Current Depth= *(\\d+) Max Depth= *(\\d+) Current High Depth= *(\\d+) Current Norm Depth= *(\\d+) Current Threads= *(\\d+) Max Threads= *(\\d+) Busy Threads= *(\\d+)");
    Pattern threadFmtR12_52SP2 = Pattern.compile("Thread pool: Msgs= *(\\d+) Waits= *(\\d+) Misses= *(\\d+) Max HP Msg= *(\\d+) Max NP Msg= *(\\d+) Current Depth= *(\\d+) Max Depth= *(\\d+) Current High Depth= *(\\d+) Current Norm Depth= *(\\d+) Current Threads= *(\\d+) Max Threads= *(\\d+) Busy Threads= *(\\d+)");

    /**
     * These two layouts carry decimal throughput, response time and queue wait time, which are
     * parsed as doubles rather than longs.
     */
    Pattern threadFmtR12_52SP1Cr5 = Pattern.compile("Thread pool: Msgs= *(\\d+) Throughput=(\\d+.\\d+)/sec Response Time=(\\d+.\\d+)ms Wait Time In Queue=(\\d+.\\d+)ms Max HP Msg= *(\\d+) Max NP Msg= *(\\d+) Current Depth= *(\\d+) Max Depth= *(\\d+) Current High Depth= *(\\d+) Current Norm Depth= *(\\d+) Current Threads= *(\\d+) Max Threads= *(\\d+) Busy Threads= *(\\d+)");
    Pattern threadFmtR12_7 = Pattern.compile("Thread pool: Msgs= *(\\d+) Throughput=(\\d+.\\d+)/sec Response Time=(\\d+.\\d+)ms Wait Time In Queue=(\\d+.\\d+)ms Waits= *(\\d+) Misses= *(\\d+) Max HP Msg= *(\\d+) Max NP Msg= *(\\d+) Current Depth= *(\\d+) Max Depth= *(\\d+) Current High Depth= *(\\d+) Current Norm Depth= *(\\d+) Current Threads= *(\\d+) Max Threads= *(\\d+) Busy Threads= *(\\d+)");

    /**
     * Identifies which thread-pool layout was detected; reportStatsThreadLine picks the parsing
     * pattern from it.
     */
    enum SmPsLogVersion
    {
        Version_SM6SP4,
        Version_SM6SP5,
        Version_SM12SP3,
        Version_SM12_52SP1,
        Version_SM12_52SP1Cr5,
        Version_SM12_7
    }

    /**
     * Null until the first thread-pool line arrives; after that it is fixed for this item, and
     * every later line is parsed with the same layout.
     */
    SmPsLogVersion  smPsLogVersion = null;
    /**
     * In milliseconds, matching the getTime() differences it is compared with; it is both the
     * default gap limit and the floor for the gap learned in updateMaxTimeGap.
     */
    long maxTimeGapAllowed = 30*60*1000; // 30 minutes

    /**
     * Connection lines only record their time here (totals stored as zero); the state exists so
     * ticks can detect long silences.
     */
    LastStatsThreadLineState lastStatsConnectLineState = new LastStatsThreadLineState();
    /**
     * Thread-pool lines record their time and message, wait and miss totals, which
     * reportStatsThreadLine uses to turn the message total into a per-tick delta.
     */
    LastStatsThreadLineState lastStatsTheadLineState = new LastStatsThreadLineState();

    /**
     * Keyed by the short counter name such as "Msgs"; getters that use the same short name share
     * one counter object.
     */
    HashMap<String,CountCalculator> calcMap = new HashMap<String,CountCalculator>();
    /**
     * Default "<template>_Count" counter, created on first use by getCounter().
     */
    CountCalculator calc = null;
    /**
     * Created on first use by getSrcLineCalculator; only parseErrorLine uses it.
     */
    SrcFileLineTimeCalculator srcLineCalc = null;
    
    /**
     * Only the template name is set here; patterns, flags and the extraction type stay at their
     * defaults until read is called.
     */
    public CountTraceItem(String itemName)
    {
    	itemTemplateName = itemName;
    }
    
    String getItemType()
    {
        return "CountItem";
    }

    /**
     * Order matters: the superclass read runs first, then ResetAtInterval is read, and the
     * ExtractCountType branches may overwrite that flag, so the type choice has the last word.
     */
    public void read(RuntimeProperties runtimeProperties)
    {
    	super.read(runtimeProperties);

        matchPatterns = SmLineMatcher.readPatternList(runtimeProperties, buildKey("MatchPattern"));
        // The same pattern list is also handed to the main trace object through addFilters2.
        getSmTraceMain().addFilters2(matchPatterns);
        
        resetAtInterval = runtimeProperties.getPropertyAsBoolean(buildKey("ResetAtInterval"),true);
        lineCounter     = runtimeProperties.getPropertyAsBoolean(buildKey("LineCounter"),lineCounter);
        monitorValue    = runtimeProperties.getPropertyAsBoolean(buildKey("MonitorValue"),monitorValue);

        countUsage      = runtimeProperties.getPropertyAsBoolean(buildKey("CountUsage"), false);
        
        // The value is lowercased before comparison, so matching ignores case. For example
        // "StatsThreadLine" becomes "statsthreadline" and is accepted by the
        // startsWith("statsthread") branch.
        String key = buildKey("ExtractCountType");
        String extractCountTypeVal = runtimeProperties.getProperty(key, "NormalCount");
        extractCountTypeVal = extractCountTypeVal.toLowerCase();
        // The first six types use startsWith, so any suffix is accepted. "sqlPool" still selects
        // SQL.
        if(extractCountTypeVal.startsWith("normal"))
        	extractCountType = ExtractCountType.COUNTTYPE_NormalCount;
        else if (extractCountTypeVal.startsWith("sql"))
        {
        	extractCountType = ExtractCountType.COUNTTYPE_SQL;
        	resetAtInterval = false;
        }
        else if (extractCountTypeVal.startsWith("queuedepth"))
        {
        	extractCountType = ExtractCountType.COUNTTYPE_QueueDepth;
        	resetAtInterval = false;
        }
        else if (extractCountTypeVal.startsWith("statsconnect"))
        {
        	extractCountType = ExtractCountType.COUNTTYPE_STATSConnectLine;
        	resetAtInterval = false;
        }
        else if (extractCountTypeVal.startsWith("statsthread"))
        {
        	extractCountType = ExtractCountType.COUNTTYPE_STATSThreadLine;
        	resetAtInterval = false;
        }
        else if (extractCountTypeVal.startsWith("clientsdkconnectcount"))
        {
        	extractCountType = ExtractCountType.COUNTTYPE_ClientSDKConnectCount;
        	resetAtInterval = false;
        }
        else if (extractCountTypeVal.equals("agentconmanager"))
        {
        	extractCountType = ExtractCountType.COUNTTYPE_AgentConManager;
        	resetAtInterval = false;
        }
        else if (extractCountTypeVal.equals("agentconmanagerselect"))
        {
        	extractCountType = ExtractCountType.COUNTTYPE_AgentConManagerSelect;
        	// Selection counts are the only extracted type that forces a reset at each interval;
        	// every other extracted type forces it off.
        	resetAtInterval = true;
        }
        else if (extractCountTypeVal.equals("gatewayssgtrace"))
        {
        	extractCountType = ExtractCountType.COUNTTYPE_GatewaySSGTrace;
        	resetAtInterval = false;
        }
        else
        {
        	// Unrecognised values keep NormalCount, and resetAtInterval keeps whatever the
        	// ResetAtInterval property gave.
        	logger.warning("Unknown value for "+key+"="+extractCountTypeVal+ " defaulting to NormalCounter");
            extractCountType = ExtractCountType.COUNTTYPE_NormalCount;
        }

    }
    SmTransactionInfo getLastTransactionInfo()
    {
    	return lastTransaction;
    }
    
    /**
     * Returns on the first pattern that finds a match, so pattern order only affects speed. With
     * lineCounter set, every line is accepted.
     */
    public boolean findItemInLine(SmTraceLine line)
    {
        if (lineCounter == true)
            return true;
        
        Iterator<SmLineMatcher> iterator = matchPatterns.iterator(); 
        while (iterator.hasNext())
        {
                SmLineMatcher lineMatcher = iterator.next();
                if (lineMatcher.find(line) == true)
                        return true;
        }
        return false;
    }

    /**
     * Every line, matching or not, drives checkTimeTick, so interval processing advances even
     * through stretches with no matching lines.
     */
    public void addLine(SmTraceLine msg)
    {
        lastLine = msg;

        long timestamp = msg.getTimestamp().getTime();
        
        // Runs before the line is counted, so tick handling for this timestamp happens before this
        // line's value is applied.
        checkTimeTick(timestamp);

        if (findItemInLine(msg))
        {
            // checkCountUsage runs after the counters are updated and only records anything when
            // CountUsage is set.
            reportFoundItem(msg);
            checkCountUsage(msg);
        }
    }

    /**
     * Advances only the counters belonging to the chosen extraction type. NestedItem,
     * ClientSDKConnectCount and GatewaySSGTrace reach the default branch and do no tick work here.
     */
    public void mainCheckTimeTick(long timestamp)
    {
        switch(extractCountType)
        {
    	// NormalCount and QueueDepth both keep their value in the single default counter.
    	case COUNTTYPE_NormalCount:
        case COUNTTYPE_QueueDepth:
        	{
	            CountCalculator calc = getCounter();
	            calc.mainCheckTimeTick(timestamp);
	            break;
        	}
        // For SQL, each data source key in the nested list has six counters, and each is advanced.
        case COUNTTYPE_SQL:
        	{
        		NestedTraceItem nestedList = getNestedList();
        		for(String key: nestedList.getNestedTraceItemKeys())
        		{
	        		getNumConnectionsCounter(key).mainCheckTimeTick(timestamp);
	        		getNumActiveCounter(key).mainCheckTimeTick(timestamp);
	        		getNumSessionsCounter(key).mainCheckTimeTick(timestamp);
	        		getNumAvailableCounter(key).mainCheckTimeTick(timestamp);
	        		getNumHungCounter(key).mainCheckTimeTick(timestamp);
	        		getNumStartingCounter(key).mainCheckTimeTick(timestamp);
        		}
        		break;
        	}
        case COUNTTYPE_STATSConnectLine:
        {
            // Zeroes the curves after a silence. Suppose the last connection line was at minute 0,
            // the allowed gap is 30 minutes, and a tick comes at minute 31. The gap of 31 minutes
            // exceeds 30, so the counters are set to 0. The state then moves to the tick time, so
            // the zeroing does not repeat until another full gap passes.
            if (lastStatsConnectLineState.isStartedAndTimeGapTooLong(timestamp))
            {
            	// Uses the timestamp-only update, which leaves the stored line and the learned gap
            	// untouched.
            	lastStatsConnectLineState.update(timestamp, 0, 0, 0);
            	
            	getStatCurrentConnectCounter().setValue(timestamp,0);
            	getStatConnectLimitCounter().setValue(timestamp,0);
            	getStatExceedLimitCounter().setValue(timestamp,0);
            }
            getStatCurrentConnectCounter().mainCheckTimeTick(timestamp);
            getStatMaxConnectCounter().mainCheckTimeTick(timestamp);
            getStatConnectLimitCounter().mainCheckTimeTick(timestamp);
            getStatExceedLimitCounter().mainCheckTimeTick(timestamp);
        	break;
        }
        case COUNTTYPE_STATSThreadLine:
        {
            // Same silence rule for thread-pool statistics. Resetting the stored totals to zero
            // also means the next real line is measured against the tick time.
            if (lastStatsTheadLineState.isStartedAndTimeGapTooLong(timestamp))
            {
            	lastStatsTheadLineState.update(timestamp, 0, 0, 0);
            	getStatDeltaMsgsCounter().setValue(timestamp, 0);
            	getStatMsgsCounter().setValue(timestamp, 0);
            	getStatWaitsCounter().setValue(timestamp, 0);
            	getStatMissesCounter().setValue(timestamp);
            	getStatPriRatioCounter().setValue(timestamp, 0);
            	getStatCurrentDepthCounter().setValue(timestamp, 0);
            	getStatCurrentHighPriDepthCounter().setValue(timestamp, 0);
            	getStatCurrentNormPriDepthCounter().setValue(timestamp, 0);
            	getStatCurrentThreadsCounter().setValue(timestamp, 0);
            	getStatDeltaMsgsCounter().setValue(timestamp, 0);
            }
            getStatMsgsCounter().mainCheckTimeTick(timestamp);
            getStatWaitsCounter().mainCheckTimeTick(timestamp);
            getStatMissesCounter().mainCheckTimeTick(timestamp);
            getStatPriRatioCounter().mainCheckTimeTick(timestamp);
            getStatMaxHighPriDepthCounter().mainCheckTimeTick(timestamp);
            getStatMaxNormPriDepthCounter().mainCheckTimeTick(timestamp);
            getStatMaxDepthCounter().mainCheckTimeTick(timestamp);
            getStatCurrentDepthCounter().mainCheckTimeTick(timestamp);
            getStatCurrentHighPriDepthCounter().mainCheckTimeTick(timestamp);
            getStatCurrentNormPriDepthCounter().mainCheckTimeTick(timestamp);
            getStatCurrentThreadsCounter().mainCheckTimeTick(timestamp);
            getStatMaxThreadsCounter().mainCheckTimeTick(timestamp);
            getStatDeltaMsgsCounter().mainCheckTimeTick(timestamp);
        	break;
        }
        // Capacity and throughput counters are kept per server key taken from the agent lines.
        case COUNTTYPE_AgentConManager:
        {
        	NestedTraceItem nestedList = getNestedList();
    		for(String key: nestedList.getNestedTraceItemKeys())
    		{
        		getAgentConMgrCapacity(key).mainCheckTimeTick(timestamp);
        		getAgentConMgrThroughput(key).mainCheckTimeTick(timestamp);
    		}
    		break;
    	}
        // Only the per-server selection counters exist for this type.
        case COUNTTYPE_AgentConManagerSelect:
        {
        	NestedTraceItem nestedList = getNestedList();
    		for(String key: nestedList.getNestedTraceItemKeys())
    		{
        		getAgentConMgrSelectCount(key).mainCheckTimeTick(timestamp);
    		}
    		break;
    	}
        default:
        	break;
        }
    }
    
    /**
     * Tick processing from addLine happens only when the global Config switch is on. Otherwise
     * mainCheckTimeTick, being public, has to be driven by another caller.
     */
    public void checkTimeTick(long timestamp)
    {
    	if(Config.isRunOldCheckTimeTick())
    		mainCheckTimeTick(timestamp);
    }

    public void detectedLogRestart(SmTraceLine msg)
    {
    }
    
    /**
     * Visits the same counter sets as mainCheckTimeTick, one branch per extraction type. Types
     * without counters here, such as ClientSDKConnectCount, have nothing closed by this method.
     */
    public void closeTrace()
    {
        switch(extractCountType)
        {
    	case COUNTTYPE_NormalCount:
        case COUNTTYPE_QueueDepth:
            {
	            CountCalculator calc = getCounter();
	            calc.closeTrace();
	            break;
        	}
        case COUNTTYPE_SQL:
        	{
        		NestedTraceItem nestedList = getNestedList();
        		for(String key: nestedList.getNestedTraceItemKeys())
        		{
	        		getNumConnectionsCounter(key).closeTrace();
	        		getNumActiveCounter(key).closeTrace();
	        		getNumSessionsCounter(key).closeTrace();
	        		getNumAvailableCounter(key).closeTrace();
	        		getNumHungCounter(key).closeTrace();
	        		getNumStartingCounter(key).closeTrace();
        		}
        		break;
        	}
        case COUNTTYPE_STATSConnectLine:
        {
            getStatCurrentConnectCounter().closeTrace();
            getStatMaxConnectCounter().closeTrace();
            getStatConnectLimitCounter().closeTrace();
            getStatExceedLimitCounter().closeTrace();
        	break;
        }
        case COUNTTYPE_STATSThreadLine:
        {
            getStatMsgsCounter().closeTrace();
            getStatWaitsCounter().closeTrace();
            getStatMissesCounter().closeTrace();
            getStatPriRatioCounter().closeTrace();
            getStatMaxHighPriDepthCounter().closeTrace();
            getStatMaxNormPriDepthCounter().closeTrace();
            getStatMaxDepthCounter().closeTrace();
            getStatCurrentDepthCounter().closeTrace();
            getStatCurrentHighPriDepthCounter().closeTrace();
            getStatCurrentNormPriDepthCounter().closeTrace();
            getStatCurrentThreadsCounter().closeTrace();
            getStatMaxThreadsCounter().closeTrace();
            getStatDeltaMsgsCounter().closeTrace();
        	break;
        }
        case COUNTTYPE_AgentConManager:
        {
        	NestedTraceItem nestedList = getNestedList();
    		for(String key: nestedList.getNestedTraceItemKeys())
    		{
        		getAgentConMgrCapacity(key).closeTrace();
        		getAgentConMgrThroughput(key).closeTrace();
    		}
    		break;
    	}
        case COUNTTYPE_AgentConManagerSelect:
        {
        	NestedTraceItem nestedList = getNestedList();
    		for(String key: nestedList.getNestedTraceItemKeys())
    		{
        		getAgentConMgrSelectCount(key).closeTrace();
    		}
    		break;
    	}
        default:
        	break;
        }
    }

	public void limitMemoryUsage()
	{
	}

    /**
     * Each ExtractCountType value has a case here. read never chooses NestedItem, whose handler is
     * empty.
     */
    void reportFoundItem(SmTraceLine msg)
    {
        switch(extractCountType)
        {
        case COUNTTYPE_NormalCount:
	        reportNormalCountItem(msg);
	        break;
        case COUNTTYPE_NestedItem:
        	reportNestedItemCountItem(msg);
        	break;
        case COUNTTYPE_SQL:
        	reportSQLCountItem(msg);
        	break;
        case COUNTTYPE_QueueDepth:
        	reportQueueDepthCountItem(msg);
        	break;
        case COUNTTYPE_STATSConnectLine:
        	reportStatsConnectionLine(msg);
            break;
        case COUNTTYPE_STATSThreadLine:
        	reportStatsThreadLine(msg);
            break;
        case COUNTTYPE_ClientSDKConnectCount:
        	reportClientSDKCountItem(msg);
        	break;
        case COUNTTYPE_AgentConManager:
        	reportAgentConManagerCountItem(msg);
        	break;
        case COUNTTYPE_AgentConManagerSelect:
        	reportAgentConManagerSelectCountItem(msg);
        	break;
        case COUNTTYPE_GatewaySSGTrace:
        	reportGatewaySSGTraceCountItem(msg);
        	break;
        }
    }

    /**
     * Each matching line adds one to the default counter at the line's own timestamp.
     */
    void reportNormalCountItem(SmTraceLine msg)
    {
		long timestamp = msg.getTimestamp().getTime();
		CountCalculator calc = getCounter();
		calc.incValue(timestamp);
    }

    void reportNestedItemCountItem(SmTraceLine msg)
    {
    }

    void XreportQueueDepthCountItem(SmTraceLine msg)
    {
    	String data = msg.getMessage();
    	if(data == null) data = "";
    	try
    	{
	        // Enqueuing in ibprc_wq_-1_Agent_HTTP_0
    		// size before write is 2
	    	long timestamp = msg.getTimestamp().getTime();
	    	CountCalculator calc = getCounter();
	    	if(data.startsWith("Enqueuing"))
	    	{
	    		calc.incValue(timestamp);
	    	}
	    	else
	    	{
	    		calc.decValue(timestamp);
	    	}
        }
		catch(IllegalStateException sme)
		{
			logger.severe("Unable to parse Queue Depth from : "+data);
		}
		catch(NoSuchElementException sme)
		{
			logger.severe("Unable to parse Queue Depth from : "+msg);
		}
    }

    /**
     * Brings the default counter to the depth reported in "Current count is N". Each step is an
     * incValue or decValue, so the counter sees the change as individual moves.
     */
    void reportQueueDepthCountItem(SmTraceLine msg)
    {
    	String data = msg.getMessage();
    	if(data == null) data = "";
    	try
    	{
    		// parse the depth from "Current count is N" and step the counter up or down to it
    		Scanner s = new Scanner(data);
    		// If the phrase is absent, findInLine returns null and the following match() throws
    		// IllegalStateException, which the catch below logs.
    		s.findInLine("Current count is (\\d+)");
    		MatchResult result = s.match();
    		if (result.groupCount() != 1)
    		{
        		System.out.println("Unable to parse Queue Depth from : "+data);
        		return;
    		}
    		long newDepth = Long.parseLong(result.group(1));
    		s.close();
        	CountCalculator calc = getCounter();
        	long timestamp = msg.getTimestamp().getTime();
        	// Worked example: the counter holds 3 and the line says "Current count is 5", so diff
        	// is 2 and incValue runs twice. A line saying 1 gives diff -2, and decValue runs
        	// twice. An equal depth does nothing.
        	long currentDepth = calc.getValue();
    		
        	long diff = newDepth - currentDepth;
        	if(diff < 0)
        	{
        		diff = Math.abs(diff);
        		while(diff-- > 0)
        			calc.decValue(timestamp);
        	}
        	else if (diff > 0)
        	{
        		while(diff-- > 0)
        			calc.incValue(timestamp);
        	}
    		
        }
		catch(IllegalStateException sme)
		{
			logger.severe("Unable to parse Queue Depth from : "+data);
		}
		catch(NoSuchElementException sme)
		{
			logger.severe("Unable to parse Queue Depth from : "+msg);
		}
    }

    /**
     * The data source name comes from the message and the figures from the line's separate data
     * part. All six values are written with setValue into counters nested under that name.
     */
    void reportSQLCountItem(SmTraceLine msg)
    {
    	String key      = msg.getMessage();
    	String data = msg.getData();
    	if(data == null) data = "";
    	try
    	{
	    	//Report connections status for data source
    		key = key.replace("Report connections status for data source","");
    		//  139 connections, 1 active with 2 sessions, 132 available, 0 hung, 6 starting.
    		Scanner s = new Scanner(data);

    		// For "139 connections, 1 active with 2 sessions, 132 available, 0 hung, 6 starting."
    		// the six groups give 139, 1, 2, 132, 0 and 6, in the order of the setValue calls
    		// below.
    		s.findInLine("(\\d+) connections, (\\d+) active with (\\d+) sessions, (\\d+) available, (\\d+) hung, (\\d+) starting.");
    		MatchResult result = s.match();
    		if (result.groupCount() != 6)
    		{
        		System.out.println("Unable to parse SQL Connection Report Line : "+data);
        		return;
    		}
            long numConnections = Long.parseLong(result.group(1));
            long numActive      = Long.parseLong(result.group(2));
            long numSessions    = Long.parseLong(result.group(3));
            long numAvailable   = Long.parseLong(result.group(4));
            long numHung        = Long.parseLong(result.group(5));
            long numStarting    = Long.parseLong(result.group(6));
            long timestamp = msg.getTimestamp().getTime();
            getNumConnectionsCounter(key).setValue(timestamp, numConnections);
            getNumActiveCounter(key).setValue(timestamp, numActive);
            getNumSessionsCounter(key).setValue(timestamp, numSessions);
            getNumAvailableCounter(key).setValue(timestamp, numAvailable);
            getNumHungCounter(key).setValue(timestamp, numHung);
            getNumStartingCounter(key).setValue(timestamp, numStarting);
            s.close();
        }
		catch(IllegalStateException sme)
		{
			logger.severe("Unable to parse SQL Performance line : "+data);
		}
		catch(NoSuchElementException sme)
		{
			logger.severe("Unable to parse SQL Performance Line : "+msg);
		}
    }

    /**
     * These six getters differ only in suffix. With template "Pool" and key "ds1", this one
     * returns counter "Pool_NumConnections" under nested item "ds1" of "Pool_SubList".
     */
    public CountCalculator getNumConnectionsCounter(String key)
    {
    	return getNestedCounter(key, "NumConnections");
    }

    public CountCalculator getNumActiveCounter(String key)
    {
    	return getNestedCounter(key, "NumActive");
    }

    public CountCalculator getNumSessionsCounter(String key)
    {
    	return getNestedCounter(key, "NumSessions");
    }

    public CountCalculator getNumAvailableCounter(String key)
    {
    	return getNestedCounter(key, "NumAvailable");
    }

    public CountCalculator getNumHungCounter(String key)
    {
    	return getNestedCounter(key, "NumHung");
    }

    public CountCalculator getNumStartingCounter(String key)
    {
    	return getNestedCounter(key, "NumStarting");
    }

    /**
     * Each per-key counter family lives under this list; ticks and closeTrace walk its keys to
     * reach every key that owns counters.
     */
    public NestedTraceItem getNestedList()
    {
        String nestedName = getItemTemplateName()+ "_SubList";
        return getParentItem().getNestedTraceItem(nestedName);
    }

    /**
     * Unlike the cached getCounter, this looks the counter up through two nested levels on every
     * call. It also re-applies the reset flag and tick length each time, so those settings always
     * follow the current field values.
     */
    public CountCalculator getNestedCounter(String key, String calcName)
    {
        String nestedName = getItemTemplateName()+ "_SubList";
        NestedTraceItem nested = getParentItem().getNestedTraceItem(nestedName);
        nested = nested.getNestedTraceItem(key);
        String name = getItemTemplateName()+ "_"+calcName;
        CountCalculator calc = nested.getCounter(name);
        calc.setResetCounterAtEachInterval(resetAtInterval);
        calc.setTickLength(getTimeTickLength());
        return calc;
    }

    public CountCalculator getAgentConMgrCapacity(String key)
    {
    	return getNestedCounter(key, "Capacity");
    }

    public CountCalculator getAgentConMgrThroughput(String key)
    {
    	return getNestedCounter(key, "Throughput");
    }

    /**
     * Each match sets that server's capacity and throughput as floating values at the line's
     * timestamp. A line that does not match is printed and skipped.
     */
    void reportAgentConManagerCountItem(SmTraceLine msg)
    {
    	String message = msg.getMessage();
    	String state      = msg.getState();
    	String clusterId = msg.getClusterId();
    	if(state == null) state = "";
    	if(clusterId == null) clusterId = "";
    	try
    	{
    		// Server <host>:<port>: Current total capacity: <capacity>, current throughput: <throughput>
    		Matcher matcher = reportAgentPattern.matcher(message); 
    		if(!matcher.find())
    		{
        		System.out.println("Unable to parse Agent Con Manager Report Line : "+message);
        		return;
    		}
    		// The server token becomes the nested key, so each server gets its own pair of
    		// counters.
    		String key = matcher.group(1);
    		double totalCapacity = Double.parseDouble(matcher.group(2));
    		double currentThroughput = Double.parseDouble(matcher.group(3));
            long timestamp = msg.getTimestamp().getTime();
            getAgentConMgrCapacity(key).setFloatValue(timestamp, totalCapacity);
            getAgentConMgrThroughput(key).setFloatValue(timestamp, currentThroughput);
        }
		catch(IllegalStateException sme)
		{
			logger.severe("Unable to parse Agent Con Manager Select Report Line  : "+message);
		}
		catch(NoSuchElementException sme)
		{
			logger.severe("Unable to parse Agent Con Manager Select Report Line  : "+msg);
		}
    	
    }

    public CountCalculator getAgentConMgrSelectCount(String key)
    {
    	return getNestedCounter(key,"Count");
    }

    /**
     * Each matching line adds one to that server's Count counter. With resetAtInterval forced true
     * in read, that counter is created with per-interval reset.
     */
    void reportAgentConManagerSelectCountItem(SmTraceLine msg)
    {
    	String message = msg.getMessage();
    	String state      = msg.getState();
    	String clusterId = msg.getClusterId();
    	if(state == null) state = "";
    	if(clusterId == null) clusterId = "";
    	try
    	{
    		// Selected server <host>:<port>: Current total capacity: <capacity>, current throughput: <throughput>
    		Matcher matcher = reportAgentSelectPattern.matcher(message); 
    		if(!matcher.find())
    		{
        		System.out.println("Unable to parse Agent Con Manager Select Report Line : "+message);
        		return;
    		}
    		String key = matcher.group(1);
            long timestamp = msg.getTimestamp().getTime();
            // No parsed capacity or throughput is kept for selection lines; only the occurrence is
            // counted.
            getAgentConMgrSelectCount(key).incValue(timestamp);
    		
        }
		catch(IllegalStateException sme)
		{
			logger.severe("Unable to parse Agent Con Manager Select Report Line : "+message);
		}
		catch(NoSuchElementException sme)
		{
			logger.severe("Unable to parse Agent Con Manager Select Report Line  : "+msg);
		}
    }
   
    void reportClientConMgrCountItem(SmTraceLine msg)
    {
    	msg.getMessage();
    	msg.getMessage();
    }

    /**
     * Reads the busy, free, current and maximum connection figures from the message itself. For
     * "Connections: Busy(0), Free(1), Count(1), Max(30)" the Busy, Free, Current and Max counters
     * receive 0, 1, 1 and 30.
     */
    void reportClientSDKCountItem(SmTraceLine msg)
    {
    	String key      = msg.getMessage();
    	String data = msg.getMessage();
    	if(data == null) data = "";
    	try
    	{
	    	//CA SM SDK: Connections: Busy(0), Free(1), Count(1), Max(30)
    		key = key.replace("Report connections status for data source","");
    		Scanner s = new Scanner(data);

    		// The unanchored findInLine allows any prefix before "Connections:". A miss makes
    		// match() throw, and the catch below logs it.
    		s.findInLine("Connections: Busy\\((\\d+)\\), Free\\((\\d+)\\), Count\\((\\d+)\\), Max\\((\\d+)\\)");
    		MatchResult result = s.match();
    		if (result.groupCount() != 4)
    		{
        		System.out.println("Unable to parse SM SDK Connections: Report Line : "+data);
        		return;
    		}
            long numBusy = Long.parseLong(result.group(1));
            long   numFree    = Long.parseLong(result.group(2));
            long    numCurrent      = Long.parseLong(result.group(3));
            long numMax   = Long.parseLong(result.group(4));
            long timestamp = msg.getTimestamp().getTime();
            
            getClientSDKBusyCounter().setValue(timestamp, numBusy);
            getClientSDKFreeCounter().setValue(timestamp, numFree);
            getClientSDKCurrentCounter().setValue(timestamp, numCurrent);
            getClientSDKMaxCounter().setValue(timestamp, numMax);
            s.close();
        }
		catch(IllegalStateException sme)
		{
			logger.severe("Unable to parse SQL Performance line : "+data);
		}
		catch(NoSuchElementException sme)
		{
			logger.severe("Unable to parse SQL Performance Line : "+msg);
		}
    }
    
    CountCalculator getClientSDKBusyCounter()
    {
    	return getCounter("Busy");
    }
    CountCalculator getClientSDKFreeCounter()
    {
    	return getCounter("Free");
    }
    /**
     * "Current" and "Max" are the same short names used by the connection-statistics getters, so
     * calcMap hands both families the same counter objects.
     */
    CountCalculator getClientSDKCurrentCounter()
    {
    	return getCounter("Current");
    }
    CountCalculator getClientSDKMaxCounter()
    {
    	return getCounter("Max");
    }
     
    void reportGatewaySSGTraceCountItem(SmTraceLine msg)
    {
    	String data = msg.getMessage();
    	if(data == null) data = "";
    	Matcher matcher = reportGatewaySSGTracePattern.matcher(data); 
    	if(!matcher.find())
    	{
    		System.out.println("Unable to parse API Gateway SSG Trace Report Line : "+data);
    		return;
    	}
    	int groupNum = 1;
    	String serviceName    = matcher.group(groupNum++);
    	String policyName     = matcher.group(groupNum++);
    	String policyGuid     = matcher.group(groupNum++);
    	String assertionNum   = matcher.group(groupNum++);
    	String assertionShort = matcher.group(groupNum++);
    	long assertionStart = Long.parseLong(matcher.group(groupNum++));
    	long assertionLatency = Long.parseLong(matcher.group(groupNum++));
    	long assertionStatus = Long.parseLong(matcher.group(groupNum++));
        long timestamp = msg.getTimestamp().getTime();
		
    }
    /**
     * Parses the connection statistics line into the default counter and four named counters, then
     * records the line's time so ticks can detect silences.
     */
    void reportStatsConnectionLine(SmTraceLine msg)
    {
    	String msgValue = msg.getMessage();

    	// Server Publishing Initiated
    	// Connections: Current=0 Max=0 Limit=0 Exceeded limit=0

    	if(msgValue.equals(" Server Publishing Initiated"))
    	{
    		ignoreNextZeroStats = true;
    		return;
    	}
    	// Only an all-zero line that follows the publishing message is skipped. It is recognised
    	// by exact text, so extra spacing in the numbers keeps it from being skipped.
    	if(ignoreNextZeroStats && msgValue.equals(" Connections: Current=0 Max=0 Limit=0 Exceeded limit=0"))
    	{
    		ignoreNextZeroStats = false;
    		return;
    	}
    	
    	try
    	{
    		Scanner s = new Scanner(msgValue);
    		// For "Connections: Current=3 Max=5 Limit=100 Exceeded limit=0", both the default
    		// counter and Current get 3, Max gets 5, Limit gets 100 and ExceededLimit gets 0.
    		s.findInLine("Connections: Current= *(\\d+) Max= *(\\d+) Limit= *(\\d+) Exceeded limit= *(\\d+)");
    		MatchResult result = s.match();
    		if (result.groupCount() != 4)
    		{
        		System.out.println("Unable to parse Stats Connnection Line : "+msgValue);
        		return;
    		}
            long current = Long.parseLong(result.group(1));
            long   max    = Long.parseLong(result.group(2));
            long    limit      = Long.parseLong(result.group(3));
            long exceededLimit   = Long.parseLong(result.group(4));
            long timestamp = msg.getTimestamp().getTime();
            
            getCounter().setValue(timestamp, current);
            getStatCurrentConnectCounter().setValue(timestamp, current);
            getStatMaxConnectCounter().setValue(timestamp, max);
            getStatConnectLimitCounter().setValue(timestamp, limit);
            getStatExceedLimitCounter().setValue(timestamp, exceededLimit);
            // Connection lines feed only the timestamp into the state, and also the learned gap
            // through updateMaxTimeGap.
            lastStatsConnectLineState.update(msg, 0,0,0);
            s.close();
        }
		catch(IllegalStateException sme)
		{
			logger.severe("Unable to parse Stats Connnection Line : "+msgValue);
		}
		catch(NoSuchElementException sme)
		{
			logger.severe("Unable to parse Stats Connnection Line : "+msgValue);
		}
    }
    
    /**
     * Detects the thread-pool layout once, parses each line with it into local totals, writes them
     * all with setValue, then derives a per-tick message delta from the previous line.
     */
    void reportStatsThreadLine(SmTraceLine msg)
    {
    	String msgValue = msg.getMessage();
    	// Thread pool: Msgs=          21 Waits=           0 Misses=          21 Max Depth=           0 Current Threads=           4 Max Threads =          40
    	// Thread pool: Msgs=          13 Waits=           0 Misses=          13 PriorityRatio=           0 Max HP Msg=           0 Max NP Msg=           0 Cu $
    	// Thread pool: Msgs=      109857 Waits=           0 Misses=      109856 Max HP Msg=          40 Max NP Msg=           0 Current Depth=           0 Max$
    	try
    	{
// any time the time between stats lines is too big, then the Delta update should zero out
        	if(smPsLogVersion == null)
        	{
        		// The first three checks are unguarded, so if more than one matched, the last
        		// assignment in this order would win. These three layouts differ after the first
        		// fields, so at most one of them matches a given line.
        		Matcher match = threadFmtR12_7.matcher(msgValue);
        		if(match.find())
        			smPsLogVersion = SmPsLogVersion.Version_SM12_7;
        		match = threadFmtR12_52SP1Cr5.matcher(msgValue);
        		if(match.find())
        			smPsLogVersion = SmPsLogVersion.Version_SM12_52SP1Cr5;
        		match = threadFmtR12_52SP1.matcher(msgValue);
        		if(match.find())
        			smPsLogVersion = SmPsLogVersion.Version_SM12_52SP1;

           		// The null guards keep the shorter R12Sp3 and R6 layouts from overriding a Busy
           		// Threads match found above, since R12Sp3 is a prefix of those.
           		if(smPsLogVersion == null)
           		{
           			match = threadFmtR12Sp3.matcher(msgValue);
           			if(match.find())
           				smPsLogVersion = SmPsLogVersion.Version_SM12SP3;
           		}
           		if(smPsLogVersion == null)
           		{
           			match = threadFmtR6Sp5.matcher(msgValue);
           			if(match.find())
           				smPsLogVersion = SmPsLogVersion.Version_SM6SP5;
           		}
           		if(smPsLogVersion == null)
           		{
           			match = threadFmtR6Sp4.matcher(msgValue);
           			if(match.find())
           				smPsLogVersion = SmPsLogVersion.Version_SM6SP4;
           		}
        		
           		// A line matching none of the patterns still fixes the layout to Version_SM6SP5,
           		// so later lines are all parsed with that pattern.
           		if(smPsLogVersion == null)
           		{
           			System.out.println("Warning : Unable to match exact version string - assing SM 6 Sp5 thread fmt");
           			smPsLogVersion = SmPsLogVersion.Version_SM6SP5;
           		}
        		System.out.println("Found : Thread Stats line version : "+smPsLogVersion);
        	}

            long timestamp = msg.getTimestamp().getTime();
            
            // Fields absent from the detected layout stay 0 and are still written to their
            // counters below. For example, busy threads is 0 for the R6 and R12Sp3 layouts.
            long numMsgs       = 0;
            double throughputPerSec = 0.0;
            long    responseTime   = 0;
            long queueWaitTime   = 0;
            long numWaits      = 0;
            long numMisses    = 0;
            long priRatio      = 0;
            long maxHighPriDepth = 0;
            long maxNormPriDepth   = 0;
            long    currentDepth = 0;
            long maxDepth = 0;
            long   currentHighPriDepth = 0;
            long currentNormPriDepth = 0;
            long    currentThreads = 0;
            long maxThreads = 0;
            long    busyThreads = 0;
            // Each case reparses with the stored layout's pattern. A later line in a different
            // layout makes match() throw IllegalStateException, which is logged by the catch at
            // the end.
            switch(smPsLogVersion)
            {
            case Version_SM6SP4:
            {
    		Scanner s = new Scanner(msgValue);
    		s.findInLine(threadFmtR6Sp4);
    		MatchResult result = s.match();
    		if (result.groupCount() != 6)
    		{
        		System.out.println("Unable to parse Stats Thread Line : "+msgValue);
        		return;
    		}
            numMsgs       = Long.parseLong(result.group(1));
            numWaits      = Long.parseLong(result.group(2));
            numMisses    = Long.parseLong(result.group(3));
            maxDepth = Long.parseLong(result.group(4));
            currentThreads = Long.parseLong(result.group(5));
            maxThreads = Long.parseLong(result.group(6));
            s.close();
            break;
            }
            case Version_SM6SP5:
            {
        		Scanner s = new Scanner(msgValue);
        		s.findInLine(threadFmtR6Sp5);
        		MatchResult result = s.match();
        		if (result.groupCount() != 12)
        		{
            		System.out.println("Unable to parse Stats Thread Line : "+msgValue);
            		return;
        		}
                numMsgs       = Long.parseLong(result.group(1));
                numWaits      = Long.parseLong(result.group(2));
                numMisses    = Long.parseLong(result.group(3));
                priRatio      = Long.parseLong(result.group(4));
                maxHighPriDepth = Long.parseLong(result.group(5));
                maxNormPriDepth   = Long.parseLong(result.group(6));
                currentDepth = Long.parseLong(result.group(7));
                maxDepth = Long.parseLong(result.group(8));
                currentHighPriDepth = Long.parseLong(result.group(9));
                currentNormPriDepth = Long.parseLong(result.group(10));
                currentThreads = Long.parseLong(result.group(11));
                maxThreads = Long.parseLong(result.group(12));
                s.close();
                break;
                }
            case Version_SM12SP3:
            {
    		Scanner s = new Scanner(msgValue);
    		s.findInLine(threadFmtR12Sp3);
    		MatchResult result = s.match();
    		if (result.groupCount() != 11)
    		{
        		System.out.println("Unable to parse Stats Thread Line : "+msgValue);
        		return;
    		}
            numMsgs       = Long.parseLong(result.group(1));
            numWaits      = Long.parseLong(result.group(2));
            numMisses    = Long.parseLong(result.group(3));
            maxHighPriDepth = Long.parseLong(result.group(4));
            maxNormPriDepth   = Long.parseLong(result.group(5));
            currentDepth = Long.parseLong(result.group(6));
            maxDepth = Long.parseLong(result.group(7));
            currentHighPriDepth = Long.parseLong(result.group(8));
            currentNormPriDepth = Long.parseLong(result.group(9));
            currentThreads = Long.parseLong(result.group(10));
            maxThreads = Long.parseLong(result.group(11));
            s.close();
            break;
            }
            case Version_SM12_52SP1:
            {
            	Scanner s = new Scanner(msgValue);
            	s.findInLine(threadFmtR12_52SP1);
            	MatchResult result = s.match();
            	if (result.groupCount() != 12)
            	{
            		System.out.println("Unable to parse Stats Thread Line : "+msgValue);
            		s.close();
            		return;
            	}
            	numMsgs       = Long.parseLong(result.group(1));
            	numWaits      = Long.parseLong(result.group(2));
            	numMisses    = Long.parseLong(result.group(3));
            	maxHighPriDepth = Long.parseLong(result.group(4));
            	maxNormPriDepth   = Long.parseLong(result.group(5));
            	currentDepth = Long.parseLong(result.group(6));
            	maxDepth = Long.parseLong(result.group(7));
            	currentHighPriDepth = Long.parseLong(result.group(8));
            	currentNormPriDepth = Long.parseLong(result.group(9));
            	currentThreads = Long.parseLong(result.group(10));
            	maxThreads = Long.parseLong(result.group(11));
            	busyThreads = Long.parseLong(result.group(12));
            	s.close();
            	break;
            }
            case Version_SM12_52SP1Cr5:
            {
            	Scanner s = new Scanner(msgValue);
            	s.findInLine(threadFmtR12_52SP1Cr5);
            	MatchResult result = s.match();
            	if (result.groupCount() != 13)
            	{
            		System.out.println("Unable to parse Stats Thread Line : "+msgValue);
            		s.close();
            		return;
            	}
            	numMsgs       = Long.parseLong(result.group(1));
            	throughputPerSec = Double.parseDouble(result.group(2));
            	// The decimal value is multiplied by 1000 and rounded to a long, so "2.345"
            	// becomes 2345.
            	responseTime   = Math.round(Double.parseDouble(result.group(3)) * 1000);
            	queueWaitTime   = Math.round(Double.parseDouble(result.group(4)) * 1000);

            	maxHighPriDepth = Long.parseLong(result.group(5));
            	maxNormPriDepth   = Long.parseLong(result.group(6));
            	currentDepth = Long.parseLong(result.group(7));
            	maxDepth = Long.parseLong(result.group(8));
            	currentHighPriDepth = Long.parseLong(result.group(9));
            	currentNormPriDepth = Long.parseLong(result.group(10));
            	currentThreads = Long.parseLong(result.group(11));
            	maxThreads = Long.parseLong(result.group(12));
            	busyThreads = Long.parseLong(result.group(13));
            	s.close();
            	break;
            }
            case Version_SM12_7:
            {
            	Scanner s = new Scanner(msgValue);
            	s.findInLine(threadFmtR12_7);
            	MatchResult result = s.match();
            	if (result.groupCount() != 15)
            	{
            		System.out.println("Unable to parse Stats Thread Line : "+msgValue);
            		s.close();
            		return;
            	}
            	numMsgs       = 			Long.parseLong(result.group(1));
            	throughputPerSec = 		Double.parseDouble(result.group(2));
            	responseTime   = 		Math.round(Double.parseDouble(result.group(3)) * 1000);
            	queueWaitTime   = 		Math.round(Double.parseDouble(result.group(4)) * 1000);
            	numWaits      = 		Long.parseLong(result.group(5));
            	numMisses    = Long.	parseLong(result.group(6));
            	maxHighPriDepth = 		Long.parseLong(result.group(7));
            	maxNormPriDepth   = 	Long.parseLong(result.group(8));

            	currentDepth = Long.	parseLong(result.group(9));
            	maxDepth = Long.		parseLong(result.group(10));
            	currentHighPriDepth = Long.parseLong(result.group(11));
            	currentNormPriDepth = Long.parseLong(result.group(12));
            	currentThreads = Long.parseLong(result.group(13));
            	maxThreads = Long.parseLong(result.group(14));
            	busyThreads = Long.parseLong(result.group(15));
            	s.close();
            	break;
            }
            }

// use setValue for most, then use delta for number of messages
            getCounter().setValue(timestamp, numMsgs);
            // The raw running total goes to both the default counter and Msgs; the interval figure
            // goes only to DeltaMsgs further down.
            getStatMsgsCounter().setValue(timestamp, numMsgs);
            getStatWaitsCounter().setValue(timestamp, numWaits);
            getStatMissesCounter().setValue(timestamp, numMisses);
            
            // Throughput is rounded to a whole number before storing, so 12.6 becomes 13.
            getStatThroughputPerSecCounter().setValue(timestamp, Math.round(throughputPerSec));
            getStatResponseTimeCounter().setValue(timestamp, responseTime);
            getStatQueueWaitTimeCounter().setValue(timestamp, queueWaitTime);
            
            getStatPriRatioCounter().setValue(timestamp, priRatio);
            getStatMaxHighPriDepthCounter().setValue(timestamp, maxHighPriDepth);
            getStatMaxNormPriDepthCounter().setValue(timestamp, maxNormPriDepth);
            getStatMaxDepthCounter().setValue(timestamp, maxDepth);
            getStatCurrentDepthCounter().setValue(timestamp, currentDepth);
            getStatCurrentHighPriDepthCounter().setValue(timestamp, currentHighPriDepth);
            getStatCurrentNormPriDepthCounter().setValue(timestamp, currentNormPriDepth);
            getStatCurrentThreadsCounter().setValue(timestamp, currentThreads);
            getStatMaxThreadsCounter().setValue(timestamp, maxThreads);
            getStatBusyThreadsCounter().setValue(timestamp, busyThreads);

            // The delta stays 0 for the first line (no previous time), after a gap longer than
            // allowed, or when the total is 0. Otherwise it is scaled to one tick. With a previous
            // total of 1000, a new total of 1600, a 60000 ms gap and a 30000 ms tick, the delta is
            // 600*30000/60000 = 300.
            long deltaMsgs = 0;
            if((numMsgs != 0) && (lastStatsTheadLineState.checkIfTimeGapTooLong(msg) == false))
            {
            	deltaMsgs = lastStatsTheadLineState.getDeltaPerTick(numMsgs, msg);
            	// A falling total is taken as a restart of the count. From 1600 to 200 the raw
            	// delta is -1400, so the new total 200 is used as is, without tick scaling.
            	if(deltaMsgs < 0)
            		deltaMsgs = numMsgs;
            }
            // The state is updated only after the delta is computed, so the delta always compares
            // against the previous line. This call also feeds the learned gap.
            lastStatsTheadLineState.update(msg, numMsgs, numWaits, numMisses);
            getStatDeltaMsgsCounter().setValue(timestamp, deltaMsgs);

        }
		catch(IllegalStateException sme)
		{
			logger.severe("Unable to parse Stats Connnection Line : "+msgValue);
		}
		catch(NoSuchElementException sme)
		{
			logger.severe("Unable to parse Stats Connnection Line : "+msgValue);
		}
    	
    }
    CountCalculator getStatCurrentConnectCounter()
    {
    	return getCounter("Current");
    }
    CountCalculator getStatMaxConnectCounter()
    {
    	return getCounter("Max");
    }
    CountCalculator getStatConnectLimitCounter()
    {
    	return getCounter("Limit");
    }
    CountCalculator getStatExceedLimitCounter()
    {
    	return getCounter("ExceededLimit");
    }
    CountCalculator getStatMsgsCounter()
    {
    	return getCounter("Msgs");
    }
    CountCalculator getStatWaitsCounter()
    {
    	return getCounter("Waits");
    }
    CountCalculator getStatMissesCounter()
    {
    	return getCounter("Misses");
    }
    
    CountCalculator getStatDeltaMsgsCounter()
    {
    	return getCounter("DeltaMsgs");
    }
    
    CountCalculator getStatThroughputPerSecCounter()
    {
    	return getCounter("ThroughputPerSec");
    }
    CountCalculator getStatResponseTimeCounter()
    {
    	return getCounter("ResponseTime");
    }
    CountCalculator getStatQueueWaitTimeCounter()
    {
    	return getCounter("QueueWaitTime");
    }
    
    CountCalculator getStatMaxHighPriDepthCounter()
    {
    	return getCounter("MaxHighPriDepth");
    }
    CountCalculator getStatMaxNormPriDepthCounter()
    {
    	return getCounter("MaxNormPriDepth");
    }
    
    CountCalculator getStatPriRatioCounter()
    {
    	return getCounter("PriRatio");
    }
    CountCalculator getStatCurrentDepthCounter()
    {
    	return getCounter("CurrentDepth");
    }
    CountCalculator getStatMaxDepthCounter()
    {
    	return getCounter("MaxDepth");
    }
    CountCalculator getStatCurrentHighPriDepthCounter()
    {
    	return getCounter("CurrentHighPriDepth");
    }
    CountCalculator getStatCurrentNormPriDepthCounter()
    {
    	return getCounter("CurrentNormPriDepth");
    }

    CountCalculator getStatCurrentThreadsCounter()
    {
    	return getCounter("CurrentThreads");
    }
    CountCalculator getStatMaxThreadsCounter()
    {
    	return getCounter("MaxThreads");
    }
    CountCalculator getStatBusyThreadsCounter()
    {
    	return getCounter("BusyThreads");
    }

    
    /**
     * Creates the counter "<template>_<calcName>" on first request and caches it. The reset flag
     * and tick length are applied only at that moment, so later changes to resetAtInterval do not
     * reach it.
     */
    public  CountCalculator getCounter(String calcName)
    {
    	CountCalculator calc = calcMap.get(calcName);
    	if(calc == null)
    	{
	        String name = getItemTemplateName() + "_"+calcName;
	        calc = getParentItem().getCounter(name);
	        calc.setResetCounterAtEachInterval(resetAtInterval);
	        calc.setTickLength(getTimeTickLength());
	        calcMap.put(calcName, calc);
    	}
        return calc;
    }

    /**
     * Same lazy creation for the "<template>_Count" counter, kept in the calc field rather than
     * calcMap.
     */
    public  CountCalculator getCounter()
    {
    	if(calc == null)
    	{
	        String name = getItemTemplateName() + "_Count";
	        calc = getParentItem().getCounter(name);
	        calc.setResetCounterAtEachInterval(resetAtInterval);
	        calc.setTickLength(getTimeTickLength());
    	}
        return calc;
    }
    
	
    /**
     * Records usage only when the CountUsage property was true.
     */
    void checkCountUsage(SmTraceLine msg)
	{
		if(countUsage == false)
			return;
		
		parseErrorLine(msg);
	}
    
    /**
     * Builds a lookup key from the line and adds one entry for it to the source-line calculator,
     * so identical messages accumulate under the same key.
     */
    void parseErrorLine(SmTraceLine msg)
    {
	    String text = msg.getMessage();
    	Scanner s = new Scanner(text);
			    
	    String lookupKey = null;
    	// Process-log lines use their whole message as the key. Trace-log lines use the text after
    	// the error marker. Any other source type leaves the key null when the entry is added.
    	switch(msg.getFmt().getLogSrcType())
    	{
    	case SmPsLog:
    		lookupKey = text;
    		break;
    	case SmTraceLog:
		    //LogMessage:ERROR: [cip:disabled]Authentication failed
    		String result2 = s.findInLine("LogMessage:ERROR: (.+)");
    		if(result2 == null)
    		{
    		    // A failed findInLine leaves the scanner position where it was, so this second
    		    // pattern is also tried against the whole line.
    		    result2 = s.findInLine("LogMessage:ERROR:\\[.*\\] (.+)");
    	    	if(result2 == null)
    			{
            		System.out.println("Unable to parse LogMessage:ERROR Line : "+msg);
            		return;
        		}
    		}
    		// match() returns the result of whichever findInLine call succeeded last.
    		MatchResult result = s.match();
    		if (result.groupCount() != 1)
    		{
        		System.out.println("Unable to parse LogMessage:ERROR Line : "+msg);
        		return;
    		}
    		lookupKey = result.group(1);
    		break;
    	}
	    int counter = 1;
    	SrcFileLineTimeCalculator calc = getSrcLineCalculator();
    	calc.addEntry(lookupKey, msg, counter);
    }


    /**
     * The calculator is named by the template name alone and is fetched from the parent once, then
     * reused.
     */
    public SrcFileLineTimeCalculator getSrcLineCalculator()
    {
    	if(srcLineCalc == null)
    	{
	        String name = getItemTemplateName();
	        srcLineCalc = getParentItem().getSrcFileLineCalculator(name);
    	}
        return srcLineCalc;
    }

    @SuppressWarnings("unused")
	void recordTransTimeX()
	{
		long transTime = lastTransaction.getTransTime();
		TraceReportData traceData = getSmTraceMain().getTraceData();
		AvTransTimeCalculator avCalc = SmPolicyTraceMain.getTraceMain().getTransCalculator(getItemTemplateName());
		long graceTime = traceData.getGraceTime();
		if(lastTransaction.exceedsGraceTime(graceTime))
		{
			avCalc.incExceedGraceTimeCount();
			File rptFile = traceData.getExceedGraceTimeReportFile();
			lastTransaction.appendTransToFile(rptFile);
		}
		avCalc.addTransTime(transTime);
	}

	public String toString()
	{
		return super.getItemTemplateName();
	}
	
	/**
	 * read can select every value except COUNTTYPE_NestedItem.
	 */
	public enum ExtractCountType
	{
		COUNTTYPE_NormalCount,
		COUNTTYPE_NestedItem,
		COUNTTYPE_SQL,
		COUNTTYPE_QueueDepth,
		COUNTTYPE_STATSConnectLine,
		COUNTTYPE_STATSThreadLine,
		COUNTTYPE_ClientSDKConnectCount,
		COUNTTYPE_AgentConManager,
		COUNTTYPE_AgentConManagerSelect,
		COUNTTYPE_GatewaySSGTrace
	}
	
	/**
	 * Keeps the time and totals of the last statistics line, decides when a silence is long enough
	 * to zero the curves, and learns the usual spacing of lines from the first few it sees.
	 */
	class LastStatsThreadLineState
	{
		SmTraceLine lastStatsMsg = null;
		/**
		 * -1 marks that no statistics line or reset has been recorded; isStarted and getTimeGap
		 * both test for it.
		 */
		long lastCheckTimestamp = -1;
		long numMsgs = 0;
		long numWaits = 0;
		long numMisses = 0;
		int numTraceLineSeen = 0;

		long getDeltaMsgs(long numMsgs)
		{
			return numMsgs - this.numMsgs;
		}

		long getDeltaWaits(long numWaits)
		{
			return numWaits - this.numWaits;
		}

		long getDeltaMisses(long numMisses)
		{
			return numMisses - this.numMisses;
		}

		/**
		 * Scales the change in message total to one tick length. With a delta of 600, a 60000 ms
		 * gap and a 30000 ms tick, the result is 300. A zero gap returns 0, which avoids dividing
		 * by zero when two lines share a timestamp.
		 */
		long getDeltaPerTick(long numMsgs, SmTraceLine newStatsLine)
		{
			long delta = getDeltaMsgs(numMsgs);
			long newTime = newStatsLine.getTimestamp().getTime();
			long timeGap = getTimeGap(newTime);
			if(timeGap == 0)
				return 0;
			return (delta * getTimeTickLength()) / timeGap;
		}

		/**
		 * Used by tick resets: it moves the reference time and totals but leaves the stored line
		 * and the learned gap alone.
		 */
		void update(long checkTimestamp, long numMsgs, long numWaits, long numMisses)
		{
			this.lastCheckTimestamp = checkTimestamp;
			this.numMsgs    = numMsgs;
			this.numWaits   = numWaits;
			this.numMisses  = numMisses;
		}
			
		/**
		 * Used for real statistics lines: it updates the learned gap before storing this line's
		 * time and totals.
		 */
		void update(SmTraceLine newStatsLine, long numMsgs, long numWaits, long numMisses)
		{
			updateMaxTimeGap(newStatsLine);
			this.lastCheckTimestamp = newStatsLine.getTimestamp().getTime();
			this.lastStatsMsg = newStatsLine;
			this.numMsgs    = numMsgs;
			this.numWaits   = numWaits;
			this.numMisses  = numMisses;
		}
		int countLines = 0;
		long startTime = 0;
		/**
		 * -1 means not learned yet; once set, it never changes.
		 */
		long dynamicMaxTimeGap = -1; // auto-set dynamic max time gap
		
		/**
		 * The first line is ignored, the second sets the start time, the third and fourth are
		 * skipped, and the fifth sets the gap to the time spanned by three intervals. With lines
		 * every 15 minutes that gives 45 minutes. With lines every minute it gives 3 minutes,
		 * which is raised to the 30-minute floor.
		 */
		void updateMaxTimeGap(SmTraceLine newStatsLine)
		{
			if(dynamicMaxTimeGap != -1)
				return; // already set
			countLines++;
			if(countLines == 1)
				return;
			else if (countLines == 2)
			{
				startTime = newStatsLine.getTimestamp().getTime();
			}
			else if (countLines < 5)
				return;
			else
			{
				dynamicMaxTimeGap = newStatsLine.getTimestamp().getTime() - startTime;
				if(dynamicMaxTimeGap < maxTimeGapAllowed)
					dynamicMaxTimeGap = maxTimeGapAllowed;
			}
		}
		/**
		 * Before five lines have been seen, the fixed limit applies.
		 */
		long getMaxTimeGapAllowed()
		{
			if(dynamicMaxTimeGap != -1)
				return dynamicMaxTimeGap;
			return maxTimeGapAllowed;
		}
		/**
		 * Until a line or reset is recorded, silence is never reported, so ticks do not zero
		 * counters that never received a value.
		 */
		boolean isStartedAndTimeGapTooLong(SmTraceLine msg)
		{
			if(!isStarted())
				return false;
			return checkIfTimeGapTooLong(msg);
		}

		boolean isStartedAndTimeGapTooLong(long timestamp)
		{
			if(!isStarted())
				return false;
			return checkIfTimeGapTooLong(timestamp);
		}
		boolean isStarted()
		{
			if(lastCheckTimestamp == -1)
				return false; // no stats line recorded yet
			return true;
		}
		boolean checkIfTimeGapTooLong(SmTraceLine msg)
		{
            long stepTime = msg.getTimestamp().getTime();
            return checkIfTimeGapTooLong(stepTime);
		}
		/**
		 * Unlike the isStarted variants, this reports a missing previous line as too long.
		 * reportStatsThreadLine relies on that to give the very first line a delta of 0.
		 */
		boolean checkIfTimeGapTooLong(long stepTime)
		{
			long timeGap = getTimeGap(stepTime);
			if(timeGap == -1)
				return true; // no previous stats line - record zero values
			if (timeGap > getMaxTimeGapAllowed())
				return true; // time between calls is too great, reset curve to 0 values.
			return false;
		}
		/**
		 * Returns -1 before anything is recorded; otherwise it returns the milliseconds since the
		 * last recorded time.
		 */
		long getTimeGap(long newTime)
		{
			if(lastCheckTimestamp == -1)
				return -1; // no stats line recorded yet
			return newTime - lastCheckTimestamp;
		}
	}
}
