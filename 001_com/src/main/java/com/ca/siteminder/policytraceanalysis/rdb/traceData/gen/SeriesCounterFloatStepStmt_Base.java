/*
 * Builds the filter and sort parts of a query on SeriesCounterFloatStep rows before the inherited
 * execute runs it. Every method names a column by the ordinal of SeriesCounterFloatStep.Field, so
 * the numbers passed follow that enum's declaration order: seriesId 0, startTime 1, value 2,
 * maxValue 3, minValue 4, avValue 5. Reordering the enum silently changes which column each call
 * targets. The factories create a statement, call setFactory, apply these methods, then call
 * execute.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesCounterFloatStep;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.sql.Timestamp;

import rennovel.dbgen.rdb.RdbStmtBase;

public abstract class SeriesCounterFloatStepStmt_Base extends RdbStmtBase<SeriesCounterFloatStep> {
    public TraceDataDBConnection getConnection() {
        // Reads the connection through the factory field, so setFactory must have been called
        // first.
        return (TraceDataDBConnection) factory.getRdbConnection();
    }

    /**
     * Adds equality filters on both key columns, seriesId first and then startTime.
     */
    public void select(int findSeriesId, Timestamp findStartTime) {
        addWhere( SeriesCounterFloatStep.Field.seriesId.ordinal(), findSeriesId );
        addWhere( SeriesCounterFloatStep.Field.startTime.ordinal(), findStartTime );
    }

    /**
     * Adds exactly the same pair of filters as select, in the same order.
     */
    public void selectViaSeriesCounterFloatStepIdx1(int findSeriesId, Timestamp findStartTime) {
        addWhere( SeriesCounterFloatStep.Field.seriesId.ordinal(), findSeriesId );
        addWhere( SeriesCounterFloatStep.Field.startTime.ordinal(), findStartTime );
    }

    public void whereSeriesId(int newValue) {
        addWhere( SeriesCounterFloatStep.Field.seriesId.ordinal(), newValue );
    }
    /**
     * The two-argument overloads pass a caller-supplied comparison operator string to addWhere
     * along with the value; the one-argument forms leave it out.
     */
    public void whereSeriesId(int newValue, String compareOperator) {
        addWhere( SeriesCounterFloatStep.Field.seriesId.ordinal(), newValue, compareOperator );
    }

    public void whereStartTime(Timestamp newValue) {
        addWhere( SeriesCounterFloatStep.Field.startTime.ordinal(), newValue );
    }
    public void whereStartTime(Timestamp newValue, String compareOperator) {
        addWhere( SeriesCounterFloatStep.Field.startTime.ordinal(), newValue, compareOperator );
    }

    /**
     * The four measured columns are filtered with double arguments, matching the double classes
     * declared for them in SeriesCounterFloatStep.Field.
     */
    public void whereValue(double newValue) {
        addWhere( SeriesCounterFloatStep.Field.value.ordinal(), newValue );
    }
    public void whereValue(double newValue, String compareOperator) {
        addWhere( SeriesCounterFloatStep.Field.value.ordinal(), newValue, compareOperator );
    }

    public void whereMaxValue(double newValue) {
        addWhere( SeriesCounterFloatStep.Field.maxValue.ordinal(), newValue );
    }
    public void whereMaxValue(double newValue, String compareOperator) {
        addWhere( SeriesCounterFloatStep.Field.maxValue.ordinal(), newValue, compareOperator );
    }

    public void whereMinValue(double newValue) {
        addWhere( SeriesCounterFloatStep.Field.minValue.ordinal(), newValue );
    }
    public void whereMinValue(double newValue, String compareOperator) {
        addWhere( SeriesCounterFloatStep.Field.minValue.ordinal(), newValue, compareOperator );
    }

    public void whereAvValue(double newValue) {
        addWhere( SeriesCounterFloatStep.Field.avValue.ordinal(), newValue );
    }
    public void whereAvValue(double newValue, String compareOperator) {
        addWhere( SeriesCounterFloatStep.Field.avValue.ordinal(), newValue, compareOperator );
    }

    /**
     * Ascending sorts pass only the column ordinal, e.g. 0 for seriesId.
     */
    public void orderBySeriesId() {
        addOrderBy(SeriesCounterFloatStep.Field.seriesId.ordinal() );
    }

    /**
     * Each Desc variant differs from its ascending twin only by the extra argument 1; for example,
     * orderByStartTimeDesc calls addOrderBy(1, 1) because startTime is ordinal 1.
     */
    public void orderBySeriesIdDesc() {
        addOrderBy(SeriesCounterFloatStep.Field.seriesId.ordinal(), 1 );
    }

    public void orderByStartTime() {
        addOrderBy(SeriesCounterFloatStep.Field.startTime.ordinal() );
    }

    public void orderByStartTimeDesc() {
        addOrderBy(SeriesCounterFloatStep.Field.startTime.ordinal(), 1 );
    }

    public void orderByValue() {
        addOrderBy(SeriesCounterFloatStep.Field.value.ordinal() );
    }

    public void orderByValueDesc() {
        addOrderBy(SeriesCounterFloatStep.Field.value.ordinal(), 1 );
    }

    public void orderByMaxValue() {
        addOrderBy(SeriesCounterFloatStep.Field.maxValue.ordinal() );
    }

    public void orderByMaxValueDesc() {
        addOrderBy(SeriesCounterFloatStep.Field.maxValue.ordinal(), 1 );
    }

    public void orderByMinValue() {
        addOrderBy(SeriesCounterFloatStep.Field.minValue.ordinal() );
    }

    public void orderByMinValueDesc() {
        addOrderBy(SeriesCounterFloatStep.Field.minValue.ordinal(), 1 );
    }

    public void orderByAvValue() {
        addOrderBy(SeriesCounterFloatStep.Field.avValue.ordinal() );
    }

    public void orderByAvValueDesc() {
        addOrderBy(SeriesCounterFloatStep.Field.avValue.ordinal(), 1 );
    }
}
