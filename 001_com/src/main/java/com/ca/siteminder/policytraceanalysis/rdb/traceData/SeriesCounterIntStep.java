/*
 * Row object for one time step of an integer series. It converts between Date and the stored SQL
 * timestamp for the step's start time and keeps the millisecond value unchanged in both
 * directions.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesCounterIntStep_Base;

import java.sql.Timestamp;
import java.util.Date;

public class SeriesCounterIntStep extends SeriesCounterIntStep_Base {

	
	public void setStartTime( Date startTime ){
		Timestamp timeStamp = new Timestamp( startTime.getTime() );
		setStartTime( timeStamp );
	}
	
	public Date getStartTimeAsDate(){
		Timestamp timeStamp = getStartTime();
		return new Date( timeStamp.getTime() );
	}	
}
