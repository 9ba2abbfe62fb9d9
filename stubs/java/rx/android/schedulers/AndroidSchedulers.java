// Stand-in for RxAndroid's AndroidSchedulers: a scheduler that runs its work on the main Looper.
package rx.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class AndroidSchedulers {

    // The main Looper is looked up on each post, so a test harness that renews it is still followed.
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    });

    private AndroidSchedulers() {
    }

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
