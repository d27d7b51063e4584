/*
 * Shows a full-screen now-playing panel over the keyguard, with a clock, the date, cover art,
 * title and artist, and previous, play and next buttons. The buttons never call the service
 * directly; each starts PlaybackService with an action string. The display reads a PlaybackService
 * instance that onStart fetches and that each "music.play.state.change" broadcast refreshes. A
 * minute-tick receiver redraws the clock. Both receivers are created in onStart and unregistered
 * in onStop, so those two calls must stay paired. The content sits in a drawer sized to the screen
 * width, and the activity finishes when that drawer closes.
 */
package com.lanlevan.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.lanlevan.HomeActivity;
import com.musicstreaming.lanlevan.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import util.lockscreen.SpeedChargingActivity;

public class LockScreenPlayingActivity extends FragmentActivity {

    /**
     * Zero-pads values below 10 to two characters, so 7 is appended as "07"; values from 10 up are
     * appended unchanged.
     */
    private static void appendTwoDigits(StringBuilder sb, int value) {
        if (value < 10)
            sb.append('0');
        sb.append(value);
    }

    /**
     * Holds the ad view that initViews passes to the ad loader.
     */
    private LinearLayout adContainer;
    private TextView timeView;
    private TextView dateView;
    private ImageView prevButton;
    private ImageView playButton;
    private ImageView nextButton;
    /**
     * Replaced on every onStart; onStop unregisters whichever instance is current.
     */
    private BroadcastReceiver playStateReceiver;
    /**
     * Null when the service was not running at onStart; state broadcasts overwrite it with the
     * service's static instance.
     */
    private PlaybackService playbackService;
    private ImageView coverView;
    private TextView songNameView;
    private TextView artistView;

    /**
     * Widens the drawer to the full display width so it covers the screen, opens it from the END
     * edge and attaches a listener that reacts only to closing. The cast to
     * DrawerLayout.LayoutParams requires the drawer view to be a direct child of the DrawerLayout;
     * any failure here is caught in onCreate.
     */
    private void setupDrawer() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        View drawerView = findViewById(R.id.drawer);
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
        layoutParams.width = widthPixels;
        drawerView.setLayoutParams(layoutParams);

