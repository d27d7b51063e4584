/*
 * Lets the user pick one playlist, or create a new one, and add to it the tracks passed in the
 * launching intent. onResume opens a PlaylistStore, reads track ids or Track objects and a title
 * from the intent extras, then calls loadPlaylists. loadPlaylists reads the playlists on a
 * background thread and hands them to loadHandler, which sets both the playlists field and the
 * adapter's list on the UI thread. A row tap records the chosen playlist id, and the done button
 * writes the tracks to that playlist through the store, which onPause closes again.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevan.model.Playlist;
import com.lanlevan.model.PlaylistStore;
import com.lanlevan.model.Track;
import com.musicstreaming.lanlevan.R;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class AddTrackToPlaylistActivity extends Activity {

    TextView topBarTitle = null;
    TextView titleView = null;
    ListView playlistListView = null;
    PlaylistAdapter adapter = null;
    View addPlaylistMenu = null;
    ImageButton backButton = null;
    ImageButton doneButton = null;

    InputMethodManager inputMethodManager = null;

    /**
     * Set only by a row tap; while it is null the done button shows a toast instead of adding
     * tracks.
     */
    String selectedPlaylistId = null;
    String trackTitle = null;

    List<Playlist> playlists = null;
    /**
     * Filled in onResume from intent extras; when this id list is present it takes precedence over
     * selectedTracks, both for the title and for the done button.
     */
    List<String> selectedTrackIds = null;
    List<Track> selectedTracks = null;
    /**
     * A new store is opened in each onResume and closed in onPause, so the click handlers and
     * loadPlaylists depend on running while the activity is resumed.
     */
    PlaylistStore playlistStore = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_track_to_playlist);

        topBarTitle = (TextView) findViewById(R.id.top_bar_title);
        topBarTitle.setText(R.string.add_to_playlist);

        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        titleView = (TextView) findViewById(R.id.title);

        playlistListView = (ListView) findViewById(R.id.playlist_list_view);
        // playlists is still null here, which the adapter's getCount reports as zero rows until
        // the first load result replaces the list.
        adapter = new PlaylistAdapter(this, playlists);
        playlistListView.setAdapter(adapter);
        playlistListView.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The adapter keeps the id only to draw the check mark; the id kept here is what
                // the done button uses, and position indexes the same list object the adapter
                // shows.
                adapter.selectPlaylist(position);
                selectedPlaylistId = playlists.get(position).id;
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
                if(selectedPlaylistId != null) {
                    // Any exception from the store is ignored, and the screen closes whether or
                    // not the tracks were added.
                    try {
                        if (selectedTrackIds != null) {
                            playlistStore.addTrackIds(selectedTrackIds, selectedPlaylistId);
                        } else {
                            playlistStore.addTracks(selectedTracks, selectedPlaylistId);
                        }
                    } catch (Exception e) {
                    }
                    finish();
                } else {
                    UiUtil.showShortToast(
                            AddTrackToPlaylistActivity.this,
                            getResources().getString(R.string.playlist_select_tip));
                }
            }
        });

        addPlaylistMenu = (LinearLayout) findViewById(R.id.add_playlist_menu);
        addPlaylistMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText addPlaylistEditText =  new EditText(AddTrackToPlaylistActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(AddTrackToPlaylistActivity.this);
                builder.setTitle("Create Playlist").setIcon(android.R.drawable.ic_dialog_info).setView(
                        addPlaylistEditText).setNegativeButton("Cancel", null);
                builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String input = addPlaylistEditText.getText().toString();
                        // Blank or whitespace-only names create nothing, e.g. "  " trims to "" and
                        // the dialog just closes.
                        if ((input != null) && (!"".equals(input.trim()) )) {
                            Playlist newPlaylist = new Playlist(null, input, "0", null);
                            List<Playlist> list = new ArrayList<Playlist>();
                            list.add(newPlaylist);
                            try {
                                // createPlaylists takes a list, so the one new playlist is wrapped
                                // in a single-element list; errors are ignored and the list is
                                // reloaded either way.
                                playlistStore.createPlaylists(list);
                            } catch (Exception e) {
                            }
                            loadPlaylists();
                        }
                    }
                });

                // If the dialog cannot be shown, the handler returns before asking for the soft
                // keyboard.
                try {
                    builder.show();
                } catch (Exception e) {
                    return;
                }

                inputMethodManager.showSoftInput(addPlaylistEditText, 0);
            }
        });
    }

    @Override
    protected void onPause() {
        try {
            // Closes the store opened in onResume; a failure is only printed so the pause still
            // completes.
            playlistStore.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        playlistStore =  new PlaylistStore(this);

        Intent intent = getIntent();
        trackTitle = intent.getStringExtra("trackTitle");
        selectedTrackIds = intent.getStringArrayListExtra("selectedTrackIdList");
        selectedTracks = intent.getParcelableArrayListExtra("selectedTrackList");

        if(selectedTrackIds != null) {
            // An empty id list returns here without falling back to selectedTracks and without
            // loading playlists, so the list stays empty.
            if(selectedTrackIds.isEmpty())
                return;

            // Any count other than one is shown as a number, e.g. three ids give "3 Audio";
            // exactly one shows the trackTitle extra instead.
            if(selectedTrackIds.size() != 1) {
                titleView.setText(selectedTrackIds.size() + " " + "Audio");
            } else {
                titleView.setText(trackTitle);
            }
        } else {
            if((selectedTracks == null) || selectedTracks.isEmpty())
                return;

            if(selectedTracks.size() != 1) {
                titleView.setText(selectedTracks.size() + " " + "Audio");
            } else {
                titleView.setText(trackTitle);
            }
        }

        loadPlaylists();
    }

    /**
     * volatile because the load thread reads it to check whether it is still the newest load while
     * the UI thread replaces it.
     */
    private volatile Thread loadThread = null;
    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                playlists = (List<Playlist>) msg.obj;
                adapter.setPlaylists(playlists);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Called from onResume and after a playlist is created; each call starts a fresh thread and
     * makes it the current loadThread.
     */
    public void loadPlaylists() {
        // The older thread gets an interrupt. A load already reading still finishes and posts its
        // message first; one that has not begun sends nothing.
        if(loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }

        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loads run one at a time, and the list reaches the field on the UI thread, so
                    // the item click listener indexes the list that is shown.
                    synchronized (loadHandler) {
                        // A thread replaced by a newer call before it took the lock returns here
                        // without reading the store.
                        if (loadThread != Thread.currentThread())
                            return;
                        Message msg = new Message();
                        msg.what = 1;
                        // The store read happens while the lock is held, so a later load waits
                        // until this one has posted its result.
                        msg.obj = playlistStore.getPlaylists();
                        loadHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                }
            }
        });

        loadThread.start();
    }
}
