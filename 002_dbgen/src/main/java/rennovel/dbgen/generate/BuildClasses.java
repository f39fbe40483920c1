/*
 * Generates Java source files for a database access layer from a line-oriented table description
 * file. run reads the file one line at a time, builds an ObjectData per table with its FieldData
 * columns and StmtData queries, and at each end_table line has that ObjectData write its
 * data-package, client-proxy and server-proxy classes. Every finished table is also appended to
 * tableList, which buildDatabaseClientConnection reads once the input is exhausted to write a
 * single connection class that registers each table's server proxies. setupDirs must run before
 * any file is opened. Field lines must come before the primaryquery lines that name them, and
 * their order fixes each column's number.
 */
package rennovel.dbgen.generate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import rennovel.dbgen.util.OutputFile;

public class BuildClasses
{
    /**
     * Collects every ObjectData completed by an end_table line, in input order;
     * buildDatabaseClientConnection walks it only after the whole description has been read.
     */
    ArrayList tableList = new ArrayList();

    /**
     * Looks up the Java type for a normalized type name; any name other than the four keys put in
     * the static block yields null.
     */
    String getJavaType(String sqlType) { return (String) sqlToJavaTypeMap.get(sqlType); }

    /**
     * Keyed by the normalized names that convertSQLTypeToKnownType returns (Number, String,
     * Boolean, DateTime); the values are the Java type names written into generated declarations
     * and parameter lists.
     */
    static HashMap sqlToJavaTypeMap = new HashMap();

    /**
     * prefix is used as a relative output directory and pkgprefix as the matching package name, so
     * the two must stay in step: prefix + "/data" gives directory dynam/db/rdb/data for package
     * dynam.db.rdb.data.
     */
    String prefix="dynam/db/rdb";
    String pkgprefix="dynam.db.rdb";

    String getPathToJavaSource() { return prefix + "/data"; }
    String getPathToJavaGenSource() { return prefix + "/data/gen"; }
    String getJavaPackageName() { return pkgprefix + ".data"; }
    String getGenJavaPackageName() { return pkgprefix + ".data.gen"; }

    /**
     * The client gen directory receives classes that are regenerated on every run, while the plain
     * client directory receives classes written only when absent.
     */
    String getClientPathToJavaGenSource() { return prefix + "/client/gen"; }
    String getClientGenJavaPackageName() { return pkgprefix + ".client.gen"; }

    String getClientPathToJavaSource() { return prefix + "/client"; }
    String getClientJavaPackageName() { return pkgprefix + ".client"; }


    String getServerPathToJavaSource() { return prefix + "/server"; }
    String getServerJavaPackageName() { return pkgprefix + ".server"; }

    /**
     * Used both as the prefix of the generated connection class name (pepcatdbClientConnection)
     * and as the string that class returns from getObjectTypeName.
     */
    String clientConnectionName = "pepcatdb";

    /**
     * Each input line is tested with a case-sensitive startsWith against these in the order run
     * checks them, so "Table" does not match "end_table" lines; lines that start with none of them
     * are ignored.
     */
    static final String TAG_Table = "Table";
    static final String TAG_Stmt = "stmt";
    static final String TAG_Objtype = "objtype";
    static final String TAG_Field = "field";
    static final String TAG_PrimaryQuery = "primaryquery";
    static final String TAG_Query = "query";
    static final String TAG_EndTable = "end_table";

    /**
     * Fills the type map once when the class loads, before any instance can generate code.
     */
    static
    {
        sqlToJavaTypeMap.put("Number","int");
        sqlToJavaTypeMap.put("String","String");
        sqlToJavaTypeMap.put("Boolean","boolean");
        sqlToJavaTypeMap.put("DateTime","Date");
    }

    /**
     * mkdirs also creates missing parent directories and leaves existing ones alone; every output
     * directory used by the print methods is created here.
     */
    void setupDirs()
    {
        (new File(getPathToJavaSource())).mkdirs();
        (new File(getPathToJavaGenSource())).mkdirs();
        (new File(getClientPathToJavaSource())).mkdirs();
        (new File(getClientPathToJavaGenSource())).mkdirs();
        (new File(getServerPathToJavaSource())).mkdirs();
    }

    /**
     * Example: ("dynam/db/rdb/server", "FooProxyServer") on a system whose separator is "/" gives
     * "dynam/db/rdb/server/FooProxyServer.java".
     */
    String buildFileName(String prefix,String name)
    {
        return prefix + File.separator + name + ".java";
    }

    /**
     * Writes one server-package class whose buildHashtable calls registerObjectType twice for
     * every table in tableList, pairing each proxy name constant with its server class; it depends
     * on the whole input having been parsed, and with no tables the method body is empty.
     */
    void buildDatabaseClientConnection()
    {
        String className = clientConnectionName + "ClientConnection";

	String fileName = buildFileName(getServerPathToJavaSource(),
					className);
        OutputFile out = new OutputFile(fileName);

        out.println("package " + getServerJavaPackageName() + ";\n\n");
        out.println("import java.io.*;\n\n");
        out.println("import java.util.*;\n\n");
        out.println("import rennovel.dbgen.util.*;\n\n");
        out.println("import rennovel.dbgen.client.gen.*;\n\n");
        out.println("public class " + className +" extends ClientConnection {\n");

	out.println("    public String getObjectTypeName() { return \"" + clientConnectionName + "\"; }\n");

	out.println("\n    public " + className + "() {");
	out.println("    }\n");

	out.println("\n  public static void buildHashtable() {\n");
	for (int i=0;i<tableList.size();i++)
	{
	    ObjectData obj = (ObjectData) tableList.get(i);
	    String objName = obj.getTableName();
	    // The ProxyServer and ProxyQueryServer classes implement the table's FieldsInterface, so
	    // these qualified references resolve to the PROXY_ObjectName and PROXY_QueryName constants
	    // declared there.
	    out.println("    registerObjectType(" + objName + "ProxyServer.PROXY_ObjectName, " + objName + "ProxyServer.class);\n");
	    out.println("    registerObjectType(" + objName + "ProxyQueryServer.PROXY_QueryName, " + objName + "ProxyQueryServer.class);\n");
	}
	out.println("\n  }\n\n");

        out.println("}\n\n");
        out.close();
    }

    /**
     * Holds one table's description: its SQL and Java names, its columns in declaration order with
     * a lookup by Java name, and its query statements; each print method writes one generated
     * source file from this state.
     */
    class ObjectData
    {
	/**
	 * Chooses which base class printObject writes; run never changes it, so the default false
	 * leads to printBaseViewObject.
	 */
	boolean isUpdateableObjectFlg = false;

