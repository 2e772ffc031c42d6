// Stand-in for the UMeng social SDK's global settings (not served by any registry). The stand-in
// never opens a share editor, so OpenEditor is kept only as the setting the app writes.
package com.umeng.socialize;

public class Config {
    public static boolean OpenEditor;
}
