/**
 * Stand-in for the sale statuses that this library reads.
 */
package kd.scm.malcore.enums;

public enum SaleStatusEnum {
    HIDE("0");

    private final String val;

    SaleStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
