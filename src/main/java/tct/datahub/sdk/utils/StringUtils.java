/*
 * Flattens JSON objects, maps and Bundles into single-line strings for storage. The JSON and map
 * inputs are capped at 128 entries and their keys and values are truncated through processString.
 * Bundle input is neither capped nor truncated. Each path ends in processSpecialChar, which turns
 * newline characters into tabs.
 */
package tct.datahub.sdk.utils;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {
    
    
    /**
     * process the JSON object and save it into map format
     * 
     * @param json
     */
    public static String getProperStringFromJson(JSONObject json) {
        // Keys that become equal after truncation collide in this map, and the later entry wins.
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> iterator = json.keys();
        int i = 0;
        while (iterator.hasNext()) {
            // Checked before reading the next key, so exactly 128 entries are kept and the 129th
            // and later are dropped.
            if (i == Constants.DefaultSDKConfig.CFG_DEFAULT_MAX_MAP_SIZE) {// the map can contain max 128 entries
                break;
            }
            String key = iterator.next();
            String dataName = processString(key, Constants.DefaultSDKConfig.CFG_DEFAULT_MAX_STRING_LENGTH);
            String dataValue = "";
            try {
                // JSON values use the 128 limit, not the 256 map-value limit used by
                // getProperStringFromMap.
                dataValue = processString(json.get(key).toString(), Constants.DefaultSDKConfig.CFG_DEFAULT_MAX_STRING_LENGTH);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            map.put(dataName, dataValue);
            i++;
        }
        // Returns Map.toString form, e.g. {a=1, b=x}, not JSON, and the entry order follows the
        // HashMap.
        return map.toString();
    }
    
    /**
     * This method cuts the string to the max length and replaces newlines with tabs.
     */
    public static String processString(String str, int maxLength) {
        // Null or empty input gives "", so callers never get null back.
        if(TextUtils.isEmpty(str)){
            return "";
        }
        // e.g. a 130-character string with maxLength 128 keeps characters 0 to 127, and a
        // 10-character string is left unchanged.
        String result = (str.length() > maxLength) ? str.substring(0, maxLength): str;
        result = processSpecialChar(result);
        return result;
    }
    
    
    /**
     * Same capping as getProperStringFromJson, but values may reach 256 characters and the result
     * is real JSON text.
     */
    public static String getProperStringFromMap(Map<String, Object> mapJson) {
        if(mapJson == null){
            return "";
        }
        Map<String, String> result = new HashMap<String, String>();
        Set<String> keys = mapJson.keySet();
        int i = 0;
        for(String key :keys){
            if (i == Constants.DefaultSDKConfig.CFG_DEFAULT_MAX_MAP_SIZE) {// the map can contain max 128 entries
                break;
            }
            String tempKey = processString(key, Constants.DefaultSDKConfig.CFG_DEFAULT_MAX_STRING_LENGTH);
            Object vauleObj=mapJson.get(key);
            String tempValue = "";
            // A null value is stored as "" instead of being omitted, so the key still appears in
            // the output.
            if(vauleObj!=null){
            tempValue=vauleObj.toString();
            tempValue = processString(tempValue, Constants.DefaultSDKConfig.CFG_DEFAULT_MAX_MAP_VALUE_LENGTH);
            }
            result.put(tempKey, tempValue);
            i++;
        }
        JSONObject json = new JSONObject(result);
        String Final = json.toString();
        Final = processSpecialChar(Final);
        return Final;
    }
    
    
    public static String processSpecialChar(String str){
        try {
            // replaceAll treats "\n" as a regex, which matches the newline character, so each line
            // break becomes a tab.
            str=str.replaceAll("\n","\t");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
    
    /**
     * Every Bundle entry is copied unchanged, with no length or size limits, then rendered as
     * JSON.
     */
    public static String processBundleToString(Bundle bundle){
       if(bundle == null){
           return "";
       }
       Map<String,Object> bundleJson = new HashMap<String,Object>();
       Iterator<String> keys = bundle.keySet().iterator();
       try{
           while(keys.hasNext()){
               String key = keys.next();
               bundleJson.put(key,bundle.get(key));
           }
       }catch(Exception e){
           e.printStackTrace();
       }
       JSONObject json = new JSONObject(bundleJson);
       String map = json.toString();
       map = processSpecialChar(map);
       return map;
    }
    
    public static String trimBundleKey(Bundle bundle,String key) {
        if (bundle == null) {
            return "";
        }
        Map<String, Object> bundleJson = new HashMap<String, Object>();
        Iterator<String> keys = bundle.keySet().iterator();
        try {
            while (keys.hasNext()) {
                String bundleKey = keys.next();
                // TextUtils.equals handles null on both sides, so a null key excludes only a null
                // bundle key.
                if (!TextUtils.equals(bundleKey, key)) {
                    bundleJson.put(bundleKey, bundle.get(bundleKey));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject(bundleJson);
        String map = json.toString();
        map = processSpecialChar(map);
        return map;
    }
    
    
}
