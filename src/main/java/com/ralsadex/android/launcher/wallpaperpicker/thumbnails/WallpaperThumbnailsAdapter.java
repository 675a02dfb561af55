/*
 * Feeds the wallpaper picker's thumbnail grid from data held by the hosting
 * WallpaperPickerActivity. It works in one of two modes chosen by the activity's isHasFcmWallpaper
 * flag: a resource-list mode and an FCM mode, which decide both the item count and how each
 * thumbnail is loaded. Position 0 is always the user's last photo with a label, and every other
 * position shows a wallpaper tile. Row padding is worked out in groups of three to match the
 * fragment's three-column grid. A tap either goes to the activity's permission flow or selects the
 * tile and runs its own onClick.
 */
package com.ralsadex.android.launcher.wallpaperpicker.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.android.launcher.compat.VersionTools;
import com.ralsadex.android.launcher.utils.DisplayUtils;
import com.ralsadex.android.launcher.wallpaperpicker.R;
import com.ralsadex.android.launcher.wallpaperpicker.WallpaperPickerActivity;
import com.ralsadex.android.launcher.wallpaperpicker.tileinfo.CuWallpaperInfo;
import com.ralsadex.android.launcher.wallpaperpicker.tileinfo.DefaultWallpaperInfo;
import com.ralsadex.android.launcher.wallpaperpicker.tileinfo.FcmWallpaperInfo;
import com.ralsadex.android.launcher.wallpaperpicker.tileinfo.PickImageInfo;
import com.ralsadex.android.launcher.wallpaperpicker.tileinfo.ResourceWallpaperInfo;
import com.ralsadex.android.launcher.wallpaperpicker.tileinfo.WallpaperTileInfo;

import java.util.ArrayList;

public class WallpaperThumbnailsAdapter extends RecyclerView.Adapter<WallpaperThumbnailsAdapter.WallpaperPreviewHolder> {
    private Context context;
    /**
     * Used only in non-FCM mode; an entry of -1 means the slot is loaded as a
     * DefaultWallpaperInfo, any other value as a ResourceWallpaperInfo.
     */
    private ArrayList<Integer> thumbResList = new ArrayList<>();
    private ArrayList<WallpaperTileInfo> resourceInfoList = new ArrayList<>();
    private static final int MY_PHOTO_INDEX = 0;
    private int firstRowPaddingTop;
    private int lastRowPaddingBottom;
    private int thumbItemPaddingTop;
    private int thumbSize;
    /**
     * Set from the activity in initData and notifyData; it decides both thumbSize and which
     * loadThumb branch setThumbImageView takes.
     */
    private boolean hasFcmWallpaper;

    /**
     * The context must be a WallpaperPickerActivity, because every activity call below casts it
     * and would throw ClassCastException otherwise.
     */
    WallpaperThumbnailsAdapter(Context context) {
        this.context = context;
        initData();
    }

    private void initData() {
        // The lists are fetched once here; notifyData recomputes sizes from these same references
        // but does not fetch them again.
        resourceInfoList = getWallpaperPickerActivity().getWallpaperTileInfoList();
        hasFcmWallpaper = getWallpaperPickerActivity().isHasFcmWallpaper();
        if (!hasFcmWallpaper) {
            thumbResList = getWallpaperPickerActivity().getThumbResList();
            thumbSize = thumbResList.size();
        } else {
            thumbSize = resourceInfoList.size();
        }
        firstRowPaddingTop = context.getResources().getDimensionPixelSize(R.dimen.thumb_first_row_padding_top);
        // The last row's bottom padding is the navigation bar height plus a dimension offset, so
        // the final thumbnails can scroll clear of the bar.
        lastRowPaddingBottom = DisplayUtils.getNavigationBarHeight(context) + context.getResources().getDimensionPixelSize(R.dimen.thumb_last_row_padding_bottom_offset);
        thumbItemPaddingTop = context.getResources().getDimensionPixelSize(R.dimen.thumb_item_padding_top);
    }

    /**
     * Re-reads only the FCM flag, so a mode switch changes the item count and the load path on the
     * next bind.
     */
    void notifyData() {
        hasFcmWallpaper = getWallpaperPickerActivity().isHasFcmWallpaper();
        if (!hasFcmWallpaper) {
            thumbSize = thumbResList.size();
        } else {
            thumbSize = resourceInfoList.size();
        }
        notifyDataSetChanged();
    }

    private WallpaperPickerActivity getWallpaperPickerActivity() {
        return ((WallpaperPickerActivity) context);
    }