        String tableName;
        String sqlName;
	String stmt;
	String objectType;

	/**
	 * Derives the Java stem used for every generated class name, e.g. SQL name "ORDER_ITEM"
	 * becomes "OrderItem".
	 */
	void setSQLName(String newSqlName)
	{
	    sqlName = newSqlName;
	    tableName = convertNameFromSQL(sqlName);
	}
	String getTableName() { return tableName; }

        /**
         * fields keeps declaration order, which sets field numbers; fieldLookup is keyed by the
         * converted Java name, so callers must convert SQL names before calling getField.
         */
        ArrayList fields = new ArrayList();
	HashMap fieldLookup = new HashMap();
	ArrayList queries = new ArrayList();

        FieldData newField() { return new FieldData(); }
        StmtData newStmt() { return new StmtData(); }

	/**
	 * Returns null when no field with that Java name has been added.
	 */
	FieldData getField(String name)
	{
	    return (FieldData) fieldLookup.get(name);
	}

	/**
	 * The field number is the list size before insertion, giving 0, 1, 2 in input order; these
	 * numbers become the FIELD_ constants and the oInData indices read in ReadFromSource, so field
	 * line order must match the column order of the row data. A duplicate name gets its own number
	 * but the lookup keeps only the later field.
	 */
	void addField(FieldData field)
	{
	    field.fieldNum = fields.size();
	    fields.add(field);
	    fieldLookup.put(field.name,field);
	}


        /**
         * Writes the server-side row proxy, which holds the row in oRow; the no-argument
         * constructor makes a fresh data-package row, while the one-argument form wraps an
         * existing row and is what the query server's BuildNewRowObject calls.
         */
        void printProxyObjectServer()
        {
            String className = getTableName() + "ProxyServer";

	    String fileName = buildFileName(getServerPathToJavaSource(),
					    className);

            OutputFile out = new OutputFile(fileName);

            out.println("package " + getServerJavaPackageName() + ";\n");
            out.println("import java.io.*;\n\n");
            out.println("import java.util.*;\n\n");
            out.println("import rennovel.dbgen.util.*;\n\n");
            out.println("import rennovel.dbgen.client.gen.*;\n\n");

            out.println("import " + getClientGenJavaPackageName() + "." +
                        getTableName() + "FieldsInterface;\n\n");
            out.println("import " + getJavaPackageName() + "." +
                        getTableName() + ";\n\n");

            out.println("import " + getJavaPackageName() + "." +
                        getTableName() + "Query;\n\n");

	    out.println("public class " + className +
			" extends ProxyRowBaseServer implements " +
			getTableName() + "FieldsInterface {\n\n");

            out.println("  public String getObjectTypeName() { return PROXY_ObjectName; }\n");

	    out.println("\n  public " + className + "() {\n");
	    out.println("    oRow = new " + getTableName() + "();\n");
	    out.println("  }\n\n");

	    out.println("\n  public " + className + "(" + getTableName() + " oNewRow) {\n");
	    out.println("    oRow = oNewRow;\n");
	    out.println("  }\n\n");

	    out.println("}\n\n");
	    out.close();
        }

        /**
         * Writes the server-side query proxy holding a data-package Query in oQuery; its generated
         * BuildNewRowObject casts each incoming row to the table's row class and wraps it in the
         * matching ProxyServer.
         */
        void printProxyObjectQueryServer()
        {
            String className = getTableName() + "ProxyQueryServer";
            String fileName = getServerPathToJavaSource() +
		File.separator + className + ".java";

            OutputFile out = new OutputFile(fileName);

            out.println("package " + getServerJavaPackageName() + ";\n");
            out.println("import java.io.*;\n\n");
            out.println("import java.util.*;\n\n");
            out.println("import rennovel.dbgen.util.*;\n");
            out.println("import rennovel.dbgen.server.*;\n");
           
	    out.println("import " + getClientGenJavaPackageName() +
			"." + getTableName() + 
			"FieldsInterface;\n\n");
            out.println("import " + getJavaPackageName() + "." +
                        getTableName() + ";\n\n");
            out.println("import " + getJavaPackageName() +
                        "." + getTableName() + "Query" + ";\n\n");

	    out.println("public class " + className +
			" extends ProxyQueryBaseServer implements " +
			getTableName() + "FieldsInterface {\n\n");

            out.println("  public String getObjectTypeName() { return PROXY_QueryName; }\n");

	    out.println("\n  public " + className + "() {\n");
	    out.println("    oQuery = new " + getTableName() + "Query();\n");
	    out.println("  }\n\n");
	    out.println("\n  public ProxyServerObjectBase BuildNewRowObject(UpdateableRowBase oNewRow) {\n");
	    out.println("      return new " + getTableName() + "ProxyServer((" + getTableName() + ")oNewRow);\n");
	    out.println("  }\n\n");
           
	    out.println("}\n\n");
	    out.close();
        }


	/**
	 * Writes the client gen interface with the proxy type names and one FIELD_ constant per
	 * column; for table "OrderItem" the names are "ProxyObjectOrderItem" and
	 * "ProxyQueryOrderItem", and FIELDS_Max equals the column count.
	 */
	void printProxyFieldsInterface()
	{
	    String className = getTableName() + "FieldsInterface";
	    String fileName = getClientPathToJavaGenSource() + File.separator +
		className + ".java";

	    OutputFile out = new OutputFile(fileName);

	    out.println("package " + getClientGenJavaPackageName() +
			";\n\n");
	    out.println("import java.io.*;\n");
	    out.println("import java.util.*;\n\n");
	    out.println("import rennovel.dbgen.util.*;\n\n");

	    out.println("public interface " + className + " {");

	    out.println("\n    static final String PROXY_ObjectName = \"ProxyObject" + getTableName() + "\";\n");
	    out.println("\n    static final String PROXY_QueryName = \"ProxyQuery" + getTableName() + "\";\n");

	    for (int i=0;i<fields.size();i++)
	    {
		FieldData field = (FieldData) fields.get(i);
		field.printFieldIdDefinition(out);
	    }

	    out.println("\n");
	    out.println("\n    static final int FIELDS_Max = " + 
			Integer.toString(fields.size()) + ";\n");
	    out.println("\n}\n");

	    out.close();
	}

