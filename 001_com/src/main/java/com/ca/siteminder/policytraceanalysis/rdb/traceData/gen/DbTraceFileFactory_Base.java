/*
 * Creates trace-file rows and query statements that carry this factory, and looks up one row by
 * its integer file id by building a statement, running it and keeping a result.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData.gen;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.DbTraceFile;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.DbTraceFileStmt;
import com.ca.siteminder.policytraceanalysis.rdb.traceData.TraceDataDBConnection;

import java.util.Iterator;

import rennovel.dbgen.rdb.RdbFactoryBase;

@SuppressWarnings("all")
public abstract class DbTraceFileFactory_Base extends RdbFactoryBase<DbTraceFile> {

  public TraceDataDBConnection getConnection() {
    return (TraceDataDBConnection)getRdbConnection();
  }

  /**
   * Walks the whole result and keeps the last row seen, so it returns null when nothing matches
   * and the final row if several match.
   */
  public DbTraceFile get(int findFileId) {
    DbTraceFileStmt newStmt = new DbTraceFileStmt();
    newStmt.setFactory(this);
    newStmt.select(findFileId);
    Iterator<DbTraceFile> iter = newStmt.execute().iterator();
    DbTraceFile row = null;
    while ( iter.hasNext() )
      row = iter.next();
    return row;
  }

  @Override
  public DbTraceFileStmt newStmt() {
    DbTraceFileStmt newStmt = new DbTraceFileStmt();
    newStmt.setFactory(this);
    return newStmt;
  }

  @Override
  public DbTraceFile newRow() {
    DbTraceFile newObj = new DbTraceFile();
    newObj.setFactory(this);
    return newObj;
  }

}
