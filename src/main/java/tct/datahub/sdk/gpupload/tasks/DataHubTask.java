package tct.datahub.sdk.gpupload.tasks;

public class DataHubTask {

    /**
     * after the task finish, call this function to notify.
     */
    public void onTaskFinish() {}

}
