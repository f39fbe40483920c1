/*
 * Builds the filter and sort clauses for trace-line queries. Each method names its column by the
 * ordinal of a DbTraceLine_Base.Field constant and passes it to addWhere or addOrderBy of the base
 * statement. The two select methods call addWhere more than once on the same statement to match a
 * full multi-column key.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.DbTraceLine;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.sql.Timestamp;

import rennovel.dbgen.rdb.RdbStmtBase;

@SuppressWarnings("all")
public abstract class DbTraceLineStmt_Base extends RdbStmtBase<DbTraceLine> {

  public TraceDataDBConnection getConnection() {
    return (TraceDataDBConnection)factory.getRdbConnection();
  }

  /**
   * Matches the two primary-key columns, file id and line number, as used by
   * DbTraceLineFactory_Base.get.
   */
  public void select(int findFileId, long findLineNum) {
    addWhere( DbTraceLine_Base.Field.fileId.ordinal(), findFileId );
    addWhere( DbTraceLine_Base.Field.lineNum.ordinal(), findLineNum );
  }

  /**
   * Adds four filters on trace time, process id, thread id and line number, used by
   * getViaTraceLineIdx1; only lineNum among them is a primary-key column.
   */
  public void selectViaTraceLineIdx1(Timestamp findTraceTime, String findPid, String findTid, long findLineNum) {
    addWhere( DbTraceLine_Base.Field.traceTime.ordinal(), findTraceTime );
    addWhere( DbTraceLine_Base.Field.pid.ordinal(), findPid );
    addWhere( DbTraceLine_Base.Field.tid.ordinal(), findTid );
    addWhere( DbTraceLine_Base.Field.lineNum.ordinal(), findLineNum );
  }

  public void whereFileId(int newValue) {
    addWhere(  DbTraceLine_Base.Field.fileId.ordinal(), newValue );
  }

  /**
   * compareOperator is handed to addWhere together with the value and the column ordinal.
   */
  public void whereFileId(int newValue, String compareOperator) {
    addWhere( DbTraceLine_Base.Field.fileId.ordinal(), newValue, compareOperator );
  }

  /**
   * Takes a long because lineNum is declared as a long column in DbTraceLine_Base.Field.
   */
  public void whereLineNum(long newValue) {
    addWhere(  DbTraceLine_Base.Field.lineNum.ordinal(), newValue );
  }

  public void whereLineNum(long newValue, String compareOperator) {
    addWhere( DbTraceLine_Base.Field.lineNum.ordinal(), newValue, compareOperator );
  }

  public void whereTraceTime(Timestamp newValue) {
    addWhere(  DbTraceLine_Base.Field.traceTime.ordinal(), newValue );
  }

  public void whereTraceTime(Timestamp newValue, String compareOperator) {
    addWhere( DbTraceLine_Base.Field.traceTime.ordinal(), newValue, compareOperator );
  }

  public void wherePid(String newValue) {
    addWhere(  DbTraceLine_Base.Field.pid.ordinal(), newValue );
  }

  public void wherePid(String newValue, String compareOperator) {
    addWhere( DbTraceLine_Base.Field.pid.ordinal(), newValue, compareOperator );
  }

  public void whereTid(String newValue) {
    addWhere(  DbTraceLine_Base.Field.tid.ordinal(), newValue );
  }

  public void whereTid(String newValue, String compareOperator) {
    addWhere( DbTraceLine_Base.Field.tid.ordinal(), newValue, compareOperator );
  }

  /**
   * Filters on the value_map_ser byte-array column, passing the array itself to addWhere.
   */
  public void whereValueMapSer(byte[] newValue) {
    addWhere(  DbTraceLine_Base.Field.valueMapSer.ordinal(), newValue );
  }

  public void whereValueMapSer(byte[] newValue, String compareOperator) {
    addWhere( DbTraceLine_Base.Field.valueMapSer.ordinal(), newValue, compareOperator );
  }

  /**
   * Same as whereValueMapSer but on the zip_value_map_ser column.
   */
  public void whereZipValueMapSer(byte[] newValue) {
    addWhere(  DbTraceLine_Base.Field.zipValueMapSer.ordinal(), newValue );
  }

  public void whereZipValueMapSer(byte[] newValue, String compareOperator) {
    addWhere( DbTraceLine_Base.Field.zipValueMapSer.ordinal(), newValue, compareOperator );
  }

  public void orderByFileId() {
    addOrderBy( DbTraceLine_Base.Field.fileId.ordinal() );
  }

  /**
   * Each descending variant differs from its ascending counterpart only in passing 1 as the second
   * argument of addOrderBy.
   */
  public void orderByFileIdDesc() {
    addOrderBy( DbTraceLine_Base.Field.fileId.ordinal(), 1 );
  }

  public void orderByLineNum() {
    addOrderBy( DbTraceLine_Base.Field.lineNum.ordinal() );
  }

  public void orderByLineNumDesc() {
    addOrderBy( DbTraceLine_Base.Field.lineNum.ordinal(), 1 );
  }

  public void orderByTraceTime() {
    addOrderBy( DbTraceLine_Base.Field.traceTime.ordinal() );
  }

  public void orderByTraceTimeDesc() {
    addOrderBy( DbTraceLine_Base.Field.traceTime.ordinal(), 1 );
  }

  public void orderByPid() {
    addOrderBy( DbTraceLine_Base.Field.pid.ordinal() );
  }

  public void orderByPidDesc() {
    addOrderBy( DbTraceLine_Base.Field.pid.ordinal(), 1 );
  }

  public void orderByTid() {
    addOrderBy( DbTraceLine_Base.Field.tid.ordinal() );
  }

  public void orderByTidDesc() {
    addOrderBy( DbTraceLine_Base.Field.tid.ordinal(), 1 );
  }

  public void orderByValueMapSer() {
    addOrderBy( DbTraceLine_Base.Field.valueMapSer.ordinal() );
  }

  public void orderByValueMapSerDesc() {
    addOrderBy( DbTraceLine_Base.Field.valueMapSer.ordinal(), 1 );
  }

  /**
   * Byte-array columns can be sorted too; how the arrays compare is left to addOrderBy.
   */
  public void orderByZipValueMapSer() {
    addOrderBy( DbTraceLine_Base.Field.zipValueMapSer.ordinal() );
  }

  public void orderByZipValueMapSerDesc() {
    addOrderBy( DbTraceLine_Base.Field.zipValueMapSer.ordinal(), 1 );
  }

}
