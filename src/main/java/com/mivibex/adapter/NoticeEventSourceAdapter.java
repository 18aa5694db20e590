/*
 * Fills a list of notice event sources, one row per entry, showing the name with its id in
 * brackets, a time, and two image controls. Taps on the image and delete icons are passed, with
 * the row position and the entry id, to a single OnClickListener set through setOnClickListener;
 * with no listener set, taps do nothing. Row backgrounds alternate by position, and rows are
 * reused through a holder kept in the view's tag.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivibex.entity.NoticeEventSourceEntity;
import com.mivibex.mcu.R;

import java.util.ArrayList;

/**
 * 事件来源的Listview  适配器
 */
public class NoticeEventSourceAdapter extends BaseAdapter {
    private ViewHolder holder;
    private OnClickListener onClickListener;
    /**
     * Overwritten by the constructor argument and kept by reference, so outside edits show once a
     * data change is notified.
     */
    private ArrayList<NoticeEventSourceEntity> list = new ArrayList<NoticeEventSourceEntity>();

    private LayoutInflater inflater = null;
    private Context context;

    public NoticeEventSourceAdapter(Context context, ArrayList<NoticeEventSourceEntity> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.notice_event_source_item, null);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.notice_event_source_item_delete);
            holder.textView = (TextView) convertView.findViewById(R.id.notice_event_source_item_text);
            holder.textView2 = (TextView) convertView.findViewById(R.id.notice_event_source_item_text2);
            holder.imageButton = (ImageView) convertView.findViewById(R.id.notice_event_source_item_image);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.notice_event_source_item_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions 0, 2, 4… get bw_GreyTwo and positions 1, 3, 5… get white, so the first row is
        // grey. Both branches set the color, so a reused row never keeps the wrong one.
        if (position % 2 == 0) {
            holder.linearLayout.setBackgroundColor(context.getResources().getColor(R.color.bw_GreyTwo));//奇数灰色  偶数白色
        } else {
            holder.linearLayout.setBackgroundColor(Color.WHITE);//奇数灰色  偶数白色
        }

        // For example, name "Door" with id "12" shows as two lines: "Door" and "[12]".
        holder.textView.setText(list.get(position).getName() + "\n" + "[" + list.get(position).getId() + "]");
        holder.textView2.setText(list.get(position).getTime());

        // Rebuilt on every bind with the final position captured; the id is read from the list at
        // tap time, so it is whatever entry sits at that position then.
        holder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onImageClick(position, list.get(position).getId());
                }
            }
        });
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onDeleteClick(position, list.get(position).getId());
                }
            }
        });
        return convertView;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Both callbacks receive the adapter position and the entry's id string. The adapter never
     * removes anything on delete itself; any removal happens in the listener.
     */
    public interface OnClickListener {
        public abstract void onImageClick(int position, String id);
        public abstract void onDeleteClick(int position, String id);
    }

    private class ViewHolder {
        private ImageView deleteImage;
        private TextView textView;
        private TextView textView2;
        private ImageView imageButton;
        private LinearLayout linearLayout;
    }

}
