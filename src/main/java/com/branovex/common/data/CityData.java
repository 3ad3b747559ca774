/*
 * Plain city record. Its display text joins the name and region as "name. region", and either part
 * is dropped when BaseUtils.isNull reports it missing. For example, "Tver" alone gives "Tver".
 */
package com.branovex.common.data;

import com.branovex.common.BaseUtils;

public class CityData {
    public int id;
    public String name;
    public String name_country;
    public String name_region;
    public String [] zip;

    public boolean isPopular = false;


    @Override
    public String toString() {
        return new StringBuilder()
                .append(BaseUtils.isNull(name) ? "" : name)
                .append(BaseUtils.isNull(name_region) ? "" : ". " + name_region)
                .toString();
    }

    public String getCityName() {
        return BaseUtils.isNull(name) ? "" : name;
    }
}
