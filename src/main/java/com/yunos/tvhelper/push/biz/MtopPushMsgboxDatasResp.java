/*
 * Response for the message-list query, nested in three levels: the response holds a model, the
 * model holds server time, an unread count and a list of messages, and each message holds its
 * fields as strings. Each level's checkValidMtopDo returns true without looking at its fields, so
 * model or list can still be null after a call reports success.
 */
package com.yunos.tvhelper.push.biz;

import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.ArrayList;

public class MtopPushMsgboxDatasResp implements MtopPublic.IMtopDo {

    public MtopPushMsgboxDataModel model;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    public static class MtopPushMsgboxDataModel implements MtopPublic.IMtopDo {

        public String serverTime;
        /**
         * The count comes as a string, so callers must parse it before doing arithmetic with it.
         */
        public String allMessageTypeUnReadMessageCount;
        public ArrayList<MtopPushMsgboxData> list;

        @Override
        public boolean checkValidMtopDo() {
            return true;
        }

        /**
         * Each field name equals the value of an MSGBOX_KEY_ constant in PushConstDefine,
         * including the sednerUserIcon spelling.
         */
        public static class MtopPushMsgboxData implements MtopPublic.IMtopDo {

            public String id;
            public String code;
            public String mid;
            public String title;
            public String messageTypeId;
            public String sourceId;
            public String messageId;
            public String content;
            public String useHeadPic; // 是否使用头像
            public String sednerUserIcon; // 发送用户头像icon
            public String senderUserNick; // 发送用户nick
            public String templetName;
            public String contentTemplet;
            public String viewName;
            public String summary; // 摘要
            public String time;
            public String isRead; // 是否已读
            public String callType;
            public String actionUrl;
            public String msgAttr;
            public String tag;
            public String status;
            public String isDeleteInCloud;

            @Override
            public boolean checkValidMtopDo() {
                return true;
            }
        }
    }
}
