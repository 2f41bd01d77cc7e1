/*
 * Part of the backend stand-in (see BackendStub): the Publish endpoints of shared/API.md.
 */
package stub.backend;

class PublishApi {

    static void register(BackendStub s) {
    }
}
