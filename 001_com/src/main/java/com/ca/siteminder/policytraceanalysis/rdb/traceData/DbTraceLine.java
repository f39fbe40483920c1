/*
 * Row object for a stored trace line. It adds Date conversions for the trace time and converts the
 * two attribute maps to and from the byte arrays kept in the serialized columns. The string map is
 * Java-serialized through GZIP, while the byte-array map is serialized without compression, so
 * each getter must undo exactly the encoding of its matching setter. I/O and class-lookup failures
 * are rethrown as RuntimeException.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.DbTraceLine_Base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DbTraceLine extends DbTraceLine_Base {
	public void setTraceTime( Date time ){
		// Keeps millisecond precision; a null time throws NullPointerException here.
		Timestamp timeStamp = new Timestamp( time.getTime() );
		setTraceTime( timeStamp );
	}
	
	public Date getTraceTimeAsDate(){
		Timestamp timeStamp = getTraceTime();
		// If the stored timestamp is null, this line throws NullPointerException.
		return new Date( timeStamp.getTime() );
	}
	
	public void setValueMap( HashMap<String, String> valueMap ){
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(baos);
			ObjectOutputStream oos = new ObjectOutputStream(gz);
			oos.writeObject( valueMap );
			oos.flush();
			// Closing the object stream also closes the GZIP stream, which writes its trailer;
			// reading the bytes before this point would give an incomplete GZIP stream.
			oos.close();
			byte[] data = baos.toByteArray();
			setValueMapSer( data );
		} catch (IOException e) {
			throw new RuntimeException( e );
		}
	}
	
	public HashMap<String, String> getValueMap(){
		try {
			byte[] rawData = getValueMapSer();
			ByteArrayInputStream bais = new ByteArrayInputStream( rawData );
			// Must mirror setValueMap: GZIP decompression around Java deserialization.
			GZIPInputStream gs = new GZIPInputStream(bais);
			ObjectInputStream ois = new ObjectInputStream(gs);
			@SuppressWarnings("unchecked")
			HashMap<String, String> valueMap = (HashMap<String, String>) ois.readObject();
			ois.close();
			return valueMap;
		} catch (IOException e) {
			throw new RuntimeException( e );
		} catch (ClassNotFoundException e) {
			throw new RuntimeException( e );
		}
	}
	
	public void setZipValueMap( HashMap<String, byte[]> zipValueMap ){
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// No GZIP layer here, which matches the plain read in getZipValueMap.
			ObjectOutputStream oos = new ObjectOutputStream( baos );
			oos.writeObject( zipValueMap );
			oos.flush();
			oos.close();
			byte[] data = baos.toByteArray();
			setZipValueMapSer( data );
		} catch (IOException e) {
			throw new RuntimeException( e );
		}
	}
	
	public HashMap<String, byte[]> getZipValueMap(){
		try {
			byte[] rawData = getZipValueMapSer();
			ByteArrayInputStream bais = new ByteArrayInputStream( rawData );
			ObjectInputStream ois = new ObjectInputStream(bais);
			@SuppressWarnings("unchecked")
			HashMap<String, byte[]> zipValueMap = (HashMap<String, byte[]>) ois.readObject();
			ois.close();
			return zipValueMap;
		} catch (IOException e) {
			throw new RuntimeException( e );
		} catch (ClassNotFoundException e) {
			throw new RuntimeException( e );
		}
	}
	
	
}
