// Stand-in for ASNE social sign-in: SocialPerson (not served by any reachable registry).
package com.github.gorbin.asne.core.persons;

/** The user as a network describes them. */
public class SocialPerson {
    public String id;
    public String name;
    public String email;
    public String avatarURL;
}
