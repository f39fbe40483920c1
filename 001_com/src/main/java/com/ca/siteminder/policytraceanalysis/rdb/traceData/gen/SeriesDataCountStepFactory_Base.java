/*
 * Creates statements and rows that are linked to this factory, and runs two lookups by series name
 * plus time tick. Each lookup builds a fresh SeriesDataCountStepStmt, attaches this factory so
 * that the statement's getConnection can reach the connection, adds the conditions through the
 * statement's select methods, and executes it.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStep;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStepStmt;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.util.Collection;
import java.util.Iterator;

import rennovel.dbgen.rdb.RdbFactoryBase;

public abstract class SeriesDataCountStepFactory_Base extends RdbFactoryBase<SeriesDataCountStep>
{

	public TraceDataDBConnection getConnection() {
		return((TraceDataDBConnection) getRdbConnection());
	}
	// Gets
	
	public SeriesDataCountStep get(String findSeriesName, long findTimeTick) {
		SeriesDataCountStepStmt newStmt = new SeriesDataCountStepStmt();
		newStmt.setFactory(this);
		newStmt.select(findSeriesName, findTimeTick);
		// Every matching row is walked and the last one kept; with no match the loop never runs
		// and null is returned.
		Iterator<SeriesDataCountStep> iter = newStmt.execute().iterator();
		SeriesDataCountStep row = null;
		while (iter.hasNext()) {
			row = iter.next(); 
		}
		return row;
	}
	
	/**
	 * Same two conditions as get, but every match is returned in the collection from execute.
	 */
	public Collection<SeriesDataCountStep> selectViaSeriesDataCountStepIdx1(String findSeriesName, long findTimeTick) {
	SeriesDataCountStepStmt newStmt = new SeriesDataCountStepStmt();
	newStmt.setFactory(this);
	newStmt.selectViaSeriesDataCountStepIdx1(findSeriesName, findTimeTick);
	return(newStmt.execute());
}
	
	
	// Statement
	@Override
	public SeriesDataCountStepStmt newStmt() {
		SeriesDataCountStepStmt newStmt = new SeriesDataCountStepStmt();
		newStmt.setFactory(this);
		return(newStmt);		
	}	
	
	// Create 
	
	@Override
	public SeriesDataCountStep newRow() {
		SeriesDataCountStep newObj = new SeriesDataCountStep();
			// Links the row to this factory before handing it out, as newStmt does for statements.
			newObj.setFactory(this);
		return(newObj);		
	}
	
}
