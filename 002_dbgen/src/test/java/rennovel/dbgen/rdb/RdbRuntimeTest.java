/*
 * Runs RdbStmtBase and RdbUpdatableRowBase against H2 through a hand-written two-field Row and a
 * factory that ties statements and rows to one RdbConnection. setUp swaps the connection's JDBC
 * handle for a dynamic proxy that records every Statement created through it, so a test can later
 * check that each one was closed. The raw H2 connection is kept for setup, for reading the table
 * back and for closing.
 */
package rennovel.dbgen.rdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rennovel.dbgen.db.DataException;
import rennovel.dbgen.util.Utils;

/**
 * Runs statements and row saves against a private H2 in-memory table T (ID int, NAME varchar)
 * holding the rows 1..12 named n1..n12.
 */
public class RdbRuntimeTest
{
    /** A row of T; ID is its key unless idKey says otherwise. */
    static class Row extends RdbUpdatableRowBase
    {
        /**
         * Kept per row so that a test can turn ID into a plain data field, leaving the row with no
         * key at all.
         */
        FieldKeyType idKey = FieldKeyType.FTYPE_PrimaryKey;
        Object[] values = new Object[2];
        /**
         * setOriginalFields copies values into this array, and restoreFromOriginalFieldValues
         * copies it back.
         */
        Object[] orig = new Object[2];

        public int getNumFields() { return 2; }
        public Object getFieldValue(int i) { return values[i]; }
        public void setFieldValue(int i, Object v) { values[i] = v; }
        public FieldDataType getFieldDataType(int i) { return i == 0 ? FieldDataType.FDATATYPE_int : FieldDataType.FDATATYPE_String; }
        public FieldKeyType getFieldKeyType(int i) { return i == 0 ? idKey : FieldKeyType.FTYPE_Data; }
        public String getFieldName(int i) { return i == 0 ? "ID" : "NAME"; }
        public String getFieldSqlName(int i) { return getFieldName(i); }
        public String getFieldDesc(int i) { return getFieldName(i); }
        public Class getFieldClass(int i) { return i == 0 ? Integer.class : String.class; }
        public String getTableName() { return "T"; }
        public void setOriginalFields() { orig = values.clone(); }
        public Object getOriginalFieldValue(int i) { return orig[i]; }
        public String getOriginalFieldValueAsString(int i) { return String.valueOf(orig[i]); }
        public void setFromObjectArray(ArrayList<Object> data) { setRowFromObjectArray(data); }
        public void restoreFromOriginalFieldValues() { values = orig.clone(); }
        /**
         * After loading a row, the values are also recorded as originals and the row is marked as
         * not holding new data.
         */
        public void setFromResultSet(ResultSet rs) throws SQLException
        {
            values[0] = rs.getInt(1);
            values[1] = rs.getString(2);
            setOriginalFields();
            setNewData(false);
        }
    }

    Connection h2;
    /** Every statement the runtime creates through the connection. */
    List<Statement> created = new ArrayList<Statement>();
    RdbFactoryBase<Row> factory = new RdbFactoryBase<Row>() {
        // Each statement and row gets the factory at creation, and through it reaches the
        // connection set in setUp.
        public RdbStmtBase<Row> newStmt() { RdbStmtBase<Row> s = new RdbStmtBase<Row>() { }; s.setFactory(this); return s; }
        public Row newRow() { Row r = new Row(); r.setFactory(this); return r; }
    };

    @Before
    public void setUp() throws Exception
    {
        RdbConnection con = new RdbConnection();
        // An unnamed mem URL gives this connection a database of its own, so every test starts
        // from a fresh T.
        con.connect("jdbc:h2:mem:");
        h2 = con.getJdbcConnection();
        try (Statement s = h2.createStatement())
        {
            s.execute("create table T (ID int, NAME varchar(20))");
            // system_range(1, 12) yields X from 1 to 12, so the rows are (1, n1) through (12,
            // n12).
            s.execute("insert into T select X, 'n' || X from system_range(1, 12)");
        }
        // Only the connection the runtime uses is wrapped. h2 stays unwrapped, so statements made
        // by setUp and names() are not recorded.
        con.setJdbcConnection((Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { Connection.class }, (proxy, m, args) -> {
                    try
                    {
                        Object result = m.invoke(h2, args);
                        // Every Statement result is recorded, PreparedStatement included, since it
                        // extends Statement.
                        if (result instanceof Statement) created.add((Statement) result);
                        return result;
                    }
                    catch (InvocationTargetException e)
                    {
                        // Rethrowing the cause passes on the exception H2 raised instead of the
                        // reflection wrapper.
                        throw e.getCause();
                    }
                }));
        factory.setRdbConnection(con);
    }

    @After
    public void tearDown() throws Exception
    {
        // Closing the only connection drops the private in-memory database along with T.
        h2.close();
    }

    /**
     * Counts by iterating, so the collection's iterator is tested apart from size().
     */
    int count(Collection<Row> rows)
    {
        int n = 0;
        for (Row r : rows) n++;
        return n;
    }

    String names() throws SQLException
    {
        String result = "";
        try (Statement s = h2.createStatement(); ResultSet rs = s.executeQuery("select NAME from T order by ID"))
        {
            while (rs.next()) result += rs.getString(1) + " ";
        }
        return result.trim();
    }

    @Test
    public void selectsWhatItsClausesAskAndClosesItsStatements() throws Exception
    {
        RdbStmtBase<Row> in = factory.newStmt();
        // The value is spliced in without quotes, giving ID in (2, 5), which matches two rows.
        in.addWhereWithUnquotedValue(0, "(2, 5)", "in");
        assertEquals(2, count(in.execute()));

        RdbStmtBase<Row> first = factory.newStmt();
        // Asks for the first 10 of the 12 rows; iteration and size() must both report 10.
        first.addFirstClause(10);
        Collection<Row> rows = first.execute();
        assertEquals(10, count(rows));
        assertEquals(10, rows.size());

        RdbStmtBase<Row> bad = factory.newStmt();
        bad.addWhere("NOSUCHCOLUMN = 1");
        // The bad column shows up as a RuntimeException once iteration starts, and every statement
        // recorded in this test must still end up closed.
        assertThrows(RuntimeException.class, () -> bad.execute().iterator());
        for (Statement s : created) assertTrue(s.isClosed());
    }

    @Test
    public void rowOfATableWithoutKeysIsNeitherUpdatedNorDeletedEverywhere() throws Exception
    {
        RdbStmtBase<Row> stmt = factory.newStmt();
        stmt.addWhere(0, 1);
        Row row = stmt.execute().iterator().next();
        // ID becomes a data field only after the row is loaded, so the row then has no key to
        // address it by.
        row.idKey = Row.FieldKeyType.FTYPE_Data;
        String before = names();

        row.setFieldValue(1, "changed");
        assertThrows(DataException.class, row::save);
        assertThrows(DataException.class, row::delete);
        // Both refusals must leave every NAME unchanged, checked by reading through the raw
        // connection.
        assertEquals(before, names());
    }

    @Test
    public void formatsRealDatesOfTheMarkersYear()
    {
        // Date's constructor takes the year minus 1900 and a month counted from 0, so this is 15
        // June 2010, expected as day/month/year with no leading zero on the month.
        assertEquals("15/6/2010", Utils.FormatDate(new Date(2010 - 1900, 6 - 1, 15)));
        // Parsing an empty string and formatting the result must give an empty string back.
        assertEquals("", Utils.FormatDate(Utils.ParseDate("")));
    }
}
