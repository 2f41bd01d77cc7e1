/*
 * Part of the backend stand-in (see BackendStub): the Message endpoints of shared/API.md
 * (introduction-comment, introduction-fabulous): the reviews and the likes that other users
 * made on the user's posts, newest first.
 */
package stub.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class MessageApi {

    static void register(BackendStub s) {
        final Store store = s.store;
        s.on("/api/yongchun-user/introduction-comment", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Store.Review r : reviewsReceived(store, req.user(), -1)) {
                JSONObject row = row(store, r.uid, r.time, store.post(r.posts_id));
                row.put("comment", r.content);
                rows.add(0, row);
            }
            return Store.page(rows, req.page(), req.limit());
        });
        s.on("/api/yongchun-user/introduction-fabulous", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Store.Like l : likesReceived(store, req.user(), -1)) {
                rows.add(0, row(store, l.uid, l.time, store.post(l.target_id)));
            }
            return Store.page(rows, req.page(), req.limit());
        });
    }

    /** The reviews (not replies) that others made on the user's posts after since (seconds), oldest first. */
    static List<Store.Review> reviewsReceived(Store store, Store.User user, long since) {
        List<Store.Review> received = new ArrayList<>();
        for (Store.Review r : store.reviews) {
            Store.Post p = "1".equals(r.content_type) && "0".equals(r.comment_id) ? store.post(r.posts_id) : null;
            if (p != null && p.uid.equals(user.id) && !r.uid.equals(user.id) && r.time > since) {
                received.add(r);
            }
        }
        return received;
    }

    /** The likes that others made on the user's posts after since (seconds), oldest first. */
    static List<Store.Like> likesReceived(Store store, Store.User user, long since) {
        List<Store.Like> received = new ArrayList<>();
        for (Store.Like l : store.postLikes) {
            Store.Post p = store.post(l.target_id);
            if (p != null && p.uid.equals(user.id) && !l.uid.equals(user.id) && l.time > since) {
                received.add(l);
            }
        }
        return received;
    }

    /** Who reviewed or liked, and when, with the post's text and media. */
    private static JSONObject row(Store store, String uid, long time, Store.Post p) {
        Store.User who = store.userById(uid);
        JSONObject row = new JSONObject(true);
        row.put("avatar_url", who == null ? "" : who.avatar_url);
        row.put("nickname", who == null ? "" : who.nickname);
        row.put("addtime", Store.format(time));
        row.put("content", p.content);
        row.put("url", new ArrayList<>(p.urls));
        row.put("posts_id", p.id);
        return row;
    }
}
