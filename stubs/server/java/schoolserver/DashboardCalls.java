package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

/** The dashboard's refresh, bus trip status, web sign-in by QR code, push tokens and sign-out. */
final class DashboardCalls {

    /** The unread counts of the dashboard's badges, each by the title of the notifications it counts. */
    private static final String[][] COUNTS = {{"Notice", "Notices"}, {"Homework", "Works"}, {"Assignment", "Works"},
            {"Test", "Tests"}, {"Appreciation card", "ACards"}, {"Warning card", "WCards"}, {"Note", "Messaging"},
            {"Event", "Events"}, {"Achievement", "Achievements"}, {"Download", "Downloads"}};

    private DashboardCalls() {
    }

    static void register(SchoolServer server) {
        // ID -2 signs the app out (its password is no longer the user's), 0 blocks its version, 1 is normal.
        server.on("getDashboard", (request, user) -> {
            JsonObject school = server.find("schools", "DbCon", SchoolServer.text(user, "DbCon"));
            int id = 1;
            String message = "";
            if (!SchoolServer.text(user, "Password").equals(SchoolServer.text(request, "Pwd"))) {
                id = -2;
                message = "Your password has been changed. Please sign in again.";
            } else if (school.getAsJsonArray("BlockedVersions").contains(new JsonPrimitive(SchoolServer.number(request, "Ver", 0)))) {
                id = 0;
                message = "This version of the app is no longer supported. Please update it.";
            }
            JsonObject response = SchoolServer.success(message);
            response.addProperty("ID", id);

            int type = SchoolServer.number(user, "UserTypeId", 0);
            String owner = type == 2 ? SchoolServer.text(user, "UserId") : type == 1 ? "-1" : SchoolServer.text(user, "Id");
            List<JsonObject> unread = server.where("notifications", row -> SchoolServer.text(row, "UserId").equals(owner)
                    && SchoolServer.number(row, "UserTypeId", 0) == type && !row.get("IsRead").getAsBoolean());
            response.addProperty("NotificationCount", unread.size());

            List<JsonObject> coordinated = server.where("teacherClasses", row ->
                    SchoolServer.text(row, "TeacherId").equals(SchoolServer.text(user, "Id")) && row.get("IsCoordinator").getAsBoolean());
            response.addProperty("IsCord", !coordinated.isEmpty());
            response.add("SchoolInfoObj", schoolsOf(server, user));

            JsonObject extra = new JsonObject();
            if (user.has("EnId")) {
                extra.add("EnId", user.get("EnId"));
            }
            if (type == 2) {
                JsonObject student = server.find("students", "StudentId", SchoolServer.text(request, "StudentId"));
                // the status of the last day the student's attendance was taken (rows are in the order taken)
                List<JsonObject> days = server.where("attendance", row ->
                        SchoolServer.text(row, "StudentId").equals(SchoolServer.text(student, "StudentId")));
                extra.add("AttendanceStatus", days.isEmpty() ? JsonNull.INSTANCE : days.get(days.size() - 1).get("Status"));
                extra.add("ClassName", className(server, SchoolServer.text(student, "ClassId")));
                extra.add("ClassId", student.get("ClassId"));
                extra.add("AdmNo", student.get("AdmissionCode"));
                if (school.has("PaymentLink")) {
                    extra.add("PaymentLink", school.get("PaymentLink"));
                }
            } else if (type == 3) {
                JsonObject teacher = server.find("teachers", "Id", SchoolServer.text(user, "Id"));
                extra.add("Name", teacher.get("Name"));
                extra.add("Pic", teacher.has("Pic") ? teacher.get("Pic") : JsonNull.INSTANCE);
                extra.add("ContactNo", teacher.get("Phone"));
                extra.add("ClassName", coordinated.isEmpty() ? JsonNull.INSTANCE
                        : className(server, SchoolServer.text(coordinated.get(0), "ClassId")));
            }
            response.add("ExtraInfoObj", extra);

            JsonObject startup = new JsonObject();
            for (String[] count : COUNTS) {
                long rows = unread.stream().filter(row -> SchoolServer.text(row, "Title").equalsIgnoreCase(count[0])).count();
                startup.addProperty(count[1], rows + (startup.has(count[1]) ? startup.get(count[1]).getAsLong() : 0));
            }
            for (Map.Entry<String, JsonElement> flag : school.entrySet()) {
                if (flag.getValue().isJsonPrimitive() && flag.getValue().getAsJsonPrimitive().isBoolean()) {
                    startup.add(flag.getKey(), flag.getValue());
                }
            }
            response.add("StartupInfo", startup);
            return response;
        });

        // The running trips of the pick and drop buses, 0 where the bus is not on a trip.
        server.on("getTripStatus", (request, user) -> {
            JsonObject response = SchoolServer.success("Trip status");
            response.addProperty("PickTripId", runningTrip(server, SchoolServer.text(request, "PickRouteId")));
            response.addProperty("DropTripId", runningTrip(server, SchoolServer.text(request, "DropRouteId")));
            return response;
        });

        // The web portal shows a QR code of a waiting web sign-in; scanning it signs the web page in as the user.
        server.on("submitQrCode", (request, user) -> {
            JsonObject login = server.find("webLogins", "QRCode", SchoolServer.text(request, "QRCode"));
            if (login == null || !SchoolServer.text(login, "UserId").isEmpty()) {
                return SchoolServer.failure("The QR code is not valid or has been used");
            }
            login.addProperty("UserId", SchoolServer.text(request, "UserId"));
            login.addProperty("UserTypeId", SchoolServer.number(request, "UserTypeId", 0));
            return SchoolServer.success("QR code scanned successfully");
        });

        // The device's push token replaces its old one, for each school the user is signed in to.
        server.on("updateFcmToken", (request, user) -> {
            removeDevices(server, SchoolServer.text(request, "OldFCMToken"));
            removeDevices(server, SchoolServer.text(request, "NewFCMToken"));
            for (JsonElement con : request.getAsJsonArray("DbCons")) {
                JsonObject device = new JsonObject();
                device.addProperty("Token", SchoolServer.text(request, "NewFCMToken"));
                device.addProperty("DbCon", SchoolServer.text(con.getAsJsonObject(), "DbCon"));
                device.addProperty("Id", SchoolServer.text(request, "Id"));
                device.addProperty("UserTypeId", SchoolServer.number(request, "UserTypeId", 0));
                device.addProperty("DeviceTypeId", SchoolServer.text(request, "DeviceTypeId"));
                server.table("devices").add(device);
            }
            return SchoolServer.success("Token updated");
        });

        // Ends every session of the user and stops pushes to the device.
        server.on("logout", (request, user) -> {
            removeDevices(server, SchoolServer.text(request, "FCMToken"));
            server.sessions.values().removeIf(signedIn -> signedIn == user);
            return SchoolServer.success("Logout Successfully");
        });
    }

