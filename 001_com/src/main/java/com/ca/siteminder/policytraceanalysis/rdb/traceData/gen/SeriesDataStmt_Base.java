package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesData;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import rennovel.dbgen.rdb.RdbStmtBase;

/**
 * Query builder for SERIES_DATA rows. Each where and orderBy call adds a clause keyed by a
 * SeriesData_Base.Field ordinal.
 */
public abstract class SeriesDataStmt_Base extends RdbStmtBase<SeriesData>
{

	public TraceDataDBConnection getConnection() {
		return((TraceDataDBConnection) factory.getRdbConnection());
	}
	
	// Select
		
	public void select(String findSeriesName) {
		// series_name is the primary key column declared in SeriesData_Base.
		addWhere(SeriesData_Base.Field.seriesName.ordinal(), findSeriesName);
	}
	
	// Wheres
	
public void whereSeriesName(String newValue) {
addWhere(SeriesData_Base.Field.seriesName.ordinal(), newValue);
}

public void whereSeriesName(String newValue, String compareOperator) {
// compareOperator is passed through to addWhere in place of its default comparison.
addWhere(SeriesData_Base.Field.seriesName.ordinal(), newValue, compareOperator);
}
	


    //OrderBys

public void orderBySeriesName() {
addOrderBy(SeriesData_Base.Field.seriesName.ordinal());
}
    
public void orderBySeriesNameDesc() {
// The second argument 1 selects descending order, as the Desc name indicates.
addOrderBy(SeriesData_Base.Field.seriesName.ordinal(), 1);
}

}
