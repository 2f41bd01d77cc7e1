/*
 * Part of the backend stand-in (see BackendStub): the OSS host's STS credentials endpoint and
 * its object storage (PutObject into bucket yongchun-img, served back on GET).
 */
package stub.backend;

class OssStub {

    static final String TOKEN_PATH = "/admin/passport/oss-app-protect";

    static void register(BackendStub s) {
    }
}
