/*
 * Builds a static set of hosts, shared by all instances, from the bundled hosts asset, then
 * reports whether a URL's host is in that set. The first instance fills the set and later
 * instances reuse it. isBlocked needs the set to exist, so an instance must have been constructed
 * first.
 */
package com.k99k5.aurora.webview;

import android.content.Context;

import com.k99k5.aurora.util.UiUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;

/** The ad hosts listed in the asset "hosts" (hosts-file lines), read once per process. */
public class HostsDownloader {
    static HashSet<String> hosts = null;

    public HostsDownloader(Context context) {
        if (hosts == null) {
            // The set is assigned before reading begins. A read that fails partway leaves the set
            // partly filled or empty, and it is not read again in this process.
            hosts = new HashSet<>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("hosts"), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Removes the comment, trims the line, splits it on whitespace and skips the
                    // first field. For example, "addr one.ads two.ads # note" adds one.ads and
                    // two.ads. A blank or comment-only line splits into a single field and adds
                    // nothing.
                    String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
                    for (int i = 1; i < parts.length; i++) {
                        hosts.add(parts[i].toLowerCase());
                    }
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isBlocked(String url) {
        // Matches the exact host in lowercase only: a listed ads.x blocks ads.x but not sub.ads.x.
        // A URL without a host never matches, because every stored entry is non-empty.
        return hosts.contains(UiUtils.encodeUrl(url).toLowerCase());
    }
}
