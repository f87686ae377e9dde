package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One work or notice: its details, the teacher's and admin's actions on it (delete, approve,
 * reject, new description, comments on), the seen marks, its comments with their replies, and the
 * playable URL of an audio attachment.
 */
final class DetailCalls {

    private DetailCalls() {
    }

    static void register(SchoolServer server) {
        server.on("getWorkDetail", (request, user) -> {
            JsonObject work = server.find("works", "WorkId", SchoolServer.number(request, "WorkId", -1));
            if (work == null) {
                return SchoolServer.failure("Work not found.");
            }
            JsonObject copy = work.deepCopy();
            copy.addProperty("IsWorkSubmitted", contains(work.getAsJsonArray("SubmittedBy"), SchoolServer.text(request, "StudentId")));
            JsonObject response = SchoolServer.success("Work found.");
            response.add("Work", copy);
            return response;
        });

        server.on("getNoticeDetail", (request, user) -> {
            JsonObject notice = server.find("notices", "NoticeId", SchoolServer.number(request, "NoticeId", -1));
            if (notice == null) {
                return SchoolServer.failure("Notice not found.");
            }
            JsonObject copy = notice.deepCopy();
            copy.add("Recipients", recipients(server, notice));
            if (!copy.has("NoticeCreationDate")) {
                copy.addProperty("NoticeCreationDate", SchoolServer.text(notice, "SelectedDate"));
            }
            JsonObject response = SchoolServer.success("Notice found.");
            response.add("Notice", copy);
            return response;
        });

        server.on("deleteWork", (request, user) -> {
            JsonObject work = changeableWork(server, request, user);
            if (work == null) {
                return refusal(server, request, user);
            }
            server.table("works").remove(work);
            removeComments(server, "work", work.get("WorkId").getAsInt());
            return SchoolServer.success("Work deleted.");
        });

        server.on("deleteNotice", (request, user) -> {
            JsonObject notice = server.find("notices", "NoticeId", SchoolServer.number(request, "NoticeId", -1));
            if (notice == null) {
                return SchoolServer.failure("Notice not found.");
            }
            if (isFamily(user)) {
                return SchoolServer.failure("You cannot delete this notice.");
            }
            server.table("notices").remove(notice);
            removeComments(server, "notice", notice.get("NoticeId").getAsInt());
            return SchoolServer.success("Notice deleted.");
        });

        server.on("approveWork", (request, user) -> setApproval(server, request, user, 1));
        server.on("rejectWork", (request, user) -> setApproval(server, request, user, 2));

        server.on("updateWorkDescription", (request, user) -> {
            JsonObject work = changeableWork(server, request, user);
            if (work == null) {
                return refusal(server, request, user);
            }
            if (SchoolServer.text(request, "Description").trim().isEmpty()) {
                return SchoolServer.failure("Please enter the description.");
            }
            work.addProperty("Description", SchoolServer.text(request, "Description"));
            return SchoolServer.success("Description updated.");
        });

        server.on("enableComments", (request, user) -> {
            JsonObject work = server.find("works", "WorkId", SchoolServer.number(request, "Id", -1));
            if (work == null) {
                return SchoolServer.failure("Work not found.");
            }
            if (isFamily(user)) {
                return SchoolServer.failure("You cannot change this work.");
            }
            work.addProperty("IsComment", true);
            return SchoolServer.success("Comments enabled.");
        });

        server.on("markWorkSeen", (request, user) -> {
            JsonObject work = server.find("works", "WorkId", SchoolServer.number(request, "WorkId", -1));
            if (work == null) {
                return SchoolServer.failure("Work not found.");
            }
            return markSeen(work, SchoolServer.text(request, "StudentId"));
        });

        server.on("markNoticeSeen", (request, user) -> {
            JsonObject notice = server.find("notices", "NoticeId", SchoolServer.number(request, "NoticeId", -1));
            if (notice == null) {
                return SchoolServer.failure("Notice not found.");
            }
            return markSeen(notice, SchoolServer.text(request, "Id"));
        });

        server.on("getComments", (request, user) -> {
            String on = SchoolServer.text(request, "CommentOn");
            int id = SchoolServer.number(request, "Id", -1);
            if (target(server, on, id) == null) {
                return SchoolServer.failure(on.equalsIgnoreCase("work") ? "Work not found." : "Notice not found.");
            }
            String viewer = SchoolServer.text(request, "LoggedInId");
            int viewerType = SchoolServer.number(request, "UserTypeId", 0);
            List<JsonObject> rows = server.where("comments", row -> SchoolServer.text(row, "CommentOn").equalsIgnoreCase(on)
                    && SchoolServer.number(row, "Id", 0) == id
                    && (!SchoolServer.text(row, "IsPublic").equals("false") || viewerType != 2 || isAuthor(row, viewer, viewerType)));
            JsonObject response = SchoolServer.success(rows.size() + " comments.");
            response.add("Comments", rows.isEmpty() ? JsonNull.INSTANCE : SchoolServer.array(rows));
            return response;
        });

        server.on("addComment", (request, user) -> {
            String on = SchoolServer.text(request, "CommentOn").toLowerCase(Locale.ROOT);
            JsonObject target = target(server, on, SchoolServer.number(request, "Id", -1));
            if (target == null) {
                return SchoolServer.failure("The " + on + " was not found.");
            }
            if (!SchoolServer.text(target, "IsComment").equals("true")) {
                return SchoolServer.failure("Comments are not enabled for this " + on + ".");
            }
            if (SchoolServer.text(request, "Comment").trim().isEmpty()) {
                return SchoolServer.failure("Please enter the comment.");
            }
            String author = SchoolServer.text(request, "LoggedInId");
            int authorType = SchoolServer.number(request, "UserTypeId", 0);
            JsonObject comment = new JsonObject();
            comment.addProperty("CommentId", server.nextId("comments", "CommentId"));
            comment.addProperty("CommentOn", on);
            comment.addProperty("Id", SchoolServer.number(request, "Id", -1));
            comment.addProperty("CommentText", SchoolServer.text(request, "Comment"));
            comment.addProperty("Date", new SimpleDateFormat("MMM dd yyyy hh:mma", Locale.US).format(new Date()));
            comment.addProperty("IsPublic", !request.has("IsPublic") || request.get("IsPublic").getAsBoolean());
            comment.addProperty("LoggedInId", author);
            comment.addProperty("UserTypeId", authorType);
            comment.add("UserDetails", person(server, author, authorType));
            comment.add("Reply", new JsonArray());
            server.table("comments").add(comment);
            return SchoolServer.success("SUCCESS");
        });

        server.on("deleteComment", (request, user) -> {
            JsonObject comment = server.find("comments", "CommentId", SchoolServer.text(request, "CommentId"));
            if (comment == null) {
                return SchoolServer.failure("Comment not found.");
            }
            if (!mayDelete(comment, request)) {
                return SchoolServer.failure("You can delete only your own comments.");
            }
            server.table("comments").remove(comment);
            return SchoolServer.success("Comment deleted.");
        });

        server.on("deleteSubComment", (request, user) -> {
            String subId = SchoolServer.text(request, "SubCommentId");
            for (JsonObject comment : server.where("comments", row -> true)) {
                JsonArray replies = comment.getAsJsonArray("Reply");
                for (JsonElement element : replies) {
                    JsonObject reply = element.getAsJsonObject();
                    if (SchoolServer.text(reply, "SubId").equals(subId)) {
                        if (!mayDelete(reply, request)) {
                            return SchoolServer.failure("You can delete only your own comments.");
                        }
                        replies.remove(element);
                        return SchoolServer.success("Reply deleted.");
                    }
                }
            }
            return SchoolServer.failure("Reply not found.");
        });

        server.open("getAudioUrl", (request, none) -> {
            String fileName = SchoolServer.text(request, "FileName");
            if (fileName.isEmpty()) {
                return SchoolServer.failure("No file name.");
            }
            return SchoolServer.success(fileName.matches("(?i)https?://.*") ? fileName
                    : server.url() + "Audio/" + SchoolServer.text(request, "SchoolCode") + "/" + fileName);
        });
    }

