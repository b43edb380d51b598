/**
 * Stand-in for the platform's query filter: a property, an operator ("=", "!=" or "in") and a
 * value, and-ed with further filters. Numbers compare by value, a reference by its id.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** The property names this filter and its and-ed filters read. */
    public List<String> properties() {
        List<String> properties = new ArrayList<>();
        properties.add(property);
        ands.forEach(filter -> properties.addAll(filter.properties()));
        return properties;
    }

    /** Whether the record whose values the function gives by property name passes. */
    public boolean test(Function<String, Object> values) {
        Object read = values.apply(property);
        Object actual = read instanceof DynamicObject ? ((DynamicObject) read).get("id") : read;
        boolean match;
        switch (cp) {
            case "=":
                match = same(actual, value);
                break;
            case "!=":
                match = !same(actual, value);
                break;
            case "in":
                Collection<?> candidates = value instanceof Collection ? (Collection<?>) value
                        : Arrays.asList((Object[]) value);
                match = candidates.stream().anyMatch(candidate -> same(actual, candidate));
                break;
            default:
                throw new IllegalArgumentException("unsupported operator: " + cp);
        }
        return match && ands.stream().allMatch(filter -> filter.test(values));
    }

    private static boolean same(Object left, Object right) {
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString())) == 0;
        }
        return Objects.equals(left, right);
    }
}
