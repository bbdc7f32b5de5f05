/* Stand-in for the ESB host API (not available here): a transformer the host finds by itself and picks by weighting when several match. */
package org.mule.api.transformer;

public interface DiscoverableTransformer extends Transformer {

    int getPriorityWeighting();

    void setPriorityWeighting(int weighting);
}
