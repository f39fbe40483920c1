/*
 * Unchecked subtype of DataException that adds nothing beyond the parent's message and cause
 * constructors.
 */
package rennovel.dbgen.db;

public class DataQueryException extends DataException {

	public DataQueryException() {
		super();
	}

	public DataQueryException(String message) {
		super(message);
	}

	public DataQueryException(String message, Throwable cause) {
		super(message, cause);
	}

}