	/**
	 * Writes the user-extendable client row class only when the file does not exist, so edits made
	 * to it survive later runs, while the ProxyBase it extends is regenerated each time.
	 */
	void printProxyUpdateableObject()
	{
	    String className = getTableName();
	    String fileName = getClientPathToJavaSource() +
		File.separator + className + ".java";

	    File file = new File(fileName);
	    if (file.exists())
	    {
		System.out.println("file " + fileName + " already created");
		return;
	    }

	    OutputFile out = new OutputFile(fileName);

	    out.println("package " + getClientJavaPackageName() +
			";\n\n");
	    out.println("import java.io.*;\n");
	    out.println("import java.util.*;\n\n");
	    out.println("import rennovel.dbgen.util.*;\n\n");
	    out.println("import " + getClientGenJavaPackageName() +
			".*;\n\n");

	    out.println("public class " + className + " extends " +
			className + "ProxyBase {\n");
	    out.println("\n// Generated Class which user can extend\n\n");

	    out.println("\n}\n");
	    out.close();
	}

	/**
	 * Writes the client row proxy base: a current and an Orig member per column, a constructor
	 * that connects to the server object, and per-field switch methods keyed by FIELD_ constants;
	 * each switch is followed by a fallback return (null, -1, empty string or false) for numbers
	 * that match no case.
	 */
	void printProxyUpdateableObjectBase()
	{
	    String className = getTableName() + "ProxyBase";
	    String fileName = getClientPathToJavaGenSource() +
		File.separator + className + ".java";

	    OutputFile out = new OutputFile(fileName);

	    out.println("package " + getClientGenJavaPackageName() +
			";\n\n");

	    out.println("import java.io.*;\n");
	    out.println("import java.util.*;\n\n");
	    out.println("import rennovel.dbgen.util.*;\n\n");
	    out.println("import rennovel.dbgen.client.*;\n\n");

	    out.println("public class " + className + " extends ProxyUpdatableRowBase implements " + getTableName() + "FieldsInterface {\n");

	    out.println("\n  public String getObjectTypeName() { return PROXY_ObjectName; }\n");

	    out.println("  public " + className + "() {\n");
	    out.println("    connectToServerObject();\n");
	    out.println("  }\n\n");

	    out.println("\n    public int NumFields() { return FIELDS_Max; }\n");

	    for (int i=0;i<fields.size();i++)
	    {
		FieldData field = (FieldData) fields.get(i);
		field.printFieldDef(out);
	    }
	    for (int i=0;i<fields.size();i++)
	    {
		FieldData field = (FieldData) fields.get(i);
		field.printOrigFieldDef(out);
	    }

	    // The generated ReadFromSource fills each member from oInData at its field number and then
	    // calls SetOriginalFields, which copies current into Orig values and clears bNewDataFlg,
	    // so a freshly read row reports no changes.
	    out.println("\n    public void ReadFromSource(Object[] oInData) {\n");

	    for (int i=0;i<fields.size();i++)
	    {
		FieldData field = (FieldData) fields.get(i);
		field.printFieldReadFromSource(out);
	    }
	    out.println("\n        SetOriginalFields();\n");
	    out.println("\n    }\n");

	    out.println("\n    public void SetOriginalFields(){\n");
	    for (int i=0;i<fields.size();i++)
	    {
		FieldData field = (FieldData) fields.get(i);
		field.printSetOrigField(out);
	    }
	    out.println("\n        bNewDataFlg = false;\n");
	    out.println("\n    }\n");

	    if (true)
	    {
		out.println("\n    public Object GetFieldAsObject(int iFieldNum) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printGetFieldAsObject(out);
		}
		out.println("        }\n");
		out.println("        return null;\n");
		out.println("    }\n");


		out.println("\n    public Object GetOrigFieldAsObject(int iFieldNum) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printGetOrigFieldAsObject(out);
		}
		out.println("        }\n");
		out.println("        return null;\n");
		out.println("    }\n");


		// Each generated case here ends with break because it assigns rather than returns, so no
		// case falls into the next.
		out.println("\n    public void SetFieldFromObject(int iFieldNum, Object obj) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printSetFieldFromObject(out);
		}
		out.println("        }\n");
		out.println("    }\n");


		out.println("\n    public int FieldType(int iFieldNum) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printGetFieldType(out);
		}
		out.println("        }\n");
		out.println("        return -1;\n");
		out.println("    }\n");

		out.println("\n    public int FieldDataType(int iFieldNum) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printGetFieldDataType(out);
		}
		out.println("        }\n");
		out.println("        return -1;\n");
		out.println("    }\n");

		out.println("\n    public String FieldValueAsString(int iFieldNum) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printGetFieldAsString(out);
		}
		out.println("        }\n");
		out.println("        return new String();\n");
		out.println("    }\n");


		out.println("\n    public String FieldOriginalValueAsString(int iFieldNum) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printGetOrigFieldAsString(out);
		}
		out.println("        }\n");
		out.println("        return new String();\n");
		out.println("    }\n");


		// Cases compare each Orig member with its current member; how the comparison is written
		// depends on the type, see printGetFieldHasBeenChanged.
		out.println("\n    public boolean FieldHasBeenChanged(int iFieldNum) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printGetFieldHasBeenChanged(out);
		}
		out.println("        }\n");
		out.println("        return false;\n");
		out.println("    }\n");

		out.println("\n    public String FieldName(int iFieldNum) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printGetFieldName(out);
		}
		out.println("        }\n");
		out.println("        return new String();\n");
		out.println("    }\n");

	    }

	    out.println("\n}\n");
	    out.close();
	}

	/**
	 * Writes the user-extendable client query class only when absent; it just extends the
	 * regenerated ProxyQueryBase.
	 */
	void printProxyObjectQuery()
	{
	    String className = getTableName() + "Query";
	    String fileName = getClientPathToJavaSource() +
		File.separator + className + ".java";

	    File file = new File(fileName);
	    if (file.exists())
	    {
		System.out.println("file " + fileName + " already created");
		return;
	    }

	    OutputFile out = new OutputFile(fileName);

	    out.println("package " + getClientJavaPackageName() +
			";\n\n");
	    out.println("import java.io.*;\n");
	    out.println("import java.util.*;\n\n");
	    out.println("import rennovel.dbgen.util.*;\n\n");
	    out.println("import " + getClientGenJavaPackageName() +
			".*;\n\n");

	    out.println("public class " + className + " extends " +
			getTableName() + "ProxyQueryBase {\n");
	    out.println("\n// Generated Class which user can extend\n\n");


	    out.println("\n}\n");
	    out.close();
	}

