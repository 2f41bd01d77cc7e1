/*
 * Part of the backend stand-in (see BackendStub): the Review endpoints of shared/API.md.
 */
package stub.backend;

class ReviewApi {

    static void register(BackendStub s) {
    }
}
