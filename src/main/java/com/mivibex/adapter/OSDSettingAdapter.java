/*
 * Binds each OSD setting row of a list. A row has a title, an enable box, render-style boxes, X/Y
 * position sliders and, on row 1, a custom-text field. getView reads the live settings from the
 * MPU application's shared data, using the video OSD config when isOSDType() is 0 and the photo
 * config otherwise, and user edits go straight back into that config. Video edits re-run initOSD
 * with the font file path, while photo edits only update the config and shared data. The enable
 * box and sliders report through the two listener interfaces, and the mBinding flag keeps restores
 * made during binding from acting as user input.
 */
package com.mivibex.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivibex.common.OSDSettingEntity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;

import java.util.List;

/**
 * Row count and titles come from mList, but enable and render states come from stItem[position].
 * Each list position therefore needs a matching stItem entry in the active config.
 */
public class OSDSettingAdapter extends BaseAdapter {

    /**
     * Both are resolved once in the constructor, and every listener below reads and writes OSD
     * state through mpu.
     */
    private MCUApplication mcu;
    private MPUApplication mpu;
    /**
     * Supplies row count, titles and slider positions. The field refers to the caller's own list,
     * so changes to it show after the next notifyDataSetChanged.
     */
    private List<OSDSettingEntity> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    // 再设置里面定义的接口实例
    private OSDSettingClickListener osdSettingClickListener;
    // seekBar拖动监听类
    private SeekBarChangeListener seekBarChangeListener;
    /**
     * This is the holder bound most recently by getView, not a per-row holder.
     * setRenderValue acts on this field.
     */
    private ViewHolder viewHolder;
    // True while getView restores a row's saved state.
    private boolean mBinding;

    /**
     * Implemented by the host. It receives the row position and the new state of that row's enable
     * box, only for changes made outside getView.
     */
    public interface OSDSettingClickListener {
        public void onCheckChange(View view, int position, boolean checked);
    }

    /**
     * Called when the user releases a slider. It receives the SeekBar, so its progress can be
     * read, and the row position.
     */
    public interface SeekBarChangeListener {
        public void onSeekBarXChange(SeekBar view, int position);

        public void onSeekBarYChange(SeekBar view, int position);
    }

    public void setOSDSettingClickListener(OSDSettingClickListener osdSettingClickListener) {
        this.osdSettingClickListener = osdSettingClickListener;
    }

    /**
     * Stores the slider listener. Set it before rows are bound, because getView attaches slider
     * listeners only while this field is non-null, so rows bound earlier report nothing until they
     * are rebound.
     */
    public void SeekBarChangeListener(SeekBarChangeListener seekBarChangeListener) {
        this.seekBarChangeListener = seekBarChangeListener;
    }

    /**
     * The application context must be an MCUApplication, or this cast throws ClassCastException.
     */
    public OSDSettingAdapter(List<OSDSettingEntity> list, Context context) {
        mList = list;
        mContext = context;
        mcu = (MCUApplication) mContext.getApplicationContext();
        mpu = mcu.getMPUApplication();
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * Positions double as IDs, so an item's ID changes when rows are inserted or removed before
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row inflates the layout and caches its views in a holder stored as the view's tag.
        // A recycled row takes its holder back from the tag, so every state set below must be
        // reset on each bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.osd_setting_fragment, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.osd_layout_textView);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.osd_checkbox);
            viewHolder.osdEnableLayout = (LinearLayout) convertView.findViewById(R.id.osd_layout_enable);
            viewHolder.renderLayout = (LinearLayout) convertView.findViewById(R.id.osd_render_layout);
            viewHolder.seekBarLayout = (LinearLayout) convertView.findViewById(R.id.osd_position_layout);
            viewHolder.editTextLayout = (LinearLayout) convertView.findViewById(R.id.osd_layout_edit);
            viewHolder.checkBoxNormal = (CheckBox) viewHolder.renderLayout.findViewById(R.id.osd_render_normal_checkbox);
            viewHolder.checkBoxWhite = (CheckBox) viewHolder.renderLayout.findViewById(R.id.osd_render_white_checkbox);
            viewHolder.checkBoxContrast = (CheckBox) viewHolder.renderLayout.findViewById(R.id.osd_render_contrast_checkbox);

            viewHolder.renderLine = convertView.findViewById(R.id.osd_render_line);
            viewHolder.positionLine = convertView.findViewById(R.id.osd_position_line);
            viewHolder.renderItemLine = convertView.findViewById(R.id.osd_render_item);

            viewHolder.xText = (TextView) convertView.findViewById(R.id.osd_seek_bar_x_text);
            viewHolder.yText = (TextView) convertView.findViewById(R.id.osd_seek_bar_y_text);
            viewHolder.seekBarX = (SeekBar) convertView.findViewById(R.id.osd_seek_bar_x);
            viewHolder.seekBarY = (SeekBar) convertView.findViewById(R.id.osd_seek_bar_y);
            viewHolder.editText = (EditText) convertView.findViewById(R.id.osd_edit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Row 3 hides the enable, render and position sections, leaving only its title. Every
        // other row shows them again, which matters for a recycled view that was row 3 before.
        if (position == 3) {
            viewHolder.osdEnableLayout.setVisibility(View.GONE);
            viewHolder.renderLayout.setVisibility(View.GONE);
            viewHolder.seekBarLayout.setVisibility(View.GONE);
            viewHolder.renderLine.setVisibility(View.GONE);
            viewHolder.renderItemLine.setVisibility(View.GONE);
        } else {
            viewHolder.osdEnableLayout.setVisibility(View.VISIBLE);
            viewHolder.seekBarLayout.setVisibility(View.VISIBLE);
            viewHolder.renderLine.setVisibility(View.VISIBLE);
            viewHolder.renderItemLine.setVisibility(View.VISIBLE);
        }
        // Both lines run for every row after the branch above, so the render section stays hidden
        // whatever the position.
        viewHolder.positionLine.setVisibility(View.GONE);
        viewHolder.renderLayout.setVisibility(View.GONE);
        viewHolder.textView.setText(mList.get(position).getText());


        // Removes any watcher left from this view's previous bind, so the field never holds more
        // than one.
        viewHolder.editText.removeTextChangedListener(viewHolder.customEdit);
        if (position == 1) {
            viewHolder.editTextLayout.setVisibility(View.VISIBLE);
            // Only row 1 gets a watcher. Each edit is stored in the config that isOSDType()
            // selects at that moment, and also in the shared data.
            TextWatcher customEdit = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Video OSD: the text is applied at once through initOSD, then copied into
                    // shared data.
                    if (mpu.getMpuShareDate().isOSDType() == 0) {
                        mpu.getOSDConfig().szCustomText = editable.toString();
                        mpu.getmConnection().initOSD(mpu.getOSDConfig(),
                                mcu.getFontFilePath());
                        mpu.getMpuShareDate().setOsdCustomEdit(mpu.getOSDConfig().szCustomText);
                    } else {
                        mpu.getPhotoOSDConfig().szCustomText = editable.toString();
                        mpu.getMpuShareDate().setOsdCustomEditPhoto(mpu.getPhotoOSDConfig().szCustomText);
                    }
                }
            };
            viewHolder.editText.addTextChangedListener(customEdit);
            viewHolder.customEdit = customEdit;
        } else {
            viewHolder.editTextLayout.setVisibility(View.GONE);
        }

