/* Stand-in for the ESB host API (not available here): how many records one page of a paged operation holds. */
package org.mule.streaming;

public class PagingConfiguration {

    private final int fetchSize;

    public PagingConfiguration(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    public int getFetchSize() {
        return fetchSize;
    }
}
