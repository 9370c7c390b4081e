/*
 * Download screen fragment. Creating its view animates the logo and info panel, attaches the lobby
 * video, schedules a start runnable one second later, and wires a music mute button to a stored
 * preference. vsFetch queues a fetch request for this fragment. Teardown cancels and releases the
 * download controller, moves its running requests to state 3, and detaches the video; controller
 * is assigned from outside this class.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.wellalin.online.core.ClientOptions;
import com.wellalin.online.launcher.vice.LobbyVideo;

import id.sidecity.launcher.R;

public class DownloadFragment extends Fragment
{
    public DownloadProgress controller;
    public View             downloadView;
    public FragmentActivity    activity;
    public Context             appContext;

    @Override
    public final View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        downloadView = inflater.inflate(R.layout.fragment_download,container,false);
        LobbyVideo.attachDownload(downloadView);
        activity     = getActivity();
        appContext   = activity.getApplicationContext();

        UiUtils.fadeInView(downloadView.findViewById(R.id.logo));
        UiUtils.slideInView(downloadView.findViewById(R.id.download_info),250,0,16);

        Runnable runnable = ClientOptions.dataStartRunnable(this);
        // The start runnable goes on a new Handler for the current thread's looper with a 1000 ms
        // delay.
        new Handler().postDelayed(runnable,1000);

        android.widget.TextView btnMute = downloadView.findViewById(R.id.btnMuteDownload);
        android.content.SharedPreferences sp = appContext.getSharedPreferences("com.meldarex.mobile", android.content.Context.MODE_PRIVATE);
        // The label shows the saved "lobby_music_muted" flag, which reads as unmuted when the key
        // is absent.
        boolean muted = sp.getBoolean("lobby_music_muted", false);
        
        btnMute.setText(muted ? "MUSIK OFF" : "MUSIK ON");
        
        btnMute.setOnClickListener(new MuteClick(btnMute));

        return downloadView;
    }
    public final void vsFetch()
    {
        // Builds a request from a ChunkBuffer and a TokenLock, both given this fragment, and adds
        // it to the object CacheConstants.obtain returns. It uses appContext, so onCreateView must
        // have run first.
        CacheConstants.obtain(appContext).add(new FetchRequest(new ChunkBuffer(this,2,0),new TokenLock(this)));
    }
    public static class MuteClick implements View.OnClickListener {
    	private final android.widget.TextView btn;
    	public MuteClick(android.widget.TextView btn) {
    		this.btn = btn;
    	}
    	@Override
    	public void onClick(View v) {
    		// The label follows the boolean toggleMute returns, true meaning muted.
    		boolean muted = LobbyVideo.toggleMute(btn.getContext());
    		btn.setText(muted ? "MUSIK OFF" : "MUSIK ON");
    	}
	}

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onDestroy()
    {
        // Remove semua callbacks sebelum fragment mati
        mainHandler.removeCallbacksAndMessages(null);

        // Stop download controller
        if (controller != null)
        {
            // Sets the cancelled flag and drops the pending tick runnable before the controller's
            // requests are marked and the controller is released.
            controller.cancelled = true;
            controller.handler.removeCallbacks(controller.tickRunnable);

            // Request yang masih berjalan (state 2) diberi state 3
            for (Integer id : controller.requestIds.values())
            {
                HttpRequest req = RequestRegistry.getInstance().requests.get(id);
                // A request missing from the registry counts as state 7. Only requests found with
                // state 2 change to 3; all others are left as they are.
                int state = (req != null) ? req.state : 7;
                
                if (2 == state) {
                    HttpRequest req2 = RequestRegistry.getInstance().requests.get(id);
                    if (req2 != null) req2.state = 3;
                }
            }
            controller.release();
        }

        super.onDestroy();
    }

    @Override
    public final void onDestroyView()
    {
        // Detaches the lobby video attached in onCreateView and clears mainHandler before the view
        // goes.
        LobbyVideo.detachDownload();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

}