        // This is attached before the saved enable state is restored below, so the restore also
        // runs this listener whenever it changes the state, but then it only updates the controls.
        // The callback and notifyDataSetChanged run only outside getView when
        // osdSettingClickListener is set.
        final ViewHolder holder = viewHolder;
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setViewHolderEnable(holder, isChecked);
                if (osdSettingClickListener != null && !mBinding) {
                    osdSettingClickListener.onCheckChange(buttonView, position, isChecked);
                    notifyDataSetChanged();
                }
            }
        });
        // Applies whatever state the box still has from this view's previous bind; the restore
        // near the end of getView then sets the row's real state.
        setViewHolderEnable(viewHolder, viewHolder.checkBox.isChecked());

        // 渲染选择监听
        viewHolder.checkBoxNormal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Render styles are 1 normal, 2 white and 3 contrast, the same values
                // setRenderValue reads. Only checking a box writes the style and re-runs initOSD;
                // unchecking just refreshes the list. Changes made while getView binds are ignored.
                if (mBinding) {
                    return;
                }
                if (isChecked) {
                    mpu.getOSDConfig().stItem[position].iRenderStyle = 1;
                    mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                }
                notifyDataSetChanged();
            }
        });
        viewHolder.checkBoxWhite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mBinding) {
                    return;
                }
                if (isChecked) {
                    // Example in video mode: tapping White on row 0 sets stItem[0].iRenderStyle to
                    // 2 and re-sends the whole config. The Normal box is unchecked only by the
                    // rebind that notifyDataSetChanged triggers, where setRenderValue applies
                    // style 2.
                    mpu.getOSDConfig().stItem[position].iRenderStyle = 2;
                    mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                }
                notifyDataSetChanged();
            }
        });
        viewHolder.checkBoxContrast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mBinding) {
                    return;
                }
                if (isChecked) {
                    mpu.getOSDConfig().stItem[position].iRenderStyle = 3;
                    mpu.getmConnection().initOSD(mpu.getOSDConfig(), mcu.getFontFilePath());
                }
                notifyDataSetChanged();
            }
        });

        // 坐标拖动的监听
        if (seekBarChangeListener != null) {
            // Progress changes only relabel the row. The host hears once, when dragging stops, and
            // the list is then refreshed so the row is rebuilt from mList.
            viewHolder.seekBarX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Uses the captured holder rather than the viewHolder field, because by the
                    // time the user drags, that field may point at another row.
                    holder.xText.setText("X(" + progress + "):");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    seekBarChangeListener.onSeekBarXChange(seekBar, position);
                    notifyDataSetChanged();
                }
            });
            viewHolder.seekBarY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    holder.yText.setText("Y(" + progress + "):");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    seekBarChangeListener.onSeekBarYChange(seekBar, position);
                    notifyDataSetChanged();
                }
            });
        }
        // setProgress also fires the onProgressChanged listeners attached above, and SeekBar
        // clamps the value to its range. The labels are then set from the raw values, so with a
        // max of 100 a stored 120 shows the bar at 100 and the label "X(120):".
        viewHolder.seekBarX.setProgress(mList.get(position).getSeekBarX());
        viewHolder.seekBarY.setProgress(mList.get(position).getSeekBarY());
        viewHolder.xText.setText("X(" + mList.get(position).getSeekBarX() + "):");
        viewHolder.yText.setText("Y(" + mList.get(position).getSeekBarY() + "):");

        // From here until the flag is cleared, checkbox changes come from stored settings, so the
        // box listeners skip the host callback and config writes.
        mBinding = true;
        if (mpu.getMpuShareDate().isOSDType() == 0) {
            // An iEnable of 1 means enabled, and any other value unchecks the box. setChecked
            // fires the enable listener only when the state actually changes.
            if (mpu.getOSDConfig().stItem[position].iEnable == 1) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            // The style is stored on the holder before being applied to the three boxes.
            viewHolder.checkBoxRender = mpu.getOSDConfig().stItem[position].iRenderStyle;
            setRenderValue(viewHolder.checkBoxRender);

            if (position == 1) {
                // This setText runs the row-1 watcher attached above, which writes the same text
                // back into the config and calls initOSD again.
                viewHolder.editText.setText(mpu.getOSDConfig().szCustomText);
            }
        } else {
            if (mpu.getPhotoOSDConfig().stItem[position].iEnable == 1) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }

            // Photo mode keeps the render section hidden; render styles are restored only from the
            // video config.
            if (viewHolder.renderLayout.getVisibility() == View.VISIBLE) {
                viewHolder.renderLayout.setVisibility(View.GONE);
            }

            if (position == 1) {
                // This setText also fires the watcher, which stores the text back into the photo
                // config and shared data.
                viewHolder.editText.setText(mpu.getPhotoOSDConfig().szCustomText);
            }
        }

        // Cleared before returning, so later user taps reach the host and write the config again.
        mBinding = false;
        return convertView;
    }

    /**
     * Enables or disables all editing controls of the given row's holder. It also swaps the slider
     * track between the blue drawable (enabled) and the grey one (disabled).
     */
    private void setViewHolderEnable(ViewHolder viewHolder, boolean enable) {
        viewHolder.checkBoxNormal.setEnabled(enable);
        viewHolder.checkBoxWhite.setEnabled(enable);
        viewHolder.checkBoxContrast.setEnabled(enable);
        viewHolder.seekBarX.setEnabled(enable);
        viewHolder.seekBarY.setEnabled(enable);
        viewHolder.editText.setEnabled(enable);
        // Context.getDrawable(int) needs API 21. A new drawable is set on both tracks on every
        // call.
        if (enable) {
            viewHolder.seekBarX.setProgressDrawable(mContext.getDrawable(R.drawable.blue_seekbar_style));
            viewHolder.seekBarY.setProgressDrawable(mContext.getDrawable(R.drawable.blue_seekbar_style));
        } else {
            viewHolder.seekBarX.setProgressDrawable(mContext.getDrawable(R.drawable.grey_seekbar_style));
            viewHolder.seekBarY.setProgressDrawable(mContext.getDrawable(R.drawable.grey_seekbar_style));
        }
    }

    /**
     * Keeps exactly one of the three render boxes checked. It runs while getView binds a row, so
     * the box listeners ignore these changes.
     */
    private void setRenderValue(final int renderStyle) {
        // Example: 2 checks White and clears the other two, while 0, or any value besides 1 and 2,
        // checks Contrast.
        if (renderStyle == 0x01) {
            viewHolder.checkBoxNormal.setChecked(true);
            viewHolder.checkBoxWhite.setChecked(false);
            viewHolder.checkBoxContrast.setChecked(false);
        } else if (renderStyle == 0x02) {
            viewHolder.checkBoxWhite.setChecked(true);
            viewHolder.checkBoxNormal.setChecked(false);
            viewHolder.checkBoxContrast.setChecked(false);
        } else {
            viewHolder.checkBoxContrast.setChecked(true);
            viewHolder.checkBoxNormal.setChecked(false);
            viewHolder.checkBoxWhite.setChecked(false);
        }
    }

    /**
     * One holder exists per row view and is stored as its tag. customEdit keeps the watcher added
     * to editText so the next bind can remove it, and checkBoxRender holds the last restored
     * render style.
     */
    private class ViewHolder {
        private TextView textView;
        private TextView xText;
        private TextView yText;
        private LinearLayout osdEnableLayout;
        private LinearLayout renderLayout;
        private LinearLayout seekBarLayout;
        private LinearLayout editTextLayout;
        private CheckBox checkBox;
        private CheckBox checkBoxNormal;
        private CheckBox checkBoxWhite;
        private CheckBox checkBoxContrast;
        private EditText editText;
        private TextWatcher customEdit;
        private int checkBoxRender;
        private SeekBar seekBarX;
        private SeekBar seekBarY;
        private View renderLine;
        private View positionLine;
        private View renderItemLine;
    }
}
