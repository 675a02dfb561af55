/*
 * Runs the SDK's HTTP exchanges (a config fetch, JSON GETs, a base-info JSON POST and a multipart
 * upload of zipped fixed records) as Runnables posted to an Android Handler, so each blocking
 * request executes on the thread that owns that handler's Looper. The public static entry points
 * either take a caller handler or wrap a callback in a DefaultNetworkHandler, then post a request
 * object. The request calls one of the private HTTP helpers, which pack the status, the body text
 * and the body's JSON "code" into a Response. A non-200 HTTP status, including -1 when no status
 * was read, reposts a fresh copy five seconds later with its try count raised, until the count
 * reaches three. The final outcome goes to the same handler as a message whose what is the
 * caller's success or failure id and whose obj is the body text on HTTP 200.
 */
package tct.datahub.sdk.gpupload.db;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tct.datahub.sdk.gpupload.Constant.Common;
import tct.datahub.sdk.gpupload.Constant.Upload;
import tct.datahub.sdk.gpupload.utils.FileUtils;
import tct.datahub.sdk.gpupload.utils.NetworkUtils;
import tct.datahub.sdk.gpupload.utils.TimerLog;
import tct.datahub.sdk.gpupload.utils.ZipUtils;

public class NetworkHelper {

  private static final String TAG = "NetworkHelper";

  private static final String CHARSET = "utf-8"; // 设置编码
  /**
   * Expected value of the body's "code" field; a 200 HTTP reply whose code differs from this is
   * turned into the failure message without any retry.
   */
  private static int SEVER_SUCCESS_HANDLE_TASK_RET_CODE = 200;

  /**
   * Posts the config request to a caller-supplied handler; the fetch runs on that handler's thread
   * and its result arrives there as a successMsg or failedMsg message.
   */
  public static void requestConfigFromServer(Context context, Handler handler,
      int successMsg, int failedMsg, Bundle params) {
    handler.post(new ServerConfigRequest(context, handler, successMsg, failedMsg, params));
  }

  public static void requestConfigFromServer(Context context,
      NetworkRequestCallback callback, int successMsg, int failedMsg, Bundle params) {
    // The no-argument Handler constructor binds to the calling thread's Looper, so the caller must
    // own a Looper; both the blocking request and the callback then run on that thread.
    DefaultNetworkHandler handler = new DefaultNetworkHandler(callback);
    handler.post(new ServerConfigRequest(context, handler, successMsg, failedMsg, params));
  }

  /**
   * Zips the locally stored fixed records and uploads them as a multipart file; the target URL
   * comes from the bundle's "url" key when present.
   */
  public static void requestUploadFixedRec(Context context, NetworkRequestCallback callback,
      int successMsg, int failedMsg, Bundle params) {
    DefaultNetworkHandler handler = new DefaultNetworkHandler(callback);
    handler.post(new UploadFixedRec(context, handler, successMsg, failedMsg, params));
  }

  /**
   * The bundle must carry "teyeId" or the attempt sends nothing; a "pkgName" entry selects the
   * second payload form.
   */
  public static void postBaseInfoToServer(Context context,
      NetworkRequestCallback callback, int successMsg, int failedMsg, Bundle params) {
    DefaultNetworkHandler handler = new DefaultNetworkHandler(callback);
    handler.post(new UploadBaseInfo(context, handler, successMsg, failedMsg, params));
  }

  /**
   * Plain GET of url; the callback's message obj is the body text, which getTeyeIdFromJsonString
   * can turn into an id.
   */
  public static void getTEyeIdFromServer(Context context, NetworkRequestCallback callback,
      int successMsg, int failedMsg, String url, Bundle params) {
    DefaultNetworkHandler handler = new DefaultNetworkHandler(callback);
    handler.post(new JsonInfoRequire(context, handler, successMsg, failedMsg, url, params));
  }

  /**
   * Takes the same GET path as getTEyeIdFromServer; only the url and the message ids passed in
   * tell the two apart.
   */
  public static void sendHeadBeatToServer(Context context, NetworkRequestCallback callback,
      int successMsg, int failedMsg, String url, Bundle params) {
    DefaultNetworkHandler handler = new DefaultNetworkHandler(callback);
    handler.post(new JsonInfoRequire(context, handler, successMsg, failedMsg, url, params));
  }

