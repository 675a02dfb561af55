/*
 * Drives one upload task through a fixed pipeline of stages on the state machine's handler thread:
 * query the data hub into a JSON file, encrypt, compress, split into parts and upload. Each stage
 * state's enter() reads the task's bit flags to decide whether to run, wait or skip ahead, and the
 * stage then reports itself by posting FINISHED or FAILED messages back to the same machine. The
 * task object shares the current local path, split directory and saved progress between stages,
 * and receives outcomes through Callback. Work begins only after onUploadTaskStartSync(). A stage
 * left waiting resumes when notifyConditionReady() re-sends its START message.
 */
package tct.datahub.sdk.gpupload.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.List;

import tct.datahub.sdk.gpupload.Constant.Common;
import tct.datahub.sdk.gpupload.db.DataHubProviderHelper;
import tct.datahub.sdk.gpupload.db.NetworkHelper;
import tct.datahub.sdk.gpupload.upload.AbsUploadParams;
import tct.datahub.sdk.gpupload.upload.UploadExecutor;
import tct.datahub.sdk.gpupload.utils.DESUtil;
import tct.datahub.sdk.gpupload.utils.FileUtils;
import tct.datahub.sdk.gpupload.utils.NetworkUtils;
import tct.datahub.sdk.gpupload.utils.SplitFileUtils;
import tct.datahub.sdk.gpupload.utils.TimerLog;
import tct.datahub.sdk.gpupload.utils.ZipUtils;

/**
 * Every stage is a child of DefaultState, so a message a stage does not handle falls through to
 * DefaultState, which also declines it.
 */
public class UploadStateMachine extends TctStateMachine implements UploadDataTaskNotify{
	/**
	 * Suffixed with the task id in the constructor so log lines from several machines can be told
	 * apart.
	 */
	private String TAG = UploadStateMachine.class.getSimpleName();
	public final String AUTHORITY  = "com.android.providers.tctdatahubprovider.TctDataHubProvider";
	public final Uri EVENT_URI = Uri.parse("content://" + AUTHORITY + "/event");	
	
	/**
	 * Message what codes. Each stage owns a block of START, WAITING, READY, FINISHED and FAILED
	 * codes, and getStartMsg maps a condition type to the block's START code.
	 */
	public static final int MSG_TASK_UPLOAD_TASK_START = 1;
	public static final int MSG_TASK_TRANS_DATA_START = 2;
	public static final int MSG_TASK_TRANS_DATA_WAITING = 3;
	public static final int MSG_TASK_TRANS_DATA_READY = 4;
	public static final int MSG_TASK_TRANS_DATA_FINISHED = 5;
	public static final int MSG_TASK_TRANS_DATA_FAILED = 6;
	
	public static final int MSG_TASK_ENCRYPT_DATA_START = 7;
	public static final int MSG_TASK_ENCRYPT_DATA_WAITING = 8;
	public static final int MSG_TASK_ENCRYPT_DATA_READY = 9;
	public static final int MSG_TASK_ENCRYPT_DATA_FINISHED = 10;
	public static final int MSG_TASK_ENCRYPT_DATA_FAILED = 11;
	
	public static final int MSG_TASK_COMPRESS_DATA_START = 12;
	public static final int MSG_TASK_COMPRESS_DATA_WAITING = 13;
	public static final int MSG_TASK_COMPRESS_DATA_READY = 14;
	public static final int MSG_TASK_COMPRESS_DATA_FINISHED = 15;
	public static final int MSG_TASK_COMPRESS_DATA_FAILED = 16;
	
	public static final int MSG_TASK_SPLIT_FILE_START = 17;
	public static final int MSG_TASK_SPLIT_FILE_WAITING = 18;
	public static final int MSG_TASK_SPLIT_FILE_READY = 19;
	public static final int MSG_TASK_SPLIT_FILE_FINISHED = 20;
	public static final int MSG_TASK_SPLIT_FILE_FAILED = 21;
	
	public static final int MSG_TASK_UPLOADING_DATA_START = 22;
	public static final int MSG_TASK_UPLOADING_DATA_WAITING = 23;
	public static final int MSG_TASK_UPLOADING_DATA_READY = 24;
	public static final int MSG_TASK_UPLOADING_DATA_FINISHED = 25;
	public static final int MSG_TASK_UPLOADING_DATA_FAILED = 26;
	/**
	 * Carry the outcome of the server config request made when uploading begins. On success,
	 * msg.obj holds the config string.
	 */
	public static final int MSG_TASK_UPLOADING_DATA_READ_CONFIG_FAIDED = 27;
	public static final int MSG_TASK_UPLOADING_DATA_READ_CONFIG_SUCCESS = 28;
	
	private State mDefaultState = new DefaultState();
	private State mInitialState = new InitialState();
	private State mTransDataState = new TransDataState();
	private State mEncryptDataState = new EncryptDataState();
	private State mCompressDataState = new CompressDataState();
	private State mSplitFileState = new SplitFileState();
	private State mUploadingDataState = new UploadingDataState();
	private Context mContext;
	private UploadDataTask mUploadTask;
	private Callback mCallback;
	/**
	 * Guards mIsReadyStart and orders the start and quit calls, which come from outside the
	 * handler thread.
	 */
	private Object lock = new Object();
	/**
	 * Set once by the first onUploadTaskStartSync and never cleared here, so the start message is
	 * sent at most once per machine.
	 */
	private boolean mIsReadyStart = false;
	
    /**
     * Receives stage outcomes. The constructor assigns the task itself, so the task both owns the
     * parameters and hears the results.
     */
    protected interface Callback {
    	
