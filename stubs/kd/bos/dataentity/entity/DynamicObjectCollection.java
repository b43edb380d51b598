/**
 * Stand-in for the platform's entry rows: a list of data objects; addNew() appends a row whose
 * seq is its place in the list, from 1.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(null);
        add(row);
        row.set("seq", size());
        return row;
    }
}
