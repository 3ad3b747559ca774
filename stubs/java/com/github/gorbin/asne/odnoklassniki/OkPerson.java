// Stand-in for ASNE social sign-in: OkPerson (not served by any reachable registry).
package com.github.gorbin.asne.odnoklassniki;

import com.github.gorbin.asne.core.persons.SocialPerson;

public class OkPerson extends SocialPerson {
    /** Year-month-day. */
    public String birthday;
    public String city;
    /** "male" or "female". */
    public String gender;
}
