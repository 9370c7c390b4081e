package app.core;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.wellalin.online.launcher.view.LoadingRingView;

import id.sidecity.launcher.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The launcher's first screen: checks the launcher's version (CheckApkVersionTask), the device's GPU
 * texture type (TaskRunner 16, SwitchRunnable2 11), the game-data manifest (TaskRunner 14) and
 * the security step (TaskRunner 15), with the progress in percent, then opens login or home
 * (ReloadTask 2).
 */
public class LoadingFragment extends Fragment implements StringConsumer, ProfileCallback {
    public Context context;
    public View rootView;
    public Handler uiHandler;
    public View gpuProbeView;
    public LoadingRingView progressBar;
    public TextView progressText;
    public String apkUrl;
    public int progress;
    private ValueAnimator progressAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_loading, container, false);
        context = requireContext().getApplicationContext();
        uiHandler = new Handler(Looper.getMainLooper());
        progressBar = rootView.findViewById(R.id.loading_progress);
        progressText = rootView.findViewById(R.id.loading_text);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        retry();
    }

    /** Starts (or starts again) the checks from the launcher's version. */
    public final void retry() {
        progress = 0;
        setProgress(10);
        CacheConstants.obtain(context).add(new CheckApkVersionTask(this));
    }

    /** Moves the bar to percent over 400 ms (AnimatorUpdater 1 draws it). */
    public final void setProgress(int percent) {
        if (progressBar == null) return;
        if (progressAnimator != null) progressAnimator.cancel();
        progressAnimator = ValueAnimator.ofFloat(progress, percent);
        progress = percent;
        progressAnimator.addUpdateListener(new AnimatorUpdater(this, 1));
        progressAnimator.setDuration(400L);
        progressAnimator.start();
    }

    /** The launcher's own download (APK update): bytes done of total. */
    public final void updateProgress(int done, int total) {
        if (progressBar == null || total <= 0) return;
        progressBar.setProgress(done / (float) total);
        progressText.setText(Math.round(done * 100f / total) + "%");
    }

    /** After the GPU step: fetches the game-data manifest, read by parseFileList. */
    public final void continueLoading() {
        setProgress(60);
        CacheConstants.obtain(context).add(new FetchRequest(this, new TokenLock(this)));
    }

    /** The manifest's body, on the fetch worker: TaskRunner 14 lists what must be downloaded. */
    @Override
    public final void parseFileList(String json) {
        new TaskRunner(14, this, json).run();
    }

    @Override
    public final void onSuccess() {
    }

    /** A check failed (on the fetch worker): retry or leave, asked on the main thread. */
    @Override
    public final void onError(String message) {
        uiHandler.post(() -> {
            if (getActivity() == null) return;
            new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.launcher_retry, new DialogClickListener(this, 1))
                    .setNegativeButton(R.string.launcher_exit, new DialogClickListener(this, 0))
                    .show();
        });
    }

    /** Reads the GL renderer and extensions in a 1-pixel GL view; SwitchRunnable2 11 classifies them. */
    public final void detectGpu(ConstraintLayout layout) {
        GLSurfaceView probe = new GLSurfaceView(layout.getContext());
        probe.setEGLContextClientVersion(2);
        probe.setRenderer(new GpuProbe(this));
        gpuProbeView = probe;
        layout.addView(probe, new ViewGroup.LayoutParams(1, 1));
    }

    static final class GpuProbe implements GLSurfaceView.Renderer {
        final LoadingFragment fragment;
        boolean reported;

        GpuProbe(LoadingFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            if (reported) return;
            reported = true;
            String renderer = String.valueOf(GLES20.glGetString(GLES20.GL_RENDERER));
            String extensions = String.valueOf(GLES20.glGetString(GLES20.GL_EXTENSIONS));
            fragment.uiHandler.post(new SwitchRunnable2(fragment, renderer, extensions, 11));
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }

        @Override
        public void onDrawFrame(GL10 gl) {
        }
    }
}
