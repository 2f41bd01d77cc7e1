/*
 * Part of the backend stand-in (see BackendStub): the Feed endpoints of shared/API.md.
 */
package stub.backend;

class FeedApi {

    static void register(BackendStub s) {
    }
}
