package org.mule.devkit._3._8._1.api.metadata;

import java.util.List;
import org.mule.common.metadata.DefaultMetaDataKey;

/**
 * A metadata key made of one id per level (e.g. service, then operation); its id is the level ids
 * joined by "||".
 */
public class ComposedMetaDataKey extends DefaultMetaDataKey {

    public static final String SEPARATOR = "||";

    private final List<String> levelIds;

    public ComposedMetaDataKey(List<String> levelIds, List<String> levelLabels) {
        super(String.join(SEPARATOR, levelIds), String.join(SEPARATOR, levelLabels));
        this.levelIds = levelIds;
    }

    public List<String> getLevelIds() {
        return levelIds;
    }
}
