package t3.utils.export.sqlmongo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.veltavio.SqlConnection;
import app.veltavio.SqlFormat;
import t3.utils.connman.ConnectionNode;
import t3.veltavio.connman.SqlTestHosts;

class SqlTreeModelTest {

    @TempDir
    Path dir;

    private static List<Object> children(Object node) throws Exception {
        return (List<Object>) ((SqlTreeNode) node).getChildrenFuture().get(20, TimeUnit.SECONDS);
    }

    private static Object child(Object node, String name) throws Exception {
        return children(node).stream().filter(c -> c.toString().equals(name)).findFirst()
                .orElseThrow(() -> new AssertionError(name + " not under " + node));
    }

    private static List<String> names(List<Object> nodes) {
        return nodes.stream().map(Object::toString).sorted().collect(Collectors.toList());
    }

    @Test
    void listsCatalogsSchemasAndTablesAndFilterNarrows() throws Exception {
        for (SqlFormat format : Arrays.asList(SqlFormat.MYSQL, SqlFormat.POSTGRES)) {
            SqlTestHosts.createTables(format);
            try (SqlConnection connection = new ConnectionNode(dir.resolve("p.xml")).connect(SqlTestHosts.profile(format), null)) {
                SqlTreeModel model = new SqlTreeModel(connection);
                SqlTreeNode root = model.createRoot();
                // MySQL lists databases, PostgreSQL schemas; both then list table types.
                Object parent = child(root, format.isMySQL() ? "sqltest" : "public");
                Object tables = children(parent).stream().filter(t -> t.toString().endsWith("TABLE") && !t.toString().contains("SYSTEM"))
                        .findFirst().get();
                assertEquals(Arrays.asList("customers", "orders"), names(children(tables)));
                assertTrue(((SqlTreeNode) children(tables).get(0)).isTable());

                model.setFilter(Arrays.asList("", "orders"));
                assertEquals(Arrays.asList("orders"), names(children(tables)));
                assertEquals(1, children(parent).stream().filter(t -> t == tables).count(), "folders stay");
            }
        }
    }
}
