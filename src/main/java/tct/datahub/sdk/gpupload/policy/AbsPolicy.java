/*
 * Base for policies that decide whether a processing step currently applies. Subclasses implement
 * isEnable and onPhoneStatusChanged and may notify the Callback listeners kept here when their
 * state changes.
 */
package tct.datahub.sdk.gpupload.policy;

import java.util.ArrayList;

/**
 * 
 * <p>
 * Description: the abstract of policy
 * 
 *
 */
public abstract class AbsPolicy {
    public interface Callback {
        void onPolicyChange();
    }

    protected ArrayList<Callback> mListeners = new ArrayList<Callback>();

    public abstract boolean onPhoneStatusChanged();

    /**
     * whether this policy takes effect in current
     * 
     * @return
     */
    public abstract boolean isEnable();

    /**
     * Returns false and adds nothing when an equal listener is already registered.
     */
    public boolean registerListener(Callback l) {
        if (!mListeners.contains(l)) {
            mListeners.add(l);
            return true;
        }
        return false;
    }

    /**
     * Returns false when the listener was never registered.
     */
    public boolean unRegisterListener(Callback l) {
        if (mListeners.contains(l)) {
            mListeners.remove(l);
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Calls isEnable, so printing a policy runs its current check.
        return this.getClass().getSimpleName() + " isEnable=" + isEnable();
    }
}
