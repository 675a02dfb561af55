/*
 * Thin wrappers over the platform JobScheduler that schedule, cancel and look up jobs run by
 * JobsService. Each call fetches the scheduler service itself, and when that lookup returns null
 * it does nothing or reports false.
 */
package tct.datahub.sdk.gpupload;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

import tct.datahub.sdk.gpupload.job.JobsService;

public class JobSchedulers {

    public static boolean scheduler(Context context, final int jobId, final int delay) {
        JobScheduler jobScheduler = (JobScheduler) context
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (null != jobScheduler) {
            // Cancelling first replaces any pending job with this id, so calling again restarts
            // the delay instead of adding a second job.
            jobScheduler.cancel(jobId);
            JobInfo.Builder jobInfo = new JobInfo.Builder(jobId, new ComponentName(context,
                    JobsService.class));
            jobInfo.setPersisted(true);
            // delay is in seconds, and the same value is both the earliest start and the deadline,
            // so delay 60 gives 60000 ms for each.
            jobInfo.setMinimumLatency(delay * 1000);
            jobInfo.setOverrideDeadline(delay * 1000);
            jobInfo.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // Retries of a failed job back off linearly, starting at 30 seconds.
            jobInfo.setBackoffCriteria(1000 * 30, JobInfo.BACKOFF_POLICY_LINEAR);
            // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so a value above zero
            // means the job was accepted.
            if (jobScheduler.schedule(jobInfo.build()) > 0) {
                return true;
            }
        }
        return false;
    }

    public static void cancelScheduler(Context context, final int jobId) {
        JobScheduler jobScheduler = (JobScheduler) context
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (null != jobScheduler) {
            jobScheduler.cancel(jobId);
        }
    }

    public static boolean exist(Context context, final int jobId) {
        boolean exist = false;
        JobScheduler jobScheduler = (JobScheduler) context
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (null != jobScheduler) {
            // Only this app's pending jobs are searched, and the loop stops at the first id that
            // matches.
            List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
            for (JobInfo jobInfo : jobs) {
                if (jobInfo.getId() == jobId) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }
}
