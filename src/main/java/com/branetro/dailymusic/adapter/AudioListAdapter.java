/*
 * Shows an album's track names as numbered rows with alternating background colours.
 */
package com.branetro.dailymusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branetro.dailymusic.R;

import java.util.List;

public class AudioListAdapter extends ArrayAdapter<String> {
    List<String> tracks;

    public AudioListAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.tracks = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.model_track, parent, false);
        TextView trackName = (TextView) rowView.findViewById(R.id.trackNameTextView);
        // Rows are numbered from 1, so position 0 shows as "1.Name".
        trackName.setText((position + 1) + "." + this.tracks.get(position));
        // Even positions, which are the 1st, 3rd and 5th rows in the 1-based numbering, get
        // oddItemColor.
        if (position % 2 == 0) {
            rowView.setBackgroundColor(getContext().getResources().getColor(R.color.oddItemColor));
        } else {
            rowView.setBackgroundColor(getContext().getResources().getColor(R.color.evenItemColor));
        }
        return rowView;
    }
}
