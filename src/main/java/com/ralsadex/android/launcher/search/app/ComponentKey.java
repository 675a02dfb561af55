/*
 * An immutable value pairing a component with a user profile; equals and hashCode both use the two
 * fields, so it works as a key in hash sets and maps.
 */
package com.ralsadex.android.launcher.search.app;

import android.content.ComponentName;
import android.os.UserHandle;

import java.util.Objects;

/**
 * Identifies an app entry by its component and its user profile.
 */
public class ComponentKey {
    public final ComponentName componentName;
    public final UserHandle user;

    public ComponentKey(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComponentKey)) {
            return false;
        }
        ComponentKey other = (ComponentKey) o;
        // Objects.equals treats two null fields as equal, so keys missing a component or user
        // still compare without throwing.
        return Objects.equals(componentName, other.componentName) && Objects.equals(user, other.user);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal keys always share a hash.
        return Objects.hash(componentName, user);
    }
}
