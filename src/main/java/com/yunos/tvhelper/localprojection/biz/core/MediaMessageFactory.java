/*
 * Builds the concrete request and response messages of the projection protocol, most of them
 * tagged with the per-instance session id. Device and server identity values are public static
 * fields, so one assignment changes every factory's server-info request and response. Simple
 * player actions go through createMediaActionInner, which formats "/token" or "/token?value=n" as
 * a POST path, while setmedia, preload, server-info and playback-info messages serialize a
 * JSONObject to UTF-8 and attach it as a ByteArrayInputStream body. Messages are returned unsent,
 * so callers may still add headers before sending.
 */
package com.yunos.tvhelper.localprojection.biz.core;

import com.yunos.tvhelper.localprojection.api.LprojPublic;
import com.yunos.tvhelper.localprojection.biz.core.MediaConstants.MediaActionType;
import com.yunos.tvhelper.localprojection.biz.core.MediaConstants.MediaReverseEventState;
import com.yunos.tvhelper.localprojection.biz.core.RequestMessage.HttpMethod;
import com.yunos.tvhelper.localprojection.biz.core.ResponseMessage.HttpStatus;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaMessageFactory {
    /**
     * Static and mutable: shared by all instances and read each time a message is built, not
     * captured at construction.
     */
    public static String userAgent = "test";
    public static String protocolVersion = "1.0";
    public static String serverCode = "1";
    public static String deviceID = "test_device_id";
    public static String serverFeatures = "127";
    public static String serverVersion = "1.0";
    public static String displayName = "YunOSTV";
    /**
     * Per-instance session id sent as the yunos-session-id header; it keeps its default until the
     * constructor argument or setMediaSessionID replaces it.
     */
    private String mediaSessionID = "test_session_id";

    public MediaMessageFactory() {

    }

    public MediaMessageFactory(String sessionID) {
        mediaSessionID = sessionID;
    }

    /**
     * Affects only messages created after the call, since each builder copies the current id into
     * a header as it runs.
     */
    public void setMediaSessionID(String sessionID) {
        mediaSessionID = sessionID;
    }

    public MediaMessage createServerInfoRequestMessage() {
        MediaMessage request = new RequestMessage(HttpMethod.GET, "/server-info");
        request.addHeader(MediaConstants.YUNOS_DEVICE_ID, deviceID);
        request.addHeader(MediaConstants.YUNOS_SESSION_ID, mediaSessionID);
        return request;
    }

    /**
     * The body holds the five identity keys as JSON string values, e.g. "features":"127"; on a
     * JSON or encoding error the response is still returned with its headers and no body, so its
     * Content-Length becomes 0.
     */
    public MediaMessage createServerInfoResponseMessage() {
        MediaMessage response = new ResponseMessage(HttpStatus.OK);
        response.addHeader(MediaConstants.YUNOS_REQUEST, "server-info");
        response.addHeader("Content-Type", "application/json");
        try {
            JSONObject entityJson = new JSONObject();
            entityJson.put(MediaConstants.YUNOS_FEATURES, serverFeatures);
            entityJson.put(MediaConstants.YUNOS_PROTOCOL_VERS, protocolVersion);
            entityJson.put(MediaConstants.YUNOS_SERVER_VERS, serverVersion);
            entityJson.put(MediaConstants.YUNOS_SERVER_CODE, serverCode);
            entityJson.put(MediaConstants.YUNOS_DISPLAY_NAME, displayName);
            String entityJsonString = entityJson.toString();
            byte[] data = entityJsonString.getBytes("UTF-8");
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            response.setEntity(stream);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Status-only reply with no extra headers; with no body its Content-Length is 0.
     */
    public MediaMessage createSimpleOKResponseMessage() {
        return new ResponseMessage(HttpStatus.OK);
    }

    public MediaMessage createNormalResponseMessage(HttpStatus status) {
        return new ResponseMessage(status);
    }

    /**
     * Asks the peer to open the reverse event link; the matching response uses the SWITCHPROTOCOL
     * status.
     */
    public MediaMessage createReverseEventLinkRequestMessage() {
        MediaMessage request = new RequestMessage(HttpMethod.POST, "/reverse");
        request.addHeader(MediaConstants.YUNOS_SESSION_ID, mediaSessionID);
        return request;
    }

    public MediaMessage createReverseEventLinkResponseMessage() {
        return new ResponseMessage(HttpStatus.SWITCHPROTOCOL);
    }

    /**
     * Carries the state in the query string, e.g. PLAYING, 120, 30 gives
     * "/event?state=playing&duration=120&position=30"; no session header is added.
     */
    public MediaMessage createEventRequestMessage(MediaReverseEventState state, int duration, int position) {
        String firstLine = "/event?state=" + state.getName();
        firstLine += "&duration=" + duration;
        firstLine += "&position=" + position;
        return new RequestMessage(HttpMethod.POST, firstLine);
    }

    public MediaMessage createEventRequestMessage(MediaReverseEventState state) {
        String firstLine = "/event?state=" + state.getName();
        return new RequestMessage(HttpMethod.POST, firstLine);
    }

    public MediaMessage createEventResponseMessage() {
        return createSimpleOKResponseMessage();
    }

    /**
     * The two flags choose the yunos-assetaction header: cacheOnly alone gives "cacheOnly",
     * noPreview alone gives "displayCached", and both true or both false add none. Both flags are
     * unboxed, so null for either throws NullPointerException.
     */
    public MediaMessage createImageActionRequestMessage(Boolean noPreview,
            Boolean cacheOnly, String filename, String assetKey) {
        MediaMessage request = new RequestMessage(HttpMethod.PUT, "/image");
        if (cacheOnly && !noPreview) {
            request.addHeader(MediaConstants.YUNOS_ASSETACTION, "cacheOnly");
        } else if (!cacheOnly && noPreview) {
            request.addHeader(MediaConstants.YUNOS_ASSETACTION, "displayCached");
        }

        request.addHeader(MediaConstants.YUNOS_ASSETKEY, assetKey);
        request.addHeader(MediaConstants.YUNOS_SESSION_ID, mediaSessionID);
        request.addHeader("Content-Type", " image/jpeg");
        // Only cache requests carry the file bytes; if the file cannot be opened the request is
        // still returned, without a body.
        if (cacheOnly) {
            try {
                InputStream stream = new FileInputStream(filename);
                request.setEntity(stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
        return request;
    }

    public MediaMessage createPhotoActionResponseMessage() {
        return createSimpleOKResponseMessage();
    }

    /**
     * The JSON body always asks for exclusive mode and a start position of 0; the media type
     * header comes from the content type's getName().
     */
    public MediaMessage createSetMediaMediaAction(LprojPublic.MediaContentType contentType,
            String mediaUrl, String title, String poster) {
        String firstLine = "/" + MediaActionType.SETMEDIA.getName();
        MediaMessage action = new RequestMessage(HttpMethod.POST, firstLine);
        try {
            JSONObject json = new JSONObject();
            json.put(MediaConstants.YUNOS_CONTENT_URL, mediaUrl);
            json.put(MediaConstants.YUNOS_CONTENT_NAME, title);
            json.put(MediaConstants.YUNOS_THUMBNAIL_URL, poster);
            json.put(MediaConstants.YUNOS_EXCLUSIVE_MODE, true);
            json.put(MediaConstants.YUNOS_START_POSITION, 0);
            String jsonString = json.toString();
            byte[] data = jsonString.getBytes("UTF-8");
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            action.setEntity(stream);
            action.addHeader(MediaConstants.YUNOS_MEDIATYPE, contentType.getName());
            action.addHeader(MediaConstants.YUNOS_SESSION_ID, mediaSessionID);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Also runs when the JSON step fails, so the request keeps a session header in that case
        // too.
        action.addHeader(MediaConstants.YUNOS_SESSION_ID, mediaSessionID);
        return action;
    }

    private MediaMessage createMediaActionInner(MediaActionType action) {
        String firstLine = "/" + action.getName();
        MediaMessage mediaAction = new RequestMessage(HttpMethod.POST, firstLine);
        mediaAction.addHeader(MediaConstants.YUNOS_SESSION_ID, mediaSessionID);
        return mediaAction;
    }

    /**
     * Appends the integer as a value parameter, e.g. SEEK with 30 gives "/seek?value=30".
     */
    private MediaMessage createMediaActionInner(MediaActionType action, int value) {
        String firstLine = "/" + action.getName() + "?value=" + value;
        MediaMessage mediaAction = new RequestMessage(HttpMethod.POST, firstLine);
        mediaAction.addHeader(MediaConstants.YUNOS_SESSION_ID, mediaSessionID);
        return mediaAction;
    }

    public MediaMessage createMediaPauseActionMessage() {
        return createMediaActionInner(MediaActionType.PAUSE);
    }

    public MediaMessage createMediaPlayActionMessage() {
        return createMediaActionInner(MediaActionType.PLAY);
    }

    public MediaMessage createMediaStopActionMessage() {
        return createMediaActionInner(MediaActionType.STOP);
    }

    public MediaMessage createMediaSeekActionMessage(int position) {
        return createMediaActionInner(MediaActionType.SEEK, position);
    }

    public MediaMessage createMediaRateActionMessage(int rate) {
        return createMediaActionInner(MediaActionType.SET_RATE, rate);
    }

    public MediaMessage createMediaVolumeActionMessage(int volume) {
        return createMediaActionInner(MediaActionType.SET_VOLUME, volume);
    }

    /**
     * Sent as GET rather than POST, with path "/playback-info" and the session header.
     */
    public MediaMessage createMediaGetPlaybackInfoActionMessage() {
        String firstLine = "/" + MediaActionType.GET_PLAYBACK_INFO.getName();
        MediaMessage getPlayInfoAction = new RequestMessage(HttpMethod.GET, firstLine);
        getPlayInfoAction.addHeader(MediaConstants.YUNOS_SESSION_ID, mediaSessionID);
        return getPlayInfoAction;
    }

    /**
     * Every map entry becomes a field of the JSON body; the yunos-request header marks the reply
     * as playback-info, as the server-info reply is marked server-info.
     */
    public MediaMessage createPlaybackInfoResponseMessage(
            Map<String, Object> playbackInfo) {
        ResponseMessage response = new ResponseMessage(HttpStatus.OK);
        response.addHeader("Content-Type", "application/json");
        response.addHeader(MediaConstants.YUNOS_REQUEST, MediaConstants.MediaServerInfo.PLAYBACK_INFO.getName());
        JSONObject obj = new JSONObject(playbackInfo);
        String jsonString = obj.toString();
        try {
            byte[] data = jsonString.getBytes("UTF-8");
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            response.setEntity(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * The body holds only the content URL under "content_url"; as with setmedia, the session
     * header is also added outside the try so it is present even when the JSON step fails.
     */
    public MediaMessage createPreloadMediaAction(LprojPublic.MediaContentType contentType, String url) {
        String firstLine = "/" + MediaActionType.PRELOAD.getName();
        MediaMessage action = new RequestMessage(HttpMethod.POST, firstLine);
        try {
            JSONObject data = new JSONObject();
            data.put(MediaConstants.YUNOS_CONTENT_URL, url);
            final byte[] bytes = data.toString().getBytes("UTF-8");
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            action.setEntity(stream);
            action.addHeader(MediaConstants.YUNOS_MEDIATYPE, contentType.getName());
            action.addHeader(MediaConstants.YUNOS_SESSION_ID, mediaSessionID);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        action.addHeader(MediaConstants.YUNOS_SESSION_ID, mediaSessionID);
        return action;
    }

    /**
     * Floats are appended with Java's default formatting, e.g. 2, 0.5, 0.25 gives
     * "/zoom?scale=2.0&cx=0.5&cy=0.25"; no session header is added.
     */
    public MediaMessage createZoomRequestMessage(float scale, float cx, float cy) {
        String firstLine = "/" + MediaActionType.ZOOM.getName()
                + "?scale=" + scale + "&cx=" + cx + "&cy=" + cy;
        return new RequestMessage(HttpMethod.POST, firstLine);
    }
}
