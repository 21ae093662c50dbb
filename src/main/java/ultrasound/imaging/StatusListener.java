/*
 * Callback receiving a status, a name and a message as strings.
 */
package ultrasound.imaging;

public interface StatusListener{
    public void onStatus(String status, String name, String message);
}
