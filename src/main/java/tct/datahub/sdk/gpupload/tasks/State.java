package tct.datahub.sdk.gpupload.tasks;

import android.os.Message;

/**
 * A state of a TctStateMachine. By default it does nothing on entry or exit and handles no
 * message, so its parent gets them.
 */
public class State implements IState {

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean processMessage(Message msg) {
        return NOT_HANDLED;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
