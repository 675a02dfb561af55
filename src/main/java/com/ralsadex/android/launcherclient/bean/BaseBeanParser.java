/*
 * Builds the BaseItemConfig for one item id. It looks in the custom_item_config XML resource for a
 * custom tag with a matching id attribute. If no tag matches, it uses a permissive default
 * instead. Both paths set the in-memory defaults first, then write the current index and added
 * flag back through updateIndex and updateAdded, so every item has stored preferences afterwards.
 */
package com.ralsadex.android.launcherclient.bean;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.ralsadex.android.launcherclient.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class BaseBeanParser {

    private static final String TAG_NAME = "custom";
    private static final String ATTR_ID = "id";

    private static final String ATTR_INDEX = "index";
    private static final String ATTR_ADDED = "added";
    private static final String ATTR_ENABLED = "enabled";
    private static final String ATTR_CANRSORT = "canSort";
    private static final String ATTR_CANREDIT = "canEdit";

    /**
     * itemId must not be null, because equals is called on it once a custom tag is reached. Parse
     * and I/O errors are printed and the parser is still closed. If no match was built by then,
     * the raw default is returned.
     */
    static BaseItemConfig createConfig(Context context, String itemId) {
        XmlResourceParser xmlResourceParser = context.getResources().getXml(R.xml.custom_item_config);
        BaseItemConfig baseItemConfig = null;

        try {
            int eventType = xmlResourceParser.getEventType();
            // The loop stops at the first matching tag, so a later tag with the same id is never
            // read.
            while (eventType != XmlPullParser.END_DOCUMENT && baseItemConfig == null) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        if (xmlResourceParser.getName().equals(TAG_NAME)
                                && itemId.equals(xmlResourceParser.getAttributeValue(null, ATTR_ID))) {
                            baseItemConfig = new BaseItemConfig(context);
                            baseItemConfig.setId(itemId);

                            int defaultIndex = xmlResourceParser.getAttributeIntValue(null, ATTR_INDEX, BaseItemConfig.INVALID_INDEX);
                            // isAdded runs before setDefaultAdded, while the added field is still
                            // false. A missing attribute therefore falls back to the stored flag
                            // for this id, or false if nothing is stored.
                            boolean defaultAdded = xmlResourceParser.getAttributeBooleanValue(null, ATTR_ADDED, baseItemConfig.isAdded());
                            boolean enabled = xmlResourceParser.getAttributeBooleanValue(null, ATTR_ENABLED, false);
                            boolean canSort = xmlResourceParser.getAttributeBooleanValue(null, ATTR_CANRSORT, false);
                            boolean canEdit = xmlResourceParser.getAttributeBooleanValue(null, ATTR_CANREDIT, true);

                            baseItemConfig.setEnabled(enabled);
                            baseItemConfig.setCanSort(canSort);
                            baseItemConfig.setCanEdit(canEdit);
                            baseItemConfig.setDefaultIndex(defaultIndex);
                            baseItemConfig.setTempIndex(defaultIndex);
                            // getIndex returns the stored index if one exists, else the default
                            // just set. This write keeps a saved order and only seeds the XML
                            // default on first use.
                            baseItemConfig.updateIndex(baseItemConfig.getIndex());
                            // setCanEdit and this default must come before updateAdded, because
                            // its guard compares against both.
                            baseItemConfig.setDefaultAdded(defaultAdded);
                            baseItemConfig.updateAdded(baseItemConfig.isAdded());
                        }
                        break;
                    }
                    default:
                        break;
                }
                eventType = xmlResourceParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            xmlResourceParser.close();
        }

        // Items not declared in the XML get a permissive default config
        return baseItemConfig == null ? tryCreateRawConfig(context, itemId) : baseItemConfig;
    }

    /**
     * Because canEdit is set to true before updateAdded, that method's guard never blocks the
     * write of added true.
     */
    private static BaseItemConfig tryCreateRawConfig(Context context, String itemId) {
        BaseItemConfig config = new BaseItemConfig(context);
        config.setId(itemId);
        config.setEnabled(true);
        config.setCanSort(true);
        config.setCanEdit(true);
        config.setDefaultIndex(BaseItemConfig.NONE_INDEX);
        config.setTempIndex(BaseItemConfig.NONE_INDEX);
        config.updateIndex(config.getIndex());
        config.setDefaultAdded(true);
        config.updateAdded(config.isAdded());

        return config;
    }
}
