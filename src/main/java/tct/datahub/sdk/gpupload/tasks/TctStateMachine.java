package tct.datahub.sdk.gpupload.tasks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A state machine of nested states run on the looper of the handler it is given. Every message
 * sent to getHandler() goes to the current state and, while unhandled, to its parents in turn. A
 * transitionTo made while a message is handled or a state is entered takes effect when that call
 * returns: the states left are exited from the current one up to the first state shared with the
 * new one, and the new ones are entered from there down. Messages sent meanwhile are queued.
 */
public class TctStateMachine {

    private final String mName;
    private final Handler mHandler;
    private final HashMap<State, State> mParents = new HashMap<State, State>();
    private State mInitialState;
    private volatile State mCurrentState;
    private State mDestState;
    private volatile boolean mQuit;

    protected TctStateMachine(String name, Handler handler) {
        mName = name;
        mHandler = new Handler(handler.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dispatch(msg);
            }
        };
    }

    public void addState(State state) {
        addState(state, null);
    }

    public void addState(State state, State parent) {
        mParents.put(state, parent);
    }

    public void setInitialState(State state) {
        mInitialState = state;
    }

    /** Enters the initial state and its parents, once the looper gets to it. */
    public void start() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                transitionTo(mInitialState);
                performTransitions();
            }
        });
    }

    /** Drops the queued messages; nothing is handled after this. */
    public void quit() {
        mQuit = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void sendMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    public void removeMessages(int what) {
        mHandler.removeMessages(what);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public IState getCurrentState() {
        return mCurrentState;
    }

    public void transitionTo(State destState) {
        mDestState = destState;
    }

    public void logd(String msg) {
        Log.d(mName, msg);
    }

    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        pw.println(mName + ": currentState=" + (mCurrentState == null ? null : mCurrentState.getName()));
    }

    private void dispatch(Message msg) {
        if (mQuit) {
            return;
        }
        State state = mCurrentState;
        while (state != null && !state.processMessage(msg)) {
            state = mParents.get(state);
        }
        if (state == null) {
            logd("unhandled message " + msg.what);
        }
        performTransitions();
    }

    private void performTransitions() {
        while (mDestState != null && !mQuit) {
            State dest = mDestState;
            mDestState = null;
            List<State> toEnter = new ArrayList<State>();
            State shared = dest;
            while (shared != null && !isActive(shared)) {
                toEnter.add(shared);
                shared = mParents.get(shared);
            }
            for (State s = mCurrentState; s != null && s != shared; s = mParents.get(s)) {
                s.exit();
            }
            mCurrentState = dest;
            for (int i = toEnter.size() - 1; i >= 0; i--) {
                toEnter.get(i).enter();
            }
        }
    }

    private boolean isActive(State state) {
        for (State s = mCurrentState; s != null; s = mParents.get(s)) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }
}
