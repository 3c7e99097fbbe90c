/* Part of the stand-in server (see StandInServer): one answer. */
package server;

public class Resp {
    public final int status;
    public final String body;
    public final String type;

    public Resp(int status, String body, String type) {
        this.status = status;
        this.body = body;
        this.type = type;
    }

    public static Resp status(int status, String text) {
        return new Resp(status, text, "text/plain");
    }
}