        drawerLayout.openDrawer(Gravity.END);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            // Closing the drawer dismisses the lock screen
            @Override
            public void onDrawerClosed(View drawerView) {
                finish();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Binds every view and wires each transport button to start PlaybackService with its action.
     * The service class is set explicitly, and these action strings are the same ones that the
     * media-button receiver and the widget send.
     */
    private void initViews() {
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        timeView = (TextView) findViewById(R.id.time);
        dateView = (TextView) findViewById(R.id.date);
        prevButton = (ImageView) findViewById(R.id.prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.lanlevan.musicplayer.action.PREVIOUS_TRACK");
                intent.setClass(getApplicationContext(), PlaybackService.class);
                startService(intent);
            }
        });
        playButton = (ImageView) findViewById(R.id.play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.lanlevan.musicplayer.action.TOGGLE_PLAYBACK");
                intent.setClass(getApplicationContext(), PlaybackService.class);
                startService(intent);
            }
        });
        nextButton = (ImageView) findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.lanlevan.musicplayer.action.NEXT_TRACK");
                intent.setClass(getApplicationContext(), PlaybackService.class);
                startService(intent);
            }
        });


        coverView = (ImageView) findViewById(R.id.cover);
        songNameView = (TextView) findViewById(R.id.song_name);
        artistView = (TextView) findViewById(R.id.artist);

        // Draws the clock at once, because ACTION_TIME_TICK only arrives at the next minute
        // boundary and the fields would otherwise stay blank until then.
        updateClock();
        SpeedChargingActivity.ViewLoader.load(this, adContainer, true, false, SpeedChargingActivity.ViewLoader.scheduledLoadTask);
    }

    private BroadcastReceiver timeTickReceiver;

    /**
     * Shows nothing while no service instance is known; onStart leaves playbackService null if the
     * service is not running, and a state broadcast from a started service sets it.
     */
    private void updateNowPlaying() {
        PlaybackService ps = playbackService;
        if (ps == null)
            return;
        String songName = ps.getCurrentTitle();
        songNameView.setText(songName != null ? songName : "");
        String artistName = ps.getCurrentArtist();
        String albumName = ps.getUnusedLabel();
        // Builds the second line from the artist and the getUnusedLabel value. Artist "A" with
        // label "B" gives "A -- B". An empty artist with label "B" gives just "B". Artist "A" with
        // an empty label falls through both branches and stays "A".
        if (!TextUtils.isEmpty(artistName) && !TextUtils.isEmpty(albumName))
            artistName += " -- " + albumName;
        else if (TextUtils.isEmpty(artistName))
            artistName = albumName;
        artistView.setText(artistName != null ? artistName : "");
        // Shows the pause icon while playing and the play icon otherwise.
        playButton.setImageResource(ps.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play_big);
        Bitmap cover = ps.getCurrentCover();
        if (cover != null) {
            coverView.setImageBitmap(cover);
            coverView.setVisibility(View.VISIBLE);
        } else
            coverView.setVisibility(View.INVISIBLE);
    }

    /**
     * Acts only on the view with id setting: it opens HomeActivity with action "ACTION_HELP" and
     * then closes the lock screen. Clicks from any other view id do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting:
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setAction("ACTION_HELP");
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SHOW_WHEN_LOCKED puts the window above the keyguard, and FLAG_DISMISS_KEYGUARD
        // dismisses a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.lock_screen_playing);
        initViews();

        // If drawer setup throws, the activity finishes instead of staying up without the drawer.
        try {
            setupDrawer();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerTimeReceiver();
        // Cleared first, so an instance left from an earlier start is not shown after the service
        // has stopped.
        playbackService = null;
        if (PlaybackService.isRunning()) {
            playbackService = PlaybackService.getInstance(this);
        }
        registerPlayStateReceiver();
        updateNowPlaying();
    }

    @Override
    public void onStop() {
        // Both receivers are always registered in onStart, so both unregister calls here have a
        // matching registration.
        unregisterReceiver(playStateReceiver);
        unregisterReceiver(timeTickReceiver);
        super.onStop();
    }

    public void registerPlayStateReceiver() {
        playStateReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Reads the static instance field directly. It may be null, in which case
                // updateNowPlaying leaves the views unchanged.
                playbackService = PlaybackService.instance;
                updateNowPlaying();
            }
        };
        registerReceiver(playStateReceiver, new IntentFilter("music.play.state.change"));
    }

    public void registerTimeReceiver() {
        timeTickReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                updateClock();
            }
        };
        // ACTION_TIME_TICK is delivered only to receivers registered at runtime, once per minute.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * Indexed from Calendar fields: DAY_OF_WEEK runs 1 (Sunday) to 7 and is reduced by one, and
     * MONTH runs 0 to 11. The names are fixed English whatever the device locale.
     */
    public static String[] WEEKDAY_NAMES = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    public static String[] MONTH_NAMES = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December", "January"};

    /**
     * Writes a 24-hour "HH:mm" time and a date such as "Tuesday,March 07 ", using the default time
     * zone. For example, 9:05 on Tuesday 7 March gives "09:05" and that date string.
     */
    public void updateClock() {
        TimeZone tz = TimeZone.getDefault();
        Calendar now = new GregorianCalendar(tz, Locale.US);
        now.setTimeInMillis(System.currentTimeMillis());
        StringBuilder str = new StringBuilder();
        appendTwoDigits(str, now.get(Calendar.HOUR_OF_DAY));
        str.append(':');
        appendTwoDigits(str, now.get(Calendar.MINUTE));
        timeView.setText(str.toString());

        str = new StringBuilder();
        str.append(WEEKDAY_NAMES[now.get(Calendar.DAY_OF_WEEK) - 1]);
        str.append(',');
        str.append(MONTH_NAMES[now.get(Calendar.MONTH)]);
        str.append(' ');
        appendTwoDigits(str, now.get(Calendar.DAY_OF_MONTH));
        str.append(' ');
        dateView.setText(str.toString());
    }
}
