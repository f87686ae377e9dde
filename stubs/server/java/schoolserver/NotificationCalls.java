package schoolserver;

import com.google.gson.JsonObject;

import java.util.List;

/** The notification list of a user, paged newest first, and marking one read. */
final class NotificationCalls {

    private NotificationCalls() {
    }

    static void register(SchoolServer server) {
        // UserId and UserTypeId name whose list it is; CategoryId -1 and StatusId -1 take every
        // category and status (0 unread, 1 read); ChunkStart -1 starts at the newest, otherwise the
        // page holds the rows older than that Id.
        server.on("getNotifications", (request, user) -> {
            String userId = SchoolServer.text(request, "UserId");
            int userTypeId = SchoolServer.number(request, "UserTypeId", -1);
            int categoryId = SchoolServer.number(request, "CategoryId", -1);
            int statusId = SchoolServer.number(request, "StatusId", -1);
            List<JsonObject> rows = server.page("notifications", "Id", request, row ->
                    SchoolServer.text(row, "UserId").equals(userId)
                            && SchoolServer.number(row, "UserTypeId", 0) == userTypeId
                            && (categoryId == -1 || SchoolServer.number(row, "CategoryId", 0) == categoryId)
                            && (statusId == -1 || row.get("IsRead").getAsBoolean() == (statusId == 1)));
            JsonObject response = SchoolServer.success(rows.size() + " notifications");
            response.add("RetreiveNotification", SchoolServer.array(rows));
            return response;
        });

        server.on("markNotificationRead", (request, user) -> {
            JsonObject row = server.find("notifications", "Id", SchoolServer.number(request, "Id", 0));
            if (row == null) {
                return SchoolServer.failure("No such notification");
            }
            row.addProperty("IsRead", true);
            return SchoolServer.success("Marked read");
        });
    }
}
