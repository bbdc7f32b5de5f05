package org.mule.devkit.api.pagination;

/**
 * How many items a page of a migrated paged operation holds.
 */
public class PagingConfiguration {

    private final int fetchSize;

    public PagingConfiguration(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    public int getFetchSize() {
        return fetchSize;
    }
}
