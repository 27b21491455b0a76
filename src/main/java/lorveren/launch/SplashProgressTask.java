package lorveren.launch;

import com.galtania.xxsgz.lorveren_egret.LaunchActivity;

import java.util.TimerTask;

public class SplashProgressTask extends TimerTask {

    public final  LaunchActivity activity;
    @Override
    public void run() {
        if (LaunchActivity.getProgress(activity) > 100) {
            LaunchActivity.setProgress(activity, 0);
        }
        int progress = LaunchActivity.getProgress(activity) + 2;
        LaunchActivity.setProgress(activity, progress);
        activity.updateProgress(progress, 100L);
    }
    public SplashProgressTask(LaunchActivity activity){
        this.activity = activity;
    }

}
