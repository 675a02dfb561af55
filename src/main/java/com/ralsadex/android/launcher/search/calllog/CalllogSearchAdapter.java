/*
 * Binds call log results to list rows and wires up their tap targets. bindView picks a display
 * name, formats the call time relative to today and loads the contact photo or a default avatar.
 * onCreateViewHolder inflates each row and, when an item click listener is set, reports taps on
 * the row, the call button and the message button with a string tag and the row position.
 */
package com.ralsadex.android.launcher.search.calllog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsadex.android.launcher.compat.CalendarCompat;
import com.ralsadex.android.launcher.search.R;
import com.ralsadex.android.launcher.search.base.BaseInfo;
import com.ralsadex.android.launcher.search.base.BaseRecycleAdapter;
import com.ralsadex.android.launcher.search.base.BaseViewHolder;
import com.ralsadex.android.launcher.search.util.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 搜索通话记录适配器
 */

public class CalllogSearchAdapter extends BaseRecycleAdapter {

    /** 点击通话记录item */
    public static String VIEW_NAME_CALLLOG = "calllog";
    /** 点击呼叫按钮 */
    public static String VIEW_NAME_CALL = "calllog_call";
    /** 点击短信按钮 */
    public static String VIEW_NAME_MMS = "calllog_mms";

    public CalllogSearchAdapter(Context context, int listItemResID, ArrayList<? extends BaseInfo> list) {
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
        CalllogInfo callogInfo = (CalllogInfo) info;
        // Appending an empty string maps a null name to "null", so the number is shown whenever
        // the name is null, empty or the text "null".
        String name = callogInfo.getName() + "";
        if ("".equals(name) || "null".equals(name)){
            holder.setText(R.id.name, callogInfo.getNumber() + "");
        }else{
            holder.setText(R.id.name, name);
        }
        CalendarCompat thisCalendar = CalendarCompat.getInstance();
        thisCalendar.setTimeInMillis(callogInfo.getDate());
        CalendarCompat nowCalendar = CalendarCompat.getInstance();
        nowCalendar.setTime(new Date());
        // 仅同一年内按"今天"/"昨天"显示
        boolean sameYear = thisCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR);
        // Calls from today show only the Utilities.dateFormatTwo text, and calls from yesterday
        // get the yesterday string in front of it.
        if (sameYear && thisCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR)) {
            holder.setText(R.id.call_date, Utilities.dateFormatTwo.format(thisCalendar.getTime()));
        } else if (sameYear && thisCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR) - 1) {
            holder.setText(R.id.call_date, context.getResources().getString(R.string.yesterday_text) + ", " + Utilities.dateFormatTwo.format(thisCalendar.getTime()));
        } else {
            // Older calls, and any call from another year, show both date and time in the device
            // locale's format.
            String dateString = DateUtils.formatDateTime(context, thisCalendar.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);

            holder.setText(R.id.call_date, dateString);
        }

        // The null check runs on the concatenated string, but the original URI is what gets loaded
        // when one is present.
        String photoUri = callogInfo.getPhotoUri() + "";
        if ("".equals(photoUri) || "null".equals(photoUri)) {
            holder.setCircleImageResource(R.id.quick_contact_photo, context.getDrawable(R.drawable.ic_default_avatar), callogInfo.getPhotoColor(), true);
        } else {
            holder.setCircleImageResource(R.id.quick_contact_photo, callogInfo.getPhotoUri(), true);
        }
    }

    /**
     * 添加列表监听事件
     */

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Listeners are attached only here, so the click listener must be set before rows are
        // created; holders built while it is null never report taps.
        final BaseViewHolder holder = new BaseViewHolder(view, context);
        if (onItemClickListner != null) {
            // The row layout must contain calllog_item, make_call and make_mms views, or these
            // lookups return null and setting the listener throws.
            LinearLayout callLogItem = view.findViewById(R.id.calllog_item);
            callLogItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListner.onItemClick(v, VIEW_NAME_CALLLOG, holder.getLayoutPosition());
                }
            });
            ImageView makeCall = view.findViewById(R.id.make_call);
            makeCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so a recycled holder reports the
                    // row it currently shows; tapping the call button on the third row sends
                    // VIEW_NAME_CALL with position 2.
                    onItemClickListner.onItemClick(v, VIEW_NAME_CALL, holder.getLayoutPosition());
                }
            });

            ImageView makeMms = view.findViewById(R.id.make_mms);
            makeMms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListner.onItemClick(v, VIEW_NAME_MMS, holder.getLayoutPosition());
                }
            });
        }
        return holder;
    }
}
