/*
 * The constructor walks the XML once with a pull parser. It opens a new list at each Effect tag
 * and appends each FilterElement tag to the list opened most recently; after that the map is only
 * read. getInstance builds the single instance under the class lock. A read, parse or number error
 * throws IllegalStateException from that call.
 */
package com.dalravik.changer.parsers;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the effect presets from assets/effects.xml once per process: each Effect Id holds its
 * FilterElement Index/Value pairs.
 */
public class EffectParamsParser {
    private static EffectParamsParser sInstance;
    /**
     * Maps each effect id to its preset list; an id repeated in the file replaces the earlier
     * list.
     */
    private final HashMap<Integer, ArrayList<FilterElement>> presets = new HashMap<>();

    public static synchronized EffectParamsParser getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EffectParamsParser(context);
        }
        return sInstance;
    }

    private EffectParamsParser(Context context) {
        try (InputStream in = context.getAssets().open("effects.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Null until the first Effect tag, so FilterElement tags before any Effect are
            // skipped.
            ArrayList<FilterElement> current = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only start tags are looked at, so nesting is not checked and each FilterElement
                // joins whichever Effect came last.
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("Effect".equals(parser.getName())) {
                    current = new ArrayList<>();
                    // A missing Id attribute gives null, which parseInt rejects, so the whole read
                    // fails.
                    presets.put(Integer.parseInt(parser.getAttributeValue(null, "Id")), current);
                } else if ("FilterElement".equals(parser.getName()) && current != null) {
                    current.add(new FilterElement(Integer.parseInt(parser.getAttributeValue(null, "Index")),
                            Float.parseFloat(parser.getAttributeValue(null, "Value"))));
                }
            }
        } catch (Exception e) {
            // sInstance stays null after this, so the next getInstance call reads the asset again.
            throw new IllegalStateException("effects.xml can not be read", e);
        }
    }

    /**
     * The preset of an effect, or null when the id has none.
     */
    public ArrayList<FilterElement> getParamsForEffectsId(int effectId) {
        // Returns the stored list itself, so a caller's changes to it show in later calls.
        return presets.get(effectId);
    }

    /**
     * One Index/Value pair of a preset, built only by the parser through the package-private
     * constructor.
     */
    public static class FilterElement {
        private final int indexOfCustomEffectComponent;
        private final float value;

        FilterElement(int indexOfCustomEffectComponent, float value) {
            this.indexOfCustomEffectComponent = indexOfCustomEffectComponent;
            this.value = value;
        }

        public int getIndexOfCustomEffectComponent() {
            return indexOfCustomEffectComponent;
        }

        public float getValue() {
            return value;
        }
    }
}
