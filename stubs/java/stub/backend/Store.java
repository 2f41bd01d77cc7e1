/*
 * The backend stand-in's in-memory data (see BackendStub). Users, posts, reviews, likes,
 * follows, plans, feedback and uploaded objects start empty and are made through the app's
 * calls; topics, cities, courses and articles come from the seed data file stubs/seed.json.
 */
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    public static class User {
        public String id;
        public String mobile;
        public String nickname = "";
        public String avatar_url = "";
        public String introduction = "";
        public String sex = "";
        public String province_id = "";
        public String province = "";
        public String city_id = "";
        public String city = "";
    }

    public static class Post {
        public String id;
        public String uid;
        public String content;
        public String cat_id;
        public double lat;
        public double lng;
        public String address;
        public String is_type;
        public List<String> urls = new ArrayList<>();
        public String is_own;
        public long time;
    }

    /** A like of a post (Store.postLikes) or of an article (Store.articleLikes). */
    public static class Like {
        public String uid;
        public String target_id;
        public long time;
    }

    public static class Follow {
        public String uid;
        public String author_id;
    }

    /** A review (comment_id "0") or a reply to review comment_id; content_type 1 post, 2 article. */
    public static class Review {
        public String id;
        public String content_type;
        public String posts_id;
        public String comment_id;
        public String uid;
        public String content;
        public long time;
    }

    public static class Plan {
        public String uid;
        public String course_id;
        public Set<String> learned = new LinkedHashSet<>();
        public boolean completed;
    }

    public static class Feedback {
        public String uid;
        public String type;
        public String content;
    }

    // passport
    public final Map<String, String> smsTokens = new HashMap<>();   // mobile -> token
    public final Map<String, String> smsCodes = new HashMap<>();    // mobile -> last code sent
    public final Map<String, String> accessTokens = new HashMap<>(); // access_token -> user id
    public final Map<String, User> users = new HashMap<>();          // id -> user

    public final List<Post> posts = new ArrayList<>();
    public final List<Like> postLikes = new ArrayList<>();
    public final List<Like> articleLikes = new ArrayList<>();
    public final List<Follow> follows = new ArrayList<>();
    public final List<Review> reviews = new ArrayList<>();
    public final List<Plan> plans = new ArrayList<>();
    public final List<String[]> watchRecords = new ArrayList<>(); // uid, course_id, chapter_id, status
    public final List<Feedback> feedbacks = new ArrayList<>();
    public final Map<String, byte[]> objects = new HashMap<>();     // OSS path -> bytes

    // seed data
    public JSONArray topics = new JSONArray();
    public JSONArray cities = new JSONArray();
    public JSONArray courses = new JSONArray();
    public JSONArray articles = new JSONArray();

    private int nextId = 1;

    public synchronized void reset(String baseUrl) {
        smsTokens.clear();
        smsCodes.clear();
        accessTokens.clear();
        users.clear();
        posts.clear();
        postLikes.clear();
        articleLikes.clear();
        follows.clear();
        reviews.clear();
        plans.clear();
        watchRecords.clear();
        feedbacks.clear();
        objects.clear();
        nextId = 1;
        loadSeed(baseUrl);
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** The last SMS code "sent" to a mobile: the outside world's part, read by a run or test. */
    public synchronized String lastCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public User userByAccessToken(String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            return null;
        }
        String id = accessTokens.get(accessToken);
        return id == null ? null : users.get(id);
    }

    public User userById(String id) {
        return users.get(id);
    }

    public Post post(String id) {
        for (Post p : posts) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    public Review review(String id) {
        for (Review r : reviews) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    public JSONObject course(String id) {
        return byId(courses, id);
    }

    public JSONObject article(String id) {
        return byId(articles, id);
    }

    private static JSONObject byId(JSONArray array, String id) {
        for (int i = 0; i < array.size(); i++) {
            if (array.getJSONObject(i).getString("id").equals(id)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String format(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    /** {"list":[...],"row_count":"n"} for one 1-based page of rows. */
    public static JSONObject page(List<?> rows, int page, int limit) {
        JSONObject data = new JSONObject(true);
        int from = Math.min(rows.size(), (page - 1) * limit);
        int to = Math.min(rows.size(), from + limit);
        data.put("list", new ArrayList<>(rows.subList(from, to)));
        data.put("row_count", String.valueOf(rows.size()));
        return data;
    }

    private void loadSeed(String baseUrl) {
        File file = new File(System.getProperty("wyh.seed", "stubs/seed.json"));
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            JSONObject seed = JSON.parseObject(text.replace("{host}", baseUrl));
            topics = seed.getJSONArray("topics");
            cities = seed.getJSONArray("cities");
            courses = seed.getJSONArray("courses");
            articles = seed.getJSONArray("articles");
        } catch (IOException e) {
            throw new IllegalStateException("seed data " + file.getAbsolutePath(), e);
        }
    }
}
