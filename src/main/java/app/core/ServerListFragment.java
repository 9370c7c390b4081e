/*
 * Screen that shows the server list as a three-column grid. onCreateView builds the views and
 * shows the online total. It then either fetches servers through ApiClient, when the shared
 * UiUtils.items list is empty, or shows that cached list right away. Because UiUtils.items is
 * static, a list loaded once is reused by later instances of this fragment. The exit button goes
 * back to the previous screen, or to HomeFragment when there is none.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellalin.online.launcher.view.GlassView;

import id.sidecity.launcher.R;

import java.util.ArrayList;

public class ServerListFragment extends Fragment {

    public RecyclerView serverList;
    public ServerListAdapter adapter;
    public AuthManager authManager;

    public View rootView;
    public boolean hasLoaded;
    public Context context;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment created without arguments skips the argument read.
        if (getArguments() == null) {
            return;
        }
        getArguments().getBoolean("isClean", false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {

        // Inflated without attaching, and kept in rootView because later methods look up views
        // from it.
        rootView = inflater.inflate(R.layout.fragment_servers, container, false);
        context = requireContext();

        serverList = rootView.findViewById(R.id.serverList);
        authManager = AuthManager.getInstance(requireContext());

        // Both glass panels take the same blur_source view as their host. Only the target
        // GlassView differs.
        ViewGroup backBlurHost = rootView != null
                ? (ViewGroup) rootView.findViewById(R.id.blur_source)
                : null;
        UiUtils.applyGlassBackground(backBlurHost,
                (GlassView) rootView.findViewById(R.id.back_blur),
                0x14FFFFFF,
                true,
                6.4f);
        ViewGroup onlineBlurHost = rootView != null
                ? (ViewGroup) rootView.findViewById(R.id.blur_source)
                : null;
        UiUtils.applyGlassBackground(onlineBlurHost,
                (GlassView) rootView.findViewById(R.id.online_blur),
                0x14FFFFFF,
                true,
                6.4f);

        // The shared list must exist before updateOnlineCount iterates it below.
        if (UiUtils.items == null) {
            UiUtils.items = new ArrayList<>();
        }

        // Converts 16 dp to pixels; for example, density 2.0 gives 32 px between grid cells.
        int spacing = Math.round(16 * getResources().getDisplayMetrics().density);

        serverList.addItemDecoration(
                new GridSpacingDecoration(spacing)
        );
        serverList.setHasFixedSize(true);
        // On a first visit the list is still empty here, so the count shows 0.
        updateOnlineCount();

        if (UiUtils.items.isEmpty()) {
            // Only an empty shared list triggers a network request. The reply goes to
            // LoginCallback with this fragment and code 11.
            ApiClient.getInstance(context).service.fetchServers()
                    .enqueue(new LoginCallback(this, 11));
        } else {
            showServers(UiUtils.items);
        }

        View exitButton = rootView.findViewById(R.id.exitButton);
        if (exitButton != null) {
            exitButton.setOnClickListener(v -> goBack());
        }

        UiUtils.slideInView(rootView.findViewById(R.id.exitButton), 100L, -16f, 0f);
        UiUtils.slideInView(rootView.findViewById(R.id.servers_title), 140L, 0f, -10f);
        UiUtils.slideInView(rootView.findViewById(R.id.online_pill), 100L, 16f, 0f);

        return rootView;
    }

    /**
     * A new adapter is built on every call and given the list by reference, so it sees later
     * changes to that same list.
     */
    public final void showServers(ArrayList list) {

        adapter = new ServerListAdapter();
        adapter.context = this.context;
        adapter.servers = list;
        adapter.fragment = this;
        int currentSpanCount = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(context, currentSpanCount);
        serverList.setLayoutManager(layoutManager);
        serverList.setAdapter(adapter);
    }

    public final void goBack() {
        // A fragment that is no longer attached to an activity does nothing.
        if (getActivity() == null) return;

        // Pops the back stack when it has entries. Otherwise it replaces the container with a new
        // HomeFragment using the launcher screen animations.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.launcher_screen_enter, R.anim.launcher_screen_exit)
                    .replace(R.id.fragment_container, new HomeFragment())
                    .commit();
        }
    }

    /**
     * Sums the online field of every shared item, skipping items that UiUtils.isLocalHost accepts.
     * For example, online values 5 and 7 plus a local entry with 3 show 12. It needs rootView, so
     * it must run after onCreateView.
     */
    public final void updateOnlineCount() {
        int total = 0;
        for (ServerItem item : (ArrayList<ServerItem>) UiUtils.items) {
            if (UiUtils.isLocalHost(item)) continue;
            total += item.online;
        }

        TextView onlineCount = rootView.findViewById(R.id.textInfo);
        if (onlineCount != null) {
            onlineCount.setText(context.getString(R.string.launcher_online_count, UiUtils.formatInteger(context, total)));
        }
    }
}
