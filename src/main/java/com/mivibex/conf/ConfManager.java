/*
 * Observer callbacks arrive on the caller's thread, are wrapped into a bean tagged CmdResponse,
 * SessionCmd or SessionNotify, and are queued as Messages whose what, arg1 and arg2 carry type,
 * method and sub-method. On the looper thread one of three handle methods returns whether that
 * bean is posted. The START_CMD path and the PARTICIPATOR ADD/JOIN notify path may park the bean
 * in a pending list instead. That list is used on the looper thread until quitManager clears it
 * after the thread has stopped.
 */
package com.mivibex.conf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.mivibex.adapter.BVCU_Command;
import com.mivibex.adapter.BVCU_Conf_BaseInfo;
import com.mivibex.adapter.BVCU_Conf_Info;
import com.mivibex.adapter.BVCU_Method;
import com.mivibex.adapter.BVCU_SubMethod;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns conference observer callbacks into ConfEventBeans, filters them on its own looper thread
 * and posts accepted ones to the default EventBus. An event naming a conference not yet in
 * ConfObserver's list is held back and replayed once a CONF_INFO response brings that conference.
 */
public class ConfManager extends HandlerThread {
    private static final String TAG = "ConfManager";

    /**
     * Static, so a second construction in the same process throws. Nothing in this class resets
     * the flag, so even after quitManager a new ConfManager cannot be built.
     */
    private static volatile boolean bInitialize = false;
    private Handler mHandler = null;
    // events for conferences that are not known yet; posted once the conference arrives
    private ArrayList<ConfEventBean> unHandleEventList = null;

    /**
     * These codes serve both as Message.what and as the bean type. LocalUpdate has no case in
     * mCallback, so such a message would be ignored.
     */
    public static final int CmdResponse = 0;
    public static final int SessionCmd = 1;
    public static final int SessionNotify = 2;
    public static final int LocalUpdate = 3;

    /**
     * mCallback and mConfStatusChanged are field initializers, which run after super(TAG) and
     * before this body, so both are set when used here. The thread is started before getLooper is
     * called, because HandlerThread only supplies a looper once it is running. When
     * needPostMessage is false, mHandler stays null and every callback builds a bean and drops it.
     * The observer is registered last, after the handler and list exist.
     */
    public ConfManager(boolean needPostMessage) {
        super(TAG);
        if (bInitialize) {
            throw new IllegalStateException("Conf Manager already initialized.");
        }
        bInitialize = true;

        if (needPostMessage) {
            super.start();
            mHandler = new Handler(super.getLooper(), mCallback);
        }
        unHandleEventList = new ArrayList<>();
        ConfObserver.registerObserver(mConfStatusChanged);
    }

