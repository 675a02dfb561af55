/*
 * An EditText, with folder-specific sizing when its folder attribute is set, that draws a clear
 * button in its end padding, swaps its background in edit mode and reports the back key to an
 * optional listener. Construction reads styled attributes, picks a text color from the wallpaper
 * and widens both paddings by the button padding. In edit mode, onTextChanged turns the button on
 * or off, onDraw paints it and onTouchEvent empties the text when a release lands over it.
 * showKeyboard retries opening the keyboard after the next layout if the first attempt fails.
 */
package com.ralsadex.android.launcher;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralsadex.android.launcher.dynamicui.WallpaperColorInfo;

public class ExtendedEditText extends EditText {
    /**
     * The listener's return value becomes the result of onKeyPreIme for a back key release.
     */
    public static interface OnBackKeyListener {
        boolean onBackKey();
    }

    /**
     * Set only when showKeyboard's first attempt fails; onLayout consumes it with one retry.
     */
    private boolean mShowImeAfterFirstLayout;
    private OnBackKeyListener mBackKeyListener;

    private boolean mForceDisableSuggestions = false;
    private static final int CLEAR_BTN_DEFAULT_BOUND = 50;
    private static final int CLEAR_BTN_DEFAULT_PADDING = 50;
    /**
     * Side length in pixels of the square clear button; also subtracted from the width available
     * to text.
     */
    private int mBtnBound;
    /**
     * Added to both paddings in initClearBtn and used to shift the button toward the edge.
     */
    private int mBtnPadding;
    /**
     * Drawable resource for the button, loaded lazily on the first draw that shows it.
     */
    private int mBtnId;
    private Drawable mClearBtn = null;
    private boolean bIsEditMode = false;
    private Drawable mBackground = null;
    private boolean bShouldDrawClearBtn = false;
    /**
     * Always overwritten in initClearBtn by the fourth styled attribute, which defaults to false.
     */
    private boolean mIsFolder = true;
    /**
     * Folder text never shrinks below 0.8 times folder_text_size.
     */
    private static final float SMALLEER_SCALE = 0.8f;

    public ExtendedEditText(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init(paramContext, paramAttributeSet);
    }

    public ExtendedEditText(Context paramContext, AttributeSet paramAttributeSet,
            int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        init(paramContext, paramAttributeSet);
    }

    @TargetApi(21)
    private void init(Context context, AttributeSet attrs) {
        initClearBtn(context, attrs);
        mBackground = getResources().getDrawable(R.drawable.folder_name_edit_bg,null);
        setHighlightColor(getResources().getColor(R.color.edit_text_highlight_color));
    }

