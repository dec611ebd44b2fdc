// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: the tenant's online emoji packages. No helpdesk server is reachable here,
// so the list of packages stays empty and reflesh() finds nothing new to tell the delegates.
package com.hyphenate.helpdesk.manager;

import com.hyphenate.helpdesk.emojicon.Emojicon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmojiconManager {
    public interface EmojiconManagerDelegate {
        void onEmojiconChanged();
    }

    public static class EmojiconPackage {
        private final String packageName;

        public EmojiconPackage(String packageName) { this.packageName = packageName; }

        public String getPackageName() { return packageName; }
    }

    private final List<EmojiconPackage> packages = Collections.synchronizedList(new ArrayList<EmojiconPackage>());
    private final List<EmojiconManagerDelegate> delegates = new ArrayList<>();

    public void reflesh() {
    }

    public void addDelegate(EmojiconManagerDelegate delegate) {
        if (!delegates.contains(delegate)) delegates.add(delegate);
    }

    public void removeDelegate(EmojiconManagerDelegate delegate) {
        delegates.remove(delegate);
    }

    public List<EmojiconPackage> getEmojiPackagesList() {
        return packages;
    }

    public List<Emojicon> getEmojiconList(EmojiconPackage emojiconPackage) {
        return new ArrayList<>();
    }
}
