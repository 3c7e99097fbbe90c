/* Part of the stand-in server (see StandInServer): the feedback service's tickets (the UserVoice stand-in sends them). */
package server;

import com.alibaba.fastjson.JSONObject;

class FeedbackRoutes {
    static void register() {
        State s = StandInServer.STATE;
        // A ticket is stored with a new id and answered as stored; one without a message is refused.
        StandInServer.route("POST", "api/v1/tickets", req -> {
            String message = req.param("message");
            if (message == null || message.trim().isEmpty()) return Resp.status(400, "a ticket needs a message");
            JSONObject ticket = new JSONObject();
            ticket.put("id", s.nextId());
            ticket.put("message", message);
            ticket.put("email", req.param("email"));
            ticket.put("name", req.param("name"));
            ticket.put("custom_field_values", req.json().getJSONObject("custom_field_values"));
            s.list("tickets").add(ticket);
            JSONObject answer = new JSONObject();
            answer.put("ticket", ticket);
            return answer;
        });
    }
}
