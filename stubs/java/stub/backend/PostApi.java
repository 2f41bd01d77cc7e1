/*
 * Part of the backend stand-in (see BackendStub): the post endpoints of shared/API.md (posts-detail,
 * shop-follow, un-follow, shop-thumbs-up, un-thumbs-up, user-post), and the Post shape that every
 * post list shares.
 */
package stub.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class PostApi {

    static void register(BackendStub s) {
        final Store store = s.store;
        s.on("/api/default/posts-detail", req -> {
            Store.User viewer = req.viewer();
            Store.Post p = store.post(req.str("posts_id"));
            if (p == null || !visible(p, viewer)) {
                throw new BackendStub.ApiException(1, "帖子不存在");
            }
            return postJson(store, p, viewer);
        });
        s.on("/api/yongchun-user/shop-follow", req -> {
            Store.User user = req.user();
            String authorId = req.str("author_id");
            if (store.userById(authorId) == null) {
                throw new BackendStub.ApiException(1, "用户不存在");
            }
            if (!follows(store, user, authorId)) {
                Store.Follow f = new Store.Follow();
                f.uid = user.id;
                f.author_id = authorId;
                store.follows.add(f);
            }
            return null;
        });
        s.on("/api/yongchun-user/un-follow", req -> {
            Store.User user = req.user();
            String authorId = req.str("author_id");
            store.follows.removeIf(f -> f.uid.equals(user.id) && f.author_id.equals(authorId));
            return null;
        });
        s.on("/api/yongchun-user/shop-thumbs-up", req -> {
            Store.User user = req.user();
            Store.Post p = store.post(req.str("posts_id"));
            if (p == null || !visible(p, user)) {
                throw new BackendStub.ApiException(1, "帖子不存在");
            }
            for (Store.Like l : store.postLikes) {
                if (l.uid.equals(user.id) && l.target_id.equals(p.id)) {
                    return null;
                }
            }
            Store.Like like = new Store.Like();
            like.uid = user.id;
            like.target_id = p.id;
            like.time = Store.now();
            store.postLikes.add(like);
            return null;
        });
        s.on("/api/yongchun-user/un-thumbs-up", req -> {
            Store.User user = req.user();
            String postId = req.str("posts_id");
            store.postLikes.removeIf(l -> l.uid.equals(user.id) && l.target_id.equals(postId));
            return null;
        });
        s.on("/api/yongchun-user/user-post", req -> {
            Store.User user = req.user();
            List<Store.Post> mine = new ArrayList<>();
            for (Store.Post p : store.posts) {
                if (p.uid.equals(user.id)) {
                    mine.add(p);
                }
            }
            return postPage(store, mine, user, req);
        });
    }

    /** Whether the viewer (null when logged out) may see the post: is_own "1" is the author's alone. */
    static boolean visible(Store.Post p, Store.User viewer) {
        return !"1".equals(p.is_own) || (viewer != null && viewer.id.equals(p.uid));
    }

    static int followers(Store store, String authorId) {
        int n = 0;
        for (Store.Follow f : store.follows) {
            if (f.author_id.equals(authorId)) {
                n++;
            }
        }
        return n;
    }

    static boolean follows(Store store, Store.User viewer, String authorId) {
        if (viewer == null) {
            return false;
        }
        for (Store.Follow f : store.follows) {
            if (f.uid.equals(viewer.id) && f.author_id.equals(authorId)) {
                return true;
            }
        }
        return false;
    }

    static String topicName(Store store, String catId) {
        for (int i = 0; i < store.topics.size(); i++) {
            JSONObject t = store.topics.getJSONObject(i);
            if (t.getString("id").equals(catId)) {
                return t.getString("name");
            }
        }
        return "";
    }

    /** A post as the app's Post model reads it, with the viewer's flags and counts from the store. */
    static JSONObject postJson(Store store, Store.Post p, Store.User viewer) {
        Store.User author = store.userById(p.uid);
        int likes = 0;
        boolean liked = false;
        for (Store.Like l : store.postLikes) {
            if (l.target_id.equals(p.id)) {
                likes++;
                liked |= viewer != null && l.uid.equals(viewer.id);
            }
        }
        int comments = 0;
        for (Store.Review r : store.reviews) {
            if ("1".equals(r.content_type) && r.posts_id.equals(p.id)) {
                comments++;
            }
        }
        String isFollow = viewer != null && viewer.id.equals(p.uid) ? "2" : follows(store, viewer, p.uid) ? "1" : "0";
        JSONObject json = new JSONObject(true);
        json.put("id", p.id);
        json.put("uid", p.uid);
        json.put("nickname", author == null ? "" : author.nickname);
        json.put("avatar_url", author == null ? "" : author.avatar_url);
        json.put("addtime", Store.format(p.time));
        json.put("content", p.content);
        json.put("cat_name", topicName(store, p.cat_id));
        json.put("address", p.address);
        json.put("url", new ArrayList<>(p.urls));
        json.put("is_type", p.is_type);
        json.put("is_follow", isFollow);
        json.put("is_thumbsUp", liked ? "1" : "0");
        json.put("thump_up", String.valueOf(likes));
        json.put("comment_num", String.valueOf(comments));
        json.put("my_fans", String.valueOf(followers(store, p.uid)));
        json.put("latitude", String.valueOf(p.lat));
        json.put("longitude", String.valueOf(p.lng));
        return json;
    }

    /** One page of posts, newest first unless the caller ordered them, in the list envelope. */
    static JSONObject postPage(Store store, List<Store.Post> posts, Store.User viewer, BackendStub.Req req) {
        List<JSONObject> rows = new ArrayList<>();
        for (Store.Post p : posts) {
            rows.add(postJson(store, p, viewer));
        }
        return Store.page(rows, req.page(), req.limit());
    }
}
