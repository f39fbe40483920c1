package rennovel.dbgen.abstractdata;

import java.util.ArrayList;
import java.util.Arrays;

import rennovel.dbgen.db.DataRow;

// Base class for the domain row objects
public abstract class AbstractDataRow implements DataRow {

	/**
	 * A null field value makes this throw NullPointerException.
	 */
	public String getFieldValueAsString(int i) {
		return getFieldValue(i).toString();
	}

	@Override
	public void setOriginalFields() {
		// Override to make an original copy of the data so that you can detect if it changed.
	}

	// Compare the equality of two field objects of any type
	public boolean areFieldsEqual(Object obj1, Object obj2) {
		// The same reference, including both null, counts as equal before any type check.
		if (obj1 == obj2) {
			return true;
		}
		if (obj1 == null && obj2 == null) {
			return true;
		} else if (obj1 == null) {
			return false;
		} else if (obj2 == null) {
			return false;
		}
		// Only byte arrays are compared by content; other values use their own equals.
		if (obj1 instanceof byte[] && obj2 instanceof byte[]) {
			byte[] arr1 = (byte[]) obj1;
			byte[] arr2 = (byte[]) obj2;			
			return Arrays.equals(arr1,arr2);
		} else {
			return obj1.equals(obj2);
		}
	}
		
	// Return true it the input object is in fact an array
    public static boolean isArray(Object obj) {
        return obj == null ? false : obj.getClass().isArray();
    }
	
	@Override
	public ArrayList<Object> getAsObjectArray() {
		int numFields = getNumFields();
		// Values are added in field index order, so list position n matches setFieldValue(n).
		ArrayList<Object> newarray = new ArrayList<Object>();
		for (int n = 0; n < numFields; n++) {
			newarray.add(getFieldValue(n));
		}
		return newarray;		
	}

	@Override
	public void setRowFromRowObject(DataRow newRow) {
		setRowFromObjectArray(newRow.getAsObjectArray());		
	}

	@Override
	public void setRowFromObjectArray(ArrayList<Object> newData) {
		// Only the first newData.size() fields are set; a shorter list leaves the rest as they
		// were.
		for (int n = 0; n < newData.size(); n++) {
			setFieldValue(n, newData.get(n));
		}
	}
	
	/**
	 * One marker is shared by all rows; readers test for it with instanceof, not by identity.
	 */
	static AttributeUnchangedMarker unchangedMarker = new AttributeUnchangedMarker();
	@Override
	public ArrayList<Object> getUpdatedFieldsAsObjectArray() {
		int maxFields = getNumFields();
		
		ArrayList<Object> data = new ArrayList<Object>();
		for (int i = 0; i < maxFields; i++) {
			// Unchanged fields still take a slot so list positions stay aligned with field
			// indices.
			if (hasFieldChanged(i)) {
				data.add(getFieldValue(i));
			} else {
				// Add a single value marker object 
				data.add(unchangedMarker);
			}
		}
		return data;
	}

	@Override
	public void setRowFromUpdateObjectArray(ArrayList<Object> newArray) {
		for (int i=0;i < newArray.size();i++) {
			Object obj = newArray.get(i);
			if (!(obj instanceof AttributeUnchangedMarker))  {
				setFieldValue(i,obj);
			}
		}
		
	}
	   

}