  /**
   * Outcome of one HTTP attempt: resultCode is the HTTP status or -1 when none was read,
   * protocolCode is the body's integer "code" or -1, response is the body text and mException is
   * the caught exception.
   */
  static class Response {
    private int resultCode = -1;
    private int protocolCode = -1;
    private Object response;
    private Exception mException;

    Response() {

    }

    // the protocol code argument is not stored
    Response(int resultCode, int protocolCode, Object response, Exception e) {

      this.resultCode = resultCode;
      this.response = response;
      this.mException = e;
    }
  }

  public interface NetworkRequestCallback {

    public void onResult(Message response);
  }

  /**
   * Forwards every message it receives to the callback, on the thread of the Looper it was created
   * on.
   */
  static class DefaultNetworkHandler extends Handler {

    NetworkRequestCallback callback;

    public DefaultNetworkHandler(NetworkRequestCallback callback) {
      this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
      callback.onResult(msg);
    }

  }

  /**
   * HttpURLConnection defaults to GET, so no method is set. On 200 the whole body is buffered,
   * decoded as UTF-8 and parsed for "code". An IOException, including a malformed URL, is stored,
   * and resultCode stays -1 unless the status had already been read.
   */
  private static Response getJsonByInternet(String urlPath) {
    // 转包为UTF8形式
    Response resultResp = new Response();
    try {
      URL url = new URL(urlPath);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setConnectTimeout(TIME_OUT);
      conn.setReadTimeout(TIME_OUT);
      resultResp.resultCode = conn.getResponseCode();
      // Only a 200 reply has its body read; other statuses return with response null and
      // protocolCode -1.
      if (200 == resultResp.resultCode) {

        InputStream inputStream = conn.getInputStream();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int readRet;
        while ((readRet = inputStream.read(buffer)) != -1) {
          outputStream.write(buffer, 0, readRet);
          outputStream.flush();
        }
        inputStream.close();
        resultResp.response = outputStream.toString(CHARSET);
        resultResp.protocolCode = getProtocolCode((String) resultResp.response);
      }
      conn.disconnect();
    } catch (IOException e) {
      e.printStackTrace();
      resultResp.mException = e;
    }
    return resultResp;
  }