    private ConfObserver.ConfStatusChanged mConfStatusChanged = new ConfObserver.ConfStatusChanged() {
        @Override
        public void OnSessionCmdNotify(int adapterCommand, Object... objects) {
            ConfEventBean bean = buildConfEventBean(adapterCommand, objects);
            if (mHandler != null) {
                // arg1 is fixed at BVCU_METHOD_NOTIFY to match the bean's method, and
                // handleSessionNotify reads only arg2.
                mHandler.sendMessage(obtainMsgs(SessionNotify, BVCU_Method.BVCU_METHOD_NOTIFY, adapterCommand, bean));
            }
        }

        @Override
        public void OnSessionCmd(BVCU_Command command, int sessionID, int method, int adapterCommand, Object... objects) {
            // The command and session ID travel as the bean's cmd objects, kept apart from the
            // data objects.
            Object[] obj = new Object[]{command, sessionID};
            ConfEventBean bean = buildConfEventBean(method, adapterCommand, obj, objects);
            if (mHandler != null) {
                mHandler.sendMessage(obtainMsgs(SessionCmd, method, adapterCommand, bean));
            }
        }

        @Override
        public void OnCmdResponse(int token, int result, int method, int adapterCommand, Object... obtain) {
            // Both token and result are stored on the bean, so subscribers can match a response to
            // its request and read its outcome.
            ConfEventBean bean = buildConfEventBean(method, adapterCommand, token, result, obtain);
            if (mHandler != null) {
                mHandler.sendMessage(obtainMsgs(CmdResponse, method, adapterCommand, bean));
            }
        }
    };

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Posting happens here on the looper thread, and only when a handle method returns
            // true. An unknown what, including LocalUpdate, leaves result false. Returning false
            // lets the Handler's own handleMessage run, which is empty for a plain Handler.
            boolean result = false;
            switch (message.what) {
                case CmdResponse:
                    result = handleCmdResponse(message.arg1, message.arg2, (ConfEventBean) message.obj);
                    break;
                case SessionCmd:
                    result = handleSessionCmd(message.arg1, message.arg2, (ConfEventBean) message.obj);
                    break;
                case SessionNotify:
                    result = handleSessionNotify(message.arg2, (ConfEventBean) message.obj);
                    break;
            }
            if (result) {
                EventBus.getDefault().post((ConfEventBean) message.obj);
            }
            return false;
        }
    };

    /**
     * Returns true only for QUERY with CONF_LIST or CONF_INFO, and for CONTROL with one of the
     * listed sub-methods. Every other method or sub-method is not posted. CONF_INFO requires data
     * object 0 to be a BVCU_Conf_Info.
     */
    private boolean handleCmdResponse(int method, int adapterCmd, ConfEventBean bean) {
        boolean result = true;
        switch (method) {
            case BVCU_Method.BVCU_METHOD_QUERY:
                switch (adapterCmd) {
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_LIST:
                        break;
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_INFO:
                        // Cached beans for this conference are posted here, before the CONF_INFO
                        // response itself, which the callback posts afterwards. Only CONF_START_CMD
                        // beans (base info) and PARTICIPATOR_ADD/JOIN notify beans (string ID)
                        // yield an ID. Any other cached bean keeps a null id, never matches and
                        // stays cached.
                        BVCU_Conf_Info newConf = (BVCU_Conf_Info) bean.getDataObjects()[0];
                        Iterator<ConfEventBean> it = unHandleEventList.iterator();
                        while (it.hasNext()) {
                            ConfEventBean tempCachedBean = it.next();
                            String id = null;
                            if (BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN_NOTIFY == tempCachedBean.getSubMethod()) {
                                id = (String) tempCachedBean.getDataObjects()[0];
                            } else if (BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_NOTIFY == tempCachedBean.getSubMethod()) {
                                id = (String) tempCachedBean.getDataObjects()[0];
                            } else if (BVCU_SubMethod.BVCU_SUBMETHOD_CONF_START_CMD == tempCachedBean.getSubMethod()) {
                                BVCU_Conf_BaseInfo confInfo = (BVCU_Conf_BaseInfo) tempCachedBean.getDataObjects()[0];
                                id = confInfo.szID;
                            }
                            if (newConf.baseInfo.szID.equals(id)) {
                                EventBus.getDefault().post(tempCachedBean);
                                // Removing through the iterator keeps the loop valid while matched
                                // beans leave the list. Several cached beans for the same
                                // conference are all posted in list order.
                                it.remove();
                                Log.d(TAG, "Post unhandle bean (type=[" + tempCachedBean.getType() + "], method=[" + tempCachedBean.getMethod()
                                        + "], submethod=[" + tempCachedBean.getSubMethod() + "])");
                            }
                        }
                        break;
                    default:
                        result = false;
                }
                break;
            case BVCU_Method.BVCU_METHOD_CONTROL:
                switch (adapterCmd) {
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_PU_OPENDIALOG:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_IM_AVCALL:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_CREATE:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DELETE:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_START:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_STOP:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_REMOVE:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_SPEAK:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_TERMINATE_SPEAK:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_EXIT:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_ENDSPEAK:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_LEAVE:
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_RETURN:
                        break;
                    default:
                        result = false;
                }
                break;
            default:
                result = false;
        }
        return result;
    }

    private boolean handleSessionCmd(int method, int adapterCmd, ConfEventBean bean) {
        boolean result = false;
        // Only METHOD_CONTROL session commands are posted. Other methods return false and are
        // dropped.
        switch (method) {
            case BVCU_Method.BVCU_METHOD_CONTROL:
                switch (adapterCmd) {
                    // CONF_START_CMD is held back when its conference ID is not among the known
                    // conferences and is replayed when that conference arrives.
                    case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_START_CMD:
                        boolean isSameConf = false;
                        BVCU_Conf_BaseInfo baseInfo = (BVCU_Conf_BaseInfo) bean.getDataObjects()[0];
                        ArrayList<BVCU_Conf_Info> list = ConfObserver.getAllConfInfos();
                        // This is a linear scan by szID over ConfObserver's current list. An empty
                        // list means every START_CMD is cached.
                        for (int i = 0; i < list.size(); i++) {
                            BVCU_Conf_Info tempConf = list.get(i);
                            if (tempConf.baseInfo.szID.equals(baseInfo.szID)) {
                                isSameConf = true;
                                break;
                            }
                        }
                        if (!isSameConf) {
                            unHandleEventList.add(bean);
                            Log.d(TAG, "Add unhandle list, bean (type=[" + bean.getType() + "], method=[" + bean.getMethod()
                                    + "], submethod=[" + bean.getSubMethod() + "])");
                            // Leaving with result still false keeps the callback from posting the
                            // bean now. It is posted later from the CONF_INFO response path.
                            break;
                        }
                        result = true;
                        break;
                    default:
                        result = true;
                        break;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The listed sub-methods are posted unconditionally. ADD/JOIN notifications are posted only
     * when the conference ID string in data object 0 is already known, and any other sub-method is
     * dropped.
     */
    private boolean handleSessionNotify(int adapterCmd, ConfEventBean bean) {
        boolean result = true;
        switch (adapterCmd) {
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_BASEINFO:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_CREATE:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_DELETE:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_STOP:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_REMOVE:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_MODIFY:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INVITE_SPEAK:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_TERMINATE_SPEAK:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_EXIT_NOTIFY:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_STARTSPEAK_NOTIFY:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_APPLYFOR_ENDSPEAK_NOTIFY:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_LEAVE_NOTIFY:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_RETURN_NOTIFY:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_INFO:
                break;
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_ADD_NOTIFY:
            case BVCU_SubMethod.BVCU_SUBMETHOD_CONF_PARTICIPATOR_JOIN_NOTIFY:
                String confID = (String) bean.getDataObjects()[0];
                ArrayList<BVCU_Conf_Info> currentConfList = ConfObserver.getAllConfInfos();
                boolean inCurrentList = false;
                for (BVCU_Conf_Info conf : currentConfList) {
                    if (conf.baseInfo.szID.equals(confID)) {
                        inCurrentList = true;
                        break;
                    }
                }
                if (!inCurrentList) {
                    unHandleEventList.add(bean);
                    Log.d(TAG, "Add unhandle list, bean (type=[" + bean.getType() + "], method=[" + bean.getMethod()
                            + "], submethod=[" + bean.getSubMethod() + "])");
                    // Returning false stops mCallback from posting now. The cached bean is posted
                    // when a CONF_INFO response brings its conference.
                    result = false;
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public Handler getConfManagerHandler() {
        return mHandler;
    }

    /**
     * Message.obtain(mHandler) reuses a pooled Message and sets its target to mHandler. what, arg1
     * and arg2 carry type, method and sub-method, matching how mCallback unpacks them.
     */
    public Message obtainMsgs(int myPostMessageType, int messageID, int submessageID, ConfEventBean bean) {
        Message message = Message.obtain(mHandler);
        message.what = myPostMessageType;
        message.arg1 = messageID;
        message.arg2 = submessageID;
        message.obj = bean;
        return message;
    }

    public void quitManager() {
        // Unregister first so no new callbacks arrive. Then quit the looper, which discards
        // pending messages, wait for the message in progress to finish, and only then clear the lists.
        ConfObserver.unregisterObserver();
        super.quit();
        // The join is skipped when quitManager runs on the looper thread itself, because a thread
        // that joins itself would wait forever.
        if (Thread.currentThread() != this) {
            try {
                super.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status, and clearCache then runs without waiting any
                // longer.
                Thread.currentThread().interrupt();
            }
        }
        clearCache();
    }

    private boolean isRun() {
        return super.isAlive();
    }

    private void clearCache() {
        // Clears ConfObserver's conference lists as well as this manager's pending list. Both
        // handler and list are set to null, so getConfManagerHandler returns null afterwards.
        ConfObserver.clearAllListsAboutConf();
        unHandleEventList.clear();
        unHandleEventList = null;
        mHandler = null;
    }

    /**
     * Builds a SessionNotify bean, with its type matching the Message.what the caller uses, so
     * subscribers can tell the three kinds apart through getType.
     */
    private ConfEventBean buildConfEventBean(int adaperCmd, Object[] obj) {
        ConfEventBean bean = new ConfEventBean();
        bean.setType(SessionNotify);
        bean.setMethod(BVCU_Method.BVCU_METHOD_NOTIFY);
        bean.setSubMethod(adaperCmd);
        bean.setDataObjects(obj);
        return bean;
    }

    /**
     * Builds a SessionCmd bean whose sub-method is the adapter command and whose cmd objects hold
     * the command and session ID.
     */
    private ConfEventBean buildConfEventBean(int method, int adaperCmd, Object[] cmdObject, Object[] dataObjects) {
        ConfEventBean bean = new ConfEventBean();
        bean.setType(SessionCmd);
        bean.setMethod(method);
        bean.setSubMethod(adaperCmd);
        bean.setDataObjects(dataObjects);
        bean.setCmdObjects(cmdObject);
        return bean;
    }

    /**
     * Builds a CmdResponse bean, the only kind that carries a token and a result.
     */
    private ConfEventBean buildConfEventBean(int method, int adapterCmd, int token, int result, Object[] objects) {
        ConfEventBean bean = new ConfEventBean();
        bean.setType(CmdResponse);
        bean.setMethod(method);
        bean.setSubMethod(adapterCmd);
        bean.setToken(token);
        bean.setResult(result);
        bean.setDataObjects(objects);
        return bean;
    }
}
