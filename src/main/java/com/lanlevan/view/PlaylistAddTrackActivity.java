/*
 * Lets the user pick tracks from three tabs, recently played, favorites and local files, and add
 * them to the playlist named in the launching intent. onResume opens the track and playlist stores
 * and a LocalTrackLoader, then loadTracks reads all three lists on a background thread into fields
 * and sends an empty message that loadHandler turns into adapter updates on the UI thread. The
 * sort buttons change sortMode, which affects only the favorites list, and reload. Tab buttons
 * switch which layout is visible, and the done button adds selectedTrackIds to the playlist and
 * returns RESULT_OK.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.chart.LocalTrackLoader;
import com.lanlevan.model.PlaylistStore;
import com.lanlevan.model.Track;
import com.lanlevan.model.TrackStore;
import com.musicstreaming.lanlevan.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAddTrackActivity extends Activity {
    TextView subtitleText = null;
    TextView topBarTitle = null;

    RelativeLayout recentsLayout = null;
    RelativeLayout favoritesLayout = null;
    RelativeLayout localLayout = null;

    ListView recentsListView = null;
    ListView favoritesListView = null;
    ListView localListView = null;

    PlaylistAddTrackAdapter recentsAdapter = null;
    PlaylistAddTrackAdapter favoritesAdapter = null;
    PlaylistAddTrackAdapter localAdapter = null;

    ImageButton sortDateButton = null;
    ImageButton sortNameButton = null;
    ImageButton recentsButton = null;
    ImageButton favoritesButton = null;
    ImageButton localButton = null;

    ImageButton backButton = null;
    ImageButton doneButton = null;

    /**
     * Created once; the same list object is handed to each adapter after every load, and the done
     * button adds the ids in this list to the playlist.
     */
    List<String> selectedTrackIds = new ArrayList<String>();

    /**
     * Written by the load thread and read by loadHandler; a list left null keeps that tab's
     * adapter unchanged.
     */
    List<Track> recentTracks = null;
    List<Track> favoriteTracks = null;
    List<Track> localTracks = null;

    String playlistId = null;
    String playlistTitle = null;

    // 0 and 1: favorites sorted by date; 2 and 3: favorites sorted by title
    int sortMode = 0;

    /**
     * Replaced with a new instance in each onResume and closed in onPause.
     */
    TrackStore trackRepository = null;
    PlaylistStore playlistRepository = null;
    LocalTrackLoader localTrackLoader = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.playlist_add_track);

        topBarTitle = (TextView) findViewById(R.id.top_bar_title);
        topBarTitle.setText(getResources().getString(R.string.favorite));
        subtitleText = (TextView) findViewById(R.id.pat_sub_title);

        recentsLayout = (RelativeLayout) findViewById(R.id.pat_recents_layout);
        favoritesLayout = (RelativeLayout) findViewById(R.id.pat_favorites_layout);
        localLayout = (RelativeLayout) findViewById(R.id.pat_local_layout);

        favoritesListView = (ListView) findViewById(R.id.pat_favorites_list_view);
        favoritesAdapter = new PlaylistAddTrackAdapter(this);
        favoritesListView.setAdapter(favoritesAdapter);
        favoritesListView.setOnItemClickListener(new OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Each list toggles the tapped row in its own adapter only.
                favoritesAdapter.toggleSelection(position);
            }
        });

        recentsListView = (ListView) findViewById(R.id.pat_recents_list_view);
        recentsAdapter = new PlaylistAddTrackAdapter(this);
        recentsListView.setAdapter(recentsAdapter);
        recentsListView.setOnItemClickListener(new OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                recentsAdapter.toggleSelection(position);
            }
        });

        localListView = (ListView) findViewById(R.id.pat_local_list_view);
        localAdapter = new PlaylistAddTrackAdapter(this);
        localListView.setAdapter(localAdapter);
        localListView.setOnItemClickListener(new OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                localAdapter.toggleSelection(position);
            }
        });

        sortDateButton = (ImageButton) findViewById(R.id.pat_sort_date_button);
        sortDateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date button flips between 0 and 1 while already sorting by date and starts
                // at 0 from a title mode, e.g. 0 gives 1, 1 gives 0, 3 gives 0; every press
                // reloads all lists.
                if(sortMode == 0) {
                    sortMode = 1;
                } else {
                    sortMode = 0;
                }
                loadTracks();
            }
        });

        sortNameButton = (ImageButton) findViewById(R.id.pat_sort_name_button);
        sortNameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name button flips between 2 and 3 and starts at 2 from a date mode, e.g. 1
                // gives 2, 2 gives 3.
                if(sortMode == 2) {
                    sortMode = 3;
                } else {
                    sortMode = 2;
                }
                loadTracks();
            }
        });

        favoritesButton = (ImageButton) findViewById(R.id.pat_favorites_button);
        favoritesButton.setImageResource(R.drawable.favorite_white);
        favoritesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetTabs hides every tab and restores the unselected icons first, so only this
                // tab ends up visible with its highlighted icon.
                resetTabs();
                favoritesLayout.setVisibility(View.VISIBLE);
                topBarTitle.setText(getResources().getString(R.string.favorite));
                favoritesButton.setImageResource(R.drawable.fav_on);
            }
        });

        recentsButton = (ImageButton) findViewById(R.id.pat_recents_button);
        recentsButton.setImageResource(R.drawable.history);
        recentsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabs();
                recentsLayout.setVisibility(View.VISIBLE);
                topBarTitle.setText(getResources().getString(R.string.recent));
                recentsButton.setImageResource(R.drawable.history_sort);
            }
        });

        localButton = (ImageButton) findViewById(R.id.pat_local_button);
        localButton.setImageResource(R.drawable.music_box);
        localButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabs();
                localLayout.setVisibility(View.VISIBLE);
                topBarTitle.setText(getResources().getString(R.string.local));
                localButton.setImageResource(R.drawable.music_box_on);
            }
        });

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        doneButton = (ImageButton) findViewById(R.id.done_button);
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The result carries an empty bundle; the caller learns only of RESULT_OK.
                Bundle bundle = new Bundle();

                // Adds the selected ids to the playlist from the intent before closing; with
                // nothing selected an empty list is passed.
                playlistRepository.addTrackIds(selectedTrackIds, playlistId);

                Intent resultIntent = new Intent();
                resultIntent.putExtras(bundle);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        try {
            // Closes the track store opened in onResume; a failure is printed so the pause still
            // completes.
            trackRepository.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // New instances are made on each resume because onPause closes the track store.
        trackRepository =  new TrackStore(this);
        playlistRepository = new PlaylistStore(this);
        localTrackLoader = new LocalTrackLoader(this);
        Intent intent = getIntent();
        playlistId = intent.getStringExtra("playlistId");
        playlistTitle = intent.getStringExtra("playlistTitle");

        // Without a playlist id nothing is loaded, so all three lists stay empty.
        if((playlistId == null) || "".equals(playlistId))
            return;

        // The subtitle is the add_song text followed by the title in quotes, e.g. a title Road
        // gives that text then "Road".
        subtitleText.setText(getResources().getString(R.string.add_song) + "\""+playlistTitle + "\"");

        loadTracks();
    }

    /**
     * Hides all three tab layouts, refreshes their adapters and restores each tab icon to its
     * unselected image; each caller then shows one tab.
     */
    private void resetTabs() {
        recentsLayout.setVisibility(View.INVISIBLE);
        favoritesLayout.setVisibility(View.INVISIBLE);
        localLayout.setVisibility(View.INVISIBLE);

        recentsAdapter.notifyDataSetChanged();
        favoritesAdapter.notifyDataSetChanged();
        localAdapter.notifyDataSetChanged();

        recentsButton.setImageResource(R.drawable.history);
        favoritesButton.setImageResource(R.drawable.favorite_white);
        localButton.setImageResource(R.drawable.music_box);
    }

    /**
     * volatile because the load thread compares it to itself while the UI thread replaces it.
     */
    private volatile Thread loadThread = null;
    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                if(recentTracks != null) {
                    recentsAdapter.setTracks(recentTracks);
                    recentsAdapter.setSelectedIds(selectedTrackIds);
                    recentsAdapter.notifyDataSetChanged();
                }

                if(favoriteTracks != null) {
                    favoritesAdapter.setTracks(favoriteTracks);
                    favoritesAdapter.setSelectedIds(selectedTrackIds);
                    favoritesAdapter.notifyDataSetChanged();
                }

                if(localTracks != null) {
                    localAdapter.setTracks(localTracks);
                    localAdapter.setSelectedIds(selectedTrackIds);
                    localAdapter.notifyDataSetChanged();
                }

                // Date modes highlight the date button and title modes the name button.
                if(sortMode == 0 || sortMode == 1) {
                    sortDateButton.setImageResource(R.drawable.history_sort);
                    sortNameButton.setImageResource(R.drawable.alphabetical);
                } else if(sortMode == 2 || sortMode == 3) {
                    sortDateButton.setImageResource(R.drawable.history);
                    sortNameButton.setImageResource(R.drawable.alphabetical_sort);
                }
            }
        }
    };

    /**
     * Called from onResume and from both sort buttons; the older thread is interrupted and dropped
     * so the identity check inside makes it return if it has not begun.
     */
    public void loadTracks() {
        if(loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }

        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Loads run one at a time, and one that a newer load has replaced before it began
                // does nothing, so the newest load writes the lists last.
                synchronized (loadHandler) {
                    if (loadThread != Thread.currentThread())
                        return;
                    // Recents and local tracks do not depend on sortMode and are read again on
                    // every load.
                    recentTracks = trackRepository.getRecentlyPlayed();

                    // Even modes pass true and odd modes false to the store; a value outside 0 to
                    // 3 leaves favoriteTracks as it was.
                    switch(sortMode) {
                        case 0:
                            favoriteTracks = trackRepository.getRecentFavorites(true);
                            break;
                        case 1:
                            favoriteTracks = trackRepository.getRecentFavorites(false);
                            break;
                        case 2:
                            favoriteTracks = trackRepository.getFavoritesByTitle(true);
                            break;
                        case 3:
                            favoriteTracks = trackRepository.getFavoritesByTitle(false);
                            break;
                    }

                    localTracks = localTrackLoader.loadLocalTracks(false);
                    Message msg = new Message();
                    msg.what = 1;
                    // The message carries no object; the handler reads the three fields, all
                    // written before this send.
                    loadHandler.sendMessage(msg);
                }
            }
        });

        loadThread.start();
    }
}
