/*
 * Single-method contract that maps a y72 request to a db2 result.
 */
package unnamed;

public interface Resolver {

    db2 resolve(y72 request);

}
