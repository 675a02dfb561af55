/*
 * Scheduler entry point: each start builds the job for its id and runs it on its own thread.
 */
package tct.datahub.sdk.gpupload.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class JobsService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParams) {
        JobProcessor.Process(JobFactory.create(this, jobParams));
        // True keeps the job open until the worker calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParams) {
        return false;
    }

}
