/*
 * Keeps one WebSocket connection to the notify endpoint and turns each incoming JSON message into
 * a ringtone, a broadcast or an EventBus event. init builds the socket on a single-thread
 * scheduled executor, using the URL from switchUrl with the cached token appended. The listener
 * drives everything after that: onConnected starts the heartbeat on the main-thread handler,
 * onDisconnected and onConnectError tear the socket down and schedule a reconnect, and
 * onTextMessage hands text to processSocketText. The library's callback thread, the two executors
 * and the main thread all share plain fields such as mWebSocket, mSocketState and the two
 * counters. Reconnects call recreate on the last socket, so init must have run once before any
 * reconnect can happen.
 */
package com.ellenia.chaomeng.socket;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.ellenia.chaomeng.R;
import com.ellenia.chaomeng.model.Message;
import com.ellenia.chaomeng.module.common.RingManager;
import com.ellenia.chaomeng.socket.bean.MessageBean;
import com.ellenia.chaomeng.socket.bean.ServiceAddressBean;
import com.ellenia.chaomeng.socket.bean.WebSocketState;
import com.ellenia.chaomeng.socket.callback.CallbackWrapper;
import com.ellenia.chaomeng.utilities.RxBroadcast;
import com.google.gson.Gson;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.zaldelor.common.log.KLog;
import com.zaldelor.common.manager.SecondLevelCache;
import com.zaldelor.common.model.Event;
import com.yuyh.library.imgsel.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; all connection state lives in instance fields, so callers reach it only
 * through getInstance.
 */
public class WebSocketManager {

    private static WebSocketManager sInstance;

    private final String TAG = WebSocketManager.class.getSimpleName();

    /**
     * Passed to createSocket as the connect timeout in milliseconds, 5000 ms.
     */
    private static final int CONNECT_TIMEOUT = 5 * 1000;

    private static final long HEARTBEAT_INTERVAL = 5 * 1000;

    /**
     * Used for two delays: the retry of a failed init and the wait before each reconnect attempt.
     */
    private static final long RECONNECT_INTERVAL = 3 * 1000;

    /**
     * Caps the library's outgoing frame queue at 5 frames for this socket.
     */
    private static final int FRAME_QUEUE_SIZE = 5;

    /**
     * The reconnect runnable compares reconnectCount against this with a strict greater-than.
     * Counts run 1, 2, 3, and only at 3 does SERVICE_INDEX advance and the count go back to 0, so
     * every third consecutive attempt rotates.
     */
    private static int RECONNECT_TIME = 2;

    private static final int REQUEST_TIMEOUT = 10 * 1000;

    private static final int SUCCESS_HANDLE = 1;

    private static final int ERROR_HANDLE = 2;

    private static final int USER_CANCEL = 3;

    private	static final int UPLOAD_LOG = 111;

    private Gson mGson;

    /**
     * Consecutive reconnect attempts since the last successful connect. cancelReconnect clears it
     * in onConnected, and the reconnect runnable clears it when it rotates SERVICE_INDEX.
     */
    private int reconnectCount;

    /**
     * Heartbeats sent since the last pong. onPongFrame and cancelHeartbeat both reset it.
     */
    private int heartbeatFailureCount;

    /**
     * Replaced by init and by the reconnect runnable. onDisconnected compares against it to ignore
     * callbacks from a socket that has already been replaced.
     */
    private WebSocket mWebSocket;

    /**
     * Gates processSocketText (CONNECT_FAIL drops text) and reconnectWebSocket (CONNECTING blocks
     * a second retry).
     */
    private WebSocketState mSocketState;

    /**
     * Separate single-thread executor that the reconnect runnable uses, so recreate and connect
     * run off the main thread where that runnable is posted.
     */
    private static ExecutorService service = Executors.newSingleThreadExecutor();

    private MediaPlayer mMedialPlayer;

    private boolean isSpeaking;

    private int ACCESS_WEBSOCKET=1;

