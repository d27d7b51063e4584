package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.AppApplication;
import com.lanlevan.chart.ChartRepository;
import com.musicstreaming.lanlevan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows for a list of channel names. Each name also drives its artwork URL through ChartRepository.
 */
public class ChannelAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;

    /**
     * Items stay null until setItems, and the count is 0 until then.
     */
    public ChannelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getItem(int position) {
        // An out-of-range position or a null list returns null instead of throwing.
        try {
            return items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the reference is replaced. The caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setItems(List<String> list) {
        items = list;
    }

    @Override
    public int getCount() {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the view supplied by ListView is null.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.channel_item, null);

            // Creates a ViewHolder and store references to the two children views.
            holder = new ViewHolder();
            // Row views are looked up by the IDs text and image, which the channel_item layout
            // declares.
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView.
            holder = (ViewHolder) convertView.getTag();
        }

        String item = items.get(position);

        // Bind the data efficiently with the holder.
        holder.text.setText(item);
        // The loader is called on every bind, so a recycled row is pointed at this row's URL.
        ImageLoader.getInstance().displayImage(
            ChartRepository.getArtworkUrl(item),
            holder.image,
            AppApplication.displayOptions);
        return convertView;
    }

    static class ViewHolder {
        TextView text;
        ImageView image;
    }
}
