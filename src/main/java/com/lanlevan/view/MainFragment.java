/*
 * Hosts the main tabbed screen, a five-page pager with a mini player bar that mirrors
 * PlaybackService's current track. setupTabs binds a line indicator of titled tabs to the pager,
 * and setupPages fills the page list and opens on the genres page. When the fragment becomes
 * visible it registers itself as the service's view callback; onPlaybackUpdate then refreshes
 * title, cover and play button on the UI thread and forwards the state to the page on screen. The
 * inactive flag, set while hidden, stops cover and title updates, and onDetach drops the callback
 * registration.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.lanlevan.AppApplication;
import com.lanlevan.HomeActivity;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.Action;
import com.lanlevan.musicplayer.PlaybackService;
import com.musicstreaming.lanlevan.R;
import com.musicstreaming.lanlevan.TabTitleView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.HelpLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

@SuppressLint("ValidFragment")
public class MainFragment extends Fragment implements View.OnClickListener{

    /**
     * Public because LocalFragment reads its current item to tell whether its own page is shown.
     */
    public ViewPager viewPager;
    /**
     * Page order is fixed by setupPages: 0 home, 1 favorites, 2 genres, 3 local, 4 playlists;
     * onPlaybackUpdate, onActivityResult and LocalFragment depend on these indexes.
     */
    public List<Fragment> fragments = null;
    private int startTab = 0;

    TextView titleView = null;
    TextView artistView = null;
    ImageView coverView = null;
    ImageButton playPauseButton = null;
    private List<String> tabTitles;
    /**
     * True while this fragment is hidden; refreshCover and updateTitle return early then, but
     * updatePlayButton does not.
     */
    private boolean inactive;

    private void updateCover() {
        // Reads the service instance without a null check, so a running service is required.
        Track track = PlaybackService.instance.currentTrack;
        if (track != null && track.artworkUrl != null) {
            if (track.id.startsWith("local_"))
                ImageLoader.getInstance().displayImage("audio://" + track.streamUrl,
                        coverView, AppApplication.displayOptions);
            else
                ImageLoader.getInstance().displayImage(track.artworkUrl,
                        coverView, AppApplication.displayOptions);
        } else {
            coverView.setImageResource(R.drawable.ic_fallback_cover);
        }
    }

    private void setupPages() {
        // The pager opens on index 2, the genres page.
        this.startTab = 2;
        this.fragments = new ArrayList<>();
        this.fragments.add(new HomeTabFragment());
        this.fragments.add(new FavoritesFragment());
        this.fragments.add(new GenresFragment());
        this.fragments.add(new LocalFragment());
        this.fragments.add(new PlaylistWrapperFragment());

        this.viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(this.startTab);
    }

    private void setupTabs(View view) {
        // The tab count follows this string array, not the page list, and a tab's index is passed
        // straight to the pager, so the two lists need the same length and order.
        tabTitles = Arrays.asList(getResources().getStringArray(R.array.tabs));
        MagicIndicator magicIndicator = view.findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(Color.TRANSPARENT);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(getResources().getColor(R.color.title_orange), getResources().getColor(R.color.title_orange));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                TabTitleView simplePagerTitleView = new TabTitleView(context);
                simplePagerTitleView.setText(tabTitles.get(index));
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.title_normal));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.title_orange));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tab moves the pager; the bind below keeps the indicator
                        // following the pager when it is swiped.
                        viewPager.setCurrentItem(index);
                    }
                });

                return simplePagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    public void onPlaybackUpdate(int state) {
        // Reads PlaybackService.instance directly, so the service must exist; each of the three
        // bar updates posts its own work to the UI thread.
        updateTitle(PlaybackService.instance.getCurrentTrack());
        refreshCover();
        updatePlayButton();

        // Only the page on screen is told the state. Genres and playlists are cast to their own
        // types, and for the playlist wrapper the state goes one level down to the page shown in
        // its inner pager. Any other current page must implement PlaybackStateListener or the cast
        // at the end throws.
        if (viewPager.getCurrentItem() == 2) {
                ((GenresFragment) fragments.get(2)).onStateChanged(state);
            return;
        } else if (viewPager.getCurrentItem() == 4) {
            PlaylistWrapperFragment wrapperFragment = (PlaylistWrapperFragment) fragments.get(4);
            ((PlaybackService.PlaybackStateListener) wrapperFragment.fragments.get(wrapperFragment.viewPager.getCurrentItem())).onStateChanged(state);
            return;
        }
        ((PlaybackService.PlaybackStateListener) fragments.get(viewPager.getCurrentItem())).onStateChanged(state);
    }

    public void refreshCover() {
        if (inactive)
            return;
        // runOnUiThread runs the update at once on the UI thread and posts it otherwise, so this
        // can be called from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCover();
            }
        });
    }

    public void updatePlayButton() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pause while playing, a waiting icon while preparing, play otherwise; playing is
                // checked first, so it wins if both are true.
                if (PlaybackService.instance.isPlaying())
                    playPauseButton.setImageResource(R.drawable.ic_pause);
                else
                if (PlaybackService.instance.isPreparing())
                    playPauseButton.setImageResource(R.drawable.ic_pause_waiting);
                else
                    playPauseButton.setImageResource(R.drawable.ic_play_big);
            }
        });
    }

    public void updateTitle(final Track track) {
        if (inactive)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // titleView is null until onCreateView runs, so an earlier update is dropped; a
                // null track clears both lines.
                if (titleView != null) {
                    titleView.setText(track == null ? null : track.title);
                    artistView.setText(track == null ? null : track.username);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is handed to the playlist page at index 4.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            this.fragments.get(4).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Play/pause, previous and next are wired to this listener in onCreateView, and each sends
        // one Action to the service.
        switch (v.getId()) {
            case R.id.button_play_pause:
                PlaybackService.instance.handleAction(Action.PlayPause);
                break;
            case R.id.button_previous:
                PlaybackService.instance.handleAction(Action.PreviousTrack);
                break;
            case R.id.button_next:
                PlaybackService.instance.handleAction(Action.NextTrack);
                break;
            case R.id.back_button:
                ((HomeActivity) getActivity()).viewPager.setCurrentItem(1);
                break;
            case R.id.add_to_playlist_button:
                PlaybackService playbackService = PlaybackService.instance;
                if (playbackService != null) {
                    Track track = playbackService.getCurrentTrack();
                    if (track != null) {
                        Intent addIntent = new Intent(getActivity(), AddTrackToPlaylistActivity.class);
                        // The add-to-playlist screen receives the id both alone and as a one-item
                        // list.
                        ArrayList<String> selectedTrackIds = new ArrayList<>(1);
                        selectedTrackIds.add(track.id);
                        addIntent.putExtra("trackId", track.id);
                        addIntent.putExtra("trackTitle", track.title);
                        addIntent.putStringArrayListExtra("selectedTrackIdList", selectedTrackIds);

                        startActivity(addIntent);
                    }
                }
                break;
            case R.id.add_to_favorites_button:
                playbackService = PlaybackService.instance;
                if (playbackService != null) {
                    Track track = playbackService.getCurrentTrack();
                    if (track != null) {
                        List<Track> favoriteTracks;
                        List<String> ids;
                        // Toggles on addFavoritesTime as the track rows do: a null time saves the
                        // track stamped with the current epoch milliseconds, otherwise the time is
                        // cleared and the id unfavourited.
                        if (track.addFavoritesTime == null) {
                            favoriteTracks = new ArrayList<>();
                            favoriteTracks.add(track);
                            track.addFavoritesTime = String.valueOf(new Date().getTime());
                            HomeActivity.stateManager.saveTracks(favoriteTracks);
                        } else {
                            ids = new ArrayList<>();
                            ids.add(track.id);
                            track.addFavoritesTime = null;
                            HomeActivity.stateManager.unfavorite(ids);
                        }
                    }
                }
                break;
            case R.id.button_share:
                playbackService = PlaybackService.instance;
                if (playbackService != null) {
                    // With no current track there is nothing to share, so the click is dropped.
                    if (playbackService.currentTrack == null)
                        return;

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The subject is the track title and the text its permalink; the chooser lets
                    // the user pick the sending app.
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, PlaybackService.instance.currentTrack.title);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, PlaybackService.instance.currentTrack.permalinkUrl);
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(sendIntent, "Share"));
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main, container, false);
        // The pager must exist before setupTabs binds the indicator to it and setupPages gives it
        // an adapter.
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        setupTabs(view);

        setupPages();
        TextView search = view.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).searchClicked(null);
            }
        });
        try {
            // On restricted builds the search box becomes a plain app-name title styled like the
            // tab text, with its click listener removed; any failure here leaves the normal search
            // box.
            if (AppApplication.isSamsungRestricted()) {
                search.setText(R.string.app_name);
                search.setBackgroundColor(Color.TRANSPARENT);
                search.setTextColor(getResources().getColor(R.color.title_normal));
                search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                search.setCompoundDrawables(null, null, null, null);
                search.setOnClickListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tapping the player bar takes the activity to its second page.
        view.findViewById(R.id.player_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).goToSecondPage();
            }
        });
        view.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpLauncher.show(getActivity());
            }
        });

        // These fields stay null until this point, which updateTitle and setUserVisibleHint check
        // for.
        titleView = view.findViewById(R.id.title);
        artistView = view.findViewById(R.id.username);
        coverView = view.findViewById(R.id.cover);
        playPauseButton = view.findViewById(R.id.button_play_pause);
        playPauseButton.setOnClickListener(this);
        view.findViewById(R.id.button_previous).setOnClickListener(this);
        view.findViewById(R.id.button_next).setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Registering here lets the service reach this bar while it is visible; inactive must
            // be cleared before the calls below, or refreshCover and updateTitle would return
            // early.
            PlaybackService.viewCallback = this;
            inactive = false;
            PlaybackService playbackService = PlaybackService.instance;
            if (playbackService != null) {
                // fragments is filled in onCreateView, so the hint may arrive before there are
                // pages to notify.
                if (fragments != null && !fragments.isEmpty()) {
                    boolean isPlaying = playbackService.isPlaying() || PlaybackService.instance.isPreparing();
                    int state = isPlaying ? 1 : 0;
                    onPlaybackUpdate(state);
                }

                // Repeats the bar updates of onPlaybackUpdate, so the bar is refreshed even when
                // there are no pages yet, as long as its views exist.
                if (coverView != null) {
                    refreshCover();
                    updateTitle(PlaybackService.instance.getCurrentTrack());
                    updatePlayButton();
                }
            }
        } else {
            // Hiding keeps the callback registered; only cover and title updates stop.
            inactive = true;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Without an activity there is nothing to post to, so the service lets go of this bar.
        if (PlaybackService.viewCallback == this)
            PlaybackService.viewCallback = null;
    }

    /**
     * Serves pages from the fragments list by index, so the list's size and order define the
     * pager.
     */
    private class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object)   {
            // makes the pager drop its cached pages and recreate them
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager shows a page found by its tag, so the list holds that same instance.
            Fragment page = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, page);
            return page;
        }
    }
}
