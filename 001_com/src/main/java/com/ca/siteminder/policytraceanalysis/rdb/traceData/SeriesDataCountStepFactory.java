/*
 * Deletes saved time-tick rows from series_data_count_step over the connection's JDBC link, either
 * all of them or those of one series name. Any SQLException is thrown again as RuntimeException.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesDataCountStepFactory_Base;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SeriesDataCountStepFactory extends SeriesDataCountStepFactory_Base {
	
	public void clearAllSeries(){
		try {
			// The printed count is whatever update count the driver reports for truncate, which
			// need not be the number of rows removed.
			String sql = "truncate table series_data_count_step";
			PreparedStatement stmt  = getConnection().getJdbcConnection().prepareStatement( sql );
			stmt.execute();
			int rows = stmt.getUpdateCount();
			stmt.close();
			System.out.println( "Deleted " + rows + " rows" );
		} catch (SQLException e) {
			throw new RuntimeException( e );
		}
	}
	
	/**
	 * Deletes only rows with this series_name. No matching rows is not an error.
	 */
	public void clearSeries( String seriesName ){
		try {
			String sql = "delete from series_data_count_step where series_name = ?";
			PreparedStatement stmt = getConnection().getJdbcConnection().prepareStatement(sql);
			// The name is bound as a parameter rather than spliced into the SQL text.
			stmt.setString( 1, seriesName );
			stmt.execute();
			int rows = stmt.getUpdateCount();
			stmt.close();
			System.out.println( "Delete " + rows + " rows" );
		} catch (SQLException e) {
			throw new RuntimeException( e );
		}
	}

}
