/*
 * Wraps the platform's HTTP endpoints for conference rooms, device invite and kick-out, cloud
 * recording projects and stream-server routing. Each public static method builds an anonymous
 * BaseInfo subclass whose @HttpParam fields carry the request parameters under the annotated
 * names. It passes that object, an endpoint path and an anonymous ApiResponse parser to
 * RestfulUtils or EzvizAPI, then casts the returned Object to its own result type. The parsers
 * check a status code in the JSON reply and throw BaseException with the server's message and code
 * when it is not 200. Several parsers also override parseCode to accept a top-level "code" of 200
 * when the base check fails. The methods share no state apart from the log tag.
 */
package com.oblatix.sdk.videotalk.util;

import android.text.TextUtils;

import com.oblatix.sdk.videotalk.EvcErrorMessage;
import com.oblatix.sdk.videotalk.bean.EZConfluenceInfo;
import com.oblatix.sdk.videotalk.bean.EZConfluenceOrderInfo;
import com.oblatix.sdk.videotalk.bean.ServerInfo;
import com.oblatix.sdk.videotalk.bean.UploadParam;
import com.oblatix.sdk.videotalk.util.resp.RoomInfoResp;
import com.google.gson.Gson;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.annotation.HttpParam;
import com.videogo.openapi.bean.BaseHeaderInfo;
import com.videogo.openapi.bean.BaseInfo;
import com.videogo.openapi.model.ApiResponse;
import com.videogo.util.JsonTools;
import com.videogo.util.LogUtil;
import com.videogo.util.ReflectionUtils;
import com.videogo.util.RestfulUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpApi {

    /**
     * Log tag shared by every LogUtil call in this class.
     */
    private static final String TAG = HttpApi.class.getSimpleName();

    /**
     * Posts appId to the data-collect endpoint, with a BaseHeaderInfo and a trailing false flag.
     * It returns the reply's "data" object mapped to UploadParam, or throws BaseException when
     * meta.code is not 200.
     */
    public static UploadParam getUploadParam(final String appId) throws BaseException {

        String url = "/api/v3/rtc/datacollect";
        Object object = RestfulUtils.getInstance().post(new BaseHeaderInfo(), new BaseInfo() {
            @HttpParam(name = "appId")
            private String mAppId = appId;

        }, url, new ApiResponse() {
            @Override
            public Object parse(String response) throws BaseException, JSONException {
                JSONObject rootObject = new JSONObject(response);
                JSONObject meta = rootObject.optJSONObject("meta");

                // optInt yields 0 when "code" is missing or not numeric. A meta without a code
                // therefore takes the failure branch and throws with code 0.
                int code = meta.optInt("code");
                if (code == 200) {
                    // optString returns the JSON text of the "data" value, so GsonUtils receives a
                    // string rather than a JSONObject.
                    String dataObject = rootObject.optString("data");
                    return GsonUtils.fromJson(dataObject, UploadParam.class);
                } else {
                    throw new BaseException(meta.optString("message"), code);
                }
            }
        },false);

        UploadParam uploadParam;
        // A null result passes through the cast as null. An object of another type raises
        // ClassCastException, which is caught here and turned into null. Callers must therefore
        // handle a null return as well as BaseException.
        try {
            uploadParam = (UploadParam) object;
        } catch (Exception e) {
            e.printStackTrace();
            uploadParam = null;
        }
        return uploadParam;
    }

    //设备入会
    public static boolean deviceEnterRoom(final int roomId, final String deviceSerial, final int channelNo
            , final int streamType, final int mode, final int maxActiveSeconds, final int authType, final String token) throws BaseException {

        // Invites a device channel into a room by posting the room id, serial, channel, stream
        // type, mode, maxActiveSeconds, authType and token to the invite endpoint. It returns true
        // only when the reply's meta.code is 200.
        LogUtil.i(TAG, "Enter inviteDeviceEnterMeeting");
        String url = "/api/v3/conference/device/invite";
        Object object = RestfulUtils.getInstance().post(new BaseHeaderInfo(), new BaseInfo() {
            @HttpParam(name = "roomId")
            private int mRoomId = roomId;

            @HttpParam(name = "deviceSerial")
            private String mDeviceSerial = deviceSerial;

            @HttpParam(name = "channelNo")
            private int mChannelNo = channelNo;

            @HttpParam(name = "streamType")
            private int mStreamType = streamType;

            @HttpParam(name = "mode")
            private int mMode = mode;

            @HttpParam(name = "maxActiveSeconds")
            private int mMaxActiveSeconds = maxActiveSeconds;

            @HttpParam(name = "authType")
            private int mAuthType = authType;

            @HttpParam(name = "token")
            private String mToken = token;

        }, url, new ApiResponse() {
            @Override
            public Object parse(String response) throws BaseException, JSONException {
                LogUtil.d(TAG, "inviteDeviceEnterMeeting ret " + response);
                JSONObject rootObject = new JSONObject(response);
                JSONObject meta = rootObject.optJSONObject("meta");

                int code = meta.optInt("code");

                // The success reply carries no payload that is used; only the status code decides
                // the result.
                if (code == 200) {
                    return true;
                } else {
                    throw new BaseException(meta.optString("message"), code);
                }
            }
        });

        boolean ret;
        try {
            // The cast to Object-then-boolean unboxes a Boolean. A null result throws
            // NullPointerException, and any other type throws ClassCastException. Both are caught
            // and reported as false rather than rethrown.
            ret = (boolean) object;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    //设备移会
    public static boolean devicekickoutRoom(final int roomId, final String deviceSerial,final int channelNo,final int authType,final String token) throws BaseException {

        // Removes a device channel from a room. It sends only room, serial, channel, authType and
        // token, with no stream or duration settings. The reply is checked the same way as in
        // deviceEnterRoom.
        LogUtil.i(TAG, "Enter kickoutDeviceMoveOutRoom");
        String url = "/api/v3/conference/device/kickout";

        Object object =  RestfulUtils.getInstance().post(new BaseHeaderInfo(),new BaseInfo() {
            @HttpParam(name = "roomId")
            private int mRoomId = roomId;

            @HttpParam(name = "deviceSerial")
            private String mDeviceSerial = deviceSerial;

            @HttpParam(name = "channelNo")
            private int mChannelNo = channelNo;

            @HttpParam(name = "authType")
            private int mAuthType = authType;

            @HttpParam(name = "token")
            private String mToken = token;

        }, url, new ApiResponse() {
            @Override
            public Object parse(String response) throws BaseException, JSONException {
                LogUtil.d(TAG, "kickoutDeviceMoveOutRoom ret " + response);
                JSONObject rootObject = new JSONObject(response);
                JSONObject meta = rootObject.optJSONObject("meta");

                int code = meta.optInt("code");
                if (code == 200) {
                    return true;
                } else {
                    throw new BaseException(meta.optString("message"), code);
                }
            }
        });

        boolean ret;
        try {
            // Same unboxing rule as deviceEnterRoom: a null or non-Boolean result becomes false
            // instead of an exception.
            ret = (boolean) object;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Queries a booked conference by appId, room id and custom id. It uses the post overload
     * without a BaseHeaderInfo, unlike the three methods above.
     */
    public static EZConfluenceInfo queryOrderedConfluence(final String appId, final int roomId, final String customId) throws BaseException {
        LogUtil.i(TAG, "Enter queryOrderedConfluence");
        Object object = RestfulUtils.getInstance().post(new BaseInfo() {
            @HttpParam(name = "appId")
            private String mAppId = appId;
            @HttpParam(name = "customId")
            private String custom = customId;
            @HttpParam(name = "roomId")
            private int room = roomId;

        }, "/api/v3/conference/query", new ApiResponse() {
            @Override
            public Object parse(String response) throws BaseException, JSONException {
                JSONObject rootObject = new JSONObject(response);
                JSONObject meta = rootObject.optJSONObject("meta");

                int code = meta.optInt("code");
                if (code == 200) {
                    // The conference fields come from "conferenceInfos" and are read through Gson.
                    // clientId sits at the root of the reply, so it is copied in afterwards. For
                    // example, {"clientId":7,"conferenceInfos":{...}} yields an EZConfluenceInfo
                    // with clientId 7, or 0 if the root has no clientId.
                    String resultObject = rootObject.optString("conferenceInfos");
                    EZConfluenceInfo confluenceInfo = new Gson().fromJson(resultObject, EZConfluenceInfo.class);
                    confluenceInfo.clientId = rootObject.optInt("clientId");
                    return confluenceInfo;
                } else {
                    throw new BaseException(meta.optString("message"), code);
                }
            }
        });

        // A wrong result type is caught and returned as null, as in getUploadParam.
        EZConfluenceInfo confluenceInfo;
        try {
            confluenceInfo = (EZConfluenceInfo) object;
        } catch (Exception e) {
            e.printStackTrace();
            confluenceInfo = null;
        }
        return confluenceInfo;
    }

    /**
     * Books a conference for hostCustomId, with a password and a participant limit. The booking
     * result is reduced to the room id the server assigned.
     */
    public static EZConfluenceOrderInfo orderConfluence(final String customId, final String passwd, final int limit) throws BaseException {
        LogUtil.i(TAG, "Enter orderConfluence");
        Object object = RestfulUtils.getInstance().post(new BaseInfo() {
            @HttpParam(name = "hostCustomId")
            private String hostCustomId = customId;
            @HttpParam(name = "password")
            private String password = passwd;
            @HttpParam(name = "limit")
            private int lmt = limit;
        }, "/api/v3/conference/order", new ApiResponse() {
            @Override
            public Object parse(String response) throws BaseException, JSONException {
                JSONObject rootObject = new JSONObject(response);
                JSONObject meta = rootObject.optJSONObject("meta");

                int code = meta.optInt("code");
                if (code == 200) {
                    // Only roomId is copied out of the "conferenceInfos" object, and every other
                    // field in it is ignored. optInt gives 0 when roomId is absent.
                    JSONObject resultObject = rootObject.optJSONObject("conferenceInfos");

                    EZConfluenceOrderInfo confluenceOrderInfo = new EZConfluenceOrderInfo();
                    confluenceOrderInfo.roomId = resultObject.optInt("roomId");
                    return confluenceOrderInfo;
                } else {
                    throw new BaseException(meta.optString("message"), code);
                }
            }
        });
        // A wrong result type is caught and returned as null, as in the other typed getters.
        EZConfluenceOrderInfo orderInfo;
        try {
            orderInfo = (EZConfluenceOrderInfo) object;
        } catch (Exception e) {
            e.printStackTrace();
            orderInfo = null;
        }
        return orderInfo;
    }

    /**
     * Fetches the stream-server route for one device through EzvizAPI's GET, with the serial
     * appended to the path. The result is cast directly, with no catch around the cast.
     */
    public static ServerInfo getServerInfo(String deviceSerial) throws BaseException {
        String url = "/api/route/streaming/dual/video/" + deviceSerial;
        return (ServerInfo) EzvizAPI.getInstance().get(url, new ApiResponse() {
            @Override
            public Object parse(String response) throws BaseException, JSONException {
                // parse runs the overridden parseCode itself. A failing code therefore throws
                // before any field is read.
                boolean ret = parseCode(response);
                ServerInfo serverInfo = null;
                if (ret) {
                    JSONObject rootObj = new JSONObject(response);
                    JSONObject jsonObject = rootObj.optJSONObject("data");
                    // null is returned when "data" or "data.streamServerConfig" is missing. The
                    // method's caller receives that null as the ServerInfo.
                    if (jsonObject != null) {
                        JSONObject neededJson = jsonObject.optJSONObject("streamServerConfig");
                        if (neededJson != null) {
                            serverInfo = new ServerInfo();
                            // Fills the new ServerInfo from the streamServerConfig object by
                            // reflection.
                            ReflectionUtils.convJSONToObject(neededJson, serverInfo);
                        }
                    }
                }
                return serverInfo;
            }

            // Tries the base class status check first. If it throws, the reply is re-read and
            // accepted when its top-level "code" equals "200". optString turns a numeric 200 into
            // "200", so {"code":200} passes, while {"code":"500"} or non-JSON text rethrows the
            // original exception.
            @Override
            public boolean parseCode(String response) throws BaseException {
                boolean isSuc = false;
                try {
                    isSuc = super.parseCode(response);
                } catch (BaseException e) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String resultCode = jsonObject.optString("code");
                        isSuc = String.valueOf(200).equals(resultCode);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (!isSuc)
                        throw e;
                }
                return isSuc;
            }
        });
    }

    /**
     * 通过密码进入会议。
     *
     * @param password 入会密码
     * @param customId 多人通话customId
     * @param limit    最大入会人数
     * @return app请求服务端的httpapi返回值内容，参考{@link RoomInfoResp}
     */
    public static String genRoomInfoByPassword(final String password, final String customId, final String limit) throws BaseException {
        // Generates a room protected by a password. Null or empty arguments are sent as empty
        // strings, and limit travels as text.
        String url = "/api/v3/conference/gen";
        return (String)RestfulUtils.getInstance().post(new BaseInfo() {
            @HttpParam(name = "password")
            private String mPassword = TextUtils.isEmpty(password) ? "" : password;
            @HttpParam(name = "customId")
            private String mCustomId = TextUtils.isEmpty(customId) ? "" : customId;
            @HttpParam(name = "limit")
            private String mLimit = TextUtils.isEmpty(limit) ? "" : limit;
        }, url, new ApiResponse() {
            @Override
            public Object parse(String response) throws BaseException, JSONException {
                RoomInfoResp roomInfoResp = null;
                try {
                    // Any failure while mapping the reply to RoomInfoResp becomes BaseException
                    // code 400030. A null mapping becomes the MULTI_CALL_FAILED_TO_GET_ROOM_INFO
                    // error.
                    roomInfoResp = JsonTools.fromJson(response, RoomInfoResp.class);
                } catch (Exception e) {
                    throw new BaseException("json 解析出错", 400030);
                }
                if (roomInfoResp == null) {
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                } else {
                    // A parsed reply whose meta.code is not 200 throws with the server's own
                    // message and code.
                    if (roomInfoResp.meta.code != 200) {
                        throw new BaseException(roomInfoResp.meta.message, roomInfoResp.meta.code);
                    }
                }
                // Returns the raw reply text rather than the parsed object, so the caller parses
                // it again as RoomInfoResp.
                return response;
            }

            // Same fallback as in getServerInfo: a top-level "code" of "200" overrides a failing
            // base check, and anything else rethrows it.
            @Override
            public boolean parseCode(String response) throws BaseException {
                boolean isSuc = false;
                try {
                    isSuc = super.parseCode(response);
                } catch (BaseException e) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String resultCode = jsonObject.optString("code");
                        isSuc = String.valueOf(200).equals(resultCode);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (!isSuc)
                        throw e;
                }
                return isSuc;
            }
        });
    }


    /**
     * 加入会议
     */
    public static RoomInfoResp getRoomInfoByRoomId(final Integer roomId, final String customId, final String password) throws BaseException {
        // Joins an existing room by id, custom id and password. The same checks as
        // genRoomInfoByPassword apply, but this method returns the parsed RoomInfoResp.
        String url = "/api/v3/conference/join";

        return (RoomInfoResp)RestfulUtils.getInstance().post(new BaseInfo() {
            @HttpParam(name = "customId")
            private String mCustomId = TextUtils.isEmpty(customId) ? "" : customId;
            // The Integer argument is unboxed into an int field when the anonymous BaseInfo is
            // built.
            @HttpParam(name = "roomId")
            private int mRoomId = roomId;
            @HttpParam(name = "password")
            private String mPassword = TextUtils.isEmpty(password) ? "" : password;
        }, url, new ApiResponse() {
            @Override
            public Object parse(String response) throws BaseException, JSONException {
                RoomInfoResp roomInfoResp = null;
                try {
                    roomInfoResp = JsonTools.fromJson(response, RoomInfoResp.class);
                } catch (Exception e) {
                    throw new BaseException("json 解析出错", 400030);
                }

                if (roomInfoResp == null) {
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                } else {
                    if (roomInfoResp.meta.code != 200) {
                        throw new BaseException(roomInfoResp.meta.message, roomInfoResp.meta.code);
                    }
                }
                return roomInfoResp;
            }

            // Same top-level "code" fallback as the other parsers.
            @Override
            public boolean parseCode(String response) throws BaseException {
                boolean isSuc = false;
                try {
                    isSuc = super.parseCode(response);
                } catch (BaseException e) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String resultCode = jsonObject.optString("code");
                        isSuc = String.valueOf(200).equals(resultCode);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    if (!isSuc)
                        throw e;
                }
                return isSuc;
            }
        });
    }

    /**
     * 创建项目。
     *
     * @param accessToken 业务后台token
     * @param projectId   项目id
     * @param projectName 项目名称
     * @param expireDays  项目存储有效期，单位为天
     * @return app请求服务端的httpapi返回值内容
     */
    public static String createProject(final String accessToken, final String projectId, final String projectName, final int expireDays) throws BaseException {
        // Creates a cloud storage project. projectId goes into the path instead of a parameter,
        // and projectName is sent as given, without the empty-string substitution.
        String url = "/api/open/cloud/v1/project/" + projectId;

        return (String)RestfulUtils.getInstance().post(new BaseInfo() {
            @HttpParam(name = "accessToken")
            private String mAccessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;
            @HttpParam(name = "projectName")
            private String mProjectName = projectName;
            @HttpParam(name = "expireDays")
            private int mExpireDays = expireDays;
        }, url, new ApiResponse() {
            // The reply only has to map to a non-null RoomInfoResp. meta.code is not checked here,
            // so the caller must inspect the returned text for the server's status.
            @Override
            public String parse(String response) throws BaseException, JSONException {
                RoomInfoResp roomInfoResp = null;
                try {
                    roomInfoResp = JsonTools.fromJson(response, RoomInfoResp.class);
                } catch (Exception e) {
                    throw new BaseException("json 解析出错", 400030);
                }
                if (roomInfoResp == null) {
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                }
                return response;
            }

            // Same top-level "code" fallback as the other parsers.
            @Override
            public boolean parseCode(String response) throws BaseException {
                boolean isSuc = false;
                try {
                    isSuc = super.parseCode(response);
                } catch (BaseException e) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String resultCode = jsonObject.optString("code");
                        isSuc = String.valueOf(200).equals(resultCode);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (!isSuc)
                        throw e;
                }
                return isSuc;
            }
        });
    }

    /**
     * 启动旁路录制。
     *
     * @param accessToken 业务后台token
     * @param roomId      房间id
     * @param recUsers    录制的客户名
     * @param projectId   项目id
     * @param field       作为fileId提交
     * @param customId    自定义id
     * @return app请求服务端的httpapi返回值内容
     */
    public static String startConRecord(final String accessToken, final int roomId, final String recUsers, final String projectId, final String field, final String customId) throws BaseException {
        // Starts real-time recording of a room. The argument named field is sent under the
        // parameter name "fileId", and every string argument is blanked to "" when null or empty.
        String url = "/api/v3/open/cloud/video/start/real/rec";

        return (String)RestfulUtils.getInstance().post(new BaseInfo() {
            @HttpParam(name = "accessToken")
            private String mAccessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;
            @HttpParam(name = "roomId")
            private int mRoomId = roomId;
            @HttpParam(name = "recUsers")
            private String mRecUsers = TextUtils.isEmpty(recUsers) ? "" : recUsers;
            @HttpParam(name = "projectId")
            private String mProjectId = TextUtils.isEmpty(projectId) ? "" : projectId;
            @HttpParam(name = "fileId")
            private String mField = TextUtils.isEmpty(field) ? "" : field;
            @HttpParam(name = "customId")
            private String mCustomId = TextUtils.isEmpty(customId) ? "" : customId;
        }, url, new ApiResponse() {
            // Only checks that the reply maps to a non-null RoomInfoResp, then returns the raw
            // text, as in createProject.
            @Override
            public String parse(String response) throws BaseException, JSONException {
                RoomInfoResp roomInfoResp = null;
                try {
                    roomInfoResp = JsonTools.fromJson(response, RoomInfoResp.class);
                } catch (Exception e) {
                    throw new BaseException("json 解析出错", 400030);
                }
                if (roomInfoResp == null) {
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                }
                return response;
            }

            // Same top-level "code" fallback as the other parsers.
            @Override
            public boolean parseCode(String response) throws BaseException {
                boolean isSuc = false;
                try {
                    isSuc = super.parseCode(response);
                } catch (BaseException e) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String resultCode = jsonObject.optString("code");
                        isSuc = String.valueOf(200).equals(resultCode);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (!isSuc)
                        throw e;
                }
                return isSuc;
            }
        });
    }

    /**
     * 停止所有录制。
     *
     * @param accessToken 业务后台token
     * @param roomId      房间id
     * @param customId    自定义id
     * @return app请求服务端的httpapi返回值内容
     */
    public static String stopConRecord(final String accessToken, final int roomId, final String customId) throws BaseException {
        // Ends every real-time recording in a room, identified by room id and custom id, under the
        // given access token.
        String url = "/api/v3/open/cloud/video/end/all/real/rec";
        return (String)RestfulUtils.getInstance().post(new BaseInfo() {
            @HttpParam(name = "accessToken")
            private String mAccessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;
            @HttpParam(name = "roomId")
            private int mRoomId = roomId;
            @HttpParam(name = "customId")
            private String mCustomId = TextUtils.isEmpty(customId) ? "" : customId;
        }, url, new ApiResponse() {
            // Only checks that the reply maps to a non-null RoomInfoResp, then returns the raw
            // text.
            @Override
            public String parse(String response) throws BaseException, JSONException {
                RoomInfoResp roomInfoResp = null;
                try {
                    roomInfoResp = JsonTools.fromJson(response, RoomInfoResp.class);
                } catch (Exception e) {
                    throw new BaseException("json 解析出错", 400030);
                }
                if (roomInfoResp == null) {
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                }
                return response;
            }

            // Same top-level "code" fallback as the other parsers.
            @Override
            public boolean parseCode(String response) throws BaseException {
                boolean isSuc = false;
                try {
                    isSuc = super.parseCode(response);
                } catch (BaseException e) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String resultCode = jsonObject.optString("code");
                        isSuc = String.valueOf(200).equals(resultCode);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (!isSuc)
                        throw e;
                }
                return isSuc;
            }
        });
    }

    /**
     * 查找录制文件
     *
     * @param accessToken 业务后台token
     * @param projectId   项目id
     * @param fileId      会议录制的文件id
     * @return app请求服务端的httpapi返回值内容
     */
    public static String searchConRecord(final String accessToken, final String projectId, final String fileId) throws BaseException {
        // Looks up a recorded file's download data with a GET. The three values are placed in the
        // query string and are also carried in the BaseInfo. The get overload takes the URL first
        // and a trailing true flag.
        String url = "/api/open/cloud/v1/file/download" + "?accessToken=" + accessToken + "&projectId=" + projectId + "&fileId=" + fileId;
        return (String)RestfulUtils.getInstance().get(url, new BaseInfo() {
            @HttpParam(name = "accessToken")
            private String mAccessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;
            @HttpParam(name = "projectId")
            private String mProjectId = projectId;
            @HttpParam(name = "fileId")
            private String mFileId = fileId;
        }, new ApiResponse() {
            // Only checks that the reply maps to a non-null RoomInfoResp, then returns the raw
            // text for the caller to read.
            @Override
            public String parse(String response) throws BaseException, JSONException {
                RoomInfoResp roomInfoResp = null;
                try {
                    roomInfoResp = JsonTools.fromJson(response, RoomInfoResp.class);
                } catch (Exception e) {
                    throw new BaseException("json 解析出错", 400030);
                }
                if (roomInfoResp == null) {
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                }
                return response;
            }

            // Same top-level "code" fallback as the other parsers; a failing base check is kept
            // only when the body's "code" is not "200".
            @Override
            public boolean parseCode(String response) throws BaseException {
                boolean isSuc = false;
                try {
                    isSuc = super.parseCode(response);
                } catch (BaseException e) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String resultCode = jsonObject.optString("code");
                        isSuc = String.valueOf(200).equals(resultCode);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (!isSuc)
                        throw e;
                }
                return isSuc;
            }
        }, true);
    }

}
