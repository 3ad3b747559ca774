/*
 * Plain holder for a maternity home's id and name, plus its city id and name.
 */
package com.branovex.common.data;

public class MaternityHomeData {
    public int id;
    public String name;
    public int id_city;
    public String name_city;
}
