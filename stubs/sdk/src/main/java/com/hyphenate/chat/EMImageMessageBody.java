// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: the body of an image message.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    private final boolean sendOriginalImage;

    EMImageMessageBody(File file, boolean sendOriginalImage) {
        super(file);
        this.sendOriginalImage = sendOriginalImage;
    }

    public boolean isSendOriginalImage() { return sendOriginalImage; }
}
