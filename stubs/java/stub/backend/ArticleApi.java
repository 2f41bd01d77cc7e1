/*
 * Part of the backend stand-in (see BackendStub): the Article endpoints of shared/API.md.
 * Articles are seed data; likes and reviews (content_type 2) are made by the app's calls.
 */
package stub.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ArticleApi {

    static void register(BackendStub s) {
        final Store store = s.store;
        s.on("/api/default/article-list", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < store.articles.size(); i++) {
                rows.add(articleJson(store, store.articles.getJSONObject(i), req.viewer()));
            }
            return Store.page(rows, req.page(), req.limit());
        });
        s.on("/api/default/article-detail", req -> {
            JSONObject article = article(store, req.str("article_id"));
            JSONObject json = articleJson(store, article, req.viewer());
            json.put("content", article.getString("content"));
            return json;
        });
        s.on("/api/yongchun-user/article-thumbs-up", req -> {
            Store.User user = req.user();
            String id = article(store, req.str("article_id")).getString("id");
            if (like(store, user, id) == null) {
                Store.Like l = new Store.Like();
                l.uid = user.id;
                l.target_id = id;
                l.time = Store.now();
                store.articleLikes.add(l);
            }
            return null;
        });
        s.on("/api/yongchun-user/un-article-thumbs-up", req -> {
            store.articleLikes.remove(like(store, req.user(), req.str("article_id")));
            return null;
        });
    }

    private static JSONObject article(Store store, String id) throws BackendStub.ApiException {
        JSONObject article = store.article(id);
        if (article == null) {
            throw new BackendStub.ApiException(1, "文章不存在");
        }
        return article;
    }

    private static Store.Like like(Store store, Store.User user, String articleId) {
        for (Store.Like l : store.articleLikes) {
            if (l.uid.equals(user.id) && l.target_id.equals(articleId)) {
                return l;
            }
        }
        return null;
    }

    /** An article as the app's Article model reads it, without content; counts from the store. */
    private static JSONObject articleJson(Store store, JSONObject article, Store.User viewer) {
        String id = article.getString("id");
        int likes = 0;
        boolean liked = false;
        for (Store.Like l : store.articleLikes) {
            if (l.target_id.equals(id)) {
                likes++;
                liked |= viewer != null && l.uid.equals(viewer.id);
            }
        }
        JSONObject json = new JSONObject(true);
        json.put("id", id);
        json.put("title", article.getString("title"));
        json.put("addtime", article.getString("addtime"));
        json.put("is_thumbsUp", liked ? "1" : "0");
        json.put("thump_up", String.valueOf(likes));
        json.put("comment_num", String.valueOf(ReviewApi.commentNum(store, "2", id)));
        return json;
    }
}
