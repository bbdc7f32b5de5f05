/*
 * Builds composed metadata keys as the cartesian product of their levels, one product per
 * combination. A caller gets a builder from getInstance, opens a combination with
 * newKeyCombination, adds levels with newLevel and addId, and chains back with endLevel and
 * endKeyCombination. build then expands every combination in the order it was opened. Levels and
 * combinations live in the builder's lists, so ids added after a build still show up in the next
 * build.
 */
package org.mule.devkit._3._8._1.api.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds composed keys: each combination is a list of levels, each level a list of ids, and every
 * choice of one id per level gives one key.
 */
public class ComposedMetaDataKeyBuilder {

    private final List<CombinationBuilder> combinations = new ArrayList<CombinationBuilder>();

    public static ComposedMetaDataKeyBuilder getInstance() {
        return new ComposedMetaDataKeyBuilder();
    }

    public CombinationBuilder newKeyCombination() {
        CombinationBuilder combination = new CombinationBuilder();
        combinations.add(combination);
        return combination;
    }

    public List<ComposedMetaDataKey> build() {
        List<ComposedMetaDataKey> keys = new ArrayList<ComposedMetaDataKey>();
        for (CombinationBuilder combination : combinations) {
            // Each combination starts from empty scratch lists, which combine fills one level at a
            // time and empties again as it backtracks.
            combine(combination.levels, 0, new ArrayList<String>(), new ArrayList<String>(), keys);
        }
        return keys;
    }

    private static void combine(List<LevelBuilder> levels, int index, List<String> ids, List<String> labels, List<ComposedMetaDataKey> keys) {
        // Reaching the level count means the scratch lists hold one id per level. They are copied
        // because later steps keep changing them. A level with no ids yields no keys for its
        // combination, while a combination with no levels yields one key with no ids.
        if (index == levels.size()) {
            keys.add(new ComposedMetaDataKey(new ArrayList<String>(ids), new ArrayList<String>(labels)));
            return;
        }
        LevelBuilder level = levels.get(index);
        // For example, levels [a, b] then [x] give the keys "a||x" and "b||x", in that order.
        for (int i = 0; i < level.ids.size(); i++) {
            ids.add(level.ids.get(i));
            // Labels are read at the same index as ids; addId keeps the two lists the same length.
            labels.add(level.labels.get(i));
            combine(levels, index + 1, ids, labels, keys);
            // Removing the last entry restores the lists for the next id at this level.
            ids.remove(ids.size() - 1);
            labels.remove(labels.size() - 1);
        }
    }

    public class CombinationBuilder {

        private final List<LevelBuilder> levels = new ArrayList<LevelBuilder>();

        public LevelBuilder newLevel() {
            LevelBuilder level = new LevelBuilder(this);
            levels.add(level);
            return level;
        }

        public ComposedMetaDataKeyBuilder endKeyCombination() {
            return ComposedMetaDataKeyBuilder.this;
        }
    }

    public class LevelBuilder {

        private final CombinationBuilder combination;
        private final List<String> ids = new ArrayList<String>();
        private final List<String> labels = new ArrayList<String>();

        LevelBuilder(CombinationBuilder combination) {
            this.combination = combination;
        }

        public LevelBuilder addId(String id, String label) {
            ids.add(id);
            labels.add(label);
            return this;
        }

        public CombinationBuilder endLevel() {
            return combination;
        }
    }
}
