/*
 * Maps primary keys to rows in a HashMap; add and the ViaRow methods derive the key from the row's
 * getPrimaryKey, while put, get and remove take the key directly.
 */
package rennovel.dbgen.rdb;

import java.util.HashMap;

/**
 * RdbRowCache - used to cache rows via key values.
 */
public class RdbRowCache<T extends RdbRowBase>
{
	/**
	 * Lookup relies on RdbRowPrimaryKey equality of value lists.
	 */
	HashMap<RdbRowPrimaryKey, T>map = new HashMap<RdbRowPrimaryKey, T>();

	public T getViaRow(T row)
	{
		RdbRowPrimaryKey key = row.getPrimaryKey();
		return get( key);
	}

	public T removeViaRow(T row)
	{
		RdbRowPrimaryKey key = row.getPrimaryKey();
		return remove( key);
	}
	
	public void add(T row)
	{
		RdbRowPrimaryKey key = row.getPrimaryKey();
		map.put(key, row);
	}

	public void put(RdbRowPrimaryKey key, T row)
	{
		map.put(key, row);
	}
	
	public T get(RdbRowPrimaryKey key)
	{
		return map.get(key);
	}

	public  T remove(RdbRowPrimaryKey key)
	{
		return map.remove(key);
	}
	
	public void clear()
	{
		map.clear();
	}
}