    @NonNull
    @Override
    public WallpaperPreviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.wallpaper_thumbnails_item, null);
        WallpaperPreviewHolder wallpaperPreviewHolder = new WallpaperPreviewHolder(inflate);
        return wallpaperPreviewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull WallpaperPreviewHolder holder, int position) {
        Bitmap thumbPhotoCapture = null;
        // Slot 0 shows the last photo tinted translucent gray, or a placeholder when no usable
        // bitmap is returned or it was recycled.
        if (position == MY_PHOTO_INDEX) {
            thumbPhotoCapture = PickImageInfo.getThumbnailOfLastPhoto(this.context);
            if (thumbPhotoCapture == null || thumbPhotoCapture.isRecycled()) {
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.thumbnail.setImageDrawable(context.getDrawable(R.drawable.no_photo_bg));
            } else {
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.thumbnail.setImageBitmap(thumbPhotoCapture);
                // Context.getColor is the newer call; older releases fall back to the deprecated
                // Resources.getColor with the same color resource.
                if (VersionTools.ATLEAST_NOUGAT) {
                    holder.thumbnail.setColorFilter(context.getColor(R.color.wallpaper_picker_translucent_gray));
                } else {
                    holder.thumbnail.setColorFilter(context.getResources().getColor(R.color.wallpaper_picker_translucent_gray));
                }
            }

        } else {
            // Views are recycled, so the gray filter from slot 0 must be cleared before the holder
            // shows a wallpaper.
            holder.thumbnail.clearColorFilter();
            setThumbImageView(holder, position);
        }

        if (position == MY_PHOTO_INDEX) {
            int imageWidth = holder.thumbnail.getLayoutParams().width;
            // The height is the width times DisplayUtils.getScreenScale, truncated to int; the
            // label is then narrowed by photo_label_width_offset from that width.
            holder.thumbnail.getLayoutParams().height = (int) (imageWidth * DisplayUtils.getScreenScale(this.context));
            int imageLabelOffset = context.getResources().getDimensionPixelSize(R.dimen.photo_label_width_offset);
            ViewGroup.LayoutParams labelLayoutParams = holder.photoLabel.getLayoutParams();
            labelLayoutParams.width = imageWidth - imageLabelOffset;
            holder.photoLabel.setLayoutParams(labelLayoutParams);
            holder.photoLabel.setVisibility(View.VISIBLE);
        } else {
            holder.photoLabel.setVisibility(View.GONE);
        }

        // First grid row gets top padding; last grid row gets extra bottom padding above the navigation bar
        if (position < 3) {
            holder.itemView.setPadding(0, firstRowPaddingTop, 0, 0);
        } else if (position >= thumbSize - ((thumbSize % 3) != 0 ? (thumbSize % 3) : 3)) {
            holder.itemView.setPadding(0, thumbItemPaddingTop, 0, lastRowPaddingBottom);
        } else {
            holder.itemView.setPadding(0, thumbItemPaddingTop, 0, 0);
        }
    }

    /**
     * Sizes the image the same way as slot 0, then picks the loader from the mode and the tile's
     * runtime type; tiles of any other type leave the view unchanged.
     */
    private void setThumbImageView(WallpaperPreviewHolder holder, int position) {
        holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        float imageWidth = holder.thumbnail.getLayoutParams().width;
        holder.thumbnail.getLayoutParams().height = (int) (imageWidth * DisplayUtils.getScreenScale(this.context));
        ViewGroup.LayoutParams imageLayoutParams = holder.thumbnail.getLayoutParams();
        holder.thumbnail.setLayoutParams(imageLayoutParams);
        // Positions beyond the tile list get a sized view with no image, which can happen in
        // non-FCM mode when thumbResList is longer than resourceInfoList.
        if (position >= resourceInfoList.size()) {
            return;
        }
        WallpaperTileInfo tileInfo = resourceInfoList.get(position);
        if (!hasFcmWallpaper) {
            if (thumbResList.get(position) == -1) {
                if (holder.thumbnail != null && tileInfo instanceof DefaultWallpaperInfo) {
                    ((DefaultWallpaperInfo) tileInfo).loadThumb(holder.thumbnail);
                }
            } else {
                if (holder.thumbnail != null && tileInfo instanceof ResourceWallpaperInfo) {
                    ((ResourceWallpaperInfo) tileInfo).loadThumb(holder.thumbnail);
                }
            }
        } else {
            if (holder.thumbnail != null) {
                if (tileInfo instanceof FcmWallpaperInfo) {
                    ((FcmWallpaperInfo) tileInfo).loadThumb(holder.thumbnail, true);
                } else if (tileInfo instanceof CuWallpaperInfo){
                    ((CuWallpaperInfo) tileInfo).loadThumb(holder.thumbnail, true);
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        // Equals thumbResList's size in non-FCM mode and resourceInfoList's size in FCM mode, as
        // last computed by initData or notifyData.
        return this.thumbSize;

    }


    class WallpaperPreviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView thumbnail;
        private TextView photoLabel;
        private View itemView;
        public WallpaperPreviewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.thumbnail = itemView.findViewById(R.id.thumbnail);
            this.photoLabel = itemView.findViewById(R.id.wallpaper_item_label);
            this.itemView = itemView;
        }

        /**
         * When requestPermissions(true) returns true, the tapped view is handed to the activity
         * and no selection takes place.
         */
        @Override
        public void onClick(View v) {
            if (getWallpaperPickerActivity().requestPermissions(true)) {
                getWallpaperPickerActivity().setClickPermissionView(v);
            } else {
                // getAdapterPosition returns NO_POSITION while the item is being removed or the
                // data change has not yet been laid out, so the tap is dropped.
                if (getThumbPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // The tile is stored as the view's tag before selectTile receives the view; the
                // crop flag is set before selection and before the tile's own onClick runs.
                v.setTag(getWallpaperPickerActivity().getWallpaperTileInfoList().get(getThumbPosition()));
                WallpaperTileInfo tag = (WallpaperTileInfo) v.getTag();
                setWallpaperCropStatus(tag);
                getWallpaperPickerActivity().selectTile(v);
                getWallpaperPickerActivity().setWallpaperButtonEnabled(true);
                tag.onClick(getWallpaperPickerActivity());
            }
        }

        private int getThumbPosition() {
            return getAdapterPosition();
        }

        private void setWallpaperCropStatus(WallpaperTileInfo wallpaperTileInfo) {
            // True only for a tile away from slot 0 that is one of the four wallpaper types; any
            // other type clears the flag.
            getWallpaperPickerActivity().isCropBundleWallpaper = (getThumbPosition() != 0) && (wallpaperTileInfo instanceof DefaultWallpaperInfo || wallpaperTileInfo instanceof ResourceWallpaperInfo || wallpaperTileInfo instanceof FcmWallpaperInfo || wallpaperTileInfo instanceof CuWallpaperInfo);
        }
    }
}