	/**
	 * Writes the client gen query class: a static find method for each single-row statement, a
	 * Select method for every statement, and Fetch, AllocateArray and ReadRecord that fill a typed
	 * array of row objects.
	 */
	void printProxyObjectQueryBase()
	{
	    String className = getTableName() + "ProxyQueryBase";
	    String fileName = getClientPathToJavaGenSource() +
		File.separator + className + ".java";

	    OutputFile out = new OutputFile(fileName);

	    out.println("package " + getClientGenJavaPackageName() +
			";\n\n");
	    out.println("import java.io.*;\n");
	    out.println("import java.util.*;\n\n");
	    out.println("import rennovel.dbgen.util.*;\n\n");

	    out.println("import rennovel.dbgen.client.*;\n\n");
	    out.println("import " + getClientJavaPackageName() +
			"." + getTableName() + ";\n\n");

	    out.println("public class " + className +
			" extends ProxyQueryBase implements " +
			getTableName() + "FieldsInterface {\n");

	    out.println("  protected " + getTableName() + "[] oObjectData;\n\n");

	    out.println("  public String getObjectTypeName() { return PROXY_QueryName; }\n");
	    out.println("\n    public int NumFields() { return FIELDS_Max; }\n\n");

	    out.println("\n  public " + className + "() {\n");
	    out.println("    oDelegatedResultSet = new " + getTableName() + "();\n");
	    out.println("    ConnectToServerObject();\n");
	    out.println("  }\n\n");


	    // Prepended to every generated parameter name, so argument OrderId becomes parameter
	    // findOrderId and is passed as AddWhere(FIELD_OrderId, findOrderId).
	    String argPrefix = "find";

	    for (int i=0;i<queries.size();i++)
	    {
		StmtData stmtData = (StmtData) queries.get(i);

		// Only magnitude 1 statements get a find method; e.g. the primaryquery on ORDER_ID yields
		// "public static OrderItem Find(int findOrderId)", which builds a new query, calls
		// Select(findOrderId), fetches, and returns the first row or null when none came back.
		if (stmtData.magnitude == 1)
		{
		    String findProto = stmtData.getFindMethodPrototype(argPrefix) + " {";
		    out.println(findProto);
		    out.println("    " + className + " query = new " + className + "();");
		    out.println("    query." + stmtData.getSelectMethodName() + "(" +
				stmtData.getParameterList(argPrefix) + ");");
		    out.println("    " + getTableName() +
				"[] results = query.Fetch();\n");
		    out.println("    if (results.length == 0) return null;\n");
		    out.println("    return results[0];");
		    out.println("  }");

		}

	    }


	    // Every statement, whatever its magnitude, gets a Select method that adds one AddWhere per
	    // argument in argument order; the find methods above call these by the same name.
	    for (int i=0;i<queries.size();i++)
	    {
		StmtData stmtData = (StmtData) queries.get(i);
		String findProto = stmtData.getSelectMethodPrototype(argPrefix) + " {";
		out.println(findProto);
		ArrayList args = stmtData.argNames;
		for (int j=0;j<args.size();j++)
		{
		    String argName = (String) args.get(j);
		    out.println("    AddWhere(FIELD_" + argName + ", " + argPrefix + argName + ");");
		}
		out.println("  }");
	    }


	    // The generated AllocateArray sizes oObjectData to iNumRows and also assigns it to
	    // oRowData, so rows that ReadRecord stores through oRowData are the ones Fetch returns in
	    // the typed array.
	    out.println("\n    public " + getTableName() + "[] Fetch() {");
	    out.println("         FetchAll();");
	    out.println("         return oObjectData;");
	    out.println("    }");

	    out.println("\n    public void AllocateArray() {");
	    out.println("         oObjectData = new " + getTableName() + "[iNumRows];");
	    out.println("         oRowData = oObjectData;");
	    out.println("    }");

	    out.println("\n    public void ReadRecord(Object[] oInData)  {");
	    out.println("         " + getTableName() + " oNew = new " + getTableName() + "();");
	    out.println("         oNew.ReadFromSource(oInData);");
	    out.println("         oRowData[iCurrentRow] = oNew;");
	    out.println("    }\n");


	    out.println("}\n");
	    out.close();
	}


	void printObjectQueryInterface()
	{
	    String className = getTableName() + "QueryInterface";
	    String fileName = getClientPathToJavaSource() +
		File.separator + ".java";   

	    File file = new File(fileName);
	    if (file.exists())
	    {
		System.out.println("file " + fileName + " already created");
		return;
	    }

	    OutputFile out = new OutputFile(fileName);

	    out.println("package " + getClientJavaPackageName() +
			";\n\n");
	    out.println("import java.io.*;\n");
	    out.println("import java.util.*;\n\n");
	    out.println("import rennovel.dbgen.util.*;\n\n");
	    out.println("import " + getGenJavaPackageName() +
			".*;\n\n");

	    out.println("public interface " + className + " extends " +
			className + "Base {\n");
	    out.println("\n// Generated Class which user can extend\n\n");



	    out.println("\n}\n");
	}

	/**
	 * Writes the user-extendable data-package query class only when absent; it extends the
	 * regenerated QueryBase.
	 */
	void printObjectQuery()
	{
	    String className = getTableName() + "Query";
	    String fileName = getPathToJavaSource() +
		File.separator + className + ".java";

	    File file = new File(fileName);
	    if (file.exists())
	    {
		System.out.println("file " + fileName + " already created");
		return;
	    }

	    OutputFile out = new OutputFile(fileName);

	    out.println("package " + getJavaPackageName() + ";\n\n");
	    out.println("import java.io.*;\n");
	    out.println("import java.util.*;\n\n");
	    out.println("import rennovel.dbgen.util.*;\n\n");
	    out.println("import " + getGenJavaPackageName() + ".*;\n\n");

	    out.println("public class " + className + " extends " +
			className + "Base {\n");
	    out.println("\n// Generated Class which user can extend\n\n");

	    out.println("\n}\n");
	    out.close();
	}

