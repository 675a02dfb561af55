/*
 * Runs on a worker thread when the scheduler starts job id 4. When Wi‑Fi or any network is
 * available, it asks the shared DataHubLocalManagerService to start an upload task. It then tells
 * the scheduler whether to run the job again.
 */
package tct.datahub.sdk.gpupload.job;

import android.app.job.JobParameters;
import android.content.Context;

import tct.datahub.sdk.gpupload.DataHubLocalManagerService;
import tct.datahub.sdk.gpupload.utils.NetworkUtils;
import tct.datahub.sdk.gpupload.utils.TimerLog;

/**
 * 
 * <p>
 * Description: To upload the collected data to GP
 * 
 *
 */
@Deprecated
public class UploadDataJob extends Job {
	private static final String TAG = UploadDataJob.class.getSimpleName();

	DataHubLocalManagerService dataHubManagerService = null;

	public UploadDataJob(JobsService service, JobParameters jobParams) {
		super(service, jobParams);
	}

	@Override
	public void run() {
		Context context = mService.getBaseContext();
		System.currentTimeMillis();

		if (NetworkUtils.isWifiConnected(context)
				|| NetworkUtils.isNetworkAvailable(context)) {
			dataHubManagerService = DataHubLocalManagerService.getInstance(context);
			dataHubManagerService.onRequestUploadTask();
			TimerLog.d(TAG, "postThread start id is " + "");
		} else {
			TimerLog.d(TAG, "Wifi is not connected ");
		}
		
		// The factory makes a new instance per start, so this field is still null whenever the
		// network branch was skipped, and that case asks for a reschedule.
		if (dataHubManagerService != null) {
			// The job ends without rescheduling only when no new record is expected and
			// isEnableScheduleUtilScreenOff returns false.
			if (!dataHubManagerService.isMaybeNewRecordGenerate()) {
				if (dataHubManagerService.isEnableScheduleUtilScreenOff()) {
					TimerLog.d(TAG, "schedule wait for new record");
					jobFinished(true);
				} else {
					TimerLog.d(TAG, "remove schedule!!! ");
					jobFinished(false);
				}				
			} else {
				TimerLog.d(TAG, "jobFinished true ");
				jobFinished(true);
			}
		} else {
			TimerLog.d(TAG, "jobFinished true ");
			jobFinished(true);
		}
	}
}
