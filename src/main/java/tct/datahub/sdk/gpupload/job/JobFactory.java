/*
 * Maps the job id in the scheduler's parameters to a Job. Only id 4 is recognised, and it yields
 * an UploadDataJob; any other id logs a warning and returns null.
 */
package tct.datahub.sdk.gpupload.job;

import android.app.job.JobParameters;

import tct.datahub.sdk.gpupload.utils.TimerLog;

/**
 * 
 * <p>
 * Description: job factory
 * 
 *
 */
public class JobFactory {
    private static final String TAG = JobFactory.class.getSimpleName();

    public static Job create(JobsService service, JobParameters jobParams) {
        switch (jobParams.getJobId()) {
            // id of the auto upload job
            case 4:
               return new UploadDataJob(service, jobParams);
            default:
                TimerLog.e(TAG, "Warning,can't create the Job");
        }
        return null;
    }
}
