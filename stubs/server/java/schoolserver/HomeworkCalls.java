package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Works: a teacher class's previous works, a student's due works and pending day report, and the
 * subjects of a class. Lists run newest first (by {@code WorkId}); a page holds {@code ChunkSize}
 * works after the {@code ChunkStart} cursor (-1 for the first page). A student sees approved works
 * of the class, due on or after the {@code EffectiveDate} ("MMM dd, yyyy") the request names.
 */
final class HomeworkCalls {

    private HomeworkCalls() {
    }

    static void register(SchoolServer server) {
        server.on("getPreviousWorks", (request, user) -> {
            int teacherClassId = SchoolServer.number(request, "TeacherClassId", 0);
            if (server.find("teacherClasses", "TeacherClassId", teacherClassId) == null) {
                return SchoolServer.failure("Class not found.");
            }
            List<JsonObject> page = server.page("works", "WorkId", request, work -> SchoolServer.number(work, "TeacherClassId", 0) == teacherClassId);
            JsonObject response = SchoolServer.success(page.size() + " works.");
            // past the cursor an empty page is "nothing more", not an empty class
            response.add("PrevWorks", page.isEmpty() && SchoolServer.number(request, "ChunkStart", -1) > 0
                    ? null : SchoolServer.array(page));
            return response;
        });

        server.on("getWorks", (request, user) -> {
            JsonObject student = server.find("students", "StudentId", SchoolServer.text(request, "StudentId"));
            if (student == null) {
                return SchoolServer.failure("Student not found.");
            }
            int subjectId = SchoolServer.number(request, "SubjectId", -1);
            Predicate<JsonObject> due = due(student, request);
            List<JsonObject> page = server.page("works", "WorkId", request, work -> due.test(work)
                    && (subjectId == -1 || SchoolServer.number(work, "SubjectId", 0) == subjectId));
            JsonObject response = SchoolServer.success(page.size() + " works.");
            response.add("Works", forStudent(page, student));
            return response;
        });

        server.on("getDayReport", (request, user) -> {
            JsonObject student = server.find("students", "StudentId", SchoolServer.text(request, "StudentId"));
            if (student == null) {
                return SchoolServer.failure("Student not found.");
            }
            boolean pendingOnly = SchoolServer.text(request, "EffectiveText").equalsIgnoreCase("PENDING");
            Predicate<JsonObject> due = due(student, request);
            List<JsonObject> works = server.where("works", work -> due.test(work)
                    && !(pendingOnly && submitted(work, student)));
            works.sort((a, b) -> b.get("WorkId").getAsInt() - a.get("WorkId").getAsInt());
            if (works.isEmpty()) {
                JsonObject response = new JsonObject();
                response.addProperty("Status", "OK");
                response.addProperty("Message", "No pending work.");
                return response;
            }
            JsonObject report = new JsonObject();
            report.addProperty("StudentId", student.get("StudentId").getAsInt());
            report.addProperty("EffectiveDate", SchoolServer.text(request, "EffectiveDate"));
            report.add("Works", forStudent(works, student));
            JsonObject response = SchoolServer.success(works.size() + " works.");
            response.add("DayReport", report);
            return response;
        });

        server.on("getSubjects", (request, user) -> {
            JsonObject schoolClass = server.find("classes", "ClassId", SchoolServer.text(request, "ClassId"));
            if (schoolClass == null) {
                return SchoolServer.failure("Class not found.");
            }
            return subjects(server, schoolClass.get("ClassId").getAsInt());
        });

        server.on("getStudentSubjects", (request, user) -> {
            JsonObject student = server.find("students", "StudentId", SchoolServer.text(request, "StudentId"));
            if (student == null) {
                return SchoolServer.failure("Student not found.");
            }
            return subjects(server, student.get("ClassId").getAsInt());
        });
    }

    /** Approved works of the student's class, due on or after the request's effective date. */
    private static Predicate<JsonObject> due(JsonObject student, JsonObject request) {
        int classId = student.get("ClassId").getAsInt();
        Date from = SchoolServer.date("MMM dd, yyyy", SchoolServer.text(request, "EffectiveDate"));
        return work -> SchoolServer.number(work, "ClassId", 0) == classId
                && SchoolServer.number(work, "ApprovalStatus", 0) == 1
                && (from == null || !dueDay(work).before(from));
    }

    /** The day the work is due (its date when it has no due date). */
    private static Date dueDay(JsonObject work) {
        Date day = SchoolServer.date("MM/dd/yyyy", SchoolServer.text(work, "DueDate"));
        if (day == null) {
            day = SchoolServer.date("MM/dd/yyyy", SchoolServer.text(work, "Date"));
        }
        return day == null ? new Date(Long.MAX_VALUE) : day;
    }

    private static boolean submitted(JsonObject work, JsonObject student) {
        JsonArray by = work.getAsJsonArray("SubmittedBy");
        if (by != null) {
            for (JsonElement id : by) {
                if (id.getAsString().equals(SchoolServer.text(student, "StudentId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Copies of the works, each telling whether this student has submitted it. */
    private static JsonArray forStudent(List<JsonObject> works, JsonObject student) {
        JsonArray array = SchoolServer.array(works);
        for (int i = 0; i < works.size(); i++) {
            array.get(i).getAsJsonObject().addProperty("IsWorkSubmitted", submitted(works.get(i), student));
        }
        return array;
    }

    /** The subjects taught in the class, by their id. */
    private static JsonObject subjects(SchoolServer server, int classId) {
        List<JsonObject> taught = server.where("subjects", subject -> !server.where("teacherClasses",
                row -> SchoolServer.number(row, "ClassId", 0) == classId
                        && SchoolServer.number(row, "SubjectId", 0) == subject.get("SubjectId").getAsInt()).isEmpty());
        taught.sort((a, b) -> a.get("SubjectId").getAsInt() - b.get("SubjectId").getAsInt());
        JsonObject response = SchoolServer.success(taught.size() + " subjects.");
        response.add("Subjects", SchoolServer.array(taught));
        return response;
    }
}
