/*
 * Hosts a conference list screen with push-to-talk on the volume-down key. While the key is held,
 * ConfSpeakPost is asked to start speaking and bSpeak records whether that succeeded; releasing
 * the key asks it to stop. The screen registers itself with the application object in onCreate and
 * clears that reference in finish. The handler and item click pass through without extra work.
 */
package com.mivibex.mcu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivibex.adapter.ConfListViewAdapter;
import com.mivibex.common.ConfListEntity;
import com.mivibex.common.SharedTools;
import com.mivibex.conf.ConfSpeakPost;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MainService;

import java.util.ArrayList;

public class ConfActivity extends MainBaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener{
    private LinearLayout backLayout;
    private ListView listView;
    private ArrayList<ConfListEntity> list;
    private ConfListViewAdapter adapter;
    private  MainService.Connection connection;
    private SharedTools sharedTools;
    private MCUApplication mcu;
    private ConfListEntity selectEntity = null;
    private long btnClickTime = 0;
    /**
     * True from a successful postStartSpeak until a successful postEndSpeak; it stops a new start
     * from being posted while the key auto-repeats.
     */
    private boolean bSpeak = false;
    private TextView speakText;

    public Handler handler = new Handler(){

        /* (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf);
        sharedTools = new SharedTools(this);

        mcu=(MCUApplication)getApplication();
        // Reset to null in finish, after super.finish.
        mcu.setConfActivity(this);
        connection = mcu.getConnection();

        initView();
        initData();
        initAction();
    }

    @Override
    public void finish() {
        super.finish();
        mcu.setConfActivity(null);
    }

    private void initView(){
        backLayout=(LinearLayout)findViewById(R.id.conf_layout2);
        listView=(ListView)findViewById(R.id.conf_listview);
        speakText = (TextView) findViewById(R.id.conf_list_speak_text);
    }

    private void initData(){

    }

    private void initAction(){
        backLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==backLayout.getId()){
            this.finish();
        }


    }


    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // A held key sends repeated down events. The flag makes only the first successful
                // one post a start, and a failed start leaves the flag false, so the next repeat
                // tries again.
                if(bSpeak == false){
                    if(ConfSpeakPost.getConfSpeakPostInstance().postStartSpeak()){
                        bSpeak = true;
                    }
                }else{
                    // While speaking, repeats are consumed unless the conference has not started,
                    // in which case the key falls back to default handling such as changing the
                    // volume.
                    if(!ConfSpeakPost.getConfSpeakPostInstance().getConfStart()){
                        return super.onKeyDown(keyCode, event);
                    }
                }

                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // The release is consumed while speaking; if postEndSpeak fails, bSpeak stays true
                // and the next release tries again. When not speaking, the default handling
                // applies.
                if(bSpeak){
                    if(ConfSpeakPost.getConfSpeakPostInstance().postEndSpeak()){
                        bSpeak = false;
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

    }

}
