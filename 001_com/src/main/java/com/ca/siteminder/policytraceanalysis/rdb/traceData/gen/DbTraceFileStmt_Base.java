/*
 * Builds the filter and sort clauses of a trace-file query by handing a column's enum ordinal to
 * the base statement's addWhere or addOrderBy. The order of the DbTraceFile_Base.Field constants
 * therefore decides which column each call refers to.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.DbTraceFile;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import rennovel.dbgen.rdb.RdbStmtBase;

@SuppressWarnings("all")
public abstract class DbTraceFileStmt_Base extends RdbStmtBase<DbTraceFile> {

  public TraceDataDBConnection getConnection() {
    return (TraceDataDBConnection)factory.getRdbConnection();
  }

  /**
   * Filters on the primary key alone and adds the same clause as whereFileId(int).
   */
  public void select(int findFileId) {
    addWhere( DbTraceFile_Base.Field.fileId.ordinal(), findFileId );
  }

  public void whereFileId(int newValue) {
    addWhere(  DbTraceFile_Base.Field.fileId.ordinal(), newValue );
  }

  /**
   * compareOperator is passed to addWhere together with the value and the column ordinal.
   */
  public void whereFileId(int newValue, String compareOperator) {
    addWhere( DbTraceFile_Base.Field.fileId.ordinal(), newValue, compareOperator );
  }

  public void whereFileName(String newValue) {
    addWhere(  DbTraceFile_Base.Field.fileName.ordinal(), newValue );
  }

  public void whereFileName(String newValue, String compareOperator) {
    addWhere( DbTraceFile_Base.Field.fileName.ordinal(), newValue, compareOperator );
  }

  public void orderByFileId() {
    addOrderBy( DbTraceFile_Base.Field.fileId.ordinal() );
  }

  /**
   * Differs from orderByFileId only in passing 1 as the second argument of addOrderBy.
   */
  public void orderByFileIdDesc() {
    addOrderBy( DbTraceFile_Base.Field.fileId.ordinal(), 1 );
  }

  public void orderByFileName() {
    addOrderBy( DbTraceFile_Base.Field.fileName.ordinal() );
  }

  public void orderByFileNameDesc() {
    addOrderBy( DbTraceFile_Base.Field.fileName.ordinal(), 1 );
  }

}
