/*
 * Runs a four-pane video preview screen built from DisplayScreen views and shares those panes with
 * the application object and with a device-list fragment. A "changeDisplay" broadcast switches
 * between the four-pane grid and a single enlarged pane, using the shared flag "fourToOne" to know
 * which layout is showing. A "videoPreviewChange" broadcast hands the first free pane to the
 * device list, tracked by the shared booleans "displayScreen1" to "displayScreen4", and then
 * broadcasts "videoPreviewChanged". EventBus messages of type 2101 carry per-dialog stream
 * statistics, which are shown as fps and Kbps on the pane whose preview token matches. Setup
 * happens in onCreate and onCreateView, teardown in onDestroy, and after a pause onResume
 * schedules a refresh of all four panes one second later.
 */
package com.mivibex.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivibex.adapter.BVCU_DialogInfo;
import com.mivibex.bigwheel.ui.ToastUtils;
import com.mivibex.common.EventBusMessage;
import com.mivibex.common.SharedTools;
import com.mivibex.common.VideoPreviewEntity;
import com.mivibex.common.VideoPreviewManager;
import com.mivibex.mcu.R;
import com.mivibex.sdk.bean.BVDialog_Type;
import com.mivibex.service.MCUApplication;
import com.mivibex.view.DisplayScreen;
import com.mivibex.view.OnDisplayListener;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPreviewFragmentFour extends Fragment{

	/**
	 * Pane n is bound to layout id displayScreen4n and uses the shared keys "displayScreenn" and
	 * "displayScreennID".
	 */
	private DisplayScreen displayScreen1, displayScreen2, displayScreen3, displayScreen4;
	private VideoPreviewManager videoPreviewManager;
	private MCUApplication mcu;
	private Receiver mReceiver;
	private SharedTools sharedTools;
	private DialogDeviceListFragment deviceFragment;
	/**
	 * Only onPause sets this and nothing in this class clears it, so every resume after the first
	 * pause schedules the delayed refresh.
	 */
	private boolean vPause = false;
	/**
	 * Extra views that are hidden when the grid collapses to one pane and shown again when the
	 * grid is restored.
	 */
	private View tempView1, tempView2;
	
	/**
	 * Message code 8 refreshes all four panes. onResume sends it with a 1000 ms delay.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == 8){
				
				displayScreen1.onChangeDisplayScreen();
				displayScreen2.onChangeDisplayScreen();
				displayScreen3.onChangeDisplayScreen();
				displayScreen4.onChangeDisplayScreen();
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Registration here and unregistration in onDestroy keep onEvent active for the whole
		// fragment lifetime.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.video_preview_fragment04, null);
		// mcu must be set before initView and initAction, because both use it.
		mcu = (MCUApplication)getActivity().getApplication();
		// Broadcasts registered without a handler are delivered on the main thread, so onReceive
		// cannot run before initView finishes in this same call.
		registerAReceiver();
		initView(view);
		initAction();
		return view;
	}

	private void initView(View view) {
		
		displayScreen1 = (DisplayScreen)view.findViewById(R.id.displayScreen41);
		displayScreen2 = (DisplayScreen)view.findViewById(R.id.displayScreen42);
		displayScreen3 = (DisplayScreen)view.findViewById(R.id.displayScreen43);
		displayScreen4 = (DisplayScreen)view.findViewById(R.id.displayScreen44);
		
		tempView1 = view.findViewById(R.id.video_preview_view_41);
		tempView2 = view.findViewById(R.id.video_preview_view_42);
		
		sharedTools = new SharedTools(getActivity());
		
		// Uses the device list fragment from the activity layout if there is one, otherwise the
		// instance held by the application.
		deviceFragment = (DialogDeviceListFragment)getActivity().
				getFragmentManager().findFragmentById(R.id.main_device_list_fragment);
		
		if(deviceFragment == null){
			
			deviceFragment = mcu.getDialogDeviceListFragment();
		}
		
		deviceFragment.registerAReceiverr();
		
		// Marks all four panes as free, so the videoPreviewChange handler fills them in order
		// starting from pane 1.
		sharedTools.setShareBoolean("displayScreen1", false);
		sharedTools.setShareBoolean("displayScreen2", false);
		sharedTools.setShareBoolean("displayScreen3", false);
		sharedTools.setShareBoolean("displayScreen4", false);
		
		// Stores each pane's view id so it can be matched against a preview entity's display
		// screen id.
		sharedTools.setShareInt("displayScreen1ID", displayScreen1.getId());
		sharedTools.setShareInt("displayScreen2ID", displayScreen2.getId());
		sharedTools.setShareInt("displayScreen3ID", displayScreen3.getId());
		sharedTools.setShareInt("displayScreen4ID", displayScreen4.getId());
		
		// Pane 1 is the initial target, but its flag is still false, so the first
		// videoPreviewChange targets pane 1 again and only then marks it as taken.
		deviceFragment.setDialogDeviceListFragment(displayScreen1);
	}
	
	private void initAction() {
		
		// Each pane gets its own listener. When any pane gains focus, the listener clears focus on
		// all four, including the pane that fired.
		displayScreen1.setOnDisplayListener(new DisplayEvent());
		displayScreen2.setOnDisplayListener(new DisplayEvent());
		displayScreen3.setOnDisplayListener(new DisplayEvent());
		displayScreen4.setOnDisplayListener(new DisplayEvent());
		
		// onResume depends on this manager. The Fragment lifecycle runs onCreateView before
		// onResume, so it is set by then.
		videoPreviewManager = mcu.getConnection().getVideoPreviewManager();
		
		mcu.setDisplayScreen1(displayScreen1);
		mcu.setDisplayScreen2(displayScreen2);
		mcu.setDisplayScreen3(displayScreen3);
		mcu.setDisplayScreen4(displayScreen4);
		
		mcu.setFragmentFourView(this);
	}
	
	@Override
	public void onResume() {
		
		VideoPreviewEntity entity = videoPreviewManager.getFirstVideoPreview();
        
        if(entity != null){
        	
        	// The first preview is put back into pane 1 unless it belongs to pane 2, 3 or 4. An id
        	// that matches no pane also goes to pane 1.
        	if(entity.getDisplayScreenID() != displayScreen2.getId() 
        			&& entity.getDisplayScreenID() != displayScreen3.getId() 
        				&& entity.getDisplayScreenID() != displayScreen4.getId()){
        		
        		displayScreen1.setPreviewEntity(entity);
        	}
        }
		
		// Skipped on the first resume. Later resumes refresh all panes after one second.
		if(vPause){
			
			Message msg = new Message();
			msg.what = 8;
			handler.sendMessageDelayed(msg, 1000);
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		
		vPause = true;
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		
		displayScreen1.onDestroy();
		displayScreen2.onDestroy();
		displayScreen3.onDestroy();
		displayScreen4.onDestroy();
		// The receiver was registered in onCreateView and is released here together with the
		// EventBus subscription.
		getActivity().unregisterReceiver(mReceiver);
		EventBus.getDefault().unregister(this);
        super.onDestroy();
	}
	
	private void registerAReceiver() {
		
		mReceiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("changeDisplay");
		filter.addAction("videoPreviewChange");
		getActivity().registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Hides the three panes other than displayID but shows none of them. For example,
	 * showDisplay(3) hides panes 1, 2 and 4, and any value outside 1 to 4 changes nothing. The
	 * restore branch of changeDisplay makes them visible again.
	 */
	public void showDisplay(int displayID){
		
		if(displayID == 1){
			
			displayScreen2.setVisibility(View.GONE);
			displayScreen3.setVisibility(View.GONE);
			displayScreen4.setVisibility(View.GONE);
			
		}else if(displayID == 2){
			
			displayScreen1.setVisibility(View.GONE);
			displayScreen3.setVisibility(View.GONE);
			displayScreen4.setVisibility(View.GONE);
			
		}else if(displayID == 3){
			
			displayScreen1.setVisibility(View.GONE);
			displayScreen2.setVisibility(View.GONE);
			displayScreen4.setVisibility(View.GONE);
			
		}else if(displayID == 4){
			
			displayScreen1.setVisibility(View.GONE);
			displayScreen2.setVisibility(View.GONE);
			displayScreen3.setVisibility(View.GONE);
		}
	}
	
	private class DisplayEvent implements OnDisplayListener{
		
		@Override
		public void onDisplayGetFocus() {
			
			displayScreen1.setDisplayUnfocus();
			displayScreen2.setDisplayUnfocus();
			displayScreen3.setDisplayUnfocus();
			displayScreen4.setDisplayUnfocus();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventBusMessage msg) {
		
		// Payload layout: index 0 is the Integer token, index 1 is the BVCU_DialogInfo, index 2 is
		// the BVDialog_Type. Dialogs that are not CU are dropped before the info object is cast.
		if(msg.getMessageType() == 2101){
			
			int tokenID = (Integer)msg.getObjectArray()[0];
			BVDialog_Type dialogType = (BVDialog_Type)msg.getObjectArray()[2];
			
			if(dialogType != BVDialog_Type.DIALOG_CU){
				
				return;
			}
			
			BVCU_DialogInfo dialogInfo = (BVCU_DialogInfo)msg.getObjectArray()[1];
			// short-term receive frame rate is reported scaled by 10000
			double shortVideoFPS = dialogInfo.iVideoRecvFPSShortTerm / 10000.0;
			// For example, a raw value of 245000 gives 24.5 and the text "24.5". The default
			// locale can print a comma as the decimal mark.
			String shortFpsStr = String.format(Locale.getDefault(), "%.1f", shortVideoFPS);
			int kbps = dialogInfo.iVideoKbpsShortTerm;
			
			// Panes are checked in order 1 to 4 and the first token match gets the text. Panes
			// with no entity are skipped, and if no pane matches the statistics are discarded.
			if(displayScreen1.getPreviewEntity() != null
					&& displayScreen1.getPreviewEntity().getTokenVideo() == tokenID){
				
				displayScreen1.changePreviewInfo(shortFpsStr + " fps " + kbps + " Kbps");	
				
			}else if(displayScreen2.getPreviewEntity() != null
					&& displayScreen2.getPreviewEntity().getTokenVideo() == tokenID){
				
				displayScreen2.changePreviewInfo(shortFpsStr + " fps " + kbps + " Kbps");	
				
			}else if(displayScreen3.getPreviewEntity() != null
					&& displayScreen3.getPreviewEntity().getTokenVideo() == tokenID){
				
				displayScreen3.changePreviewInfo(shortFpsStr + " fps " + kbps + " Kbps");	
				
			}else if(displayScreen4.getPreviewEntity() != null
					&& displayScreen4.getPreviewEntity().getTokenVideo() == tokenID){
				
				displayScreen4.changePreviewInfo(shortFpsStr + " fps " + kbps + " Kbps");	
			}
		}
	}
	
	public class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("changeDisplay")){
				
				// When fourToOne is false the grid is showing, so this branch collapses it to the
				// pane named by displayID.
				if(!sharedTools.getShareBoolean("fourToOne", false)){
					
					tempView1.setVisibility(View.GONE);
					tempView2.setVisibility(View.GONE);
					
					// If the extra is missing the value is 0. The flag still flips and the temp
					// views hide, but no surface views are hidden.
					int displayID = intent.getIntExtra("displayID", 0);

					// Hides the application-held surface views of the other three panes. The null
					// checks cover surfaces that do not exist yet. The DisplayScreens themselves
					// are hidden by showDisplay, not here.
					if(displayID == 1){
						
						if(mcu.getSurfaceView2() != null){
							
							mcu.getSurfaceView2().setVisibility(View.GONE);
						}
						
						if(mcu.getSurfaceView3() != null){
							
							mcu.getSurfaceView3().setVisibility(View.GONE);
						}
						
						if(mcu.getSurfaceView4() != null){
							
							mcu.getSurfaceView4().setVisibility(View.GONE);
						}
						
					}else if(displayID == 2){
						
						if(mcu.getSurfaceView1() != null){
							
							mcu.getSurfaceView1().setVisibility(View.GONE);
						}
						
						if(mcu.getSurfaceView3() != null){
							
							mcu.getSurfaceView3().setVisibility(View.GONE);
						}
						
						if(mcu.getSurfaceView4() != null){
							
							mcu.getSurfaceView4().setVisibility(View.GONE);
						}
						
					}else if(displayID == 3){
						
						if(mcu.getSurfaceView1() != null){
							
							mcu.getSurfaceView1().setVisibility(View.GONE);
						}
						
						if(mcu.getSurfaceView2() != null){
							
							mcu.getSurfaceView2().setVisibility(View.GONE);
						}
						
						if(mcu.getSurfaceView4() != null){
							
							mcu.getSurfaceView4().setVisibility(View.GONE);
						}
						
					}else if(displayID == 4){
						
						if(mcu.getSurfaceView1() != null){
							
							mcu.getSurfaceView1().setVisibility(View.GONE);
						}
						
						if(mcu.getSurfaceView3() != null){
							
							mcu.getSurfaceView3().setVisibility(View.GONE);
						}
						
						if(mcu.getSurfaceView2() != null){
							
							mcu.getSurfaceView2().setVisibility(View.GONE);
						}
					}

					// Flipping the flag here makes the next changeDisplay take the restore branch.
					sharedTools.setShareBoolean("fourToOne", true);
					displayScreen1.isFrameLayoutClick(true);
					displayScreen2.isFrameLayoutClick(true);
					displayScreen3.isFrameLayoutClick(true);
					displayScreen4.isFrameLayoutClick(true);
					
				}else{
					
					// The restore branch makes everything visible again, including panes hidden by
					// showDisplay and surface views hidden above.
					tempView1.setVisibility(View.VISIBLE);
					tempView2.setVisibility(View.VISIBLE);
					
					if(mcu.getSurfaceView1() != null){
						
						mcu.getSurfaceView1().setVisibility(View.VISIBLE);
					}
					
					if(mcu.getSurfaceView2() != null){
						
						mcu.getSurfaceView2().setVisibility(View.VISIBLE);
					}
					
					if(mcu.getSurfaceView3() != null){
						
						mcu.getSurfaceView3().setVisibility(View.VISIBLE);
					}
					
					if(mcu.getSurfaceView4() != null){
						
						mcu.getSurfaceView4().setVisibility(View.VISIBLE);
					}
					
					displayScreen1.setVisibility(View.VISIBLE);
					displayScreen2.setVisibility(View.VISIBLE);
					displayScreen3.setVisibility(View.VISIBLE);
					displayScreen4.setVisibility(View.VISIBLE);

					sharedTools.setShareBoolean("fourToOne", false);
					displayScreen1.isFrameLayoutClick(false);
					displayScreen2.isFrameLayoutClick(false);
					displayScreen3.isFrameLayoutClick(false);
					displayScreen4.isFrameLayoutClick(false);
					
					// Of the four panes, only pane 1 gets this extra refresh call.
					displayScreen1.onChangeDisplayScreenAgain();
					
					
					// Puts the frame overlay back on each pane that reports it should be shown.
					if(displayScreen1.ismShowFrameView()){

						displayScreen1.showFrameView(true);
					}
					
					if(displayScreen2.ismShowFrameView()){

						displayScreen2.showFrameView(true);
					}
					
					if(displayScreen3.ismShowFrameView()){

						displayScreen3.showFrameView(true);
					}
					
					if(displayScreen4.ismShowFrameView()){

						displayScreen4.showFrameView(true);
					}
				}
				
			}else if(intent.getAction().equals("videoPreviewChange")){
				
				// The first free pane in order 1 to 4 goes to the device list and is marked as
				// taken. For example, if panes 1 and 2 are taken, pane 3 is chosen.
				if(!sharedTools.getShareBoolean("displayScreen1", false)){
					
					deviceFragment.setDialogDeviceListFragment(displayScreen1);
					sharedTools.setShareBoolean("displayScreen1", true);
					
				}else if(!sharedTools.getShareBoolean("displayScreen2", false)){
					
					deviceFragment.setDialogDeviceListFragment(displayScreen2);
					sharedTools.setShareBoolean("displayScreen2", true);
					
				}else if(!sharedTools.getShareBoolean("displayScreen3", false)){
					
					deviceFragment.setDialogDeviceListFragment(displayScreen3);
					sharedTools.setShareBoolean("displayScreen3", true);
					
				}else if(!sharedTools.getShareBoolean("displayScreen4", false)){
					
					deviceFragment.setDialogDeviceListFragment(displayScreen4);
					sharedTools.setShareBoolean("displayScreen4", true);
					
				}else{
					
					// When all four panes are taken: show a toast, remove the top entry from the
					// application's enabled-channel map, post EventBus message 27, and return
					// without the confirmation broadcast.
					ToastUtils.showToast(getActivity(), getActivity().getString(R.string.PreviewWindowAlreadyFull));
					mcu.removeTopEnabledChannelDeviceIdMap();
                    EventBus.getDefault().post(new EventBusMessage(27));
					return;
				}
				
                // This confirmation broadcast is reached only when a pane was assigned.
                Intent intent1 = new Intent();
                intent1.setAction("videoPreviewChanged");
                getActivity().sendBroadcast(intent1);
			}
		}
	}
	
	
}
