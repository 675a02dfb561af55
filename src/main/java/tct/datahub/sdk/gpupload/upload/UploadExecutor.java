package tct.datahub.sdk.gpupload.upload;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.UUID;

import tct.datahub.sdk.gpupload.Constant.Common;
import tct.datahub.sdk.gpupload.db.NetworkHelper;
import tct.datahub.sdk.gpupload.tasks.UploadStateMachine;
import tct.datahub.sdk.gpupload.upload.model.UploadException;
import tct.datahub.sdk.gpupload.upload.model.UploadResponse;
import tct.datahub.sdk.gpupload.utils.TimerLog;

/**
 * Uploads a file to the server as a multipart form post.
 *
 */
public class UploadExecutor implements Runnable {
    private static final String TAG = "UploadExecutor";
    /**
     * 60,000 ms. Every retry window and delay in handleMessage is a multiple of this.
     */
    private static final long ONEMUNINUTES = 60 * 1000;
    /**
     * 200,000 ms, which is 200 s, applied separately to the connect and the read.
     */
    private static final int TIME_OUT = 200 * 1000;
    private static final String DEFAULT_SERVER_PATH_DAILY = Common.DEFAULT_UPLOAD_HTTP_DAILY;
    private static final String CHARSET = "utf-8";
    private static String PREFIX = "--";
    /**
     * Multipart lines must end with CRLF, and each boundary line is "--" plus the boundary.
     */
    private static String LINE_END = "\r\n";
    static String CONTENT_TYPE = "multipart/form-data";
    static String SERVICE_KEY_PHONE_DATA = "phoneData";

    private Handler mHandler;
    private long time;
    private Context mContext;
    private String mUrl;
    private String mUploadFilepath;
    private UploadResponse mUploadResponse;
    private long mTaskId;

    /**
     * <p/>
     * constructor. It will upload the filepath parameter data to the default server path.
     *
     * @param mHandler      Handler mHandler is used to return the result of the upload.
     * @param context       Context context is not used by the upload itself.
     * @param time          long time is the start time. It is used for computing the total time.
     * @param filepath      String filepath is a path of the file to be uploaded to the server
     * @param id            long id of the upload task, used in the log tag
     */
    public UploadExecutor(Handler mHandler, Context context, long time,
                          String filepath, long id) {
        this(mHandler, context, time, filepath, null, id);
    }

    /**
     * @param mHandler Handler used to return the result of the upload
     * @param mContext
     * @param time     the start time, used for computing the total time
     * @param filepath path of the file to be uploaded
     * @param mUrl     server path; the default one is used when it is null
     * @param id       id of the upload task, used in the log tag
     */
    public UploadExecutor(Handler mHandler, Context mContext, long time,
                          String filepath, String mUrl, long id) {
        this.mHandler = mHandler;
        this.time = time;
        this.mContext = mContext;
        this.mUploadFilepath = filepath;
        this.mUrl = mUrl;
        this.mTaskId = id;
    }

    /**
     * run()-> postData()--->http posting the data to the server ,save the result info of mUploadResponse
     * ->handleMessage(message)->is the result return code=200? send the message to mHandler. else repost the data in 3 minutes or
     * half an hour.
     */
    public void run() {
        TimerLog.d(TAG + "-" + mTaskId, "time is " + time);
        TimerLog.d(TAG + "-" + mTaskId, "id is " + Thread.currentThread().getId());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss:SSS");

        Message message = new Message();

        TimerLog.d(TAG + "-" + mTaskId, "Post Data start  time  is " + dateFormat.format(System.currentTimeMillis()));

        // A null URL sends the upload to the default daily endpoint.
        String path = mUrl != null ? mUrl : DEFAULT_SERVER_PATH_DAILY;
        TimerLog.d(TAG + "-" + mTaskId, "path is " + path);
        mUploadResponse = postData(path, mUploadFilepath, mContext);

        TimerLog.d(TAG + "-" + mTaskId, "Post Data  end time  is " + dateFormat.format(System.currentTimeMillis()));
        TimerLog.d(TAG + "-" + mTaskId, "post result code is " + mUploadResponse.getResultCode());

        // Only 200 counts as success. When the HTTP status is 200, this is the code parsed from
        // the response body, so a body code other than 200 is retried too.
        message.what = mUploadResponse.getResultCode();
        message.obj = time;
        handleMessage(message);
    }

    /**
     * When post the file successfully,send the message to the mHandler,or else,repost the data
     *
     * @param message Message message is the result of posting the data to the server
     */
    private void handleMessage(Message message) {
        if (message.what != 200) {
            // This is the start time of the first attempt. Each retry gets the same value, so the
            // elapsed time counts from the first attempt, not from this one.
            long time = (Long) message.obj;
            TimerLog.d(TAG + "-" + mTaskId, "UpdateService result code is " + message.what);
            // If less than one minute has passed, the same file runs again in 3 minutes.
            if (System.currentTimeMillis() - time < ONEMUNINUTES) {
                TimerLog.d(TAG + "-" + mTaskId, "post fail 1");
                // postDelayed runs the new executor on the Handler's looper thread, not on this
                // thread.
                mHandler.postDelayed(new UploadExecutor(mHandler,
                                mContext, time, mUploadFilepath, mUrl, mTaskId),
                        3 * ONEMUNINUTES);
            } else if (System.currentTimeMillis() - time > 3 * ONEMUNINUTES && System.currentTimeMillis() - time < 30 * ONEMUNINUTES) {//half an hour
                TimerLog.d(TAG + "-" + mTaskId, "post fail 2");
                mHandler.postDelayed(new UploadExecutor(mHandler,
                                mContext, time, mUploadFilepath, mUrl, mTaskId),
                        30 * ONEMUNINUTES);
            } else {
                // Any other elapsed time stops retrying and sends the failure, with the failed
                // response.
                TimerLog.d(TAG + "-" + mTaskId, "post fail 3");

                Message mssage = mHandler.obtainMessage(UploadStateMachine.MSG_TASK_UPLOADING_DATA_FAILED);
                mssage.obj = mUploadResponse;
                mHandler.sendMessage(mssage);
            }
        } else {
            // Success is reported with the response as obj.
            Message mssage = mHandler.obtainMessage(UploadStateMachine.MSG_TASK_UPLOADING_DATA_FINISHED);
            mssage.obj = mUploadResponse;
            mHandler.sendMessage(mssage);
        }
    }

