/*
 * Searches the dispatch user tree for contacts whose names contain the typed text, and lists the
 * matches. The full node list is borrowed from the dispatch activity held by the application.
 * showNodes is the only list given to the adapter, so every search clears and refills it and then
 * notifies the adapter. A search runs only when the keyboard's search action fires, and the cancel
 * icon empties both the box and the results. Tapping a result opens UserInfoActivity with the user
 * ID cut from the node's display name.
 */
package com.mivibex.dispatch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.dispatch.adapter.UserSearchAdapter;
import com.mivibex.dispatch.tree.Node;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 集群搜索联系人Activity
 */

public class DispatchUserSearchActivity extends MainBaseActivity implements View.OnClickListener{

    private static final String TAG = "UserSearchActivity";

    private Toolbar dispatchUserSearchToolbar; //标题栏
    private EditText userSearchEdit; //搜索框
    private ImageView searchCancel; //删除搜索框信息
    private ListView userListView; //用户列表

    /**
     * Source for every search; only showNodes is ever changed here.
     */
    private List<Node> nodes; //所有用户信息
    private UserSearchAdapter userSearchAdapter;
    /**
     * Created at field initialisation so the adapter built in initData holds this same list
     * object; it is cleared and refilled in place, never reassigned.
     */
    private List<Node> showNodes = new ArrayList<>(); //搜索结果

    private MCUApplication mcu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch_user_search);

        StatusBarUtil.setColor(DispatchUserSearchActivity.this, getResources().getColor(R.color.bw_main_title_bg), 0);

        mcu = (MCUApplication)getApplicationContext();

        dispatchUserSearchToolbar = (Toolbar)findViewById(R.id.dispatch_activity_search_toolbar);
        setSupportActionBar(dispatchUserSearchToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false); //去掉标题栏
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //显示返回键

        initView();
        // initData needs the list view found by initView, and initAction needs the adapter made by
        // initData, so this order must hold.
        initData();
        initAction();
    }

    //初始化组件
    private void initView(){
        searchCancel = (ImageView)findViewById(R.id.search_cancel_image_btn);
        userSearchEdit = (EditText)findViewById(R.id.user_name_search_edit);
        userListView = (ListView)findViewById(R.id.user_list_view_id);

    }

    //初始化数据
    private void initData(){
        nodes = mcu.getDispatchActivity().getUserNodes();
        userSearchAdapter = new UserSearchAdapter(showNodes, DispatchUserSearchActivity.this);
        userListView.setAdapter(userSearchAdapter);

    }

    //设置动作
    private void initAction(){
        userSearchEdit.addTextChangedListener(new EditChangedListener());
        userSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean flag = false;
                // Only the search action is handled; returning false for other actions or blank
                // text leaves the event to default handling.
                if(i == EditorInfo.IME_ACTION_SEARCH){
                    // Blank or whitespace-only text leaves the previous results in place; the
                    // match below uses the untrimmed text, so "Li " only matches names containing
                    // that trailing space.
                    if(!userSearchEdit.getText().toString().trim().equals("")){
                        flag = true;
                        showNodes.clear();
                        for(int j = 0; j < nodes.size(); j++){
                            // The match is a case-sensitive substring test, and only leaf nodes
                            // are kept, so group nodes with matching names are skipped.
                            if(nodes.get(j).getName().contains(userSearchEdit.getText().toString()) && nodes.get(j).isLeaf()){
                                showNodes.add(nodes.get(j));
                            }
                        }
                        // The adapter is notified in both branches, so an empty result also clears
                        // rows left from an earlier search.
                        if(showNodes.size() == 0){ //搜索为空
                            userSearchAdapter.notifyDataSetChanged();
                            ToastUtils.showToast(DispatchUserSearchActivity.this, getString(R.string.no_search_result));
                        }
                        else{
                            userSearchAdapter.notifyDataSetChanged();
                        }
                    }
                }
                return flag;
            }
        });

        searchCancel.setOnClickListener(this);

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DispatchUserSearchActivity.this, UserInfoActivity.class);
                // The ID is the last bracketed part of the name: "Alice[1001]" splits into "Alice"
                // and "1001]", and dropping the final character of the last piece gives "1001".
                String str[] = showNodes.get(i).getName().split("\\[");
                String userID = str[str.length - 1].substring(0, str[str.length - 1].length() - 1);
                intent.putExtra("userName", userID);
                startActivity(intent);
            }
        });
    }

    //点击返回按钮时,直接关闭Activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        // Returns true for every item, so the menu event is always consumed here.
        return true;
    }

    @Override
    public void onClick(View view) {
        // The text watcher only ever shows the cancel icon, so it is hidden here; the results are
        // emptied as well so the list matches the empty box.
        if(view.getId() == searchCancel.getId()){
            userSearchEdit.setText("");
            searchCancel.setVisibility(View.GONE);
            //清空显示数据
            showNodes.clear();
            userSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the cancel icon once the text is non-empty and never hides it.
     */
    class EditChangedListener implements TextWatcher{
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the sequence passed in before the edit so that afterTextChanged can test its
            // length.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(temp.length() > 0){
                searchCancel.setVisibility(View.VISIBLE);
            }
        }
    }
}