	/**
	 * Writes the data gen query base, mirroring printProxyObjectQueryBase but extending QueryBase,
	 * implementing the data Fields interface and making no server connection in its constructor.
	 */
	void printObjectQueryBase()
	{
	    String className = getTableName() + "QueryBase";
	    String fileName = getPathToJavaGenSource() +
		File.separator + className + ".java";

	    OutputFile out = new OutputFile(fileName);

	    out.println("package " + getGenJavaPackageName() + ";\n\n");
	    out.println("import java.io.*;\n");
	    out.println("import java.util.*;\n\n");
	    out.println("import rennovel.dbgen.util.*;\n\n");

	    out.println("import " + getJavaPackageName() + "." + getTableName() + ";\n");

	    out.println("public class " + className + " extends QueryBase implements " + getTableName() + "Fields {");
	    out.println("  protected " + getTableName() + "[] oObjectData;\n");
	    out.println("\n    public int NumFields() { return FIELDS_Max; }\n");

	    out.println("  public " + className + "() {");
	    out.println("    oDelegatedResultSet = new " + getTableName() + "();");
	    out.println("  }\n");

	    String argPrefix = "find";

	    // Same rules as the client version: find methods for magnitude 1 only, each constructing
	    // this QueryBase class itself and returning its first fetched row or null.
	    for (int i=0;i<queries.size();i++)
	    {
		StmtData stmtData = (StmtData) queries.get(i);

		if (stmtData.magnitude == 1)
		{
		    String findProto = stmtData.getFindMethodPrototype(argPrefix) + " {";
		    out.println(findProto);
		    out.println("    " + className + " query = new " + className + "();");
		    out.println("    query." + stmtData.getSelectMethodName() + "(" +
				stmtData.getParameterList(argPrefix) + ");");
		    out.println("    " + getTableName() +
				"[] results = query.Fetch();\n");
		    out.println("    if (results.length == 0) return null;\n");
		    out.println("    return results[0];");
		    out.println("  }");

		}

	    }


	    for (int i=0;i<queries.size();i++)
	    {
		StmtData stmtData = (StmtData) queries.get(i);
		String findProto = stmtData.getSelectMethodPrototype(argPrefix) + " {";
		out.println(findProto);
		ArrayList args = stmtData.argNames;
		for (int j=0;j<args.size();j++)
		{
		    String argName = (String) args.get(j);
		    out.println("    AddWhere(FIELD_" + argName + ", " + argPrefix + argName + ");");
		}
		out.println("  }");
	    }


	    out.println("\n    public " + getTableName() + "[] Fetch() {");
	    out.println("         FetchAll();");
	    out.println("         return oObjectData;");
	    out.println("    }");

	    out.println("\n    public void AllocateArray() {");
	    out.println("         oObjectData = new " + getTableName() + "[iNumRows];");
	    out.println("         oRowData = oObjectData;");
	    out.println("    }");

	    out.println("\n    public void ReadRecord(Object[] oInData)  {");
	    out.println("         " + getTableName() + " oNew = new " + getTableName() + "();");
	    out.println("         oNew.ReadFromSource(oInData);");
	    out.println("         oRowData[iCurrentRow] = oNew;");
	    out.println("    }\n");




	    out.println("}\n");
	    out.close();
	}


	/**
	 * Writes the data gen Fields interface; CONST_TableName keeps the unconverted SQL name, e.g.
	 * "ORDER_ITEM", and CONST_SelectHeader becomes "select * from ORDER_ITEM", while FIELD_
	 * numbering matches the client FieldsInterface.
	 */
	void printFieldsInterface()
	{
	    String className = getTableName() + "Fields";
	    String fileName = getPathToJavaGenSource() + File.separator +
		className + ".java";

	    OutputFile out = new OutputFile(fileName);

	    out.println("package " + getGenJavaPackageName() +
			";\n");
	    out.println("import java.io.*;\n");
	    out.println("import java.util.*;\n\n");
	    out.println("import rennovel.dbgen.util.*;\n\n");

	    out.println("public interface " + className + " {");

	    out.println("\n    static final String CONST_TableName = \"" +
			sqlName + "\";");
	    out.println("    static final String CONST_SelectHeader = \"select * from " + sqlName + "\";");

	    for (int i=0;i<fields.size();i++)
	    {
		FieldData field = (FieldData) fields.get(i);
		field.printFieldIdDefinition(out);
	    }

	    out.println("\n");
	    out.println("\n    static final int FIELDS_Max = " + 
			Integer.toString(fields.size()) + ";\n");
	    out.println("\n}\n");

	    out.close();
	}


	/**
	 * Writes a read-only row base extending RowBase: current members only and a ReadFromSource
	 * without SetOriginalFields, since it keeps no Orig values.
	 */
	void printBaseViewObject()
	{
	    String className = getTableName() + "Base";
	    String fileName = getPathToJavaGenSource() +
		File.separator + className + ".java";

	    OutputFile out = new OutputFile(fileName);

	    out.println("package " + getGenJavaPackageName() +
			";\n\n");
	    out.println("import java.io.*;\n");
	    out.println("import java.util.*;\n\n");
	    out.println("import rennovel.dbgen.util.*;\n\n");
	    out.println("import rennovel.dbgen.client.*;\n\n");
	    out.println("import " + getClientGenJavaPackageName() + "." + getTableName() + "FieldsInterface;\n\n");
	    out.println("public class " + className + " extends RowBase implements " + getTableName() + "FieldsInterface {\n");

	    out.println("  public " + className + "() {}");

	    out.println("\n    public int NumFields() { return FIELDS_Max; }\n");
	    for (int i=0;i<fields.size();i++)
	    {
		FieldData field = (FieldData) fields.get(i);
		field.printFieldDef(out);
	    }

	    out.println("\n    public void ReadFromSource(Object[] oInData) {\n");
	    for (int i=0;i<fields.size();i++)
	    {
		FieldData field = (FieldData) fields.get(i);
		field.printFieldReadFromSource(out);
	    }
	    out.println("\n    }\n");
	    out.println("\n}\n");
	    out.close();
	}

	/**
	 * Writes the user-extendable data row class only when absent; it extends whichever Base class
	 * printObject wrote.
	 */
	void printRealObject()
	{
	    String className = getTableName();
	    String fileName = getPathToJavaSource() +
		File.separator + className + ".java";

	    File file = new File(fileName);
	    if (file.exists())
	    {
		System.out.println("file " + fileName + " already created");
		return;
	    }

	    OutputFile out = new OutputFile(fileName);

	    out.println("package " + getJavaPackageName() +
			";\n\n");
	    out.println("import java.io.*;\n");
	    out.println("import java.util.*;\n\n");
	    out.println("import rennovel.dbgen.util.*;\n\n");
	    out.println("import " + getGenJavaPackageName() +
			".*;\n\n");

	    out.println("public class " + className + " extends " +
			className + "Base {\n");
	    out.println("\n// Generated Class which user can extend\n\n");

	    out.println("\n}\n");
	    out.close();
	}

