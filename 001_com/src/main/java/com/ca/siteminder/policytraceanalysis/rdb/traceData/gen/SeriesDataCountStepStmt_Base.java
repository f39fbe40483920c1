/*
 * Adds filter and sort criteria for queries on SeriesDataCountStep rows. Each method maps a typed
 * argument onto the column ordinal from SeriesDataCountStep_Base.Field and passes it to addWhere
 * or addOrderBy, both inherited from RdbStmtBase. The factory's get and
 * selectViaSeriesDataCountStepIdx1 call the two select methods here. getConnection reads the
 * connection through the factory field, so the statement is attached to a factory first, as the
 * factory's newStmt does.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesDataCountStep;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import rennovel.dbgen.rdb.RdbStmtBase;

public abstract class SeriesDataCountStepStmt_Base extends RdbStmtBase<SeriesDataCountStep>
{

	public TraceDataDBConnection getConnection() {
		// The cast throws ClassCastException if the factory's connection is of another type.
		return((TraceDataDBConnection) factory.getRdbConnection());
	}
	
	// Select
		
	public void select(String findSeriesName, long findTimeTick) {
		// Adds two conditions, seriesName first and then timeTick, both through the two-argument
		// addWhere; the factory's get keeps only the last row these match.
		addWhere(SeriesDataCountStep_Base.Field.seriesName.ordinal(), findSeriesName);
		addWhere(SeriesDataCountStep_Base.Field.timeTick.ordinal(), findTimeTick);
	}
	
	// Select
		
	public void selectViaSeriesDataCountStepIdx1(String findSeriesName, long findTimeTick) {
		// Adds the same two conditions as select; the two entry points differ only in which
		// factory method calls them.
		addWhere(SeriesDataCountStep_Base.Field.seriesName.ordinal(), findSeriesName);
		addWhere(SeriesDataCountStep_Base.Field.timeTick.ordinal(), findTimeTick);
	}
	
	// Wheres
	
public void whereSeriesName(String newValue) {
addWhere(SeriesDataCountStep_Base.Field.seriesName.ordinal(), newValue);
}

public void whereSeriesName(String newValue, String compareOperator) {
// compareOperator is passed on as a raw string, with no checking here.
addWhere(SeriesDataCountStep_Base.Field.seriesName.ordinal(), newValue, compareOperator);
}
public void whereTimeTick(long newValue) {
addWhere(SeriesDataCountStep_Base.Field.timeTick.ordinal(), newValue);
}

public void whereTimeTick(long newValue, String compareOperator) {
// Combined with the single-value form, this lets a time range be built from two calls, e.g. one
// lower and one upper bound, each with its own operator string.
addWhere(SeriesDataCountStep_Base.Field.timeTick.ordinal(), newValue, compareOperator);
}
public void whereValue(long newValue) {
addWhere(SeriesDataCountStep_Base.Field.value.ordinal(), newValue);
}

public void whereValue(long newValue, String compareOperator) {
addWhere(SeriesDataCountStep_Base.Field.value.ordinal(), newValue, compareOperator);
}
public void whereMaxValue(long newValue) {
addWhere(SeriesDataCountStep_Base.Field.maxValue.ordinal(), newValue);
}

public void whereMaxValue(long newValue, String compareOperator) {
addWhere(SeriesDataCountStep_Base.Field.maxValue.ordinal(), newValue, compareOperator);
}
public void whereMinValue(long newValue) {
addWhere(SeriesDataCountStep_Base.Field.minValue.ordinal(), newValue);
}

public void whereMinValue(long newValue, String compareOperator) {
addWhere(SeriesDataCountStep_Base.Field.minValue.ordinal(), newValue, compareOperator);
}
public void whereAvValue(double newValue) {
addWhere(SeriesDataCountStep_Base.Field.avValue.ordinal(), newValue);
}

public void whereAvValue(double newValue, String compareOperator) {
// Each of the six columns has a one-argument and a two-argument where method, twelve in all.
addWhere(SeriesDataCountStep_Base.Field.avValue.ordinal(), newValue, compareOperator);
}
	


    //OrderBys

public void orderBySeriesName() {
addOrderBy(SeriesDataCountStep_Base.Field.seriesName.ordinal());
}
    
public void orderBySeriesNameDesc() {
// The extra argument 1 is all that sets the descending forms apart from the ascending ones, which
// pass only the ordinal.
addOrderBy(SeriesDataCountStep_Base.Field.seriesName.ordinal(), 1);
}
public void orderByTimeTick() {
addOrderBy(SeriesDataCountStep_Base.Field.timeTick.ordinal());
}
    
public void orderByTimeTickDesc() {
addOrderBy(SeriesDataCountStep_Base.Field.timeTick.ordinal(), 1);
}
public void orderByValue() {
addOrderBy(SeriesDataCountStep_Base.Field.value.ordinal());
}
    
public void orderByValueDesc() {
addOrderBy(SeriesDataCountStep_Base.Field.value.ordinal(), 1);
}
public void orderByMaxValue() {
addOrderBy(SeriesDataCountStep_Base.Field.maxValue.ordinal());
}
    
public void orderByMaxValueDesc() {
addOrderBy(SeriesDataCountStep_Base.Field.maxValue.ordinal(), 1);
}
public void orderByMinValue() {
addOrderBy(SeriesDataCountStep_Base.Field.minValue.ordinal());
}
    
public void orderByMinValueDesc() {
addOrderBy(SeriesDataCountStep_Base.Field.minValue.ordinal(), 1);
}
public void orderByAvValue() {
addOrderBy(SeriesDataCountStep_Base.Field.avValue.ordinal());
}
    
public void orderByAvValueDesc() {
// Last of the twelve sort helpers: each of the six columns has an ascending and a descending form.
addOrderBy(SeriesDataCountStep_Base.Field.avValue.ordinal(), 1);
}

}
