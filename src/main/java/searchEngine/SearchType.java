package searchEngine;

/**
 * The kinds of request LocationSearch sends, one per path of the search service. Each result is
 * reported with the type of the request that produced it.
 */
public enum SearchType {
    TXT,
    START,
    GPS,
    ID,
    GID,
    CODE,
    ACTIVATE,
    CHECK,
    GCHECK
}