    private int ACCESS_XINGE=2;

    private int STATUS_RECEIVE=2;

    private int STATUS_SUCC=3;

    private int STATUS_FAIL=4;

    private int APP_SHANGJIA=1;

    private int APP_SHILIAN=2;

    private int APP_YOUPIN=3;

    public static int PLAY_SUCC=1;

    public static int PLAY_FAIL=0;

    /**
     * seqId of the last type 13 message handled, used to skip a repeat delivery of it. Starts
     * empty, so the first type 13 message always passes.
     */
    private String msgId = "";

    /**
     * Cycles through the indexes of mSAddresses. With an empty list the bound size() - 1 is -1, so
     * any increment sends it straight back to 0.
     */
    private static int SERVICE_INDEX ;

    /**
     * JSON array with a single address entry on port 8098; its domain comes from ServerSetting.url
     * applied to a fixed default.
     */
    public static String SERVICE_ADDRESSES = "[{\"domain\":\"" + com.ellenia.chaomeng.common.ServerSetting.url("ws://msg.push.example") + "\",\"port\":8098}]";

    /**
     * Maps a message type to a raw sound resource. A type with no entry, such as 14, reads as the
     * SparseIntArray default 0, which the playing code treats as no sound.
     */
    private static SparseIntArray soundMap = new SparseIntArray();
    static {
        soundMap.put(1, R.raw.point1);
        soundMap.put(2, R.raw.point2);
        soundMap.put(3, R.raw.point3);
        soundMap.put(4, R.raw.point4);
        soundMap.put(5, R.raw.point5);
        soundMap.put(6, R.raw.point6);
        soundMap.put(7, R.raw.point7); //取消订单
        soundMap.put(8, R.raw.point8);
        soundMap.put(9, R.raw.point9);
        soundMap.put(10, R.raw.point10); //转单成功提示
        soundMap.put(11, R.raw.point11); //转单被拒绝提示
        soundMap.put(12, R.raw.point12); //转单失败提示
        soundMap.put(13, R.raw.point13); //有用户请求转单提示
        soundMap.put(15, R.raw.point15);
        soundMap.put(16, R.raw.point16);
        soundMap.put(17, R.raw.point17);
        soundMap.put(18, R.raw.point18);
        soundMap.put(19, R.raw.point19);
        soundMap.put(20, R.raw.point20);
        soundMap.put(21, R.raw.point21);
        soundMap.put(22, R.raw.point22);
        soundMap.put(23, R.raw.point23); //取消订单 待支付或待配送 已接单
        soundMap.put(24, R.raw.point24); //转单超时后重新回到转单池重新呼出
        soundMap.put(25, R.raw.point25);
        soundMap.put(26, R.raw.point26);
        soundMap.put(27, R.raw.point27);
        soundMap.put(28, R.raw.point28);
        soundMap.put(29, R.raw.point29); //有新个人自提订单消息（待配送-待骑手到店）
        soundMap.put(30, R.raw.point30); //订单收货地址变更(待接单-待骑手到店）
    }

