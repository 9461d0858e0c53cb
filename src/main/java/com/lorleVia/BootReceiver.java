/*
 * After the boot-completed broadcast, starts backgroundService. On Lollipop and later it then
 * starts forumServiceJob and schedules a job for it that needs any network and carries a duration
 * extra; on older versions it starts forumServiceBg instead. Any other broadcast action is
 * ignored, and every exception is swallowed.
 */
package com.lorleVia;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

public class BootReceiver extends BroadcastReceiver {

  /**
   * The first job gets id 0; the counter only grows within this receiver object.
   */
  public int jobCounter = 0;

  @Override
  public void onReceive(Context context, Intent intent) {
      try {
          if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                  context.startService(new Intent(context, backgroundService.class)
                      .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                  ComponentName serviceName = new ComponentName(context, forumServiceJob.class);

                  context.startService(new Intent(context, forumServiceJob.class));

                  JobInfo.Builder builder = new JobInfo.Builder(jobCounter++, serviceName);

                  builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

                  PersistableBundle extras = new PersistableBundle();

                  // 10001000 × 1000 = 10,001,000,000, stored as a long under this key.
                  extras.putLong("com.lorleVia.WORK_DURATION_KEY", Long.valueOf("10001000") * 1000L);

                  builder.setExtras(extras);

                  JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                  // getSystemService can return null, in which case no job is scheduled, while the
                  // services started above still run.
                  if (jobScheduler != null) {
                      jobScheduler.schedule(builder.build());
                  }
              } else {
                  context.startService(new Intent(context, forumServiceBg.class));
              }
          }

      } catch (Exception e) {
          // do nothing
      }
  }
}
