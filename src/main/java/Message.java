/**
 * Holds a text with its id and a consumed flag, starting false.
 */
public final class Message {

    public String text;
    public int id;
    public boolean consumed;

    public Message(int msgId, String str) {
        this.text = str;
        this.id = msgId;
        consumed = false;
    }
}
