/*
 * Holds one growth entry's id and name; toString gives just the name.
 */
package com.branovex.common.data;

public class GrowthData {
    public String id = "";
    public String growth_name = "";

    @Override
    public String toString() {
        return growth_name;
    }
}
