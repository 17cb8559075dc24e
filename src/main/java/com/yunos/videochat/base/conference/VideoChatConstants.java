/*
 * Holds the shared string keys, broadcast action names, timeouts, camera states and notification
 * IDs that the video chat modules use to exchange data through preferences, broadcasts and
 * messages. The class only declares static final values and has no behaviour, so every change to a
 * value here must be matched wherever that key or ID is read or written.
 */
package com.yunos.videochat.base.conference;

/**
 *  常量类
 */
public class VideoChatConstants {

    /**
     * SharedPreferences文件名称
     */
    public static final String SharedPreferences_VideoChat = "share_data";

    /**
     * VideoCallContact.xml文件名称
     */
    public static final String Contact_File_Name = "VideoCallContact.xml";
    /**
     * Key names for a contact's display name and push ID, kept separate from the file name above.
     */
    public static final String Contact_Name = "contact_name";
    public static final String Contact_PushID = "contact_push_id";

    /**
     * 用户唯一标识，对应推送平台的pushID
     */
    public static final String SharedPreferences_SelfPushID = "self_push_id";

    /**
     * 视频聊天界面Action，用于其它应用启动视频聊天界面
     */
    public static final String Start_Video_Chat_Activity_Action = "start_videochat_activity_action";
    /**
     * Two broadcast actions share the videocall intent prefix and are distinguished only by their
     * final segment. Sender and receiver must use the exact same string.
     */
    public static final String PUSH_PROXY_BROADCAST_ACTION = "com.yunos.tvhelper.videocall.intent.PROXY_ACTION";
    public static final String VIDEO_ACTIVITY_BROADCAST_ACTION = "com.yunos.tvhelper.videocall.intent.RECEIVER_PROXY";
    public static final String Push_Data_Rec_Broadcast = "com.yunos.tv.videochat";
    public static final String Push_ID = "push_id";
    public static final String Push_Message = "push_message";
    /**
     * PARAM_ values are key strings, not data; a typo on either side makes the lookup miss.
     */
    public static final String PARAM_CODEC_TYPE = "codec_type";

    public static final String PARAM_REMOTE_MIC_PORT = "remote_mic_port";

    public static final String PARAM_RENDER_CHANNEL = "channel";

    public static final String PARAM_TIME_TO = "time_to";

    /**
     * error code
     */
    public static final String PARAM_ERROR_CODE = "error_code";

    /**
     * Two timeouts in the same unit. The peer-ack wait of 20000 is four times the ID check of
     * 5000.
     */
    public static final int PeerRecCallAck_TimeOut = 20000;
    public static final int PeerIdCheck_TimeOut = 5000;

    public static final String ANIMATION_FINISH = "animation_tag";


    /**
     * The camera states run from 0 to 4, with CAMERA_UNKNOWN at -1 outside that range, so a
     * default or unset value can be told apart from any real state.
     */
    public static final int CAMERA_PULLOUT = 0;
    public static final int CAMERA_PLUDIN = 1;
    public static final int CAMERA_PREVIEW_DONE = 2;
    public static final int CAMERA_NO_CAMERA = 3;
    public static final int CAMERA_OPEN_FAILED = 4;

    public static final int CAMERA_UNKNOWN = -1;

    /**
     * camera status broadcast
     */
    public static final String CAMERA_STATUS_ACTION = "com.yunos.tvvideo.intent.CAMERA";

    public static final String NOTIFY_CMD = "notify_cmd";
    public static final String NOTIFY_CAMERA = "camera";
    public static final String NOTIFY_ERROR_RES = "notify_error_res";

    /**
     * Small integer error codes with their own numbering, separate from the codes in
     * VideoChatErrorEnum.
     */
    public static final int Error_Code_PushNotReady = 1;
    public static final int Error_Code_Token_is_null = 2;

    /**
     * 30 * 1000 evaluates to 30000, on the same scale as the timeouts above.
     */
    public static final int Prepare_Timeout = 30 * 1000;

    public static final String PREF_BLACKLIST_FILE_NAME = "com.yunos.tvvideochat.prefblacklist";
    public static final String PREF_COMMENT_FILE_NAME = "com.yunos.tvvideochat.prefcomments";
    public static final String PREF_IDENTIFY_FILE_NAME = "com.yunos.tvvideochat.preferences";
    /**
     * This is the standard Android connectivity-change broadcast action, used to react when the
     * network state changes.
     */
    public static final String ANDROID_NETWORK_STATUS =
            "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Notify ID
     */
    public static final int Notify_SendMessage = 8193;
    public static final int Notify_PushInit = 8194;

    /**
     * The call IDs form three hex blocks: 4097–4105 is 0x1001–0x1009, 4112–4121 is 0x1010–0x1019,
     * and 4128–4135 is 0x1020–0x1027. They are declared out of numeric order, so check all three
     * blocks before adding a new value.
     */
    public static final int Notify_IncomingCall = 4097;
    public static final int Notify_HungUp = 4098;
    public static final int Notify_PeerAcceptCall = 4099;
    public static final int Notify_PeerCancelCall = 4100;
    public static final int Notify_PeerReceiveCall = 4101;

    public static final int Notify_OtherDeviceAcceptCall = 4102;
    public static final int Notify_PeerNetworkAbnormal = 4103;
    public static final int Notify_PeerPeerHungUp = 4104;
    public static final int Notify_PeerBusy = 4105;
    public static final int Notify_ConferenceFailed = 4113;
    public static final int Notify_InitVideoRender = 4114;
    public static final int Notify_PeerInitVideoRender = 4112;
    public static final int Notify_RemoteData = 4115;
    public static final int Notify_Error = 4116;
    public static final int Notify_PeerStartVideoSendStatus = 4117;
    public static final int Notify_PeerStopVideoSendStatus = 4118;
    public static final int Notify_UpdateRemoteVideoRender = 4119;
    public static final int Notify_PreparedRemoteMic = 4120;
    public static final int Notify_DisableRemoteMic = 4121;
    public static final int Notify_VideoFirstFrame = 4132;
    public static final int Notify_RtmpSendFail = 4133;
    public static final int Notify_NetEngineReconnect = 4134;
    public static final int Notify_NetEngineDisconnect = 4135;

    public static final int Notify_PeerCameraOpenFailed = 4131;
    public static final int Notify_PeerHasNoCamera = 4130;
    public static final int Notify_PeerReceivedInvite = 4129;
    public static final int Notify_EnableRemoteMic = 4128;



    /**
     * phone
     */
    public static final String PHONE_NOTIFY_LOGOUT_TO_PUSH = "com.yunos.tvhelp.USER_LOGOUT";


    /**
     * Service name and broadcast actions for the push connection service, sharing the
     * com.yunos.cmns prefix.
     */
    public static final String Push_Service_Name = "com.yunos.CmnsService";
    public static final String Notify_TV_PUSH_TO_CONNECT = "com.yunos.cmns.ConnectForApp";
    public static final String CMNS_Status_Broadcast = "com.yunos.cmns.ConnectStatus";
    public static final String Peer_ID = "peer_id";

    /**
     * KeyStore 相关
     */
    public static final String CLIENT_CERT_FILE_NAME = "client-cert.pem";
    public static final String KP_FOR_WRONG_ID = "0000000000000000";
    /**
     * Key strings used to pass the chat screen's mode, camera status, peer info and call index.
     */
    public static final String Chating_Activity_Type = "model_type";
    public static final String Chating_Activity_Camera_Status = "camera_status";
    public static final String Chating_Activity_PeerInfo = "peer_info";
    public static final String Chating_Activity_CallIndex = "call_index";
}
