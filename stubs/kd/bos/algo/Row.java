/**
 * Stand-in for a row of the platform's data set.
 */
package kd.bos.algo;

public interface Row {
    long getLong(String name);

    String getString(String name);
}
