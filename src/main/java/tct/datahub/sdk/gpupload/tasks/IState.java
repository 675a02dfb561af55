package tct.datahub.sdk.gpupload.tasks;

import android.os.Message;

public interface IState {
    boolean HANDLED = true;
    boolean NOT_HANDLED = false;

    /**
     * Called when a state is entered.
     */
    void enter();

    /**
     * Called when a state is exited.
     */
    void exit();

    /**
     * Process the message.
     * @param msg to process
     * @return {@link #HANDLED} if processed, {@link #NOT_HANDLED} otherwise
     */
    boolean processMessage(Message msg);

    String getName();
}
