/*
 * Four kinds of value: string, integer, list and map.
 */
package unnamed;

public enum ValueType {
    STRING,
    INTEGER,
    LIST,
    MAP
}
