package org.mule.devkit.api.pagination;

import java.util.List;

/**
 * What a migrated paged processor returns: it hands out the pages of its result, each fetched
 * with the connector given; an empty page ends the result.
 */
public interface ProviderAwarePagingDelegate<T, C> {

    List<T> getPage(C connector) throws Exception;

    int getTotalResults(C connector) throws Exception;

    void close() throws Exception;
}
