/*
 * Part of the backend stand-in (see BackendStub): the Article endpoints of shared/API.md.
 */
package stub.backend;

class ArticleApi {

    static void register(BackendStub s) {
    }
}
