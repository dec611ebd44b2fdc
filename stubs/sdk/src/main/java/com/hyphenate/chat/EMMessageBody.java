// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: what a message carries.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
