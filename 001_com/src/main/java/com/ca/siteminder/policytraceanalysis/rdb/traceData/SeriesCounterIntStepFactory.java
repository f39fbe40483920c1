/*
 * Deletes rows of integer step series from series_counter_int_step over the JDBC connection this
 * factory holds. It clears either the whole table or one series, prints the count the driver
 * reports, and rethrows SQL errors unchecked.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesCounterIntStepFactory_Base;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SeriesCounterIntStepFactory extends SeriesCounterIntStepFactory_Base {
	
	public void clearAllSeries(){
		try {
			// A truncate removes the steps of every series at once, not just one.
			String sql = "truncate table series_counter_int_step";
			PreparedStatement stmt  = getConnection().getJdbcConnection().prepareStatement( sql );
			stmt.execute();
			int rows = stmt.getUpdateCount();
			stmt.close();
			System.out.println( "Deleted " + rows + " rows" );
		} catch (SQLException e) {
			throw new RuntimeException( e );
		}
		
	}
	
	public void clearSeries( int seriesId ){
		try {
			String sql = "delete from series_counter_int_step where series_id = ?";
			PreparedStatement stmt = getConnection().getJdbcConnection().prepareStatement(sql);
			// The id is bound as the only parameter; an id with no stored steps deletes nothing
			// and prints 0.
			stmt.setInt( 1, seriesId );
			stmt.execute();
			int rows = stmt.getUpdateCount();
			stmt.close();
			System.out.println( "Delete " + rows + " rows" );
		} catch (SQLException e) {
			throw new RuntimeException( e );
		}
	}

}
