/*
 * Holds one type-mapping entry: an SQL type code and name, a Java type name, a result-set string
 * and a flag for object types.
 */
package rennovel.dbgen.generate;

class SqlTypeMapEntry
{
	int    sqlType;
	String sqlName;
	String javaType;
	String fromResultSet;
	boolean isObject = false;

	SqlTypeMapEntry(int newType, String name, String javaClass, String newFromResultSet, boolean newIsObject)
	{
		sqlType = newType;
		sqlName = name;
		javaType = javaClass;
		fromResultSet = newFromResultSet;
		isObject = newIsObject;
	}
}