	/**
	 * Writes the updatable data row base, with the same members and switch methods as the client
	 * ProxyBase plus getTableName and getSelectHeader from the Fields constants, and no server
	 * connection.
	 */
	void printBaseUpdatableObject()
	{
	    String className = getTableName() + "Base";
	    String fileName = getPathToJavaGenSource() +
		File.separator + className + ".java";

	    OutputFile out = new OutputFile(fileName);

	    out.println("package " + getGenJavaPackageName() +
			";\n\n");
	    out.println("import java.io.*;\n");
	    out.println("import java.util.*;\n\n");
	    out.println("import rennovel.dbgen.util.*;\n\n");
	    out.println("import rennovel.dbgen.client.*;\n\n");

	    out.println("public class " + className + " extends UpdatableRowBase implements " + getTableName() + "Fields {\n");

	    out.println("  public " + className + "() {\n");
	    out.println("  }\n\n");

	    out.println("\n    public int NumFields() { return FIELDS_Max; }\n");

	    out.println("\n    public String getTableName() { return CONST_TableName; }");
	    out.println("    public String getSelectHeader() { return CONST_SelectHeader; }");

	    for (int i=0;i<fields.size();i++)
	    {
		FieldData field = (FieldData) fields.get(i);
		field.printFieldDef(out);
	    }
	    for (int i=0;i<fields.size();i++)
	    {
		FieldData field = (FieldData) fields.get(i);
		field.printOrigFieldDef(out);
	    }

	    out.println("\n    public void ReadFromSource(Object[] oInData) {\n");
	    for (int i=0;i<fields.size();i++)
	    {
		FieldData field = (FieldData) fields.get(i);
		field.printFieldReadFromSource(out);
	    }
	    out.println("\n        SetOriginalFields();");
	    out.println("\n    }\n");

	    out.println("\n    public void SetOriginalFields(){\n");
	    for (int i=0;i<fields.size();i++)
	    {
		FieldData field = (FieldData) fields.get(i);
		field.printSetOrigField(out);
	    }
	    out.println("\n        bNewDataFlg = false;\n");
	    out.println("\n    }\n");

	    if (true)
	    {
		out.println("\n    public Object GetFieldAsObject(int iFieldNum) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printGetFieldAsObject(out);
		}
		out.println("        }\n");
		out.println("        return null;\n");
		out.println("    }\n");


		out.println("\n    public Object GetOrigFieldAsObject(int iFieldNum) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printGetOrigFieldAsObject(out);
		}
		out.println("        }\n");
		out.println("        return null;\n");
		out.println("    }\n");


		out.println("\n    public void SetFieldFromObject(int iFieldNum, Object obj) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printSetFieldFromObject(out);
		}
		out.println("        }\n");
		out.println("    }\n");


		out.println("\n    public int FieldType(int iFieldNum) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printGetFieldType(out);
		}
		out.println("        }\n");
		out.println("        return -1;\n");
		out.println("    }\n");

		out.println("\n    public int FieldDataType(int iFieldNum) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printGetFieldDataType(out);
		}
		out.println("        }\n");
		out.println("        return -1;\n");
		out.println("    }\n");

		out.println("\n    public String FieldValueAsString(int iFieldNum) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printGetFieldAsString(out);
		}
		out.println("        }\n");
		out.println("        return new String();\n");
		out.println("    }\n");


		out.println("\n    public String FieldOriginalValueAsString(int iFieldNum) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printGetOrigFieldAsString(out);
		}
		out.println("        }\n");
		out.println("        return new String();\n");
		out.println("    }\n");


		out.println("\n    public boolean FieldHasBeenChanged(int iFieldNum) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printGetFieldHasBeenChanged(out);
		}
		out.println("        }\n");
		out.println("        return false;\n");
		out.println("    }\n");

		out.println("\n    public String FieldName(int iFieldNum) {\n");
		out.println("         switch (iFieldNum) {\n");
		for (int i=0;i<fields.size();i++)
		{
		    FieldData field = (FieldData) fields.get(i);
		    field.printGetFieldName(out);
		}
		out.println("        }\n");
		out.println("        return new String();\n");
		out.println("    }\n");

	    }

	    out.println("\n}\n");
	    out.close();
	}

	/**
	 * The Base file is regenerated each run, while printRealObject leaves an existing user class
	 * untouched.
	 */
	void printObject()
	{
	    if (isUpdateableObjectFlg)
	    {
		printBaseUpdatableObject();
	    }
	    else
	    {
		printBaseViewObject();
	    }

	    printRealObject();
	}

        /**
         * One column: SQL name, Java name, normalized type and position; each print method writes
         * the line or switch case for this column into a generated class.
         */
        class FieldData
        {
            String sqlName;
            String name;
            String dataType;
	    int fieldNum;
	    boolean primaryKey = false;

            void setSQLName(String newSQLName)
            {
                sqlName = newSQLName;
                name = convertNameFromSQL(sqlName);
            }
            /**
             * Maps the normalized type to a Java type through the static map; unlisted types give
             * null.
             */
            String getJavaType() { return (String) sqlToJavaTypeMap.get(dataType); }

            void printFieldDef(OutputFile out)
            {
                out.println("    public " + getJavaType() + " " + name + ";");
            }
            void printOrigFieldDef(OutputFile out)
            {
                out.println("    public " + getJavaType() + " Orig" + name + ";");
            }

            void printFieldReadFromSource(OutputFile out)
            {
                // Example: a Number field OrderId with fieldNum 2 writes "OrderId =
                // ((Integer)oInData[2]).intValue();".
                String subField = "oInData[" + fieldNum + "]";
                out.println("        " + name + " = " + getConversionToJava(dataType,subField) + ";\n");
            }

	    void printSetOrigField(OutputFile out)
	    {
		out.println("        Orig" + name + " = " + name + ";\n");
	    }

	    void printGetFieldAsObject(OutputFile out)
	    {
		out.println("         case FIELD_" + name + ":\n");
		out.println("             return " + getConversionToObject(dataType,name) + ";\n");

	    }

	    void printGetFieldAsString(OutputFile out)
	    {
		out.println("         case FIELD_" + name + ":\n");
		String retValue = getConvToString(name,dataType);
		out.println("             return " + retValue + ";\n");
	    }


	    void printSetFieldFromObject(OutputFile out)
	    {
		out.println("         case FIELD_" + name + ":\n");
		out.println("             " + name + " = " + getConversionToJava(dataType,"obj") + ";\n");
		out.println("             break;\n");
	    }

