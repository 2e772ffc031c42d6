package com.CallaVan.CallaVan;

import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** What the job tests read off the app as a person does. */
final class Screens {

    /** The last share the share stand-in logged: "shared to PLATFORM from SCREEN: title / text / url". */
    static String lastShare() {
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareAction");
        return shares.get(shares.size() - 1).msg;
    }
}