    /** The work or notice that comments are on. */
    private static JsonObject target(SchoolServer server, String on, int id) {
        return on.equalsIgnoreCase("work") ? server.find("works", "WorkId", id) : server.find("notices", "NoticeId", id);
    }

    /** Parents and students (user type 2) only read works and notices. */
    private static boolean isFamily(JsonObject user) {
        return SchoolServer.number(user, "UserTypeId", 0) == 2;
    }

    /** The requested work when the signed-in user may change it, else null. */
    private static JsonObject changeableWork(SchoolServer server, JsonObject request, JsonObject user) {
        JsonObject work = server.find("works", "WorkId", SchoolServer.number(request, "WorkId", -1));
        return work == null || isFamily(user) ? null : work;
    }

    private static JsonObject refusal(SchoolServer server, JsonObject request, JsonObject user) {
        return server.find("works", "WorkId", SchoolServer.number(request, "WorkId", -1)) == null
                ? SchoolServer.failure("Work not found.") : SchoolServer.failure("You cannot change this work.");
    }

    /** 1 approves, 2 rejects; only a pending work (0) can be approved or rejected. */
    private static JsonObject setApproval(SchoolServer server, JsonObject request, JsonObject user, int status) {
        JsonObject work = changeableWork(server, request, user);
        if (work == null) {
            return refusal(server, request, user);
        }
        if (SchoolServer.number(work, "ApprovalStatus", 0) != 0) {
            return SchoolServer.failure("This work has already been " + (SchoolServer.number(work, "ApprovalStatus", 0) == 1 ? "approved." : "rejected."));
        }
        work.addProperty("ApprovalStatus", status);
        return SchoolServer.success(status == 1 ? "Work approved." : "Work rejected.");
    }