    /**
     * http posting the datahub and reurn the response from the server
     *
     * @param scribeUrl
     * @param filepath
     * @param context
     * @return UploadResponse
     */
    public UploadResponse postData(String scribeUrl, String filepath, Context context) {
        // Stays -1 when anything throws before a status code is read.
        int resultCode = -1;
        // A random boundary makes it unlikely that the file bytes contain the delimiter line.
        String boundary = UUID.randomUUID().toString();//rarely repeat

        File file = new File(filepath);
        TimerLog.d(TAG + "-" + mTaskId, "post Data is executed " + filepath);
        try {
            // Tags the socket traffic of this thread for the platform's network accounting.
            TrafficStats
                    .setThreadStatsTag(1);
            URL url = new URL(scribeUrl);
            HttpURLConnection conn = null;
            try {

                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(TIME_OUT);
                conn.setReadTimeout(TIME_OUT);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Redirects are not followed, so a 3xx status is handled as a non-200 failure and
                // retried.
                conn.setInstanceFollowRedirects(false);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Charset", CHARSET);
                conn.setRequestProperty("connection", "keep-alive");
                conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + boundary);

                OutputStream out = conn.getOutputStream();
                DataOutputStream ds = new DataOutputStream(out);
                StringBuilder sb = new StringBuilder();
                sb.append(PREFIX);
                sb.append(boundary);
                sb.append(LINE_END);
                sb.append("Content-Disposition: form-data; "
                        + "name=\"" + SERVICE_KEY_PHONE_DATA + "\"; filename=\""
                        + file.getName() + "\"" + LINE_END);

                ds.writeBytes(sb.toString());
                // The blank line ends the part headers. The file bytes start right after it.
                ds.write(LINE_END.getBytes());

                InputStream is = new FileInputStream(file);
                try {
                    byte[] bytes = new byte[1 * 1024];
                    int length;
                    while ((length = is.read(bytes)) != -1) {
                        ds.write(bytes, 0, length);
                    }
                } finally {
                    is.close();
                }
                // The CRLF before the closing delimiter belongs to the delimiter, not to the file.
                // With boundary "abc", the body ends with "\r\n--abc--\r\n".
                ds.write(LINE_END.getBytes());
                byte[] end_data = (PREFIX + boundary + PREFIX + LINE_END).getBytes();
                ds.write(end_data);
                ds.flush();

                ds.close();

                // This sends the request and blocks until the status arrives or the read timeout
                // passes.
                int resultCode2 = conn.getResponseCode();
                resultCode = resultCode2;

                if (resultCode2 == 200) {
                    InputStream inputStream = conn.getInputStream();
                    InputStreamReader inputstreamreader = new InputStreamReader(
                            inputStream);
                    BufferedReader bufferedreader = new BufferedReader(
                            inputstreamreader);
                    String line = "";
                    String strResponse = "";
                    while ((line = bufferedreader.readLine()) != null) {
                        strResponse += line + "\n";
                    }
                    TimerLog.d(TAG + "-" + mTaskId, "poat Data strResponse:" + strResponse);
                    inputStream.close();
                    // For HTTP 200, the code returned is taken from the body, not from the status.
                    resultCode = NetworkHelper.getProtocolCode(strResponse);
                }
                conn.disconnect();
                // A non-200 status is returned as the HTTP status itself.
                return resultCode2 == 200 ? new UploadResponse(resultCode) : UploadResponse.makeUnSuccessResponse(resultCode2);
            } catch (MalformedURLException e1) {
                TimerLog.d("MalformedURLException");
                e1.printStackTrace();
                // Failures are returned rather than thrown, so run always reaches handleMessage
                // and a failure goes through the same retry rules as a bad status.
                return new UploadResponse(resultCode, new UploadException(resultCode, e1));
            } catch (IOException e2) {
                TimerLog.d("IOEXception e4 is " + e2.toString());
                e2.printStackTrace();
                return new UploadResponse(resultCode, new UploadException(resultCode, e2));
            } catch (Exception e3) {
                e3.printStackTrace();
                return new UploadResponse(resultCode, new UploadException(resultCode, e3));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } catch (MalformedURLException e4) {
            TimerLog.d("MalformedURLException e6");
            e4.printStackTrace();
            return new UploadResponse(resultCode, new UploadException(resultCode, e4));
        } catch (Exception e5) {
            e5.printStackTrace();
            return new UploadResponse(resultCode, new UploadException(resultCode, e5));
        }

    }
}
