/*
 * Part of the backend stand-in (see BackendStub): the Review endpoints of shared/API.md
 * (comment-list, comment, reply-list, reply), for posts (content_type 1) and articles (2).
 * A review has comment_id "0", a reply the id of the review it answers; the post's or
 * article's comment number counts both.
 */
package stub.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ReviewApi {

    static void register(BackendStub s) {
        final Store store = s.store;
        s.on("/api/default/comment-list", req -> {
            String type = req.str("content_type");
            String contentId = req.str("posts_id");
            JSONObject data = Store.page(rows(store, type, contentId, "0"), req.page(), req.limit());
            data.put("commentNum", String.valueOf(commentNum(store, type, contentId)));
            return data;
        });
        s.on("/api/yongchun-user/comment", req -> {
            Store.User user = req.user();
            String type = req.str("content_type");
            String contentId = req.str("posts_id");
            if (!exists(store, type, contentId, user)) {
                throw new BackendStub.ApiException(1, "内容不存在");
            }
            add(store, user, type, contentId, "0", req.str("content"));
            return null;
        });
        s.on("/api/default/reply-list", req -> {
            Store.Review review = store.review(req.str("comment_id"));
            List<JSONObject> rows = review == null ? new ArrayList<>()
                    : rows(store, review.content_type, review.posts_id, review.id);
            return Store.page(rows, req.page(), req.limit());
        });
        s.on("/api/yongchun-user/reply", req -> {
            Store.User user = req.user();
            Store.Review review = store.review(req.str("comment_id"));
            if (review == null || !"0".equals(review.comment_id)
                    || !review.content_type.equals(req.str("content_type"))
                    || !review.posts_id.equals(req.str("posts_id"))) {
                throw new BackendStub.ApiException(1, "评论不存在");
            }
            add(store, user, review.content_type, review.posts_id, review.id, req.str("content"));
            return null;
        });
    }

    /** Reviews and replies on a post (type "1") or an article (type "2"). */
    static int commentNum(Store store, String type, String contentId) {
        int n = 0;
        for (Store.Review r : store.reviews) {
            if (r.content_type.equals(type) && r.posts_id.equals(contentId)) {
                n++;
            }
        }
        return n;
    }

    private static boolean exists(Store store, String type, String contentId, Store.User viewer) {
        if ("1".equals(type)) {
            Store.Post p = store.post(contentId);
            return p != null && PostApi.visible(p, viewer);
        }
        return "2".equals(type) && store.article(contentId) != null;
    }

    private static void add(Store store, Store.User user, String type, String contentId, String commentId, String content) {
        Store.Review r = new Store.Review();
        r.id = store.newId();
        r.content_type = type;
        r.posts_id = contentId;
        r.comment_id = commentId;
        r.uid = user.id;
        r.content = content;
        r.time = Store.now();
        store.reviews.add(r);
    }

    /** The reviews (commentId "0") or the replies to one review, newest first, as Review rows. */
    private static List<JSONObject> rows(Store store, String type, String contentId, String commentId) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = store.reviews.size() - 1; i >= 0; i--) {
            Store.Review r = store.reviews.get(i);
            if (r.content_type.equals(type) && r.posts_id.equals(contentId) && r.comment_id.equals(commentId)) {
                Store.User author = store.userById(r.uid);
                int replies = 0;
                for (Store.Review reply : store.reviews) {
                    if (reply.comment_id.equals(r.id)) {
                        replies++;
                    }
                }
                JSONObject json = new JSONObject(true);
                json.put("id", r.id);
                json.put("avatar_url", author == null ? "" : author.avatar_url);
                json.put("nickname", author == null ? "" : author.nickname);
                json.put("content", r.content);
                json.put("addtime", Store.format(r.time));
                json.put("replyNumber", String.valueOf(replies));
                rows.add(json);
            }
        }
        return rows;
    }
}
