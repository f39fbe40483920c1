package rennovel.dbgen.db;

// Base class defining the functionality which is required by the
// business objects and is requried to support the change tracking and update capabilities.
public interface UpdatableDataRow extends DataRow {

	// Return true if the row object is new or false if should exist in the database and can be updated or deleted
	public boolean isNewData();

	// Save the original values into an internal buffer so when changes
    // are made, you can check whether the original value has changed or not
	void setOriginalFields();

	/**
	 * Value stored for field i by the last setOriginalFields call; null in
	 * AbstractUpdatableRowBase before one.
	 */
	Object getOriginalFieldValue(int i);

	/**
	 * In AbstractUpdatableRowBase this returns an empty string until setOriginalFields has run.
	 */
	String getOriginalFieldValueAsString(int field);

	// Return true if the value of the field has changed from the original value set
	// with setOriginalFields.
	boolean hasFieldChanged(int i);

	// Return true if the row is new or any of the fields have changed from the original value set
	// with setOriginalFields.
	public boolean hasObjectChanged();

	// Saves the data if it has changed. If it is new data then it is inserted.
	// If it has not changed then nothing happens.
	public void save();

	// Delete the data from the database if it has not been marked as newly created data
	// and has not been deleted yet.
	public void delete();


}
