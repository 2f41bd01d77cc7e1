/*
 * Part of the backend stand-in (see BackendStub): the Publish endpoints of shared/API.md.
 */
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class PublishApi {

    static void register(BackendStub s) {
        Store store = s.store;

        // The topics of the seed data; participate counts the authors who posted in a topic,
        // gather its posts.
        s.on("/api/default/posts-cat", req -> {
            List<JSONObject> topics = new ArrayList<>();
            for (int i = 0; i < store.topics.size(); i++) {
                JSONObject t = store.topics.getJSONObject(i);
                Set<String> authors = new HashSet<>();
                int posts = 0;
                for (Store.Post p : store.posts) {
                    if (t.getString("id").equals(p.cat_id)) {
                        authors.add(p.uid);
                        posts++;
                    }
                }
                JSONObject json = new JSONObject(true);
                json.put("id", t.getString("id"));
                json.put("name", t.getString("name"));
                json.put("participate", String.valueOf(authors.size()));
                json.put("gather", String.valueOf(posts));
                topics.add(json);
            }
            return topics;
        });

        s.on("/api/yongchun-user/post-posts", req -> {
            Store.User user = req.user();
            Store.Post post = new Store.Post();
            post.id = store.newId();
            post.uid = user.id;
            post.content = req.str("content");
            post.cat_id = req.str("cat_id");
            post.lat = req.number("lat");
            post.lng = req.number("long");
            post.address = req.str("address");
            post.is_type = req.str("is_type");
            String images = req.str("images");
            if (!images.isEmpty()) {
                post.urls.addAll(JSON.parseArray(images, String.class));
            }
            post.is_own = req.str("is_own");
            post.time = Store.now();
            store.posts.add(0, post);
            return null;
        });
    }
}
