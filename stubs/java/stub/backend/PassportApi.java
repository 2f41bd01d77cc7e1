/*
 * Part of the backend stand-in (see BackendStub): the passport endpoints of shared/API.md
 * (res-sale, send-code, app-login). The SMS itself is the outside world's part: the code is
 * kept in the Store, where a run or test reads it.
 */
package stub.backend;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.UUID;

class PassportApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackendStub s) {
        final Store store = s.store;
        // the sign is a constant the app sends: taken as it is
        s.on("/api/default/res-sale", req -> {
            String mobile = req.str("mobile");
            if (mobile.isEmpty()) {
                throw new BackendStub.ApiException(1, "手机号不能为空");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            store.smsTokens.put(mobile, token);
            JSONObject data = new JSONObject();
            data.put("token", token);
            return data;
        });
        s.on("/api/default/send-code", req -> {
            String mobile = req.str("mobile");
            String token = store.smsTokens.get(mobile);
            if (token == null || !token.equals(req.str("token"))) {
                throw new BackendStub.ApiException(1, "token无效");
            }
            store.smsCodes.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
            return null;
        });
        s.on("/api/passport/app-login", req -> {
            String mobile = req.str("mobile");
            String code = store.smsCodes.get(mobile);
            if (code == null || !code.equals(req.str("mobile_code"))) {
                throw new BackendStub.ApiException(1, "验证码错误");
            }
            store.smsCodes.remove(mobile);
            Store.User user = null;
            for (Store.User u : store.users.values()) {
                if (u.mobile.equals(mobile)) {
                    user = u;
                }
            }
            if (user == null) {
                user = new Store.User();
                user.id = store.newId();
                user.mobile = mobile;
                user.nickname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
                store.users.put(user.id, user);
            }
            String accessToken = UUID.randomUUID().toString().replace("-", "");
            store.accessTokens.put(accessToken, user.id);
            JSONObject data = new JSONObject();
            data.put("access_token", accessToken);
            return data;
        });
    }
}
