package com.dalravik.changer.helpers.resources;

import android.content.Context;

import com.solmerel.voice.nw.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ResourceLoader {

    /**
     * Names of the drawables that are the prefix followed by a number, such as effect_icon_3;
     * their "_sel" forms are left out.
     */
    public static ArrayList<String> getResourcesByPrefixName(Context context, String prefix) {
        ArrayList<String> names = new ArrayList<>();
        for (Field field : R.drawable.class.getFields()) {
            String name = field.getName();
            if (name.startsWith(prefix) && name.substring(prefix.length()).matches("\\d+")) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * The number at the end of a name, the effect id: effect_icon_12 gives 12.
     */
    public static int extractNumber(String name) {
        int start = name.length();
        while (start > 0 && Character.isDigit(name.charAt(start - 1))) {
            start--;
        }
        return Integer.parseInt(name.substring(start));
    }
}
