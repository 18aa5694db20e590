/*
 * Lets the user pick people to add to an existing conference, whose ID arrives as the "confID"
 * intent extra, and sends one add request for each participant entry. onCreate registers this
 * activity with the application object and then runs initView, initData and initAction in that
 * order, because initData fills the user view that initView looks up. On OK, names from
 * DispatchUserActivity.addUserList become participants, and each is sent through IMControl. The
 * token each request returns is stored with its participant in the static addUserListForResult,
 * where the two static helpers find or remove entries by token.
 */
package com.mivibex.dispatch;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.jaeger.library.StatusBarUtil;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.bigwheel.util.BVHandlerUtils;
import com.mivibex.common.Utils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.entity.AddUserEntity;
import com.mivibex.dispatch.entity.PendingResponseUserStateEntity;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.dispatch.view.DispatchUserUiView;
import com.mivibex.mcu.MainBaseActivity;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserObserver;

import java.util.ArrayList;

/**
 * 派遣通信—群組設置中添加群組成員的類
 */
public class AddUserActivity extends MainBaseActivity implements View.OnClickListener{
	
	/**
	 * 通信成員集合类
	 * 用于存储需要添加群组的成员数据
	 */
	public static ArrayList<AddUserEntity> addUserListForResult = new ArrayList<AddUserEntity>();
	/**
	 * 标题栏（界面控件）
	 */
	private Toolbar addUserToolbar;
	/**
	 * 添加成员界面时，选中联系人主界面
	 * 主要用于显示搜索展示的联系人，以及已经被选中的联系人
	 */
    private DispatchUserUiView dispatchUserUiView;
    /**
     * 确定按钮
     */
    private Button btnOK;
    /**
     * 当前添加群组的会话ID
     * 获取当前通信对象信息
     */
    private String confID;
    /**
     * 当前添加成员的会话对象信息
     */
    private BVCU_Conf_Info confInfo;
    /**
     * mcu客户端全局变量
     */
    private MCUApplication mcu;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch_add_user);
        addUserToolbar = (Toolbar) findViewById(R.id.dispatch_add_user_activity_back_layout1);

        setSupportActionBar(addUserToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        StatusBarUtil.setColor(AddUserActivity.this,getResources().getColor(R.color.bw_main_title_bg),0);
        
        mcu = (MCUApplication) getApplicationContext();
        // Registration is undone in finish, so the application refers to this activity only while
        // it is open.
        mcu.setAddUserActivity(AddUserActivity.this);
        
        initView();
        initData();
        initAction();
    }
    @Override
    public void finish() {
    	// This also runs when initData closes the page early; initView has already run by then, so
    	// dispatchUserUiView is set.
    	mcu.setAddUserActivity(null);
    	dispatchUserUiView.setAlreadyExistedUserList(null);
    	super.finish();
    }
    /**
     * 初始化界面UI
     */
    private void initView(){
    	btnOK = (Button) findViewById(R.id.dispatch_add_user_activity_btn_ok);
    	dispatchUserUiView = (DispatchUserUiView) findViewById(R.id.dispatch_add_user_activity_user_view);
    	dispatchUserUiView.showBottomUI(false);
    }
    /**
     * 获取意图，保存当前的会话ID
     * 利用会话ID获取当前对话的会话对象
     * 将会话中已有的成员交给DispatchUserUiView，并更新列表
     * 
     */
    private void initData(){
    	// 获取会话对象信息，如果会话对象为空，关闭当前页面
    	confID = getIntent().getStringExtra("confID");
    	confInfo = PrimaryActivity.getConfInfoForID(confID);
    	// finish does not stop this method, so the return is what keeps a null confInfo from being
    	// dereferenced below.
    	if(confInfo == null){
    		finish();
    		return;
    	}
    	// Names already in the conference are handed to the view before updateList refreshes it.
    	for (BVCU_Conf_Participator_Info pInfo : confInfo.pParticipators){
    		dispatchUserUiView.getAlreadyExistedUserList().add(pInfo.szUserName);
    	}
    	dispatchUserUiView.updateList();
   
    }
    
    /**
     * 注册监听
     */
    private void initAction(){
    	btnOK.setOnClickListener(this);
    }
  
    public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home: {
            	finish();
                break;
            }
        }
        // Returns false in every case; the home arrow only closes the page.
        return false;
    }
    @Override
    public void onClick(View v) {
    	if(v.getId() == btnOK.getId()){
    		btnOK.startAnimation(Utils.getAnimation(100, 0, 0, 0, 50));
    		
    		ArrayList<BVCU_Conf_Participator_Info> pInfoList = new ArrayList<BVCU_Conf_Participator_Info>();
    		ArrayList<PendingResponseUserStateEntity> pList = new ArrayList<PendingResponseUserStateEntity>();
    		// Cleared on each confirm, so only the tokens from this confirm can be looked up
    		// afterwards.
    		addUserListForResult.clear();
    		for (UserEntity user : DispatchUserActivity.addUserList) {
				ArrayList<BVCU_UCFG_User_Online> onlineUserList = UserObserver.getUserOnlineListForUserName(user.getName());
				// A user with two online entries yields two participants, each with its device ID,
				// address and applier ID, plus two pending entries in state 0.
				if(onlineUserList != null && onlineUserList.size() > 0){
					for (BVCU_UCFG_User_Online userInfo : onlineUserList) {
						BVCU_Conf_Participator_Info pInfo = new BVCU_Conf_Participator_Info();
						pInfo.szID = userInfo.szDevID;
						pInfo.szUserName = user.getName();
						pInfo.szAddr = userInfo.szAddr;
						pInfo.iApplierID = userInfo.iApplierID;
						pInfoList.add(pInfo);
						
						PendingResponseUserStateEntity addUser = new PendingResponseUserStateEntity();
						addUser.setpInfo(pInfo);
						addUser.setState(0);
						pList.add(addUser);
					}
				}else{
					// 用户不在线时，只用客户端ID前缀和用户名添加
					BVCU_Conf_Participator_Info pInfo = new BVCU_Conf_Participator_Info();
					// An offline user gets only this ID prefix and a name, and no pending-response
					// entry.
					pInfo.szID = "CU_";
					pInfo.szUserName = user.getName();
					pInfoList.add(pInfo);
				}
			}
    		// The shared selection is emptied, so a later selection does not resend these users.
    		DispatchUserActivity.addUserList.clear();
    		// The pending-response list is updated before any add request is sent, and it holds
    		// only the online entries.
    		PrimaryActivity.updatePendingResponseList(confID, pList);
    		if(mcu.getNewMsgActivity() != null){
    			BVHandlerUtils.sendMessage(mcu.getNewMsgActivity().chatMsgHandler, NewMessageActivity.CHAT_MSG_PENDING_RESPONSE_UPDATE, confID);
    		}
    		for (BVCU_Conf_Participator_Info pInfo : pInfoList) {
    			// The returned token is the key that getPInfoForAddUserListToken and
    			// removeAddUserEntityForToken match against later.
    			int token = IMControl.confParticipatorAdd(confID, pInfo);
    			AddUserEntity addUser = new AddUserEntity();
    			addUser.setpInfo(pInfo);
    			addUser.setToken(token);
				addUserListForResult.add(addUser);
			}
    	  finish();
    	}

    }
    
    /**
     * 通过token值，获取添加的成员信息
     * 
     * @param token
     * @return
     */
    public static BVCU_Conf_Participator_Info getPInfoForAddUserListToken(int token){
    	// Linear search that returns the first entry with this token, or null when none matches.
    	for (AddUserEntity addUser : addUserListForResult) {
			if(token == addUser.getToken()){
				return addUser.getpInfo();
			}
		}
    	return null;
    }
    
    public static void removeAddUserEntityForToken(int token){
    	for (AddUserEntity addUser : addUserListForResult) {
			if(token == addUser.getToken()){
				// The break is required: continuing a for-each loop after removing from the
				// ArrayList would normally throw ConcurrentModificationException.
				addUserListForResult.remove(addUser);
				break;
			}
		}
    }
   
}
