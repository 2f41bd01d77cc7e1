/*
 * Part of the backend stand-in (see BackendStub): the Course endpoints of shared/API.md.
 * Courses and their chapters are seed data; plans, learned chapters and watch records are
 * made by the app's calls.
 */
package stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class CourseApi {

    static void register(BackendStub s) {
        final Store store = s.store;
        s.on("/api/default/couse-list", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < store.courses.size(); i++) {
                rows.add(courseJson(store, store.courses.getJSONObject(i), null));
            }
            return Store.page(rows, req.page(), req.limit());
        });
        s.on("/api/default/user-couse-list", req -> {
            Store.User viewer = req.viewer();
            List<JSONObject> rows = new ArrayList<>();
            for (Store.Plan p : store.plans) {
                if (viewer != null && p.uid.equals(viewer.id) && p.completed) {
                    rows.add(courseJson(store, store.course(p.course_id), viewer));
                }
            }
            return Store.page(rows, req.page(), req.limit());
        });
        s.on("/api/default/couse-detail", req -> {
            Store.User viewer = req.viewer();
            JSONObject course = course(store, req.str("couse_id"));
            JSONObject json = courseJson(store, course, viewer);
            Store.Plan plan = viewer == null ? null : plan(store, viewer, course.getString("id"));
            JSONArray chapters = new JSONArray();
            for (int i = 0; i < course.getJSONArray("chapter").size(); i++) {
                JSONObject c = (JSONObject) course.getJSONArray("chapter").getJSONObject(i).clone();
                c.put("status", plan != null && plan.learned.contains(c.getString("id")) ? "1" : "0");
                chapters.add(c);
            }
            json.put("chapter", chapters);
            return json;
        });
        s.on("/api/yongchun-user/join-plan", req -> {
            Store.User user = req.user();
            String id = course(store, req.str("couse_id")).getString("id");
            if (plan(store, user, id) == null) {
                Store.Plan p = new Store.Plan();
                p.uid = user.id;
                p.course_id = id;
                store.plans.add(0, p);
            }
            return null;
        });
        s.on("/api/yongchun-user/cancel-join-plan", req -> {
            store.plans.remove(joined(store, req.user(), req.str("couse_id")));
            return null;
        });
        s.on("/api/yongchun-user/my-plan", req -> {
            Store.User user = req.user();
            boolean completed = !"0".equals(req.str("status"));
            List<JSONObject> rows = new ArrayList<>();
            for (Store.Plan p : store.plans) {
                if (p.uid.equals(user.id) && p.completed == completed) {
                    JSONObject course = store.course(p.course_id);
                    JSONObject json = new JSONObject(true);
                    json.put("id", p.course_id);
                    json.put("course_title", course.getString("course_title"));
                    json.put("ysum", String.valueOf(p.learned.size()));
                    json.put("snum", String.valueOf(course.getJSONArray("chapter").size()));
                    rows.add(json);
                }
            }
            return Store.page(rows, req.page(), req.limit());
        });
        s.on("/api/yongchun-user/watch-record", req -> {
            Store.User user = req.user();
            store.watchRecords.add(new String[]{user.id, req.str("course_id"), req.str("chapter_id"), req.str("status")});
            return null;
        });
        s.on("/api/yongchun-user/learned", req -> {
            Store.Plan p = joined(store, req.user(), req.str("course_id"));
            String chapterId = req.str("chapter_id");
            JSONArray chapters = store.course(p.course_id).getJSONArray("chapter");
            for (int i = 0; i < chapters.size(); i++) {
                if (chapters.getJSONObject(i).getString("id").equals(chapterId)) {
                    p.learned.add(chapterId);
                    return null;
                }
            }
            throw new BackendStub.ApiException(1, "小节不存在");
        });
        s.on("/api/yongchun-user/learned-plan", req -> {
            joined(store, req.user(), req.str("couse_id")).completed = true;
            return null;
        });
    }

    private static JSONObject course(Store store, String id) throws BackendStub.ApiException {
        JSONObject course = store.course(id);
        if (course == null) {
            throw new BackendStub.ApiException(1, "课程不存在");
        }
        return course;
    }

    private static Store.Plan plan(Store store, Store.User user, String courseId) {
        for (Store.Plan p : store.plans) {
            if (p.uid.equals(user.id) && p.course_id.equals(courseId)) {
                return p;
            }
        }
        return null;
    }

    /** The user's plan of the course; answers an error if the user has not joined it. */
    private static Store.Plan joined(Store store, Store.User user, String courseId) throws BackendStub.ApiException {
        Store.Plan p = plan(store, user, courseId);
        if (p == null) {
            throw new BackendStub.ApiException(1, "未加入该课程计划");
        }
        return p;
    }

    /** A course as the app's Secret model reads it, without chapters; is_plan for the viewer. */
    private static JSONObject courseJson(Store store, JSONObject course, Store.User viewer) {
        String id = course.getString("id");
        int signNum = 0;
        for (Store.Plan p : store.plans) {
            if (p.course_id.equals(id)) {
                signNum++;
            }
        }
        JSONObject json = new JSONObject(true);
        json.put("id", id);
        json.put("course_title", course.getString("course_title"));
        json.put("course_image", course.getString("course_image"));
        json.put("course_cat", course.getString("course_cat"));
        json.put("course_intr", course.getString("course_intr"));
        json.put("sum", String.valueOf(course.getJSONArray("chapter").size()));
        json.put("time", course.getString("time"));
        json.put("sign_num", String.valueOf(signNum));
        json.put("is_plan", viewer != null && plan(store, viewer, id) != null ? "1" : "0");
        return json;
    }
}
