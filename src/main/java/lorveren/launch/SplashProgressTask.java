/*
 * A TimerTask that advances the activity's loading progress by 2 on each run, giving a looping
 * splash bar.
 */
package lorveren.launch;

import com.galtania.xxsgz.lorveren_egret.LaunchActivity;

import java.util.TimerTask;

public class SplashProgressTask extends TimerTask {

    public final  LaunchActivity activity;
    @Override
    public void run() {
        // Example: a run that starts at 100 sets 102. The next run sees 102 > 100, resets to 0 and
        // then sets 2, so the bar restarts.
        if (LaunchActivity.getLoadingProgress(activity) > 100) {
            LaunchActivity.setLoadingProgress(activity, 0);
        }
        int progress = LaunchActivity.getLoadingProgress(activity) + 2;
        LaunchActivity.setLoadingProgress(activity, progress);
        // The total is 100, so the shown value can briefly reach 102.
        activity.updateProgress(progress, 100L);
    }
    public SplashProgressTask(LaunchActivity activity){
        this.activity = activity;
    }

}
