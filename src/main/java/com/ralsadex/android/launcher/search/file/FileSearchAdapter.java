/*
 * Binds file search results to list rows. bindView shows the title, a human-readable size joined
 * to the modified date, and either a preview bitmap or an icon. Images and videos use their stored
 * bitmap, and every other MIME type is mapped to an icon by getDrawableId.
 */
package com.ralsadex.android.launcher.search.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.ralsadex.android.launcher.compat.CalendarCompat;
import com.ralsadex.android.launcher.search.R;
import com.ralsadex.android.launcher.search.base.BaseInfo;
import com.ralsadex.android.launcher.search.base.BaseRecycleAdapter;
import com.ralsadex.android.launcher.search.base.BaseViewHolder;
import com.ralsadex.android.launcher.search.util.Utilities;

import java.util.ArrayList;

/**
 * 搜索文件适配器
 */

public class FileSearchAdapter extends BaseRecycleAdapter {
    public FileSearchAdapter(Context context, int listItemResID, ArrayList<? extends BaseInfo> list) {
        super(context, listItemResID, list);
    }

    /**
     * 绑定实体类数据
     * @param holder
     * @param info
     * @param <T>
     */
    @Override
    protected <T extends BaseInfo> void bindView(BaseViewHolder holder, T info) {
        FileInfo fileInfo = (FileInfo) info;

        holder.setText(R.id.name, fileInfo.getTitle());
        CalendarCompat calendar = CalendarCompat.getInstance();
        // dateModified is taken as seconds, so 1,600,000,000 becomes 1,600,000,000,000 ms; the
        // product uses long arithmetic, so it would overflow only past about 9.2 quadrillion
        // seconds.
        calendar.setTimeInMillis(fileInfo.getDateModified() * 1000);

        // Formatter.formatFileSize gives a locale-formatted size with units, and the text reads
        // the size, a dash, then the date from Utilities.dateFormatOne.
        holder.setText(R.id.size_and_time, Formatter.formatFileSize(context, fileInfo.getSize()) + " - " + Utilities.dateFormatOne.format(calendar.getTime()));

        // 图片和视频显示预览图，其他类型显示文件类型图标
        String fileType = fileInfo.getMimeType();
        // Only the prefix decides this branch, so any image/ or video/ type, listed in
        // getDrawableId or not, takes the preview path; isEmpty guards the startsWith calls
        // against null.
        if (!TextUtils.isEmpty(fileType) && (fileType.startsWith("image/") || fileType.startsWith("video/"))) {
            Bitmap bitmap = fileInfo.getBitmap();
            // With no bitmap yet, the generic unknown icon stands in rather than the picture or
            // video icon.
            if (bitmap == null) {
                holder.setImageResource(R.id.file_type_image, R.drawable.fm_unknown);
            } else {
                holder.setImageResource(R.id.file_type_image, fileInfo.getBitmap());
            }
        } else {
            holder.setImageResource(R.id.file_type_image, getDrawableId(fileType));
        }
    }

    /**
     * 选择Drawable
     * @param mimeType
     * @return
     */
    private int getDrawableId (String mimeType) {
        // Null or empty types return early; switching on a null String would throw
        // NullPointerException.
        if (TextUtils.isEmpty(mimeType)) {
            return R.drawable.fm_unknown;
        }

        // Matching is exact and case-sensitive on the whole string, so "text/plain; charset=utf-8"
        // or "TEXT/PLAIN" falls to the unknown icon.
        switch (mimeType) {
            // Each group of case labels falls through to one shared return, so adding a type to a
            // group needs only a new case label.
            case "audio/3gpp":
            case "audio/amr":
            case "audio/basic":
            case "audio/midi":
            case "audio/mobile-xmf":
            case "audio/mpeg":
            case "audio/mpegurl":
            case "audio/prs.sid":
            case "audio/x-aiff":
            case "audio/x-gsm":
            case "audio/x-mpegurl":
            case "audio/x-ms-wma":
            case "audio/x-ms-wax":
            case "audio/x-pn-realaudio":
            case "audio/x-realaudio":
            case "audio/x-scpls":
            case "audio/x-sd2":
            case "audio/x-wav":
                return R.drawable.fm_audio;
            case "video/3gpp":
            case "video/dl":
            case "video/dv":
            case "video/fli":
            case "video/m4v":
            case "video/mpeg":
            case "video/mp4":
            case "video/quicktime":
            case "video/vnd.mpegurl":
            case "video/x-la-asf":
            case "video/x-mng":
            case "video/x-ms-asf":
            case "video/x-ms-wm":
            case "video/x-ms-wmv":
            case "video/x-ms-wvx":
            case "video/x-msvideo":
            case "video/x-sgi-movie":
                return R.drawable.fm_video;
            case "image/bmp":
            case "image/gif":
            case "image/ico":
            case "image/ief":
            case "image/jpeg":
            case "image/pcx":
            case "image/png":
            case "image/svg+xml":
            case "image/tiff":
            case "image/vnd.djvu":
            case "image/vnd.wap.wbmp":
            case "image/x-cmu-raster":
            case "image/x-coreldraw":
            case "image/x-coreldrawpattern":
            case "image/x-coreldrawtemplate":
            case "image/x-corelphotopaint":
            case "image/x-icon":
            case "image/x-jg":
            case "image/x-jng":
            case "image/x-ms-bmp":
            case "image/x-photoshop":
            case "image/x-portable-anymap":
            case "image/x-portable-bitmap":
            case "image/x-portable-graymap":
            case "image/x-portable-pixmap":
            case "image/x-rgb":
            case "image/x-xbitmap":
            case "image/x-xpixmap":
            case "image/x-xwindowdump":
                return R.drawable.fm_picture;
            // Only plain text gets the text icon; other text/ types such as text/html fall to the
            // default.
            case "text/plain":
                return R.drawable.fm_txt;
            // Both the legacy binary format and the OOXML format map to the same document icon,
            // and the same pairing holds for spreadsheets and presentations.
            case "application/msword":
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                return R.drawable.fm_doc;
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
            case "application/vnd.ms-excel":
                return R.drawable.fm_xls;
            case "application/vnd.ms-powerpoint":
            case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                return R.drawable.fm_ppt;
            case "application/pdf":
                return R.drawable.fm_pdf;
            // All of these archive formats share the zip icon, whatever their compression type.
            case "application/x-7z-compressed":
            case "application/x-gzip":
            case "application/zip":
            case "application/x-rar":
                return R.drawable.fm_zip;
            case "application/vnd.android.package-archive":
                return R.drawable.fm_apk;
                default:
                    return R.drawable.fm_unknown;
        }
    }
}
