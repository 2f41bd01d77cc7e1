/*
 * Part of the backend stand-in (see BackendStub): the Message endpoints of shared/API.md.
 */
package stub.backend;

class MessageApi {

    static void register(BackendStub s) {
    }
}
