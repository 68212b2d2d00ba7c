package t3.utils.search;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Indexes each key by its texts and by the words in them (split at anything that is not a letter
 * or digit), case-insensitively. A term matches a key when some indexed word starts with it;
 * a key is found when it matches all terms.
 */
public class DefaultKeywordMatcher<K> implements KeywordMatcher<K> {

	private final TreeMap<String, Set<K>> words = new TreeMap<>();
	private final Set<K> keys = new LinkedHashSet<>();

	@Override
	public void index(Collection<? extends Map.Entry<K, ? extends Collection<String>>> entries) {
		for (Map.Entry<K, ? extends Collection<String>> entry : entries) {
			keys.add(entry.getKey());
			for (String text : entry.getValue()) {
				if (text == null)
					continue;
				String lower = text.toLowerCase(Locale.ROOT);
				add(lower, entry.getKey());
				for (String word : lower.split("[^\\p{L}\\p{N}]+"))
					add(word, entry.getKey());
			}
		}
	}

	private void add(String word, K key) {
		if (!word.isEmpty())
			words.computeIfAbsent(word, w -> new HashSet<>()).add(key);
	}

	@Override
	public Collection<K> match(List<String> terms) {
		Set<K> result = new LinkedHashSet<>(keys);
		for (String term : terms) {
			String prefix = term.trim().toLowerCase(Locale.ROOT);
			Set<K> found = new HashSet<>();
			for (Set<K> hits : words.subMap(prefix, true, prefix + Character.MAX_VALUE, false).values())
				found.addAll(hits);
			result.retainAll(found);
		}
		return result;
	}
}