	    /**
	     * The comparison is on the converted Java name and is case-sensitive; a field named RowID
	     * is tagged FTYPE_RowID even when it is also a primary key, and all remaining fields are
	     * FTYPE_Data.
	     */
	    void printGetFieldType(OutputFile out)
	    {
		String fieldFType = "FTYPE_Data";
		if (name.equals("RowID"))
		{
		    fieldFType = "FTYPE_RowID";
		}
		else if (primaryKey)
		{
		    fieldFType = "FTYPE_PrimaryKey";
		}

		out.println("         case FIELD_" + name + ":\n");
		out.println("             return " + fieldFType+ ";\n");

	    }

	    /**
	     * Uses the normalized type name, not the Java type, e.g. FDATATYPE_Number or
	     * FDATATYPE_DateTime.
	     */
	    void printGetFieldDataType(OutputFile out)
	    {
		out.println("         case FIELD_" + name + ":\n");
		out.println("             return FDATATYPE_" + dataType + ";\n");
	    }

	    void printGetOrigFieldAsObject(OutputFile out)
	    {
		out.println("         case FIELD_" + name + ":\n");
		String subName = "Orig" + name;
		out.println("             return " + getConversionToObject(dataType,subName) + ";\n");

	    }

	    void printGetOrigFieldAsString(OutputFile out)
	    {
		out.println("         case FIELD_" + name + ":\n");
		String retValue = getConvToString("Orig" + name,dataType);
		out.println("             return " + retValue + ";\n");
	    }

	    void printGetFieldHasBeenChanged(OutputFile out)
	    {
		out.println("         case FIELD_" + name + ":\n");
		// Number and Boolean members are primitives and compare with !=, while String and DateTime
		// members are references and go through AreFieldsEqual; types outside the four also take
		// the != branch.
		if (! (dataType.equals("String") || dataType.equals("DateTime")))
		{
		    out.println("             return (Orig" + name + " != " + name + ");\n");
		}
		else
		{
		    out.println("             return (!AreFieldsEqual(Orig" + name+ "," + name + "));\n");
		}
	    }


	    void printGetFieldName(OutputFile out)
	    {
		out.println("         case FIELD_" + name + ":\n");
		out.println("             return \"" + name + "\";\n");
	    }


	    /**
	     * The constant's value is fieldNum, so the switch labels in every generated class agree
	     * with the oInData indices.
	     */
	    void printFieldIdDefinition(OutputFile out)
            {
                out.println("    static final int FIELD_" + name + " = " + Integer.toString(fieldNum) + ";");
            }

        }

        /**
         * One query statement: its name, its magnitude (1 for primaryquery, read from the line for
         * query) and its argument columns as converted Java names.
         */
        class StmtData
        {
            String name;
            int magnitude;
            ArrayList argNames = new ArrayList();

            /**
             * Statement "Find" keeps its name; any other name such as "Customer" becomes
             * "FindViaCustomer".
             */
            String getFindMethodName()
            {
                String methodName = name;
                if (! name.equals("Find")) methodName = "FindVia" + name;
                return methodName;
            }
            /**
             * Statement "Find" gives "Select"; "Customer" gives "SelectViaCustomer".
             */
            String getSelectMethodName()
            {
                String methodName = "Select";
                if (! name.equals("Find")) methodName = "SelectVia" + name;
                return methodName;
            }

            String getParameterDefList()
            { return getParameterDefList(""); }
            /**
             * Looks up each argument's field for its Java type; with args [OrderId, Qty] of type
             * Number and prefix "find" the result is "int findOrderId, int findQty". An argument
             * naming no declared field makes getField return null and the getJavaType call throw
             * NullPointerException.
             */
            String getParameterDefList(String namePrefix)
            {
                String result = "";
                for (int i=0;i<argNames.size();i++)
                {
                    String fieldName = (String) argNames.get(i);


                    if (i != 0) result += ", ";
                    FieldData field = getField(fieldName);
                    String fieldType = field.getJavaType();
                    result += (fieldType + " " + namePrefix + fieldName);
                }
                return result;
            }


            String getParameterList()
            { return getParameterList(""); }
            /**
             * Names only, comma-separated, in argument order: "findOrderId, findQty"; no arguments
             * give an empty string.
             */
            String getParameterList(String namePrefix)
            {
                String result = "";
                for (int i=0;i<argNames.size();i++)
                {
                    String argName = (String) argNames.get(i);

                    if (i != 0) result += ", ";
                    result += (namePrefix + argName);
                }
                return result;
            }

            /**
             * Example: "public static OrderItem Find(int findOrderId)"; the caller appends the
             * opening brace.
             */
            String getFindMethodPrototype(String prefix)
            {
                return "public static " + getTableName() + " " +
                    getFindMethodName() + "(" + getParameterDefList(prefix) + ")";
            }
            String getSelectMethodPrototype(String prefix)
            {
                return "public void " + getSelectMethodName() + "(" + getParameterDefList(prefix) + ")";
            }
        }

    }

    /**
     * Splits on underscores, keeps each token's first character as written and lower-cases the
     * rest, leaving single-character tokens unchanged: "ORDER_ITEM" becomes "OrderItem", "A_B"
     * becomes "AB", and "order_item" becomes "orderitem" since first letters are not upper-cased.
     */
    String convertNameFromSQL(String sqlName)
    {
        String newName = "";
        StringTokenizer tk = new StringTokenizer(sqlName,"_");
        while (tk.hasMoreTokens())
        {
            String word = tk.nextToken();
            if (word.length() > 1)
            {
                String newWord = word.charAt(0) + word.substring(1).toLowerCase();
                newName += newWord;
            }
            else
            {
                newName += word;
            }
        }
        return newName;
    }

    /**
     * Case-sensitive mapping from raw column types to the four normalized names; an unlisted type
     * such as "CURRENCY" passes through unchanged and later finds no entry in the Java type map.
     */
    String convertSQLTypeToKnownType(String InType)
    {
        if (InType.equals("LONG")) return "Number";
        if (InType.equals("COUNTER")) return "Number";
        if (InType.equals("BYTE")) return "Number";

        if (InType.equals("TEXT")) return "String";
        if (InType.equals("LONGTEXT")) return "String";

        if (InType.equals("DATETIME")) return "DateTime";
        if (InType.equals("BIT")) return "Boolean";

        return InType;
    }


