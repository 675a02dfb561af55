/*
 * A process-wide singleton that lazily builds one event DAO and one upload DAO, choosing the GP
 * implementation or the ROM one on the first request. Both getters use double-checked locking on
 * one shared lock with volatile fields. The flag and context passed to the first call therefore
 * fix the choice for the life of the process, and later calls with a different flag still get the
 * cached instance.
 */
package tct.datahub.sdk.factory;

import android.content.Context;

import tct.datahub.sdk.dao.IMobileEventDao;
import tct.datahub.sdk.dao.IUploadDao;
import tct.datahub.sdk.dao.MobileEventDao;
import tct.datahub.sdk.dao.UploadDao;
import tct.datahub.sdk.rom.MobileEventDaoROM;
import tct.datahub.sdk.rom.UploadDaoROM;

/**
 *DAO工程
 */
public class DaoFactory {

  private static Object mObject = new Object();

  private static DaoFactory sInstance = new DaoFactory();

  private volatile IMobileEventDao mMobileEventDao = null;

  private volatile IUploadDao mUploadDao = null;

  private DaoFactory() {

  }

  public static DaoFactory getInstance() {

    return sInstance;
  }

  public IMobileEventDao getMobileEventDao(boolean isGPVersion, Context context) {

    if (mMobileEventDao != null) {

      return mMobileEventDao;
    }
    synchronized (mObject) {

      // Checked again under the lock so that two threads which both saw null build only one DAO.
      if (mMobileEventDao == null) {
        if (isGPVersion) {
            mMobileEventDao = MobileEventDao.getInstance(context);
          } else{
            // ROM version
             mMobileEventDao = MobileEventDaoROM.getInstance(context);
          }
      }
    }

    return mMobileEventDao;
  }

  public IUploadDao getUploadDao(boolean isGPVersion, Context context) {

    if (mUploadDao != null) {
      return mUploadDao;
    }
    synchronized (mObject) {

      if (mUploadDao == null) {
        if (isGPVersion) {
            mUploadDao = new UploadDao(context);
          } else{
            // ROM version
            mUploadDao = new UploadDaoROM(context);
          }
      }
    }
    return mUploadDao;
  }
}
