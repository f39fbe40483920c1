/*
 * Manages the schema and transactions of the trace database on top of the inherited JDBC
 * connection. checkBuildTables looks for the series_data table and, only if it is missing, creates
 * every table and index between one start and one commit. clearTables empties the series and trace
 * line data in the same way. The transaction overrides make start, commit and rollback do nothing
 * while auto-commit is on, so callers can wrap work in them whatever the mode. A static flag picks
 * the binary column type used for the serialized maps in db_trace_line.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.TraceDataDBConnection_Base;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TraceDataDBConnection extends TraceDataDBConnection_Base {


	
	public static boolean getUseH2(){
		return useH2;
	}
	/**
	 * Defaults to true; buildTables reads it to choose which CREATE statement to use for
	 * db_trace_line.
	 */
	static boolean useH2 = true;

	public boolean isTablesExist(){
		//Note: possible case sensitivity issues
		String names[] = new String[1];
		names[0] = "TABLE";
		DatabaseMetaData metadata = null;
		boolean tableExists = false;
	 
		try {
			metadata = getJdbcConnection().getMetaData();
			// Null catalog, schema and name patterns list every table of type TABLE that the
			// connection can see.
			ResultSet result = metadata.getTables(null, null, null, names);
		 
			//iterate over tables and check to see if table exists
			while(result.next()) {
				String tableName = result.getString("TABLE_NAME");
				// Case-insensitive, because the database may report unquoted names in upper case,
				// such as SERIES_DATA.
				if( tableName.equalsIgnoreCase("series_data")) {
					result.close();
					return true;
				}		 
			}
			result.close();
		} 
		catch(SQLException exception) {
			// An SQL failure is only printed and then reported as missing tables, which makes
			// checkBuildTables try to create them.
			exception.printStackTrace();
		}
		return false;
	}
	
	public void clearTables(){
		startTransaction();
		// Series data is cleared before the trace lines, and both run between one start and
		// commit; under auto-commit each truncate commits on its own.
		getSeriesDataFactory().clearAllSeries();
		clearTraceLineData();
		commitTransaction();
	}
	
	public void clearTraceLineData(){
		try {
			// db_trace_line is emptied first; its rows carry the file_id values of db_trace_file,
			// which is emptied next.
			String sql = "truncate table db_trace_line";
			PreparedStatement stmt  = getJdbcConnection().prepareStatement( sql );
			stmt.execute();
			int rows = stmt.getUpdateCount();
			stmt.close();
			System.out.println( "Deleted " + rows + " rows" );
			
			sql = "truncate table db_trace_file";
			stmt  = getJdbcConnection().prepareStatement( sql );
			stmt.execute();
			rows = stmt.getUpdateCount();
			stmt.close();
			System.out.println( "Deleted " + rows + " rows" );
			
		} catch (SQLException e) {
			throw new RuntimeException( e );
		}
	}
	
	public void checkBuildTables(){
		// Only series_data is probed, so a schema with that table but other tables missing is
		// treated as complete and is not rebuilt.
		if( isTablesExist() ) return;
		buildTables();
	}
	
	public void buildTables(){
		// Try-with-resources closes the statement. On SQLException the transaction is rolled back
		// and the error is rethrown unchecked.
		try( Statement stmt = getJdbcConnection().createStatement() ){
			String sql;
			startTransaction();
			
			sql = "create table series_data (        series_name varchar(500),        primary key (series_name)    )";
			stmt.execute(sql);
			
			sql = "    create table series_data_count_step ("+
		        "        series_name varchar(500),"+
		        "        time_tick bigint,"+
		        "        value bigint,"+
		        "        max_value bigint,"+
		        "        min_value bigint,"+
		        "        av_value double precision,"+
		        "        primary key (series_name, time_tick)"+
		    "    )";
			stmt.execute(sql);
			// This index covers the same columns as the primary key.
			sql = "create index series_data_count_step_idx1 on series_data_count_step (series_name, time_tick)";
			stmt.execute(sql);

			//Stores the files imported to the database, each file is given a unique id
			sql = "create table db_trace_file (" +
				    	"  file_id int," +
				    	"  file_name varchar(4000)," +
				    	"  primary key(file_id)" + 
				    ")";
			stmt.execute(sql);
			
			
			//Holds the trace line data on a single table, searchable by file and line
			if( useH2 ){
				//H2 uses longvarbinary columns for the serialized maps
				sql = "create table db_trace_line (" +
						"  file_id int," +
						"   line_num bigint," +
						"  trace_time timestamp," +
						"  pid varchar(30),"+
						"  tid varchar(30),"+
						"  value_map_ser longvarbinary,"+
						"  zip_value_map_ser longvarbinary,"+
						"  primary key (file_id, line_num)" +
				")";
				
			}else{
				sql = "create table db_trace_line (" +
						"  file_id int," +
						"   line_num bigint," +
						"  trace_time timestamp," +
						"  pid varchar(30),"+
						"  tid varchar(30),"+
						"  value_map_ser long varchar for bit data,"+
						"  zip_value_map_ser long varchar for bit data,"+
						"  primary key (file_id, line_num)" +
				")";
				
			}
			stmt.execute(sql);

			//create unique since key is naturally unique
			sql = "create unique index trace_line_idx_1 on db_trace_line(trace_time, pid, tid, line_num)";
			stmt.execute(sql);
			
			//Supertype table to keep track of the series
			sql = "create table series_counter (" +
					"  series_id int primary key, " +
					"  series_type varchar(40), " +
					"  series_name varchar(200) unique " +
					")";
			stmt.execute( sql );
			
			//Table which keeps track of a type of series which is 
			//Divided over evenly divided time segments
			sql =    "\tcreate table series_counter_int_step ("+
				   "    series_id int,"+
				   "   start_time timestamp," +
			       "   value bigint,"+
			       "   max_value bigint," +
			       "   min_value bigint," +
			       "   av_value double," +
			       "   primary key (series_id, start_time)"+
			    ")";
			stmt.execute( sql );
			
			//There should be one of these per a series_id and start_time
			sql = "create index series_count_int_step_idx1 on series_counter_int_step (series_id, start_time)";
			stmt.execute( sql );

			
			commitTransaction();
		}
		catch( SQLException ex ){
			rollbackTransaction();
			throw new RuntimeException( ex );
		}
		
	}
	
	@Override
	public void startTransaction(){
		// Under auto-commit each statement already commits by itself, so the base transaction
		// start is skipped.
		if( getAutoCommit() ) return;
		super.startTransaction();
	}
	
	public void commit(){
		// Delegates to commitTransaction, so it also does nothing under auto-commit.
		commitTransaction();
	}
	public void rollback(){
		rollbackTransaction();
	}
	
	
	@Override
	public void commitTransaction(){
		// Skipped under auto-commit, which lets buildTables and clearTables call it in either
		// mode.
		if( getAutoCommit() ) return;
		super.commitTransaction();
	}
	
	@Override
	public void rollbackTransaction(){
		// Under auto-commit there is nothing left to undo, so the failure path in buildTables just
		// rethrows.
		if( getAutoCommit() ) return;
		super.rollbackTransaction();
	}

}
