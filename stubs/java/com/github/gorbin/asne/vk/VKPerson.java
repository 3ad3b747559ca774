// Stand-in for ASNE social sign-in: VKPerson (not served by any reachable registry).
package com.github.gorbin.asne.vk;

import com.github.gorbin.asne.core.persons.SocialPerson;

public class VKPerson extends SocialPerson {
    /** Day-month-year. */
    public String birthday;
    public String city;
    /** 1 female, 2 male, 0 not given. */
    public int sex;
    public String mobilePhone;
    public String homePhone;
}
