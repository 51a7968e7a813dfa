package stub.adnetwork;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the ad SDKs' video players, shared by the SDK stand-ins in stubs/. It plays a video
 * of a given length in a view on the main looper: it starts when the view is attached to a window,
 * pauses when the view is detached (while interruptible), resumes on the next attach, and reports
 * progress every second until it completes. A video without a duration reports an error instead.
 * While it plays, the view keeps the screen on.
 */
public final class VideoPlayer implements View.OnAttachStateChangeListener {
    /** What the player reports; each SDK stand-in maps it onto its own callbacks. */
    public interface Listener {
        default void onStart(long durationMs) {
        }

        default void onPause() {
        }

        default void onResume() {
        }

        default void onProgress(long currentMs, long durationMs) {
        }

        default void onComplete() {
        }

        default void onError() {
        }
    }

    /** The error code a stand-in reports for a video without a duration. */
    public static final int NO_DURATION = 5001;
    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View view;
    private final long durationMs;
    private final Listener listener;
    private boolean interruptible = true;
    private long positionMs;
    private boolean started;
    private boolean playing;
    private boolean ended;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            positionMs = Math.min(positionMs + TICK_MS, durationMs);
            listener.onProgress(positionMs, durationMs);
            if (positionMs < durationMs) {
                handler.postDelayed(this, TICK_MS);
                return;
            }
            ended = true;
            setPlaying(false);
            listener.onComplete();
        }
    };

    public VideoPlayer(View view, long durationMs, Listener listener) {
        this.view = view;
        this.durationMs = durationMs;
        this.listener = listener;
        view.addOnAttachStateChangeListener(this);
    }

    /** Calls {@code shown} once, the first time the view is attached to a window. */
    public static void whenShown(View view, final Runnable shown) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                shown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setInterruptible(boolean interruptible) {
        this.interruptible = interruptible;
    }

    /** Starts the video, or resumes it where it stopped; nothing once it has ended. */
    public void play() {
        if (ended || playing) {
            return;
        }
        if (durationMs <= 0) {
            ended = true;
            listener.onError();
            return;
        }
        if (started) {
            listener.onResume();
        } else {
            started = true;
            listener.onStart(durationMs);
        }
        setPlaying(true);
        handler.postDelayed(tick, TICK_MS);
    }

    /** Stops for good, as when the ad is destroyed. */
    public void stop() {
        view.removeOnAttachStateChangeListener(this);
        handler.removeCallbacks(tick);
        ended = true;
        setPlaying(false);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        play();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (!playing || !interruptible) {
            return;
        }
        handler.removeCallbacks(tick);
        setPlaying(false);
        listener.onPause();
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        view.setKeepScreenOn(playing);
    }
}
