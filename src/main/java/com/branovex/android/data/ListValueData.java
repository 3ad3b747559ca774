/*
 * Pairs a list of string values with an id array and turns the values into a String array, or
 * returns null when there are none.
 */
package com.branovex.android.data;

import java.util.List;

public class ListValueData {
    public List<String> values = null;
    public int []       id = null;

    public String []    getStringValues() {
        if (values == null)
            return null;

        return values.toArray(new String[]{});
    }

}
