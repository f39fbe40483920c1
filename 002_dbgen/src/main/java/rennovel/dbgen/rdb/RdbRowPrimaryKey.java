/*
 * Ordered list of key values whose equality and hash come from the list contents.
 */
package rennovel.dbgen.rdb;

import java.util.ArrayList;

public class RdbRowPrimaryKey {
	/**
	 * Cached list hash; -1 means not yet computed, and each add resets it.
	 */
	int hashcode = -1;
	
	
	ArrayList<Object> list = new ArrayList<Object>();
	
	public void add(Object obj)
	{
		hashcode = -1;
		list.add(obj);
	}
	
	

	@Override
	public int hashCode() {
		
		if (hashcode == -1)
		{
			hashcode = list.hashCode();
		}
		return hashcode;
	}



	@Override
	public boolean equals(Object obj) {
		
		if (!(obj instanceof RdbRowPrimaryKey)) return false;
		RdbRowPrimaryKey other = (RdbRowPrimaryKey) obj;
		return hashCode()==other.hashCode() && list.equals(other.list);
		
	}
}
