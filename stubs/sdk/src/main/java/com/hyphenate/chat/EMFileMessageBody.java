// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: the body of a message that carries a file (image, voice, video, file).
package com.hyphenate.chat;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    private final File file;

    EMFileMessageBody(File file) { this.file = file; }

    public String getLocalUrl() { return file.getAbsolutePath(); }

    public String getFileName() { return file.getName(); }
}
