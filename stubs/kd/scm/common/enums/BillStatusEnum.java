/**
 * Stand-in for the bill statuses that this library reads.
 */
package kd.scm.common.enums;

public enum BillStatusEnum {
    SAVE("A"),
    SUBMIT("B");

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