    	void onTransDataSuccess();
    	void onTransDataFailed();
    	
    	void onEncryptUploadDataFailed();
    	
    	void onCompressUploadDataFailed();
    	
    	void onSplitFileFailed();
    	
    	void onUploadTaskSuccess();
    	void onUploadingDataFailed(Message msg);
    	
        /**
         * Given the raw config string after a successful config request, whether or not the
         * network then fits.
         */
        boolean onServiceConfigUpdate(String jsonConfig);
    }
    
    /**
     * Registers every stage under DefaultState before setInitialState and start(), because the
     * hierarchy must be complete before the machine runs. Nothing moves past InitialState until
     * MSG_TASK_UPLOAD_TASK_START arrives.
     */
    public UploadStateMachine(Context context, String name, Handler handler, UploadDataTask task) {
        super(name, handler);
        TAG = TAG + "-" + task.getTaskId();
        mContext = context;
        mUploadTask = task;
        mCallback = task;
        
        addState(mDefaultState);
        
        addState(mInitialState, mDefaultState);
        addState(mTransDataState, mDefaultState);
        addState(mEncryptDataState, mDefaultState);
        addState(mCompressDataState, mDefaultState);
        addState(mSplitFileState, mDefaultState);
        addState(mUploadingDataState, mDefaultState);
        
        setInitialState(mInitialState);
        
        start();
    }
    
    /**
	 * called by other thread
	 */
	public void onUploadTaskStartSync() {
		// The flag check and the send happen together under the lock, so two racing callers cannot
		// both queue the start message.
		synchronized (lock) {
			if(!mIsReadyStart){
				mIsReadyStart = true;
				sendMessage(MSG_TASK_UPLOAD_TASK_START);
			}
		}
    }
    
    @Override
    public void logd(String msg){
    	TimerLog.d(TAG, msg);
    }
    
	/**
	 * Takes the same lock as the start method, so a quit cannot interleave with a pending start.
	 */
	public void onUploadTaskFinishSync() {
		synchronized (lock) {
			quit();
		}
	}
	

	
	/**
	 * Only reacts while the current stage is parked in the waiting detail state. A stage that is
	 * running, finished or failed ignores the notification and this returns false.
	 */
	@Override
	public boolean notifyConditionReady(int conditionType){
		// The cast holds for every registered state, including DefaultState, because all of them
		// extend UploadState.
		if(((UploadState)(getCurrentState())).getDetailState() == UploadState.DETAIL_STATE_WAITTING){
			return sendStartMsg(conditionType);
		}
		return false;
	}
	
	/**
	 * Always returns false. Losing a condition does not pause or cancel a stage.
	 */
	@Override
	public boolean notifyConditionUnReady(int conditionType){
		return false ;//ignore now
	}
	
	/**
	 * Sends the START message only when the condition belongs to the stage that is current. For
	 * example, an encrypt notification while compressing returns false and sends nothing.
	 */
	private boolean sendStartMsg(int conditionType){
		int startMsg = getStartMsg(conditionType);
		if(startMsg == -1){
			return false;
		}
		boolean flag = false;
		flag = ((conditionType == UploadDataTask.NOTIFY_TYPE_TRANSFER )&& (getCurrentState() instanceof TransDataState))
		||((conditionType == UploadDataTask.NOTIFY_TYPE_ENCRYPT)&&(getCurrentState() instanceof EncryptDataState))
		|| ((conditionType == UploadDataTask.NOTIFY_TYPE_COMPRESS)&&(getCurrentState() instanceof CompressDataState))
		|| ((conditionType == UploadDataTask.NOTIFY_TYPE_SPLIT)&&(getCurrentState() instanceof SplitFileState))
		|| ((conditionType == UploadDataTask.NOTIFY_TYPE_UPLOADING)&&(getCurrentState() instanceof UploadingDataState ));
		
		if(flag){
			// Drops any START already queued so the stage is not started twice.
			removeMessages(startMsg);
			TimerLog.e(TAG, "[sendPropertyStartMsg]: send MSG_TASK_TRANS_DATA_START state=" +  ((UploadState)(getCurrentState())).getName());
			sendMessage(startMsg);
			return true;
		}else{
			return false;
		}
		
	}
    
	/**
	 * Returns -1 for an unknown condition type, which sendStartMsg treats as "not handled".
	 */
	private int getStartMsg(int conditionType) {
		switch (conditionType) {
		case UploadDataTask.NOTIFY_TYPE_TRANSFER:
			return MSG_TASK_TRANS_DATA_START;

		case UploadDataTask.NOTIFY_TYPE_ENCRYPT:
			return MSG_TASK_ENCRYPT_DATA_START;

		case UploadDataTask.NOTIFY_TYPE_COMPRESS:
			return MSG_TASK_COMPRESS_DATA_START;

		case UploadDataTask.NOTIFY_TYPE_SPLIT:
			return MSG_TASK_SPLIT_FILE_START;

		case UploadDataTask.NOTIFY_TYPE_UPLOADING:
			return MSG_TASK_UPLOADING_DATA_START;

		default:
			break;
		}
		return -1;
	}
   
    @Override
	public String toString() {
    	return "UploadStateMachine[localPath="+ mUploadTask.getUploadParams()
		.getLocalPath() + ", CurrentState="
		+ (getCurrentState() == null ? "null" : getCurrentState().getName())
		+ ']';
	}

