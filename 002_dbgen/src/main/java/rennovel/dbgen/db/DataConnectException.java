/*
 * Unchecked subtype of DataException that adds no state and passes its message and cause to the
 * parent.
 */
package rennovel.dbgen.db;

public class DataConnectException extends DataException {

	public DataConnectException() {
		super();
	}

	public DataConnectException(String message) {
		super(message);
	}

	public DataConnectException(String message, Throwable cause) {
		super(message, cause);
	}

}
