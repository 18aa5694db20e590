/*
 * Inflates a recording indicator holding a time text, a mark image and a status icon, and shows or
 * hides them according to the record type. Each recordVisibility call registers this view with
 * RecordViewTime, which writes the elapsed time into the text.
 */
package com.mivibex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivibex.mcu.R;

public class RecordView extends RelativeLayout {
    private TextView textView;
    private Context context;
    private ImageView imageView;
    public static final int TYPE_NORMAL_RECORD = 1;
    public static final int TYPE_MARK_RECORD = 2;
    public static final int TYPE_PRE_RECORD = 0;
    private ImageView recordImageView;


    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.record_time,this,true);

        this.context = context;

        initView();

    }
    private void initView(){
        textView = findViewById(R.id.record_time_txt);
        imageView = findViewById(R.id.mark_record_image);
        recordImageView = findViewById(R.id.record_time_imge);
        initDate();
    }

    public void recordVisibility(boolean visibility, int type){
        // Registering also writes the current counter value into the text at once.
        RecordViewTime.setRecordView(this);

        // Normal and pre-record types show or hide the whole view; the mark type only toggles the
        // mark image, and any other type changes nothing beyond the registration.
        if (type == TYPE_NORMAL_RECORD){
            if(visibility){
                setVisibility(View.VISIBLE);
            }else{
                setVisibility(View.GONE);
            }
        }else if (type == TYPE_PRE_RECORD){
            if(visibility){
                setVisibility(View.VISIBLE);
                // The label stays until RecordViewTime next writes the time into the text.
                textView.setText(R.string.pre_record);
            }else{
                setVisibility(View.GONE);
            }
        }else if (type == TYPE_MARK_RECORD){
            if(visibility){
                imageView.setVisibility(View.VISIBLE);
            }else{
                imageView.setVisibility(View.GONE);
            }
        }

    }

    public void setTextSize(float size){
        textView.setTextSize(size);
    }

    public void setText(String text){
        textView.setText(text);
    }

    private void initDate() {

    }

    /**
     * The status icon is picked by hidden mode each time, replacing whichever drawable was set
     * before.
     */
    public void setImageView(boolean hiddenMode){
        if (hiddenMode){
            recordImageView.setImageDrawable(getResources().getDrawable(R.drawable.hidden_mode_video));
        }else {
            recordImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_recording_indicator));
        }
    }


}
