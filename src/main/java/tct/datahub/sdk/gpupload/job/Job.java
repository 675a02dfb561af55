/*
 * Holds the owning service and the scheduler's parameters for one job, runs as a Runnable that
 * does nothing by default, and lets subclasses report completion through jobFinished.
 */
package tct.datahub.sdk.gpupload.job;

import android.app.job.JobParameters;

/**
 * 
 * <p>
 * Description: basic operation in the JobProccessor
 * 
 *
 */
public class Job implements Runnable {
    protected JobsService mService = null;
    protected JobParameters mJobParams = null;

    public Job(JobsService service, JobParameters params) {
        mService = service;
        mJobParams = params;
    }

    @Override
    public void run() {
        // to do nothing
    }

    /**
     * Passing true asks the scheduler to run this job again later, and false ends it.
     */
    protected void jobFinished(boolean needReschedule) {
        mService.jobFinished(mJobParams, needReschedule);
    }
}
