/*
 * Wraps one inflated row and sets its child views by id, looking each child up with findViewById
 * on every call. Overloads put text, resource ids, bitmaps or drawables into plain views. Two
 * methods fill a CircleImageView, either from a drawable layer and a color or from an image Uri
 * read through the held context.
 */
package com.ralsadex.android.launcher.search.base;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.android.launcher.common_lib.view.CircleImageView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private View convertView;
    private Context context;

    /**
     * The context is kept only to reach the content resolver when loading a photo Uri.
     */
    public BaseViewHolder(View itemView, Context context) {
        super(itemView);
        convertView = itemView;
        this.context = context;
    }

    /**
     * Each setter assumes the id exists in this row. A missing id gives null, and the call then
     * throws NullPointerException.
     */
    public void setText(int viewId, String value) {
        TextView textView = convertView.findViewById(viewId);
        textView.setText(value);
    }

    public void setImageResource(int viewId, int resourceId) {
        ImageView imageView = convertView.findViewById(viewId);
        imageView.setImageResource(resourceId);
    }

    public void setImageResource(int viewId, Bitmap bitmap) {
        ImageView imageView = convertView.findViewById(viewId);
        imageView.setImageBitmap(bitmap);
    }

    public void setImageResource(int viewId, Drawable drawable) {
        ImageView imageView = convertView.findViewById(viewId);
        imageView.setImageDrawable(drawable);
    }

    /**
     * The bg color is used twice, as the ColorDrawable set as the image and through setColor, with
     * the layer set before both.
     */
    public void setCircleImageResource(int viewId, Drawable layer, int bg, boolean crop) {
        CircleImageView imageView = convertView.findViewById(viewId);
        if (crop) {
            imageView.setCrop(true);
        } else {
            imageView.setCrop(false);
        }
        ColorDrawable colorDrawable = new ColorDrawable(bg);
        imageView.setLayer(layer);
        imageView.setImageDrawable(colorDrawable);
        imageView.setColor(bg);
    }

    public void setCircleImageResource(int viewId, String photoValue, boolean crop) {
        CircleImageView imageView = convertView.findViewById(viewId);
        if (crop) {
            imageView.setCrop(true);
        } else {
            imageView.setCrop(false);
        }
        // photoValue is parsed as a Uri and the bitmap is loaded on the calling thread. On any
        // failure the stack trace is printed and the image view is cleared.
        ContentResolver mContentResolver = context.getContentResolver();
        try {
            Bitmap btm = MediaStore.Images.Media.getBitmap(mContentResolver, Uri.parse(photoValue));
            imageView.setImageBitmap(btm);
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setImageDrawable(null);
        }
    }

    /**
     * GONE frees the view's space in the layout; setVisiable undoes it with VISIBLE.
     */
    public void setGone(int viewId) {
        convertView.findViewById(viewId).setVisibility(View.GONE);
    }

    public void setVisiable(int viewId) {
        convertView.findViewById(viewId).setVisibility(View.VISIBLE);
    }
}
