package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Classes, their students, the student search, teachers and staff, and the teachers free on a day. */
final class PeopleCalls {

    /** Day ids 1 to 7, in the order of the app's day list. */
    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    private PeopleCalls() {
    }

    static void register(SchoolServer server) {
        // Id -1 lists every class, a teacher's id the classes that teacher coordinates;
        // CategoryId -1 takes every category.
        server.on("getClassList", (request, user) -> {
            String teacherId = SchoolServer.text(request, "Id");
            int categoryId = SchoolServer.number(request, "CategoryId", -1);
            List<JsonObject> classes = server.where("classes", row -> inCategory(row, categoryId)
                    && (teacherId.equals("-1") || !server.where("teacherClasses", link -> sameClass(link, row)
                    && SchoolServer.text(link, "TeacherId").equals(teacherId)
                    && link.get("IsCoordinator").getAsBoolean()).isEmpty()));
            classes.sort(Comparator.comparing(PeopleCalls::className));
            JsonObject response = SchoolServer.success(classes.size() + " classes");
            response.add("Classes", SchoolServer.array(classes));
            response.add("Categories", SchoolServer.array(server.where("categories", row -> true)));
            return response;
        });

        // The classes the teacher teaches, each with the teacher's first teacher-class link to it,
        // and the categories those classes fall in.
        server.on("getTeacherClassList", (request, user) -> {
            String teacherId = SchoolServer.text(request, "TeacherId");
            int categoryId = SchoolServer.number(request, "CategoryId", -1);
            List<JsonObject> classes = new ArrayList<>();
            Set<Integer> categoryIds = new TreeSet<>();
            for (JsonObject link : server.where("teacherClasses", link -> SchoolServer.text(link, "TeacherId").equals(teacherId))) {
                JsonObject row = server.find("classes", "ClassId", SchoolServer.text(link, "ClassId"));
                if (row == null || classes.stream().anyMatch(added -> sameClass(added, row))) {
                    continue;
                }
                categoryIds.add(SchoolServer.number(row, "CategoryId", 0));
                if (inCategory(row, categoryId)) {
                    JsonObject added = row.deepCopy();
                    added.addProperty("TeacherClassId", SchoolServer.number(link, "TeacherClassId", 0));
                    classes.add(added);
                }
            }
            classes.sort(Comparator.comparing(PeopleCalls::className));
            JsonObject response = SchoolServer.success(classes.size() + " classes");
            response.add("TimeTableData", SchoolServer.array(classes));
            response.add("Categories", SchoolServer.array(server.where("categories",
                    row -> categoryIds.contains(SchoolServer.number(row, "Id", 0)))));
            return response;
        });

        // A class's students by roll number, or by name when SortBy is "Name".
        server.on("getStudentList", (request, user) -> {
            int classId = SchoolServer.number(request, "ClassId", -1);
            List<JsonObject> students = server.where("students", row -> classId == -1 || SchoolServer.number(row, "ClassId", 0) == classId);
            if (SchoolServer.text(request, "SortBy").equalsIgnoreCase("Name")) {
                students.sort(Comparator.comparing(row -> SchoolServer.text(row, "Name").toLowerCase()));
            } else {
                students.sort(Comparator.comparingInt(row -> SchoolServer.number(row, "RollNo", 0)));
            }
            JsonObject response = SchoolServer.success(students.size() + " students");
            response.add("Students", withClassNames(server, students));
            return response;
        });

        // Students whose name holds the search text, ignoring case; a teacher (TeacherId other than
        // -1) finds only the students of the classes they teach.
        server.on("searchStudents", (request, user) -> {
            String text = SchoolServer.text(request, "Searchstring").trim().toLowerCase();
            if (text.isEmpty()) {
                return SchoolServer.failure("Type a part of the student's name");
            }
            String teacherId = SchoolServer.text(request, "TeacherId");
            List<JsonObject> students = server.where("students", row -> SchoolServer.text(row, "Name").toLowerCase().contains(text)
                    && (teacherId.equals("-1") || !server.where("teacherClasses", link -> sameClass(link, row)
                    && SchoolServer.text(link, "TeacherId").equals(teacherId)).isEmpty()));
            students.sort(Comparator.comparing(row -> SchoolServer.text(row, "Name").toLowerCase()));
            JsonObject response = SchoolServer.success(students.size() + " students");
            response.add("Students", withClassNames(server, students));
            return response;
        });

        // Both lists come back under "Teachers".
        server.on("getTeachers", (request, user) -> staff(server, false));
        server.on("getStaff", (request, user) -> staff(server, true));

        // Id is the day (1 Monday ... 7 Sunday). The day's periods are those its timetable rows
        // hold; a teacher is free in the ones where they have no class, and is listed when there is
        // at least one.
        server.on("getFreeTeachers", (request, user) -> {
            int dayId = SchoolServer.number(request, "Id", 0);
            String day = dayId >= 1 && dayId <= DAYS.length ? DAYS[dayId - 1] : "";
            List<JsonObject> rows = server.where("timetable", row -> SchoolServer.text(row, "Day").equalsIgnoreCase(day));
            Set<Integer> periods = new TreeSet<>();
            rows.forEach(row -> periods.add(SchoolServer.number(row, "Period", 0)));
            JsonArray free = new JsonArray();
            for (JsonObject teacher : server.where("teachers", row -> !row.get("IsStaff").getAsBoolean())) {
                List<String> freePeriods = new ArrayList<>();
                for (int period : periods) {
                    if (rows.stream().noneMatch(row -> SchoolServer.number(row, "Period", 0) == period
                            && SchoolServer.text(row, "TeacherId").equals(SchoolServer.text(teacher, "Id")))) {
                        freePeriods.add(String.valueOf(period));
                    }
                }
                if (!freePeriods.isEmpty()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("Id", SchoolServer.text(teacher, "Id"));
                    row.addProperty("Name", SchoolServer.text(teacher, "Name"));
                    row.addProperty("FreePeriods", String.join(", ", freePeriods));
                    free.add(row);
                }
            }
            JsonObject response = SchoolServer.success(free.size() + " free teachers on " + (day.isEmpty() ? "no day" : day));
            response.add("FreeTeachersInfo", free);
            return response;
        });
    }

    private static JsonObject staff(SchoolServer server, boolean isStaff) {
        List<JsonObject> rows = server.where("teachers", row -> row.get("IsStaff").getAsBoolean() == isStaff);
        JsonObject response = SchoolServer.success(rows.size() + (isStaff ? " staff" : " teachers"));
        response.add("Teachers", SchoolServer.array(rows));
        return response;
    }

    private static boolean inCategory(JsonObject row, int categoryId) {
        return categoryId == -1 || SchoolServer.number(row, "CategoryId", 0) == categoryId;
    }

    private static boolean sameClass(JsonObject a, JsonObject b) {
        return SchoolServer.number(a, "ClassId", 0) == SchoolServer.number(b, "ClassId", -1);
    }

    private static String className(JsonObject row) {
        return (SchoolServer.text(row, "Name") + " " + SchoolServer.text(row, "Section")).trim();
    }

    /** The students with the name of their class added, as "Class 5 A". */
    private static JsonArray withClassNames(SchoolServer server, List<JsonObject> students) {
        JsonArray array = SchoolServer.array(students);
        for (int i = 0; i < array.size(); i++) {
            JsonObject student = array.get(i).getAsJsonObject();
            JsonObject row = server.find("classes", "ClassId", SchoolServer.text(student, "ClassId"));
            student.addProperty("ClassName", row == null ? "" : className(row));
        }
        return array;
    }
}
