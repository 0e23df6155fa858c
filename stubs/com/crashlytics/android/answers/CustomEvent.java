// Stand-in for the Answers SDK's named event.
package com.crashlytics.android.answers;

public class CustomEvent {

    /**
     * Only the name is kept, unlike the real CustomEvent, which also carries custom attributes.
     */
    final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
