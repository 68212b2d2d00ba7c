/*
 * Base for tree nodes whose children are loaded from the shared table metadata cache and then
 * filtered by the model's search terms. The first getChildrenFuture call creates a future and
 * completes it from fetchChildren. This runs on the caller's thread if the all-tables load has
 * already finished, otherwise on a named background thread. Later calls reuse that future. Each
 * call applies the filter held by the model at that time, so a refresh after setFilter filters the
 * cached children again without fetching them again.
 */
package t3.utils.export.sqlmongo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import app.utils.NamedThread;
import t3.utils.search.DefaultKeywordMatcher;
import t3.utils.search.KeywordMatcher;

abstract class LazySqlTreeNode extends SqlTreeNode {

    /**
     * Created on the first getChildrenFuture call and reused afterwards; it holds the unfiltered
     * child list.
     */
    private CompletableFuture childrenFuture;
    final SqlTreeModel model;

    LazySqlTreeNode(SqlTreeModel model) {
        this.model = model;
    }

    @Override
    public final CompletableFuture getChildrenFuture() {

        if (null == childrenFuture) {
            childrenFuture = new CompletableFuture<>();


            // getNow(false) gives false while the all-tables load is still pending, so the fetch
            // moves to a background thread instead of blocking the caller.
            if ((Boolean) model.metadata.getAllTablesFuture().getNow(false)) {
                try {
                    childrenFuture.complete(fetchChildren(model.metadata));
                } catch (Exception ex) {
                    childrenFuture.completeExceptionally(ex);
                }
            } else {
                new NamedThread(() -> {
                    try {
                        childrenFuture.complete(fetchChildren(model.metadata));
                    } catch (Exception ex) {
                        childrenFuture.completeExceptionally(ex);
                    }
                }, SqlTreeModel.class.getSimpleName() + " - fetch SQL tables").start();
            }
        }


        // model.filter is read inside this stage, not when the children were fetched.
        return childrenFuture.thenApply((Function<List, List>) input -> {

            List<String> filter = model.filter;

            if (filter == null) {
                filter = Collections.EMPTY_LIST;
            }

            // Blank terms are dropped; splitting " orders" on whitespace gives an empty first term
            // and "orders", and a filter of only spaces leaves the list unchanged.
            List<String> terms = filter.stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());

            if (terms.isEmpty()) {
                return input;
            } else {

                // only table nodes are matched against the filter terms, other nodes are always kept
                List<TableNode> tableNodes = (List<TableNode>) input.stream()
                        .filter(TableNode.class::isInstance)
                        .map(TableNode.class::cast)
                        .collect(Collectors.toList());

                // Each table node is indexed under its table's getTables() values; the nodes the
                // matcher returns for the terms are the table nodes kept.
                Map valuesMap = new HashMap();
                for (TableNode node : tableNodes) {
                    valuesMap.put(node, node.table.getTables());
                }

                KeywordMatcher matcher = new DefaultKeywordMatcher();
                matcher.index(valuesMap.entrySet());

                HashSet matchingKeys = new HashSet(matcher.match(terms));


                return (List) input.stream().filter(item -> {
                    if (item instanceof TableNode) {
                        return matchingKeys.contains(item);
                    } else {
                        return true;
                    }
                }).collect(Collectors.toList());

            }
        });

    }

    @Override
    public boolean hasChildren() {
        return true;
    }

    protected abstract List fetchChildren(TableMetadataCache metadata);

}
