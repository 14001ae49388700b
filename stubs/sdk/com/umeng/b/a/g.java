/*
 * Stand-in for the feedback SDK's user info: the contact details sent along with the feedback.
 */
package com.umeng.b.a;

import java.util.HashMap;
import java.util.Map;

public class g {
    private final Map<String, String> contact = new HashMap<>();

    /** Sets the contact details (key to value). */
    public void a(Map<String, String> contact) {
        this.contact.clear();
        this.contact.putAll(contact);
    }

    /** The contact details set. */
    public Map<String, String> getContact() {
        return new HashMap<>(contact);
    }

    @Override
    public String toString() {
        return contact.toString();
    }
}
