package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Teachers' timetables, test results (a class's or a student's, test by test or a term's subject by
 * subject) and the report card PDF. Results are worked out from the tests and the marks; an absent
 * student's mark is "-1". For the term calls the SubjectId the screen sends names the term.
 */
final class PerformanceCalls {

    private PerformanceCalls() {
    }

    static void register(SchoolServer server) {
        // All of a teacher's periods of the week; the app keeps the chosen day's and sorts them.
        server.on("getTimeTable", (request, user) -> {
            String teacherId = SchoolServer.text(request, "TeacherId");
            List<JsonObject> rows = server.where("timetable", row -> SchoolServer.text(row, "TeacherId").equals(teacherId));
            JsonObject response = SchoolServer.success(rows.size() + " periods");
            response.add("TimeTableData", SchoolServer.array(rows));
            return response;
        });

        server.on("getClassResults", (request, user) -> classResults(server, request, false));
        server.on("getClassResultsForTerm", (request, user) -> classResults(server, request, true));
        server.on("getStudentResults", (request, user) -> studentResults(server, request, false));
        server.on("getStudentResultsForTerm", (request, user) -> studentResults(server, request, true));

        // The student's report card for the term (every test of the class when TermId names no
        // term), made as a PDF that this server then serves.
        server.on("downloadReport", (request, user) -> {
            JsonObject student = server.find("students", "StudentId", SchoolServer.text(request, "StudentId"));
            if (student == null) {
                return SchoolServer.failure("No report for this student.");
            }
            String termId = SchoolServer.text(request, "TermId");
            List<JsonObject> tests = tests(server, SchoolServer.number(student, "ClassId", 0), "", termId);
            if (tests.isEmpty()) {
                tests = tests(server, SchoolServer.number(student, "ClassId", 0), "", "");
                termId = "";
            }
            JsonObject school = server.table("schools").get(0).getAsJsonObject();
            JsonObject classRow = server.find("classes", "ClassId", SchoolServer.text(student, "ClassId"));
            List<String> lines = new ArrayList<>();
            lines.add(SchoolServer.text(school, "Name") + " - Report card");
            lines.add("Student: " + SchoolServer.text(student, "Name"));
            lines.add("Class: " + SchoolServer.text(classRow, "Name") + "-" + SchoolServer.text(classRow, "Section"));
            lines.add(termId.isEmpty() ? "All terms" : "Term " + termId);
            double obtained = 0, total = 0;
            for (List<JsonObject> group : bySubject(tests).values()) {
                JsonObject row = studentRow(server, group, true, student);
                if (row.get("HighestMarks").isJsonNull()) {
                    continue;
                }
                String marks = SchoolServer.text(row, "ObtainedMarks");
                lines.add(SchoolServer.text(row, "TestTitle") + ": " + (marks.equals("-1") ? "Absent" : marks)
                        + " / " + SchoolServer.text(row, "TotalMarks"));
                obtained += marks.equals("-1") ? 0 : Double.parseDouble(marks);
                total += row.get("TotalMarks").getAsDouble();
            }
            lines.add("Total: " + format(obtained) + " / " + format(total) + " (" + percent(obtained, total) + ")");
            String path = "Reports/" + SchoolServer.text(student, "StudentId") + "-" + (termId.isEmpty() ? "all" : termId) + ".pdf";
            server.files.put(path, pdf(lines));
            return SchoolServer.success(server.url() + path);
        });
    }

    /** Per test (per subject for a term): the class's average, lowest and highest marks. */
    private static JsonObject classResults(SchoolServer server, JsonObject request, boolean term) {
        int classId = SchoolServer.number(request, "ClassId", 0);
        String filter = SchoolServer.text(request, "SubjectId");
        List<JsonObject> tests = tests(server, classId, term ? "" : filter, term ? filter : "");
        JsonArray results = new JsonArray();
        for (List<JsonObject> group : groups(tests, term)) {
            JsonObject row = summary(server, group, term);
            Map<Integer, Double> totals = totals(server, group);
            Double highest = null, lowest = null, sum = 0.0;
            for (double value : totals.values()) {
                highest = highest == null ? value : Math.max(highest, value);
                lowest = lowest == null ? value : Math.min(lowest, value);
                sum += value;
            }
            row.add("AvgMarksObtained", totals.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(format(sum / totals.size())));
            row.add("HighestMarks", highest == null ? JsonNull.INSTANCE : new JsonPrimitive(format(highest)));
            row.add("LowestMarks", lowest == null ? JsonNull.INSTANCE : new JsonPrimitive(format(lowest)));
            results.add(row);
        }
        JsonObject response = SchoolServer.success(results.size() + " results");
        response.add("ClassResults", results);
        return response;
    }

