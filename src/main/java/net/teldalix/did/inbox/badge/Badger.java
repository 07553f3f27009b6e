/*
 * Declares a launcher badge handler, which sets a badge count for a component and lists the
 * launcher names it supports.
 */
package net.teldalix.did.inbox.badge;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadgeException;

public interface Badger {
    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;
    List<String> getSupportLaunchers();
}
