/*
 * Unchecked root of the data-layer exceptions; RdbConnection wraps the SQLExceptions it catches in
 * this type.
 */
package rennovel.dbgen.db;

public class DataException extends RuntimeException {

	public DataException() {
		super();
	}

	public DataException(String message) {
		super(message);
	}

	public DataException(Throwable exp) {
		super(exp);
	}

	public DataException(String message, Throwable cause) {
		super(message, cause);
	}

}
