package t3.utils.docsview;

import java.util.Objects;

import t3.utils.query.model.CollectionQuery;

/**
 * What the user asked a documents tab for: filter, projection and sort as shell JSON (empty for
 * none), and the page's skip and limit (0 = no limit).
 */
public class DocumentFilter {

	public final String filter;
	public final String projection;
	public final String sort;
	public final int skip;
	public final int limit;

	public DocumentFilter(String filter, String projection, String sort, int skip, int limit) {
		this.filter = filter == null ? "" : filter.trim();
		this.projection = projection == null ? "" : projection.trim();
		this.sort = sort == null ? "" : sort.trim();
		this.skip = skip;
		this.limit = limit;
	}

	/** @throws IllegalArgumentException naming the part that is not valid JSON */
	public void applyTo(CollectionQuery query) {
		query.query(filter, filter).project(projection).sort(sort).skip(skip).limit(limit);
	}

	public boolean isEmpty() {
		return filter.isEmpty() && projection.isEmpty() && sort.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DocumentFilter)) {
			return false;
		}
		DocumentFilter f = (DocumentFilter) o;
		return filter.equals(f.filter) && projection.equals(f.projection) && sort.equals(f.sort) && skip == f.skip && limit == f.limit;
	}

	@Override
	public int hashCode() {
		return Objects.hash(filter, projection, sort, skip, limit);
	}
}
