/*
 * Stores and reads one text value as a single-element XML file under a directory on external
 * storage. writeXml creates the directory and file when needed and overwrites the file with
 * "<tag>text</tag>". readXml pull-parses the file and returns the text of the matching element, or
 * "" on any miss. One shared instance is handed out by getInstance. The directory path is a static
 * field filled in by the constructor, so it stays null until an instance has been created.
 */
package tct.datahub.sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();
    private Context mContext;
    public static FileUtils sInstance = null;
    private static final Object sInstanceLock = new Object();
    /**
     * Static yet assigned in the constructor; every construction recomputes it from the external
     * storage root plus "/TCT_DATAHUB".
     */
    public static String DATAHUB_FILE_PATH;
    public static String TEYEID_FILE_NAME = "teyeId.xml";
    
    public FileUtils(Context context) {
        this.mContext = context;
        DATAHUB_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TCT_DATAHUB";
    }
    
    public static final FileUtils getInstance(Context context) {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new FileUtils(context);
            }
        }
        return sInstance;
    }
    
    /**
     * path is the element name and name is its text; e.g. ("teyeId", "abc", dir, "teyeId.xml")
     * writes an XML declaration followed by <teyeId>abc</teyeId>.
     */
    public void writeXml(String path, String name, String dirName,
            String fileName) {
        // A null or empty tag or text writes nothing, leaving any existing file untouched.
        if (null == path || path.equals("") || null==name || name.equals("")) {
            LogUtils.d(TAG, "writeXml," + path+" is empty, quit.");
            return;
        }
        File file = new File(dirName, fileName);
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                LogUtils.d(TAG, "writeXml,"+file+" not exist, now create the file.");
                File dir = new File(file.getParent());
                // mkdirs creates every missing parent, so a fresh device needs no earlier setup.
                dir.mkdirs();
                file.createNewFile();
            }
            // Opening without append truncates the file, so each write replaces the previous
            // value.
            fos = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fos, "utf-8");
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, path);
            serializer.text(name);
            serializer.endTag(null, path);
            serializer.endDocument();
            fos.close();
            LogUtils.d(TAG, "writeXml,"+file+" write to xml success! write content is :" + name);
        } catch (IOException e) {
            LogUtils.d(TAG, "writeXml,"+file+" write to xml failed! write permission has been denied.");
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns "" for an empty tag name, a missing file or an I/O error; otherwise it returns the
     * text of the matching element.
     */
    public String readXml(String path, String dirName, String fileName) {
        if (null == path || path.equals("")) {
            LogUtils.d(TAG, "readXml,"+path+" is empty, quit.");
            return "";
        }

        String adcId = "";
        FileInputStream fis = null;
        File file = new File(dirName, fileName);
        try {
            if (!file.exists()) {
                LogUtils.d(TAG, "readXml,"+file+" not exist!");
                return "";
            }

            fis = new FileInputStream(file);
            // 创建一个xmppull解析器
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser(); 
            // 给xml设置要解析的xml数据 
            parser.setInput(fis, "UTF-8");
                    
            int type = parser.getEventType(); 
            while (type != XmlPullParser.END_DOCUMENT) {    
                switch (type) {    
                    case XmlPullParser.START_TAG:    
                        // Every matching start tag overwrites adcId, so with several matches the
                        // last one wins; nextText also advances the parser to the closing tag.
                        if (path.equals(parser.getName())) { 
                            adcId = parser.nextText();
                        }    
                        break;    
                }    
                type = parser.next(); // 跳到下一个标签     
            }  
        } catch (XmlPullParserException e) {
                e.printStackTrace();
        } catch (IOException e) {
            LogUtils.d(TAG, "readXml from "+file+" failed! write permission has been denied");
            return "";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        // Normalizes a null result so callers always receive a non-null string.
        if (adcId == null) {
            adcId = "";
        }
        return adcId;
    }

    /**
     * To get the SD card root directory
     */
    private File getSdRootUserRequired() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在

        File sdRoot = null;
        if (sdCardExist) {
            try {
                Class<?> c = Class
                        .forName("android.os.Environment");
                Method m = c
                        .getMethod("setUserRequired", boolean.class);
                m.invoke(null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sdRoot = Environment.getExternalStorageDirectory();//获取根目录
        }
        if (sdRoot == null) {
            sdRoot = mContext.getFilesDir();
        }
        return sdRoot;
    }
}
