/*
 * Creates trace-line rows and statements that carry this factory. It looks up single rows either
 * by the composite key of file id and line number or by trace time, process id, thread id and line
 * number together.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.DbTraceLine;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.DbTraceLineStmt;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.sql.Timestamp;
import java.util.Iterator;

import rennovel.dbgen.rdb.RdbFactoryBase;

@SuppressWarnings("all")
public abstract class DbTraceLineFactory_Base extends RdbFactoryBase<DbTraceLine> {

  public TraceDataDBConnection getConnection() {
    return (TraceDataDBConnection)getRdbConnection();
  }

  /**
   * Runs the key query and returns the last row the iterator yields, or null if none match.
   */
  public DbTraceLine get(int findFileId, long findLineNum) {
    DbTraceLineStmt newStmt = new DbTraceLineStmt();
    newStmt.setFactory(this);
    newStmt.select(findFileId, findLineNum);
    Iterator<DbTraceLine> iter = newStmt.execute().iterator();
    DbTraceLine row = null;
    while ( iter.hasNext() )
      row = iter.next();
    return row;
  }

  /**
   * Adds all four equality filters before executing; as with get, several matches yield the last
   * one and none yields null.
   */
  public DbTraceLine getViaTraceLineIdx1(Timestamp findTraceTime, String findPid, String findTid, long findLineNum) {
    DbTraceLineStmt newStmt = new DbTraceLineStmt();
    newStmt.setFactory(this);
    newStmt.selectViaTraceLineIdx1(findTraceTime, findPid, findTid, findLineNum);
    Iterator<DbTraceLine> iter = newStmt.execute().iterator();
    DbTraceLine row = null;
    while ( iter.hasNext() )
      row = iter.next();
    return row;
  }

  @Override
  public DbTraceLineStmt newStmt() {
    DbTraceLineStmt newStmt = new DbTraceLineStmt();
    newStmt.setFactory(this);
    return newStmt;
  }

  @Override
  public DbTraceLine newRow() {
    DbTraceLine newObj = new DbTraceLine();
    newObj.setFactory(this);
    return newObj;
  }

}
