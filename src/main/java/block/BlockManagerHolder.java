package block;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the element-hiding rules and selectors the user chose to ignore; AdManager drops matching
 * hide rules whose rule text or selector is held here.
 */
public class BlockManagerHolder {
    private static final BlockManagerHolder INSTANCE = new BlockManagerHolder();

    private final Set<String> ignoredRules = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> ignoredSelectors = Collections.synchronizedSet(new HashSet<>());

    public static BlockManagerHolder getInstance() {
        return INSTANCE;
    }

    public boolean isRuleIgnored(String rule) {
        return rule != null && ignoredRules.contains(rule);
    }

    public boolean isSelectorIgnored(String selector) {
        return selector != null && ignoredSelectors.contains(selector);
    }
}
