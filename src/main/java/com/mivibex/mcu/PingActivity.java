/*
 * Lets the user run a four-packet ping against a host typed into a text field and shows each
 * output line as it arrives. A click stores the host in the application's shared data, clears the
 * result view, disables the start button and calls ping. ping runs the command on a shared
 * background thread and reports through PingCallback, whose handlers switch to the UI thread with
 * runOnUiThread; onFinished turns the button back on. finish stops any running task, keeps a
 * non-empty host and saves the ping configuration before closing.
 */
package com.mivibex.mcu;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivibex.common.MCUSaveConfig;
import com.mivibex.service.MCUApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

public class PingActivity extends MainBaseActivity {
    /**
     * A single static single-thread executor serves all instances, so ping requests queue and run
     * one at a time, even across activity instances.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final String TAG = "PingActivity";
    private Toolbar systemSettingToolbar;
    private MCUApplication mcu;
    private EditText urlEdit;
    private TextView resultText;
    private Button startPingButton;

    @Override
    public void finish() {
        // pingTask stays null until the first click, so leaving without pinging skips the stop.
        if (pingTask != null) {
            pingTask.stop();
        }
        String url = urlEdit.getText().toString().trim();
        // Only non-empty text overwrites the stored URL, so clearing the field and leaving keeps
        // the last stored value.
        if (!TextUtils.isEmpty(url)) {
            mcu.getMcuShareDate().setPingUrl(url);
        }
        MCUSaveConfig.getInstance(this).savePingConfig();
        super.finish();
    }

    private PingTask pingTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping);
        systemSettingToolbar = findViewById(R.id.ping_relative_layout);
        setSupportActionBar(systemSettingToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mcu = (MCUApplication) getApplicationContext();
        urlEdit = findViewById(R.id.ping_url_edit_text);
        resultText = findViewById(R.id.ping_result_text);
        startPingButton = findViewById(R.id.ping_start_button);
        urlEdit.setText(mcu.getMcuShareDate().getPingUrl());
        startPingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = urlEdit.getText().toString().trim();
                if (TextUtils.isEmpty(url)) {
                    Log.i(TAG, "url is null");
                    return;
                }
                // Disabling the button before starting blocks a second overlapping request from
                // this screen; onFinished enables it again.
                startPingButton.setEnabled(false);
                mcu.getMcuShareDate().setPingUrl(url);
                resultText.setText("");
                // Each click replaces pingTask, so finish can only stop the most recent request.
                pingTask = ping(url, new PingCallback() {
                    @Override
                    public void onResult(String result) {
                        Log.i(TAG, "result=" + result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String old = resultText.getText().toString();
                                // Each line is appended after a newline; because the view was just
                                // cleared, the first output line is preceded by an empty line.
                                resultText.setText(old + "\n" + result);
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike onResult, this replaces the accumulated output with the
                                // error text.
                                resultText.setText("error：" + error);
                            }
                        });
                    }

                    @Override
                    public void onFinished() {
                        Log.i(TAG, "onFinished");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startPingButton.setEnabled(true);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * All three methods are called on the executor thread, not the UI thread.
     */
    public interface PingCallback {
        void onResult(String result);

        void onError(String error);

        void onFinished();
    }

    public interface PingTask {
        void stop();
    }

    /**
     * Returns at once with a handle; the command runs later on the executor. For example, ip
     * "example.com" builds the command "ping -c 4 example.com".
     */
    public static PingTask ping(String ip, PingCallback callback) {
        // An atomic reference lets the worker hand the process to stop(), which runs on another
        // thread.
        final AtomicReference<Process> processHolder = new AtomicReference<>();
        Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                Process process = null;
                BufferedReader reader = null;
                try {
                    String command = String.format("ping -c 4 %s", ip);
                    process = Runtime.getRuntime().exec(command);
                    // Publishing the process here is what lets stop() destroy it; before this
                    // point stop() can only cancel the future.
                    processHolder.set(process);

                    reader = new BufferedReader(
                            new InputStreamReader(process.getInputStream())
                    );
                    String line;

                    // 逐行读取
                    while ((line = reader.readLine()) != null) {
                        // 推送至回调
                        if (callback != null) {
                            callback.onResult(line);
                        }
                    }

                    // 处理错误流
                    int exitCode = process.waitFor();
                    if (exitCode != 0) {
                        BufferedReader errorReader = new BufferedReader(
                                new InputStreamReader(process.getErrorStream())
                        );
                        StringBuilder errorOutput = new StringBuilder();
                        while ((line = errorReader.readLine()) != null) {
                            errorOutput.append(line);
                        }
                        errorReader.close();

                        if (callback != null) {
                            callback.onError("Ping失败: " + errorOutput.toString());
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    if (callback != null) {
                        callback.onError("Ping被中断: " + e.getMessage());
                    }
                } finally {
                    // 确保资源释放
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        // The process is destroyed on every path, including a normal exit.
                        if (processHolder.get() != null) {
                            processHolder.get().destroy();
                        }
                    } catch (IOException e) {
                        // 忽略关闭异常
                    }
                    // Runs after any onResult or onError calls on every path through run, so the
                    // UI always gets its finish signal once the task has started.
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            }
        });
        return new PingTask() {
            @Override
            public void stop() {
                // cancel(true) interrupts a running worker; if the task is still queued it is
                // dropped, run never executes, and no callback fires.
                future.cancel(true);
                // Ending the child process closes its output, so a worker blocked in readLine
                // stops waiting.
                if (processHolder.get() != null) {
                    processHolder.get().destroy();
                }
            }
        };
    }
}