    private static JsonObject markSeen(JsonObject row, String who) {
        if (who.isEmpty() || who.equals("-1")) {
            return SchoolServer.failure("Nobody to mark.");
        }
        if (!row.has("SeenBy")) {
            row.add("SeenBy", new JsonArray());
        }
        JsonArray seen = row.getAsJsonArray("SeenBy");
        if (!contains(seen, who)) {
            seen.add(who);
        }
        return SchoolServer.success("Marked as seen.");
    }

    private static boolean contains(JsonArray array, String value) {
        if (array == null) {
            return false;
        }
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void removeComments(SchoolServer server, String on, int id) {
        for (JsonObject comment : server.where("comments", row -> SchoolServer.text(row, "CommentOn").equals(on)
                && SchoolServer.number(row, "Id", 0) == id)) {
            server.table("comments").remove(comment);
        }
    }

    /** The people a notice was sent to: its classes, students or teachers. */
    private static JsonArray recipients(SchoolServer server, JsonObject notice) {
        JsonArray recipients = new JsonArray();
        String entityFor = SchoolServer.text(notice, "EntityFor");
        for (String id : SchoolServer.text(notice, "ForEntityIds").split(",")) {
            JsonObject row = entityFor.equalsIgnoreCase("Class") ? server.find("classes", "ClassId", id.trim())
                    : entityFor.equalsIgnoreCase("Student") ? server.find("students", "StudentId", id.trim())
                    : entityFor.equalsIgnoreCase("Teacher") ? server.find("teachers", "Id", id.trim()) : null;
            if (row != null) {
                JsonObject recipient = new JsonObject();
                recipient.addProperty("Name", SchoolServer.text(row, "Name")
                        + (row.has("Section") ? " " + SchoolServer.text(row, "Section") : ""));
                recipient.addProperty("Photo", SchoolServer.text(row, "Pic"));
                recipients.add(recipient);
            }
        }
        return recipients;
    }

    /** Name and photo of the user with this id: parents and students by user id, teachers from the staff, others by id. */
    private static JsonObject person(SchoolServer server, String id, int userType) {
        List<JsonObject> users = server.where("users", row -> SchoolServer.number(row, "UserTypeId", 0) == userType
                && SchoolServer.text(row, userType == 2 ? "UserId" : "Id").equals(id));
        JsonObject row = userType == 3 || users.isEmpty() ? server.find("teachers", "Id", id) : users.get(0);
        JsonObject details = new JsonObject();
        details.addProperty("Name", row == null ? "" : SchoolServer.text(row, "Name"));
        if (row == null || SchoolServer.text(row, "Pic").isEmpty()) {
            details.add("PhotoPath", JsonNull.INSTANCE);
        } else {
            details.addProperty("PhotoPath", SchoolServer.text(row, "Pic"));
        }
        return details;
    }

    private static boolean isAuthor(JsonObject row, String id, int userType) {
        return SchoolServer.text(row, "LoggedInId").equals(id) && SchoolServer.number(row, "UserTypeId", 0) == userType;
    }

    /** Authors delete their own comments and replies; teachers and staff delete any. */
    private static boolean mayDelete(JsonObject row, JsonObject request) {
        int type = SchoolServer.number(request, "UserTypeId", 0);
        return type != 2 || isAuthor(row, SchoolServer.text(request, "LoggedInId"), type);
    }
}
