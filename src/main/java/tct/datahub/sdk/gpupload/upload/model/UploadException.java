/*
 * Bundles a result code with the cause of a failed upload. The cause is one of four kinds, each in
 * its own field: a MalformedURLException, an IOException, a NetworkException wrapping an HTTP
 * status, or any other Exception. It is a plain object, not a Throwable, so it is returned and
 * passed along rather than thrown. The reporting methods check the causes in a fixed priority
 * order, so when several are set only the first one found is shown.
 */
package tct.datahub.sdk.gpupload.upload.model;

import java.io.IOException;
import java.net.MalformedURLException;

public class UploadException {

    // 异常码
    private int mResultCode = -1;

    // 异常信息
    private Exception mException = null;

    // IO异常
    private IOException mIOException = null;

    // URL异常
    private MalformedURLException mMalformedURLException = null;

    // 网络异常，例如：302、502、504等状态码
    private NetworkException mNetworkException = null;

    public UploadException(int resultCode, IOException ioException) {
        this.mResultCode = resultCode;
        this.mIOException = ioException;
    }

    /**
     * Overload choice is made at compile time: an argument whose declared type is Exception lands
     * here even when the object is an IOException. setException instead sorts by runtime type.
     */
    public UploadException(int resultCode, Exception exception) {
        this.mResultCode = resultCode;
        this.mException = exception;
    }

    public UploadException(int resultCode, MalformedURLException malformedURLException) {
        this.mResultCode = resultCode;
        this.mMalformedURLException = malformedURLException;
    }

    public UploadException(int resultCode, NetworkException networkException) {
        this.mResultCode = resultCode;
        this.mNetworkException = networkException;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        this.mResultCode = resultCode;
    }

    public Exception getException() {
        return mException;
    }

    /**
     * MalformedURLException must be tested before IOException because it is a subclass of it; in
     * the reverse order it would be stored as a plain IO cause. Causes already set are not
     * cleared, and returning this allows chaining.
     */
    public UploadException setException(Exception exception) {
        if (exception instanceof MalformedURLException) {
            mMalformedURLException = (MalformedURLException) exception;
        } else if (exception instanceof IOException) {
            mIOException = (IOException) exception;
        } else {
            mException = exception;
        }

        return this;
    }

    @Override
    public String toString() {
        return "  UploadException={" //
                + " mResultCode=" + mResultCode //
                + ", ExceptionInfo=" + getExceptionInfo() //
                + "}";
    }

    public String getExceptionInfo() {
        // The priority order is URL, IO, network, then other; with no cause set the text is
        // "NULL".
        String info = null;
        if (mMalformedURLException != null)
            info = mMalformedURLException.toString();
        else if (mIOException != null)
            info = mIOException.toString();
        else if (mNetworkException != null)
            info = mNetworkException.toString();
        else if (mException != null)
            info = mException.toString();
        else
            info = "NULL";
        return info;
    }
    
    public void printStackTrace() {
        // NetworkException is not a Throwable, so a failure that holds only a network cause prints
        // nothing here.
        if (mMalformedURLException != null) {
            mMalformedURLException.printStackTrace();
        } else if (mIOException != null) {
            mIOException.printStackTrace();
        } else if (mException != null) {
            mException.printStackTrace(); 
        }
    }

    static public UploadException makeUploadException(int resultCode) {
        // One status code fills both the result code and the wrapped NetworkException. For
        // example, 504 gives a toString of "  UploadException={ mResultCode=504,
        // ExceptionInfo=NetworkException: gateway time-out}".
        UploadException uploadException = new UploadException(resultCode, new NetworkException(resultCode));
        return uploadException;
    }

}
