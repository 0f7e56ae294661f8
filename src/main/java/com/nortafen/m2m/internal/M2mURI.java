package com.nortafen.m2m.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.nortafen.m2m.internal.log.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class M2mURI {

    public static final String SCHEME = "m2m";
    public static final String URI_PREFIX = "m2m://";

    public enum Type {

        OPEN_APP(""), INTERSTITIAL("interstitial"), BEACONS("beacons");

        private static final Map<String, Type> id_to_type_enum;
        static
        {
            Map<String, Type> map = new HashMap<String, Type>();
            for(Type type : Type.values()) {
                    map.put(type.type_id, type);
                }
            id_to_type_enum = Collections.unmodifiableMap(map);
        }

        public final String type_id;

        Type(String type_id) { this.type_id = type_id; }

        public static Type get(String type_id) {
            return id_to_type_enum.get(type_id.toLowerCase());
        }
    }

    private final Type type;
    private final List<String> path;
    private final String query_string;
    private final Map<String, String> query_params;
    private final String fragment_string;

    private M2mURI(Type type, List<String> path,
                   String query_string, String fragment_string) {
        this.type = type;
        // The list is wrapped in a read-only view, so getPath callers cannot change the parsed
        // segments.
        this.path = path == null ? Collections.<String>emptyList() :
                (Collections.<String>unmodifiableList(path));
        this.query_string = query_string;
        this.query_params = TextUtils.isEmpty(query_string) ? Collections.<String, String>emptyMap() :
                (Collections.<String, String>unmodifiableMap(parseQueryParams(query_string)));
        this.fragment_string = fragment_string;
    }

    public static M2mURI parse(String string) throws IllegalArgumentException {
        Log.v("M2MURI", "parse m2m uri " + string);
        if (string == null || !string.startsWith(URI_PREFIX))
            throw new IllegalArgumentException();
        String workstring = string.substring(URI_PREFIX.length());
        String fragment = null;
        // The fragment is cut off first so that a '?' inside it is not taken as the query:
        // "beacons?a=1#x?y" gives fragment "x?y" and query "a=1".
        int pos = workstring.indexOf('#');
        if (pos >= 0) {
            fragment = workstring.substring(pos + 1);
            workstring = workstring.substring(0, pos);
        }
        String query_string = null;
        pos = workstring.indexOf('?');
        if (pos >= 0) {
            query_string = workstring.substring(pos + 1);
            workstring = workstring.substring(0, pos);
        }

        Type type;
        LinkedList<String> path = new LinkedList<String>();
        String type_id;
        // Example: "interstitial/abc//def/" gives the type id "interstitial" and the path [abc,
        // "", def, ""]. The trailing empty segment is dropped below, and the inner empty one is
        // kept.
        pos = workstring.indexOf('/');
        if (pos == -1) {
            type_id = workstring;
            type = Type.get(workstring);
        } else {
            type_id = workstring.substring(0, pos);
            type = Type.get(type_id);
            int idx = pos + 1;
            pos = workstring.indexOf('/', idx);
            while (pos != -1) {
                path.add(workstring.substring(idx, pos));
                idx = pos + 1;
                pos = workstring.indexOf('/', idx);
            }
            path.add(workstring.substring(idx));
        }
        if (type == null)
            throw new IllegalArgumentException("Unknown M2M URI type \"" + type_id + "\"");

        while (!path.isEmpty() && path.getLast().length() == 0)
            path.removeLast();

        return new M2mURI(type, path, query_string, fragment);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(URI_PREFIX);
        sb.append(type.type_id);
        for(String path_element : path) {
            sb.append('/').append(path_element);
        }
        if (query_string != null) {
            sb.append('?').append(query_string);
        }
        if (fragment_string != null) {
            sb.append('#').append(fragment_string);
        }
        return sb.toString();
    }

    private static Map<String, String> parseQueryParams(String s) {
        HashMap<String, String> params = new HashMap<String, String>();
        int idx = 0;
        // Each '&'-separated piece becomes one entry, and on a duplicate key the later piece wins.
        // An empty piece, as in "a=1&&b", adds "" mapped to "". A trailing '&' adds nothing,
        // because of the length check below.
        int next_idx = s.indexOf('&');
        while (next_idx != -1) {
            parseKeyValue(s.substring(idx, next_idx), params);
            idx = next_idx + 1;
            next_idx = s.indexOf('&', idx);
        }
        if (idx < s.length())
            parseKeyValue(s.substring(idx), params);
        return params;
    }

    private static void parseKeyValue(String s, Map<String, String> params) {
        String key;
        String value;
        int equals_pos = s.indexOf('=');
        // A bare key maps to itself ("flag" gives flag=flag). The split is at the first '=' only,
        // so "a=b=c" gives a mapped to "b=c".
        if (equals_pos == -1) {
            key = value = decode(s);
        } else {
            key = decode(s.substring(0, equals_pos));
            value = decode(s.substring(equals_pos + 1));
        }
        params.put(key, value);
    }

    protected static String decode(String s) {
        try {
            // URLDecoder also turns '+' into a space and throws IllegalArgumentException on a
            // malformed % escape. Every Java platform must support UTF-8, so the catch only
            // satisfies the checked exception.
            return URLDecoder.decode(s, "utf-8");
        } catch(UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Uri toAndroidUri() {
        // The text goes through toString, so the query and fragment reach the Uri in raw,
        // undecoded form.
        return Uri.parse(toString());
    }

    public Type getType() { return type; }

    /**
     * Keys are stored decoded, so look one up in decoded form; a missing key returns null.
     */
    public String getQueryValue(String key) {
        return query_params.get(key);
    }

    public List<String> getPath() { return path; }

    public boolean hasQueryParms()
    {
        return query_params.size()>0;
    }

    /**
     * Returns true when PackageManager reports at least one activity able to handle the intent,
     * with no extra match flags.
     */
    public static boolean willIntentResolve(Context wContext,
                                            Intent wIntent)
    {
        PackageManager packageManager = wContext.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(wIntent, 0);
        return (resolveInfos != null && resolveInfos.size() > 0);
    }

    public void stackoverflow()
    {
        stackoverflow();
    }
}
