/*
 * Adapts a list of rank entries to rows showing rank, name and points, and reuses recycled row
 * views.
 */
package com.pelrorex.livecricketbettingg.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrorex.livecricketbettingg.R;

import java.util.List;

import org.json.JSONObject;

/**
 * One row a user: rank, name and points.
 */
public class RankListAdapter extends BaseAdapter {
    private Activity activity;
    private List<JSONObject> rankItems;

    public RankListAdapter(Activity activity, List<JSONObject> rankItems) {
        this.activity = activity;
        // Keeps the caller's list itself, so entries the caller adds appear after
        // notifyDataSetChanged.
        this.rankItems = rankItems;
    }

    @Override
    public int getCount() {
        return rankItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rankItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just the positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled view to reuse. A reused view has all three texts
        // overwritten, so no stale text remains.
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.rank_list_item, parent, false);
        // optString gives an empty string for a missing key, so a partial entry shows blank fields
        // instead of throwing.
        JSONObject item = rankItems.get(position);
        ((TextView) convertView.findViewById(R.id.rank)).setText(item.optString("rank"));
        ((TextView) convertView.findViewById(R.id.name)).setText(item.optString("name"));
        ((TextView) convertView.findViewById(R.id.points)).setText(item.optString("points"));
        return convertView;
    }
}
