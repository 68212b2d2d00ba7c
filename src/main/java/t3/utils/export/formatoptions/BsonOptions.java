/*
 * Wraps a list of mongodump command options and answers questions about them by scanning option
 * names. It reports whether an archive is written and whether the dump covers the whole server,
 * one database or one collection. The scope checks and argument lookups all go through the private
 * name scans, and the export summary prints the same list.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import app.utils.CommandOption;
import app.utils.export.ExportOptions;

public class BsonOptions implements ExportOptions {

    private final List<CommandOption> options;

    /**
     * Copies the given options, so later changes to the caller's collection don't reach this list;
     * addAll is the only method that grows it.
     */
    public BsonOptions(Collection options) {
        this.options = new ArrayList(options);
    }

    public List getOptions() {
        return new ArrayList(options);
    }

    public void addAll(Collection options) {
        this.options.addAll(options);
    }

    public boolean isArchive() {
        return hasOption("--archive");
    }

    public boolean isCollection() {
        return hasOption("--collection");
    }

    /**
     * With both --db and --collection present, only isCollection is true: for [--db shop,
     * --collection orders] this gives database false and server false.
     */
    public boolean isDatabase() {
        return hasOption("--db") && !isCollection();
    }

    public boolean isServer() {
        return !hasOption("--db");
    }

    /**
     * Returns null when the option is absent; with duplicates the first match in list order wins.
     */
    public String getCollection() {
        return getArgumentOf("--collection")
                .orElse(null);
    }

    public String getDatabase() {
        return getArgumentOf("--db")
                .orElse(null);
    }

    private boolean hasOption(String optionName) {
        return options.stream().map(CommandOption::getName).anyMatch(optionName::equals);

    }

    private Optional<String> getArgumentOf(String optionName) {
        return getOption(optionName).map(CommandOption::getArgument);
    }

    private Optional<CommandOption> getOption(String optionName) {
        return options.stream().filter(o -> optionName.equals(o.getName())).findFirst();
    }

    @Override
    public void generateExportSummary(StringBuilder summary) {
        summary.append("Export format:\n\t");

        if (isArchive()) {
            summary.append("mongodump archive\n\n");
        } else {
            summary.append("mongodump folder\n\n");
        }

        if (!options.isEmpty()) {
            summary.append("Extra mongodump options:\n");
            options.forEach(option -> summary.append("\t").append(option).append("\n"));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BsonOptions that = (BsonOptions) o;
        // List equality, so the same options in a different order are unequal.
        return Objects.equals(options, that.options);
    }

    @Override
    public int hashCode() {
        return Objects.hash(options);
    }

}
