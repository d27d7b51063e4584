/*
 * Runs a track search screen. The IME search action or the search button hides the keyboard and
 * starts a pull-to-refresh. The refresh listener runs SearchTask on a thread pool for the typed
 * query. Its result is handed to PagedTrackAdapter, which shows 12 tracks at a time. Stopping a
 * scroll at the bottom row reveals the next page. Tapping a row plays the full result list from
 * that track.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanlevan.HomeActivity;
import com.lanlevan.chart.SoundCloudApi;
import com.lanlevan.model.Track;
import com.lanlevan.musicplayer.PlaybackService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.musicstreaming.lanlevan.R;
import com.util.UiUtil;

import java.util.List;

@SuppressLint("ValidFragment") public class SearchFragment extends Fragment implements PlaybackService.PlaybackStateListener
{
    /**
     * track list
     */
    PullToRefreshListView refreshLayout = null;
    ListView              listView      = null;

    PagedTrackAdapter adapter = null;
    View              footerView;

    EditText               searchText         = null;
    InputMethodManager     inputMethodManager = null;
    ImageButton clearButton   = null;

    @Override
    public void onStateChanged(int playbackState)
    {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // The adapter starts with no tracks, so the list is empty until the first search
        // completes.
        adapter = new PagedTrackAdapter(this.getActivity(), null);

        inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @SuppressLint("InflateParams") public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.search, container, false);

        clearButton = (ImageButton) v.findViewById(R.id.search_clear_button);
        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the query text is cleared. The results already shown stay in the list.
                searchText.setText("");
            }
        });

        if (PlaybackService.instance != null)
        {
            // Playback state is passed as 1 while the service is playing or preparing, else 0.
            onStateChanged(PlaybackService.instance.isPlaying() || PlaybackService.instance.isPreparing() ? 1 : 0);
        }

        searchText = (EditText) v.findViewById(R.id.search_text);

        try
        {
        	searchText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(actionId == EditorInfo.IME_ACTION_SEARCH) {
						hideKeyboardAndRefresh();
					}
					// Returning false leaves the action unconsumed, so the editor's default
					// handling still runs after the search starts.
					return  false;
				}
        		
        	});
        }
        catch (Exception e)
        {
        }

        v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((HomeActivity) getActivity()).goToHomePage();
            }
        });

        // With a null root the attach flag has no effect, and the footer is returned unattached
        // for addFooterView.
        footerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.footer_load_more, null, true);

        refreshLayout = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                String search = searchText.getText().toString();
                // An empty query ends the refresh at once; without onRefreshComplete the spinner
                // would stay showing.
                if (TextUtils.isEmpty(search))
                {
                    UiUtil.showShortToast(SearchFragment.this.getActivity(), "Please input song name or artist name first!");
                    refreshLayout.onRefreshComplete();
                }
                else
                {
                    // THREAD_POOL_EXECUTOR lets this search run alongside other AsyncTasks instead
                    // of waiting on the serial executor.
                    new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, search);
                }
            }
        });

        refreshLayout.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible()
            {
                UiUtil.showLongToast(SearchFragment.this.getActivity(), "End of List");
            }
        });

        listView = refreshLayout.getRefreshableView();
        listView.setSelector(R.color.list_trans);

        this.registerForContextMenu(listView);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                HomeActivity activity = (HomeActivity) getActivity();
                // getActivity is null once the fragment is detached, so a late click is ignored.
                if (activity == null)
                {
                    return;
                }

                // When the activity's ad gate returns true, the click does not start playback.
                if (activity.checkSongAdGate())
                {
                    return;
                }

                // The tapped row is mapped back to its source index. For example, position 3 minus
                // the header gives shown track 2, and indexOf finds where that object sits in the
                // source list.
                activity.playTracks(SearchFragment.this.adapter.getSourceTracks(),
                        SearchFragment.this.adapter.getSourceTracks().indexOf(SearchFragment.this.adapter.getTracks().get(position - 1)));// skip the pull-to-refresh header
                activity.animateStartImage(view, null);
            }
        });

        // The footer is added only when the list already has exactly one footer view.
        if (listView.getFooterViewsCount() == 1)
        {
            listView.addFooterView(footerView, null, false);
        }

        v.findViewById(R.id.search).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				hideKeyboardAndRefresh();
			}
        });
        
        return v;
    }
    
    @Override
    public void setUserVisibleHint(boolean visible)
    {
    	super.setUserVisibleHint(visible);
    	
    	// Becoming visible re-reports playback state. Becoming hidden drops the soft keyboard, but
    	// only once the view has created searchText.
    	if(visible)
    	{
    		if(PlaybackService.instance != null)
    		{
	    		onStateChanged(PlaybackService.instance.isPlaying() || PlaybackService.instance.isPreparing() ? 1 : 0);
    		}
    	}
    	else
    	{
    		if(searchText != null)
    		{
    	        try 
    	        {
    	        	inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    	        } 
    	        catch(Exception e)
    	        {
    	        }
    		}
    	}
    }

    /**
     * The footer stays visible only while another page can still be loaded.
     */
    private void loadNextPage()
    {
        // The footer stays visible only while another page can still be loaded.
        if (adapter != null && adapter.hasMore())
        {
            adapter.nextPage();
            if (!adapter.hasMore())
            {
                footerView.setVisibility(View.GONE);
            }
            else
            {
                footerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideKeyboardAndRefresh()
    {
        try
        {
            // Keyboard errors are swallowed so the refresh below still starts.
            inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
        catch (Exception e)
        {
        }

        // Shows the refresh spinner, which leads to the same onRefresh listener a pull gesture
        // triggers, so both entry points share one search path.
        refreshLayout.setRefreshing();
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // The next page loads only when scrolling stops with the list's last row visible.
            // That row count includes the header and footers.
            if (scrollState == SCROLL_STATE_IDLE && listView.getLastVisiblePosition() == listView.getCount() - 1)
            {
                loadNextPage();
            }

            // Runs on every scroll state change, so any new page count is applied to the list.
            adapter.notifyDataSetChanged();
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {

        }
    };

    private class SearchTask extends AsyncTask<String, Integer, List<Track>>
    {
        @Override
        protected List<Track> doInBackground(String... params)
        {
            try
            {
                // An empty query yields null, the same as a failed request, and both lead to the
                // no-result toast.
                if (!"".equals(params[0]))
                {
                    // Searches for the query using the fixed arguments 0, 100 and false.
                    return SoundCloudApi.searchTracks(params[0], 0, 100, false);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<Track> result)
        {
            // A null or empty result keeps the previous results on screen and only shows the
            // toast.
            if (result != null && !result.isEmpty())
            {
                adapter.setTracks(result);
                adapter.notifyDataSetChanged();
            }
            else
            {
                UiUtil.showShortToast(SearchFragment.this.getActivity(), "No result or Network error! \n Please check your network and pull to refresh.");
            }

            // Reached on both branches, so the refresh spinner always stops after a search.
            refreshLayout.onRefreshComplete();

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
    }

}