	@Override
	public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
		super.dump(fd, pw, args);
		pw.println("  localPath=" + mUploadTask.getUploadParams()
				.getLocalPath());
	}
	
	/**
	 * Catch-all parent and terminal state. The uploading stage returns here after success or
	 * failure, and from then on every message goes unhandled.
	 */
	class DefaultState extends UploadState {
        @Override
        public void enter() {
        }
        @Override
        public boolean processMessage(Message msg) {
            return false;
        }
    }
	
	/**
	 * Idle until the start message. The message then moves the machine into the transfer stage.
	 */
	private class InitialState extends UploadState {
	    @Override
	    public void enter() {
	    	logd("[InitialState] enter");
	    }
	    
	    @Override
	    public boolean processMessage(Message msg) {
	    	switch (msg.what) {
	    	case MSG_TASK_UPLOAD_TASK_START:
	    		transitionTo(mTransDataState);
	    		return true ;
	    	default:
	    		break;
	    	}
	        return false;
	    }
	}
	
	/**
	 * First stage: builds a JSON file, or a directory holding one, from the data hub provider and
	 * stores its location as the task's local path.
	 */
	private class TransDataState extends UploadState {
        @Override
        public void enter() {
        	logd("[TransDataState] enter");
        	// Without the transfer flag this stage is skipped entirely. With it, the stage starts
        	// at once when transform is enabled and otherwise waits for a transfer notification.
        	if((mUploadTask.getTaskFlag() & UploadDataTask.TASK_UPLOAD_FLAG_NEED_TRANSFER) != 0){
        		if(mUploadTask.isEnableTransform()){
            		sendMessage(MSG_TASK_TRANS_DATA_START);
            	}else{
            		sendMessage(MSG_TASK_TRANS_DATA_WAITING);
            	}
        	}else{
        		transitionTo(mEncryptDataState);
        	}
        }

        @Override
        public boolean processMessage(Message msg) {
            switch (msg.what) {
                case MSG_TASK_TRANS_DATA_START:
                	setDetailState(DETAIL_STATE_START);
                	// Debug path that assumes the JSON file already exists under the root dir.
                	if(Common.DEBUG_PASS_TRANSFORM){
                		emulateQueryHubDatas();
                	}else{
                		 // When the params are neither date type nor record type, no message is
                		 // sent and the stage stays in the start detail state.
                		 if(mUploadTask.getUploadParams().isDateType()){
                         	queryHubData();
                         }else if(mUploadTask.getUploadParams().isRecordType()){
                         	queryHubDataByRecordId();
                         }
                	}
                    return true;
                case MSG_TASK_TRANS_DATA_WAITING:
                	setDetailState(DETAIL_STATE_WAITTING);
                	return true;
                case MSG_TASK_TRANS_DATA_FINISHED:
                	setDetailState(DETAIL_STATE_FINISHED);
                	// Marks the transfer done on the task before leaving the stage, then hands off
                	// to encryption.
                	mUploadTask.addTaskFlag(UploadDataTask.TASK_FLAG_ALREADY_TRANSFER);
                	mCallback.onTransDataSuccess();
                	transitionTo(mEncryptDataState);
                	return true;
                case MSG_TASK_TRANS_DATA_FAILED:
                	setDetailState(DETAIL_STATE_FAILED);
                	// A failed transfer stays in this state. The task decides what happens next
                	// through its callback.
                	mCallback.onTransDataFailed();
                	return true;
                default:
                    return false;
            }
        }
        
		/**
		 * Queries events from unQueryId to endId and writes them to "<unQueryId>.json" in the data
		 * dir. The local path becomes that directory rather than the file.
		 */
		private void queryHubDataByRecordId() {
			AbsUploadParams uploadParams = mUploadTask.getUploadParams();
			long startId = uploadParams.getStartRecordId();
			long unQueryId = uploadParams.getUnQueryRecordId();
			long endId = uploadParams.getEndRecordId();
			TimerLog.d(TAG, "[queryHubDataByRecordId]: startId=" + startId);
			TimerLog.d(TAG, "[queryHubDataByRecordId]: unQueryId=" + unQueryId);
			TimerLog.d(TAG, "[queryHubDataByRecordId]: endId=" + endId);
			
			String date = String.valueOf(unQueryId);
			String xmlFile = date + ".json";
			// When an earlier pass has already queried up to endId, the query is skipped and the
			// existing data dir is used. For example, startId=10, unQueryId=50, endId=50 skips the
			// query, while unQueryId=30 runs it.
			if(startId < unQueryId && unQueryId == endId){
				TimerLog.d(TAG, "[queryHubDataByRecordId]: no need to query new record");
				String localPath = tct.datahub.sdk.gpupload.utils.FileUtils.getDataHubDataDir(mContext);
				mUploadTask.getUploadParams().setLocalPath(localPath);
				sendMessage(MSG_TASK_TRANS_DATA_FINISHED);	
				return;
			}
			// A null result means the query failed. That differs from an empty string, which is
			// still written to the file.
			String datas = DataHubProviderHelper.queryMobileEventById(mContext, unQueryId, endId);
			TimerLog.d(TAG, "[queryHubDataByRecordId]: data=" + datas);
			if(datas != null){
		        writeDataHubDataToFile(datas, xmlFile);
			}else{
				sendMessage(MSG_TASK_TRANS_DATA_FAILED);
			}
		}

		/**
		 * Date-based variant: queries one day's events and writes "<date>.json" through FileUtils.
		 * On success the local path is the file under the root dir.
		 */
		private void queryHubData() {
			String date = mUploadTask.getUploadParams().getDate();
			TimerLog.d(TAG, "[queryHubDatas]: date=" + date);
			String datas = DataHubProviderHelper.queryEventByDay(mContext, date);
			TimerLog.d(TAG, "[queryHubDatas]: datas=" + datas);
			String xmlFile = date + ".json";
			if(datas != null){
		        writeToFile(datas, xmlFile);
			}else{
				sendMessage(MSG_TASK_TRANS_DATA_FAILED);
			}
		}

		/**
		 * Success or failure of the write is reported only through the FINISHED or FAILED message,
		 * which the handler processes after this method returns.
		 */
		private void writeToFile(String datas, String xmlFile) {
	       logd("[TransDataState] writeToFile " + xmlFile);
	       boolean success = tct.datahub.sdk.gpupload.utils.FileUtils.writeTxtToFileInRomVersion(datas, xmlFile);
	       if(success){
	    	   String localPath = tct.datahub.sdk.gpupload.utils.FileUtils.getDataHubRootDir() + xmlFile;
	    	   mUploadTask.getUploadParams().setLocalPath(localPath);
	    	   sendMessage(MSG_TASK_TRANS_DATA_FINISHED);
	       }else{
	    	   sendMessage(MSG_TASK_TRANS_DATA_FAILED);
	       }
	    }
	
	   
		
	    /**
	     * Writes the data into fileName inside the data dir, replacing its previous contents. Any
	     * exception, including a failed directory or file creation, ends in
	     * MSG_TASK_TRANS_DATA_FAILED.
	     */
	    private void writeDataHubDataToFile(String dataHubData, String fileName){
	    	TimerLog.d(TAG, "[writeDataHubDataToFile] fileName=" + fileName);
	    	boolean hasException = false;
			String dataDir = null;
		   RandomAccessFile fraf = null;
		   try {
	    	   dataDir = tct.datahub.sdk.gpupload.utils.FileUtils.getDataHubDataDir(mContext);
	    		tct.datahub.sdk.gpupload.utils.FileUtils.makeRootDirectory(dataDir);
	    		String fullFileName = dataDir + fileName;
	    		File logFile = new File(fullFileName);
	    		if(!logFile.exists()){
	    			 TimerLog.d(TAG, "[writeDataHubDataToFile] Create the file:" + fullFileName);
	             	 logFile.createNewFile();
	    		}
	    	   // "rwd" mode writes content updates synchronously, and the explicit fd.sync() below
	    	   // flushes the rest.
	    	   fraf = new RandomAccessFile(logFile,"rwd");
	    	   // Truncates first, so a shorter new payload does not leave old bytes at the end of
	    	   // the file.
	    	   fraf.setLength(0);
	    	   // getBytes() with no argument encodes with the platform default charset.
	    	   fraf.write(dataHubData.getBytes());
	    	   FileDescriptor fd = fraf.getFD();
	    	   fd.sync();
	       } catch (FileNotFoundException e) {
	    	   e.printStackTrace();
	    	   hasException = true;
	       } catch (IOException e) {
	    	   e.printStackTrace();
	    	   hasException = true;
	       } catch (Exception e) {
	    	   e.printStackTrace();
	    	   hasException = true;
	       } finally{
	       	// Closing happens on every path, but a close error is only logged and does not turn a
	       	// successful write into a failure.
	       	try {
	       		if(fraf != null){
	       			fraf.close();
	       		}
	   		} catch (IOException e) {
	   			e.printStackTrace();
	   		}
	       }
	       if(hasException){
	    	   sendMessage(MSG_TASK_TRANS_DATA_FAILED);    
	       }else{
	    	   // Stores the directory, not the file. Later stages receive this directory path as
	    	   // the local path.
	    	   mUploadTask.getUploadParams().setLocalPath(dataDir);
	    	   sendMessage(MSG_TASK_TRANS_DATA_FINISHED);
	       }
	       
	    }

		private void emulateQueryHubDatas() {
			String localPath = tct.datahub.sdk.gpupload.utils.FileUtils.getDataHubRootDir() + mUploadTask.getUploadParams().getDate() + ".json";
			TimerLog.d(TAG, "[queryHubDatas_for_test]: localPath=" + localPath);
			mUploadTask.getUploadParams().setLocalPath(localPath);
			sendMessage(MSG_TASK_TRANS_DATA_FINISHED);
		}	
    }
	
	/**
	 * Optional encryption stage. It runs when the need-encrypt flag is set and the already-encrypt
	 * flag is not, and it waits when encryption is disabled.
	 */
	private class EncryptDataState extends UploadState {
		@Override
		public void enter() {
			TimerLog.d("[EncryptDataState] enter");
			if ((mUploadTask.getTaskFlag() & UploadDataTask.TASK_UPLOAD_FLAG_NEED_ENCRYPT) != 0) {
				// skip when encryption was already done
				if ((mUploadTask.getTaskFlag() & UploadDataTask.TASK_FLAG_ALREADY_ENCRYPT) == 0) {
					if (mUploadTask.isEnableEncrypt()) {
						sendMessage(MSG_TASK_ENCRYPT_DATA_START);
					} else {
						sendMessage(MSG_TASK_ENCRYPT_DATA_WAITING);
					}
				} else {
					transitionTo(mCompressDataState);
				}

			} else {
				transitionTo(mCompressDataState);
			}
		}

        @Override
        public boolean processMessage(Message msg) {
            switch (msg.what) {
                case MSG_TASK_ENCRYPT_DATA_START:
                	// Re-checks the enable flag, because a START can arrive after encryption was
                	// turned off. In that case the stage falls back to waiting instead of running.
                	if(mUploadTask.isEnableEncrypt()) {
                		boolean successs = encrypt();
                		if(successs){
                			sendMessage(MSG_TASK_ENCRYPT_DATA_FINISHED);
                		}else{
                			sendMessage(MSG_TASK_ENCRYPT_DATA_FAILED);
                		}
                	} else {
						sendMessage(MSG_TASK_ENCRYPT_DATA_WAITING);
					}
                    return true;
                case MSG_TASK_ENCRYPT_DATA_WAITING:
                	setDetailState(DETAIL_STATE_WAITTING);
                	TimerLog.d(TAG, "[EncryptDataState]: MSG_TASK_ENCRYPT_DATA_WAITING");
                	return true;
                case MSG_TASK_ENCRYPT_DATA_FINISHED:
                	setDetailState(DETAIL_STATE_FINISHED);
					// Setting the flag makes a later re-entry of this state skip straight to
					// compression.
					mUploadTask.addTaskFlag(UploadDataTask.TASK_FLAG_ALREADY_ENCRYPT);
                	transitionTo(mCompressDataState);
                	return true;
                case MSG_TASK_ENCRYPT_DATA_FAILED:
                	setDetailState(DETAIL_STATE_FAILED);
                	mCallback.onEncryptUploadDataFailed();
                	return true;
                default:
                    return false;
            }
        }
        
        /**
         * Encrypts the local path into "<name>_en.josn" beside it, deletes the source and points
         * the local path at the encrypted copy. On an exception it returns false and leaves the
         * source and path unchanged.
         */
        private boolean encrypt() {
			DESUtil desUtil = new DESUtil();
			File file = new File(mUploadTask.getUploadParams().getLocalPath());
			String parentDir = file.getParent();
			String nameWithoutSuffix = tct.datahub.sdk.gpupload.utils.FileUtils.getFileNameWithoutSuffix(file);
			String encryptFilePath = parentDir + "/" + nameWithoutSuffix
					+ "_en.josn";
			TimerLog.d(TAG, "[encrypt]: encryptFile=" + encryptFilePath);
			try {
				desUtil.encrypt(mUploadTask.getUploadParams().getLocalPath(), encryptFilePath);
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			tct.datahub.sdk.gpupload.utils.FileUtils.deleteFile(mUploadTask.getUploadParams().getLocalPath());
			mUploadTask.getUploadParams().setLocalPath(encryptFilePath);
			mUploadTask.addTaskFlag(UploadDataTask.TASK_FLAG_ALREADY_ENCRYPT);
			return true;
		}
    }
	
	
	/**
	 * Optional compression stage. It uses the same run, wait and skip rules as encryption, keyed
	 * on the compress flags.
	 */
	private class CompressDataState extends UploadState {
		@Override
		public void enter() {
			TimerLog.d("[CompressDataState] enter");
			if ((mUploadTask.getTaskFlag() & UploadDataTask.TASK_UPLOAD_FLAG_NEED_COMPRESS) != 0) {
				// skip when compression was already done
				if ((mUploadTask.getTaskFlag() & UploadDataTask.TASK_FLAG_ALREADY_COMPRESS) == 0) {
					if (mUploadTask.isEnableCompress()) {
						sendMessage(MSG_TASK_COMPRESS_DATA_START);
					} else {
						sendMessage(MSG_TASK_COMPRESS_DATA_WAITING);
					}
				} else {
					transitionTo(mSplitFileState);
				}

			} else {
				transitionTo(mSplitFileState);
			}
		}

        @Override
        public boolean processMessage(Message msg) {
            switch (msg.what) {
                case MSG_TASK_COMPRESS_DATA_START:
                	// Same enable re-check as in the encrypt stage, so a late START while
                	// compression is disabled goes back to waiting.
                	if(mUploadTask.isEnableCompress()) {
                		boolean successs = compress();
                		if(successs){
                			sendMessage(MSG_TASK_COMPRESS_DATA_FINISHED);
                		}else{
                			sendMessage(MSG_TASK_COMPRESS_DATA_FAILED);
                		}
                	} else {
						sendMessage(MSG_TASK_COMPRESS_DATA_WAITING);
					}
                    return true;
                case MSG_TASK_COMPRESS_DATA_WAITING:
                	setDetailState(DETAIL_STATE_WAITTING);
                	return true;
                case MSG_TASK_COMPRESS_DATA_FINISHED:
                	setDetailState(DETAIL_STATE_FINISHED);
					mUploadTask.addTaskFlag(UploadDataTask.TASK_FLAG_ALREADY_COMPRESS);
                	transitionTo(mSplitFileState);
                	return true;
                case MSG_TASK_COMPRESS_DATA_FAILED:
                	setDetailState(DETAIL_STATE_FAILED);
                	mCallback.onCompressUploadDataFailed();
                	return true;
                default:
                    return false;
            }
        }
        
        /**
         * Zips the local path into a sibling path derived by FileUtils. The local path itself is
         * left unchanged. The uploading stage re-derives the zip path from the local path, so the
         * local path must not change between this stage and the upload.
         */
        private boolean compress() {
			String zipFilePath = FileUtils.getSameFileNameWithZipSuffix(mUploadTask.getUploadParams().getLocalPath());
			TimerLog.d(TAG, "[compress]: zipFilePath=" + zipFilePath);
			File file = new File(mUploadTask.getUploadParams().getLocalPath());
			// Proceeds only when the local path is an existing directory and a zip path could be
			// derived. Otherwise it reports failure without touching anything.
			if(!file.exists() || !file.isDirectory() || TextUtils.isEmpty(zipFilePath)){
				return false;
			}
			boolean result = ZipUtils.compress(mUploadTask.getUploadParams().getLocalPath(), zipFilePath);
			if(result){
				mUploadTask.addTaskFlag(UploadDataTask.TASK_FLAG_ALREADY_COMPRESS);
				return true;
			}else{
				return false;
			}
		}
    }
	
/**
 * Optional split stage. When the file is larger than MAX_UPLOAD_FILE_SIZE it cuts it into parts on
 * a worker thread and records the parts' directory for the uploading stage.
 */
private class SplitFileState extends UploadState {
		
		@Override
		public void enter() {
			TimerLog.d("[SplitFileState] enter");
			// With splitting unneeded or already done, the upload goes straight ahead. When no
			// split happens, the split directory stays null and the uploading stage sends a single
			// file.
			if ((mUploadTask.getTaskFlag() & UploadDataTask.TASK_UPLOAD_FLAG_NEED_SPLIT) != 0) {
				// skip when the file was already split
				if ((mUploadTask.getTaskFlag() & UploadDataTask.TASK_FLAG_ALREADY_SPLIT) == 0) {
					splitFileIfNeed();
				} else {
					transitionTo(mUploadingDataState);
				}

			} else {
				transitionTo(mUploadingDataState);
			}

		}

		@Override
		public boolean processMessage(Message msg) {
			switch (msg.what) {
			
			case MSG_TASK_SPLIT_FILE_START:
				setDetailState(DETAIL_STATE_START);
				// Splitting runs off the handler thread. The worker reports back through this
				// machine's handler, so the FINISHED or FAILED handling still runs on the
				// machine's thread.
				Thread fileSplitThread = new Thread(new FileSplit(mContext,
						getHandler(), mUploadTask.getUploadParams().getDate(), mUploadTask.getUploadParams().getLocalPath(), MAX_UPLOAD_FILE_SIZE));
				fileSplitThread.start();
				return true;
			case MSG_TASK_SPLIT_FILE_WAITING:
				setDetailState(DETAIL_STATE_WAITTING);
				TimerLog.d(TAG, "waiting the split file condition enable. thread=" + Thread.currentThread() + " taskId=" + mUploadTask.getTaskId());
				return true;

			// A failed split stays in this state, and recovery is left to the task's callback.
			case MSG_TASK_SPLIT_FILE_FAILED:
				setDetailState(DETAIL_STATE_FAILED);
				mCallback.onSplitFileFailed();
				return true;
			case MSG_TASK_SPLIT_FILE_FINISHED:
				setDetailState(DETAIL_STATE_FINISHED);
				mUploadTask.addTaskFlag(UploadDataTask.TASK_FLAG_ALREADY_SPLIT);
				transitionTo(mUploadingDataState);
				return true;
			

			default:
				break;
			}
			return false;
		}
		
		/**
		 * @description: if the file exceed the max threshold,we will split file into small part
		 */
		private void splitFileIfNeed(){
			// A missing local path fails the stage. A file of MAX_UPLOAD_FILE_SIZE bytes or less
			// skips splitting, for example 524288 bytes goes straight to upload while 524289 bytes
			// needs a split.
			File localFile = new File(mUploadTask.getUploadParams().getLocalPath());
			if(localFile.exists()){
				if(localFile.length() > MAX_UPLOAD_FILE_SIZE){
					TimerLog.d(TAG, "[SplitFileState]: ether file.length=" + localFile.length());
					if(mUploadTask.isEnableSplitFile()) {
						sendMessage(MSG_TASK_SPLIT_FILE_START);
					} else {
						sendMessage(MSG_TASK_SPLIT_FILE_WAITING);
					}
				}else{
					transitionTo(mUploadingDataState);
				}
			}else{
				sendMessage(MSG_TASK_SPLIT_FILE_FAILED);
			}
		}
		
		/**
		 * 512 KiB, which is 524288 bytes. It is both the split threshold and the part length
		 * passed to the splitter.
		 */
		private static final int MAX_UPLOAD_FILE_SIZE = 512 * 1024;
		
		/**
		 * Worker that splits the source into parts of mPartFileLength bytes, tagged with the
		 * task's date.
		 */
		class FileSplit implements Runnable{
			
			Context mContext;
			Handler mHandler;
			String mSplitTag;
			String mSourceFilePath;
			int mPartFileLength;
			public FileSplit(Context context, Handler handler, String splitTag,
					String sourceFilePath, int partFileLength) {
				mContext = context;
				mHandler = handler;
				mSplitTag = splitTag;
				mSourceFilePath = sourceFilePath;
				mPartFileLength = partFileLength;
			}
			@Override
			public void run() {
				String targetFileDir = null;
				try {
					
					// A thrown exception leaves targetFileDir null, so it is reported exactly like
					// a null return.
					targetFileDir = SplitFileUtils.splitFiles(mContext, mSplitTag, mSourceFilePath, mPartFileLength);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(targetFileDir != null){
					// The split directory is stored before FINISHED is posted, so the uploading
					// stage finds it set when it starts.
					mUploadTask.getUploadParams().setSplitFilesDir(targetFileDir);
					mHandler.sendEmptyMessage(MSG_TASK_SPLIT_FILE_FINISHED);
				}else{
					mHandler.sendEmptyMessage(MSG_TASK_SPLIT_FILE_FAILED);
				}
			}
		}
		
	}

/**
 * Final stage: fetches the server config, checks that the network fits, then uploads one file or
 * the split parts one after another. It ends in DefaultState either way.
 */
private class UploadingDataState extends UploadState {
		
		@Override
		public void enter() {
			logd("[UploadingDataState] enter enable=" + mUploadTask.isEnableUploading());
			// When no upload is needed, or the upload was already done, FINISHED is sent directly.
			// That still runs the cleanup and the success callback.
			if ((mUploadTask.getTaskFlag() & UploadDataTask.TASK_UPLOAD_FLAG_NEED_UPLOAD) != 0) {
				// already uploaded: finish directly
				if((mUploadTask.getTaskFlag() & UploadDataTask.TASK_FLAG_ALREADY_UPLOAD) != 0){
					sendMessage(MSG_TASK_UPLOADING_DATA_FINISHED);
				}else{
					// Without a network the stage fails at once, and the config request is never
					// made.
					if(NetworkUtils.isNetworkAvailable(mContext)){
						requestConfigFromServer();
					}else{
						sendMessage(MSG_TASK_UPLOADING_DATA_FAILED);
					}
				}
			} else {
				sendMessage(MSG_TASK_UPLOADING_DATA_FINISHED);
			}

		}

		@Override
		public boolean processMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case MSG_TASK_UPLOADING_DATA_START:
				TimerLog.d(TAG, "postThread start. threadId=" + Thread.currentThread() + " state=" + getDetailState());
				// A START that arrives while an upload is already executing is swallowed, so the
				// same file is not sent twice.
				if(getDetailState() == DETAIL_STATE_EXECUTING){
					TimerLog.d(TAG, " drop start uploading msg");
					return true;
				}
				setDetailState(DETAIL_STATE_EXECUTING);
				
				String splitFilesDir = mUploadTask.getUploadParams().getSplitFilesDir();
				if(splitFilesDir == null){
					// With compression enabled, the file sent is the zip derived from the local
					// path, not the local path itself.
					if ((mUploadTask.getTaskFlag() & UploadDataTask.TASK_UPLOAD_FLAG_NEED_COMPRESS) != 0) {
						String localFilePath = FileUtils.getSameFileNameWithZipSuffix(mUploadTask.getUploadParams().getLocalPath());
						uploadOneFile(localFilePath);
					}else{
						uploadOneFile(mUploadTask.getUploadParams().getLocalPath());
					}
				}else{
					uploadSplitFiles();
				}
				
				return true;
			case MSG_TASK_UPLOADING_DATA_WAITING:
				setDetailState(DETAIL_STATE_WAITTING);
				// Records on the task that the upload is parked waiting for its condition.
				mUploadTask.addTaskFlag(UploadDataTask.TASK_FLAG_ON_UPLOAD_WAITING);
				TimerLog.d(TAG, "waiting the uploading condition enable. thread=" + Thread.currentThread() + " taskId=" + mUploadTask.getTaskId());
				return true;
			
			case MSG_TASK_UPLOADING_DATA_FAILED:
				// progress is the index of the next part, so the part that failed is progress - 1.
				// For example, with 3 parts and progress=2, part 1 failed, index 1 is saved, and
				// the next attempt resumes at part 1.
				if(progress > 0 && splitFiles != null && progress <= splitFiles.size()){
					// remember the index of the part that failed
					mUploadTask.setUploadProgress(progress - 1);
					TimerLog.d(TAG, "[UploadingDataState]: failed progress=" + (progress - 1));
				}
				clearAll();
				setDetailState(DETAIL_STATE_FAILED);
				TimerLog.d(TAG, "[UploadingDataState]: DEBUG_NO_DELETE_UPLOAD_FILE=" + Common.DEBUG_NO_DELETE_UPLOAD_FILE);
				// Only the zip is removed on failure. The uncompressed local path is kept, so a
				// retry can compress it again.
				if(!Common.DEBUG_NO_DELETE_UPLOAD_FILE){
					if ((mUploadTask.getTaskFlag() & UploadDataTask.TASK_UPLOAD_FLAG_NEED_COMPRESS) != 0) {
						String localFilePath = FileUtils.getSameFileNameWithZipSuffix(mUploadTask.getUploadParams().getLocalPath());
						FileUtils.deleteFile(localFilePath);
					}
				}
				mCallback.onUploadingDataFailed(msg);
				transitionTo(mDefaultState);
				return true;
			case MSG_TASK_UPLOADING_DATA_FINISHED:
				int uploadProgress = this.progress;
				// A FINISHED for a part that is not the last uploads the next part and stays in
				// this state. With 3 parts, progress goes 1→2→3, and at 3 the upload completes. A
				// single-file upload keeps progress at -1 and completes at once.
				if(uploadProgress > 0 && splitFiles != null && uploadProgress < splitFiles.size()){
					TimerLog.d(TAG, "[UploadingDataState]:  next progress=" + splitFiles.get(progress));
					uploadOneFile(splitFiles.get(progress++));
					return true;
				}
				clearAll();
				
				setDetailState(DETAIL_STATE_FINISHED);
				if ((mUploadTask.getTaskFlag() & UploadDataTask.TASK_UPLOAD_FLAG_NEED_COMPRESS) != 0) {
					String localFilePath = FileUtils.getSameFileNameWithZipSuffix(mUploadTask.getUploadParams().getLocalPath());
					// The zip's byte length is recorded as the extra parameter before the zip is
					// deleted, since length() of a deleted file would no longer reflect it.
					mUploadTask.getUploadParams().setAddParams(String.valueOf((new File(localFilePath)).length()));
					FileUtils.deleteFile(localFilePath);
				}
				FileUtils.deleteFile(mUploadTask.getUploadParams().getLocalPath());
				// Clearing the path means the deleted file is not reused by later work on this
				// task.
				mUploadTask.getUploadParams().setLocalPath(null);
				mUploadTask.addTaskFlag(UploadDataTask.TASK_FLAG_ALREADY_UPLOAD);
				mCallback.onUploadTaskSuccess();
				transitionTo(mDefaultState);
				return true;
				
			case MSG_TASK_UPLOADING_DATA_READ_CONFIG_FAIDED:
				sendMessage(MSG_TASK_UPLOADING_DATA_FAILED);
				return true;
			case MSG_TASK_UPLOADING_DATA_READ_CONFIG_SUCCESS:
				// The config travels in msg.obj. The START or FAILED chosen here is queued, so the
				// onServiceConfigUpdate callback below runs before the upload begins.
				String config = (String) msg.obj;
				if(NetworkHelper.isFitNetworkForUpload(mContext, config)){
					sendMessage(MSG_TASK_UPLOADING_DATA_START);
				}else{
					sendMessage(MSG_TASK_UPLOADING_DATA_FAILED);
				}
				mCallback.onServiceConfigUpdate(config);
				return true;
			default:
				break;
			}
			return false;
		}
		
		/**
		 * 
		 * @description: upload the single file
		 */
		private void uploadOneFile(String localFilePath) {
			// run() is called directly, so the executor starts on the handler thread. It is handed
			// this machine's handler together with the target URL and the task id.
			new UploadExecutor(getHandler(), mContext, System.currentTimeMillis(), localFilePath, mUploadTask.getUploadParams().getUrl(), mUploadTask.getTaskId()).run();
		}
		
		/**
		 * Loads the part list from the split directory and starts at the task's saved progress
		 * when one is set, or at part 0 otherwise. An I/O error or an empty list fails the stage.
		 */
		private void uploadSplitFiles() {
			String splitFilesDir = mUploadTask.getUploadParams().getSplitFilesDir();
			if(mUploadTask.getUploadProgress() > -1){
				this.progress = mUploadTask.getUploadProgress();
			}
			try {
				splitFiles = SplitFileUtils.getSplitFile(splitFilesDir);
			} catch (IOException e) {
				e.printStackTrace();
				sendMessage(MSG_TASK_UPLOADING_DATA_FAILED);
				return;
			}
			if(splitFiles == null || splitFiles.size() <= 0){
				sendMessage(MSG_TASK_UPLOADING_DATA_FAILED);
				return;
			}
			// The default progress of -1 means no part has been sent yet. Clamping it to 0 starts
			// the upload at the first part.
			if(progress < 0){
				progress = 0;
			}
			uploadOneFile(splitFiles.get(progress++));
		}
		
		/**
		 * Resets the split-file upload progress.
		 */
		private void clearAll() {
			// -1 is the "no split upload in progress" value, which makes the FINISHED branch
			// complete instead of advancing to another part.
			progress = -1;
			if (null != splitFiles) {
				splitFiles.clear();
				splitFiles = null;
			}
		}
		private List<String> splitFiles = null;
		private int progress = -1;
		
		/**
		 * Asks the server for config. The helper answers on this machine's handler with the
		 * READ_CONFIG success or failure message.
		 */
		private void requestConfigFromServer() {
			Bundle bundle = new Bundle();
			bundle.putString("teye_id", "100");
			bundle.putString("package_name", mContext.getPackageName());
			NetworkHelper.requestConfigFromServer(mContext, getHandler(), MSG_TASK_UPLOADING_DATA_READ_CONFIG_SUCCESS, MSG_TASK_UPLOADING_DATA_READ_CONFIG_FAIDED, bundle);
		}
	}

	/**
	 * Base for every stage. It adds a detail state that tracks where the stage is inside its own
	 * work, and getName() appends that detail as a label, for example "...-waiting", to the
	 * state's name.
	 */
	private class UploadState extends State {
		
		protected static final int DETAIL_STATE_START = 1;
		protected static final String DETAIL_STATE_START_INFO = "start";
		
		protected static final int DETAIL_STATE_WAITTING = 2;
		protected static final String DETAIL_STATE_WAITTING_INFO = "waiting";
		
		protected static final int DETAIL_STATE_EXECUTING = 3;
		protected static final String DETAIL_STATE_EXECUTING_INFO = "executing";
		
		protected static final int DETAIL_STATE_FINISHED = 4;
		protected static final String DETAIL_STATE_FINISHED_INFO = "finished";
		
		protected static final int DETAIL_STATE_FAILED = 5;
		protected static final String DETAIL_STATE_FAILED_INFO = "failed";
		
		/**
		 * Starts as START and is only changed by setDetailState. The state objects are reused, so
		 * the last value remains when a stage is entered again.
		 */
		private int detailState = DETAIL_STATE_START;
		public int getDetailState() {
			return detailState;
		}
		
		/**
		 * Unknown values are reported as "start".
		 */
		private String getDetailStateString() {
			switch (getDetailState()) {
			case DETAIL_STATE_START:
				return DETAIL_STATE_START_INFO;
			case DETAIL_STATE_WAITTING:
				return DETAIL_STATE_WAITTING_INFO;
			case DETAIL_STATE_EXECUTING:
				return DETAIL_STATE_EXECUTING_INFO;
			case DETAIL_STATE_FINISHED:
				return DETAIL_STATE_FINISHED_INFO;
			case DETAIL_STATE_FAILED:
				return DETAIL_STATE_FAILED_INFO;
			default:
				return DETAIL_STATE_START_INFO;
			}
		}


		public void setDetailState(int detailState) {
			this.detailState = detailState;
		}


		@Override
		public String getName() {
			StringBuffer sb = new StringBuffer(super.getName());
			sb.append("-").append(getDetailStateString());
			return sb.toString();
		}
		
	}

	

}
