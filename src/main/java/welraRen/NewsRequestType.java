package welraRen;

/**
 * Kind of news request. Each one has its own URL form and cache in NewsRepository, and listeners
 * receive it back with the results.
 */
public enum NewsRequestType {
    LAST,
    CATEGORY,
    REDACTOR,
    ID,
    URLCODE,
    TODAY,
    NOTICE
}
