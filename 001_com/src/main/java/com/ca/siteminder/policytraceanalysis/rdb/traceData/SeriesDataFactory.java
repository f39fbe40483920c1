package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesDataFactory_Base;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SeriesDataFactory extends SeriesDataFactory_Base {
	
	/**
	 * Removes every series: the steps kept by name and their series_data rows, and the series_counter
	 * series with their int steps. Series ids restart at 0 in each run, so old series_counter rows
	 * must not be kept.
	 */
	public void clearAllSeries(){
		getConnection().getSeriesDataCountStepFactory().clearAllSeries();
		getConnection().getSeriesCounterIntStepFactory().clearAllSeries();
		try {
			String sql = "truncate table series_data";
			PreparedStatement stmt  = getConnection().getJdbcConnection().prepareStatement( sql );
			stmt.execute();
			stmt.close();
			
			sql = "truncate table series_counter";
			stmt  = getConnection().getJdbcConnection().prepareStatement( sql );
			stmt.execute();
			stmt.close();
		} catch (SQLException e) {
			throw new RuntimeException( e );
		}
	}
	
	/**
	 * Removes the steps of one series and its series_data row. No matching rows is not an error.
	 */
	public void clearSeries( String seriesName ){
		getConnection().getSeriesDataCountStepFactory().clearSeries( seriesName );
		try {
			String sql = "delete from series_data where series_name = ?";
			PreparedStatement stmt = getConnection().getJdbcConnection().prepareStatement(sql);
			stmt.setString( 1, seriesName );
			stmt.execute();
			stmt.close();
		} catch (SQLException e) {
			throw new RuntimeException( e );
		}
	}

}
