/*
 * Holds the data the product-audit write-back needs for one SKU. That covers ids, number, its
 * SPU's number, org and supplier, and two sets of attribute value ids. It is a plain bean with no
 * checks. Both sets start empty, and the setters keep the caller's set itself rather than a copy.
 */
package kd.scm.ent.business.model.prod;

import java.util.HashSet;
import java.util.Set;

/**
 * 商品SKU：商品管理审核时回写SPU所用的SKU信息
 */
public class Sku {
    /** 商品ID */
    private long id;
    /** 商品编码 */
    private String number;
    /** 所属SPU编号 */
    private String spu;
    /** 采购组织ID */
    private long createOrg;
    /** 商家ID */
    private long supplier;
    /** 商品参数的属性值ID */
    private Set<Long> baseAttributeValues = new HashSet<>();
    /** 销售属性的属性值ID */
    private Set<Long> saleAttributeValues = new HashSet<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSpu() {
        return spu;
    }

    public void setSpu(String spu) {
        this.spu = spu;
    }

    public long getCreateOrg() {
        return createOrg;
    }

    public void setCreateOrg(long createOrg) {
        this.createOrg = createOrg;
    }

    public long getSupplier() {
        return supplier;
    }

    public void setSupplier(long supplier) {
        this.supplier = supplier;
    }

    public Set<Long> getBaseAttributeValues() {
        return baseAttributeValues;
    }

    /**
     * The given set is stored as is, so later changes to it show in this SKU.
     */
    public void setBaseAttributeValues(Set<Long> baseAttributeValues) {
        this.baseAttributeValues = baseAttributeValues;
    }

    public Set<Long> getSaleAttributeValues() {
        return saleAttributeValues;
    }

    public void setSaleAttributeValues(Set<Long> saleAttributeValues) {
        this.saleAttributeValues = saleAttributeValues;
    }
}
