package com.ralsadex.android.launcher.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.LauncherAppWidgetProviderInfo;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.compat.AppWidgetManagerCompat;
import com.ralsadex.android.launcher.model.LoaderTask;
import com.ralsadex.android.launcher.model.PackageItemInfo;
import com.ralsadex.android.launcher.model.WidgetItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The widgets panel: a row per app that has widget providers, by the app's name, each with its widgets in
 * WidgetItemComparator order; a tap on a widget places it on the home screen. Its labels take the text
 * colour that the wallpaper calls for.
 */
public class WidgetsContainerView extends FrameLayout {

    public WidgetsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lists the installed widget providers of every profile and shows the panel. */
    public void showWidgets() {
        Context context = getContext();
        HashMap<String, WidgetListRowEntry> rows = new HashMap<>();
        for (AppWidgetProviderInfo info : AppWidgetManagerCompat.getInstance(context).getAllProviders()) {
            String pkg = info.provider.getPackageName();
            if (!rows.containsKey(pkg)) {
                PackageItemInfo pkgItem = new PackageItemInfo(pkg);
                pkgItem.title = info.providerInfo.applicationInfo.loadLabel(context.getPackageManager());
                rows.put(pkg, new WidgetListRowEntry(pkgItem, new ArrayList<>()));
                rows.get(pkg).titleSectionName = LoaderTask.sectionLabel(pkgItem.title);
            }
            LauncherAppWidgetProviderInfo widgetInfo = LauncherAppWidgetProviderInfo.fromProviderInfo(context, info);
            WidgetItem item = new WidgetItem(info.getProfile(), info.label, widgetInfo.spanX, widgetInfo.spanY);
            item.widgetInfo = widgetInfo;
            rows.get(pkg).widgets.add(item);
        }
        ArrayList<WidgetListRowEntry> sorted = new ArrayList<>(rows.values());
        Collator collator = Collator.getInstance();
        sorted.sort((a, b) -> collator.compare(a.pkgItem.title.toString(), b.pkgItem.title.toString()));
        ViewGroup list = findViewById(R.id.widgets_list);
        list.removeAllViews();
        String section = null;
        for (WidgetListRowEntry row : sorted) {
            if (!row.titleSectionName.equals(section)) {
                addText(list, section = row.titleSectionName, null);
            }
            addText(list, row.pkgItem.title, null);
            row.widgets.sort(new WidgetItemComparator());
            for (WidgetItem item : row.widgets) {
                addText(list, context.getString(R.string.widget_dims_format, item.label, item.spanX, item.spanY),
                        item.widgetInfo);
            }
        }
        changeWidgetsViewTheme();
        setVisibility(VISIBLE);
    }

    /** A line of the list; a widget's line places the widget when tapped. */
    private void addText(ViewGroup list, CharSequence text, LauncherAppWidgetProviderInfo widget) {
        TextView line = new TextView(getContext());
        line.setText(text);
        line.setPadding(widget == null ? 32 : 64, 16, 32, 16);
        if (widget != null) {
            line.setOnClickListener(v -> Launcher.getLauncher(getContext()).addAppWidgetFromPicker(widget));
        }
        list.addView(line);
    }

    /** Gives the panel's labels the launcher's text colour for the current wallpaper, over a scrim that sets them off. */
    public void changeWidgetsViewTheme() {
        int color = Launcher.getLauncher(getContext()).getColorfulChanger().getSupportsDarkTextColor();
        setBackgroundColor(color == Color.BLACK ? 0xE6FFFFFF : 0xE6202124);
        setTextColor(this, color);
    }

    private static void setTextColor(View v, int color) {
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(color);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setTextColor(((ViewGroup) v).getChildAt(i), color);
            }
        }
    }
}
