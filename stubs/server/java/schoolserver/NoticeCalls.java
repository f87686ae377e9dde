package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Notices: the lists a student or parent receives and the lists of those a teacher or admin sent,
 * newest first and paged after the id in {@code ChunkStart}; a new notice; the upload of its
 * images (multipart) and the address its recorded audio is put to.
 */
final class NoticeCalls {

    /** How the app writes the from and due dates of a new notice. */
    private static final String FORM_PATTERN = "MMM dd yyyy hh:mma";
    private static final AtomicInteger UPLOADS = new AtomicInteger();

    private NoticeCalls() {
    }

    static void register(SchoolServer server) {
        // Students and parents send the student ({@code StudentId}) and get what reached them
        // under "Notices"; teachers and admins get every notice under "ShowNotices".
        server.on("getNotices", (request, user) -> {
            if (!request.has("StudentId")) {
                return page(server, request, "ShowNotices", notice -> true);
            }
            JsonObject student = server.find("students", "StudentId", SchoolServer.number(request, "StudentId", -1));
            if (student == null) {
                return SchoolServer.failure("Student not found.");
            }
            Date until = endOfDay(SchoolServer.text(request, "EffectiveDate"));
            return page(server, request, "Notices", notice -> reaches(server, notice, student) && started(notice, until));
        });

        // The notices one user sent, for the class of the teacher's class entry when one is given.
        server.on("getNoticesByUser", (request, user) -> {
            Set<String> sender = ids(server, SchoolServer.text(request, "UserId"));
            JsonObject teacherClass = server.find("teacherClasses", "TeacherClassId", SchoolServer.number(request, "TeacherClassId", 0));
            return page(server, request, "ShowNotices", notice -> sender.contains(SchoolServer.text(notice, "CreatedById"))
                    && (teacherClass == null || reachesClass(server, notice, SchoolServer.text(teacherClass, "ClassId"))));
        });

        // The notices that reached the children of one parent.
        server.on("getNoticesById", (request, user) -> {
            List<JsonObject> children = server.where("students", row -> SchoolServer.text(row, "ParentId").equals(SchoolServer.text(request, "Id")));
            return page(server, request, "ShowNotices", notice -> children.stream().anyMatch(child -> reaches(server, notice, child)));
        });

        server.on("createNotice", (request, user) -> {
            if (SchoolServer.number(user, "UserTypeId", 0) == 2) {
                return SchoolServer.failure("You cannot send notices.");
            }
            if (SchoolServer.text(request, "Title").trim().isEmpty() || SchoolServer.text(request, "Description").trim().isEmpty()) {
                return SchoolServer.failure("A notice needs a title and a description.");
            }
            String entityFor = SchoolServer.text(request, "ForEntity");
            String ids = everyone(entityFor) ? "" : SchoolServer.text(request, "ForEntityIds");
            if (!everyone(entityFor) && !known(server, entityFor, ids)) {
                return SchoolServer.failure("Please choose who receives the notice.");
            }
            String due = convert(SchoolServer.text(request, "NoticeDateTime"), "MM/dd/yyyy");
            String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
            JsonArray images = new JsonArray();
            if (request.get("NoticeImages") != null && request.get("NoticeImages").isJsonArray()) {
                for (JsonElement element : request.getAsJsonArray("NoticeImages")) {
                    JsonObject image = new JsonObject();
                    image.addProperty("FileName", SchoolServer.text(element.getAsJsonObject(), "FilePath"));
                    image.addProperty("Extension", SchoolServer.text(element.getAsJsonObject(), "TypeOfFile"));
                    images.add(image);
                }
            }
            JsonObject notice = new JsonObject();
            notice.addProperty("NoticeId", server.nextId("notices", "NoticeId"));
            notice.addProperty("Title", SchoolServer.text(request, "Title"));
            notice.addProperty("Description", SchoolServer.text(request, "Description"));
            notice.addProperty("Type", "Notice");
            notice.addProperty("EntityFor", entityFor);
            notice.addProperty("ForEntityIds", ids);
            notice.addProperty("Date", due);
            notice.addProperty("FromDate", SchoolServer.text(request, "FromDate"));
            notice.addProperty("SelectedDate", today);
            notice.addProperty("NoticeCreationDate", today);
            notice.addProperty("IsComment", request.has("IsComment") && request.get("IsComment").getAsBoolean());
            notice.addProperty("NotifyNow", request.has("NotifyNow") && request.get("NotifyNow").getAsBoolean());
            notice.addProperty("IsSmS", request.has("IsSmS") && request.get("IsSmS").getAsBoolean());
            notice.addProperty("SMSText", SchoolServer.text(request, "SMSText"));
            notice.addProperty("SubjectId", SchoolServer.text(request, "SubjectId"));
            notice.add("Images", images);
            notice.add("Attachments", new JsonArray());
            notice.addProperty("CreatedById", SchoolServer.text(request, "CreatedById"));
            notice.addProperty("UserTypeId", SchoolServer.number(request, "UserTypeId", 0));
            notice.add("SeenBy", new JsonArray());
            server.table("notices").add(notice);
            return SchoolServer.success("Notice created.");
        });

        // Stores each "files[]" part of the multipart form under NoticeImages/<schoolcode>/ and
        // answers the stored names, comma-separated.
        server.raw("uploadFiles", (contentType, body) -> {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
            if (!boundary.find()) {
                return null;
            }
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String schoolCode = "";
            List<String[]> files = new ArrayList<>();
            for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                if (name.group(1).equals("schoolcode")) {
                    schoolCode = content.trim();
                } else if (name.group(1).equals("files[]") && fileName.find()) {
                    files.add(new String[]{fileName.group(1).replaceAll("[^A-Za-z0-9._-]", "_"), content});
                }
            }
            List<String> stored = new ArrayList<>();
            for (String[] file : files) {
                String storedName = UPLOADS.incrementAndGet() + "_" + file[0];
                server.files.put("NoticeImages/" + schoolCode + "/" + storedName, file[1].getBytes(StandardCharsets.ISO_8859_1));
                stored.add(storedName);
            }
            return stored.isEmpty() ? null : String.join(",", stored);
        });