  /**
   * POSTs json as the request body, keeps the reply text up to its first line break and parses
   * that text for "code".
   */
  private static Response doJsonPost(String urlPath, String json) {
    Response resultResp = new Response();
    BufferedReader reader = null;

    try {
      URL url = new URL(urlPath);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setConnectTimeout(TIME_OUT);
      conn.setReadTimeout(TIME_OUT);
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.setUseCaches(false); // post方式不能使用缓存
      // 设置请求头信息
      conn.setRequestProperty("Connection", "Keep-Alive");
      conn.setRequestProperty("Charset", "UTF-8");
      conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
      conn.setRequestProperty("accept", "application/json");
      // A null or empty json sends no body and no Content-Length. The length and the written bytes
      // come from the same getBytes() call form, so both use the same default charset and agree.
      if (!TextUtils.isEmpty(json)) {
        conn.setRequestProperty("Content-Length", String.valueOf(json.getBytes().length));
        OutputStream outputStream = conn.getOutputStream();
        outputStream.write(json.getBytes());
        outputStream.flush();
        outputStream.close();
      }

      TimerLog.d(TAG, "doJsonPost: conn = " + conn.getResponseCode());
      resultResp.resultCode = conn.getResponseCode();
      if (conn.getResponseCode() == 200) {
        InputStream is = conn.getInputStream();
        // readLine stops at the first line break, so a single-line JSON reply is read whole.
        reader = new BufferedReader(new InputStreamReader(is));
        String strRead = reader.readLine();
        resultResp.response = strRead;
        resultResp.protocolCode = getProtocolCode((String) resultResp.response);

      }

    } catch (ProtocolException e1) {
      e1.printStackTrace();
      resultResp.mException = e1;
    } catch (MalformedURLException e) {
      e.printStackTrace();
      resultResp.mException = e;
    } catch (IOException e) {
      e.printStackTrace();
      resultResp.mException = e;
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return resultResp;
  }

  /**
   * Applied separately to connect and read, so one attempt can wait up to 200 s in each phase
   * before failing.
   */
  private static final int TIME_OUT = 200 * 1000; // 超时时间
  private static String PREFIX = "--";
  private static String LINE_END = "\r\n";
  private static String CONTENT_TYPE = "multipart/form-data";

  /**
   * Form field name under which the file part is sent.
   */
  private static String SERVICE_KEY_PHONE_DATA = "phoneData";

  /**
   * Builds a multipart/form-data body by hand: a boundary line, the part header, a blank line, the
   * raw file bytes, then CRLF and the closing boundary with two trailing dashes. A fresh UUID
   * boundary on each call keeps the delimiter from appearing in the file content in practice.
   */
  private static Response doUploadFile(String RequestURL, File uploadFile, Context context) {

    String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成

    Response resultResp = new Response();

    try {
      // Tags this thread's socket traffic for TrafficStats accounting.
      TrafficStats.setThreadStatsTag(1);
      java.net.URL url = new URL(RequestURL);
      try {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        conn.setDoInput(true); // 允许输入流
        conn.setDoOutput(true); // 允许输出流
        // Redirects are not followed, so a 3xx reply counts as a non-200 status and goes down the
        // retry path.
        conn.setInstanceFollowRedirects(false);
        conn.setUseCaches(false); // 不允许使用缓存
        conn.setRequestMethod("POST"); // 请求方式
        conn.setRequestProperty("Charset", CHARSET);
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

        // A null file sends a POST with no body, and the status is still read.
        if (uploadFile != null) {
          /**
           * 当文件不为空，把文件包装并且上传
           */
          OutputStream outputSteam = conn.getOutputStream();

          DataOutputStream dos = new DataOutputStream(outputSteam);
          dos.writeBytes(PREFIX + BOUNDARY + LINE_END);
          /**
           * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
           * filename是文件的名字，包含后缀名的 比如:abc.png
           */

          dos.writeBytes("Content-Disposition: form-data; name=\"" + SERVICE_KEY_PHONE_DATA
              + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE_END);
          // This second CRLF ends the part headers; the file bytes start right after it.
          dos.write(LINE_END.getBytes());
          InputStream is = new FileInputStream(uploadFile);
          try {
            byte[] bytes = new byte[1024];
            int len = 0;
            while ((len = is.read(bytes)) != -1) {
              dos.write(bytes, 0, len);
            }
          } finally {
            is.close();
          }
          // The CRLF before the closing delimiter belongs to the delimiter, not to the file
          // content.
          dos.write(LINE_END.getBytes());
          byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
          dos.write(end_data);
          dos.flush();
          dos.close();
        }

        /**
         * 获取响应码 200=成功 当响应成功，获取响应的流
         */
        int res = conn.getResponseCode();

        resultResp.resultCode = res;

        if (res == 200) {
          InputStream is = conn.getInputStream();
          InputStreamReader isr = new InputStreamReader(is);
          BufferedReader bufferedReader = new BufferedReader(isr);
          // 拿到返回值/
          String strResponse = "";
          String strTempResponse = "";
          // Each line is appended with a newline, so a one-line reply {"code":200} is stored as
          // that text followed by a newline.
          while ((strTempResponse = bufferedReader.readLine()) != null) {
            strResponse += strTempResponse;
            strResponse += "\n";
          }
          TimerLog.d(TAG, "upload file strResponse:" + strResponse);

          resultResp.response = strResponse;
          resultResp.protocolCode = getProtocolCode((String) resultResp.response);
          is.close();
        }

        conn.disconnect();
      } catch (MalformedURLException e) {
        TimerLog.d("MalformedURLException");
        e.printStackTrace();
        resultResp.mException = e;
      } catch (IOException e) {
        TimerLog.d("IOEXception e4 is " + e.toString());
        e.printStackTrace();
        resultResp.mException = e;
      } catch (Exception e) {
        e.printStackTrace();
        resultResp.mException = e;
      }
    } catch (MalformedURLException e) {
      TimerLog.d("MalformedURLException e6");
      e.printStackTrace();
      resultResp.mException = e;
    } catch (Exception e) {
      e.printStackTrace();
      resultResp.mException = e;
    }
    return resultResp;
  }

  /**
   * The all-networks bit is checked first and wins when both bits are set, and with neither bit
   * set the result is false. For example, a flag with only the Wi-Fi-only bit set is fit only
   * while Wi-Fi is connected.
   */
  public static boolean isFitNetworkNow(Context context, int uploadPolicyFlag) {
    boolean isFit = false;
    if ((uploadPolicyFlag & Upload.UPLOAD_POLICY_NETWORK_ALL_AVAILABLE) != 0) {
      isFit = NetworkUtils.isNetworkAvailable(context);
    } else if ((uploadPolicyFlag & Upload.UPLOAD_POLICY_NETWORK_ONLY_WIFI) != 0) {
      isFit = NetworkUtils.isWifiConnected(context);
    }
    return isFit;

  }

  /**
   * Requires "datahub" to be exactly "on" and an integer upload_policy_flag. A missing key or
   * non-JSON input raises JSONException and yields false.
   */
  public static boolean isFitNetworkForUpload(Context context, String configJson) {
    boolean isFit = false;
    try {
      JSONObject configJsonObject = new JSONObject(configJson);
      boolean datahubEnable = "on".equals(configJsonObject
          .getString("datahub"));
      int uploadPolicyFlag = configJsonObject
          .getInt("upload_policy_flag");

      if (datahubEnable && isFitNetworkNow(context, uploadPolicyFlag)) {
        isFit = true;
      }
    } catch (JSONException e) {
      e.printStackTrace();
      isFit = false;
    }
    return isFit;
  }

  /**
   * Returns the "data" string only when the body's "code" is 200; any other code or a parse
   * failure gives null. For example, {"code":200,"data":"abc"} yields "abc" and {"code":500}
   * yields null.
   */
  public static String getTeyeIdFromJsonString(String jsonStr) {
    String tTeyeId = null;
    JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(jsonStr);
      int code = jsonObject.getInt("code");
      if (code == 200) {
        tTeyeId = jsonObject.getString("data");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    TimerLog.d(TAG, "[getTeyeIdFromJsonString] tTeyeId=" + tTeyeId);
    return tTeyeId;
  }

  /**
   * Catches any Exception, so null, non-JSON text or a missing or non-integer "code" all give -1,
   * which never equals the success code.
   */
  public static int getProtocolCode(String jsonStr) {
    int code = -1;
    JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(jsonStr);
      code = jsonObject.getInt("code");
    } catch (Exception e) {
      TimerLog.e("[getProtocolCode] eJson=" + e);
    }
    return code;
  }

  /**
   * Base of the retrying requests. Subclasses supply the HTTP call in runImp, a copy with the try
   * count raised in getNewSubInstance, and final cleanup in notifyBeforeRunQuit. mTryCount starts
   * at 0 and each retry is a new instance, so counts 0, 1, 2 and 3 allow at most four attempts
   * before the failure message.
   */
  static abstract class RequestThreeTime implements Runnable {

    private static final int MAX_TRY_TIMES = 3;
    protected int mTryCount = 0;
    protected Context mContext;
    protected Handler mHandler;
    protected Bundle mBundle = null;
    protected int mSuccessMsg, mFailedMsg;

    public RequestThreeTime(Context context, Handler handler, int successMsg, int failedMsg,
        String url,
        Bundle params) {
      this(context, handler, successMsg, failedMsg, url, params, 0);

    }

    public RequestThreeTime(Context context, Handler handler, int successMsg, int failedMsg,
        String url,
        Bundle params, int tryCount) {
      mContext = context;
      mHandler = handler;
      mSuccessMsg = successMsg;
      mFailedMsg = failedMsg;
      mTryCount = tryCount;
      mBundle = params;
    }

    /**
     * Performs one attempt and must return a non-null Response, because run reads its resultCode
     * without a null check.
     */
    abstract Response runImp(Object... params);

    /**
     * Must return a new instance of the same type whose mTryCount is one higher, reusing the same
     * handler, message ids and bundle.
     */
    abstract RequestThreeTime getNewSubInstance();

    /**
     * Called only on the final outcome, success or last failure, and never between retries; this
     * base version only logs.
     */
    void notifyBeforeRunQuit(Object... param) {
      TimerLog.d(TAG, "[notifyBeforeRunQuit] falter, DEBUG_NO_DELETE_UPLOAD_FILE="
          + Common.DEBUG_NO_DELETE_UPLOAD_FILE);

    }

    /**
     * The local Message never enters a queue. It carries the HTTP status in what, and the Response
     * in obj on 200, into handleMessage.
     */
    public void run() {
      TimerLog.d(TAG, "id is " + Thread.currentThread().getId());
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
      Date curTime = new Date(System.currentTimeMillis());// 获取当前时间
      String str = formatter.format(curTime);

      TimerLog.d(TAG, "RequestThreeTime start  time  is " + str);
      Response response = runImp();
      curTime = new Date(System.currentTimeMillis());// 获取当前时间
      str = formatter.format(curTime);
      TimerLog.d(TAG, "RequestThreeTime  end time  is " + str);

      Message message = new Message();
      if (response.resultCode == 200) {
        message.obj = response;
      }
      message.what = response.resultCode;

      handleMessage(message);

    }

    protected void handleMessage(Message message) {
      // A non-200 status, including -1 when the attempt failed before a status was read, schedules
      // a retry on the same handler five seconds later while tries remain.
      if (message.what != 200) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        Date curTime = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curTime);

        TimerLog.d(TAG, "handleMessage result code is " + message.what);
        TimerLog.d(TAG, "handleMessage curTime is " + str);
        if (mTryCount < MAX_TRY_TIMES) {

          TimerLog.d(TAG, "post fail mTryCount=" + mTryCount);

          mHandler.postDelayed(getNewSubInstance(), 5 * 1000);

        } else if (mTryCount >= MAX_TRY_TIMES) {

          TimerLog.d(TAG, "post fail " + MAX_TRY_TIMES);

          notifyBeforeRunQuit();

          Message handleMessage = mHandler.obtainMessage(mFailedMsg);
          mHandler.sendMessage(handleMessage);
        }
      } else {

        // On HTTP 200 the cleanup runs first. The success id is then sent unless the body code
        // differs from 200, in which case the failure id is sent.
        notifyBeforeRunQuit();

        Message handleMessage = mHandler.obtainMessage(mSuccessMsg);
        if (message.obj instanceof Response) {
          Response response = (Response) message.obj;
          if (response.protocolCode != SEVER_SUCCESS_HANDLE_TASK_RET_CODE) {
            handleMessage = mHandler.obtainMessage(mFailedMsg);
          }
          // On either id the obj is the raw body string, so receivers parse it themselves, for
          // example with getTeyeIdFromJsonString.
          handleMessage.obj = response.response;
        }
        mHandler.sendMessage(handleMessage);
      }
    }
  }

  /**
   * Config fetch with its own retry loop, using the same five-second delay and three-try limit as
   * RequestThreeTime but with no cleanup hook.
   */
  static class ServerConfigRequest implements Runnable {

    private static final String TAG = "ServerConfigRequest";
    private static final int MAX_TRY_TIMES = 3;
    private int mTryCount = 0;
    private Context mContext;
    private Handler mHandler;
    private Bundle mParmas;
    private int mSuccessMsg, mFailedMsg;

    public ServerConfigRequest(Context context, Handler handler, int successMsg, int failedMsg,
        Bundle params) {
      this(context, handler, successMsg, failedMsg, params, 0);

    }

    public ServerConfigRequest(Context context, Handler handler, int successMsg, int failedMsg,
        Bundle params, int tryCount) {
      mContext = context;
      mHandler = handler;
      mSuccessMsg = successMsg;
      mFailedMsg = failedMsg;
      mTryCount = tryCount;
      mParmas = params;
    }

    public void run() {
      TimerLog.d(TAG, "id is " + Thread.currentThread().getId());
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
      String urlPath = null;
      // The bundle's "url" is used when non-empty. Otherwise the URL is built from the package
      // name, using the beta template when the build flag is set or the "datahub-beta" log tag is
      // loggable at VERBOSE.
      if (mParmas != null) {
        String tmpUrlPath = mParmas.getString("url", null);
        if (!TextUtils.isEmpty(tmpUrlPath)) {
          urlPath = tmpUrlPath;
        }
      }
      if (TextUtils.isEmpty(urlPath)) {
        String packageName = mContext.getPackageName();

        // An empty package name falls back to the fixed default path, with no package substituted.
        if (TextUtils.isEmpty(packageName)) {
          urlPath = Common.DEFAULT_SERVER_CONFIG_PATH;
        } else if (Common.NO_RELEASE_VERSION || Log.isLoggable("datahub-beta", Log.VERBOSE)) {

          urlPath = String.format(Common.DEFAULT_SERVER_CONFIG_PATH_CUSTOM_BETA, packageName);

        } else {
          urlPath = String.format(Common.DEFAULT_SERVER_CONFIG_PATH_CUSTOM, packageName);
        }
      }

      TimerLog.e(TAG,
          "getJsonByInternet start  time  is "
              + formatter.format(new Date(System.currentTimeMillis())) + ", urlPath=" + urlPath);
      Response response = new Response();
      // This debug switch skips the network and answers with a locally built config as if the
      // server had returned it with status 200. If building it throws, response keeps resultCode
      // -1 and the request retries.
      if (Common.DEBUG_PASS_CONFIG_REQUEST) {
        JSONObject jsonObj = new JSONObject();
        try {
          jsonObj.put("datahub", Common.DEFAULT_REQUEST_ENABLE);
          jsonObj.put("max_mobile_events_un_upload",
              Common.DEFAULT_REQUEST_EVENT);
          jsonObj.put("max_failed_times",
              Common.DEFAULT_REQUEST_MAX_FAIL_TIME);
          jsonObj.put("schedule_interval_second",
              Common.DEFAULT_SCHEDULE_INTERVAL_SECOND);
          jsonObj.put("upload_policy_flag", 40);

          int policyCountHours = 24;
          jsonObj.put(
              "counts_policy_schedule_interval_hours", policyCountHours);

          JSONArray switchOffVersionsArray = new JSONArray();
          switchOffVersionsArray.put("1.0");
          switchOffVersionsArray.put("2.1");
          jsonObj.put("switch_off_versions",
              switchOffVersionsArray);
          String jsonStr = jsonObj.toString();

          TimerLog.d(TAG, "getJsonByInternet  jsonStr=" + jsonStr);

          response = new Response(200, 200, jsonStr, null);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        response = NetworkHelper.getJsonByInternet(urlPath);
      }

      TimerLog.d(TAG,
          "getJsonByInternet  end time  is "
              + formatter.format(new Date(System.currentTimeMillis())));

      Message message = new Message();
      // For a 200 reply the body's own "code" is overwritten with 200, so a config body is always
      // delivered with the success id, whatever its code field holds.
      if (response.resultCode == 200) {
        response.protocolCode = 200;
        message.obj = response;
      }
      message.what = response.resultCode;
      handleMessage(message);
    }

    private void handleMessage(Message message) {
      if (message.what != 200) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        TimerLog.d(TAG, "handleMessage result code is " + message.what);
        TimerLog.d(TAG,
            "handleMessage curTime is " + formatter.format(new Date(System.currentTimeMillis())));
        if (mTryCount < MAX_TRY_TIMES) {

          TimerLog.d(TAG, "post fail mTryCount=" + mTryCount);

          // ++mTryCount hands the raised count to the new instance; this instance is not run
          // again.
          mHandler
              .postDelayed(new ServerConfigRequest(mContext, mHandler, mSuccessMsg, mFailedMsg,
                  mParmas, ++mTryCount), 5 * 1000);

        } else if (mTryCount >= MAX_TRY_TIMES) {

          TimerLog.d(TAG, "post fail " + MAX_TRY_TIMES);

          Message handleMessage = mHandler.obtainMessage(mFailedMsg);
          mHandler.sendMessage(handleMessage);
        }
      } else {

        Message handleMessage = mHandler.obtainMessage(mSuccessMsg);
        if (message.obj instanceof Response) {
          Response response = (Response) message.obj;
          if (response.protocolCode != SEVER_SUCCESS_HANDLE_TASK_RET_CODE) {
            handleMessage = mHandler.obtainMessage(mFailedMsg);
          }
          handleMessage.obj = response.response;
        }
        mHandler.sendMessage(handleMessage);
      }
    }
  }

  /**
   * Uploads the locally stored fixed records as a zip file, retrying through the base class.
   */
  static class UploadFixedRec extends RequestThreeTime {

    private static final String TAG = "NetworkHelper$UploadFixedRec";
    private static final String LOCAL_UPLOAD_FILE = "datahub_fixed_rec.zip";
    private static final String ZIP_ENTRY_NAME = "datahub_fixed_rec.json";
    private static final String BASE_INFO_URL_PATH = Common.DEFAULT_UPLOAD_HTTP_DAILY;

    /**
     * Static, so it is shared by every instance. It is set once the zip has been built, so retries
     * upload the same file, and it is cleared in notifyBeforeRunQuit after the final outcome.
     */
    private volatile static boolean alreadyQuery = false;

    public UploadFixedRec(Context context, Handler handler, int successMsg, int failedMsg,
        Bundle params) {
      super(context, handler, successMsg, failedMsg, BASE_INFO_URL_PATH, params);

    }

    public UploadFixedRec(Context context, Handler handler, int successMsg, int failedMsg,
        Bundle params, int tryCount) {
      super(context, handler, successMsg, failedMsg, BASE_INFO_URL_PATH, params, tryCount);

    }

    @Override
    Response runImp(Object... params) {
      Response response = new Response();
      // If the query returns nothing or zipping fails, the default Response (resultCode -1) is
      // returned and the flag stays false, so the retry queries again.
      if (!alreadyQuery) {
        if (!initLocalUploadFile()) {
          return response;
        }
        alreadyQuery = true;
      }

      String urlPath = null;
      if (mBundle != null) {
        String tmpUrlPath = mBundle.getString("url", null);
        if (!TextUtils.isEmpty(tmpUrlPath)) {
          urlPath = tmpUrlPath;
        }
      }
      if (TextUtils.isEmpty(urlPath)) {
        urlPath = BASE_INFO_URL_PATH;
      }

      response = NetworkHelper.doUploadFile(urlPath,
          new File(FileUtils.getDatahubSystemDir() + LOCAL_UPLOAD_FILE), mContext);
      return response;
    }

    /**
     * Deletes the zip unless the debug flag keeps it, and clears the shared flag so the next
     * upload rebuilds the file from fresh records.
     */
    void notifyBeforeRunQuit(Object... param) {
      if (!Common.DEBUG_NO_DELETE_UPLOAD_FILE) {
        FileUtils.deleteFile(FileUtils.getDatahubSystemDir() + LOCAL_UPLOAD_FILE);
      }
      alreadyQuery = false;
    }

    @Override
    RequestThreeTime getNewSubInstance() {
      return new UploadFixedRec(mContext, mHandler, mSuccessMsg, mFailedMsg, mBundle, ++mTryCount);
    }

    private boolean initLocalUploadFile() {
      boolean ret = false;

      // The queried text is wrapped in square brackets and compressed into one zip entry at the
      // fixed local path; ret is true only when the zip call returns non-null.
      String recsJson = DataHubProviderHelper.queryFixedRec(mContext);
      if (!TextUtils.isEmpty(recsJson)) {
        String data = recsJson;
        FileUtils.makeFilePath(FileUtils.getDatahubSystemDir(), LOCAL_UPLOAD_FILE);
        ret = ZipUtils.compressStringToZipFile("[" + data + "]",
            ZIP_ENTRY_NAME,
            FileUtils.getDatahubSystemDir() + LOCAL_UPLOAD_FILE) != null;

      }
      return ret;
    }

  }

  /**
   * Posts base-info JSON built by UploadInfoHelper, retrying through the base class.
   */
  static class UploadBaseInfo extends RequestThreeTime {

    private static final String TAG = "UploadBaseInfo";
    private static final String BASE_INFO_URL_PATH = Common.DEFAULT_UPLOAD_HTTP_BASE;

    private static final String teyeId = null;

    public UploadBaseInfo(Context context, Handler handler, int successMsg, int failedMsg,
        Bundle params) {
      super(context, handler, successMsg, failedMsg, BASE_INFO_URL_PATH, params);

    }

    public UploadBaseInfo(Context context, Handler handler, int successMsg, int failedMsg,
        Bundle params, int tryCount) {
      super(context, handler, successMsg, failedMsg, BASE_INFO_URL_PATH, params, tryCount);

    }

    @Override
    Response runImp(Object... params) {
      Response response = new Response();
      // These locals come from the bundle, and both stay null when there is no bundle.
      String teyeId = null;
      String pkgName = null;
      if (mBundle != null) {
        teyeId = mBundle.getString("teyeId", null);
        pkgName = mBundle.getString("pkgName", null);
      }

      String urlPath = BASE_INFO_URL_PATH;
      if (mBundle != null) {
        String tmpUrlPath = mBundle.getString("url", null);
        if (!TextUtils.isEmpty(tmpUrlPath)) {
          urlPath = tmpUrlPath;
        }
      }


      // Without a teyeId no request is made, and the default Response (resultCode -1) drives the
      // retries and, after the last one, the failure message.
      if (!TextUtils.isEmpty(teyeId)) {
        // A null pkgName selects the two-argument payload builder, and any non-null value, even an
        // empty one, selects the three-argument form.
        if (pkgName == null) {// gp-version
          TimerLog.d(TAG + "[runImp] gp-version", UploadInfoHelper.getBaseInfoJsonObject(mContext, teyeId)
              .toString());

          response = NetworkHelper.doJsonPost(urlPath,
              UploadInfoHelper.getBaseInfoJsonObject(mContext, teyeId).toString());
        } else {// rom-version
          TimerLog.d(TAG + "[runImp] rom-version",
              UploadInfoHelper.getBaseInfoJsonObject(mContext, teyeId, pkgName).toString());

          response = NetworkHelper.doJsonPost(urlPath,
              UploadInfoHelper.getBaseInfoJsonObject(mContext, teyeId, pkgName).toString());
        }
      }
      return response;
    }

    @Override
    RequestThreeTime getNewSubInstance() {
      return new UploadBaseInfo(mContext, mHandler, mSuccessMsg, mFailedMsg, mBundle, ++mTryCount);
    }

  }

  /**
   * GET of a fixed URL kept in mRequireUrl, so every retry requests the same address.
   */
  static class JsonInfoRequire extends RequestThreeTime {

    private static final String TAG = "NetworkHelper$JsonInfoRequire";
    private String mRequireUrl = null;

    public JsonInfoRequire(Context context, Handler handler, int successMsg, int failedMsg,
        String url, Bundle params) {
      super(context, handler, successMsg, failedMsg, url, params);
      this.mRequireUrl = url;

    }

    public JsonInfoRequire(Context context, Handler handler, int successMsg, int failedMsg,
        String url, Bundle params, int tryCount) {
      super(context, handler, successMsg, failedMsg, url, params, tryCount);
      this.mRequireUrl = url;

    }

    @Override
    Response runImp(Object... params) {
      Response response = NetworkHelper.getJsonByInternet(mRequireUrl);

      // Logs only when a body was read, that is on HTTP 200 when the read did not fail.
      if (response != null && response.response != null) {
        TimerLog
            .d(TAG, "[JsonInfoRequire] response.obj=" + response.response + ", mRequireUrl="
                + mRequireUrl);
      }

      return response;
    }

    @Override
    RequestThreeTime getNewSubInstance() {
      return new JsonInfoRequire(mContext, mHandler, mSuccessMsg, mFailedMsg, mRequireUrl, mBundle,
          ++mTryCount);
    }

  }

}
