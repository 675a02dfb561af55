/*
 * Turns SDK model lists into org.json structures for storage or upload. Upload records become an
 * array under the key "Upload" and are returned as a string. Mobile events become a JSONArray
 * whose empty fields are left out through jsonPut. combineToOneJson then wraps a string and such
 * an array into one object string. Field keys come from DBFields.
 */
package tct.datahub.sdk.utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tct.datahub.sdk.models.MobileEventModel;
import tct.datahub.sdk.models.UploadModel;

public class JsonUtils {
    
    
    /**
     * list must be non-null; an empty list yields {"Upload":[]}. A record whose put throws
     * JSONException is left out, and the other records are kept.
     */
    public static String changeUploadListToJson(List<UploadModel> list) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        for(int i=0;i<list.size();i++){
             try {
                JSONObject jsonObjectInner = new JSONObject();
                jsonObjectInner.put(DBFields.ID, list.get(i).get_id());
                jsonObjectInner.put(DBFields.START_ID, list.get(i).getStart_id());
                jsonObjectInner.put(DBFields.DAY, list.get(i).getDay());
                jsonObjectInner.put(DBFields.UPLOAD_STATE, list.get(i).getUpload_state());
                jsonObjectInner.put(DBFields.UPLOAD_FAIL_TIMES, list.get(i).getUpload_fail_times());
                jsonObjectInner.put(DBFields.LAST_UPLOAD_TIME, list.get(i).getLast_upload_time());
                jsonObjectInner.put(DBFields.SPLIT_PROCESS, list.get(i).getSplit_process());
                jsonObjectInner.put(DBFields.UPLOAD_FLAG, list.get(i).getUpload_flag());
                jsonObjectInner.put(DBFields.DATA, list.get(i).getData());
                jsonArray.put(jsonObjectInner);
             } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonObject.put("Upload", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    
    /**
     * Unlike changeUploadListToJson, a null list returns null instead of failing, so callers must
     * check for null.
     */
    public static JSONArray changeMobileEventListToJson(List<MobileEventModel> list) {
        if(list == null) return null;
        JSONArray jsonArray = new JSONArray();
        for(int i=0;i<list.size();i++){
             try {
                 JSONObject jsonObjectInner = new JSONObject();
                 // Duration passes through String.valueOf, so it is never empty and always
                 // emitted, e.g. 0 becomes "0".
                 int duration = list.get(i).getDuration();
                 jsonPut(jsonObjectInner,DBFields.ID, list.get(i).getId());
                 jsonPut(jsonObjectInner,DBFields.HAPPENTIME, list.get(i).getHappenTime());
                 jsonPut(jsonObjectInner,DBFields.PACKAGENAME, list.get(i).getPackageName());
                 jsonPut(jsonObjectInner,DBFields.TEYEID, list.get(i).getTeyeId());
                 jsonPut(jsonObjectInner,DBFields.EVENTTYPE, list.get(i).getEventType());
                 jsonPut(jsonObjectInner,DBFields.EVENTSUBTYPE, list.get(i).getEventSubType());
                 jsonPut(jsonObjectInner,DBFields.EVENTID, list.get(i).getEventId());
                 jsonPut(jsonObjectInner,DBFields.PARAMAP, list.get(i).getParaMap());
                 jsonPut(jsonObjectInner,DBFields.APPVERSION, list.get(i).getAppVersion());
                 jsonPut(jsonObjectInner,DBFields.SYSTEMINFO, list.get(i).getSystemInfo());
                 jsonPut(jsonObjectInner,DBFields.ACTIVITYNAME, list.get(i).getActivityName());
                 jsonPut(jsonObjectInner,DBFields.ACTIONNAME, list.get(i).getActionName());
                 jsonPut(jsonObjectInner,DBFields.DURATION, String.valueOf(duration));
                 jsonPut(jsonObjectInner,DBFields.ERRORTYPE, list.get(i).getErrorType());
                 jsonPut(jsonObjectInner,DBFields.ERRORMESSAGE, list.get(i).getErrorMessage());
                 jsonArray.put(jsonObjectInner);
             } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }
    
    /**
     * Builds {key1: value1, key2: value2}; a JSONException is printed and the partly filled object
     * is still returned.
     */
    public static String combineToOneJson(String key1, String value1, String key2, JSONArray value2) {
        JSONObject result = new JSONObject();
        try {
            result.put(key1, value1);
            result.put(key2, value2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
    
    /**
     * Skips null values and values whose string form is "" or "{}", so empty parameter maps and
     * blank fields never appear as keys.
     */
    public static void jsonPut(JSONObject jsonObj, String name, Object value) {
        try {
            if (null != value && value.toString().length() != 0
                    && !value.toString().equals("{}")) {
                jsonObj.put(name, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
