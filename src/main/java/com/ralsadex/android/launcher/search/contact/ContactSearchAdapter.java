/*
 * Binds contact results to list rows and routes taps on them. bindView writes the name, label and
 * number as stored in ContactInfo and loads the photo or a default avatar. onCreateViewHolder
 * inflates each row and, if an item click listener is already set, reports taps on the row, the
 * call button and the message button with a string tag and the row's current position.
 */
package com.ralsadex.android.launcher.search.contact;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsadex.android.launcher.search.R;
import com.ralsadex.android.launcher.search.base.BaseInfo;
import com.ralsadex.android.launcher.search.base.BaseRecycleAdapter;
import com.ralsadex.android.launcher.search.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * 搜索联系人适配器
 */

public class ContactSearchAdapter extends BaseRecycleAdapter {

    /** 点击联系人item */
    public static String VIEW_NAME_CONTACT = "contact";
    /** 点击呼叫按钮 */
    public static String VIEW_NAME_CALL = "contact_call";
    /** 点击短信按钮 */
    public static String VIEW_NAME_MMS = "contact_mms";

    public ContactSearchAdapter(Context context, int listItemResID, ArrayList<? extends BaseInfo> list) {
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
        ContactInfo contactInfo = (ContactInfo) info;
            // Label and number are written as stored, so a contact built without a number shows
            // the text "null" in both of those views.
            holder.setText(R.id.name, contactInfo.getName());
            holder.setText(R.id.label, contactInfo.getPhoneLabel());
            holder.setText(R.id.number, contactInfo.getNumber() + "");

        // A null or empty photo URI, or the text "null", falls back to the default avatar, passed
        // along with the contact's photoColor.
        String photoUri = contactInfo.getPhotoUri() + "";
        if ("".equals(photoUri) || "null".equals(photoUri)) {
            holder.setCircleImageResource(R.id.quick_contact_photo, context.getDrawable(R.drawable.ic_default_avatar), contactInfo.getPhotoColor(), true);
        } else {
            holder.setCircleImageResource(R.id.quick_contact_photo, contactInfo.getPhotoUri(), true);
        }
    }

    /**
     * 添加列表监听事件
     */
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view, context);
        // Rows created before a listener is set never get click handlers, so the listener must be
        // in place before the list first creates its rows.
        if (onItemClickListner != null) {
            // The layout must contain contact_item, make_call and make_mms, or findViewById
            // returns null and the setOnClickListener call throws.
            LinearLayout contactItem = view.findViewById(R.id.contact_item);
            contactItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListner.onItemClick(v, VIEW_NAME_CONTACT, holder.getLayoutPosition());
                }
            });
            ImageView makeCall = view.findViewById(R.id.make_call);
            makeCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
