/*
 * Turns the HTTP status codes met during upload into readable text. An instance only stores a
 * code, and toString hands it to the static lookup.
 */
package tct.datahub.sdk.gpupload.upload.model;

public class NetworkException {
    
    // 302：需重定向
    public static final int REDIRECT = 302;

    public static final int GATEWAY_TIMEOUT = 504;

    public static final int BAT_GATEWAY = 502;

    private int mResultCode = -1;

    public NetworkException(int code) {
        mResultCode = code;
    }

    @Override
    public String toString() {
        return "NetworkException: " + getNetworkExceptionInfo(mResultCode);
    }

    /**
     * Codes 302, 502 and 504 map to fixed phrases. Any other code, for example 404, gives "unKnow
     * exception(resultCode=404)", so the result is never null.
     */
    public static String getNetworkExceptionInfo(int resultCode) {
        String info = null;
        switch (resultCode) {
            case REDIRECT:
                info = "redirect";
                break;
            case GATEWAY_TIMEOUT:
                info = "gateway time-out";
                break;
            case BAT_GATEWAY:
                info = "bad gateway";
                break;
            default:
                info = "unKnow exception(resultCode=" + resultCode + ")";
                break;
        }
        return info;
    }

}
