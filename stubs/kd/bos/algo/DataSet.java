/**
 * Stand-in for the platform's data set: rows to walk once, closed after use.
 */
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {
    @Override
    void close();
}
