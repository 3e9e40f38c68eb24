// Stand-in for Logan (com.dianping.android.sdk:logan): not served by any registry and natively backed; the callback Logan.s hands each day file to.
package com.dianping.logan;

import java.io.File;

/**
 * Receives, one call each, the day files that Logan.s found.
 */
public abstract class SendLogRunnable {

    public abstract void sendLog(File logFile);
}
