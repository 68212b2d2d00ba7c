package t3.utils.search;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Finds keys by search terms: each key is indexed with the texts that describe it.
 */
public interface KeywordMatcher<K> {

	void index(Collection<? extends Map.Entry<K, ? extends Collection<String>>> entries);

	/** The indexed keys that match every term. */
	Collection<K> match(List<String> terms);
}