        // The address on this server that the recording is put to; getAudioUrl plays it from there.
        server.open("getAudioUploadUrl", (request, none) -> {
            String fileName = SchoolServer.text(request, "FileName");
            if (fileName.isEmpty() || fileName.contains("/")) {
                return SchoolServer.failure("No file name.");
            }
            return SchoolServer.success(server.url() + "Audio/" + SchoolServer.text(request, "SchoolCode") + "/" + fileName);
        });
    }

    /** The notices that pass the test, newest first, after the id in ChunkStart (-1: from the start). */
    private static JsonObject page(SchoolServer server, JsonObject request, String key, Predicate<JsonObject> test) {
        List<JsonObject> rows = server.page("notices", "NoticeId", request, test);
        JsonObject response = SchoolServer.success(rows.isEmpty() ? "No notices." : "Notices found.");
        response.add(key, SchoolServer.array(rows));
        return response;
    }

    /** "School" and "All Classes" notices go to everybody. */
    private static boolean everyone(String entityFor) {
        return entityFor.equalsIgnoreCase("School") || entityFor.equalsIgnoreCase("All Classes");
    }

    private static List<String> list(String ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                list.add(id.trim());
            }
        }
        return list;
    }

    /** Whether every id names a class, student or teacher as the notice is meant for. */
    private static boolean known(SchoolServer server, String entityFor, String ids) {
        String table = entityFor.equalsIgnoreCase("Class") ? "classes" : entityFor.equalsIgnoreCase("Student") ? "students"
                : entityFor.equalsIgnoreCase("Teacher") ? "teachers" : null;
        String key = "classes".equals(table) ? "ClassId" : "students".equals(table) ? "StudentId" : "Id";
        List<String> list = list(ids);
        return table != null && !list.isEmpty() && list.stream().allMatch(id -> server.find(table, key, id) != null);
    }

    private static boolean reaches(SchoolServer server, JsonObject notice, JsonObject student) {
        String entityFor = SchoolServer.text(notice, "EntityFor");
        List<String> ids = list(SchoolServer.text(notice, "ForEntityIds"));
        return everyone(entityFor)
                || entityFor.equalsIgnoreCase("Class") && ids.contains(SchoolServer.text(student, "ClassId"))
                || entityFor.equalsIgnoreCase("Student") && ids.contains(SchoolServer.text(student, "StudentId"));
    }

    private static boolean reachesClass(SchoolServer server, JsonObject notice, String classId) {
        return server.where("students", row -> SchoolServer.text(row, "ClassId").equals(classId)).stream()
                .anyMatch(student -> reaches(server, notice, student))
                || SchoolServer.text(notice, "EntityFor").equalsIgnoreCase("Class")
                && list(SchoolServer.text(notice, "ForEntityIds")).contains(classId);
    }

    /** The user id and the person id of the user known by either. */
    private static Set<String> ids(SchoolServer server, String id) {
        Set<String> ids = new HashSet<>(Arrays.asList(id));
        for (JsonObject row : server.where("users", row -> SchoolServer.text(row, "UserId").equals(id)
                || SchoolServer.text(row, "Id").equals(id))) {
            ids.add(SchoolServer.text(row, "UserId"));
            ids.add(SchoolServer.text(row, "Id"));
        }
        return ids;
    }

    /** A notice shows from its from date on; one without a from date shows at once. */
    private static boolean started(JsonObject notice, Date until) {
        Date from = SchoolServer.date(FORM_PATTERN, SchoolServer.text(notice, "FromDate"));
        return until == null || from == null || !from.after(until);
    }

    private static Date endOfDay(String effectiveDate) {
        Date day = SchoolServer.date("MMM dd, yyyy", effectiveDate);
        return day == null ? null : new Date(day.getTime() + 24L * 60 * 60 * 1000 - 1);
    }

    private static String convert(String text, String outPattern) {
        Date date = SchoolServer.date(FORM_PATTERN, text);
        return date == null ? "" : new SimpleDateFormat(outPattern, Locale.US).format(date);
    }
}