    public void setOnBackKeyListener(OnBackKeyListener l) {
        mBackKeyListener = l;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release is intercepted; with no listener, false lets normal back handling
        // continue, and the press goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mBackKeyListener != null) {
                return mBackKeyListener.onBackKey();
            }
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mShowImeAfterFirstLayout) {
            // Posting defers the attempt until layout has finished; the flag is cleared after one
            // try, whether it succeeds or not.
            post(new Runnable() {
                @Override
                public void run() {
                    showSoftInput();
                    mShowImeAfterFirstLayout = false;
                }
            });
        }
    }
    
    @Override
    @TargetApi(21)
    protected void onDraw(Canvas canvas) {
        if (mIsFolder) {
            setGravity(Gravity.CENTER);
        }
        super.onDraw(canvas);

        if (true == bShouldDrawClearBtn) {
            canvas.save();
            if (mClearBtn == null) {
                mClearBtn = getResources().getDrawable(mBtnId,null);
            }
            // Example: measured 300x100, bound 50, padding 50, paddingRight 60, no scroll: x = 250
            // + 50 - 60 = 240, y = (100 - 50 + 25) / 2 = 37, so bounds span 240..290 and 37..87.
            int x = getMeasuredWidth() - mBtnBound;
            int y = getMeasuredHeight() - mBtnBound + mBtnPadding/2;
            x += (getScrollX() + mBtnPadding - getPaddingRight());
            y =(y - getScrollY())/2;
            mClearBtn.setBounds(x, y, x + mBtnBound, y + mBtnBound);
            mClearBtn.draw(canvas);

            canvas.restore();
        }
    }

    public void showKeyboard() {
        // If focus or the keyboard request fails, for example before the view is attached,
        // onLayout tries again.
        mShowImeAfterFirstLayout = !showSoftInput();
    }

   @TargetApi(17)
    private void initClearBtn(Context context, AttributeSet attrs) {
        // Attributes are read by index 0 to 3, so the styleable's attribute order must match;
        // dimension defaults are 50 pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtendedEditText);
        mBtnId = a.getResourceId(0, R.drawable.ic_folder_name_delete);
        mBtnBound = (int) a.getDimension(1, CLEAR_BTN_DEFAULT_BOUND);
        mBtnPadding = (int) a.getDimension(2, CLEAR_BTN_DEFAULT_PADDING);
        mIsFolder = a.getBoolean(3, false);
        a.recycle();
        if (WallpaperColorInfo.getInstance(context).supportsDarkText()) {
            setTextColor(getResources().getColor(R.color.folder_name_text_color_black));
        }else{
            setTextColor(getResources().getColor(R.color.folder_name_text_color));
        }

        // Padding both sides equally keeps the text centered while leaving room for the button.
        setPaddingRelative(getPaddingStart() + mBtnPadding, getPaddingTop(), getPaddingEnd() + mBtnPadding, getPaddingBottom());
    }

    public void setEditMode(boolean flag) {
        bIsEditMode = flag;
        if (bIsEditMode) {
            setBackground(mBackground);
        } else {
            setBackground(null);
        }
    }

    public void setEllipsizeText() {
        CharSequence fullName = getText();
        TextPaint paint = getPaint();
        paint.setTextSize(getTextSize());
        float SOFT_MAX_EMS = paint.measureText(fullName.toString());
        // Text is cut only when wider than the padded width minus the button; setText then re-runs
        // onTextChanged.
        float MAX_WIDTH = getMeasuredWidth() - getPaddingStart() - getPaddingEnd() - mBtnBound;
        if (SOFT_MAX_EMS > MAX_WIDTH) {
            CharSequence ellipsizedName = ellipsize(fullName.toString(), this,MAX_WIDTH);
            setText(ellipsizedName);
        }
    }
    public boolean isEditMode() {
        return bIsEditMode;
    }

    @TargetApi(17)
    public void setClearBtn(boolean showClearBtn) {
        bShouldDrawClearBtn = showClearBtn;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && bIsEditMode
                && bShouldDrawClearBtn) {
            int x = (int) event.getX();
            // Same horizontal formula as onDraw but without the scroll offset, and only x is
            // tested; the event still goes to super after clearing.
            int btnLeft = getWidth() - mBtnBound + mBtnPadding - getPaddingRight();
            if (x > btnLeft
                    && x < btnLeft + mBtnBound) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    // For folder names, shrinks or grows the text size so the name fits the available width.
    @Override
    @TargetApi(17)
    protected void onTextChanged(CharSequence text, int start, int lengthBefore,
            int lengthAfter) {
        // Outside edit mode the button flag is left as it was.
        if (bIsEditMode) {
            setClearBtn(text.length() > 0);
        }

        if (!mIsFolder) {
            return;
        }
        setGravity(Gravity.CENTER);

        CharSequence fullName = text;
        TextPaint paint = getPaint();
        paint.setTextSize(getTextSize());
        float SOFT_MAX_EMS = paint.measureText(fullName.toString());
        // Example: width 400, paddings 60 each, bound 50, padding 50 gives 400 - 120 - 50 - 200 =
        // 30 pixels.
        float MAX_WIDTH = getMeasuredWidth() - getPaddingStart() - getPaddingEnd() - mBtnBound - mBtnPadding * 4;
        int originTextSize = getResources().getDimensionPixelSize(R.dimen.folder_text_size);
        float minTextSize = originTextSize * SMALLEER_SCALE;
        // Shrinks one pixel at a time until the text fits; once the size drops below the minimum,
        // the minimum is applied even if the text is still too wide.
        if (SOFT_MAX_EMS > MAX_WIDTH) {
            float textSize = getTextSize();
            while (SOFT_MAX_EMS > MAX_WIDTH) {
                textSize = textSize - 1;
                paint.setTextSize(textSize);
                SOFT_MAX_EMS = paint.measureText(fullName.toString());
                if (textSize < minTextSize) {
                    textSize = minTextSize;
                    break;
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // Also runs right after shrinking, starting from the new size. Example: size 30, folder
        // size 32: 31 and 32 fit, 33 exceeds 32, so 32 is kept; a step that overflows the width is
        // undone by one pixel.
        if (SOFT_MAX_EMS < MAX_WIDTH) {
            float textSize = getTextSize();
            while (SOFT_MAX_EMS < MAX_WIDTH) {
                textSize = textSize + 1;
                paint.setTextSize(textSize);
                SOFT_MAX_EMS = paint.measureText(fullName.toString());
                if (textSize > originTextSize) {
                    textSize = originTextSize;
                    break;
                }
                if (SOFT_MAX_EMS > MAX_WIDTH) {
                    textSize = textSize - 1;
                    break;
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    private boolean showSoftInput() {
        // Short-circuits, so the keyboard is requested only when focus was obtained.
        return requestFocus() && ((InputMethodManager)getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    public void dispatchBackKey() {
        // Hides the keyboard first, then notifies the listener and ignores its result.
        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        if (mBackKeyListener != null) {
            mBackKeyListener.onBackKey();
        }
    }

    public void forceDisableSuggestions(boolean force) {
        mForceDisableSuggestions = force;
    }

    @Override
    public boolean isSuggestionsEnabled() {
        // The force flag overrides whatever the input type allows.
        if (mForceDisableSuggestions) {
            return false;
        }
        return super.isSuggestionsEnabled();
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // Returning false declines every drag, so nothing can be dropped into the field.
        return false;
    }

    /**
     * Measures with the given view's current paint, so its text size must already be set; null or
     * empty text yields an empty string.
     */
    public static CharSequence ellipsize(String text, EditText textView, float maxWidth) {
        if (!TextUtils.isEmpty(text)) {
            CharSequence result = TextUtils.ellipsize(text,
                    textView.getPaint(), maxWidth, TextUtils.TruncateAt.END);
            // Replace the single ellipsis character with three dots.
            return TextUtils.replace(result, new String[] {"\u2026"}, new String[] {"..."});
        } else {
            return "";
        }
    }

}
