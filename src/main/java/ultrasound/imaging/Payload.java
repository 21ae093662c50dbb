/*
 * Serializable holder of a name and the text of a JSON object; json stays null when no object is
 * given.
 */
package ultrasound.imaging;

import java.io.Serializable;

import org.json.JSONObject;

public class Payload implements Serializable{
    public String name;
    private String json;

    public Payload(String key, JSONObject object){
        name = key;
        if(object != null) {
            json = object.toString();
        }
    }
}
