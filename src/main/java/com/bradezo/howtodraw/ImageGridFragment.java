package com.bradezo.howtodraw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * A grid of the drawings' thumbnails. A pick loads that drawing into the screen that opened the
 * grid, Main for scene mode 1 and Main2 for 2, and closes the grid.
 */
public class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final GridView grid = new GridView(getActivity());
        grid.setNumColumns(3);
        grid.setAdapter(new ThumbnailAdapter());
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (Open.sceneMode == 1) {
            Main.selectImage(position);
        } else if (Open.sceneMode == 2) {
            Main2.showPage(position);
        }
        getActivity().finish();
    }

    private class ThumbnailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return AnalyticsMainApp.getImageList().size();
        }

        @Override
        public Object getItem(final int position) {
            return AnalyticsMainApp.getImageList().get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(getActivity());
            imageView.setImageResource(AnalyticsMainApp.getImageList().get(position));
            return imageView;
        }
    }
}
