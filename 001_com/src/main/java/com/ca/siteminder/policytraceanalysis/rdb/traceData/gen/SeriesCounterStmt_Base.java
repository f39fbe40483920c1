/*
 * Adds filter and sort criteria for queries on SeriesCounter rows. Each method turns its typed
 * call into the column ordinal from SeriesCounter_Base.Field (seriesId 0, seriesType 1, seriesName
 * 2) and passes it to addWhere or addOrderBy, both inherited from RdbStmtBase.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesCounter;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import rennovel.dbgen.rdb.RdbStmtBase;

public abstract class SeriesCounterStmt_Base extends RdbStmtBase<SeriesCounter>
{

	public TraceDataDBConnection getConnection() {
		return((TraceDataDBConnection) factory.getRdbConnection());
	}
	
	// Select
		
	public void select(String findSeriesName) {
		// Filters on seriesName, the column that SeriesCounter_Base types as primary key.
		addWhere(SeriesCounter_Base.Field.seriesName.ordinal(), findSeriesName);
	}
	
	// Select
		
	public void selectViaPrimaryKey4(int findSeriesId) {
		// Filters on seriesId, which SeriesCounter_Base types as a data column; the key-typed
		// column is seriesName.
		addWhere(SeriesCounter_Base.Field.seriesId.ordinal(), findSeriesId);
	}
	
	// Wheres
	
public void whereSeriesId(int newValue) {
addWhere(SeriesCounter_Base.Field.seriesId.ordinal(), newValue);
}

public void whereSeriesId(int newValue, String compareOperator) {
// compareOperator is passed to addWhere as a raw string, with no checking here.
addWhere(SeriesCounter_Base.Field.seriesId.ordinal(), newValue, compareOperator);
}
public void whereSeriesType(String newValue) {
addWhere(SeriesCounter_Base.Field.seriesType.ordinal(), newValue);
}

public void whereSeriesType(String newValue, String compareOperator) {
addWhere(SeriesCounter_Base.Field.seriesType.ordinal(), newValue, compareOperator);
}
public void whereSeriesName(String newValue) {
addWhere(SeriesCounter_Base.Field.seriesName.ordinal(), newValue);
}

public void whereSeriesName(String newValue, String compareOperator) {
addWhere(SeriesCounter_Base.Field.seriesName.ordinal(), newValue, compareOperator);
}
	


    //OrderBys

public void orderBySeriesId() {
addOrderBy(SeriesCounter_Base.Field.seriesId.ordinal());
}
    
public void orderBySeriesIdDesc() {
// The extra argument 1 is all that sets the descending forms apart from the ascending ones, which
// pass only the ordinal.
addOrderBy(SeriesCounter_Base.Field.seriesId.ordinal(), 1);
}
public void orderBySeriesType() {
addOrderBy(SeriesCounter_Base.Field.seriesType.ordinal());
}
    
public void orderBySeriesTypeDesc() {
addOrderBy(SeriesCounter_Base.Field.seriesType.ordinal(), 1);
}
public void orderBySeriesName() {
addOrderBy(SeriesCounter_Base.Field.seriesName.ordinal());
}
    
public void orderBySeriesNameDesc() {
// Each of the three columns has an ascending and a descending sort method.
addOrderBy(SeriesCounter_Base.Field.seriesName.ordinal(), 1);
}

}
