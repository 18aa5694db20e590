/*
 * Dialog-styled activity that explains an HTTP API connection problem. onCreate takes the
 * application objects, then initData reads the chosen HTTP type, the configured URLs and which of
 * HTTP and HTTPS are reachable from HttpApiManager. When both work or the user is not logged in it
 * closes at once; when only one works it offers the type choice; when neither works it shows the
 * URLs. initAction wires the close button, which can store a "don't remind again" choice, and the
 * type item.
 */
package com.mivibex.mcu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivibex.adapter.BVCU_CMSCFG_HttpApi;
import com.mivibex.common.HttpApiManager;
import com.mivibex.service.MCUApplication;
import com.mivibex.service.MPUApplication;
import com.mivibex.view.DetailSettingItem;

public class HttpApiErrorDialog extends MainBaseActivity {
    private boolean httpEnable;
    private boolean httpsEnable;
    private DetailSettingItem httpTypeSetting;
    private TextView detailText;
    private TextView httpText;
    private CheckBox notShowAgainCb;
    private Button closeBtn;
    private MCUApplication mcu;
    private MPUApplication mpu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_http_api_error);
        mcu = (MCUApplication) getApplication();
        mpu = mcu.getMPUApplication();
        initView();
        initData();
        initAction();
    }

    private void initView() {
        detailText = findViewById(R.id.detail_text);
        httpText = findViewById(R.id.http_address_text);
        httpTypeSetting = findViewById(R.id.http_type_detail_setting);
        notShowAgainCb = findViewById(R.id.not_show_again_checkbox);
        closeBtn = findViewById(R.id.close_btn);
    }

    private void initData() {
        int type = mpu.getMpuShareDate().getHttpType();
        // 2: 自动, 1: https
        if (type == 2) {
            httpTypeSetting.setDetail(getString(R.string.auto));
        } else if (mpu.getMpuShareDate().getHttpType() == 1) {
            httpTypeSetting.setDetail("https");
        } else {
            httpTypeSetting.setDetail("http");
        }

        // The HTTP and HTTPS URLs are joined with a newline only when both exist; if neither
        // exists the text view keeps its layout text.
        StringBuilder buffer = new StringBuilder();
        HttpApiManager manager = HttpApiManager.getInstance();
        BVCU_CMSCFG_HttpApi httpApi = manager.getHttpApi();
        if (httpApi != null) {
            if (httpApi.szHttpUrl != null) {
                buffer.append(httpApi.szHttpUrl);
            }
            if (httpApi.szHttpsUrl != null) {
                if (buffer.length() > 0) {
                    buffer.append("\n");
                }
                buffer.append(httpApi.szHttpsUrl);
            }
        }
        if (buffer.length() > 0){
            httpText.setText(buffer.toString());
        }

        httpEnable = manager.isHttpEnable();
        httpsEnable = manager.isHttpsEnable();
        // && binds before ||, so this closes when both protocols work, or whenever the user is not
        // logged in.
        if (httpEnable && httpsEnable || !mcu.getMcuShareDate().isLogin()){
            // finish() only schedules closing, so the rest of initData and initAction still run.
            finish();
        } else if (httpEnable || httpsEnable){
            //只有一个可用，让用户选择要连接哪一个。
            httpText.setVisibility(View.GONE);
            httpTypeSetting.setVisibility(View.VISIBLE);
            // The detail text names the disabled protocol: HTTP working means HTTPS is
            // unavailable, and the other way round.
            if(httpEnable){
                detailText.setText(R.string.HttpsDisableDetail);
            } else {
                detailText.setText(R.string.HttpDisableDetail);
            }
        } else {
            if (buffer.length() > 0) {
                httpText.setVisibility(View.VISIBLE);
            }
            httpTypeSetting.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        // The checkbox appears only when the caller passes showAgain as true; a missing intent or
        // extra counts as false.
        boolean showAgain = intent == null ? false : intent.getBooleanExtra("showAgain", false);
        if (showAgain){
            notShowAgainCb.setVisibility(View.VISIBLE);
        } else {
            notShowAgainCb.setVisibility(View.GONE);
        }
    }

    private void initAction() {
        closeBtn.setOnClickListener(v -> {
            // The choice is only recorded when the checkbox was shown; the stored value is its
            // inverse, so checking "not show again" saves false to both the shared data and the
            // "mcp.show.http.remind" preference.
            if(notShowAgainCb.getVisibility() == View.VISIBLE){
                //记录是否继续提醒http
                boolean newRemind = !notShowAgainCb.isChecked();
                mpu.getMpuShareDate().setShowHttpRemind(newRemind);
                mcu.getSharedTools().setShareBoolean("mcp.show.http.remind", newRemind);
            }
            finish();
        });

        httpTypeSetting.setOnClickListener(v -> {
            // HttpApiManager handles the click and receives the item so it can update what it
            // shows.
            HttpApiManager.getInstance().onHttpTypeSettingClick(this, httpTypeSetting);
        });

    }


}
