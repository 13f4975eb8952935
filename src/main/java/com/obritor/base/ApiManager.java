/*
 * Keeps a list of server root addresses with a selected index and rewrites every endpoint field of
 * ApiInterface to sit on the selected root. The static block registers the default roots and
 * applies the first one. loadUrl merges the roots and index saved by saveUrl; addUrl, removeUrl
 * and switchUrl edit the list, and init() is re-run whenever the selection may have changed. ROOT
 * records the root last written into the fields, so a later switch can replace it.
 */
package com.obritor.base;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：接口地址管理类
 *
 */
public class ApiManager {
    public static String ROOT = "";
    public static List<String> ROOTS = new ArrayList<>();

    public static int INDEX = 0;

    static {
        String[] urls = {
                "http://api.petapp.example/App/",
                "http://test.app-vendor.example/petapp/App/"
        };
        init(urls);
    }

    public static void loadUrl() {
        URL_BEAN data = Config.getDataCache(URL_BEAN.NAME, new TypeToken<URL_BEAN>() {
        });
        if (data == null || data.ROOTS == null || data.ROOTS.size() == 0) {
            return;
        }
        for (String string : data.ROOTS) {
            addUrl(string);
        }
        // Saved indexes line up because saveUrl stored the whole list, defaults first, and addUrl
        // re-adds entries in the same order, skipping duplicates.
        INDEX = data.index;
        switchUrl(INDEX);
    }

    public static void saveUrl() {
        URL_BEAN data = new URL_BEAN();
        data.ROOT = ROOT;
        data.index = INDEX;
        data.ROOTS = ROOTS;
        Config.putDataCache(URL_BEAN.NAME, data);
    }

    public static String getROOT() {
        return ROOTS.size() == 0 ? "" : ROOTS.get(INDEX);
    }

    public static void switchUrl(String url) {
        switchUrl(addUrl(url));
    }

    public static int addUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://".concat(url);
        }
        if (url.charAt(url.length() - 1) != '/') {
            url = url.concat("/");
        }
        // Duplicates are not added again; the existing position is returned, so switchUrl(String)
        // can select an already known root.
        int index = ROOTS.indexOf(url);
        if (index == -1) {
            ROOTS.add(url);
            index = ROOTS.size() - 1;
        }
        return index;
    }

    public static void removeUrl(String url) {
        // Matches the exact stored string; unlike addUrl, no normalisation is applied first.
        int index = ROOTS.indexOf(url);
        if (index != -1) {
            removeUrl(index);
        }
    }

    /**
     * Keeps INDEX on the same root. For example, with three roots and INDEX 2, removing index 0
     * makes INDEX 1. Removing the selected root falls back to index 0 and reapplies it.
     */
    public static void removeUrl(int index) {
        ROOTS.remove(index);
        if (index == INDEX) {
            INDEX = 0;
            init();
        } else if (index < INDEX) {
            INDEX--;
        }
    }

    public static void switchUrl(int index) {
        if (index >= 0 && index < ROOTS.size()) {
            INDEX = index;
            init();
        }
    }

    public static void init(String[] urls) {
        for (String url : urls) {
            addUrl(url);
        }
        init();
    }

    /**
     * 把ApiInterface中的接口后缀拼接上当前根地址
     */
    public static void init() {
        String tempRoot = getROOT();
        // Reference comparison: getROOT returns the same String object stored in ROOTS, so an
        // unchanged selection returns early without rewriting.
        if (tempRoot == ROOT) {
            return;
        }

        Class<?> self = ApiInterface.class;
        Field[] fs = self.getDeclaredFields();
        for (Field field : fs) {
            // Exact comparison, so fields that are also final, such as SHARE_URL, are skipped
            // along with non-public ones.
            if (field.getModifiers() != 9) {// only public static
                continue;
            }
            if (field.getType() != String.class) {// only String fields
                continue;
            }
            try {
                field.setAccessible(true);
                String value = String.valueOf(field.get(self));
                String newValue;
                // On the first pass fields are bare suffixes and get the root prepended.
                // Afterwards they start with the old ROOT, which replace swaps for the new root.
                if (value.startsWith("http://") || value.startsWith("https://")) {
                    newValue = value.replace(ROOT, tempRoot);
                } else {
                    newValue = tempRoot.concat(value);
                }
                field.set(self, newValue);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        ROOT = tempRoot;
    }

    /**
     * Persisted snapshot under the NAME cache key; loadUrl reads back only ROOTS and index, not
     * ROOT.
     */
    public static class URL_BEAN {
        public static final String NAME = "URL_BEANS";
        public String ROOT = "";
        public List<String> ROOTS = new ArrayList<>();
        public int index;
    }
}