    private WebSocketManager() {
    }

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static WebSocketManager getInstance() {
        if (sInstance == null) {
            synchronized (WebSocketManager.class) {
                if (sInstance == null) {
                    sInstance = new WebSocketManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs on mExecutor so building the socket never blocks the caller. An existing socket is
     * disconnected first so only one connection stays live. String.valueOf turns a missing cached
     * token into the text "null" instead of throwing.
     */
    public void init() {
        mExecutor.execute(() -> {
            try {
                if (mWebSocket != null) {
                    KLog.Companion.d(TAG, "Can not init WebSocket, because WebSocket already init. and reconnect it.");
                    disConnectWebSocket("");
                }
                mWebSocket = new WebSocketFactory()
                        .createSocket(switchUrl() + String.valueOf(SecondLevelCache.Companion.get().get("token")), CONNECT_TIMEOUT)
                        .setFrameQueueSize(FRAME_QUEUE_SIZE)
                        .setMissingCloseFrameAllowed(false)
                        .addListener(mWebSocketListener)
                        .connectAsynchronously();
                // connectAsynchronously returns at once; the result arrives later through
                // onConnected or onConnectError.
                setWebSocketState(WebSocketState.CONNECTING);

                KLog.Companion.d(TAG, "Init WebSocket... " + switchUrl());
            } catch (Exception e) {
                // CONNECT_FAIL also makes processSocketText close the socket instead of handling
                // text.
                setWebSocketState(WebSocketState.CONNECT_FAIL);
                // Retries on the same single-thread executor after RECONNECT_INTERVAL, with no
                // retry limit.
                mExecutor.schedule(this::init, RECONNECT_INTERVAL, TimeUnit.MILLISECONDS);

                Log.v(WebSocketManager.class.getSimpleName(), Log.getStackTraceString(e) + "\n " + switchUrl());
            }
        });
    }

    private String switchUrl() {
        String mUrl = com.ellenia.chaomeng.common.ServerSetting.url("https://api.delivery.example/v1.4.0/");
        String scheme = mUrl.startsWith("https://") ? "wss://" : "ws://";
        String domain = mUrl.replaceFirst("^(http[s]?://)", "");
        String url =  scheme + domain + "notify?token=";
        return url;
    }


    /**
     * Single thread, so init and its delayed retries run one at a time and never overlap.
     */
    private ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Only its size is read here, as the wrap bound for SERVICE_INDEX.
     */
    private ArrayList<ServiceAddressBean> mSAddresses = new ArrayList<>();

    private List<String> mCachedOrderNumList = new ArrayList<>();

    private LinkedList<MessageBean.MessageData> mMessageQueue = new LinkedList<>();

    private Map<String, CallbackWrapper> mCallbackMap = new HashMap<>();

    private AtomicLong seqId = new AtomicLong(SystemClock.uptimeMillis());

    /**
     * Called on the library's reading thread through onTextMessage. Each text is parsed into a
     * Message with a fresh Gson. Any exception, such as malformed JSON or a null field, is caught
     * and printed, so one bad message does not stop later ones from being handled.
     */
    public void processSocketText(String text) {
        if (mSocketState == WebSocketState.CONNECT_FAIL) {
            disConnectWebSocket("disConnect");
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            try {
                Message message = new Gson().fromJson(text, Message.class);
                // The reply carrying the seqId with type 103 goes out before the message is
                // dispatched. It is sent only when the message asks for a response and has a
                // non-empty seqId.
                if (message.getNeedResponse() && !TextUtils.isEmpty(message.getSeqId())) {
                    JSONObject jo = new JSONObject();
                    jo.put("seqId", message.getSeqId());
                    jo.put("type", 103);
                    mWebSocket.sendText(jo.toString());
                }
                // Posted only by type 12 (code left unset) and types 17 to 22 (code 265).
                Event event = new Event();
                // Most cases post to mHandler, so ringtones and broadcasts run on the main thread.
                // Case 13 plays and broadcasts directly on the reading thread, and case 12 posts
                // its EventBus event from that thread too.
                switch (message.getType()) {
                    case 1:
                        mHandler.post(() -> {
                            RingManager.getInstance().playNewOrderComming();
                            RxBroadcast.Companion.sendBordCast("com.ellenia.chaomeng.new_order");
                        });
                        break;
                    case 7:
                        mHandler.post(() -> {
                            RingManager.getInstance().playOrderCancel();
                            RxBroadcast.Companion.sendBordCast("com.ellenia.chaomeng.order_cancel");
                        });
                        break;
                    case 23:
                        mHandler.post(() -> {
                            RingManager.getInstance().playOrderCanceling();
                            RxBroadcast.Companion.sendBordCast("com.ellenia.chaomeng.order_cancel_ing");
                        });
                        break;
                    case 24:
                        mHandler.post(() -> {
                            RingManager.getInstance().playTransformOrderWithBackTimeout();
                            RxBroadcast.Companion.sendBordCast("com.ellenia.chaomeng.transform_order_pool_back");
                        });
                        break;
                    case 29:
                        mHandler.post(() -> {
                            RingManager.getInstance().playPersonalOrder();
                            RxBroadcast.Companion.sendBordCast("com.ellenia.chaomeng.order_personal");
                        });
                        break;
                    case 30:
                        mHandler.post(() -> {
                            // Type 30 plays through soundMap instead of a dedicated RingManager
                            // method; a code of 0 means no mapped sound.
                            int code = soundMap.get(message.getType());
                            if(code != 0) RingManager.getInstance().play(code);
                            RxBroadcast.Companion.sendBordCast("com.ellenia.chaomeng.delivery_address_change");
                        });
                        break;
                    case 10:    //配送员收到转单申请,同意后第一配送人员成功,转单成功. 转单成功-后台提示A，B的音频消息
                        mHandler.post(() -> {
                            RingManager.getInstance().playTransformOrderSuccessful();
                            RxBroadcast.Companion.sendBordCast("com.ellenia.chaomeng.transform_order_successful");
                        });
                        break;
                    case 11:    //配送员收到转单申请,转单申请B拒绝或者超时，拒绝转单。
                        mHandler.post(() -> {
                            RingManager.getInstance().playTransformOrderRefuse();
                            RxBroadcast.Companion.sendBordCast("com.ellenia.chaomeng.transform_order_refuse");
                        });
                        break;
                    case 12:
                        mHandler.post(() -> RingManager.getInstance().playTransformTimeout());
                        EventBus.getDefault().post(event);
                        break;
                    case 13:    //有用户请求转单,同一条消息只处理一次
                        Message.OrderData data = message.getData();
                        // Only the last seqId is remembered. Deliveries A, A, B, A therefore play
                        // and broadcast for A, B and then A again.
                        if (data != null && !msgId.equals(message.getSeqId())) {
                            msgId = message.getSeqId();
                            RingManager.getInstance().playTransformOrderComming();
                            RxBroadcast.Companion.sendBordCast("com.ellenia.chaomeng.transform_order_request",
                                    new Pair<>("user_name", data.getFromUserName()),
                                    new Pair<>("orderid", data.getId()),
                                    new Pair<>("orderno", data.getOrderNo()));
                        }
                        break;
                    default:
                        // Types 17 to 22 also post the code 265 event and the remaining-time
                        // broadcast. Every type that falls through to here then plays its mapped
                        // sound, if it has one. For example, type 19 posts the event and plays
                        // point19, while type 14 has no mapping and stays silent.
                        if (17 <= message.getType() && message.getType() <= 22) {
                            event.setCode(265);
                            EventBus.getDefault().post(event);
                            RxBroadcast.Companion.sendBordCast("com.ellenia.chaomeng.remain_time_notice");
                        }

                        mHandler.post(() -> {
                            int code = soundMap.get(message.getType());
                            if (code != 0) RingManager.getInstance().play(code);
                        });
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Its callbacks run on the library's threads, not the main thread.
     */
    private WebSocketAdapter mWebSocketListener = new WebSocketAdapter() {


        @Override
        public void onCloseFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
            super.onCloseFrame(websocket, frame);
            LogUtils.e(TAG, "onCloseFrame: close.");
            // Closes our side as soon as the server's close frame arrives (the library's state
            // manager is package-private; disconnect() does nothing once the socket is closing).
            mWebSocket.disconnect();
        }

        @Override
        public void onTextMessage(WebSocket websocket, String text) throws Exception {
            super.onTextMessage(websocket, text);
            processSocketText(text);
        }

        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
            super.onConnected(websocket, headers);
            LogUtils.i(TAG, "onConnected: connect success.");
            setWebSocketState(WebSocketState.CONNECT_SUCCESS);
            cancelReconnect();
            startHeartbeat();
        }

        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
            super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
            LogUtils.e(TAG, "onDisconnected: connect failure." + closedByServer);
            // When init replaces the socket, the old one's disconnect callback arrives afterwards.
            // Returning here stops that stale callback from tearing down the new socket.
            if (websocket != mWebSocket) {
                return;
            }
            // disConnectWebSocket sets CONNECT_FAIL, which clears the CONNECTING gate. That lets
            // reconnectWebSocket go on to schedule a retry.
            disConnectWebSocket("onDisconnected");
            reconnectWebSocket();
        }


        @Override
        public void onError(WebSocket websocket, WebSocketException cause) throws Exception {
            super.onError(websocket, cause);
            LogUtils.e(TAG, "onError:");
        }

        @Override
        public void onFrameError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
            super.onFrameError(websocket, cause, frame);
            LogUtils.e(TAG, "onFrameError:");
        }

        @Override
        public void onMessageError(WebSocket websocket, WebSocketException cause, List<WebSocketFrame> frames) throws Exception {
            super.onMessageError(websocket, cause, frames);
        }

        @Override
        public void onMessageDecompressionError(WebSocket websocket, WebSocketException cause, byte[] compressed) throws Exception {
            super.onMessageDecompressionError(websocket, cause, compressed);
        }

        @Override
        public void onTextMessageError(WebSocket websocket, WebSocketException cause, byte[] data) throws Exception {
            super.onTextMessageError(websocket, cause, data);
        }

        @Override
        public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
            super.onSendError(websocket, cause, frame);
            LogUtils.e(TAG, "onSendError:");
        }

        @Override
        public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
            super.onConnectError(websocket, exception);
            LogUtils.e(TAG, "onConnectError");
            disConnectWebSocket("onConnectError");
            reconnectWebSocket();
        }

        @Override
        public void onPingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
            super.onPingFrame(websocket, frame);
            LogUtils.e(TAG, "Received ping frame...");
            mWebSocket.sendPong();
        }

        @Override
        public void onPongFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
            super.onPongFrame(websocket, frame);
            LogUtils.e(TAG, "Received pong frame...");
            setWebSocketState(WebSocketState.AUTH_SUCCESS);
            heartbeatFailureCount = 0;
        }
    };

