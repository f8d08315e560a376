/*
 * Callback that gets each incoming SMS body with the type string bound alongside it.
 */
package dorretro.g99.Interface;

public interface SmsListener {

        public void messageReceived(String messageText,String type);

}
