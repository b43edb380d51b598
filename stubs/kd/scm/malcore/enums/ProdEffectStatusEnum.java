/**
 * Stand-in for the product effect statuses that this library reads.
 */
package kd.scm.malcore.enums;

public enum ProdEffectStatusEnum {
    INEFFECTIVE("0");

    private final String val;

    ProdEffectStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
