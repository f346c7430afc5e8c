/*
 * Binds a grid of album pictures, each cell showing a small decoded thumbnail and a toggle whose
 * checked state mirrors membership in the selected list. Both lists are held by reference. The
 * caller owns them, changes the selection in response to onItemClick, and refreshes the grid with
 * notifyDataSetChanged. The adapter itself never adds to or removes from either list.
 */
package com.dorletec.runningman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.dorletec.runningman.R;
import com.dorletec.runningman.utils.BitmapUtils;
import com.dorletec.runningman.utils.syspichelper.ImageItem;

import java.util.ArrayList;

/**
 * 相册图片网格: one cell per picture, a thumbnail and a toggle that is checked while the picture
 * is in the selected list.
 */
public class AlbumGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ImageItem> dataList;
    private ArrayList<ImageItem> selectedDataList;
    private OnItemClickListener mOnItemClickListener;

    public AlbumGridViewAdapter(Context c, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedDataList) {
        mContext = c;
        this.dataList = dataList;
        this.selectedDataList = selectedDataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class Holder {
        ImageView imageView;
        ToggleButton toggleButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album_grid, parent, false);
            holder = new Holder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_album_image);
            holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.tb_album_select);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The thumbnail is decoded from file on every bind, scaled down to about 100 x 100; a file
        // that fails to decode sets a null bitmap, leaving the cell blank.
        ImageItem item = dataList.get(position);
        holder.imageView.setImageBitmap(BitmapUtils.compressBitmap(item.imagePath, 100, 100));
        // Checked state is recomputed on each bind because recycled cells keep the previous
        // picture's state; contains relies on ImageItem's equals.
        holder.toggleButton.setChecked(selectedDataList.contains(item));
        // The listener is replaced on each bind so the captured position belongs to the picture
        // now shown, not to the cell's previous one.
        holder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already flipped the toggle; the listener may set it back
                ToggleButton toggleButton = (ToggleButton) v;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(toggleButton, position, toggleButton.isChecked());
                }
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(ToggleButton toggleButton, int position, boolean isChecked);
    }
}
