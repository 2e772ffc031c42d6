// Stand-in for Mob's SMSSDK (not served by any registry): the callback that SMSSDK and
// RegisterPage report their events to.
package cn.smssdk;

public class EventHandler {
    public EventHandler() {
    }

    /**
     * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE or SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE
     * @param result SMSSDK.RESULT_COMPLETE on success, another value on failure
     * @param data   on success a HashMap with "phone" and "country"; on failure a Throwable
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
