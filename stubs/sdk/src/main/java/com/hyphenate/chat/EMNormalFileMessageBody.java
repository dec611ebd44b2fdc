// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: the body of a file message.
package com.hyphenate.chat;

import java.io.File;

public class EMNormalFileMessageBody extends EMFileMessageBody {
    EMNormalFileMessageBody(File file) { super(file); }
}
