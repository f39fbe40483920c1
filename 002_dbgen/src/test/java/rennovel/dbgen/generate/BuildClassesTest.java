/*
 * Drives BuildClasses end to end and checks what it writes: exactly thirteen files, the package
 * each file declares, and the query methods and constants taken from the definition. It then hands
 * the sources to the platform compiler. They must parse cleanly, and in analysis the only names
 * allowed to stay unresolved are those outside the table's own classes and constants.
 */
package rennovel.dbgen.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.source.util.JavacTask;

/**
 * Runs the class generator on a one-table definition, with its output root moved into a temporary
 * folder through the package-private prefix field.
 */
public class BuildClassesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesEveryClassWithTheQueriesOfTheDefinition() throws Exception
    {
        // The definition gives table ORDER_ITEM two fields, a primary query on ORDER_ID and a
        // named query ByName on ITEM_NAME.
        File def = tmp.newFile("tables.def");
        Files.write(def.toPath(), Arrays.asList("Table ORDER_ITEM", "field ORDER_ID LONG",
                "field ITEM_NAME TEXT", "primaryquery ORDER_ID", "query ByName 0 ITEM_NAME", "end_table"));
        // The root ends in dynam/db/rdb because the package check below expects each folder under
        // it to match a package under dynam.db.rdb.
        File root = new File(tmp.getRoot(), "dynam/db/rdb");
        BuildClasses gen = new BuildClasses();
        gen.prefix = root.getPath();

        gen.run(def.getPath());

        // Each written file, relative to the output root, and the declaration it must hold.
        Map<String, String> expected = new TreeMap<String, String>();
        // ORDER_ITEM becomes the stem OrderItem, and every expected file name and declaration is
        // built on that stem.
        expected.put("data/gen/OrderItemQueryBase.java", "class OrderItemQueryBase ");
        expected.put("data/OrderItemQuery.java", "class OrderItemQuery ");
        expected.put("data/gen/OrderItemBase.java", "class OrderItemBase ");
        expected.put("data/OrderItem.java", "class OrderItem ");
        expected.put("data/gen/OrderItemFields.java", "interface OrderItemFields ");
        expected.put("client/gen/OrderItemProxyQueryBase.java", "class OrderItemProxyQueryBase ");
        expected.put("client/OrderItemQuery.java", "class OrderItemQuery ");
        expected.put("client/gen/OrderItemProxyBase.java", "class OrderItemProxyBase ");
        expected.put("client/OrderItem.java", "class OrderItem ");
        expected.put("client/gen/OrderItemFieldsInterface.java", "interface OrderItemFieldsInterface ");
        expected.put("server/OrderItemProxyServer.java", "class OrderItemProxyServer ");
        expected.put("server/OrderItemProxyQueryServer.java", "class OrderItemProxyQueryServer ");
        expected.put("server/pepcatdbClientConnection.java", "class pepcatdbClientConnection ");

        Map<String, String> written = new TreeMap<String, String>();
        List<Path> paths;
        // Files.walk keeps directory handles open, so the stream is closed by the try block before
        // any file is read.
        try (Stream<Path> files = Files.walk(root.toPath()))
        {
            paths = files.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path p : paths)
        {
            // Separators are turned into forward slashes so that the keys match the expected names
            // on Windows too.
            String name = root.toPath().relativize(p).toString().replace(File.separatorChar, '/');
            written.put(name, new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
        }
        // Equal key sets mean that no expected file is absent and no extra file was written.
        assertEquals(expected.keySet(), written.keySet());
        for (Map.Entry<String, String> e : expected.entrySet())
        {
            assertTrue(e.getKey(), written.get(e.getKey()).contains(e.getValue()));
        }
        // Each file declares the package of its folder; the client query extends a written class.
        for (Map.Entry<String, String> e : written.entrySet())
        {
            // For data/gen/OrderItemBase.java the folder part is data/gen, so the file must begin
            // with package dynam.db.rdb.data.gen;.
            String folder = e.getKey().substring(0, e.getKey().lastIndexOf('/')).replace('/', '.');
            assertTrue(e.getKey(), e.getValue().startsWith("package dynam.db.rdb." + folder + ";"));
        }
        // The parent class of the client query is read from its source, not fixed here, and it
        // only has to be one of the files written to client/gen.
        Matcher parent = Pattern.compile("extends (\\w+)").matcher(written.get("client/OrderItemQuery.java"));
        assertTrue(parent.find());
        assertTrue(parent.group(1), written.containsKey("client/gen/" + parent.group(1) + ".java"));
        for (String queryBase : new String[] { "data/gen/OrderItemQueryBase.java", "client/gen/OrderItemProxyQueryBase.java" })
        {
            String text = written.get(queryBase);
            // Both query bases must show ORDER_ID, declared LONG in the definition, as an int
            // parameter named findOrderId, and query ByName as SelectViaByName taking
            // findItemName.
            assertTrue(queryBase, text.contains("Find(int findOrderId)"));
            assertTrue(queryBase, text.contains("SelectViaByName(String findItemName)"));
        }
        // Queries name the table as the definition does; the row server reports the row's type name.
        String fields = written.get("data/gen/OrderItemFields.java");
        assertTrue(fields, fields.contains("CONST_TableName = \"ORDER_ITEM\";"));
        assertTrue(fields, fields.contains("CONST_SelectHeader = \"select * from ORDER_ITEM\";"));
        assertTrue(written.get("server/OrderItemProxyServer.java").contains("getObjectTypeName() { return PROXY_ObjectName; }"));

        // The written classes extend an absent client/server layer: they parse, and in the analysis
        // only names of that layer are missing, never the table's own classes or constants.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // Diagnostics go into a collector rather than failing the task, so analysis errors can be
        // sorted below.
        DiagnosticCollector<JavaFileObject> diags = new DiagnosticCollector<JavaFileObject>();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8))
        {
            // The test's own class path is passed on, and -Xmaxerrs is raised so that the
            // diagnostic list is not cut short before every error has been reported.
            JavacTask task = (JavacTask) javac.getTask(null, fm, diags, Arrays.asList("-Xmaxerrs", "10000", "-cp",
                    System.getProperty("java.class.path")), null, fm.getJavaFileObjectsFromPaths(paths));
            // Parsing alone must report nothing, so any diagnostic collected later comes from
            // analysis.
            task.parse();
            assertTrue(diags.getDiagnostics().toString(), diags.getDiagnostics().isEmpty());
            task.analyze();
        }
        // Matches resolution errors whose symbol belongs to the table, for example symbol: class
        // OrderItemBase or symbol: variable PROXY_Name.
        Pattern ownSymbol = Pattern.compile("symbol: +\\w+ (OrderItem\\w*|PROXY_Name)\\b");
        for (Diagnostic<? extends JavaFileObject> d : diags.getDiagnostics())
        {
            String message = d.getMessage(Locale.ROOT);
            // A cant.apply error, meaning a method was found but called with arguments it does not
            // take, is rejected whatever the symbol. Unresolved names fail the test only when they
            // match ownSymbol.
            assertFalse(message, d.getCode().startsWith("compiler.err.cant.apply"));
            assertFalse(message, d.getCode().startsWith("compiler.err.cant.resolve") && ownSymbol.matcher(message).find());
        }
    }
}