    /**
     * Posted on the main handler, but it moves the network work onto the service executor.
     */
    private Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // A retry scheduled before order notices were turned off does not reconnect either.
            if (!com.ellenia.chaomeng.data.local.UserRepository.Companion.getInstance().getOrderNotificationEnabled()) return;
            service.execute(() -> {
                try {
                    if(reconnectCount > RECONNECT_TIME){
                        SERVICE_INDEX ++;
                        reconnectCount = 0;
                        if(SERVICE_INDEX > mSAddresses.size() - 1){
                            SERVICE_INDEX = 0;
                        }
                    }
                    // recreate makes a socket with the same settings and URL, so the token from
                    // the last init is reused. The state goes back to CONNECTING until a callback
                    // reports the result.
                    mWebSocket = mWebSocket.recreate().connectAsynchronously();
                    setWebSocketState(WebSocketState.CONNECTING);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    };

    /**
     * Called from onDisconnected and onConnectError after disConnectWebSocket. It needs an
     * existing, non-open socket that is not already CONNECTING.
     */
    private void reconnectWebSocket() {
        KLog.Companion.d(TAG, "reconnectWebSocket. : " + mWebSocket);
        // Skips scheduling when the socket is open or an attempt is already pending. This keeps
        // the disconnect and connect-error callbacks from stacking retries. With order notices
        // turned off (Settings closed the socket) nothing reconnects.
        if (null != mWebSocket && (!mWebSocket.isOpen()) && getSocketState() != WebSocketState.CONNECTING
                && com.ellenia.chaomeng.data.local.UserRepository.Companion.getInstance().getOrderNotificationEnabled()) {
            // Counted before the retry is posted, so the runnable sees 1 on the first attempt and
            // 3 on the third.
            reconnectCount++;
            setWebSocketState(WebSocketState.CONNECTING);
            cancelHeartbeat();
            KLog.Companion.d(TAG, "Reconnect WebSocket.");
            // Clears any pending reconnect post on the main handler before the single delayed
            // retry. Queued ring or broadcast runnables from processSocketText are kept.
            mHandler.removeCallbacks(mReconnectRunnable);
            mHandler.postDelayed(mReconnectRunnable, RECONNECT_INTERVAL);

        } else {
            KLog.Companion.d(TAG, "Cannot reconnect WebSocket, because not login or the WebSocket already connect.");
        }
    }

    /**
     * Runs on the main thread. The counter goes up before each ping and drops to 0 on every pong.
     * With no pongs, ticks 1 and 2 send pings and tick 3 disconnects, about 15 s after the
     * connection opens.
     */
    private Runnable mHeartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            heartbeatFailureCount++;

            if (heartbeatFailureCount >= 3) {
                heartbeatFailureCount = 0;
                // Returns without rescheduling, so the heartbeat stops. Any reconnect then depends
                // on the resulting onDisconnected callback.
                disConnectWebSocket("Heartbeat 3 times");
                return;
            }

            // 发送ping消息
            mWebSocket.sendPing();

            // Heartbeat text of type 101 carrying the cached userId, plus coordinates when they
            // are valid.
            JSONObject jo = new JSONObject();
            try {
                jo.put("userId", SecondLevelCache.Companion.get().get("userid"));
                jo.put("type", 101);
                Double lat = (Double) SecondLevelCache.Companion.get().get("lat");
                Double lng = (Double) SecondLevelCache.Companion.get().get("lng");
                // Both coordinates must be present and greater than zero. A cached lat of 0.0, or
                // any negative value, leaves both out.
                if (lat != null && lng != null && lat > 0.0 && lng > 0.0) {
                    jo.put("lat", lat);
                    jo.put("lng", lng);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e(TAG, "mHeartbeatRunnable: connect success. json : " + jo.toString());
            mWebSocket.sendText(jo.toString());

            // Reschedules itself every 5 s until cancelHeartbeat removes it or the failure branch
            // returns.
            mHandler.postDelayed(this, HEARTBEAT_INTERVAL);
        }
    };

    /**
     * Main-looper handler shared by the heartbeat, the reconnect retry and the posted ring tasks.
     * removeCallbacks targets only the named runnable.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Does nothing when no socket exists yet. It stops the heartbeat before closing so no ping
     * goes out on a closing socket, then marks CONNECT_FAIL. A retry that is already pending stays
     * scheduled.
     */
    public void disConnectWebSocket(String reason) {
        if (null != mWebSocket) {
            cancelHeartbeat();
            mWebSocket.disconnect(reason);
            setWebSocketState(WebSocketState.CONNECT_FAIL);
            KLog.Companion.d(TAG, "Disconnect WebSocket. Reason -> " + reason);
        }
    }

    /**
     * Clears the attempt count together with any queued retry, so the next run of failures starts
     * rotation from a count of 1.
     */
    private void cancelReconnect() {
        reconnectCount = 0;
        mHandler.removeCallbacks(mReconnectRunnable);
    }

    /**
     * The first tick comes one interval after connecting, not immediately.
     */
    private void startHeartbeat() {
        mHandler.postDelayed(mHeartbeatRunnable, HEARTBEAT_INTERVAL);
    }

    /**
     * Also clears the failure count so a later connection starts from 0.
     */
    private void cancelHeartbeat() {
        heartbeatFailureCount = 0;
        mHandler.removeCallbacks(mHeartbeatRunnable);
    }

    private void setWebSocketState(WebSocketState state) {
        this.mSocketState = state;
    }

    /**
     * Stays null until init or a reconnect sets a state.
     */
    public WebSocketState getSocketState() {
        return mSocketState;
    }
}
