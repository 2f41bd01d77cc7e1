/*
 * Part of the backend stand-in (see BackendStub): the User endpoints of shared/API.md
 * (introduction, modify-data, new-district, post-feedback).
 */
package stub.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;
import java.util.Map;

class UserApi {

    static void register(BackendStub s) {
        final Store store = s.store;
        s.on("/api/yongchun-user/introduction", req -> userJson(store, req.user()));
        // one call changes one field (or the four of the area): only the values sent are stored
        s.on("/api/yongchun-user/modify-data", req -> {
            Store.User u = req.user();
            Map<String, String> p = req.params;
            if (p.containsKey("avatar_url")) {
                u.avatar_url = p.get("avatar_url");
            }
            if (p.containsKey("nickname")) {
                u.nickname = p.get("nickname");
            }
            if (p.containsKey("introduction")) {
                u.introduction = p.get("introduction");
            }
            if (p.containsKey("sex")) {
                u.sex = p.get("sex");
            }
            if (p.containsKey("province_id")) {
                u.province_id = p.get("province_id");
                u.province = req.str("province");
                u.city_id = req.str("city_id");
                u.city = req.str("city");
            }
            return null;
        });
        s.on("/api/yongchun-user/new-district", req -> {
            req.user();
            return store.cities;
        });
        // type 1 is feedback; type 2 closes the account: its sessions end
        s.on("/api/yongchun-user/post-feedback", req -> {
            Store.User u = req.user();
            Store.Feedback f = new Store.Feedback();
            f.uid = u.id;
            f.type = req.str("type");
            f.content = req.str("content");
            store.feedbacks.add(f);
            if ("2".equals(f.type)) {
                Iterator<String> it = store.accessTokens.values().iterator();
                while (it.hasNext()) {
                    if (it.next().equals(u.id)) {
                        it.remove();
                    }
                }
            }
            return null;
        });
    }

    /** The User as the app's model reads it, its counts from the store. */
    static JSONObject userJson(Store store, Store.User u) {
        int posts = 0;
        for (Store.Post p : store.posts) {
            if (p.uid.equals(u.id)) {
                posts++;
            }
        }
        int following = 0;
        for (Store.Follow f : store.follows) {
            if (f.uid.equals(u.id)) {
                following++;
            }
        }
        JSONObject json = new JSONObject(true);
        json.put("avatar_url", u.avatar_url);
        json.put("nickname", u.nickname);
        json.put("introduction", u.introduction);
        json.put("sex", u.sex);
        json.put("province_id", u.province_id);
        json.put("province", u.province);
        json.put("city_id", u.city_id);
        json.put("city", u.city);
        json.put("my_post", String.valueOf(posts));
        json.put("my_attention", String.valueOf(following));
        json.put("my_fans", String.valueOf(PostApi.followers(store, u.id)));
        // likes and reviews that others made on the user's posts (the message lists)
        json.put("my_thumbs_up", String.valueOf(MessageApi.likesReceived(store, u, -1).size()));
        json.put("my_comment", String.valueOf(MessageApi.reviewsReceived(store, u, -1).size()));
        return json;
    }
}
