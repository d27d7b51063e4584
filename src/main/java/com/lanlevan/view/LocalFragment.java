/*
 * Shows the device's local tracks in a list and plays them from the chosen row. onCreate builds
 * the loader and the adapter, onCreateView wires the list to that adapter, and reloadTracks
 * refills it from the loader when playback state changes, when the page becomes visible or when
 * storage permission is granted. When the parent pager shows this page (index 3),
 * setUserVisibleHint asks for storage permission, and onRequestPermissionsResult either reloads or
 * records that the user stopped further prompts, so later visits show a toast instead.
 */
package com.lanlevan.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanlevan.HomeActivity;
import com.lanlevan.chart.LocalTrackLoader;
import com.lanlevan.musicplayer.PlaybackService;
import com.musicstreaming.lanlevan.R;
import com.util.Settings;
import com.util.UiUtil;

public class LocalFragment extends Fragment implements PlaybackService.PlaybackStateListener {

    ListView listView = null;
    TrackListAdapter adapter = null;
    LocalTrackLoader localTrackLoader = null;
    View menuBar;
    View container = null;

    private void setupListView(View view) {
        listView = view.findViewById(R.id.local_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeActivity activity = (HomeActivity) getActivity();
                // The row position counts into the adapter's displayed copy, so the track found
                // there is looked up in the original list and that index is the start point; if
                // displayed row 0 holds the track at original index 5, the whole original list
                // plays from index 5.
                activity.playTracks(adapter.getOriginalTracks(), adapter.getOriginalTracks().indexOf(adapter.getTracks().get(position)));
                activity.animateStartImage(view, null);
            }
        });
    }

    public void reloadTracks() {
        // Replaces both the original and the displayed list in the adapter with a fresh load.
        adapter.setTracks(localTrackLoader.loadLocalTracks(true));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStateChanged(int state) {
        // The state value is not read; any change simply refills the list from the loader.
        reloadTracks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are made here, before onCreateView, because setupListView attaches this adapter and
        // reloadTracks uses both.
        localTrackLoader = new LocalTrackLoader(getActivity());
        adapter = new TrackListAdapter(getActivity());
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local, container, false);
        this.container = view.findViewById(R.id.local_container);
        this.container.setVisibility(View.VISIBLE);
        setupListView(view);

        menuBar = view.findViewById(R.id.menu_bar);

        int state;
        // Seeds the list with the current state, 1 while playing or preparing and 0 otherwise;
        // with no running service the list stays empty until the next reload.
        PlaybackService playbackService = PlaybackService.instance;
        if (playbackService != null) {
            state = playbackService.isPlaying() || PlaybackService.instance.isPreparing() ? 1 : 0;
            onStateChanged(state);
        }

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (permissions.length < 1)
                return;
            // 1999 is the code passed to requestPermissions in setUserVisibleHint.
            if (requestCode == 1999) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    reloadTracks();
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0])) {
                    Settings.getInstance(getContext()).setStoragePermissionAskSuppressed(true);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        MainFragment mainFragment = (MainFragment) getParentFragment();
        if(isVisibleToUser) {
            // Runs only when the parent pager is on this page, index 3 in MainFragment's page
            // list.
            if (mainFragment != null && mainFragment.viewPager.getCurrentItem() == 3) {
                PlaybackService playbackService = PlaybackService.instance;
                if (playbackService != null) {
                    boolean isPlaying = playbackService.isPlaying() || playbackService.isPreparing();
                    int state = isPlaying ? 1 : 0;
                    onStateChanged(state);
                }

                if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1999);
                    } else {
                        // With no rationale due, this is either the first request or the user has
                        // blocked prompts; the flag stored by onRequestPermissionsResult tells the
                        // two apart.
                        if (Settings.getInstance(getContext()).isStoragePermissionAskSuppressed()) {
                            UiUtil.showShortToast(getContext().getApplicationContext(), "Please give us sdcard storage read permission");
                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1999);
                        }
                    }
                }
            }
            // container is set in onCreateView, so this skips the reload when the hint arrives
            // before the view exists.
            if (container != null) {
                reloadTracks();
            }
        }
    }
}
