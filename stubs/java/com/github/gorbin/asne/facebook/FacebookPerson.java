// Stand-in for ASNE social sign-in: FacebookPerson (not served by any reachable registry).
package com.github.gorbin.asne.facebook;

import com.github.gorbin.asne.core.persons.SocialPerson;

public class FacebookPerson extends SocialPerson {
    /** Month-day-year. */
    public String birthday;
    public String city;
    /** "male" or "female". */
    public String gender;
}
