/*
 * Hosts two pages in a pager and keeps them in the fragments list so other code can reach them by
 * index: 0 is the PlaylistsFragment and 1 is the PlaylistFragment. The playlist field is state
 * shared with page 1, which reads it when it becomes visible. Activity results delivered here are
 * passed on to page 1.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.lanlevan.model.Playlist;
import com.musicstreaming.lanlevan.R;
import com.util.HackViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class PlaylistWrapperFragment extends Fragment {

	public HackViewPager viewPager;
	public List<Fragment> fragments = null;
	public Playlist playlist = null;
	
	/**
	 * Every request code is forwarded, and the cast relies on index 1 holding the PlaylistFragment
	 * added in onCreate or the copy that replaced it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		((PlaylistFragment)fragments.get(1)).onPlaylistResult(requestCode, resultCode, data);
	}

	public PlaylistWrapperFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pages are created once here and handed to the pager, unless the child fragment manager
		// restored its own, which then take their places (see instantiateItem).
		fragments = new ArrayList<Fragment>();
		fragments.add(new PlaylistsFragment());
		fragments.add(new PlaylistFragment());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.playlist_wrapper, container, false);
		viewPager = (HackViewPager) root.findViewById(R.id.viewPager);
		viewPager.setSlipping(false);
		// A limit equal to the page count, 2 here, keeps either page from being torn down while
		// the other is shown.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setAdapter(new WrapperPagerAdapter(getChildFragmentManager()));
		return root;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the wrapper becomes visible, the current page refreshes: page 0 reloads its
		// playlists, and page 1 re-shows the stored playlist if one is set. viewPager stays null
		// until onCreateView has run.
		if (isVisibleToUser && viewPager != null && fragments != null) {
			if (viewPager.getCurrentItem() == 0) {
				((PlaylistsFragment) fragments.get(0)).refresh();
			} else if (viewPager.getCurrentItem() == 1 && playlist != null) {
				((PlaylistFragment) fragments.get(1)).showPlaylist(playlist);
			}
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			viewPager.setCurrentItem(position);
		}
	}

	private class WrapperPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
		public WrapperPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pager shows a page found by its tag, so the list holds that same instance.
			Fragment page = (Fragment) super.instantiateItem(container, position);
			// Replacing the entry keeps fragments.get(i) pointing at the fragment the pager really
			// shows, so the casts and calls made through the list reach live pages.
			fragments.set(position, page);
			return page;
		}
	}
}
