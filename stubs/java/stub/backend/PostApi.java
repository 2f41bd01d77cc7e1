/*
 * Part of the backend stand-in (see BackendStub): the Post endpoints of shared/API.md.
 */
package stub.backend;

class PostApi {

    static void register(BackendStub s) {
    }
}
