/*
 * Part of the backend stand-in (see BackendStub): the feed endpoints of shared/API.md (the
 * recommended, followed and nearby post lists, the followed-news check and the unread count).
 */
package stub.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class FeedApi {

    static void register(BackendStub s) {
        Store store = s.store;

        // recommended: every post the viewer may see, of one topic ("" or "null" = all)
        s.on("/api/default/posts-list", req -> {
            Store.User viewer = req.viewer();
            String catId = req.str("cat_id");
            boolean all = catId.isEmpty() || "null".equals(catId);
            List<Store.Post> rows = new ArrayList<>();
            for (Store.Post p : newestFirst(store)) {
                if (PostApi.visible(p, viewer) && (all || catId.equals(p.cat_id))) {
                    rows.add(p);
                }
            }
            return PostApi.postPage(store, rows, viewer, req);
        });

        // followed: posts of the authors the user follows
        s.on("/api/yongchun-user/follow-posts", req -> {
            Store.User user = req.user();
            return PostApi.postPage(store, followedPosts(store, user), user, req);
        });

        // nearby: posts ordered by their distance from lat/long, nearest first
        s.on("/api/default/nearby-posts", req -> {
            Store.User viewer = req.viewer();
            double lat = req.number("lat");
            double lng = req.number("long");
            List<Store.Post> rows = new ArrayList<>();
            for (Store.Post p : newestFirst(store)) {
                if (PostApi.visible(p, viewer)) {
                    rows.add(p);
                }
            }
            rows.sort(Comparator.comparingDouble(p -> distance(lat, lng, p.lat, p.lng)));
            return PostApi.postPage(store, rows, viewer, req);
        });

        // "1" when a followed author posted after time (seconds)
        s.on("/api/yongchun-user/is-follow-posts", req -> {
            Store.User user = req.user();
            long since = req.integer("time", 0);
            for (Store.Post p : followedPosts(store, user)) {
                if (p.time > since) {
                    return "1";
                }
            }
            return "0";
        });

        // likes and reviews that others made on the user's posts after time (seconds)
        s.on("/api/yongchun-user/message", req -> {
            Store.User user = req.user();
            long since = req.integer("time", 0);
            int n = MessageApi.likesReceived(store, user, since).size() + MessageApi.reviewsReceived(store, user, since).size();
            return String.valueOf(n);
        });
    }

    /** The store's posts, newest first (a later id first within the same second). */
    private static List<Store.Post> newestFirst(Store store) {
        List<Store.Post> posts = new ArrayList<>(store.posts);
        posts.sort(Comparator.comparingLong((Store.Post p) -> p.time)
                .thenComparingLong(p -> Long.parseLong(p.id)).reversed());
        return posts;
    }

    private static List<Store.Post> followedPosts(Store store, Store.User user) {
        List<Store.Post> rows = new ArrayList<>();
        for (Store.Post p : newestFirst(store)) {
            if (PostApi.follows(store, user, p.uid) && PostApi.visible(p, user)) {
                rows.add(p);
            }
        }
        return rows;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
