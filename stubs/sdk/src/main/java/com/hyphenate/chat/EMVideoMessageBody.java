// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: the body of a video message (its thumbnail and its length).
package com.hyphenate.chat;

import java.io.File;

public class EMVideoMessageBody extends EMFileMessageBody {
    private final String localThumb;
    private final int length;

    EMVideoMessageBody(File file, String localThumb, int length) {
        super(file);
        this.localThumb = localThumb;
        this.length = length;
    }

    public String getLocalThumb() { return localThumb; }

    public int getLength() { return length; }
}
