/*
 * Holds one process-wide instance that schedules and cancels a periodic, persisted JobScheduler
 * job running KeepLiveService under a caller-chosen job id. Both calls do nothing below API 21.
 */
package com.tordavan.office.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.tordavan.office.action.BaseApplication;

public class JobServiceManager {
    private final Context context;
    private static volatile JobServiceManager instance = null;

    /**
     * The Context given by the first caller is kept for the life of the process, and contexts
     * passed later are ignored.
     */
    public static synchronized JobServiceManager getInstance(Context context) {
        if (null == instance) {
            synchronized (JobServiceManager.class) {
                if (null == instance) {
                    instance = new JobServiceManager(context);
                }
            }
        }
        return instance;
    }

    private JobServiceManager(Context context) {
        this.context = context;
    }

    public void startJobService(int jobId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(jobId,
                    new ComponentName(BaseApplication.getInstance(), KeepLiveService.class));
            // The period is 5000 ms; the platform may raise this to its own minimum periodic
            // interval.
            jobInfoBuilder.setPeriodic(5000);
            // A persisted job needs the RECEIVE_BOOT_COMPLETED permission, or schedule throws.
            jobInfoBuilder.setPersisted(true);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(jobInfoBuilder.build());
        }
    }

    public void stopJobService(int jobId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Cancelling needs the same jobId that was passed to startJobService.
            jobScheduler.cancel(jobId);
        }
    }
}