    /** The user's schools: one row for each child of a parent (with the child's StudentId), else the user's own. */
    static JsonArray schoolsOf(SchoolServer server, JsonObject user) {
        JsonArray schools = new JsonArray();
        if (!user.has("Kid")) {
            schools.add(server.find("schools", "DbCon", SchoolServer.text(user, "DbCon")).deepCopy());
        } else {
            for (JsonElement kid : user.getAsJsonArray("Kid")) {
                JsonObject school = server.find("schools", "DbCon", SchoolServer.text(kid.getAsJsonObject(), "dbcon")).deepCopy();
                school.add("StudentId", kid.getAsJsonObject().get("StudentId"));
                schools.add(school);
            }
        }
        return schools;
    }

    private static JsonElement className(SchoolServer server, String classId) {
        JsonObject row = server.find("classes", "ClassId", classId);
        return row == null ? JsonNull.INSTANCE : new JsonPrimitive(SchoolServer.text(row, "Name") + " " + SchoolServer.text(row, "Section"));
    }

    private static int runningTrip(SchoolServer server, String busId) {
        List<JsonObject> trips = server.where("trips", row -> !busId.isEmpty()
                && SchoolServer.text(row, "BusId").equals(busId) && row.get("IsRunning").getAsBoolean());
        return trips.isEmpty() ? 0 : SchoolServer.number(trips.get(0), "TripId", 0);
    }

    private static void removeDevices(SchoolServer server, String token) {
        for (JsonObject device : server.where("devices", row -> SchoolServer.text(row, "Token").equals(token))) {
            server.table("devices").remove(device);
        }
    }
}
