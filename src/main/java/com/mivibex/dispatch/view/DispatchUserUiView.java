/*
 * Shows a two-page user picker as a custom RelativeLayout: one page holds a tree of all users
 * grouped by user group, and the other holds a pinyin-sorted list of online users with a letter
 * side bar. Both lists are built from UserObserver, either at construction or by a main-thread
 * handler that polls every 500 ms until the user query is ready. EventBus messages, received while
 * the view is attached, update online state or trigger a rebuild. Checking users fills the shared
 * static DispatchUserActivity.addUserList and the group-name field, and the call and message
 * buttons turn that selection into a conference request through IMControl.confCreate. A long press
 * can open a popup whose check boxes start or end a talk session with a device.
 */
package com.mivibex.dispatch.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Participator_Info;
import com.mivibex.adapter.BVCU_DialogControlParam;
import com.mivibex.adapter.BVCU_DialogControlParam_Render;
import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.adapter.BVCU_DialogParam;
import com.mivibex.adapter.BVCU_DialogTarget;
import com.mivibex.adapter.BVCU_UCFG_User;
import com.mivibex.adapter.BVCU_UCFG_UserGroup;
import com.mivibex.adapter.BVCU_UCFG_User_Online;
import com.mivibex.adapter.ViewPagerAdapter;
import com.mivibex.bigwheel.log.BVLog;
import com.mivibex.bigwheel.ui.ZoomOutPageTransformer;
import com.mivibex.bigwheel.util.BVCommonUtils;
import com.mivibex.bigwheel.util.BVTimeUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SharedTools;
import com.mivibex.common.Utils;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.conf.ConfUtils;
import com.mivibex.conf.IMControl;
import com.mivibex.dispatch.DefaultGroupSettingActivity;
import com.mivibex.dispatch.DispatchUserActivity;
import com.mivibex.dispatch.UserInfoActivity;
import com.mivibex.dispatch.adapter.MyTreeListViewAdapter;
import com.mivibex.dispatch.entity.GroupNodeIDEntity;
import com.mivibex.dispatch.entity.MyNodeBean;
import com.mivibex.dispatch.entity.UserEntity;
import com.mivibex.dispatch.entity.UserListUnloadedEntity;
import com.mivibex.dispatch.tree.Node;
import com.mivibex.dispatch.tree.TreeListViewAdapter;
import com.mivibex.dispatch.view.sortlist.CharacterParser;
import com.mivibex.dispatch.view.sortlist.PinyinComparator;
import com.mivibex.dispatch.view.sortlist.SideBar;
import com.mivibex.dispatch.view.sortlist.SortAdapter;
import com.mivibex.dispatch.view.sortlist.SortModel;
import com.mivibex.framework.features.DeviceManager;
import com.mivibex.framework.features.IUIFeature;
import com.mivibex.mcu.PrimaryActivity;
import com.mivibex.mcu.R;
import com.mivibex.service.AudioHelper;
import com.mivibex.service.MCUApplication;
import com.mivibex.usermanager.UserInfoTree;
import com.mivibex.usermanager.UserObserver;
import com.mivibex.usermanager.UserRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DispatchUserUiView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
		SortAdapter.OnSortAdapterCheckedChangeListener, DispatchUserPopwindow.OnPopwindowClick {
	private static final String TAG = "DispatchUserUiView";
	/**
	 * The only message code the handler processes. Whether one is queued also serves as the
	 * "rebuild pending" flag checked by onEvent, updateList and pull-to-refresh, so at most one
	 * poll chain runs at a time.
	 */
	private static final int REFRESH_UI = 1001;

	public MyTreeListViewAdapter<MyNodeBean> adapter;
	/**
	 * The tree node with id n is stored at index n-1. Ids are handed out in order starting at 1
	 * for the root, and the click and check handlers convert a node id back to a list index with
	 * id-1.
	 */
	public List<MyNodeBean> mDatas = new ArrayList<>();//adapter的所有数据
	public ListView onlineUserListView;
	public ListView allUserListView;
	private Button allUserBtn;
	private Button onlineUserBtn;
	private LinearLayout userBtnLayout;

	/** 在线uesr */
	private TextView xuanfaText;
	private RelativeLayout titleLayout;
	private TextView dialog;
	private SideBar sideBar;
	private LinearLayout xuanfuLayout;
	private SortAdapter sortAdapter;
	/**
	 * After initData this same list instance backs sortAdapter, so later code clears and refills
	 * it in place rather than assigning a new list.
	 */
	private ArrayList<SortModel> onlineUserDataList;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	private Button callBtn;
	private Button messageBtn;
	private LinearLayout bottomBtnLayout;
	private EditText groupNameEdit;
	private ImageView groupNameDelImage;

	private ViewPager mViewPager;
	private ViewPagerAdapter mAdapter;

	private DispatchUserPopwindow popup;

	private SharedTools sharedTools;
	private Context context;
	private View viewAllUser;
	private View viewOnlineUser;
	private ArrayList<View> views;
	/**
	 * Holds -1 until the first onScroll, so the first call always resets the floating letter
	 * header.
	 */
	private int lastFirstVisibleItem = -1;
	/**
	 * 0 is the all-users page and 1 is the online page. onPageSelected sets it, and onClick reads
	 * it to decide whether the selection must be rebuilt from the online list.
	 */
	public int pageIndex = 0;
	/**
	 * Net count of check toggles on the online page. It is reset on every page change, and once it
	 * drops to zero or below the group name is cleared.
	 */
	private int onlineListCheckCount = 0;

	private boolean isDispatchUserUI;
	private boolean itemOnClickable;
	private boolean isShowItemBottom;
	private boolean isFullCallUI;
	/**
	 * When false, addListAction attaches users directly under their group. When true, users are
	 * deferred into unloadedList and appended after all groups by addListActionForUser.
	 */
	private boolean priorityDisplayGroup = false;//默认显示组和所有用户

	private CheckBox checkBoxPPT, checkBoxShout;
	private PopupWindow popupLongWindow;

	private MCUApplication mcu;
	private UserListClickListener listClickListener;

	/**
	 * Holds user ids left out of both lists. The setter may replace it with another list or with
	 * null, so every check also tests for null.
	 */
	private ArrayList<String> alreadyExistedUserList = new ArrayList<>();
	private ArrayList<UserListUnloadedEntity> unloadedList = new ArrayList<>();
	/**
	 * Maps a group id to the tree node id given to that group, so a subgroup can find its parent
	 * node.
	 */
	private ArrayList<GroupNodeIDEntity> groupNodeIDList = new ArrayList<>();
	/**
	 * cNodeId is the next id to assign, and pNodeId is the parent for nodes being added. Their
	 * starting values of 2 and 1 follow from the root node taking id 1.
	 */
	private int cNodeId = 2, pNodeId = 1;

	private SwipeRefreshLayout allUserRefresh;

	/**
	 * 0 orders the online list by user id and 1 by user name. Only changeSortMethod uses it.
	 */
	private int sortIndex = 0;
	/**
	 * Counts polls made while the user query is not ready. The limit of 120 polls at 500 ms each
	 * gives about 60 seconds before the spinner is stopped.
	 */
	private int refreshCount;
	private String defGroupName;

	/**
	 * Order matters here: initView finds the views, initData creates the adapters including
	 * sortAdapter, and initAction then attaches listeners to them.
	 */
	public DispatchUserUiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.dispatch_user_view, this, true);
		this.context = context;
		mcu = (MCUApplication) context.getApplicationContext();
		sharedTools = mcu.getSharedTools();

		initView();
		initData();
		initAction();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The guard prevents a second EventBus registration when the view is attached again while
		// still registered.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering on detach stops events from reaching a view that is no longer on screen.
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Runs on the main thread. Types 27 and 1502 only redraw the tree, and 501 carries one
	 * online-status record. Type 402 rebuilds with a spinner, and 401 only clears the lists.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventBusMessage message) {
		switch (message.getMessageType()) {
			case 27:
			case 1502:
				adapter.notifyDataSetChanged();
				break;
			case 501:
				BVCU_UCFG_User_Online userOnline = (BVCU_UCFG_User_Online) message.getObjectArray()[0];
				// Status 1 adds the user to the online list, provided the target index passes show
				// and the id is not excluded. Any other status removes the user.
				if (userOnline.iStatus == 1) {
					if (show(userOnline.iTargetIndex) && (alreadyExistedUserList == null ||
							!alreadyExistedUserList.contains(userOnline.sUserId))) {
						addUser(userOnline, onlineUserDataList);
					}
				} else {
					// removeUser leaves the list unchanged when the id appears twice, or when the
					// entry belongs to the logged-in user.
					removeUser(userOnline.sUserId, onlineUserDataList);
				}
				// The list is re-sorted after each single add or remove, so it stays in pinyin
				// order without a full rebuild.
				Collections.sort(onlineUserDataList, pinyinComparator);
				sortAdapter.notifyDataSetChanged();
				updateSideBar();

				// The tree is updated as well, so the online indicator on the matching user node
				// follows the same event.
				allUserChangeOnlineState(userOnline);
				break;
			case 402:
				// The spinner is turned on even when a rebuild is already queued. That queued
				// rebuild turns it off again.
				allUserRefresh.setRefreshing(true);
				if (!handler.hasMessages(REFRESH_UI)) {
					reSetUi();
					handler.sendEmptyMessageDelayed(REFRESH_UI, 500);
				}
				break;
			case 401:
				// Clears both lists and resets the counters without scheduling a rebuild, so the
				// lists stay empty until a later refresh.
				reSetUi();
				break;
		}
	}

	/**
	 * Appends 1, 2, and so on to the localized group prefix until PrimaryActivity.isConfCreated
	 * reports the name free. For example, if prefix+"1" and prefix+"2" exist, it returns
	 * prefix+"3". The loop continues for as long as the names it tries are taken.
	 */
	private String defaultGroupName() {
		int index = 1;
		while (true) {
			String name = context.getString(R.string.Dispatch_group);
			name += index;
			if (PrimaryActivity.isConfCreated(name)) {
				index++;
			} else {
				return name;
			}
		}
	}

	private void initView() {
		LayoutInflater mInflater = LayoutInflater.from(context);
		userBtnLayout = (LinearLayout) findViewById(R.id.pager_btn_layout);

		allUserBtn = (Button) findViewById(R.id.all_user_btn);
		onlineUserBtn = (Button) findViewById(R.id.online_user_btn);

		mViewPager = (ViewPager) findViewById(R.id.dispatch_activity_user_page);
		callBtn = (Button) findViewById(R.id.dispatch_activity_user_bottom_call_btn);
		messageBtn = (Button) findViewById(R.id.dispatch_activity_user_bottom_message_btn);
		bottomBtnLayout = (LinearLayout) findViewById(R.id.dispatch_activity_user_bottom_layout);
		groupNameEdit = (EditText) findViewById(R.id.dispatch_activity_user_edit);
		groupNameDelImage = (ImageView) findViewById(R.id.login_image_delete);

		// Both pages are inflated without a parent so that ViewPagerAdapter can attach them later.
		viewAllUser = mInflater.inflate(R.layout.dispatch_user_activity_page_all_user, null);

		allUserListView = (ListView) viewAllUser.findViewById(R.id.dispatch_activity_user_listview);

		//用户列表添加下拉刷新
		allUserRefresh = (SwipeRefreshLayout) viewAllUser.findViewById(R.id.dispatch_activity_user_refresh_layout);
		// Pull-to-refresh lives on the all-users page only. Its listener is set in initAction.
		allUserRefresh.setColorSchemeColors(getResources().getColor(R.color.bw_main_button_bg));

		viewOnlineUser = mInflater.inflate(R.layout.dispatch_user_activity_page_online_user, null);
		onlineUserListView = (ListView) viewOnlineUser.findViewById(R.id.dispatch_user_activity_online_user_country_lvcountry);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		xuanfuLayout = (LinearLayout) viewOnlineUser.findViewById(R.id.dispatch_user_activity_online_user_top_layout);
		xuanfaText = (TextView) viewOnlineUser.findViewById(R.id.dispatch_user_activity_online_user_top_char);
		sideBar = (SideBar) viewOnlineUser.findViewById(R.id.dispatch_user_activity_online_user_sidrbar);
		dialog = (TextView) viewOnlineUser.findViewById(R.id.dispatch_user_activity_online_user_dialog);
		sideBar.setTextView(dialog);
		// The side bar is shown unless the UI feature flag is set false, and the flag defaults to
		// true.
		boolean isCustmizeVisible = DeviceManager.getUIGlobalFeature(IUIFeature.DispatchUserUiView_sideBar_setVisibility, true);
		sideBar.setVisibility(isCustmizeVisible ? VISIBLE : GONE);
	}

	/**
	 * Only records whose target index is 0 are listed. The same test filters groups, users and
	 * online records.
	 */
	private boolean show(int iTargetIndex) {
		//通信联&&子联
		return iTargetIndex == 0;
	}

	/**
	 * Walks the user tree depth first and appends nodes to mDatas. A subtree with a non-empty
	 * parent id that passes show becomes a group node, and its users follow it as leaves, then its
	 * child trees are walked. For example: root 1, top-level group gets id 2, its users get ids 3
	 * and 4, and a subgroup gets id 5 with its parent found as 2 through groupNodeIDList.
	 */
	private void addListAction(UserInfoTree tree) {
		//tree为子树
		if (tree.getUsers() != null) {
			if (tree.getParentId() != null && !tree.getParentId().equals("")) {
				//tree不为跟树
				BVCU_UCFG_UserGroup group = UserObserver.getUserGroupNameForID(tree.getParentId());
				if (group != null && show(group.iTargetIndex)) {
					//如果组属于通信联 || (组属于子联 && 子联全选)
					if (!group.sParentId.equals("")) {
						//为子组
						int parentNodeId = getNodeIDForName(group.sParentId);
						// When the parent group has no node yet, the lookup returns -1 and pNodeId
						// keeps its current value.
						if (parentNodeId != -1) pNodeId = parentNodeId;
					} else {
						//顶级组
						pNodeId = 1;
					}
					MyNodeBean node;
					//group为组节点
					node = new MyNodeBean(cNodeId, pNodeId, group.sName, tree.getParentId(), null);
					mDatas.add(node);
					GroupNodeIDEntity entity = new GroupNodeIDEntity();
					entity.setName(tree.getParentId());
					entity.setId(cNodeId);
					groupNodeIDList.add(entity);
					// The group becomes the parent for the users that follow, and the counter
					// moves past the group's own id.
					pNodeId = cNodeId++;
				}
			}

			if (priorityDisplayGroup) {//优先显示组
				//存储无需优先显示的组及其包含的用户信息，待已有的组和用户显示完成后再显示
				UserListUnloadedEntity entity = new UserListUnloadedEntity();
				// The deferred entry stores the parent node id now, because pNodeId will have
				// changed by the time addListActionForUser runs.
				entity.setpNodeID(pNodeId);
				entity.setUserList(tree.getUsers());
				unloadedList.add(entity);
			} else {//优先显示组内人员再显示组的名字
				for (BVCU_UCFG_User g : tree.getUsers()) {
					UserEntity entity = null;
					MyNodeBean node = null;
					//如果要显示的用户属于通信联 || (显示的用户属于子联 && 子联全选) &&已经存在的不用显示
					if (show(g.iTargetIndex)) {
						// Excluded user ids are skipped before any id is consumed, so the
						// remaining nodes keep consecutive ids.
						if (alreadyExistedUserList != null && alreadyExistedUserList.size() > 0 &&
								alreadyExistedUserList.contains(g.sId)) {
							continue;
						}
						entity = new UserEntity();
						entity.setName(g.sId);
						BVCU_UCFG_User_Online online = UserObserver.getUserOnlineForUserName(g.sId);
						entity.setUserOnline(online);
						//如果node为用户节点
						if (g.sName == null || g.sName.equals("")) {
							node = new MyNodeBean(cNodeId, pNodeId, "[" + g.sId + "]", g.sId, entity);
						} else {
							node = new MyNodeBean(cNodeId, pNodeId, g.sName + " [" + g.sId + "]", g.sId, entity);
						}
						mDatas.add(node);
						cNodeId++;
					}
				}
			}

			// Child trees are walked after this group's users, so a group's own users come before
			// its subgroups in mDatas.
			if (tree.getChildTrees() != null) {
				for (UserInfoTree t : tree.getChildTrees()) {
					addListAction(t);
				}
			}
		} else {
			//resultActionTree.getUsers()==null
			if (tree.getParentId() != null) {
				//处理特殊死组的情况
				BVCU_UCFG_UserGroup group = UserObserver.getUserGroupNameForID(tree.getParentId());
				if (group != null && show(group.iTargetIndex)) {
					//如果组属于通信联 || (组属于子联 && 子联全选)
					if (!group.sParentId.equals("")) {
						//为子组
						int parentNodeId = getNodeIDForName(group.sParentId);
						if (parentNodeId != -1) pNodeId = parentNodeId;
					} else {
						//顶级组
						pNodeId = 1;
					}
					MyNodeBean node;
					//group为组节点
					node = new MyNodeBean(cNodeId, pNodeId, group.sName, tree.getParentId(), null);
					mDatas.add(node);
					GroupNodeIDEntity entity = new GroupNodeIDEntity();
					entity.setName(tree.getParentId());
					entity.setId(cNodeId);
					groupNodeIDList.add(entity);
					pNodeId = cNodeId++;
				}
			}
			if (tree.getChildTrees() != null) for (UserInfoTree t : tree.getChildTrees())
				addListAction(t);
		}

	}

	/**
	 * 关于未显示的组及该组内人员的显示问题
	 */
	private void addListActionForUser() {
		if (unloadedList != null && unloadedList.size() != 0) {
			for (UserListUnloadedEntity entity1 : unloadedList) {
				for (BVCU_UCFG_User g : entity1.getUserList()) {
					UserEntity entity = null;
					MyNodeBean node = null;
					//如果要显示的用户属于通信联 || (显示的用户属于子联 && 子联全选)
					if (show(g.iTargetIndex)) {
						entity = new UserEntity();
						entity.setName(g.sId);
						BVCU_UCFG_User_Online online = UserObserver.getUserOnlineForUserName(g.sId);
						entity.setUserOnline(online);
						//如果node为用户节点
						if (g.sName == null || g.sName.equals("")) {
							node = new MyNodeBean(cNodeId, entity1.getpNodeID(), "[" + g.sId + "]", g.sId, entity);
						} else {
							node = new MyNodeBean(cNodeId, entity1.getpNodeID(), g.sName + " [" + g.sId + "]", g.sId, entity);
						}
						mDatas.add(node);
						cNodeId++;
					}
				}
			}
			unloadedList.clear();
		}
	}

	private void initData() {
		views = new ArrayList<View>();
		mAdapter = new ViewPagerAdapter(views);
		views.add(viewAllUser);
		// The online page and the page buttons appear only when neither the main nor the map
		// activity exists. Otherwise the pager holds just the all-users page.
		if (mcu.getMainActivity() == null && mcu.getMapActivity() == null) {
			views.add(viewOnlineUser);
			userBtnLayout.setVisibility(View.VISIBLE);
		}
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(1);
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

		updatePagerBtnState(1);
		defGroupName = defaultGroupName();
		Log.d("MCU", "defGroupName " + defGroupName);
		// When the user query is ready, both lists are built immediately. Otherwise the spinner is
		// shown and a REFRESH_UI poll is queued, relying on the field initial values of cNodeId
		// and pNodeId.
		if (UserObserver.userQueryReady()) {
			UserInfoTree tree = UserObserver.getUserInfoTree();
			mDatas.add(new MyNodeBean(1, 0, context.getString(R.string.Dispatch_contacts), "server_server", null));
			addListAction(tree);
			addListActionForUser();

			onlineUserDataList = getUserOnlineList(UserObserver.getAllUserOnlines());
			Collections.sort(onlineUserDataList, pinyinComparator);
			EventBus.getDefault().post(new EventBusMessage(702));
		} else {
			allUserRefresh.setRefreshing(true);
			handler.sendEmptyMessageDelayed(REFRESH_UI, 500);
		}
		// Runs in both branches, so the tree list always has an adapter, even an empty one, before
		// any click.
		setAdapter();

		// Ensures a non-null list exists before SortAdapter is given it, because the same instance
		// is shared afterwards.
		if (onlineUserDataList == null) {
			onlineUserDataList = new ArrayList<SortModel>();
		}
		sortAdapter = new SortAdapter(context, onlineUserDataList);
		onlineUserListView.setAdapter(sortAdapter);

		updateSideBar();
	}

	/**
	 * Creates a new tree adapter over mDatas each time it is called. Settings applied to the
	 * previous adapter, such as hidden check boxes, are therefore lost and must be applied again
	 * by the caller.
	 */
	private void setAdapter() {
		try {
			adapter = new MyTreeListViewAdapter<MyNodeBean>(allUserListView, context, mDatas, 1, false);
			adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					// Clicks act only on leaves and only when clicks are enabled. Without a main,
					// map or preview activity a click opens user info, and otherwise it goes to
					// userListItemClick.
					if (itemOnClickable) {
						if (node.isLeaf()) {
							if (mcu.getMainActivity() == null && mcu.getMapActivity() == null && mcu.getPreviewVideoVerticalActivity() == null) {
								int nodeId = node.getId();
								// Relies on the mDatas invariant that node id n is stored at index
								// n-1.
								int tempPosition = nodeId - 1;
								Intent userInfoIntent = new Intent(context, UserInfoActivity.class);
								// The root placeholder carries the user name "server_server", so a
								// leaf root opens no user info.
								if (!mDatas.get(tempPosition).getUserName().equals("server_server")) {
									userInfoIntent.putExtra("userName", mDatas.get(tempPosition).getUserName());
									context.startActivity(userInfoIntent);
								}
							} else {
								userListItemClick(node);
							}
						}
					}
				}

				@Override
				public void onLongClick(View v, Node node, int position) {
					// With the map activity present, the device id goes to the listener. With the
					// main activity present, a long press closes an open popup, or opens one for
					// the device if none is showing.
					if (itemOnClickable) {
						if (node.isLeaf() && node.getObject() != null) {
							UserEntity userEntity = (UserEntity) node.getObject();
							if (mcu.getMapActivity() != null) {
								if (listClickListener != null) {
									if (userEntity.getUserOnline() != null) {
										if (!TextUtils.isEmpty(userEntity.getUserOnline().szDevID)) {
											listClickListener.onLongClick(userEntity.getUserOnline().szDevID);
										}
									}
								}
							} else if (mcu.getMainActivity() != null) {
								if (userEntity.getUserOnline() != null) {
									if (!TextUtils.isEmpty(userEntity.getUserOnline().szDevID)) {
										if (popupLongWindow != null) {
											popupLongWindow.dismiss();
											popupLongWindow = null;
										} else {
											showPopupLongWindow(v, userEntity.getUserOnline().szDevID);
										}
									}
								}
							}
						}
					}
				}

				// Rebuilds the shared selection from every selected leaf that carries a user
				// entity. The display name is the label text before "[", so "Ann [u7]" gives "Ann
				// " with its trailing space.
				@Override
				public void onCheckChange(Node node, int position, List<Node> totalSelectedNodeList) {
					DispatchUserActivity.addUserList.clear();

					for (Node n : totalSelectedNodeList) {
						int nodeId = n.getId();
						int tempPosition = nodeId - 1;
						if (n.isLeaf() && mDatas.get(tempPosition).getUserEntity() != null) {
							String[] names = mDatas.get(tempPosition).getName().split("\\[");
							if (names.length > 1) {
								mDatas.get(tempPosition).getUserEntity().setDisplayName(names[0]);
							}
							DispatchUserActivity.addUserList.add(mDatas.get(tempPosition).getUserEntity());
						}
					}
					// An empty selection clears the name, except in full-call mode where the name
					// is fixed. A non-empty selection fills in defGroupName only when the field is
					// empty.
					if (totalSelectedNodeList.size() == 0 && !isFullCallUI) {
						groupNameEdit.setText("");
					} else if (totalSelectedNodeList.size() > 0) {
						if (groupNameEdit.getText() == null || groupNameEdit.getText().toString().equals("")) {
							groupNameEdit.setText(defGroupName);
						}
					}
				}
			});
		} catch (IllegalArgumentException e) {
			// If the adapter constructor throws, the stack trace is printed and the field keeps
			// its previous value, which is null on the first call.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}


		allUserListView.setAdapter(adapter);
	}

	private void initAction() {
		sortAdapter.setOnSortAdapterCheckedChangeListener(this);
		mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());

		callBtn.setOnClickListener(this);
		messageBtn.setOnClickListener(this);
		groupNameDelImage.setOnClickListener(this);
		allUserBtn.setOnClickListener(this);
		onlineUserBtn.setOnClickListener(this);

		groupNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon appears only when the field has text and the field itself is
				// visible, so a hidden bottom bar also keeps the icon hidden.
				if (groupNameEdit.getText() == null || groupNameEdit.getText().toString().equals("")) {
					groupNameDelImage.setVisibility(View.GONE);
				} else if (groupNameEdit.getVisibility() == View.VISIBLE) {
					groupNameDelImage.setVisibility(View.VISIBLE);
				}
			}
		});

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					onlineUserListView.setSelection(position);
				}
			}
		});

		onlineUserListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int section = sortAdapter.getSectionForPosition(firstVisibleItem);
				int nextSecPosition = sortAdapter.getPositionForSection(section + 1);
				// A change of first visible row resets the header to the top and shows the letter
				// for the new section.
				if (firstVisibleItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) xuanfuLayout.getLayoutParams();
					params.topMargin = 0;
					xuanfuLayout.setLayoutParams(params);
					xuanfaText.setText(String.valueOf((char) section));
				}
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = xuanfuLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) xuanfuLayout.getLayoutParams();
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							xuanfuLayout.setLayoutParams(params);
						} else {
							if (params.topMargin != 0) {
								params.topMargin = 0;
								xuanfuLayout.setLayoutParams(params);
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		});
		onlineUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Online entries open user info only when clicks are enabled, by passing the
				// entry's user id.
				if (itemOnClickable) {
					Intent userInfoIntent = new Intent(context, UserInfoActivity.class);
					userInfoIntent.putExtra("userName", onlineUserDataList.get(position).getUserName());
					context.startActivity(userInfoIntent);
				}
			}
		});

		allUserRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// When logged in with a live connection, the observer caches and the UI are
				// cleared, then online users, groups and users are requested again and a poll is
				// queued. When not logged in, a toast is shown. When logged in without a
				// connection, the spinner just stops.
				if (mcu.getMcuShareDate().isLogin()) {//如果已连接

					if (mcu.getConnection() != null) {
						UserObserver.clearAllArrayList();
						reSetUi();
						UserRequest.getOnlineUser(mcu.getConnection(), 0);
						UserRequest.getUserGroupList(mcu.getConnection(), 1);
						UserRequest.getUserList(mcu.getConnection(), 1);
						if (!handler.hasMessages(REFRESH_UI)) {
							handler.sendEmptyMessageDelayed(REFRESH_UI, 500);
						}
					} else {
						allUserRefresh.setRefreshing(false);
					}
				} else {
					Toast.makeText(context, context.getString(R.string.deviceNotConnect), Toast.LENGTH_LONG).show();
					allUserRefresh.setRefreshing(false);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * 用于在线用户
	 */
	private void updateSideBar() {
		List<String> indexString = new ArrayList<>();
		List<SortModel> tempList = onlineUserDataList;
		for (SortModel sortModel : tempList) {
			String sortLetter = sortModel.getSortLetters();
			if (!indexString.contains(sortLetter)) {
				indexString.add(sortLetter);
			}
		}

		Collections.sort(indexString, (lhs, rhs) -> {
			if (lhs.equals("#")) {
				return 1;
			} else if (rhs.equals("#")) {
				return -1;
			}

			return lhs.compareTo(rhs);
		});
	}

	@Override
	public void onClick(View v) {
		// Rejects the request when the name is empty or an existing group already has it. On the
		// online page the selection is rebuilt from the checked entries. On the all-users page the
		// selection is the list that onCheckChange already built.
		if (v.getId() == callBtn.getId()) {
			callBtn.startAnimation(Utils.getAnimation(100, 0, 0, 0, 50));

			if (groupNameEdit.getText() == null || groupNameEdit.getText().toString().equals("")) {
				Toast.makeText(context, context.getString(R.string.Dispatch_contacts_have_not_been_checked), Toast.LENGTH_SHORT).show();
				return;
			} else if (PrimaryActivity.containsGroupForName(groupNameEdit.getText().toString())) {
				Toast.makeText(context, context.getString(R.string.Dispatch_group_name_already_exists), Toast.LENGTH_SHORT).show();
				return;
			}

			if (pageIndex == 1) {//在线用户 0=全部用户
				DispatchUserActivity.addUserList.clear();
				for (SortModel model : onlineUserDataList) {
					if (model.isChecked()) {
						UserEntity entity = new UserEntity();
						entity.setName(model.getUserName());
						DispatchUserActivity.addUserList.add(entity);
					}
				}
			}
			BVCU_Conf_BaseInfo stInfo = new BVCU_Conf_BaseInfo();
			stInfo.szName = groupNameEdit.getText().toString();
			// Full-call mode uses fixed mode, empty password and timeout values. Otherwise the
			// mode is the sum of the four stored default-group call settings, and the password
			// comes from the same store.
			if (isFullCallUI) {
				stInfo.iMode = 130;
				stInfo.szPassword = "";
				stInfo.iTimeOut = 43200;
				BVLog.d(TAG, "发起全呼会议 ：" + stInfo.szName);
			} else {
				stInfo.iMode = mcu.getMcuShareDate().getDispatchCallDefaultGroupMode() + mcu.getMcuShareDate()
						.getDispatchCallDefaultGroupJoin() + mcu
						.getMcuShareDate().getDispatchCallDefaultGroupAutoStart() + mcu.getMcuShareDate()
						.getDispatchCallDefaultGroupAutoAgree();
				stInfo.szPassword = mcu.getMcuShareDate().getDispatchCallDefaultGroupPassword();
			}
			stInfo.iConfStatus = 0;

			// The call flag is set before confCreate. A negative result clears it, shows the error
			// code and drops the selection.
			mcu.setCall(true);
			int result = IMControl.confCreate(stInfo);
			if (result < 0) {
				mcu.setCall(false);
				Toast.makeText(context, "error" + result, Toast.LENGTH_SHORT).show();
				DispatchUserActivity.addUserList.clear();
				return;
			}
			// On success the user picker activity is closed, if it exists.
			if (mcu.getDispatchUserActivity() != null) {
				mcu.getDispatchUserActivity().finish();
			}
		} else if (v.getId() == messageBtn.getId()) {
			// Runs the same checks and selection rebuild as the call button, but takes mode and
			// password from the message defaults. It clears the call flag before creating the
			// group, and on failure it only shows the code and keeps the selection.
			messageBtn.startAnimation(Utils.getAnimation(100, 0, 0, 0, 50));
			if (groupNameEdit.getText() == null || groupNameEdit.getText().toString().equals("")) {
				Toast.makeText(context, context.getString(R.string.Dispatch_contacts_have_not_been_checked), Toast.LENGTH_SHORT).show();
				return;
			} else if (PrimaryActivity.containsGroupForName(groupNameEdit.getText().toString())) {
				Toast.makeText(context, context.getString(R.string.Dispatch_group_name_already_exists), Toast.LENGTH_SHORT).show();
				return;
			}
			if (pageIndex == 1) {//在线用户 0=全部用户
				DispatchUserActivity.addUserList.clear();
				for (SortModel model : onlineUserDataList) {
					if (model.isChecked()) {
						UserEntity entity = new UserEntity();
						entity.setName(model.getUserName());
						DispatchUserActivity.addUserList.add(entity);
					}
				}
			}
			BVCU_Conf_BaseInfo stInfo = new BVCU_Conf_BaseInfo();
			stInfo.szName = groupNameEdit.getText().toString();
			stInfo.iMode = mcu.getMcuShareDate().getDispatchMessageDefaultGroupMode() + mcu.getMcuShareDate()
					.getDispatchMessageDefaultGroupJoin() + mcu
					.getMcuShareDate().getDispatchMessageDefaultGroupAutoStart() + mcu.getMcuShareDate()
					.getDispatchMessageDefaultGroupAutoAgree();
			stInfo.szPassword = mcu.getMcuShareDate().getDispatchMessageDefaultGroupPassword();
			stInfo.iConfStatus = 0;
			mcu.setCall(false);
			int result = IMControl.confCreate(stInfo);
			if (result < 0) {
				Toast.makeText(context, "error" + result, Toast.LENGTH_SHORT).show();
				return;
			}

			if (mcu.getDispatchUserActivity() != null) {
				mcu.getDispatchUserActivity().finish();
			}
		} else if (v.getId() == groupNameDelImage.getId()) {
			groupNameEdit.setText("");
		} else if (v.getId() == allUserBtn.getId()) {
			// The page buttons go through onPopClick, and only when the pager is not already on
			// the target page.
			if (mViewPager.getCurrentItem() != 0) {
				onPopClick(1);
			}
		} else if (v.getId() == onlineUserBtn.getId()) {
			if (mViewPager.getCurrentItem() != 1) {
				onPopClick(2);
			}
		}
	}

	/**
	 * Linear search that returns the node id of the first group entry with this group id, or -1
	 * when that group has not been added yet.
	 */
	private int getNodeIDForName(String parentID) {
		int pID = -1;
		for (GroupNodeIDEntity e : groupNodeIDList) {
			if (parentID.equals(e.getName())) {
				pID = e.getId();
				break;
			}
		}
		return pID;
	}

	/**
	 * CheckBox点击回掉onSortAdapterListener
	 */
	@Override
	public void onCheckedChanged(int position) {
		onlineUserDataList.get(position).setChecked(!onlineUserDataList.get(position).isChecked());
		DispatchUserActivity.addUserList.clear();
		for (SortModel model : onlineUserDataList) {
			if (model.isChecked()) {
				UserEntity entity = new UserEntity();
				entity.setName(model.getUserName());
				DispatchUserActivity.addUserList.add(entity);
			}
		}

		if (onlineUserDataList.get(position).isChecked()) {
			onlineListCheckCount++;
		} else {
			onlineListCheckCount--;
		}

		if (onlineListCheckCount <= 0) {
			groupNameEdit.setText("");
		} else if (groupNameEdit.getText() == null || groupNameEdit.getText().toString().equals("")) {
			groupNameEdit.setText(defGroupName);
		}
		sortAdapter.notifyDataSetChanged();
	}

	/**
	 * 排序Popoindow点击onPopClick
	 */
	@Override
	public void onPopClick(int position) {
		switch (position) {
			case 1:
				mViewPager.setCurrentItem(0);
				updatePagerBtnState(0);
				break;
			case 2:
				mViewPager.setCurrentItem(1);
				updatePagerBtnState(1);
				break;
			case 3:
				sortIndex = 0;
				changeSortMethod();
				break;
			case 4:
				sortIndex = 1;
				changeSortMethod();
				break;
			case 5:
				Intent defGroupIntent = new Intent(context, DefaultGroupSettingActivity.class);
				context.startActivity(defGroupIntent);
				break;
			default:
				break;
		}
	}

	/**
	 * Uses node id minus one to find the entry in mDatas. It first looks for an online record for
	 * the user name. Without one, it falls back to conference participant info, looked up by user
	 * name when the name is empty and by device id otherwise. Targets whose id contains "CU_" are
	 * refused, and so is this device's own applier id. Otherwise the target goes to whichever host
	 * exists: the map listener, or event 1510 for the main or preview activity, with the preview
	 * activity also posting event 24.
	 */
	private void userListItemClick(Node node) {
		int nodeId = node.getId();
		int position = nodeId - 1; // 用nodeId来进行adapter数据的查找和定位
		//根据所选userName获取用户信息，判断此用户是否为BV360用户
		BVCU_UCFG_User_Online user = UserObserver.getOtherUaUserOnlineForUserName(mDatas.get(position).getUserName(), mcu);
		//不是BV360设备时
		if (user == null) {
			BVCU_Conf_Participator_Info participator_info;
			//先使用用户名查找，再使用设备名查找
			if (TextUtils.isEmpty(mDatas.get(position).getUserName())) {
				participator_info = ConfUtils.getOneOnlinePInfoWithMe(mDatas.get(position)
						.getUserName());
			} else {
				participator_info = ConfUtils.getOneOnlinePInfoWithMeForDeviceID(mDatas.get(position)
						.getUserName());
			}
			if (participator_info != null) {
				if (participator_info.szID.contains("CU_")) {
					Toast.makeText(context, context.getString(R.string.NotViewCuUser), Toast
							.LENGTH_SHORT).show();
				} else {
					//判断用户为本地设备还是非本地设备
					if (participator_info.iApplierID == mcu.getApplierID()) {
						//是本地设备，不能查看
						Toast.makeText(context, context.getString(R.string.NotViewYourself), Toast
								.LENGTH_SHORT).show();
					} else {
						//判断地图是否为空
						if (mcu.getMapActivity() != null) {
							if (listClickListener != null) {
								listClickListener.onClick(participator_info.szID, participator_info
										.szAliasName);
							}
						} else if (mcu.getMainActivity() != null) {
							EventBus.getDefault().post(new EventBusMessage(
									1510, new Object[]{
									participator_info.szID}));
						} else if (mcu.getPreviewVideoVerticalActivity() != null) {

							EventBus.getDefault().post(new EventBusMessage(
									1510, new Object[]{
									participator_info.szID}));
							// 退出多终端浏览界面
							EventBus.getDefault().post(new EventBusMessage(24));
						}
						// The tree is redrawn after a target has been passed on.
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				Toast.makeText(context, context.getString(R.string.NotOnline), Toast
						.LENGTH_SHORT).show();
			}
		} else {//是BV360用户时
			//检查查看的用户是否为本地设备
			if (user.iApplierID == mcu.getApplierID()) {
				//是本地设备，不能查看
				Toast.makeText(context, context.getString(R.string.NotViewYourself), Toast
						.LENGTH_SHORT).show();
			} else if (user.szDevID.contains("CU_")) {
				//查看的是CU用户
				Toast.makeText(context, context.getString(R.string.NotViewCuUser), Toast
						.LENGTH_SHORT).show();
			} else {
				//判断地图是否为空
				if (mcu.getMapActivity() != null) {
					if (listClickListener != null) {
						listClickListener.onClick(user.szDevID, user.sUserId);
					}
				} else if (mcu.getMainActivity() != null) {
					EventBus.getDefault().post(new EventBusMessage(1510, new Object[]{user.szDevID,
							user.sUserId}));
				} else if (mcu.getPreviewVideoVerticalActivity() != null) {

					EventBus.getDefault().post(new EventBusMessage(1510, new Object[]{user.szDevID,
							user.sUserId}));
					// 退出多终端浏览界面
					EventBus.getDefault().post(new EventBusMessage(24));
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 显示长按点击出现的PopupWindow
	 *
	 * @param deviceID
	 */
	private void showPopupLongWindow(View v, final String deviceID) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View popup_window = inflater.inflate(R.layout.device_long_menu, null, false);
		checkBoxPPT = (CheckBox) popup_window.findViewById(R.id.device_long_check_ppt);
		checkBoxShout = (CheckBox) popup_window.findViewById(R.id.device_long_check_shout);
		int[] location = new int[2];
		//获得view对象所在位置
		v.getLocationInWindow(location);
		int x = v.getWidth() / 3, y = v.getHeight() / 2;
		int w = v.getWidth() / 2, h = v.getHeight() * 2;
		popupLongWindow = new PopupWindow(popup_window, w, h, true);//w,h设置popupwindow的宽和高

		//失去焦点时去掉Popupwindow
		popupLongWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (popupLongWindow != null) {
					popupLongWindow = null;
				}
			}
		});
		//判断点击的设备是否是本地设备，如是本地设备，则改变两个选框的状态
		if (deviceID.equals(mcu.getDeviceID())) {
			if (((mcu.getTalkDir() & 4) == 4) && ((mcu.getTalkDir() & 8) == 8)) {
				checkBoxPPT.setChecked(true);
			} else {
				checkBoxShout.setChecked(true);
			}
		} else {
			checkBoxPPT.setChecked(false);
			checkBoxShout.setChecked(false);
		}
		checkBoxPPT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkBoxClick(isChecked, deviceID, true);
			}
		});
		checkBoxShout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkBoxClick(isChecked, deviceID, false);
			}
		});

		// Any touch inside the popup closes it. Returning false lets the touch continue to the
		// check boxes.
		popup_window.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupLongWindow != null && popupLongWindow.isShowing()) {
					popupLongWindow.dismiss();
					popupLongWindow = null;
				}
				return false;
			}
		});
		//设置Popupwindow显示的位置
		popupLongWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + x, location[1] + y);
	}

	/**
	 * 新增PPT进线音
	 *
	 * @param b
	 * @param deviceID
	 * @param isPPT
	 */
	private void checkBoxClick(boolean b, String deviceID, boolean isPPT) {
		if (deviceID.equals(mcu.getDeviceID())) {
			if (!b) {
				if (mcu.getTalkToken() != 0) {
					mcu.getConnection().bye(mcu.getTalkToken());
					mcu.setTalkToken(0);
					mcu.setTalkDir(0);
					mcu.setDeviceID("0000");
					AudioHelper.GetAudioHelper().CaptureControl(false);
					AudioHelper.GetAudioHelper().stopRecordByCounter();
					Intent intent = new Intent();
					intent.setAction("PPTstate");
					intent.putExtra("Pstate", "stopPPT");
					context.sendBroadcast(intent);
					if (popupLongWindow != null && popupLongWindow.isShowing()) {
						popupLongWindow.dismiss();
						popupLongWindow = null;
					}
				}
			} else {
				if (mcu.getTalkToken() != 0) {
					mcu.getConnection().bye(mcu.getTalkToken());
					mcu.setTalkToken(0);
					mcu.setTalkDir(0);
					mcu.setDeviceID("0000");
					AudioHelper.GetAudioHelper().CaptureControl(false);
					AudioHelper.GetAudioHelper().stopRecordByCounter();
				}
				int talkDir;
				// The PPT box requests direction 12, which has both the 4 and 8 bits set. The next
				// long press on that device therefore shows PPT checked. The shout box requests
				// direction 4 only.
				if (isPPT) {
					talkDir = 12;
				} else {
					talkDir = 4;
				}
				mPPTTransfer(talkDir, deviceID);
				if (talkDir != 0) {
					AudioHelper.GetAudioHelper().startRecordByCounter();
					AudioHelper.GetAudioHelper().CaptureControl(true);
				} else {
					AudioHelper.GetAudioHelper().CaptureControl(false);
					AudioHelper.GetAudioHelper().stopRecordByCounter();
				}
			}
		} else {
			if (b) {
				if (mcu.getTalkToken() != 0) {
					mcu.getConnection().bye(mcu.getTalkToken());
					mcu.setTalkToken(0);
					mcu.setTalkDir(0);
					mcu.setDeviceID("0000");
					AudioHelper.GetAudioHelper().CaptureControl(false);
					AudioHelper.GetAudioHelper().stopRecordByCounter();
				}
				int talkDir;
				if (isPPT) {
					talkDir = 12;
				} else {
					talkDir = 4;
				}
				mPPTTransfer(talkDir, deviceID);
				if (talkDir != 0) {
					AudioHelper.GetAudioHelper().startRecordByCounter();
					AudioHelper.GetAudioHelper().CaptureControl(true);
				} else {
					AudioHelper.GetAudioHelper().CaptureControl(false);
					AudioHelper.GetAudioHelper().stopRecordByCounter();
				}
			} else {
				if (mcu.getTalkToken() != 0) {
					mcu.getConnection().bye(mcu.getTalkToken());
					mcu.setTalkToken(0);
					mcu.setTalkDir(0);
					mcu.setDeviceID("0000");
					AudioHelper.GetAudioHelper().CaptureControl(false);
					AudioHelper.GetAudioHelper().stopRecordByCounter();
					Intent intent = new Intent();
					intent.setAction("PPTstate");
					intent.putExtra("Pstate", "stopPPT");
					context.sendBroadcast(intent);
					if (popupLongWindow != null && popupLongWindow.isShowing()) {
						popupLongWindow.dismiss();
						popupLongWindow = null;
					}
				}

			}
		}

		// The tree is redrawn after any change to the talk state.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds a single-target dialog request with major index 0, minor index -1, the given stream
	 * direction and empty render settings. The token returned by invite is stored on a preview
	 * entity and on the application, together with the device id and direction. The entity is
	 * marked as inviting and handed to the connection's preview manager, and a "stateing"
	 * broadcast announces the session.
	 */
	private void mPPTTransfer(int iAVStreamDir, String szID) {
		VideoPreviewEntity entity = new VideoPreviewEntity();

		BVCU_DialogInfo stInfo = new BVCU_DialogInfo();
		stInfo.stParam = new BVCU_DialogParam();
		stInfo.stParam.iTargetCount = 1;
		stInfo.stParam.pTarget = new BVCU_DialogTarget[1];
		stInfo.stParam.pTarget[0] = new BVCU_DialogTarget();
		stInfo.stParam.pTarget[0].iIndexMajor = 0;
		stInfo.stParam.pTarget[0].iIndexMinor = -1;
		stInfo.stParam.pTarget[0].szID = szID;
		stInfo.stParam.iAVStreamDir = iAVStreamDir;

		stInfo.stControlParam = new BVCU_DialogControlParam();
		stInfo.stControlParam.stRender = new BVCU_DialogControlParam_Render();

		entity.setDeviceID(szID);
		entity.setDeviceChannel(iAVStreamDir);

		entity.setTokenVideo(mcu.getConnection().invite(stInfo));

		mcu.setTalkToken(entity.getTokenVideo());
		mcu.setDeviceID(szID);
		mcu.setTalkDir(iAVStreamDir);
		entity.setInviteState(VideoPreviewEntity.InviteState.InviteStateing);

		Intent intent = new Intent();
		intent.setAction("PPTstate");
		intent.putExtra("Pstate", "stateing");
		context.sendBroadcast(intent);
		mcu.getConnection().getVideoPreviewManager().addVideoPreview(entity);
		if (popupLongWindow != null && popupLongWindow.isShowing()) {
			popupLongWindow.dismiss();
			popupLongWindow = null;
		}


	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int id) {
			// A page switch discards the selection: it clears the shared list and the check
			// counter, clears the name except in full-call mode, and unchecks every item on the
			// page just selected.
			pageIndex = id;

			DispatchUserActivity.addUserList.clear();
			onlineListCheckCount = 0;
			if (!isFullCallUI) {
				groupNameEdit.setText("");
			}
			switch (pageIndex) {
				case 0:
					adapter.updateViewCheckBox(false);
					break;
				case 1:
					for (SortModel model : onlineUserDataList) {
						model.setChecked(false);
					}
					sortAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
			updatePagerBtnState(pageIndex);
		}
	}

	/**
	 * The chosen page's button gets the main color with white text, and the other gets the theme's
	 * selectable background with black text. Values other than 0 and 1 change nothing.
	 */
	private void updatePagerBtnState(int pageIndex) {
		if (pageIndex == 0) {
			allUserBtn.setBackgroundResource(R.color.bw_main_button_bg);
			allUserBtn.setTextColor(mcu.getResources().getColor(R.color.bw_white));

			TypedValue outValue = new TypedValue();
			context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
			onlineUserBtn.setBackgroundResource(outValue.resourceId);
			onlineUserBtn.setTextColor(mcu.getResources().getColor(R.color.bw_black));
		} else if (pageIndex == 1) {
			onlineUserBtn.setBackgroundResource(R.color.bw_main_button_bg);
			onlineUserBtn.setTextColor(mcu.getResources().getColor(R.color.bw_white));

			TypedValue outValue = new TypedValue();
			context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
			allUserBtn.setBackgroundResource(outValue.resourceId);
			allUserBtn.setTextColor(mcu.getResources().getColor(R.color.bw_black));
		}
	}

	/**
	 * 改变排序方式
	 */
	private void changeSortMethod() {
		ArrayList<BVCU_UCFG_User_Online> list = UserObserver.getAllUserOnlines();
		ArrayList<String> checkedIds = new ArrayList<>();
		for (SortModel model : onlineUserDataList) {
			if (model.isChecked()) {
				checkedIds.add(model.getUserName());
			}
		}
		onlineUserDataList.clear();
		onlineUserDataList.addAll(getUserOnlineList(list, sortIndex));
		for (SortModel model : onlineUserDataList) {
			if (checkedIds.contains(model.getUserName())) {
				model.setChecked(true);
			}
		}
		Collections.sort(onlineUserDataList, pinyinComparator);
		sortAdapter.notifyDataSetChanged();
		updateSideBar();
	}

	/**
	 * @param list
	 * @return type:0=按uID排序 1=按uName排序
	 */
	private ArrayList<SortModel> getUserOnlineList(ArrayList<BVCU_UCFG_User_Online> list, int type) {
		ArrayList<SortModel> data = new ArrayList<>();

		for (BVCU_UCFG_User_Online user : list) {
			if (existForOnlieList(user.sUserId, data))
				continue;

			SortModel model = new SortModel();
			String userName = UserObserver.getUserNameForID(user.sUserId);
			String pinyin = "";
			if (userName == null || userName.equals("")) {
				userName = "-";
			}
			if (type == 0) {
				model.setName(user.sUserId + " [" + userName + "]");
				pinyin = characterParser.getSelling(user.sUserId);
			} else if (type == 1) {
				model.setName(userName + " [" + user.sUserId + "]");
				pinyin = characterParser.getSelling(userName);
			}
			model.setUserName(user.sUserId);

			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				model.setSortLetters(sortString.toUpperCase());
			} else {
				model.setSortLetters("#");
			}
			data.add(model);
		}

		return data;
	}

	/**
	 * 在线用户列表，跳过已存在的用户
	 */
	private ArrayList<SortModel> getUserOnlineList(ArrayList<BVCU_UCFG_User_Online> list) {
		ArrayList<SortModel> data = new ArrayList<>();

		for (BVCU_UCFG_User_Online user : list) {
			if (show(user.iTargetIndex)) {
				if (alreadyExistedUserList != null && alreadyExistedUserList.size() > 0 &&
						alreadyExistedUserList.contains(user.sUserId)) {
					continue;
				}
				if (existForOnlieList(user.sUserId, data))
					continue;
				SortModel model = new SortModel();
				String userName = UserObserver.getUserNameForID(user.sUserId);
				String pinyin = "";
				if (userName == null || userName.equals("")) {
					userName = user.sUserId;
					model.setName("[" + user.sUserId + "]");
				} else {
					model.setName(userName);
				}
				pinyin = characterParser.getSelling(userName);
				model.setUserName(user.sUserId);

				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					model.setSortLetters(sortString.toUpperCase());
				} else {
					model.setSortLetters("#");
				}
				data.add(model);

			}
		}


		return data;
	}

	/**
	 * Linear scan by user id, used to keep at most one entry per user in a list.
	 */
	private boolean existForOnlieList(String userID, ArrayList<SortModel> list) {
		for (SortModel u : list) {

			if (u.getUserName().equals(userID)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Adds a single user in the same format as the two-argument builder with the same type. It
	 * does nothing when the id is already present.
	 */
	private void addUser(BVCU_UCFG_User_Online user, ArrayList<SortModel> list, int type) {
		if (existForOnlieList(user.sUserId, list))
			return;

		SortModel model = new SortModel();
		String userName = UserObserver.getUserNameForID(user.sUserId);
		String pinyin = "";
		if (userName == null || userName.equals("")) {
			userName = "-";
		}
		if (type == 0) {
			model.setName(user.sUserId + " [" + userName + "]");
			pinyin = characterParser.getSelling(user.sUserId);
		} else if (type == 1) {
			model.setName(userName + " [" + user.sUserId + "]");
			pinyin = characterParser.getSelling(userName);
		}
		model.setUserName(user.sUserId);

		String sortString = pinyin.substring(0, 1).toUpperCase();
		if (sortString.matches("[A-Z]")) {
			model.setSortLetters(sortString.toUpperCase());
		} else {
			model.setSortLetters("#");
		}

		list.add(model);
	}

	/**
	 * Adds a single user in the same format as the one-argument builder. Filtering by target index
	 * and exclusion is left to the caller, as onEvent does.
	 */
	private void addUser(BVCU_UCFG_User_Online user, ArrayList<SortModel> list) {
		if (existForOnlieList(user.sUserId, list))
			return;

		SortModel model = new SortModel();
		String userName = UserObserver.getUserNameForID(user.sUserId);
		String pinyin = "";
		if (userName == null || userName.equals("")) {
			userName = user.sUserId;
			model.setName("[" + user.sUserId + "]");
		} else {
			model.setName(userName);
		}
		pinyin = characterParser.getSelling(userName);
		model.setUserName(user.sUserId);
		String sortString = pinyin.substring(0, 1).toUpperCase();
		if (sortString.matches("[A-Z]")) {
			model.setSortLetters(sortString.toUpperCase());
		} else {
			model.setSortLetters("#");
		}
		list.add(model);
	}

	/**
	 * Removes the entry only when exactly one entry matches and it is not the logged-in user's own
	 * name. On a second match the method returns at once and removes nothing.
	 */
	private void removeUser(String userName, ArrayList<SortModel> list) {
		int count = 0;
		SortModel temp = null;
		for (SortModel model : list) {
			if (model.getUserName().equals(userName)) {
				count++;
				temp = model;
				if (count == 2) {
					return;
				}
			}
		}

		if (count == 1 && !temp.getUserName().equals(mcu.getServerParam().szUserName)) {
			list.remove(temp);
		}
	}

	/**
	 * 底部按钮显隐
	 *
	 * @param b
	 */
	public void showBottomUI(boolean b) {
		// Showing the bar also reserves a 50 dp bottom margin so the pager does not sit under it.
		// Hiding it removes that margin and hides the delete icon.
		if (b) {
			groupNameEdit.setVisibility(View.VISIBLE);
			bottomBtnLayout.setVisibility(View.VISIBLE);
			Utils.setViewMargin(mViewPager, 0, 0, 0, BVCommonUtils.dip2px(context, 50));
		} else {
			groupNameEdit.setVisibility(View.GONE);
			bottomBtnLayout.setVisibility(View.GONE);
			groupNameDelImage.setVisibility(View.GONE);
			Utils.setViewMargin(mViewPager, 0, 0, 0, 0);
		}
	}

	public void changeListViewMargin() {
		Utils.setViewMargin(allUserListView, 0, 0, 0, 0);
		Utils.setViewMargin(onlineUserListView, 0, 0, 10, 0);
	}

	/**
	 * 隐藏checkbox
	 */
	public void hideCheckbox() {
		// Does nothing until the tree adapter exists. The handler calls it again after each
		// rebuild because setAdapter creates a fresh adapter.
		if (adapter != null) {
			adapter.updateView(true);
		}
	}

	/**
	 * 隐藏在线用户的checkbox
	 */
	public void hideOnlineListCheckBox() {
		if (sortAdapter != null) {
			sortAdapter.setShowCheckBox(false);
		}
	}

	/**
	 * Gates every list click and long-press handler in this view.
	 */
	public void setItemOnClickable(boolean flag) {
		itemOnClickable = flag;
	}

	public void setIsDispatchUserUI(boolean isDispatchUserUI) {
		this.isDispatchUserUI = isDispatchUserUI;
		// The flag is kept so that each handler rebuild can hide the check boxes and re-enable
		// clicks on the new adapter.
		if (isDispatchUserUI) {
			mViewPager.setCurrentItem(0);
		}
	}

	public void showItemBottom(boolean isShowItemBottom) {
		// The value is stored so that the handler can apply it again to the adapter created by
		// each rebuild.
		this.isShowItemBottom = isShowItemBottom;
		if (adapter != null) {
			adapter.showItemBottom(isShowItemBottom);
		}
	}

	/**
	 * 全呼默认显示
	 *
	 * @param isCreateFullCallUI
	 */
	public void setIsFullCallCreateUI(boolean isCreateFullCallUI) {
		// In full-call mode the message button is hidden and the name is fixed as the display
		// name, or the login name when no display name is found, followed by "_" and a
		// yyyyMMdd_HHmmss timestamp. The field is locked. All of this happens only when server
		// parameters are present.
		isFullCallUI = isCreateFullCallUI;
		if (isCreateFullCallUI) {
			if (mcu.getServerParam() != null) {
				callBtn.setText(context.getString(R.string.CreateFullCall));
				messageBtn.setVisibility(View.GONE);
				String time = BVTimeUtils.getCurrentTime("yyyyMMdd_HHmmss");
				String userName = UserObserver.getUserNameForID(mcu.getServerParam().szUserName);
				if (TextUtils.isEmpty(userName)) {
					groupNameEdit.setText(mcu.getServerParam().szUserName + "_" + time);
				} else {
					groupNameEdit.setText(userName + "_" + time);
				}
				groupNameEdit.setFocusable(false);
				groupNameEdit.setClickable(false);
				groupNameDelImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs on the main looper, so rebuilds touch views on the UI thread whichever thread queued
	 * them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REFRESH_UI: {
					// While the query is not ready, it polls again every 500 ms up to 120 times,
					// then gives up and stops the spinner.
					if (!UserObserver.userQueryReady()) {
						refreshCount++;
						if (refreshCount >= 120) {
							handler.removeMessages(REFRESH_UI);
							allUserRefresh.setRefreshing(false);
						} else {
							handler.sendEmptyMessageDelayed(REFRESH_UI, 500);
						}
						return;
					}
					EventBus.getDefault().post(new EventBusMessage(702));

					handler.removeMessages(REFRESH_UI);
					// cNodeId is not reset here. Every path that queues REFRESH_UI calls reSetUi
					// first, or, at construction, relies on the field initial values, so ids
					// restart at 2.
					mDatas.clear();
					UserInfoTree tree;
					tree = UserObserver.getUserInfoTree();
					mDatas.add(new MyNodeBean(1, 0, context.getString(R.string.Dispatch_contacts),
							"server_server", null));
					addListAction(tree);
					addListActionForUser();
					// The new adapter loses the previous check box and bottom settings, so the
					// stored flags are applied again right after.
					setAdapter();
					if (isDispatchUserUI) {
						hideCheckbox();
						setItemOnClickable(true);
					}
					if (isShowItemBottom) {
						showItemBottom(true);
					}

					ArrayList<BVCU_UCFG_User_Online> list = UserObserver.getAllUserOnlines();
					// The list is refilled in place because sortAdapter holds this same instance.
					onlineUserDataList.clear();
					onlineUserDataList.addAll(getUserOnlineList(list));
					Collections.sort(onlineUserDataList, pinyinComparator);
					sortAdapter.notifyDataSetChanged();
					allUserRefresh.setRefreshing(false);
					updateSideBar();
					break;
				}

				default:
					break;
			}
		}
	};

	public ArrayList<String> getAlreadyExistedUserList() {
		return alreadyExistedUserList;
	}

	/**
	 * Stores the given reference without copying it. The exclusions apply from the next list build
	 * onward.
	 */
	public void setAlreadyExistedUserList(ArrayList<String> alreadyExistedUserList) {
		this.alreadyExistedUserList = alreadyExistedUserList;
	}

	public void updateList() {
		// Public entry for a full rebuild. It clears the UI and queues a poll only when none is
		// already pending.
		if (!handler.hasMessages(REFRESH_UI)) {
			reSetUi();
			handler.sendEmptyMessageDelayed(REFRESH_UI, 500);
		}
	}

	/**
	 * Updates the first tree node whose user name matches. Status 1 attaches the online record,
	 * and any other status clears it, then the tree is redrawn.
	 */
	private void allUserChangeOnlineState(BVCU_UCFG_User_Online userOnline) {
		for (MyNodeBean bean : mDatas) {
			if (userOnline.sUserId.equals(bean.getUserName())) {
				if (userOnline.iStatus == 1) {
					bean.getUserEntity().setUserOnline(userOnline);
				}else{
					bean.getUserEntity().setUserOnline(null);
				}
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 收到刷新列表重置界面
	 */
	private void reSetUi() {
		// Clears both lists, installs an empty tree adapter, and resets node ids, group mappings,
		// deferred users and the poll count. The next rebuild then starts from root id 1 with a
		// full 120 polls.
		mDatas.clear();
		setAdapter();
		onlineUserDataList.clear();
		sortAdapter.notifyDataSetChanged();
		cNodeId = 2;
		pNodeId = 1;
		groupNodeIDList.clear();
		unloadedList.clear();
		refreshCount = 0;
	}

	/**
	 * Used only when the map activity exists: onClick receives a target id and a name from a tree
	 * click, and onLongClick receives a device id from a long press.
	 */
	public interface UserListClickListener {
		void onClick(String id, String name);

		void onLongClick(String deviceId);
	}

	public void setInterface(UserListClickListener listener) {
		this.listClickListener = listener;
	}
}