    /** Per test (per subject for a term): the student's marks, the class's highest and the rank. */
    private static JsonObject studentResults(SchoolServer server, JsonObject request, boolean term) {
        JsonObject student = server.find("students", "StudentId", SchoolServer.text(request, "StudentId"));
        if (student == null) {
            return SchoolServer.failure("No such student.");
        }
        String filter = SchoolServer.text(request, "SubjectId");
        List<JsonObject> tests = tests(server, SchoolServer.number(student, "ClassId", 0), term ? "" : filter, term ? filter : "");
        JsonArray results = new JsonArray();
        double obtained = 0, total = 0;
        for (List<JsonObject> group : groups(tests, term)) {
            JsonObject row = studentRow(server, group, term, student);
            results.add(row);
            if (!row.get("HighestMarks").isJsonNull()) {
                String marks = SchoolServer.text(row, "ObtainedMarks");
                obtained += marks.equals("-1") ? 0 : Double.parseDouble(marks);
                total += row.get("TotalMarks").getAsDouble();
            }
        }
        JsonObject response = SchoolServer.success(results.size() + " results");
        response.add("ListOfAllTest", results);
        if (term) {
            response.addProperty("ObtainedMarks", format(obtained));
            response.addProperty("TotalMarks", format(total));
            response.addProperty("Percentage", percent(obtained, total));
        }
        return response;
    }

    private static JsonObject studentRow(SchoolServer server, List<JsonObject> group, boolean term, JsonObject student) {
        JsonObject row = summary(server, group, term);
        Map<Integer, Double> totals = totals(server, group);
        Double mine = totals.get(SchoolServer.number(student, "StudentId", 0));
        double highest = totals.values().stream().mapToDouble(Double::doubleValue).max().orElse(0);
        row.addProperty("ObtainedMarks", mine == null ? "-1" : format(mine));
        row.add("HighestMarks", totals.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(format(highest)));
        row.addProperty("Rank", mine == null ? "-" : String.valueOf(1 + totals.values().stream().filter(value -> value > mine).count()));
        return row;
    }

    /** One row's test fields; a term's subject row adds its tests up under the subject's name. */
    private static JsonObject summary(SchoolServer server, List<JsonObject> group, boolean term) {
        JsonObject last = group.get(group.size() - 1);
        JsonObject row = last.deepCopy();
        row.remove("ClassId");
        row.remove("SubjectId");
        row.remove("TermId");
        if (term) {
            JsonObject subject = server.find("subjects", "SubjectId", SchoolServer.text(last, "SubjectId"));
            row.addProperty("TestTitle", SchoolServer.text(subject, "Name"));
            row.addProperty("TotalMarks", group.stream().mapToInt(test -> SchoolServer.number(test, "TotalMarks", 0)).sum());
            row.addProperty("IsPublic", group.stream().allMatch(test -> test.get("IsPublic").getAsBoolean()));
            row.addProperty("IsFinalize", group.stream().allMatch(test -> test.get("IsFinalize").getAsBoolean()));
            // the row opens the subject's first test still open, else its last one
            for (JsonObject test : group) {
                if (!test.get("IsFinalize").getAsBoolean()) {
                    row.addProperty("TestID", test.get("TestID").getAsInt());
                    break;
                }
            }
        }
        return row;
    }

    /** Each student's marks over the tests; students absent from all of them are left out. */
    private static Map<Integer, Double> totals(SchoolServer server, List<JsonObject> tests) {
        Map<Integer, Double> totals = new LinkedHashMap<>();
        for (JsonObject test : tests) {
            for (JsonObject mark : server.where("marks", row -> SchoolServer.text(row, "TestID").equals(SchoolServer.text(test, "TestID")))) {
                if (!SchoolServer.text(mark, "ObtainedMarks").equals("-1")) {
                    totals.merge(SchoolServer.number(mark, "StudentId", 0), Double.parseDouble(SchoolServer.text(mark, "ObtainedMarks")), Double::sum);
                }
            }
        }
        return totals;
    }

    /** The class's tests by date, of one subject and one term when those are given. */
    private static List<JsonObject> tests(SchoolServer server, int classId, String subjectId, String termId) {
        List<JsonObject> tests = server.where("tests", row -> SchoolServer.number(row, "ClassId", 0) == classId
                && (subjectId.isEmpty() || SchoolServer.text(row, "SubjectId").equals(subjectId))
                && (termId.isEmpty() || SchoolServer.text(row, "TermId").equals(termId)));
        tests.sort(Comparator.comparing(PerformanceCalls::dateKey));
        return tests;
    }

    private static List<List<JsonObject>> groups(List<JsonObject> tests, boolean term) {
        List<List<JsonObject>> groups = new ArrayList<>();
        if (term) {
            groups.addAll(bySubject(tests).values());
        } else {
            tests.forEach(test -> groups.add(Collections.singletonList(test)));
        }
        return groups;
    }

    private static Map<Integer, List<JsonObject>> bySubject(List<JsonObject> tests) {
        Map<Integer, List<JsonObject>> subjects = new LinkedHashMap<>();
        tests.stream().sorted(Comparator.comparingInt(test -> SchoolServer.number(test, "SubjectId", 0)))
                .forEach(test -> subjects.computeIfAbsent(SchoolServer.number(test, "SubjectId", 0), id -> new ArrayList<>()).add(test));
        return subjects;
    }

    /** "MM/dd/yyyy" as "yyyyMMdd", which sorts by date. */
    private static String dateKey(JsonObject test) {
        String date = SchoolServer.text(test, "DateOfTest").replace(" ", "");
        return date.length() < 10 ? date : date.substring(6, 10) + date.substring(0, 2) + date.substring(3, 5);
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }

    private static String percent(double obtained, double total) {
        return String.format(Locale.US, "%.2f%%", total == 0 ? 0 : obtained * 100 / total);
    }

    /** A one-page PDF holding the lines. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 50 790 Td\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