    /**
     * Builds SQL text for a value: String names are wrapped in single quotes, DateTime names get a
     * "%d " prefix, and others are returned as given.
     */
    String getSQLField(String Name,String FType)
    {
        String result;
        if (FType.equals("String")) result = "'" + Name + "'";
        else if (FType.equals("DateTime")) result = "%d " + Name;
        else result = Name;

        return result;
    }


    /**
     * Builds an expression that casts an Object back to the member type, taking the normalized
     * type despite the parameter name: ("Number","obj") gives "((Integer)obj).intValue()" and an
     * unlisted type T gives "(T) obj".
     */
    String getConversionToJava(String sJavaType,String SubField)
    {
        if (sJavaType.equals("Number"))
        {
            return "((Integer)" + SubField + ").intValue()";
        }
        else if (sJavaType.equals("String"))
        {
            return "(String) " + SubField;
        }
        else if (sJavaType.equals("Boolean"))
        {
            return "((Boolean)" + SubField + ").booleanValue()";
        }
        else if (sJavaType.equals("DateTime"))
        {
            return "(Date) " + SubField;
        }
        else return "(" + sJavaType + ") " + SubField;
    }

    /**
     * Boxes primitive members so switch methods can return Object: ("Boolean","OrigActive") gives
     * "new Boolean(OrigActive)"; String, DateTime and unlisted types are returned as the bare
     * name.
     */
    String getConversionToObject(String sJavaType,String SubField)
    {
        if (sJavaType.equals("Number"))
        {
            return "new Integer(" + SubField + ")";
        }
        else if (sJavaType.equals("String"))
        {
            return SubField;
        }
        else if (sJavaType.equals("Boolean"))
        {
            return "new Boolean(" + SubField + ")";
        }
        else if (sJavaType.equals("DateTime"))
        {
            return SubField;
        }
        else return SubField ;
    }

    /**
     * Takes name first and type second, the reverse of the two methods above; Number gives
     * "Integer.toString(Qty)", while DateTime and Boolean call DateTimeToSQLString and
     * BooleanToSQLString, which the generated class must inherit.
     */
    String getConvToString(String Name,String FType)
    {
        String result;
        if (FType.equals("String")) result = Name ;
        else if (FType.equals("DateTime")) result = "DateTimeToSQLString(" + Name + ")";
        else if (FType.equals("Number")) result = "Integer.toString(" + Name + ")";
        else if (FType.equals("Boolean")) result = "BooleanToSQLString(" + Name + ")";

        else result = FType + ".toString(" + Name + ")";
        return result;
    }

    /**
     * Reads the description line by line; every tag line between a Table line and its end_table
     * applies to the current ObjectData, and at end_table all of that table's files are written
     * before reading continues.
     */
    public void run(String fileName) throws Exception
    {
	ObjectData obj = null;

        setupDirs();

        BufferedReader in = new BufferedReader(new FileReader(fileName));

        String line = in.readLine();

        while (line != null)
        {
            if (line.startsWith(TAG_Table))
            {
                obj = new ObjectData();
                // "Table ORDER_ITEM" yields "ORDER_ITEM" after removing the tag and trimming.
                String tableName = line.substring(TAG_Table.length()).trim();
                obj.setSQLName(tableName);
            }
	    else if (line.startsWith(TAG_Stmt))
            {
                obj.stmt = line.substring(TAG_Stmt.length()).trim();
            }
	    else if (line.startsWith(TAG_Objtype))
            {
                obj.objectType = line.substring(TAG_Objtype.length()).trim();
            }
            else if (line.startsWith(TAG_Field))
            {
                ObjectData.FieldData field = obj.newField();
                // "field ORDER_ID LONG" gives Java name OrderId and type Number; a line without a
                // second token throws NoSuchElementException, and tokens after the type are
                // ignored.
                StringTokenizer tk = new StringTokenizer(line.substring(TAG_Field.length()).trim());
                String fieldName = tk.nextToken();
                field.setSQLName(fieldName);

                field.dataType = convertSQLTypeToKnownType(tk.nextToken());
                obj.addField(field);
            }
	    else if (line.startsWith(TAG_PrimaryQuery))
	    {
		// Each listed column is converted and marked as a primary key, so it must already have
		// been declared by a field line, otherwise getField returns null and setting primaryKey
		// throws NullPointerException.
		ObjectData.StmtData stmt = obj.newStmt();
		stmt.name = "Find" ;
		stmt.magnitude = 1;
                StringTokenizer tk = new StringTokenizer(line.substring(TAG_PrimaryQuery.length()).trim());
		while (tk.hasMoreTokens())
		{
		    String fieldName = convertNameFromSQL(tk.nextToken());
		    stmt.argNames.add(fieldName);
		    ObjectData.FieldData fieldData = obj.getField(fieldName);
		    fieldData.primaryKey = true;
		}
		obj.queries.add(stmt);
	    }
	    else if (line.startsWith(TAG_Query))
	    {
		// "query Customer 0 CUSTOMER_ID" gives name Customer, magnitude 0 and args [CustomerId]; a
		// non-numeric magnitude throws NumberFormatException, and argument fields are looked up
		// only when the prototypes are generated.
		ObjectData.StmtData stmt = obj.newStmt();
                StringTokenizer tk = new StringTokenizer(line.substring(TAG_Query.length()).trim());
		stmt.name = tk.nextToken();
		stmt.magnitude = Integer.parseInt(tk.nextToken());
		while (tk.hasMoreTokens())
		{
		    String fieldName = convertNameFromSQL(tk.nextToken());
		    stmt.argNames.add(fieldName);
		}
		obj.queries.add(stmt);
            }
	    else if (line.startsWith(TAG_EndTable))
            {
		// The table is recorded before its files are written, and the print calls run at once, so
		// the files reflect only lines read up to this point.
		tableList.add(obj);

		obj.printObjectQueryBase();
		obj.printObjectQuery();
		obj.printObject();
		obj.printFieldsInterface();

		obj.printProxyObjectQueryBase();
		obj.printProxyObjectQuery();
		obj.printProxyUpdateableObjectBase();
		obj.printProxyUpdateableObject();
		obj.printProxyFieldsInterface();
		obj.printProxyObjectServer();
		obj.printProxyObjectQueryServer();
	    }
            line = in.readLine();
        }
        in.close();
	// Runs after the loop so that the registration list covers every table in the input.
	buildDatabaseClientConnection();
    }


    /**
     * argv[0] is the path of the description file; with no argument the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    static public void main(String argv[]) throws Exception
    {
        BuildClasses obj = new BuildClasses();
	obj.run(argv[0]);
    }
}
