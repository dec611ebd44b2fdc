// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: the body of a voice message (its length in seconds).
package com.hyphenate.chat;

import java.io.File;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private final int length;

    EMVoiceMessageBody(File file, int length) {
        super(file);
        this.length = length;
    }

    public int getLength() { return length; }
}
