/*
 * Filter and sort builder for SeriesCounterIntStep queries; its factory applies these methods
 * after setFactory and before execute. Every method turns a column into the ordinal of
 * SeriesCounterIntStep.Field and passes it to the inherited addWhere or addOrderBy, so the numbers
 * depend on that enum's declaration order. Unlike the float-step statement, the value, maxValue
 * and minValue filters take long, while avValue keeps a double.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.SeriesCounterIntStep;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.sql.Timestamp;

import rennovel.dbgen.rdb.RdbStmtBase;

public abstract class SeriesCounterIntStepStmt_Base extends RdbStmtBase<SeriesCounterIntStep> {
    public TraceDataDBConnection getConnection() {
        // Goes through the factory field, so setFactory must have been called first.
        return (TraceDataDBConnection) factory.getRdbConnection();
    }

    /**
     * Equality filters on seriesId and then startTime.
     */
    public void select(int findSeriesId, Timestamp findStartTime) {
        addWhere( SeriesCounterIntStep.Field.seriesId.ordinal(), findSeriesId );
        addWhere( SeriesCounterIntStep.Field.startTime.ordinal(), findStartTime );
    }

    /**
     * Adds exactly the same pair of filters as select.
     */
    public void selectViaSeriesCountIntStepIdx1(int findSeriesId, Timestamp findStartTime) {
        addWhere( SeriesCounterIntStep.Field.seriesId.ordinal(), findSeriesId );
        addWhere( SeriesCounterIntStep.Field.startTime.ordinal(), findStartTime );
    }

    public void whereSeriesId(int newValue) {
        addWhere( SeriesCounterIntStep.Field.seriesId.ordinal(), newValue );
    }
    /**
     * The two-argument overloads forward a caller-supplied comparison operator string to addWhere
     * along with the value.
     */
    public void whereSeriesId(int newValue, String compareOperator) {
        addWhere( SeriesCounterIntStep.Field.seriesId.ordinal(), newValue, compareOperator );
    }

    public void whereStartTime(Timestamp newValue) {
        addWhere( SeriesCounterIntStep.Field.startTime.ordinal(), newValue );
    }
    public void whereStartTime(Timestamp newValue, String compareOperator) {
        addWhere( SeriesCounterIntStep.Field.startTime.ordinal(), newValue, compareOperator );
    }

    /**
     * Takes a long, so an int argument widens automatically at the call site.
     */
    public void whereValue(long newValue) {
        addWhere( SeriesCounterIntStep.Field.value.ordinal(), newValue );
    }
    public void whereValue(long newValue, String compareOperator) {
        addWhere( SeriesCounterIntStep.Field.value.ordinal(), newValue, compareOperator );
    }

    public void whereMaxValue(long newValue) {
        addWhere( SeriesCounterIntStep.Field.maxValue.ordinal(), newValue );
    }
    public void whereMaxValue(long newValue, String compareOperator) {
        addWhere( SeriesCounterIntStep.Field.maxValue.ordinal(), newValue, compareOperator );
    }

    public void whereMinValue(long newValue) {
        addWhere( SeriesCounterIntStep.Field.minValue.ordinal(), newValue );
    }
    public void whereMinValue(long newValue, String compareOperator) {
        addWhere( SeriesCounterIntStep.Field.minValue.ordinal(), newValue, compareOperator );
    }

    /**
     * avValue is filtered with a double, while value, maxValue and minValue use long.
     */
    public void whereAvValue(double newValue) {
        addWhere( SeriesCounterIntStep.Field.avValue.ordinal(), newValue );
    }
    public void whereAvValue(double newValue, String compareOperator) {
        addWhere( SeriesCounterIntStep.Field.avValue.ordinal(), newValue, compareOperator );
    }

    /**
     * Ascending sorts pass only the column ordinal.
     */
    public void orderBySeriesId() {
        addOrderBy(SeriesCounterIntStep.Field.seriesId.ordinal() );
    }

    /**
     * Each Desc variant adds the argument 1 to the same addOrderBy call, the only difference from
     * its ascending twin.
     */
    public void orderBySeriesIdDesc() {
        addOrderBy(SeriesCounterIntStep.Field.seriesId.ordinal(), 1 );
    }

    public void orderByStartTime() {
        addOrderBy(SeriesCounterIntStep.Field.startTime.ordinal() );
    }

    public void orderByStartTimeDesc() {
        addOrderBy(SeriesCounterIntStep.Field.startTime.ordinal(), 1 );
    }

    public void orderByValue() {
        addOrderBy(SeriesCounterIntStep.Field.value.ordinal() );
    }

    public void orderByValueDesc() {
        addOrderBy(SeriesCounterIntStep.Field.value.ordinal(), 1 );
    }

    public void orderByMaxValue() {
        addOrderBy(SeriesCounterIntStep.Field.maxValue.ordinal() );
    }

    public void orderByMaxValueDesc() {
        addOrderBy(SeriesCounterIntStep.Field.maxValue.ordinal(), 1 );
    }

    public void orderByMinValue() {
        addOrderBy(SeriesCounterIntStep.Field.minValue.ordinal() );
    }

    public void orderByMinValueDesc() {
        addOrderBy(SeriesCounterIntStep.Field.minValue.ordinal(), 1 );
    }

    public void orderByAvValue() {
        addOrderBy(SeriesCounterIntStep.Field.avValue.ordinal() );
    }

    public void orderByAvValueDesc() {
        addOrderBy(SeriesCounterIntStep.Field.avValue.ordinal(), 1 );
    }
}
