/**
 * Stand-in for the mall statuses that this library reads.
 */
package kd.scm.malcore.enums;

public enum MallStatusEnum {
    TEMPSTATUS("0");

    private final String val;

    MallStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
