package rennovel.dbgen.abstractdata;

import java.util.ArrayList;

import rennovel.dbgen.db.UpdatableDataRow;

// Abstract base class which adds in the change tracking capabilities.
// To use this, the getFieldValue and setFieldValue need to marshall the field values respectively.
public abstract class AbstractUpdatableRowBase extends AbstractDataRow implements UpdatableDataRow {

	/**
	 * Starts true for rows built in code; only setOriginalFields clears it.
	 */
	protected boolean newDataFlg = true;

	// return true it this is a new instance of the class, false if it was loaded from the database.
	public boolean isNewData() {
		return newDataFlg;
	}

	// Original values of the fields which were loaded from the database, these
	// are used to later detect changes to the fields.
	ArrayList<Object> originalValues = null;

	@Override
	public void setOriginalFields() {
		// Snapshot of the current values; from here on hasFieldChanged compares against it.
		originalValues = getAsObjectArray();
		newDataFlg = false;
	}

	@Override
	public Object getOriginalFieldValue(int i) {
		// Before a snapshot every original is null, so any non-null field counts as changed.
		if (originalValues == null) {
			return null;
		}
		return originalValues.get(i);
	}

	@Override
	public String getOriginalFieldValueAsString(int i) {
		if (originalValues == null) {
			return "";
		}
		// A null original value makes this throw NullPointerException.
		return originalValues.get(i).toString();
	}

	
	// Return true if the field differs from the original value saved with setOriginalFields.
	@Override
	public boolean hasFieldChanged(int i) {

		Object obj = getFieldValue(i);
		
		Object origObj = getOriginalFieldValue(i);
		
		if (!areFieldsEqual(obj, origObj)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean hasObjectChanged() {

		// New rows count as changed without comparing any fields.
		if (newDataFlg) {
			return true;
		}
		int maxFields = getNumFields();
		for (int i = 0; i < maxFields; i++) {
			if (hasFieldChanged(i)) {
				return true;
			}
		}
		return false;
	}

	// Saving is not implemented yet; this always throws.
	@Override
	public void save() {
		if (hasObjectChanged()) {
			if (newDataFlg) {
			}
		}
		throw new RuntimeException("Feature not implemented");
	}

	// Deleting rows that are already in the database is not implemented yet; new rows are ignored.
	@Override
	public void delete() {
		if (newDataFlg) {
			// Not in the database, don't do anything
		} else {
			throw new RuntimeException("Feature not implemented");
		}

	}

}
