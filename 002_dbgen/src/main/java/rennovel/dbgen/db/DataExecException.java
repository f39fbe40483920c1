/*
 * Unchecked subtype of DataException with no state of its own, built from a message and an
 * optional cause.
 */
package rennovel.dbgen.db;

public class DataExecException extends DataException {

	public DataExecException() {
		super();
	}

	public DataExecException(String message) {
		super(message);
	}

	public DataExecException(String message, Throwable cause) {
		super(message, cause);
	}

}
